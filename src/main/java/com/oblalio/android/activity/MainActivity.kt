/*
 * Hosts the home screen: it opens detail screens from landing items and runs a favourites panel
 * that slides down from the top over the content, with a dimming overlay, a drag handle and
 * shop/offer tabs. onCreate marks the home tab, loads the landing fragment, sets up the panel,
 * handles intent extras, then starts background requests for push registration, a one-time
 * advertisement and a toilet API token. The panel's state is its visibility and translationY: 0
 * means fully open and -height means fully above its slot. Hide, slide-down and drag code all move
 * that value and leave it at 0 when they finish.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.api.ApiRequestObject
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.base.BaseFragment
import com.oblalio.android.fragment.LandingFragment
import com.oblalio.android.fragment.favourite.FavouriteOfferFragment
import com.oblalio.android.fragment.favourite.FavouriteShopFragment

/**
 * Extends BaseActivity, whose tab buttons, title bar and header views are driven here, and handles
 * clicks for both its own header button and landing items that register this activity as their
 * listener.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * True when the most recent ACTION_MOVE went further down the screen than the one before; on
     * release it decides between reopening and closing the panel.
     */
    var isDragDown: Boolean = false
    var startDragging: Boolean = false
    /**
     * Raw screen Y of the ACTION_DOWN on the drag handle; the panel is moved only while the finger
     * is above this point.
     */
    var startY: Float = 0.toFloat()
    var lastYPos: Float = 0.toFloat()

    /**
     * Duration in milliseconds for moving the panel its full height; shorter distances get a
     * proportional share of it.
     */
    val ANIMATE_TIME_FOR_FAVOURITE: Long = 400

    var viewFavourite: View? = null
    var ivOverlay: ImageView? = null
    var ivDragButton: ImageView? = null
    var flFavourite: FrameLayout? = null
    var btnFavouriteShop: TextView? = null
    var btnFavouriteOffer: TextView? = null

    override fun getLayoutID(): Int = R.layout.activity_main

    /**
     * Routes a click by view id. Several branches read the clicked view's tag and cast it to a
     * fixed type, so a null tag or one of another type makes the cast throw.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_landing_beauty_banner -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Beauty)
                startBeautyFromMenu()
            }
            R.id.iv_landing_ym2 -> {
                startActivity(Intent(this@MainActivity, YMLActivity::class.java))
            }
            R.id.iv_landing_ymhb -> {
                startActivity(Intent(this@MainActivity, YMBHActivity::class.java))
            }
            R.id.iv_oclab -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_STEM_Lab)
                startStemFromMenu()
            }
            R.id.iv_ockids -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_OCKids)
                startOCKidsFromMenu()
            }
            R.id.iv_landing_transport -> {
                val intent = Intent(this@MainActivity, TransportationActivity::class.java)
                intent.putExtra("parking", true)
                startActivity(intent)
            }
            R.id.iv_landing_carpark_ym2 -> {
                val intent = Intent(this@MainActivity, ParkingActivity::class.java)
                intent.putExtra("parking", true)
                startActivity(intent)
            }
            R.id.iv_landing_toilet -> {
                val intent2 = Intent(this@MainActivity, IndoorMapViewActivity::class.java)
                intent2.putExtra("bundle_show_toilet_vacancy", true)
                startActivity(intent2)
            }
            R.id.ll_landing_parking -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Car_Vacancy)
                val intent = Intent(this@MainActivity, ParkingActivity::class.java)
                intent.putExtra("parking", true)
                startActivity(intent)
            }

            R.id.ll_favourite_shop_item_container -> {
                val intent2 = Intent(this@MainActivity, ShopDetailActivity::class.java)
                // The tag must hold the shop ID as a String.
                intent2.putExtra("bundle_shop_ID", v?.tag as String)
                startActivity(intent2)
            }
            R.id.ll_landing_movie_item_container -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Movies)
                val bundle = Bundle()
                // The tag must hold the whole movie item, which is passed on as a Serializable.
                bundle.putSerializable("MovieListItem", v?.tag as ApiResponseObject.MovieListItem)
                val intent3 = Intent(this@MainActivity, MovieDetailActivity::class.java)
                intent3.putExtras(bundle)
                startActivity(intent3)
            }
            R.id.cl_item_container -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Promotions)

                val bundle = Bundle()
                // The tag holds the promotion ID as an Int and is sent on as a String.
                bundle.putString("bundle_promo_ID", (v?.tag as Int).toString())
                val intent = Intent(this@MainActivity, PromotionDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.rl_item_container -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_WhatsHot)
                val intent4 = Intent(this@MainActivity, ShopDetailActivity::class.java)
                intent4.putExtra("bundle_shop_ID", v?.tag as String)
                startActivity(intent4)
            }
            // Toggles the panel. When it is closed, translationY is forced to 0 before
            // doAnimateFavouriteDown, which then jumps it to -height so it always slides the full
            // height into view.
            R.id.iv_header_favourite -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Favourite)
                if (viewFavourite != null && viewFavourite!!.getVisibility() == View.VISIBLE) {
                    doHideFavourite()
                } else {
                    doShowFavourite()
                    viewFavourite?.setTranslationY(0.0f)
                    doAnimateFavouriteDown()
                }
            }
        }
    }


    /**
     * initFavourite must run before handleIntent: its 100 ms hide is posted first, and the 200 ms
     * slide-down from handleIntent runs after it, so the panel is not hidden again straight after
     * opening.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the home tab button is marked selected; the back arrow is hidden and the logo and
        // favourite button are shown.
        tabSelected = BaseActivity.TABSELECTED.HOME
        btnTabNavi?.setSelected(false)
        btnTabDine?.setSelected(false)
        btnTabShop?.setSelected(false)
        btnTabHome?.setSelected(true)
        ivBack?.setVisibility(View.GONE)
        ivLogo?.setVisibility(View.VISIBLE)
        ivFavourite?.setVisibility(View.VISIBLE)
        setTitle("")

        startLandingFragment()
        initFavourite()
        handleIntent(intent)

        // The flag stays set until a registration call succeeds, so every creation retries until
        // then.
        if (PreferenceUtils.getNeedUpdatePushToken(this)) {
            updatePushToken()
        }

        // crazyAdShown lives in the companion object, so once an ad has been shown, a recreated
        // MainActivity does not ask again during this process.
        if (!crazyAdShown) {
            checkCrazyAd()
        }

        updateToiletApiToken()

    }

    /**
     * A new intent delivered to a running instance is handled the same way as the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
    }

    /**
     * bundle_show_favourite opens the panel after 200 ms; parking_hour_reminder starts the parking
     * screen. A null intent does nothing.
     */
    fun handleIntent(intent: Intent?) {
        if (intent != null) {
            if (intent.getBooleanExtra("bundle_show_favourite", false)) {
                Handler().postDelayed({ doAnimateFavouriteDown() }, 200)
            }

            if (intent.getBooleanExtra("parking_hour_reminder", false)) {
                startParkingWithPush()
            }
        }
    }

    /**
     * Sends the language and device ID; the ad screen opens only when the response has a non-empty
     * ad list and no ad has been shown yet.
     */
    fun checkCrazyAd() {
        val api = Configure.getCrazyAdApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(this))
        val apiResponse = ApiResponseObject.CrazyAdResponse::class.java
        val callBackData = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.CrazyAdResponse> {
            override fun onSuccess(result: ApiResponseObject.CrazyAdResponse?) {
                try {
                    // Checked again here because the flag may have been set while this request was
                    // in flight.
                    if (!crazyAdShown) {
                        val dataList = result?.data?.crazyAdList
                        if (dataList != null && dataList!!.size > 0) {
                            // Set before startActivity so a second callback cannot launch another
                            // ad; the catch below clears it if the launch throws, so a later check
                            // can try again.
                            crazyAdShown = true
                            val intent = Intent(this@MainActivity, CrazyAdActivity::class.java)
                            val bundle = Bundle()
                            bundle.putSerializable("CrazyAdData", result?.data)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        }
                    }
                } catch (e: Exception) {
                    crazyAdShown = false
                }

            }
        }
        ConnectionMgr.GeneralAsyncTask(api, null, apiResponse, callBackData).execute()
    }

    /**
     * Binds the panel views and wires the overlay, header button, drag handle and tabs. The shop
     * tab is preselected and its fragment loaded, and the panel is only set GONE 100 ms later.
     */
    fun initFavourite() {
        viewFavourite = findViewById(R.id.view_favourite)
        ivOverlay = findViewById(R.id.iv_overlay)
        ivDragButton = findViewById(R.id.iv_landing_favourite_drag)
        flFavourite = findViewById(R.id.fl_landing_favourite)

        btnFavouriteShop = findViewById(R.id.tv_favourite_shop)
        btnFavouriteOffer = findViewById(R.id.tv_favourite_offers)

        ivOverlay?.setOnClickListener(View.OnClickListener { doHideFavourite() })
        ivFavourite?.setOnClickListener(this)

        // Returns true so the handle consumes the DOWN event and keeps receiving the MOVE and UP
        // events of the same gesture.
        ivDragButton?.setOnTouchListener { v, event ->
            handleDragEvent(event)

            true
        }

        // Clicking the tab that is already selected does nothing. Otherwise the tab swaps in its
        // fragment and deselects the other tab, resetting that tab's typeface.
        btnFavouriteShop?.setOnClickListener({ v ->
            if (!v.isSelected) {
                v.isSelected = true
                startFavouriteShop()

                btnFavouriteOffer?.setSelected(false)
                btnFavouriteOffer?.setTypeface(Typeface.DEFAULT)
            }
        })

        btnFavouriteOffer?.setOnClickListener({ v ->
            if (!v.isSelected) {
                v.isSelected = true
                startFavouriteOffer()

                btnFavouriteShop?.setSelected(false)
                btnFavouriteShop?.setTypeface(Typeface.DEFAULT)
            }
        })

        btnFavouriteShop?.setSelected(true)
        startFavouriteShop()

        //Remove From UI
        Handler().postDelayed({ viewFavourite?.setVisibility(View.GONE) }, 100)
    }

    /**
     * Logs in to the toilet API and stores the returned access token. A null or empty token is
     * ignored, so any stored token stays in place.
     */
    private fun updateToiletApiToken() {
        val api = Configure.getToiletApiLogin()
        val params = ApiRequestObject.ToiletApiLoginParams()
        val apiResponse = ApiResponseObject.ToiletLoginResult::class.java

        val callBackData = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.ToiletLoginResult> {
            override fun onSuccess(result: ApiResponseObject.ToiletLoginResult?) {
                val newToken = result?.data?.access_token
                if (newToken != null && newToken.length > 0) {
                    PreferenceUtils.setToiletApiToken(this@MainActivity, newToken)
                }
            }
        }
        ConnectionMgr.GeneralAsyncTask(api, params, apiResponse, callBackData).execute()
    }

    /**
     * The success callback clears the update flag without looking at the result's content.
     */
    private fun updatePushToken() {
        val api = Configure.getRegisterDeviceApi(AppConstants.getCurrAPILanguage())
        val params = ApiRequestObject.RegisterDeviceParams(this)
        val apiResponse = ApiResponseObject.RegDeviceResult::class.java
        val callBackData = object : ConnectionMgr.OnGettingDataDone<ApiResponseObject.RegDeviceResult> {
            override fun onSuccess(result: ApiResponseObject.RegDeviceResult?) {
                PreferenceUtils.setNeedUpdatePushToken(this@MainActivity, false)
            }
        }//end of callbackData
        ConnectionMgr.GeneralAsyncTask(api, params, apiResponse, callBackData).execute()
    }

    /**
     * Moves the panel with the finger. Example: with startY 900 and a move to rawY 700,
     * translationY becomes -200. Moving below startY keeps the panel at 0, and moving above the
     * title bar's height closes it. On release or cancel, the direction of the last move picks the
     * outcome: downward reopens the panel, anything else hides it.
     */
    fun handleDragEvent(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                Log.e("Action", "Move posY=" + event.rawY)

                // Above the title bar the panel is hidden
                if (event.rawY < llTitlebar!!.height) {
                    startDragging = false
                    doHideFavourite()
                } else if (event.rawY > startY) {
                    viewFavourite?.setTranslationY(0.0f)
                } else {
                    //Set when the user start to drag
                    if (startDragging) {
                        viewFavourite?.setTranslationY(event.rawY - startY)
                    } else {
                        startDragging = false
                        viewFavourite?.setTranslationY(0.0f)
                    }
                }

                if (lastYPos < event.rawY) {
                    isDragDown = true
                } else {
                    isDragDown = false
                }


                lastYPos = event.rawY

            }
            // Each gesture starts from a clean state, so a release without any move counts as not
            // downward and hides the panel.
            MotionEvent.ACTION_DOWN -> {
                // Remember where the drag started
                startDragging = true
                startY = event.rawY
                lastYPos = event.rawY
                isDragDown = false
                Log.e("Action", "Down posY=" + event.rawY)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {

                if (isDragDown == false) {
                    doHideFavourite()
                } else {
                    doAnimateFavouriteDown()
                }

                Log.e("Action", "Cancel or Up action=" + event.actionMasked + " pos" + event.rawY)
            }

        }
    }

    /**
     * Closes the panel at once, without animation, and resets its translation so the next opening
     * starts from a known position.
     */
    override fun onMenuClicked() {
        val view = viewFavourite
        if (view != null) {
            if (view!!.getVisibility() == View.VISIBLE) {
                view!!.setVisibility(View.GONE)
                ivOverlay?.setVisibility(View.GONE)
                view!!.setTranslationY(0.0f)
            }
        }
    }

    /**
     * Slides the panel up by height + translationY, never by a negative amount. From -200 with
     * height 800, it moves 600 more, to -800. The end action hides the panel and overlay and puts
     * translationY back to 0. If the height or translation is null, the !! throws and the catch
     * hides everything instantly.
     */
    fun doHideFavourite() {
        try {
            val translationDesired = viewFavourite?.translationY
            val height = viewFavourite?.height?.toFloat()
            var animateTime: Long = ANIMATE_TIME_FOR_FAVOURITE

            // Scales the duration by the distance still to travel. translationY is 0 when fully
            // open and negative when dragged up. With height 800 and translationY -200, the time
            // is 400 * (1 + (-200 / 800)) = 300 ms.
            if (height != null && height != 0.0f && translationDesired != null) {
                animateTime = (ANIMATE_TIME_FOR_FAVOURITE * (1 + translationDesired / height)).toLong()
            }


            viewFavourite?.animate()
                ?.setDuration(animateTime)
                ?.translationYBy(-Math.max(0.0f, height!! + translationDesired!!))
                ?.setInterpolator(AccelerateInterpolator())
                ?.withEndAction(Runnable {
                    viewFavourite?.setVisibility(View.GONE)
                    ivOverlay?.setVisibility(View.GONE)
                    viewFavourite?.setTranslationY(0.0f)
                })
                ?.start()

        } catch (e: Exception) {
            viewFavourite?.setVisibility(View.GONE)
            ivOverlay?.setVisibility(View.GONE)
            viewFavourite?.setTranslationY(0.0f)
        }
    }

    /**
     * Shows the panel fully open and calls onResume on the fragment in fl_landing_favourite so it
     * reloads its list. If no BaseFragment is there, the cast throws and the error is ignored.
     */
    fun doShowFavourite() {
        viewFavourite?.setVisibility(View.VISIBLE)
        ivOverlay?.setVisibility(View.VISIBLE)
        viewFavourite?.setTranslationY(0.0f)

        try {
            val frag = supportFragmentManager.findFragmentById(R.id.fl_landing_favourite) as BaseFragment
            frag.onResume()
        } catch (e: Exception) { }
    }

    /**
     * If translationY is 0, the panel is first moved to -height and slides its full height in the
     * full 400 ms. Otherwise it slides back from its dragged offset: from -200 with height 800
     * that takes 400 * 200 / 800 = 100 ms. Either way it ends by calling doShowFavourite, which
     * also runs at once if anything here throws.
     */
    fun doAnimateFavouriteDown() {
        viewFavourite?.setVisibility(View.VISIBLE)
        ivOverlay?.setVisibility(View.VISIBLE)
        try {
            val translationDesired = viewFavourite?.translationY
            val height = viewFavourite?.height?.toFloat()
            var translationRemain: Float? = 0.0f

            if (translationDesired == 0.0f) {
                viewFavourite?.setTranslationY(-height!!)
                translationRemain = height
            } else {
                translationRemain = Math.abs(translationDesired!!)
            }

            var animateTime: Long = ANIMATE_TIME_FOR_FAVOURITE
            if (height != null && height != 0.0f && translationRemain != null) {
                animateTime = (ANIMATE_TIME_FOR_FAVOURITE * (translationRemain / height)).toLong()
            }

            viewFavourite?.animate()
                ?.setDuration(Math.abs(animateTime))
                ?.translationYBy(Math.abs(translationRemain!!))
                ?.setInterpolator(AccelerateInterpolator())
                ?.withEndAction(Runnable { doShowFavourite() })
                ?.start()

        } catch (e: Exception) {
            doShowFavourite()
        }

    }

    /**
     * Puts a new LandingFragment into fl_content, replacing any fragment already there.
     */
    fun startLandingFragment() {
        val fragment = LandingFragment.newInstance(null)

        // Create new fragment and transaction
        val transaction = supportFragmentManager.beginTransaction()
        // Replace whatever is in the container view with this fragment,
        transaction.replace(R.id.fl_content, fragment)
        transaction.commit()
    }

    /**
     * The shop and offer fragments share fl_landing_favourite, the container that doShowFavourite
     * reads back to refresh.
     */
    fun startFavouriteShop() {
        val fragment = FavouriteShopFragment.newInstance(null)

        // Create new fragment and transaction
        val transaction = supportFragmentManager.beginTransaction()
        // Replace whatever is in the container view with this fragment,
        transaction.replace(R.id.fl_landing_favourite, fragment)
        transaction.commit()
    }

    fun startFavouriteOffer() {
        val fragment = FavouriteOfferFragment.newInstance(null)

        // Create new fragment and transaction
        val transaction = supportFragmentManager.beginTransaction()
        // Replace whatever is in the container view with this fragment,
        transaction.replace(R.id.fl_landing_favourite, fragment)
        transaction.commit()
    }

    /**
     * A single flag for the whole process, shared by all MainActivity instances and by the ad
     * request callback.
     */
    companion object {
        var crazyAdShown = false
    }
}
