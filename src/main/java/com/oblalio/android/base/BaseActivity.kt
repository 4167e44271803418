/*
 * Base screen for the app that builds a shared frame of title bar, right-side drawer menu, bottom
 * tab bar and content area. onCreate may switch on a translucent status bar, inflates
 * getLayoutID(), has connectViews bind views and click listeners, then highlights a bottom tab
 * from the shared companion value tabSelected. Drawer and tab taps go to start*FromMenu helpers;
 * many of them return early when already on the target screen, and otherwise open it with
 * FLAG_ACTIVITY_CLEAR_TOP, finishAffinity and no transition animation. Subclasses adjust behaviour
 * through getLayoutID, isFullScreen, onMenuClicked and customSearchAction, and through the title
 * bar helpers.
 */
package com.oblalio.android.base

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.oblalio.android.Configure
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.LocaleHelper
import com.oblalio.android.R
import com.oblalio.android.Utility
import com.oblalio.android.activity.AboutUsActivity
import com.oblalio.android.activity.BeautyActivity
import com.oblalio.android.activity.IndoorMapViewActivity
import com.oblalio.android.activity.MainActivity
import com.oblalio.android.activity.MovieListActivity
import com.oblalio.android.activity.OCKidsActivity
import com.oblalio.android.activity.ParkingActivity
import com.oblalio.android.activity.PromotionActivity
import com.oblalio.android.activity.SPlusActivity
import com.oblalio.android.activity.SearchActivity
import com.oblalio.android.activity.ServiceAndFacilityActivity
import com.oblalio.android.activity.SettingActivity
import com.oblalio.android.activity.ShopDirectoryActivity
import com.oblalio.android.activity.StemLabActivity
import com.oblalio.android.activity.TransportationActivity
import com.oblalio.android.activity.YMBHActivity
import com.oblalio.android.activity.YMLActivity
import com.oblalio.android.dp

/**
 * Subclasses inherit the frame and navigation; the fields below are null until connectViews runs
 * inside onCreate.
 */
abstract class BaseActivity : AppCompatActivity() {


    /**
     * Which bottom tab is drawn as selected on the next screen's onCreate. NONE selects nothing
     * and is set by every drawer menu tap.
     */
    enum class TABSELECTED {
        HOME, MALL, DINE, SHOP, NONE
    }

    /**
     * Each view field is filled by findViewById in connectViews and stays null when the layout
     * from getLayoutID has no view with that id, which is why most uses go through ?.
     */
    var drawer: DrawerLayout? = null
    var drawerContent: RelativeLayout? = null
    var llFrameContents: LinearLayout? = null
    var llTitlebar: LinearLayout? = null
    var rlTitle: RelativeLayout? = null
    var ivFavourite: ImageView? = null
    var ivBack: ImageView? = null
    var ivLogo: ImageView? = null
    var ivSearch: ImageView? = null
    var ivMenu: ImageView? = null
    var tvTitle: TextView? = null
    var flContent: FrameLayout? = null
    var flSubHeader: FrameLayout? = null
    var btnTabHome: Button? = null
    var btnTabNavi: Button? = null
    var btnTabDine: Button? = null
    var btnTabShop: Button? = null
    /**
     * An ImageView rather than a Button, and hidden at the end of connectViews.
     */
    var btnTabSPlus: ImageView? = null
    /**
     * Every id here gets menuClickListener in connectViews, and ids missing from the layout are
     * skipped. A new drawer entry needs its id here and a branch in menuClickListener, or it will
     * not react to taps.
     */
    var menuLayoutIDs = intArrayOf(R.id.tv_menu_home,
                R.id.tv_menu_reward,
                R.id.tv_menu_promotion,
        R.id.tv_menu_kids,
        R.id.tv_menu_stem_lab,

                R.id.tv_menu_shop,
                R.id.tv_menu_dine,
                R.id.tv_menu_movie,

                R.id.tv_menu_mall_navigation,
                R.id.tv_menu_parking,
                R.id.tv_menu_transportation,
                R.id.tv_menu_service,

                R.id.tv_menu_about_us,
                R.id.tv_menu_favourite,
                R.id.tv_menu_settings,
                R.id.tv_menu_beauty,
                R.id.tv_menu_shop_offers,
                R.id.tv_menu_ym,
                R.id.tv_menu_ymhb,
                R.id.tv_menu_toilet)

