/*
 * Acts as the launch screen. It fetches the Firebase push token, registers the device with the
 * server, and then either opens MainActivity or holds the user on a server alert or a force-update
 * dialog. onCreate starts the token request, and its completion, on success or failure, calls
 * registerGravitasApi, whose async task reports to the shared callback. The callback picks one
 * outcome per response and may re-register up to ten times on failures that carry no message.
 * mRegDeviceAlertDialog is shared by both dialog kinds, and needForceUpdate lets onResume bring
 * the update prompt back.
 */
package com.oblalio.android.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.api.ApiRequestObject
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import io.fabric.sdk.android.Fabric

class SplashActivity : AppCompatActivity() {
    /**
     * Set only when the server returns an error message. onResume reads it to show the update
     * prompt again, because tapping OK dismisses the dialog and leaves the app for the store.
     */
    var needForceUpdate = false
    var mRegDeviceAlertDialog: AlertDialog? = null
    var strForceUpdateMsg = ""
    var registerDeviceTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.RegDeviceResult>? = null
    /**
     * Branches are checked in order. An OK status proceeds; otherwise an alert payload shows a
     * server dialog; otherwise a non-empty errorMsg forces an update; otherwise the request is
     * retried, and that includes a null result.
     */
    var callback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.RegDeviceResult> = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.RegDeviceResult> {
        override
        fun onSuccess(result: ApiResponseObject.RegDeviceResult?) {
            if (result != null && result!!.isStatusOK()) {
                proceedToNext()
            } else {
                // Fail case
                if (result?.data != null && result?.data?.alert != null) {
                    showAlert(result?.data?.alert)
                } else if (!TextUtils.isEmpty(result?.errorMsg)) {
                    needForceUpdate = true
                    // result cannot be null here, because TextUtils.isEmpty treats null as empty,
                    // so this branch needs a real message.
                    strForceUpdateMsg = result!!.errorMsg
                    showForceUpdate()
                } else { // other case need retry 10 times.
                    Log.e("SplashActivity", "Error = " + result?.errorMsg)
                    // Each failure schedules at most one retry 200 ms later. The counter rises
                    // inside the runnable, so once ten retries have run (count 10), further
                    // failures leave the screen as it is.
                    if (registerDeviceRetryCount < 10) {
                        val handler = Handler()
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                registerGravitasApi()
                                registerDeviceRetryCount++
                            }
                        }, 200)
                    }
                }
            }
        }
    }
    /**
     * Never reset, so the ten-retry limit covers the whole life of this activity instance.
     */
    var registerDeviceRetryCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_splash)

        // 取得 token
        val firebaseInstance = FirebaseMessaging.getInstance()
        // Registration runs whether or not the token arrives; on failure it goes ahead without
        // storing a token.
        firebaseInstance.token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                registerGravitasApi()
                return@OnCompleteListener
            }
            var token: String = task.result
            PreferenceUtils.setPushToken(this, token)
            registerGravitasApi()
        })
        needForceUpdate = false
    }

    fun registerGravitasApi() {
        // Cancels any earlier request so a retry does not leave the previous one running alongside
        // the new one.
        if (registerDeviceTask != null) {
            registerDeviceTask?.cancel(true)
        }
        // The need-update flag is cleared only when a non-empty token is stored; otherwise it is
        // left as it was.
        if (!TextUtils.isEmpty(PreferenceUtils.getPushToken(this))) {
            PreferenceUtils.setNeedUpdatePushToken(this, false)
        }

        var strToken = "token = " + PreferenceUtils.getPushToken(this)

        var strRegDeviceApi: String = Configure.getRegisterDeviceApi(AppConstants.getCurrAPILanguage())
        var regDeviceParams : ApiRequestObject.BaseParams = ApiRequestObject.RegisterDeviceParams(this)
        registerDeviceTask = ConnectionMgr.GeneralAsyncTask(strRegDeviceApi, regDeviceParams, ApiResponseObject.RegDeviceResult::class.java, callback)
        registerDeviceTask?.execute()
    }

    fun proceedToNext() {
        val intentMainActivity = Intent(this, MainActivity::class.java)
        startActivity(intentMainActivity)
        // Zero resources turn off the transition animation, and finish removes the splash screen
        // so Back from MainActivity does not return here.
        this.overridePendingTransition(0, 0)
        this.finish()
    }

    fun showForceUpdate() {
        // Cancels whichever dialog is showing, so the alert and update dialogs do not stack.
        if (mRegDeviceAlertDialog != null) {
            mRegDeviceAlertDialog!!.cancel()
        }
        // Not cancelable, so the only way out is the OK button, which opens the store.
        mRegDeviceAlertDialog = AlertDialog.Builder(this)
                .setTitle(null)
                .setMessage(strForceUpdateMsg)
                .setPositiveButton(R.string.button_ok) { dialog, arg1 -> appUpdate() }
                .setCancelable(false)
                .create()
        mRegDeviceAlertDialog!!.show()
    }

    fun appUpdate() {
        // Update now
        try {
            // The market scheme opens the store app. If starting it throws, for example when no
            // app handles that scheme, the web listing is opened instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
        } catch (anfe: Exception) {
            val googlePlayUrl = "https://play.google.com/store/apps/details?id=" + packageName
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl)))
        }
    }

    override fun onResume() {
        super.onResume()
        // Restores the blocking prompt each time the user comes back, for example from the store.
        if (needForceUpdate) {
            showForceUpdate()
        }
    }

    override fun onDestroy() {
        // Stops any in-flight registration together with the activity.
        if (registerDeviceTask != null) {
            registerDeviceTask?.cancel(true)
        }
        super.onDestroy()
    }

    /**
     * Holds the alert on screen so the button handlers read their actions from it. It is cleared
     * when a non-link action is chosen.
     */
    var mAlertDialogResult: ApiResponseObject.AlertDialogResult? = null

    fun showAlert(alertDialogResult: ApiResponseObject.AlertDialogResult?) {
        if (mRegDeviceAlertDialog != null) {
            mRegDeviceAlertDialog!!.cancel()
        }

        if (alertDialogResult != null) {
            this.mAlertDialogResult = alertDialogResult
            val alertBuilder = AlertDialog.Builder(this)
            if (alertDialogResult.title != null && alertDialogResult.title.length > 0) {
                alertBuilder.setTitle(alertDialogResult.title)
            }
            alertBuilder.setMessage(alertDialogResult.content)

            // One or two buttons map to the negative and then the positive button, with index 0 on
            // the negative side. Three or more switch to a list whose title is the content: three
            // buttons give three rows, and tapping row 2 runs buttons[2].action.
            if (alertDialogResult.buttons.size <= 2) {
                alertBuilder.setNegativeButton(alertDialogResult.buttons.get(0).label,
                        DialogInterface.OnClickListener { dialog, which ->
                            handleAlertDialogActions(this@SplashActivity.mAlertDialogResult!!.buttons.get(0).action)
                            dialog.dismiss()
                        })
                if (alertDialogResult.buttons.size == 2) {
                    alertBuilder.setPositiveButton(alertDialogResult.buttons.get(1).label,
                            DialogInterface.OnClickListener { dialog, which ->
                                handleAlertDialogActions(this@SplashActivity.mAlertDialogResult!!.buttons.get(1).action)
                                dialog.dismiss()
                            })
                }
            } else { // > 2, use items dialog
                alertBuilder.setTitle(alertDialogResult.content)
                alertBuilder.setMessage(null)
                var size = alertDialogResult.buttons.size
                var items = arrayOfNulls<String>(size)
                for (index in 0 until size) {
                    items[index] = alertDialogResult.buttons.get(index).label
                }
                alertBuilder.setItems(items,
                        DialogInterface.OnClickListener { dialog, which ->
                            handleAlertDialogActions(this@SplashActivity.mAlertDialogResult!!.buttons.get(which).action)
                            dialog.dismiss()
                        })
            }
            // Not cancelable, so the dialog closes only through one of its buttons or items.
            mRegDeviceAlertDialog = alertBuilder.setCancelable(false).create()
            mRegDeviceAlertDialog!!.show()
        }
    }

    /**
     * Actions starting with http open in a viewer and keep mAlertDialogResult. Any other or empty
     * action just clears it, and the calling listener then dismisses the dialog.
     */
    internal fun handleAlertDialogActions(action: String?) {
        if (action != null && action.isNotEmpty()) {
            if (action.startsWith("http")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(action))
                startActivity(intent)
            } else {
                this@SplashActivity.mAlertDialogResult = null
            }
        } else {
            this@SplashActivity.mAlertDialogResult = null
        }
    }
}
