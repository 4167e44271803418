/*
 * Wraps Firebase Analytics in one app-wide helper that logs events carrying a single string
 * parameter. The companion exposes a shared instance, created lazily through a private holder
 * object, plus string constants for event names, section names and button labels. Callers must
 * call init with a Context before logging; until then the analytics reference is null and both log
 * methods do nothing. logSectionSelected always sends the fixed section event under the "Section"
 * key, while logClickEvent sends any given event name with its value under "Click".
 */
package com.oblalio.android

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsHelper {

    /**
     * Stays null until init runs, and both log methods use a safe call, so events logged before
     * init are dropped without error.
     */
    private var mFirebaseAnalytics : FirebaseAnalytics? = null

    fun init(context: Context){
        // Calling init again just replaces the reference with whatever getInstance returns for the
        // given context.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun logSectionSelected(paramValue: String){
        val bundle = Bundle()
        bundle.putString("Section", paramValue)
        // Only the parameter value varies here: passing SECTION_Movies sends event
        // "Sections_Selected" with Section = "Movies".
        mFirebaseAnalytics?.logEvent(EVENT_Section_Selected, bundle)
    }

    fun logClickEvent(eventName: String, paramValue: String){
        val bundle = Bundle()
        bundle.putString("Click", paramValue)
        // eventName is passed through unchecked, so it need not be one of the EVENT_ constants.
        mFirebaseAnalytics?.logEvent(eventName, bundle)
    }

    companion object {
        /**
         * Without this rename the property getter would compile to getInstance() on the JVM and
         * clash with the getInstance function declared below.
         */
        @get:JvmName("instance")
        val instance: FirebaseAnalyticsHelper by lazy {
            // The helper is built on first access to instance, not when the class loads.
            Holder.INSTANCE
        }
        /**
         * Returns the same shared object as the instance property.
         */
        fun getInstance(): FirebaseAnalyticsHelper = instance
        // Events
        val EVENT_Section_Selected = "Sections_Selected"
        val EVENT_Promotion_View = "Promotion_View_Promotion"
        val EVENT_Promotion_Detail_Page = "Promotion_Details_Page"
        val EVENT_Promotion_Shop_Offers = "Promotion_View_Shop_Offers"
        val EVENT_OCKIDS_Landing = "OC_Kids_Landing"
        val EVENT_OCKIDS_Activities = "OC_Kids_View_Activities"
        val EVENT_OCKIDS_Activity_Detail_Page = "OC_Kids_Activities_Details_Page"
        val EVENT_OCKIDS_Gift_Redemption = "OC_Kids_View_Gift_Redemption"
        val EVENT_OCKIDS_Gift_Detail_Page = "OC_Kids_Gift_Details_Page"
        val EVENT_OCSTEM_Location = "OC_STEM_LAB_Location_Button"
        val EVENT_OCSTEM_Events = "OC_STEM_LAB_View_Events"
        val EVENT_OCSTEM_Details = "OC_STEM_LAB_Details"
        val EVENT_Shopping_Shops = "Shopping_View_Shop"
        val EVENT_Movie = "Movie_View_Movie"
        val EVENT_Movie_Details = "Movie_Movie_Details"
        val EVENT_Mall_Nav_Get_Direction = "Mall_Nav_Get_Direction_And_Search"
        val EVENT_Parking_Offers = "Parking_Offers"
        val EVENT_Parking_My_Car = "Parking_My_Car"
        val EVENT_Services_And_Faci = "Services_And_Facilities"
        // Section Names
        val SECTION_Promotions = "Promotions"
        val SECTION_WhatsHot = "What's hot"
        val SECTION_STEM_Lab = "STEM Lab"
        val SECTION_OCKids = "OC Kids"
        val SECTION_OCKids_Info = "What's OC Kids"
        val SECTION_OCKids_Activity = "OC Kids Activity"
        val SECTION_OCKids_Gift = "OC Kids Gift Redemption"
        val SECTION_Car_Vacancy = "Car Park Vacancy"
        val SECTION_Movies = "Movies"
        val SECTION_Search= "Search"
        val SECTION_Favourite= "My favourite"
        val SECTION_Menu = "Menu"
        val SECTION_Home= "Home"
        val SECTION_Shop= "Shop"
        val SECTION_Dining = "Dining"
        val SECTION_Mall_Navi = "Mall Navigation"
        val SECTION_Parking = "Parking"
        val SECTION_Transportation = "Transportation"
        val SECTION_Service = "Service & Facilities"
        val SECTION_About = "About OC"
        val SECTION_Settings = "Settings"
        val SECTION_Happenings = "Happenings"
        val SECTION_Shop_Offers = "Shop offers"
        val SECTION_MTR = "MTR"
        val SECTION_Bus = "Bus"
        val SECTION_Minibus = "Minibus"
        val SECTION_Taxi = "Taxi"
        val SECTION_CrossBorderBus = "Cross Border Bus"
        val SECTION_Rewards = "Rewards"
        val SECTION_Beauty = "Beauty"
        val SECTION_Parking_Info = "Parking Info"
        val SECTION_Parking_Offers = "Parking Offers"
        val SECTION_MyCar = "My Car"

        // Buttons
        val BUTTON_Share = "Share button"
        val BUTTON_Download = "Download button"
        val BUTTON_Calendar = "Calendar button"
        val BUTTON_Favourite = "Add to Favourite button"
        val BUTTON_More_Detail = "More Detail button"
        val BUTTON_Location = "Location button"
        // Detail buttons
        val BUTTON_BuyTicket = "Buy Ticket button"
        val BUTTON_Play = "Play button"
        // Mall Navigation
        val BUTTON_GetDirection = "Get Direction button"
        val BUTTON_MallNavi_SearchBar = "Search bar"
        // Parking
        val BUTTON_Confirm = "Confirm button"
        val BUTTON_Car_ScanLocation = "Scan Your Location button"
    }

    /**
     * Kotlin initializes this object on first access, and the lazy delegate above reads INSTANCE
     * only once.
     */
    private object Holder { val INSTANCE = FirebaseAnalyticsHelper() }
}
