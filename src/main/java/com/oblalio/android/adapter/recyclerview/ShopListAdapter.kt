/*
 * Lists shops by name, each row with a favourite icon, backed by mData. The constructor and
 * setData fill mData, with null becoming an empty list. One click listener serves both the row
 * container and the favourite icon. It tells them apart by view and reads what onBindViewHolder
 * stored in their tags. The container carries the shop id, plus the tracking name under the
 * tag_tracking_name key.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject

import java.lang.ref.WeakReference
import java.util.ArrayList

class ShopListAdapter(c: Context, data: ArrayList<ApiResponseObject.ShopListItem>?, var listener: View.OnClickListener?) : RecyclerView.Adapter<ShopListAdapter.ViewHolder>() {

    var mData:ArrayList<ApiResponseObject.ShopListItem> = data ?: ArrayList()
    var mContext:WeakReference<Context> = WeakReference(c)

    fun setData(data:ArrayList<ApiResponseObject.ShopListItem>?) {
        mData = data ?: ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext.get()).inflate(R.layout.item_shop_rv, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item:ApiResponseObject.ShopListItem = mData[position]

        holder.tvTitle.text = item.name
        // The icon follows isFavorite at bind time. For example, true shows
        // offer_add_favourite_added, and a changed flag shows only after this position is bound
        // again.
        holder.ivFavourite.setImageResource(if(item.isFavorite) R.drawable.offer_add_favourite_added else R.drawable.offer_add_favourite)
        // The adapter position is stored here, not the shop id, so a tap on the icon yields the
        // row's index into mData. That index matches only while the list is not reordered or
        // replaced.
        holder.ivFavourite.tag = position

        holder.container.tag = item.shopId
        holder.container.setTag(R.id.tag_tracking_name, item.trackingName)

        holder.container.setOnClickListener(listener)
        holder.ivFavourite.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }



    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tv_shop_name)
        var ivFavourite: ImageView = itemView.findViewById(R.id.iv_shop_item_favourite)
        var container: ConstraintLayout = itemView.findViewById(R.id.cl_item_container)
    }
}
