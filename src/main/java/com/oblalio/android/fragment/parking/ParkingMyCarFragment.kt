/*
 * Looks up a parked car by Octopus card number, shows its entry time and a duration that ticks
 * once a second, and shows where the car is once a QR scan result comes back. The two layouts swap
 * places: the input panel asks for the number, the request's callback fills the parked panel, and
 * clearing reverses the swap. The card number and scanned location live in the companion object,
 * so they outlive this fragment and are what onResume uses to redraw either panel. With
 * remember-me on, a good lookup also stores the number in preferences and sets a reminder alarm.
 */
package com.oblalio.android.fragment.parking

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.alarm.AlarmReceiver
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ApiResponseObject.ParkingMyCarDataItem
import com.oblalio.android.api.ApiResponseObject.ParkingMyCarResponse
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

import java.lang.reflect.Type

/**
 * Needs a host that implements View.OnClickListener; several buttons pass their clicks on to it.
 */
class ParkingMyCarFragment : BaseFragment() {


    /**
     * Decides whether a good lookup saves the card number in preferences and schedules the alarm;
     * it starts true only when a number is already stored.
     */
    var isRememberMe: Boolean = false
    var pb: ProgressBar? = null
    var activityClickCallback: View.OnClickListener? = null
    var getCarParkingInfoTask: ConnectionMgr.GeneralAsyncTask<ParkingMyCarResponse>? = null
    /**
     * Holds the number sent with the latest request so the callback stores exactly that value.
     */
    private var queriedOctopusNum: String? = null

    var viewCarParked: View? = null
    var viewInputOctopus: View? = null
    var tvParkingDuration: TextView? = null

    var flCarLocation: FrameLayout? = null
    var btnDirection: ImageView? = null
    var btnParkingQRCode: Button? = null

    override fun getLayoutID(): Int {
        return R.layout.fragment_parking_my_car
    }

    companion object {
        /**
         * The fragment always gets a non-null arguments Bundle, an empty one when none is passed.
         */
        fun newInstance(bundle: Bundle?): ParkingMyCarFragment {
            val parkingMyCarFragment = ParkingMyCarFragment()
            if (bundle != null) {
                parkingMyCarFragment.arguments = bundle
            } else {
                parkingMyCarFragment.arguments = Bundle()
            }
            return parkingMyCarFragment
        }

        /**
         * Companion fields belong to the class, not the instance, so a rebuilt fragment in the
         * same process still sees the last location and card number.
         */
        var carQRCodeLoc: ApiResponseObject.ParkingQRCodeItem? = null
        var octopusCardNum : String? = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if(TextUtils.isEmpty(PreferenceUtils.getCarOctopusCardNum(context!!))) {
            isRememberMe = false
        }
        else {
            isRememberMe = true
            octopusCardNum = PreferenceUtils.getCarOctopusCardNum(context!!)
        }
        // When nothing is stored, octopusCardNum keeps whatever the companion already held, and
        // that value can still fill the field.
        if(!TextUtils.isEmpty(octopusCardNum))
            view<EditText>(R.id.et_car_parked_octopus)?.setText(octopusCardNum)
    }

