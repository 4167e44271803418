/*
 * Shows the landing page's hot shops in a RecyclerView, with each row holding a Glide-loaded image
 * and a shop name. onBindViewHolder fills a recycled row and tags its container with the shop id
 * as a String, so the single shared click listener can read the tag to find which shop was tapped.
 * The context is held weakly, and setData replaces the list but leaves refreshing to the caller.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.oblalio.android.Configure
import com.oblalio.android.MallConfigure
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject

import java.lang.ref.WeakReference
import java.util.ArrayList

class LandingHotShopAdapter(c: Context,
                            data: ArrayList<ApiResponseObject.LandingWhatsHotShop>?,
                            listener: View.OnClickListener?) : RecyclerView.Adapter<LandingHotShopAdapter.ViewHolder>() {

    var mData: ArrayList<ApiResponseObject.LandingWhatsHotShop> = data ?: ArrayList()
    var mContext: WeakReference<Context> = WeakReference(c)
    var listener: View.OnClickListener? = listener

    fun setData(data: ArrayList<ApiResponseObject.LandingWhatsHotShop>?) {
        if (data != null) {
            this.mData = data
        } else {
            this.mData = ArrayList()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with no parent, so the item root's layout parameters are not resolved against
        // the RecyclerView.
        val rootView = LayoutInflater.from(mContext.get()).inflate(R.layout.item_landing_rv_hotshop, null)
        return ViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]

        // The context must still be alive here: if the weak reference has been cleared, the !!
        // throws.
        Glide.with(mContext.get()!!).load(item.imageUrl).into(holder.ivShop)
        holder.tvName.text = item.name
        // For the YM2 mall only the image is meant to show, so the name is hidden.
        if(MallConfigure.mallName == Configure.Mall.YM2) {
            holder.tvName.visibility = View.GONE
        }
        // The tag is the id's string form, so a listener reading it gets a String, not a number.
        holder.rlItemContainer.tag = item.shopId.toString()
        holder.rlItemContainer.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivShop: ImageView = itemView.findViewById(R.id.iv_landing_hotshop)
        var tvName: TextView = itemView.findViewById(R.id.tv_landing_hotshop_name)
        var rlItemContainer: RelativeLayout = itemView.findViewById(R.id.rl_item_container)
    }
}
