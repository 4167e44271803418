/*
 * Runs the parking reminder cycle: each time AlarmReceiver starts it, it fetches the car's current
 * parking transaction, posts a reminder notification and arms the next alarm. onHandleIntent
 * builds the request from stored preferences and waits for GeneralAsyncTask to hand the response
 * to getMyCarInfoCallback. The callback acts only on an OK status with exactly one transaction. It
 * then calls generateCarParkingReminderMsg and scheduleAlarm, whose alarm starts AlarmReceiver
 * again. If any of those conditions fails, no new alarm is set and the cycle stops.
 */
package com.oblalio.android.alarm

import android.app.AlarmManager
import android.app.IntentService
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.LocaleHelper
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.activity.MainActivity
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr

import java.lang.reflect.Type

class CheckCarParkedService : IntentService("CheckCarParkedService") {
    var getMyCarInfoCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.ParkingMyCarResponse> =
        object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.ParkingMyCarResponse> {
            override fun onSuccess(result: ApiResponseObject.ParkingMyCarResponse?) {
                if (null != result && result.isStatusOK) {
                    // The ?. call makes a missing data block fail this test the same way a null
                    // list does, and only a list of exactly one item passes; that item's duration
                    // sets the next alarm.
                    if (result.data?.transactionList != null && result.data.transactionList.size == 1) {
                        generateCarParkingReminderMsg("This is parkign reminder")
                        scheduleAlarm(result.data.transactionList[0])
                    }
                }
            }
        }

    override fun onCreate() {
        super.onCreate()

        // AlarmReceiver uses startForegroundService on O and later, and Android then requires the
        // service to call startForeground promptly, so a blank notification with id 1 is shown
        // before any work starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = NotificationCompat.Builder(this, "general_notification_channel_id")
                .setContentTitle("")
                .setContentText("").build()
            startForeground(1, notification)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val carOctopusCardNum = PreferenceUtils.getCarOctopusCardNum(this)
        // The URL carries the API language, the device UDID and the stored card number. The task
        // gets no params and no header, so ConnectionMgr sends it as a plain GET.
        val urlParking =
            Configure.getParkingMyCarTransaction(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(this), carOctopusCardNum)
        val type: Type =
            ApiResponseObject.ParkingMyCarResponse::class.java

        // The request runs on the task's executor. onHandleIntent waits for it to finish, so the
        // service stays alive until the response has been posted to the callback.
        val carInfoAsyncTask =
            ConnectionMgr.GeneralAsyncTask<ApiResponseObject.ParkingMyCarResponse>(urlParking, null, type, getMyCarInfoCallback)
        carInfoAsyncTask.execute()
        carInfoAsyncTask.get()
    }

    fun generateCarParkingReminderMsg(contentMsg: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        val bundle = Bundle()
        bundle.putBoolean("parking_hour_reminder", true)
        intent.putExtras(bundle)

        // Request code 0 is stored in preferences and used for this PendingIntent. FLAG_ONE_SHOT
        // lets a tap on the notification fire it once, and FLAG_IMMUTABLE keeps its extras fixed.
        PreferenceUtils.setPendingIntentRequestCode(this, 0)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // The color and the title come from the context LocaleHelper returns, while the body text
        // is the caller's contentMsg as given.
        val newContext = LocaleHelper.setLocale(baseContext)
        val largeIcon = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var notificationBuilder = NotificationCompat.Builder(this, "general_notification_channel_id")
            .setColor(ContextCompat.getColor(newContext, R.color.color_selected_red))
            .setLargeIcon(largeIcon)
            .setSmallIcon(R.drawable.small_icon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentTitle(newContext.getString(R.string.app_name))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentText(contentMsg)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentMsg))
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 is stored and then used for notify, so each new reminder replaces the
        // previous one instead of stacking.
        PreferenceUtils.setNotificationID(this, 0)
        notificationManager.notify(0, notificationBuilder.build())
    }

    private fun scheduleAlarm(result: ApiResponseObject.ParkingMyCarDataItem) {
        // Request code 4000 with the AlarmReceiver intent identifies the alarm. AlarmManager.set
        // cancels any earlier alarm with a matching PendingIntent, so repeated runs keep a single
        // reminder alarm.
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        val alarmIntent = PendingIntent.getBroadcast(
            this,
            4000,
            Intent(this, AlarmReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        // This gives the minutes until the duration's minute field next reads 40. Minute 25 gives
        // 15, and minute 50 gives 60 - 50 + 40 = 50. From minute 39 on it counts to the next
        // hour's 40, so the trigger, one minute earlier, never lies now or in the past.
        val min = if (result.duration.minute >= 39) {
            // For example, minute 45 gives 60 - 45 + 40 = 55, so the alarm fires 54 * 60 * 1000 =
            // 3240000 ms from now on the elapsed-realtime clock, which keeps counting while the
            // device sleeps.
            60 - result.duration.minute + 40
        } else {
            40 - result.duration.minute
        }

        // Fire one minute before the parking duration next reaches minute 40 of an hour.
        alarmManager?.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + (min - 1) * 60 * 1000,
            alarmIntent
        )
    }

    // Schedules the alarm two minutes from now.
    private fun scheduleAlarmDemo() {
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        val alarmIntent = PendingIntent.getBroadcast(
            this,
            4000,
            Intent(this, AlarmReceiver::class.java),
            0
        )
        // Uses the same request code 4000, AlarmReceiver target and wakeup clock as scheduleAlarm.
        alarmManager?.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2 * 60 * 1000, alarmIntent)
    }
}
