/*
 * Shows search results from a mixed list of BaseObj entries, one item_search_result row per entry.
 * The list comes from the constructor or setData, with null replaced by an empty list. In
 * onBindViewHolder, only ShopListItem entries write to the row. They set the title, hide the info
 * icon, and make the pin and the container click targets for the shared listener. The pin's tag
 * holds the place's getMallNaviUUID() value, and the container's tag holds the shop id.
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

import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject

import java.lang.ref.WeakReference
import java.util.ArrayList

open class ShopSearchListAdapter(c: Context, data: ArrayList<ApiResponseObject.BaseObj>?, var listener: View.OnClickListener?) : RecyclerView.Adapter<ShopSearchListAdapter.ViewHolder>() {

    var mData:ArrayList<ApiResponseObject.BaseObj> = data ?: ArrayList()
    var mContext:WeakReference<Context> = WeakReference(c)


    fun setData(data:ArrayList<ApiResponseObject.BaseObj>?) {
        mData = data ?: ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext.get()).inflate(R.layout.item_search_result, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val obj:ApiResponseObject.BaseObj = mData[position]

        // Entries of any other BaseObj type leave this holder's views as they are.
        if(obj is ApiResponseObject.ShopListItem) {
            holder.tvTitle.text = obj.name
            // Hidden on every shop row.
            holder.ivInfo.visibility = View.GONE

            // If place is null the tag becomes null, yet a tap on the pin still reaches the
            // listener, which then reads a null tag.
            holder.ivPin.tag = obj.place?.getMallNaviUUID()
            holder.ivPin.setOnClickListener(listener)

            holder.container.tag = obj.shopId

            holder.container.setOnClickListener(listener)
        }

    }

    override fun getItemCount(): Int {
        return mData.size
    }



    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tv_shop_name)
        var ivInfo: ImageView = itemView.findViewById(R.id.iv_search_result_info_icon)
        var ivPin: ImageView = itemView.findViewById(R.id.iv_search_result_item_pin)
        var ivDivideLine: ImageView = itemView.findViewById(R.id.iv_divide_line)
        var container: LinearLayout = itemView.findViewById(R.id.ll_item_container)

    }
}