    /**
     * Subclasses may return their own layout, but it must still contain tv_header_title and
     * view_splus, because connectViews dereferences both with !!.
     */
    open fun getLayoutID(): Int {
        return R.layout.activity_base
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate and setContentView. FLAG_TRANSLUCENT_STATUS
        // needs API 19, and statusBarColor needs API 21. With a translucent status bar the content
        // draws under it, which is why the 24dp padding further down is needed.
        if (isFullScreen() && Build.VERSION.SDK_INT >= 19) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_VISIBLE
            decorView!!.systemUiVisibility = option
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (Build.VERSION.SDK_INT >= 21) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_bg)
            }
        }
        // The order is super, then layout, then view binding; connectViews would find nothing
        // before setContentView.
        super.onCreate(savedInstanceState)
        setContentView(getLayoutID())
        connectViews()

        // tabSelected is static, so it holds whatever the previous screen set before starting this
        // one. For example, tapping the Dine tab stores DINE, and the ShopDirectoryActivity it
        // opens selects btnTabDine here.
        when (tabSelected) {

            BaseActivity.TABSELECTED.HOME -> btnTabHome?.isSelected = true
            BaseActivity.TABSELECTED.MALL -> btnTabNavi?.isSelected = true
            BaseActivity.TABSELECTED.DINE -> btnTabDine?.isSelected = true
            BaseActivity.TABSELECTED.SHOP -> btnTabShop?.isSelected = true
            BaseActivity.TABSELECTED.NONE -> {
            }
        }

        // Pushes the title bar and the drawer menu container 24dp down, so they sit below the
        // status bar that the content now underlaps.
        if (isFullScreen() && Build.VERSION.SDK_INT >= 19) {
            llTitlebar?.setPadding(0, dp(24), 0, 0)
            val llMenuContainer = findViewById<RelativeLayout>(R.id.rl_drawer_menu_container)
            llMenuContainer?.setPadding(0, dp(24), 0, 0)
        }

    }

    /**
     * Runs once from onCreate after setContentView. It binds the fields, wires every header, tab
     * and drawer listener, and hides entries according to Configure flags.
     */
    private fun connectViews() {
        drawer = findViewById(R.id.drawer)
        drawerContent = findViewById(R.id.rl_drawer_content_container)
        llTitlebar = findViewById(R.id.ll_titlebar)
        rlTitle = findViewById(R.id.rl_title)
        llFrameContents = findViewById(R.id.ll_fl_contents)
        ivFavourite = findViewById(R.id.iv_header_favourite)
        ivBack = findViewById(R.id.iv_header_back)
        ivLogo = findViewById(R.id.iv_header_logo)
        ivSearch = findViewById(R.id.iv_header_search)
        ivMenu = findViewById(R.id.iv_header_menu)
        tvTitle = findViewById(R.id.tv_header_title)
        flContent = findViewById(R.id.fl_content)
        flSubHeader = findViewById(R.id.fl_sub_header)
        btnTabHome = findViewById(R.id.btn_bottom_tab_home)
        btnTabNavi = findViewById(R.id.btn_bottom_tab_navigation)
        btnTabDine = findViewById(R.id.btn_bottom_tab_dine)
        btnTabShop = findViewById(R.id.btn_bottom_tab_shop)
        btnTabSPlus = findViewById(R.id.iv_btm_splus)


        ivSearch?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // A subclass returns true from customSearchAction to take over the tap; the
                // analytics event and the default SearchActivity are then skipped.
                if (!customSearchAction()) {
                    FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Search)
                    showSearchActivity()
                }
            }
        })
        // Throws if the layout has no tv_header_title. Long titles shrink from 21sp down to 13sp
        // in 1sp steps to fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvTitle!!,
                13,
                21,
                1,
                TypedValue.COMPLEX_UNIT_SP)

        btnTabHome?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                startHomeFromMenu()
            }
        })
        btnTabShop?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                startShopDirectoryFromMenu()
            }
        })
        btnTabDine?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                startShopDirectoryDiningFromMenu()
            }
        })
        btnTabNavi?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                startMallNaviFromMenu()
            }
        })
        btnTabSPlus?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                startSPlusFromMenu()
            }
        })
        // The sub header starts hidden for every screen; a subclass that needs it sets it visible
        // after onCreate.
        flSubHeader?.visibility = View.GONE

        for (id in menuLayoutIDs) {
            val mainView = findViewById<View>(id)
            mainView?.setOnClickListener(menuClickListener)
        }



        // onMenuClicked runs before the drawer opens. The drawer opens from the right edge,
        // matching the closeDrawer(Gravity.RIGHT) call in menuClickListener.
        ivMenu?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                onMenuClicked()
                drawer?.openDrawer(Gravity.RIGHT)
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Menu)
            }
        })
        ivBack?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        //Hide Splus button
        findViewById<View>(R.id.view_splus)!!.visibility = View.GONE
        // Its click listener stays attached, so making these views visible again restores
        // startSPlusFromMenu with no other change.
        btnTabSPlus?.visibility = View.GONE

        val kidsMenuBtn = findViewById<TextView>(R.id.tv_menu_kids)
        // Configure flags decide which optional drawer entries show; a GONE entry keeps its
        // listener but cannot be tapped.
        kidsMenuBtn?.visibility = if (Configure.showOCKids) View.VISIBLE else View.GONE

        val stemMenuBtn = findViewById<TextView>(R.id.tv_menu_stem_lab)
        stemMenuBtn?.visibility = if (Configure.showStemLab) View.VISIBLE else View.GONE

        val beautyMenuBtn = findViewById<TextView>(R.id.tv_menu_beauty)
        beautyMenuBtn?.visibility = if (Configure.showMenuBeauty) View.VISIBLE else View.GONE

        val movieMenuBtn = findViewById<TextView>(R.id.tv_menu_movie)
        movieMenuBtn?.visibility = if (Configure.showMovie) View.VISIBLE else View.GONE

        //hide reward button
        findViewById<TextView>(R.id.tv_menu_reward)?.visibility = View.GONE
    }
    fun showFavourite() {

    }

    /**
     * Sets HOME before the early return, so it is already recorded even when staying on
     * MainActivity. Otherwise MainActivity opens and finishAffinity closes this screen and those
     * below it, leaving home as the only screen.
     */
    private fun startHomeFromMenu() {
        tabSelected = BaseActivity.TABSELECTED.HOME
        if (this is MainActivity) {
            return
        }
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        overridePendingTransition(0, 0)
        finishAffinity()
    }
    /**
     * Opens SPlusActivity on top of the current screen without finishing it; its drawer entry is
     * hidden at the end of connectViews.
     */
    private fun startRewardFromMenu() {
        val intent = Intent(this, SPlusActivity::class.java)
        startActivity(intent)
    }
    /**
     * When already on PromotionActivity, calls showHappening on that instance instead of starting
     * a new one.
     */
    private fun startPromotionFromMenu() {

        if (this is PromotionActivity) {
            (this as PromotionActivity).showHappening()
        } else {
            val intent = Intent(this, PromotionActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finishAffinity()
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Same pattern as startPromotionFromMenu, but it calls showOffers, or passes
     * bundle_show_shop_offer = true to a new instance.
     */
    private fun startShopOfferFromMenu() {

        if (this is PromotionActivity) {
            (this as PromotionActivity).showOffers()
        } else {
            val intent = Intent(this, PromotionActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("bundle_show_shop_offer", true)
            startActivity(intent)
            finishAffinity()
            overridePendingTransition(0, 0)
        }
    }


    /**
     * There is no early return. When already on ShopDirectoryActivity, finishAffinity is skipped
     * and CLEAR_TOP deals with the existing instance, so switching between the Shop and Dine tabs
     * reopens the same screen.
     */
    private fun startShopDirectoryFromMenu() {
        tabSelected = BaseActivity.TABSELECTED.SHOP
        val intent = Intent(this, ShopDirectoryActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        if (this !is ShopDirectoryActivity) {
            finishAffinity()
        }
        overridePendingTransition(0, 0)
    }

    /**
     * Same as startShopDirectoryFromMenu, with bundle_shop_dir_show_dine = true and the DINE tab
     * recorded.
     */
    private fun startShopDirectoryDiningFromMenu() {
        tabSelected = BaseActivity.TABSELECTED.DINE
        val intentDine = Intent(this, ShopDirectoryActivity::class.java)
        intentDine.putExtra("bundle_shop_dir_show_dine", true)
        intentDine.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intentDine)
        if (this !is ShopDirectoryActivity) {
            finishAffinity()
        }
        overridePendingTransition(0, 0)
    }


    /**
     * Stays put only on a map that is not showing toilet vacancy; a map that is showing it is
     * reopened with the extra false. No intent flags are set here, but finishAffinity still closes
     * the older screens.
     */
    private fun startMallNaviFromMenu() {
        tabSelected = BaseActivity.TABSELECTED.MALL

        if (this is IndoorMapViewActivity && !(this as IndoorMapViewActivity).showToiletVacancy) {

            return
        }
        val intentMallNavi = Intent(this, IndoorMapViewActivity::class.java)
        intentMallNavi.putExtra("bundle_show_toilet_vacancy", false)
        startActivity(intentMallNavi)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    /**
     * Parking, transportation, service, about, YML, YMBH, OCKids, StemLab, movies, settings and
     * beauty all follow this shape: do nothing on the same screen, else open it as the only screen
     * with no animation.
     */
    private fun startParkingFromMenu() {

        if (this is ParkingActivity) {
            return
        }
        val intentParking = Intent(this, ParkingActivity::class.java)
        intentParking.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intentParking)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    private fun startTransportationFromMenu() {
        if (this is TransportationActivity) {
            return
        }
        val intent = Intent(this, TransportationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    private fun startServiceAndFacilityFromMenu() {
        if (this is ServiceAndFacilityActivity) {
            return
        }
        val intent = Intent(this, ServiceAndFacilityActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    private fun startAboutUsFromMenu() {
        if (this is AboutUsActivity) {
            return
        }
        val intent = Intent(this, AboutUsActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    private fun startYMLFromMenu() {
        if (this is YMLActivity) {
            return
        }
        val intent = Intent(this, YMLActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    private fun startYMHBFromMenu() {
        if (this is YMBHActivity) {
            return
        }
        val intent = Intent(this, YMBHActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    /**
     * On MainActivity the favourite section is animated in place; elsewhere MainActivity opens
     * with bundle_show_favourite = true.
     */
    private fun startFavouriteFromMenu() {

        if (this is MainActivity) {
            (this as MainActivity).doAnimateFavouriteDown()
            return
        }

        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("bundle_show_favourite", true)
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
        return
    }



    /**
     * Public like startStemFromMenu and startBeautyFromMenu, so other code can call it as well as
     * the drawer.
     */
    fun startOCKidsFromMenu() {

        if (this is OCKidsActivity) {
            return
        }

        val intent = Intent(this, OCKidsActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    fun startStemFromMenu() {

        if (this is StemLabActivity) {
            return
        }

        val intent = Intent(this, StemLabActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    private fun startMovieListFromMenu() {
        if (this is MovieListActivity) {
            return
        }
        val intent = Intent(this, MovieListActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    private fun startSettingsFromMenu() {
        if (this is SettingActivity) {
            return
        }
        val intent = Intent(this, SettingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    fun startBeautyFromMenu() {
        if (this is BeautyActivity) {
            return
        }
        val intent = Intent(this, BeautyActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    /**
     * Stacks SPlusActivity without finishing the current screen and without setting tabSelected.
     */
    private fun startSPlusFromMenu() {
        val intent = Intent(this, SPlusActivity::class.java)
        startActivity(intent)
    }

    /**
     * Returning true turns on the translucent status bar handling in onCreate and
     * showTopBarWhiteBG (API 19 and up only).
     */
    open fun isFullScreen(): Boolean {
        return false
    }

    /**
     * Logs the parking section and opens ParkingActivity with parking_hour_reminder = true. When
     * already on ParkingActivity it returns first, so neither the event nor the extra is
     * delivered.
     */
    fun startParkingWithPush() {

        if (this is ParkingActivity) {
            return
        }
        FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Parking)
        val intentParking = Intent(this, ParkingActivity::class.java)
        intentParking.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intentParking.putExtra("parking_hour_reminder", true)
        startActivity(intentParking)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    /**
     * Reopens the map only when the requested mode differs. On a map with showToiletVacancy false,
     * the toilet entry (true) reopens it, while the mall navigation entry (false) does nothing.
     */
    private fun startMapFromMenu(showToiletVacancy: Boolean) {

        if (this is IndoorMapViewActivity && (this as IndoorMapViewActivity).showToiletVacancy == showToiletVacancy) {
            return
        }
        val intentMallNavi = Intent(this, IndoorMapViewActivity::class.java)
        intentMallNavi.putExtra("bundle_show_toilet_vacancy", showToiletVacancy)
        intentMallNavi.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intentMallNavi)
        finishAffinity()
        overridePendingTransition(0, 0)
    }

    /**
     * SearchActivity goes on top without finishing this screen, so back returns here.
     */
    private fun showSearchActivity() {
        val intent = Intent(this, SearchActivity::class.java)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Hook called on every menu button tap just before the drawer opens; empty by default.
     */
    open fun onMenuClicked() {

    }

    /**
     * Returning true tells the search button listener that the subclass has handled the tap.
     */
    open fun customSearchAction(): Boolean {
        return false
    }

    /**
     * Attached to every menuLayoutIDs view during connectViews, so assigning a new value later
     * does not affect views already wired. The drawer is closed first, and any exception from that
     * is ignored so navigation still happens.
     */
    var menuClickListener: View.OnClickListener = View.OnClickListener { v ->
        try {
            drawer?.closeDrawer(Gravity.RIGHT)
        } catch (ex: Exception) {

        }

        // Drawer navigation clears the tab highlight, but home, shop and dine then set their own
        // tab again. For example, tapping tv_menu_dine stores NONE, then DINE.
        tabSelected = BaseActivity.TABSELECTED.NONE
        when (v.id) {
            R.id.tv_menu_home -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Home)
                startHomeFromMenu()
            }
            R.id.tv_menu_reward -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Rewards)
                startRewardFromMenu()
            }
            R.id.tv_menu_promotion -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Promotions)
                startPromotionFromMenu()
            }
            R.id.tv_menu_shop_offers ->{
                startShopOfferFromMenu()
            }

            R.id.tv_menu_shop -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Shop)
                startShopDirectoryFromMenu()
            }
            R.id.tv_menu_dine -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Dining)
                startShopDirectoryDiningFromMenu()
            }
            R.id.tv_menu_mall_navigation -> {

                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Mall_Navi)
                startMapFromMenu(false)
            }
            // Shop offers, toilet, YM, YMHB and beauty are dispatched without an analytics event.
            R.id.tv_menu_toilet -> {
                startMapFromMenu(true)
            }
            R.id.tv_menu_parking -> {

                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Parking)
                startParkingFromMenu()
            }
            R.id.tv_menu_kids -> {

                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_OCKids)
                startOCKidsFromMenu()
            }
            R.id.tv_menu_stem_lab -> {

                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_STEM_Lab)
                startStemFromMenu()
            }
            R.id.tv_menu_movie -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Movies)
                startMovieListFromMenu()
            }
            R.id.tv_menu_settings -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Settings)
                startSettingsFromMenu()
            }
            R.id.tv_menu_service -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Service)
                startServiceAndFacilityFromMenu()
            }
            R.id.tv_menu_about_us -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_About)
                startAboutUsFromMenu()
            }
            R.id.tv_menu_ym -> startYMLFromMenu()
            R.id.tv_menu_ymhb -> startYMHBFromMenu()
            R.id.tv_menu_favourite -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Favourite)
                startFavouriteFromMenu()
            }
            R.id.tv_menu_transportation -> {
                FirebaseAnalyticsHelper.getInstance().logSectionSelected(FirebaseAnalyticsHelper.SECTION_Transportation)
                startTransportationFromMenu()
            }

            R.id.tv_menu_beauty -> startBeautyFromMenu()
        }
    }

    /**
     * The keyboard is hidden first. On MainActivity, back finishes the task's screens and exits
     * the process. On any other screen that is not the task root, back behaves normally. A root
     * screen, which is the usual case after finishAffinity navigation, opens MainActivity instead
     * of closing the app.
     */
    override fun onBackPressed() {
        Utility.hideSoftKeyboard(this)

        if (this is MainActivity || !isTaskRoot) {
            if (this is MainActivity) {
                finishAffinity()
                System.exit(0)
            } else {
                super.onBackPressed()
            }

        } else {
            startActivity(Intent(this,MainActivity::class.java))
            finishAffinity()
        }
    }


    /**
     * The title moves 30dp right while the search icon is visible, and is flush otherwise.
     * rl_title must sit in a LinearLayout for the cast to succeed.
     */
    fun setTitle(title: String?) {

        tvTitle?.text = title
        if (ivSearch != null && ivSearch!!.visibility == View.VISIBLE) {
            (this.rlTitle?.layoutParams as LinearLayout.LayoutParams).setMargins(dp(30), 0, 0, 0)
        } else {
            (this.rlTitle?.layoutParams as LinearLayout.LayoutParams).setMargins(0, 0, 0, 0)
        }
    }

    /**
     * Visibility is changed before setTitle reapplies the current text, because the title margin
     * depends on that visibility.
     */
    fun setShowSearchButton(showSearch: Boolean) {
        ivSearch?.visibility = if (showSearch) View.VISIBLE else View.GONE
        setTitle(tvTitle?.text?.toString())
    }

    /**
     * Does not hide the bar. It removes the content's top margin so the content slides under the
     * bar, and swaps in a mask background. ll_fl_contents must be inside a RelativeLayout.
     */
    fun hideTopTitleBar() {
        (llFrameContents?.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
        llTitlebar?.setBackgroundResource(R.drawable.title_bar_bg_mask)
    }

    fun hideTopBarItems() {
        ivMenu?.visibility = View.GONE
        ivSearch?.visibility = View.GONE
    }


    /**
     * Same as hideTopTitleBar, and also swaps the menu, back and search icons to white versions
     * for contrast over the content.
     */
    fun hideTopBarWhiteBG() {
        (llFrameContents?.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
        llTitlebar?.setBackgroundResource(R.drawable.title_bar_bg_mask)
        ivMenu?.setImageResource(R.drawable.header_btn_menu_white)
        ivBack?.setImageResource(R.drawable.header_btn_back_white)
        ivSearch?.setImageResource(R.drawable.btn_search_white)
    }

    /**
     * Undoes hideTopBarWhiteBG: the content margin goes back to title_bar_height, the bar turns
     * white, the logo shows and the dark icons return. In full-screen mode the 24dp status bar
     * padding moves from the title bar to the drawer content.
     */
    fun showTopBarWhiteBG() {
        (llFrameContents?.layoutParams as RelativeLayout.LayoutParams).topMargin = resources.getDimension(R.dimen.title_bar_height).toInt()
        llTitlebar?.setBackgroundColor(resources.getColor(R.color.white))

        if (isFullScreen() && Build.VERSION.SDK_INT >= 19) {
            drawerContent?.setPadding(0, dp(24), 0, 0)
            llTitlebar?.setPadding(0, 0, 0, 0)
        }

        ivLogo?.visibility = View.VISIBLE

        ivMenu?.setImageResource(R.drawable.header_btn_menu)
        ivBack?.setImageResource(R.drawable.header_btn_back)
        ivSearch?.setImageResource(R.drawable.btn_search)

    }

    /**
     * The context returned by LocaleHelper.setLocale becomes the base before any resources are
     * loaded, so every screen reads strings and layouts through it.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(base))
        Log.e("Base", "attachBaseContext")
    }

    override fun onResume() {
        super.onResume()
        Log.e("Base", "onResume")
    }


    companion object {

        /**
         * One value shared by all BaseActivity instances in the process. It is written by
         * navigation helpers and menu taps, and read in each new screen's onCreate.
         */
        var tabSelected: TABSELECTED = TABSELECTED.NONE
    }

    /**
     * Hides the soft keyboard on every explicit finish, before the window goes away.
     */
    override fun finish() {
        Utility.hideSoftKeyboard(this)
        super.finish()
    }

}
