/*
 * Shows shop categories in a RecyclerView, each row an icon and a name. The list comes from the
 * constructor or setData, with null turned into an empty list. getItemCount and onBindViewHolder
 * both read that one mData. Each bound row gives its container to the shared click listener. The
 * container carries the category id as its plain tag and the name under the shop_cat_title key, so
 * the listener can tell which category was tapped.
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

import java.lang.ref.WeakReference
import java.util.ArrayList

class ShopCatListAdapter(c: Context, data: ArrayList<ApiResponseObject.ShopCategoryListItem>?, var listener: View.OnClickListener?) : RecyclerView.Adapter<ShopCatListAdapter.ViewHolder>() {

    var mData:ArrayList<ApiResponseObject.ShopCategoryListItem> = data ?: ArrayList()
    /**
     * Held weakly. onBindViewHolder asserts that get() is non-null, so the context must still be
     * alive whenever rows bind.
     */
    var mContext:WeakReference<Context> = WeakReference(c)

    fun setData(data:ArrayList<ApiResponseObject.ShopCategoryListItem>?) {
        // Only the reference changes here. Rows already on screen update once the adapter is told
        // its data changed.
        mData = data ?: ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext.get()).inflate(R.layout.item_shop_cats_rv, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item:ApiResponseObject.ShopCategoryListItem = mData[position]

        Glide.with(mContext.get()!!)
            .load(item.iconUrl)
            .into(holder.ivIcon)

        holder.tvTitle.text = item.name
        holder.clContainer.tag = item.shopCategoryId

        holder.clContainer.setTag(R.id.shop_cat_title, item.name)
        holder.clContainer.setOnClickListener(listener)

    }

    override fun getItemCount(): Int {
        return mData.size
    }



    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tv_shop_cat_name)
        var ivIcon: ImageView = itemView.findViewById(R.id.iv_shop_cat_icon)
        var clContainer: ConstraintLayout = itemView.findViewById(R.id.cl_shop_cat_container)

    }
}
