/*
 * Shows a list of landing highlight promotions in a RecyclerView, with each row holding an image
 * loaded by Glide and the promotion name. The adapter keeps the list and a weak reference to the
 * context. onCreateViewHolder inflates a row, and onBindViewHolder fills it and stores the
 * promotion id as the container's tag. This lets the single click listener passed in find out
 * which promotion was tapped by reading the clicked view's tag.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject

import java.lang.ref.WeakReference
import java.util.ArrayList

class HappeningPromoListAdapter(c: Context,
                                data: ArrayList<ApiResponseObject.LandingHighlightPromotion>?,
                                listener: View.OnClickListener?) : RecyclerView.Adapter<HappeningPromoListAdapter.ViewHolder>() {

    /**
     * Never null: a null list is replaced by an empty one, so getItemCount then returns 0.
     */
    var mData: ArrayList<ApiResponseObject.LandingHighlightPromotion> = data ?: ArrayList()
    var mContext: WeakReference<Context> = WeakReference(c)
    var listener: View.OnClickListener? = listener

    /**
     * Swaps the list reference without notifying the adapter, so the caller must call a notify
     * method afterwards for the rows to refresh.
     */
    fun setData(data: ArrayList<ApiResponseObject.LandingHighlightPromotion>?) {
        if (data != null) {
            this.mData = data
        } else {
            this.mData = ArrayList()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(mContext.get()).inflate(R.layout.item_happening_promo_list, parent, false)
        return ViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]

        Glide.with(mContext.get()!!).load(item.imageUrl).into(holder.ivShop)
        holder.tvDesc.text = item.name

        holder.llItemContainer.tag = item.promotionId
        holder.llItemContainer.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivShop: ImageView = itemView.findViewById(R.id.iv_item_image)
        var tvDesc: TextView = itemView.findViewById(R.id.tv_item_text)
        var llItemContainer: LinearLayout = itemView.findViewById(R.id.ll_item_container)
    }
}
