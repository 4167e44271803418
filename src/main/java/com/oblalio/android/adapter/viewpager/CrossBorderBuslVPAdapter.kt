/*
 * Pages through a list of image URL strings, loading each one into a plain ImageView with Glide
 * and showing one indicator dot per page. setValueList must run before getIconResId, because it
 * builds the icon array that getIconResId reads. getView inflates a page only when no view is
 * passed in and adds it to the ViewPager. Otherwise it reuses the holder kept in the view's tag.
 */
package com.oblalio.android.adapter.viewpager

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.oblalio.android.R
import com.oblalio.android.viewpager.BasicPagerAdapter
import com.oblalio.android.viewpager.IconPagerAdapter

import java.util.ArrayList

class CrossBorderBuslVPAdapter(private val mContext:Context) : BasicPagerAdapter<String>(), IconPagerAdapter {

    private var iconArray:SparseIntArray? = null

    override fun getCount(): Int {
        if (dataList != null && dataList.size > 0) return dataList.size
        return 0
    }

    override fun getIconCount(): Int {
        if (dataList != null)
            return dataList.size
        return 0
    }

    override fun getIconResId(index: Int): Int {
        // Index 4 with 3 dots maps to 4 % 3 = 1. An empty or unset icon array makes this line
        // throw.
        return iconArray!![index % iconArray!!.size()]
    }

    fun setValueList(valueList: ArrayList<String>?) {
        super.setValue(valueList)
        // Keeps dataList non-null, so the size read below is 0 for a null input.
        if (valueList == null) dataList = ArrayList()
        val size = dataList.size
        iconArray = SparseIntArray(size)
        for (i in 0 until size) {
            iconArray!!.put(i, R.drawable.icon_indicator_dot)
        }
    }

    override fun getView(convertView:View?, position:Int, container:ViewPager): View {

        var convertView = convertView
        val holder:ViewHolder

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_crossborder_image, null)
            holder = ViewHolder()
            holder.imageView = convertView.findViewById(R.id.iv_image)
            convertView!!.tag = holder
            container.addView(convertView)
        } else {
            holder = convertView.tag as ViewHolder
        }

        Glide.with(mContext)
                .load(dataList[position])
                .into(holder.imageView!!)

        return convertView

    }

    private class ViewHolder {
        var imageView:ImageView? = null
    }
}
