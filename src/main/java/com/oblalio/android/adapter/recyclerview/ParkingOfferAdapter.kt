/*
 * Shows parking offers as rows with a Glide-loaded image and a name. Each row's container carries
 * the offer id as its plain tag and the tracking name under the tag_tracking_name key. The single
 * click listener passed in can read these tags to learn which offer was tapped and what name to
 * report.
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
import com.oblalio.android.api.ApiResponseObject.ParkingOfferItem
import java.lang.ref.WeakReference

class ParkingOfferAdapter(c: Context, data: ArrayList<ParkingOfferItem>?, listener: View.OnClickListener?) : RecyclerView.Adapter<ParkingOfferAdapter.ViewHolder>() {
    var mData: ArrayList<ParkingOfferItem>
    var listener: View.OnClickListener?
    var mContext: WeakReference<Context>

    init {
        mContext = WeakReference(c)
        // A null list is replaced by an empty one, so getItemCount returns 0.
        mData = if (data != null) data else ArrayList()
        this.listener = listener
    }

    fun setData(data: ArrayList<ParkingOfferItem>?) {
        // Replaces the list without notifying RecyclerView, so the caller must refresh the adapter
        // for rows to change.
        mData = if (data != null) data else ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext.get()).inflate(R.layout.item_parking_offer_rv, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData.get(position)
        Glide.with(mContext.get()!!).load(item.imageUrl).into(holder.ivOfferImage)
        holder.tvName.setText(item.name)
        // The tags and listener are set again on every bind, so a recycled row always reports the
        // offer it now shows.
        holder.llItemContainer.setTag(item.parkingOfferId)
        holder.llItemContainer.setTag(R.id.tag_tracking_name, item.trackingName)
        holder.llItemContainer.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class ViewHolder : RecyclerView.ViewHolder {
        var ivOfferImage: ImageView
        var tvName: TextView
        var llItemContainer: LinearLayout

        constructor(itemView: View) : super(itemView) {
            ivOfferImage = itemView.findViewById(R.id.iv_parking_offer_item)
            tvName = itemView.findViewById(R.id.tv_parking_offfer_name)
            llItemContainer = itemView.findViewById(R.id.ll_item_container)
        }
    }
}
