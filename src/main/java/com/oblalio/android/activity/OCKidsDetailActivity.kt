/*
 * Shows a full-screen detail page for a single kids-club gift or event. onCreate restyles the base
 * title bar with a mask background and white icons, then forwards the SinoIDGiftDetailObject extra
 * to KidsDetailFragment. When the more-details button, tagged with the same object, is clicked,
 * the activity opens the object's schemaAos link as a view intent and falls back to the store if
 * that fails. Each click is logged by category.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.ockids.KidsDetailFragment
import java.util.regex.Pattern

class OCKidsDetailActivity : BaseActivity(), View.OnClickListener {
    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onClick(v: View?) {


        if (v != null && v.id == R.id.btn_kids_event_detail_more && v.tag != null) {

            // The cast is checked only for null, so any other tag type on this button would throw.
            val giftDetail: ApiResponseObject.SinoIDGiftDetailObject = v.tag as ApiResponseObject.SinoIDGiftDetailObject
            showKidsClub(giftDetail)
            if(giftDetail.category ==  ApiResponseObject.SinoIDGiftGroupObject.Group_Category_Event){
                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_OCKIDS_Activity_Detail_Page, FirebaseAnalyticsHelper.BUTTON_More_Detail)
            }else{
                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_OCKIDS_Gift_Detail_Page, FirebaseAnalyticsHelper.BUTTON_More_Detail)
            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zeroing the top margin lets the content start at the top, under the title bar. The cast
        // assumes the content container sits in a RelativeLayout.
        val layoutParams = llFrameContents?.layoutParams as RelativeLayout.LayoutParams //Value is in pixels
        layoutParams.topMargin = 0
        llTitlebar?.setBackgroundResource(R.drawable.title_bar_bg_mask)
        title = ""
        ivMenu?.setImageResource(R.drawable.header_btn_menu_white)
        ivBack?.setImageResource(R.drawable.header_btn_back_white)
        ivSearch?.setImageResource(R.drawable.btn_search_white)
        setShowSearchButton(true);
        // Without extras no fragment is shown. With extras, the object is copied into a new bundle
        // that holds only that key.
        if (intent.extras != null) {
            val detailObj = intent.extras!!.getSerializable("SinoIDGiftDetailObject") as ApiResponseObject.SinoIDGiftDetailObject
            val bundle = Bundle()
            bundle.putSerializable("SinoIDGiftDetailObject", detailObj)
            startDetailFragment(bundle)
        }
    }

    private fun startDetailFragment(bundle: Bundle) {
        val fragment: KidsDetailFragment = KidsDetailFragment.newInstance(bundle)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.fl_content, fragment).commit()
    }

    private fun showKidsClub(detailObj: ApiResponseObject.SinoIDGiftDetailObject?) {
        try {


            // Turns an "Intent://path#Intent;schema=scheme;..." link into "scheme://path"
            var p = Pattern.compile("^Intent://(.*?)#Intent;schema=(.*?);.*")
            var url : String? = detailObj?.schemaAos

            // A null schemaAos makes matcher throw, and the outer catch turns that into the store
            // fallback.
            val m= p.matcher(detailObj?.schemaAos);
            if (m.find()) {
                try {
                    url=m.group(2) +"://"+m.group(1)
                }catch (ex:Exception){
                    ex.printStackTrace()
                }


            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK lets the target app open in its own task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (exx: Exception) {
            exx.printStackTrace()
            downloadOCKidsAppNow()

        }

    }

    private fun downloadOCKidsAppNow() {
        // The market scheme targets a store app. If nothing handles it, the https store page opens
        // instead, and a failure there is not caught.
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=oc.olympiankidsclub")))
        } catch (ex: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=oc.olympiankidsclub")))
        }

    }

}
