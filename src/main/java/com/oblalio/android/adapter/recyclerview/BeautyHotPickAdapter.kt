/*
 * Supplies a RecyclerView with hot-pick beauty items, inflating one item_beauty_choice row per
 * entry and filling in its image, shop name and item name. Items live in mData, which setData
 * replaces as a whole, and the context is held weakly and read again on every create and bind.
 * Taps on the row container and on the share icon both go to the same listener, and the two views
 * carry different tags: the container holds the shop id and the share icon holds the adapter
 * position.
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

import com.bumptech.glide.Glide
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.widget.FixRatioImageView

import java.lang.ref.WeakReference

class BeautyHotPickAdapter(c: Context, data: ArrayList<ApiResponseObject.BeautyHotPickItem>?, var listener: View.OnClickListener?) : RecyclerView.Adapter<BeautyHotPickAdapter.ViewHolder>() {

    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of failing.
     */
    var mData: ArrayList<ApiResponseObject.BeautyHotPickItem> = data ?: arrayListOf()
    /**
     * Held weakly, but onBindViewHolder dereferences it with !!, so binding after the context is
     * gone throws.
     */
    var mContext: WeakReference<Context> = WeakReference(c)

    /**
     * Swaps in the new list reference, and a null argument clears the list.
     */
    fun setData(data: ArrayList<ApiResponseObject.BeautyHotPickItem>?) {
        this.mData = data ?: arrayListOf()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeautyHotPickAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext.get()).inflate(R.layout.item_beauty_choice, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: BeautyHotPickAdapter.ViewHolder, position: Int) {
        val item = mData[position]
        // The image is reloaded on every bind, so a recycled holder shows the new item's picture.
        Glide.with(mContext.get()!!).load(item.imageUrl).into(holder.ivBeauty)
        holder.ivBeauty.setWRatio(0.75f)
        holder.tvShopName.text = item.shopName
        holder.tvName.text = item.name
        // The listener receives the shop id through the container's tag.
        holder.clItemContainer.tag = item.shopId
        holder.clItemContainer.setOnClickListener(listener)
        // The position is stored so the listener can map a share tap back to an entry in mData.
        holder.ivShare.tag = position
        holder.ivShare.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Looks up the row's views once per inflated row, so binds reuse them.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var ivBeauty: FixRatioImageView = itemView.findViewById(R.id.iv_beauty_choice)
        var ivShare: ImageView = itemView.findViewById(R.id.iv_beauty_choice_share)
        var tvShopName: TextView = itemView.findViewById(R.id.tv_beauy_choice_shop_name)
        var tvName: TextView = itemView.findViewById(R.id.tv_beauty_choice_item_name)
        var clItemContainer: ConstraintLayout = itemView.findViewById(R.id.cl_beauty_choice_item_container)
    }

}