    override fun connectViews() {
        pb = view<ProgressBar>(R.id.pb)


        viewCarParked = view(R.id.ll_car_parked_container)
        viewInputOctopus = view(R.id.ll_octopus_container)

        viewCarParked?.visibility = View.GONE

        tvParkingDuration = view<TextView>(R.id.tv_parking_duration)

        flCarLocation = view(R.id.fl_parking_my_car_location)

        btnParkingQRCode = view(R.id.btn_parking_scan_qrcode)

        btnDirection = view<ImageView>(R.id.btn_direction)

        btnDirection?.visibility = View.GONE

        // The listener is read here, once; onAttach runs before the view exists, so it is normally
        // set by now.
        btnParkingQRCode?.setOnClickListener(activityClickCallback)

        // This wrapper reads activityClickCallback on each click rather than at wiring time.
        btnDirection?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activityClickCallback?.onClick(view)
            }
        })


    }

    /**
     * Cancels any request still running so only the newest reply reaches the callback.
     */
    fun getMyCarInfo(octopusNum: String) {
        getCarParkingInfoTask?.cancel(true)
        queriedOctopusNum = octopusNum
        val url =
            Configure.getParkingMyCarTransaction(
                AppConstants.getCurrAPILanguage(),
                PreferenceUtils.getUDID(context!!),
                octopusNum
            )

        val respObjClass: Type = ParkingMyCarResponse::class.java

        getCarParkingInfoTask = ConnectionMgr.GeneralAsyncTask<ParkingMyCarResponse>(
            url,
            null,
            respObjClass,
            getMyCarInfoCallback
        )
        // The task is handed the progress bar so it can show it while the request runs.
        getCarParkingInfoTask?.setProgressBar(pb)
        getCarParkingInfoTask?.execute()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host is not a listener the cast fails and is ignored, which leaves the
            // callback null and makes forwarded clicks do nothing.
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception) {
        }
    }

    fun setupOctopusInputView() {

        view<EditText>(R.id.et_car_parked_octopus)?.let {
            it.setText(PreferenceUtils.getCarOctopusCardNum(context!!))
        }

        // The number field's background is tinted black.
        DrawableCompat.setTint(
            view<EditText>(R.id.et_car_parked_octopus)!!.background,
            resources.getColor(R.color.black)
        )

        view<TextView>(R.id.tv_octopus_remember_me)?.let {
            it.setCompoundDrawablesWithIntrinsicBounds(
                if (isRememberMe) R.drawable.btn_checkbox_on else R.drawable.btn_checkbox_off,
                0,
                0,
                0
            )
        }

        view<TextView>(R.id.tv_octopus_remember_me)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Flipping remember-me only changes the checkbox; nothing is saved until a lookup
                // succeeds.
                isRememberMe = !isRememberMe
                (view as TextView).setCompoundDrawablesWithIntrinsicBounds(
                    if (isRememberMe) R.drawable.btn_checkbox_on else R.drawable.btn_checkbox_off,
                    0,
                    0,
                    0
                )

            }
        })

        view<Button>(R.id.btn_parking_octopus_confirm)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The number is read when Confirm is clicked, and the click is then passed on to
                // the host too.
                val octopusNum = view<EditText>(R.id.et_car_parked_octopus)?.text.toString()

                getMyCarInfo(octopusNum)

                activityClickCallback?.onClick(view)

            }
        })
    }

    /**
     * Its duration object is moved forward in place by each tick of updateDuration.
     */
    var parkingResult: ParkingMyCarDataItem? = null

    fun setupCarParkedContent(parkingMyCarInfo: ParkingMyCarDataItem?) {
        viewCarParked?.visibility = View.VISIBLE
        viewInputOctopus?.visibility = View.INVISIBLE
        try {
            view<TextView>(R.id.tv_parking_entry_time)?.let {
                // Shows the part after the first space of inDatetime, so a value of the form
                // "<date> 12:30:05" gives 12:30:05; with no space, index 1 throws, the catch
                // swallows it and the label stays unchanged; a null item shows --:--:--.
                it.text = "${getString(R.string.entry_time)} ${if (parkingMyCarInfo != null) parkingMyCarInfo.inDatetime.split(" ")[1] else "--:--:--"}"
            }
        } catch (e : Exception){
            // Datetime format incorrect
        }

        view<TextView>(R.id.tv_clear_parking_info)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                clearParkingInfo()
            }
        })

        // Starts the one-second ticking if parkingResult already has a duration.
        updateDuration()
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the fragment,
     * so ticks run on that thread.
     */
    var mHandler : Handler = Handler()

    var updateDurationRunnable: Runnable = object : Runnable {
        override fun run() {
            updateDuration()
        }
    }

    fun updateDuration(){
        // Removing any pending tick first keeps one chain running even when this is called again
        // from several places.
        mHandler.removeCallbacks(updateDurationRunnable)
        if(parkingResult?.duration != null){
            tvParkingDuration?.text = parkingResult!!.duration!!.getDurationDisplay()
            // Advances the local copy by one second after showing it, so the display runs ahead
            // without asking the server again.
            parkingResult!!.duration!!.increaseBy1S()
            mHandler.postDelayed(updateDurationRunnable, 1000)
        }
    }

    /**
     * Also wipes the stored number, so the next onResume or onActivityCreated starts from the
     * input panel.
     */
    fun clearParkingInfo(){
        octopusCardNum = null
        isRememberMe = false
        PreferenceUtils.setCarOctopusCardNum(context!!, "")
        viewCarParked?.visibility = View.INVISIBLE
        viewInputOctopus?.visibility = View.VISIBLE

        // Stops the ticking so a cleared panel no longer receives updates.
        mHandler.removeCallbacks(updateDurationRunnable)
        setupOctopusInputView()
    }


    var getMyCarInfoCallback: ConnectionMgr.OnGettingDataDone<ParkingMyCarResponse> = object: ConnectionMgr.OnGettingDataDone<ParkingMyCarResponse>{
        override fun onSuccess(result: ParkingMyCarResponse?) {
            // Store Octopus Card Number
            if (result != null && result.isStatusOK
                && result.data?.transactionList != null
                && result.data.transactionList.size == 1
            ) {
                // The number is taken from the request, not read from the input field when the
                // response arrives.
                octopusCardNum = queriedOctopusNum
                parkingResult = result.data?.transactionList!![0]
                setupCarParkedContent(parkingResult)
                PreferenceUtils.setCarOctopusCardNum(context!!, if(isRememberMe) octopusCardNum!! else "")
                // The reminder looks the car up by the stored number, so it needs remember-me too.
                if (isRememberMe) scheduleAlarm(parkingResult!!)
                return
            }

            //Pop up Dialog to show that there is no record
            with(AlertDialog.Builder(context!!)){
                //set message
                this.setMessage(R.string.parking_no_record_alert)

                //set positive button
                this.setPositiveButton(R.string.button_confirm){dialogInterface, i ->

                    //Set what to do after clicking yes button
                    dialogInterface.dismiss()
                }

                this.show()
            }
            // A failed lookup also erases any stored number, whatever remember-me says.
            PreferenceUtils.setCarOctopusCardNum(context!!, "")
        }

    }

    fun setupCarLocation(){

        btnDirection?.visibility = View.VISIBLE
        // The exit id goes on the button's tag, where the host's click handler can read it.
        btnDirection?.setTag(carQRCodeLoc?.exitId)

        val view = with(LayoutInflater.from(context!!)){
            this.inflate(R.layout.layout_car_parked_location, null)
        }

        // Integer maths: 1080 px of screen width gives 1080 * 3 / 4 = 810 px of height.
        view.findViewById<ImageView>(R.id.iv_car_location_floorplan).layoutParams.height = Configure.SCREEN_WIDTH * 3/4


        // Glide loads into this target; the same view id is looked up both as ImageView and as
        // PhotoView, and the PhotoView branch allows zooming up to 5x.
        val gf = object: SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

                view?.findViewById<ImageView>(R.id.iv_car_location_floorplan)?.let {
                    it.setImageDrawable(resource)
                }

                view?.findViewById<PhotoView>(R.id.iv_car_location_floorplan)?.let {
                    it.maximumScale = 5F
                }
            }
        }

        Glide.with(context!!).load(carQRCodeLoc?.imageUrl).apply(noTransformation()).into(gf)
        view.findViewById<TextView>(R.id.tv_car_parked_location)?.text = carQRCodeLoc?.name


        view.findViewById<TextView>(R.id.tv_clear_loc_info)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                deleteCarLocation()
            }
        })
        // Emptying the container first leaves only the newly inflated location view in it.
        flCarLocation?.removeAllViews()
        flCarLocation?.addView(view)

    }

    fun noTransformation(): RequestOptions {
        val requestOptions = RequestOptions()
            .dontTransform()
            .autoClone()
        return  requestOptions
    }


    /**
     * Puts the scan button back and wires it again, because the layout it sits in is new.
     */
    fun deleteCarLocation(){

        carQRCodeLoc = null

        btnDirection?.visibility = View.GONE
        btnDirection?.tag = null
        flCarLocation?.removeAllViews()

        val view = with(LayoutInflater.from(context!!)){
            this.inflate(R.layout.layout_parking_scan_qrcode_button, null)
        }

        btnParkingQRCode = view.findViewById(R.id.btn_parking_scan_qrcode)

        btnParkingQRCode?.setOnClickListener(activityClickCallback)

        flCarLocation?.addView(view)

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the request and the ticking so neither touches views after they are destroyed.
        getCarParkingInfoTask?.cancel(true)
        mHandler.removeCallbacks(updateDurationRunnable)

    }


    override fun onResume() {
        super.onResume()

        // The input panel shows only when there is no number and the parked panel is not already
        // showing.
        if(TextUtils.isEmpty(octopusCardNum) && viewCarParked?.visibility != View.VISIBLE ) {
            viewCarParked?.visibility = View.GONE
            viewInputOctopus?.visibility = View.VISIBLE
            setupOctopusInputView()
        } else {
            try {
                // Sends a fresh lookup and shows a placeholder at once; with a null number the !!
                // throws and the catch skips these steps.
                getMyCarInfo(octopusCardNum!!)
                setupCarParkedContent(null)
                viewCarParked?.visibility = View.VISIBLE
                viewInputOctopus?.visibility = View.INVISIBLE
            }
            catch (e : Exception) { }
        }

        // A location from a scan, even from an earlier fragment, is drawn again on every resume.
        if(carQRCodeLoc != null){
            setupCarLocation()
        }

    }



    //SetAlarm to check the stay
    private fun scheduleAlarm(parkingMyCarInfo: ParkingMyCarDataItem) {
        // A fixed request code with the same intent reuses one PendingIntent, so a new set()
        // replaces the earlier alarm.
        val alarm =
            context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Construct an intent that will execute the AlarmReceiver
        val intent = Intent(context!!, AlarmReceiver::class.java)
        // Create a PendingIntent to be triggered when the alarm goes off
        val pIntent = PendingIntent.getBroadcast(
            context!!, 4000,
            intent, PendingIntent.FLAG_IMMUTABLE
        )

        // Minutes until the alarm: at minute 25 this gives 40 - 25 = 15, at minute 50 it gives 60
        // - 50 + 40 = 50, and the decrement below then makes them 14 and 49. From minute 39 on it
        // counts to the next hour's minute 40, so the alarm never falls due at once.
        var trigger = if(parkingMyCarInfo.duration.minute >= 39){
            60 - parkingMyCarInfo.duration.minute + 40
        } else {
            40 - parkingMyCarInfo.duration.minute
        }

        // At minute 10 this gives 40 - 10 = 30, then 29 minutes, i.e. 1,740,000 ms after now by
        // the elapsed clock.
        trigger-- //trigger is one minute early before the car is expired
        // First parameter is the type: ELAPSED_REALTIME, ELAPSED_REALTIME_WAKEUP, RTC_WAKEUP
        alarm.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + trigger * 60000,
            pIntent
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // 311 marks the QR scan's result; the scanned item arrives as a Serializable under the key
        // "result".
        if (resultCode == Activity.RESULT_OK && requestCode == 311) {
            data?.let {
                carQRCodeLoc = it.extras!!.getSerializable("result") as ApiResponseObject.ParkingQRCodeItem
                setupCarLocation()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }





}
