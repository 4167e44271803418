/*
 * Loads STEM lab data from the server and shows its description, opening hours, location link,
 * banner and a horizontal list of activities, with two tab buttons that swap the list between the
 * member and general activity sets. Loading starts in onActivityCreated through getStemLab, whose
 * async task reports back to getStemLabCallback, which hands a good response to setupContent.
 * setupContent keeps the response in stemLabResult and builds the adapter, and the tab handlers
 * later reuse both. Location and item clicks are passed on to the host activity when it implements
 * View.OnClickListener.
 */
package com.oblalio.android.fragment.stemLab

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.PreferenceUtils
import com.oblalio.android.R
import com.oblalio.android.adapter.recyclerview.StemActivitiesAdapter
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.api.ConnectionMgr
import com.oblalio.android.base.BaseFragment

import java.lang.reflect.Type

class StemLabFragment : BaseFragment() {

    companion object {

        /**
         * Kept in the companion, so it is shared by every instance rather than owned by one
         * fragment. It is true while the member list shows and false while the general list shows.
         */
        var isKidsMember = true

        fun newInstance(b: Bundle?): StemLabFragment {
            val instance = StemLabFragment()
            // A null bundle becomes an empty one, so arguments is never null after this.
            instance.arguments = b ?: Bundle()
            return instance
        }
    }

    var pb: ProgressBar? = null
    var btnMember: Button? = null
    var btnShopper: Button? = null
    var btnDownload: Button? = null
    var recyclerView: RecyclerView? = null

    var activityClickCallback: View.OnClickListener? = null

    var stemLabResult: ApiResponseObject.StemLabResponse? = null
    override fun getLayoutID() = R.layout.fragment_stemlab

    override fun connectViews() {
        pb = view?.findViewById(R.id.pb)
        btnMember = view?.findViewById(R.id.btn_stemlab_oc_member)
        btnShopper = view?.findViewById(R.id.btn_stemlab_general_shoppers)
        // Member starts selected because setupContent always fills the adapter with the member
        // list first.
        btnMember?.isSelected = true
        btnMember?.setOnClickListener {
            // A click on the tab that is already selected does nothing, so the list is not
            // reloaded.
            if(!it.isSelected) {
                btnMember?.isSelected = true
                btnShopper?.isSelected = false
                showOCKidsActivity()
            }
        }
        btnShopper?.setOnClickListener {
            if(!it.isSelected) {
                btnMember?.isSelected = false
                btnShopper?.isSelected = true
                showGeneralActivity()
            }
        }
        recyclerView = view?.findViewById(R.id.recyclerview)
        btnDownload = view?.findViewById(R.id.btn_stemlab_dl)
        btnDownload?.visibility = View.GONE
    }

    fun showOCKidsActivity() {
        isKidsMember = true

        try {
            // Until setupContent sets an adapter, this cast throws and the empty catch drops it,
            // so only the flag and the tab state change.
            val adapter = recyclerView?.adapter as StemActivitiesAdapter
            // If no response has arrived, stemLabResult is null and null is passed as the data.
            adapter.setData(stemLabResult?.data?.stemLabActivityList)
            recyclerView?.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {}
    }

    fun showGeneralActivity() {
        isKidsMember = false

        try {
            val adapter = recyclerView?.adapter as StemActivitiesAdapter
            adapter.setData(stemLabResult?.data?.stemLabActivityGeneralList)
            recyclerView?.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The callback is only set when the host activity implements View.OnClickListener;
            // otherwise the failed cast leaves it null and forwarded clicks go nowhere.
            activityClickCallback = context as View.OnClickListener
        } catch (e: Exception){}
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getStemLab()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // Cancels a request still in flight before the views it would fill are torn down.
        getStemLabTask?.cancel(true)
        super.onDestroyView()
    }

    var getStemLabTask: ConnectionMgr.GeneralAsyncTask<ApiResponseObject.StemLabResponse>? = null
    fun getStemLab() {
        // Any earlier request is cancelled, so only the newest response reaches the callback.
        getStemLabTask?.cancel(true)
        // The URL depends on the current API language and the device UDID; context!! needs the
        // fragment to be attached.
        val apiUrl = Configure.getStemLabApi(AppConstants.getCurrAPILanguage(), PreferenceUtils.getUDID(context!!))
        val type: Type = ApiResponseObject.StemLabResponse::class.java
        getStemLabTask = ConnectionMgr.GeneralAsyncTask(apiUrl, null, type, getStemLabCallback)
        getStemLabTask?.setProgressBar(pb)
        getStemLabTask?.execute()
    }

    fun setupContent(result: ApiResponseObject.StemLabResponse) {
        stemLabResult = result

        (view(R.id.tv_title_desc) as TextView?)?.text = result.data?.whatIsOCStemLab
        (view(R.id.tv_stemlab_time) as TextView?)?.text = result.data?.openingHour
        (view(R.id.tv_stemlab_location) as TextView?)?.text = Html.fromHtml("<u>" + result.data?.place?.placeStr + "</u>")
        (view(R.id.tv_stemlab_location) as TextView?)?.tag = result.data?.place?.mallNavId
        (view(R.id.tv_stemlab_location) as TextView?)?.setOnClickListener {
            // The listener receives the view itself, whose tag holds the place's mallNavId.
            activityClickCallback?.onClick(it)
        }
        Glide.with(context!!).load(result.data?.banner).into(view<View>(R.id.iv_stemlab_image) as ImageView)

        // The new adapter starts with the member list, so the flag and the tabs are reset to match.
        isKidsMember = true
        btnMember?.isSelected = true
        btnShopper?.isSelected = false
        // The same callback is given to the adapter, so activity items report to the host as the
        // location link does.
        val adapter = StemActivitiesAdapter(context!!, result.data?.stemLabActivityList, activityClickCallback)
        recyclerView?.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    var getStemLabCallback: ConnectionMgr.OnGettingDataDone<ApiResponseObject.StemLabResponse> = object: ConnectionMgr.OnGettingDataDone<ApiResponseObject.StemLabResponse> {
        override fun onSuccess(result: ApiResponseObject.StemLabResponse?) {
            // A null result or a status that is not OK never calls setupContent, so the previous
            // content stays.
            if (result?.isStatusOK() == true) {
                setupContent(result)
            }
            else {
                // The error dialog only appears when the message is non-null and non-empty;
                // otherwise the failure passes silently.
                if(result?.errorMsg != null && result.errorMsg!!.isNotEmpty()) {
                    AlertDialog.Builder(context)
                            .setMessage(result.errorMsg)
                            .setPositiveButton(getString(R.string.button_ok)) { dialog, which -> dialog.dismiss() }
                            .setCancelable(true)
                            .show()
                }
            }
        }
    }
}
