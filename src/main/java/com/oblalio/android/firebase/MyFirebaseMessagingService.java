/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken stores a changed registration token and
 * marks it as still needing to reach the server, and onMessageReceived logs the message and hands
 * it to generateNotification. A notification is shown only when the data payload has a non-empty
 * "Notice" string, which becomes its text; tapping it opens SplashActivity through a one-shot
 * PendingIntent. Both the request code and the notification id are counters kept in
 * PreferenceUtils. Each is read, raised by one and written back for every notification, so
 * successive notifications neither replace each other nor share a PendingIntent.
 */
package com.oblalio.android.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.oblalio.android.LocaleHelper;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.R;
import com.oblalio.android.Utility;
import com.oblalio.android.activity.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    static final String TAG = "FBMessagingService";

    public static final String redirectType = "redirectType";
    public static final String redirectId = "redirectId";

    public static final int NOTIFICATION_ID_FOR_LOGOUT = 11;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        String currentToken = PreferenceUtils.Companion.getPushToken(this);
        // The tokens are compared ignoring case; on a match nothing is written, so the
        // pending-update flag keeps its earlier value.
        if (!currentToken.equalsIgnoreCase(s)) { // registration token has been updated
            PreferenceUtils.Companion.setPushToken(this, s);
            /* the new token still has to be sent to the server for future push messages */
            PreferenceUtils.Companion.setNeedUpdatePushToken(this, true);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Utility.Companion.Log(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Utility.Companion.Log(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Utility.Companion.Log(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Every message reaches generateNotification; that method drops the ones without usable
        // Notice data.
        generateNotification(remoteMessage);
    }

    public void generateNotification(RemoteMessage remoteMessage) {
        /*
         * Receive the notice text from Firebase
         * */

        if (remoteMessage == null) return;

        String data = remoteMessage.getData().get("Notice");

        // Messages that carry only a notification payload, or an empty Notice, produce no
        // notification here.
        if (data == null || data.length() == 0) return;

        Intent intent = new Intent(this, SplashActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The attached bundle is empty, so the opened activity gets no data from the message.
        intent.putExtras(new Bundle());

        // a new request code each time keeps the pending intents apart
        int requestCode = PreferenceUtils.Companion.getPendingIntentRequestCode(this) + 1;
        // The counter is stored before use so the next notification gets the next number: a stored
        // 4 gives request code 5, and 5 is saved.
        PreferenceUtils.Companion.setPendingIntentRequestCode(this, requestCode);

        // FLAG_ONE_SHOT lets this pending intent be sent only once; Android 12+ asks for a mutability flag.
        PendingIntent pIntent = PendingIntent.getActivity(this, requestCode,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The locale-adjusted context is used for the colour and the title string, so the app name
        // follows the app's chosen language.
        Context context = LocaleHelper.Companion.setLocale(getBaseContext());

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // BigTextStyle lets the whole Notice text show when expanded, while setContentText gives
        // the collapsed line. setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "general_notification_channel_id")
                        .setColor(ContextCompat.getColor(context, R.color.color_selected_red))
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.small_icon)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentText(data)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(data))
                        .setContentIntent(pIntent);



        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A new id each time adds the notification beside earlier ones instead of replacing them:
        // a stored 7 gives notify with id 8.
        int id = PreferenceUtils.Companion.getNotificationID(this) + 1;
        PreferenceUtils.Companion.setNotificationID(this, id);
        notificationManager.notify(id /* ID of notification */, mBuilder.build());
    }
}
