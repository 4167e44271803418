/*
 * Shows a list of offers in a RecyclerView. Each row has an image loaded by Glide, text fields, a
 * favourite icon and an expandable terms section. onBindViewHolder fills a recycled row through
 * ViewHolder.bindView, then decides whether the row shows a category subheader by comparing its
 * cat_header_id with the previous item's. The rows that are expanded are kept in a companion map
 * keyed by position and shared by every adapter instance, and init and setData clear it because
 * those positions belong to the old list. One click listener serves share, favourite and row
 * expansion, and it tells rows apart by a view tag that holds the position.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject.OfferItem
import com.oblalio.android.dp
import net.cachapa.expandablelayout.ExpandableLayout
import java.lang.ref.WeakReference

open class OffersListAdapter(c: Context, data: ArrayList<OfferItem>?, listener: View.OnClickListener?) : RecyclerView.Adapter<OffersListAdapter.ViewHolder>(), SectionIndexer {
    var mData: ArrayList<OfferItem>
    var listener: View.OnClickListener?
    var hasSubHeader = true
    var mContext: WeakReference<Context>

    init {
        mContext = WeakReference(c)
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        mData = if (data != null) data else ArrayList()
        this.listener = listener
        // Any expanded state left over from an earlier adapter is dropped, since the shared map
        // would otherwise expand rows of this new list.
        ViewHolder.mapExpandedList.clear()
    }

    override fun getSections(): Array<Any?> {
        TODO("not implemented")
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        return sectionIndex
    }

    /**
     * Works as the section key: rows with the same cat_header_id form one category, so comparing
     * neighbours finds where a subheader starts.
     */
    override fun getSectionForPosition(position: Int): Int {
        return mData.get(position).cat_header_id
    }

    fun setData(data: ArrayList<OfferItem>?) {
        // Replaces the list without notifying RecyclerView, so the caller has to trigger a refresh
        // afterwards for rows to change.
        mData = if (data != null) data else ArrayList()
        ViewHolder.mapExpandedList.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext.get()).inflate(R.layout.item_offers_rv, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData.get(position)
        Glide.with(mContext.get()!!).load(item.imageUrl).into(holder.ivOfferImage)
        holder.bindView(item, mContext.get()!!, position, listener)
        // show a subheader on the first item and wherever the category changes
        if (hasSubHeader) {
            // Height and padding are reset on every bind because the holder may come from a row
            // that was set up differently.
            holder.tvSubHeader.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            holder.tvSubHeader.setPadding(15.dp(), 0, 0, 10.dp())
            // Example: header ids 3, 3, 5 give subheaders at positions 0 and 2 and hide the one at
            // 1. The first subheader also drops the bottom padding set above.
            if (position == 0) {
                holder.tvSubHeader.visibility = View.VISIBLE
                holder.tvSubHeader.text = item.cat_header_title
                holder.tvSubHeader.setPadding(15.dp(), 0, 0, 0)
            } else if (position >= 1 && getSectionForPosition(position) != getSectionForPosition(position - 1)){
                holder.tvSubHeader.visibility = View.VISIBLE
                holder.tvSubHeader.text = item.cat_header_title
            } else {
                // A recycled holder that showed a header is cleared and set to GONE so it does not
                // keep the old title.
                holder.tvSubHeader.text = null
                holder.tvSubHeader.visibility = View.GONE
            }
        } else {
            holder.tvSubHeader.visibility = View.GONE
        }
        // The position tag lets the shared listener know which offer's share or favourite icon was
        // clicked.
        holder.ivShare.setTag(position)
        holder.ivFavourite.setTag(position)
        holder.ivShare.setOnClickListener(listener)
        holder.ivFavourite.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class ViewHolder : RecyclerView.ViewHolder {
        var tvSubHeader: TextView
        var ivOfferImage: ImageView
        var tvTitle: TextView
        var tvDesc: TextView
        var tvDate: TextView
        var ivShare: ImageView
        var ivFavourite: ImageView
        var tvTnCLabel: TextView
        var tvTnC: TextView
        var llItemContainer: LinearLayout
        var llItemOffer: LinearLayout
        var extContainer: ExpandableLayout

        constructor(itemView: View) : super(itemView) {
            tvSubHeader = itemView.findViewById(R.id.tv_offer_item_subheader)
            ivOfferImage = itemView.findViewById(R.id.iv_offer_item_image)
            tvTitle = itemView.findViewById(R.id.tv_offer_item_title)
            tvDesc = itemView.findViewById(R.id.tv_offer_item_desc)
            tvDate = itemView.findViewById(R.id.tv_offer_item_date)
            ivShare = itemView.findViewById(R.id.iv_offer_item_share)
            ivFavourite = itemView.findViewById(R.id.iv_offer_item_favourite)
            tvTnCLabel = itemView.findViewById(R.id.tv_offer_item_tnc_label)
            tvTnC = itemView.findViewById(R.id.tv_offer_item_tnc)
            llItemContainer = itemView.findViewById(R.id.ll_item_container)
            llItemOffer = itemView.findViewById(R.id.ll_item_offer)
            extContainer = itemView.findViewById(R.id.el_offer_item)
        }

        fun bindView(item: OfferItem, context: Context, pos: Int, clickListener: View.OnClickListener?) {
            tvSubHeader.visibility
            tvTitle.text = item.name
            tvDesc.text = item.description
            tvDate.text = context.getString(R.string.valid_till, item.validTillDisplay)
            tvTnC.text = item.termsNConditions
            tvTnCLabel.text = Html.fromHtml("<u>" + context.getString(R.string.terms_and_conditions) + "</u>")
            if (item.isFavorite) {
                ivFavourite.setImageResource(R.drawable.offer_add_favourite_added)
            } else {
                ivFavourite.setImageResource(R.drawable.offer_add_favourite)
            }
            // restore expanded item
            if (mapExpandedList[pos] != null) extContainer.expand(false) else extContainer.collapse(false)
            // The click handler reads this tag as its key into mapExpandedList, and the tag is
            // rewritten on each bind.
            llItemOffer.tag = pos
            llItemOffer.setOnClickListener { view ->
                if (extContainer.isExpanded) {
                    extContainer.collapse()
                    mapExpandedList.remove(view.tag as Int)
                } else {
                    extContainer.expand()
                    mapExpandedList[view.tag as Int] = true
                    // The outer listener is notified only when a row expands. It receives
                    // llItemOffer, whose tag is the position.
                    clickListener?.onClick(llItemOffer)
                }
            }
        }

        companion object {
            // save which position is expanded
            var mapExpandedList = HashMap<Int, Boolean>()
        }
    }
}
