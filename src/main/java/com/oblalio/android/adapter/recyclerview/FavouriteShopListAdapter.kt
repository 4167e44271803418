/*
 * Lists favourite shops grouped by category and puts a sub-header above the first shop of each
 * group. A header shows whenever a row's cat_header_id differs from the previous row's, so mData
 * must keep each category's shops next to each other or a category gets split under repeated
 * headers. Taps on the heart icon and on the row both go to one listener: the icon's tag is the
 * adapter position and the row's tag is the shop id.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject

import java.lang.ref.WeakReference

class FavouriteShopListAdapter(c: Context, data: ArrayList<ApiResponseObject.ShopListItem>?, var listener: View.OnClickListener?
) : RecyclerView.Adapter<FavouriteShopListAdapter.ViewHolder>(), SectionIndexer {

    var mData: ArrayList<ApiResponseObject.ShopListItem> = data ?: arrayListOf()
    var mContext: WeakReference<Context> = WeakReference(c)

    override fun getSections(): Array<Any> {
        TODO("not implemented")
    }

    /**
     * The section is the item's category id itself, which onBindViewHolder compares between
     * neighbouring rows.
     */
    override fun getSectionForPosition(position: Int): Int {
        return mData[position].cat_header_id
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        return sectionIndex
    }

    fun setData(data: ArrayList<ApiResponseObject.ShopListItem>?) {
        this.mData = data ?: arrayListOf()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouriteShopListAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext.get()).inflate(R.layout.item_favourite_shop_rv, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: FavouriteShopListAdapter.ViewHolder, position: Int) {
        val item = mData[position]
        // The first row has no predecessor, so it always shows its category header.
        if(position == 0) {
            holder.tvSubHeader.visibility = View.VISIBLE
            holder.tvSubHeader.text = item.cat_header_title
        } else if(position > 0) {
            // For category ids [3, 3, 5], row 1 matches row 0 and hides its header, while row 2
            // differs and shows "5"'s title.
            if(getSectionForPosition(position) != getSectionForPosition(position - 1)) {
                holder.tvSubHeader.visibility = View.VISIBLE
                holder.tvSubHeader.text = item.cat_header_title
            } else {
                // The header is hidden explicitly because a recycled holder may still show a
                // header from an earlier bind.
                holder.tvSubHeader.visibility = View.GONE
            }
        } else {
            holder.tvSubHeader.visibility = View.GONE
        }
        holder.tvTitle.text = item.name
        // Both branches set the drawable, so a recycled holder never keeps the previous shop's
        // favourite state.
        if(item.isFavorite) holder.ivFavourite.setImageResource(R.drawable.offer_add_favourite_added)
        else {
            holder.ivFavourite.setImageResource(R.drawable.offer_add_favourite)
        }
        // The listener uses this position to find which shop's favourite icon was tapped.
        holder.ivFavourite.tag = position
        holder.ivFavourite.setOnClickListener(listener)
        holder.container.tag = item.shopId
        holder.container.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSubHeader: TextView = itemView.findViewById(R.id.tv_favourite_item_subheader)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_shop_name)
        var ivFavourite: ImageView = itemView.findViewById(R.id.iv_shop_item_favourite)
        var container: LinearLayout = itemView.findViewById(R.id.ll_favourite_shop_item_container)
    }

}
