/*
 * Shows event items as a thumbnail and a title. The clicked item is carried as the tag of each
 * row's container, so the one shared listener can tell rows apart by reading view.tag. A null list
 * given to the constructor or to setData becomes an empty list. The context is held through a
 * WeakReference.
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

class OCKidsEventListAdapter(c: Context, data: ArrayList<ApiResponseObject.SinoIDGiftDetailObject>?, var listener: View.OnClickListener?) :
    RecyclerView.Adapter<OCKidsEventListAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView
        var tvTitle: TextView
        var llItemContainer: LinearLayout

        init {
            ivImage = itemView.findViewById(R.id.iv_ockid_event_item)
            tvTitle = itemView.findViewById(R.id.tv_ockid_event_item_title)
            llItemContainer = itemView.findViewById(R.id.ll_item_container)
        }
    }

    /**
     * Substituting an empty list for null lets getItemCount return 0 instead of failing.
     */
    var mData: ArrayList<ApiResponseObject.SinoIDGiftDetailObject> = data ?: ArrayList()
    var mContext = WeakReference(c)

    /**
     * Only swaps the list, with null treated as empty.
     */
    fun setData(data: ArrayList<ApiResponseObject.SinoIDGiftDetailObject>?) {
        mData = data ?: ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext.get()).inflate(R.layout.item_ockids_event_rv, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]

        // Loads item.thumbnail into the row's image through Glide. This uses the context from the
        // weak reference and requires it to still be reachable.
        Glide.with(mContext.get()!!).load(item.thumbnail).into(holder.ivImage)
        holder.tvTitle.text = item.name
        // Overwriting the tag on every bind means a recycled row reports its current item.
        holder.llItemContainer.tag = item
        holder.llItemContainer.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }
}
