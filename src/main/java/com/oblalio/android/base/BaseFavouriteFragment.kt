/*
 * Sends the request that marks a shop or offer as a favourite or not, keeping at most one such
 * request live per fragment and cancelling it when the view is destroyed; it also offers a
 * plain-text share chooser.
 */
package com.oblalio.android.base

import android.content.Intent
import android.widget.ProgressBar
import com.oblalio.android.AppConstants
import com.oblalio.android.Configure
import com.oblalio.android.api.ApiRequestObject.FavouriteShopOrOfferParams
import com.oblalio.android.api.ApiResponseObject.BaseResponseObj
import com.oblalio.android.api.ConnectionMgr

abstract class BaseFavouriteFragment : BaseFragment() {
    private var setFavouriteTask: ConnectionMgr.GeneralAsyncTask<BaseResponseObj>? = null

    fun doUpdateFavourite(pb: ProgressBar?, id: String, isFavourite: Boolean, isShop: Boolean,
                          callback: ConnectionMgr.OnGettingDataDone<BaseResponseObj>? = null) {
        // context!! throws if the fragment is not attached.
        val param = FavouriteShopOrOfferParams(context!!, id, isFavourite, isShop)
        // Any earlier request still running is cancelled, so only the latest toggle's task is kept
        // in the field.
        if (setFavouriteTask != null)
            setFavouriteTask!!.cancel(true)
        // Without a callback the progress bar is the only visible sign of this request.
        setFavouriteTask = ConnectionMgr.GeneralAsyncTask(
                Configure.setFavourite(AppConstants.getCurrAPILanguage(), isShop),
                param,
                BaseResponseObj::class.java,
                callback)
        setFavouriteTask?.setProgressBar(pb)
        setFavouriteTask?.execute()
    }

    override fun onDestroyView() {
        if (setFavouriteTask != null) setFavouriteTask!!.cancel(true)
        super.onDestroyView()
    }

    fun shareText(text: String?) {
        try {
            val shareIntent = Intent(android.content.Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text)
            // A failure to open the chooser is swallowed, so the call returns without any message.
            startActivity(Intent.createChooser(shareIntent, "Share to ..."))
        } catch (e: Exception) {
        }

    }
}
