/*
 * Shows gift groups in a RecyclerView, each row with a thumbnail, name, quantity text and points,
 * and lets groups with more than one detail expand to list their details as sub-rows.
 * onBindViewHolder fills the fixed fields, then ViewHolder.bindView sets the click behaviour and
 * builds the sub-rows. Expanded state lives in a static map on OffersListAdapter.ViewHolder, keyed
 * by adapter position, so it outlasts view recycling. setData only swaps the list, so a notify
 * call must follow for the rows to refresh.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.oblalio.android.AppConstants
import com.oblalio.android.LocaleHelper
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject.SinoIDGiftGroupObject

import java.lang.ref.WeakReference

import net.cachapa.expandablelayout.ExpandableLayout

class OCKidsGiftListAdapter(c: Context, data: ArrayList<SinoIDGiftGroupObject>?,
    var listener: View.OnClickListener?)
    : RecyclerView.Adapter<OCKidsGiftListAdapter.ViewHolder>() {

    init {
        // The map is keyed only by position, so entries left from an earlier list would expand
        // unrelated rows. Clearing it here starts every row collapsed.
        OffersListAdapter.ViewHolder.mapExpandedList.clear()
    }

    /**
     * A null list becomes empty, so getItemCount returns 0 instead of failing.
     */
    var mData: ArrayList<SinoIDGiftGroupObject> = data ?: ArrayList()

    fun setData(data: ArrayList<SinoIDGiftGroupObject>?) {
        mData = data ?: ArrayList()
    }

    /**
     * The context is held weakly, so every use goes through get().
     */
    var mContext: WeakReference<Context> = WeakReference(c)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext.get()).inflate(R.layout.item_ockids_gift_rv, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]

        Glide.with(mContext.get()!!).load(item.thumbnail).into(holder.ivImage)
        holder.tvTitle.text = item.name
        // For example, a quantity of 5 gives the available_qty text plus " 5". A quantity of 0
        // gives the out_of_stock text instead, and in English it is pushed onto a second line.
        holder.tvQty.text = mContext.get()?.getString(R.string.available_qty).plus(" ")
            .plus(if (item.total_quantity == 0) {
                (if (LocaleHelper.LANG_EN == AppConstants.getCurrAPILanguage()) "\n" else "")
                    .plus(mContext.get()?.getString(R.string.out_of_stock)) }
            else { item.total_quantity.toString() } )
        // For example, with isMiniumPoint set and a point value of 300, the text shows "300+".
        holder.tvPoints.text =
            if (item.isMiniumPoint) "${item.point}+"
            else item.point.toString()

        // The position is passed so bindView can look up and record this row's expanded state.
        holder.bindView(item, listener, mContext, position)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView = itemView.findViewById(R.id.iv_gift_item_image)
        var ivArrow: ImageView = itemView.findViewById(R.id.iv_item_arrow)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_gift_item_title)
        var tvQty: TextView = itemView.findViewById(R.id.tv_gift_item_qty)
        var tvPoints: TextView = itemView.findViewById(R.id.tv_gift_item_pts)
        var clItemContainer: ConstraintLayout = itemView.findViewById(R.id.cl_item_container)
        var expandableLayout: ExpandableLayout = itemView.findViewById(R.id.el_kids_gift_item)
        var llSubItemContainer: LinearLayout = itemView.findViewById(R.id.ll_ockids_gift_subitem_list)


        fun bindView(item: SinoIDGiftGroupObject, listener: View.OnClickListener?, c: WeakReference<Context>, pos: Int) {
            // Recycled rows still hold the previous item's sub-rows, so those are removed before
            // new ones are added.
            llSubItemContainer.removeAllViews()

            ivArrow.visibility = View.VISIBLE
            ivArrow.rotation = 0.0f

            // Expanded state is kept in the map shared with OffersListAdapter
            if (OffersListAdapter.ViewHolder.mapExpandedList[pos] != null)
                expandableLayout.expand(false)
            else
                expandableLayout.collapse(false)

            // The arrow is at 180 degrees when collapsed and at 0 degrees when expanded.
            if (!expandableLayout.isExpanded) ivArrow.rotation = 180.0f

            // More than one detail makes an expandable header. Exactly one detail makes the header
            // act as that detail. Null or empty details leave the row with no click handling.
            if (item.giftDetail != null && item.giftDetail!!.size > 1) {

                // The position goes on the tag, so the click lambda reads it from the clicked
                // view.
                expandableLayout.tag = pos
                clItemContainer.tag = pos
                clItemContainer.setOnClickListener({
                    if (expandableLayout.isExpanded) {
                        expandableLayout.collapse()
                        ivArrow.rotation = 180.0f
                        OffersListAdapter.ViewHolder.mapExpandedList.remove(it.tag as Int)
                    } else {
                        ivArrow.rotation = 0.0f
                        expandableLayout.expand()
                        OffersListAdapter.ViewHolder.mapExpandedList[it.tag as Int] = true
                    }

                    // The outer listener also hears toggles, but here the tag is an Int position
                    // rather than a detail object.
                    listener?.onClick(clItemContainer)
                })

                item.giftDetail?.forEach {
                    LayoutInflater.from(c.get()).inflate(R.layout.item_ockids_gift_subitem, null).apply {
                        findViewById<TextView>(R.id.tv_subitem_title)?.text = it.name
                        findViewById<TextView>(R.id.tv_subitem_qty)?.text = c.get()?.getString(R.string.available_qty).plus(" ")
                            .plus(if (it.quantity == 0) {
                                (if (LocaleHelper.LANG_EN == AppConstants.getCurrAPILanguage()) "\n" else "")
                                    .plus(c.get()?.getString(R.string.out_of_stock)) }
                            else { it.quantity.toString() } )
                        findViewById<TextView>(R.id.tv_gift_item_pts)?.text = it.point.toString()
                        // Each sub-row is tagged with its detail, so the shared listener can tell
                        // which detail was clicked.
                        findViewById<RelativeLayout>(R.id.rl_subitem_container)?.tag = it
                        findViewById<RelativeLayout>(R.id.rl_subitem_container)?.setOnClickListener(listener)
                        llSubItemContainer.addView(this)
                    }
                }
            } else if (item.giftDetail != null && item.giftDetail!!.size > 0) {
                clItemContainer.setOnClickListener(listener)
                // Tagging the header with its only detail makes a header click look like a sub-row
                // click to the listener.
                clItemContainer.tag = item.giftDetail!![0]
                ivArrow.visibility = View.GONE
            } else {
                // Both are cleared so a recycled row doesn't keep the previous item's handler or
                // tag.
                clItemContainer.setOnClickListener(null)
                clItemContainer.tag = null
            }
        }

        companion object {
            var mapExpandedList = HashMap<Int, Boolean>()
        }
    }
}
