/*
 * Scans a QR code with the camera and returns the matching shop list to the caller. onCreate
 * checks camera permission; once it is granted, startScannerView adds a ZXingScannerView to
 * fl_qr_code_scanner and starts the camera, and onResume and onPause later start and stop it. Each
 * decoded text is sent to the parking QR code API through ConnectionMgr.GeneralAsyncTask. On an OK
 * reply, getInfoCallback finishes with RESULT_OK and the shop list under "result"; otherwise it
 * shows an error dialog whose OK button restarts the camera.
 */
package com.oblalio.android.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.LocaleHelper
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject.ParkingQRCodeResponse
import com.oblalio.android.api.ConnectionMgr
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 *  Use [ZXingScannerView] library.
 */
class QRCodeScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    /**
     * Stays null until startScannerView runs, so the lifecycle calls below do nothing before
     * camera permission is granted.
     */
    private var mScannerView: ZXingScannerView? = null
    /**
     * Handed to each lookup task in checkQRCodeValidity through setProgressBar.
     */
    var pb: ProgressBar? = null

    override fun onResume() {
        super.onResume()
        // Each return to the foreground registers this activity as the result handler again and
        // restarts scanning.
        mScannerView?.run {
            setResultHandler(this@QRCodeScannerActivity)
            startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        mScannerView?.stopCamera()
    }

    override fun handleResult(result: Result?) {
        result?.let {
            // An empty decode does not end the scan. The camera is stopped and started again so
            // scanning continues. The !! relies on results only arriving once startScannerView has
            // created the view.
            if (it.text != null && it.text.isNotEmpty()) {
                doScanSuccess(it.text)
            } else {
                mScannerView!!.stopCamera()
                mScannerView!!.startCamera()
            }
        }
    }

    fun doScanSuccess(qrCode: String) {
        checkQRCodeValidity(qrCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_camera)

        // request permission
        checkCameraPermission()

    }

    /**
     * Holds the latest lookup so that a new scan or onDestroy can cancel it.
     */
    var getInfoTask: ConnectionMgr.GeneralAsyncTask<ParkingQRCodeResponse>? = null

    var getInfoCallback: ConnectionMgr.OnGettingDataDone<ParkingQRCodeResponse> = object : ConnectionMgr.OnGettingDataDone<ParkingQRCodeResponse> {
        override fun onSuccess(result: ParkingQRCodeResponse?) {
            // Success needs both a non-null reply and an OK status. Any other outcome falls
            // through to the error dialogs.
            if (result != null && result.isStatusOK) {
                Intent().run {
                    val bundle = Bundle()
                    // The shop list goes back as a Serializable extra under the key "result".
                    bundle.putSerializable("result", result.data.shopList)
                    putExtras(bundle)
                    setResult(Activity.RESULT_OK, this)
                }
                finish()
            } else {
                // A non-empty server message is shown as is. Dismissing it restarts the
                // camera.
                result?.errorMsg?.let { e ->
                    if (e.isNotEmpty()) {
                        AlertDialog.Builder(this@QRCodeScannerActivity)
                                .setMessage(e)
                                .setPositiveButton(getString(R.string.button_ok)) { di, _ ->
                                    di.dismiss()
                                    restartCamera()
                                }
                                .setCancelable(true)
                                .show()
                        // Returning here keeps the generic dialog below from opening as well.
                        return
                    }
                }

                // Reached for a null reply, or for a null or empty error message. A fixed message
                // from resources is shown instead.
                AlertDialog.Builder(this@QRCodeScannerActivity)
                        .setMessage(getString(R.string.parking_scan_qrcode_error_msg))
                        .setPositiveButton(getString(R.string.button_ok)) { di, _ ->
                            di.dismiss()
                            restartCamera()
                        }
                        .setCancelable(true)
                        .show()
            }
        }
    }

    fun checkQRCodeValidity(link: String) {
        // The previous lookup is cancelled before a new one starts for this code. The request URL
        // is built from the current API language, this device's UDID and the scanned text.
        getInfoTask?.cancel(true)
        getInfoTask = ConnectionMgr.GeneralAsyncTask(
                Configure.getParkingQRCodeApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(this), link),
                null,
                ParkingQRCodeResponse::class.java,
                getInfoCallback)
        getInfoTask?.setProgressBar(pb)
        getInfoTask?.execute()
    }

    fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 102 is matched in onRequestPermissionsResult, which starts the scanner
            // if the user grants access.
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA),
                    102)
        } else {
            startScannerView()
        }
    }

    /**
     * Called only from the error dialogs' OK buttons. It stops the camera, sets the handler again
     * and starts it, so scanning resumes after a failed lookup.
     */
    private fun restartCamera() {
        mScannerView?.apply {
            stopCamera()
            setResultHandler(this@QRCodeScannerActivity)
            startCamera()
        }
    }

    /**
     * Each call creates a new scanner view and adds it to the frame. The cast fails if
     * fl_qr_code_scanner is missing or is not a FrameLayout.
     */
    fun startScannerView() {
        mScannerView = ZXingScannerView(this)
        (findViewById<View>(R.id.fl_qr_code_scanner) as FrameLayout).let {
            mScannerView?.apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                stopCamera()
                it.addView(this)
                setResultHandler(this@QRCodeScannerActivity)
                startCamera()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            102 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A denied request leaves the frame empty, and nothing here asks for
                    // permission again.
                    startScannerView()
                }
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }

    override fun onDestroy() {
        // Cancels any lookup still running before the activity is torn down.
        getInfoTask?.cancel(true)
        super.onDestroy()
    }

    //support language
    override fun attachBaseContext(base: Context) {
        // The base context is wrapped by LocaleHelper, so strings such as the dialog texts load in
        // the locale it sets.
        super.attachBaseContext(LocaleHelper.setLocale(base))
    }
}
