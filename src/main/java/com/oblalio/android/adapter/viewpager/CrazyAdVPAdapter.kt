/*
 * Shows a swipeable row of images from a list of URL strings, one page per URL, and draws each
 * image through ImageViewTouch once Glide has finished loading it. setValueList stores the list
 * and builds a matching array of dot icons. getIconResId reads that array, so setValueList must
 * run before any icon is requested. getView builds or reuses a page view, adds any new view to the
 * ViewPager itself, and tags the image with its position next to the shared clickListener.
 */
package com.oblalio.android.adapter.viewpager

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.oblalio.android.R
import com.oblalio.android.viewpager.BasicPagerAdapter
import com.oblalio.android.viewpager.IconPagerAdapter
import com.oblalio.android.widget.imageviewer.ImageViewTouch

import java.util.ArrayList

class CrazyAdVPAdapter(private val mContext:Context) : BasicPagerAdapter<String>(), IconPagerAdapter {

    private var iconArray:SparseIntArray? = null
    var clickListener: View.OnClickListener? = null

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
        // The index wraps around the icon array, so index 5 with 3 entries gives 5 % 3 = 2. If
        // setValueList has not run, the array is null and the !! throws. An empty array makes the
        // modulo divide by zero.
        return iconArray!![index % iconArray!!.size()]
    }

    fun setValueList(valueList: ArrayList<String>?) {
        super.setValue(valueList)
        // A null list is replaced by an empty one, so the size below reads 0 and the icon array
        // stays empty.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_crazy_ad, null)
            holder = ViewHolder()
            holder.imageView = convertView.findViewById(R.id.iv_crazy_ad)
            holder.rlContainer = convertView.findViewById(R.id.rl_item_container)
            convertView!!.tag = holder
            container.addView(convertView)
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.imageView?.setTag(R.id.tag_int, position)
        holder.imageView?.setListener(clickListener)

        // Glide hands the drawable to this target instead of a plain ImageView, so its bitmap can
        // be passed to ImageViewTouch. ivMain is set right after creation because the anonymous
        // object takes no constructor arguments.
        val target = object:SimpleTarget<Drawable>() {

            var ivMain:ImageViewTouch? = null

            override fun onResourceReady(resource:Drawable, transition: Transition<in Drawable>?) {
                ivMain?.setImageBitmapReset((resource as BitmapDrawable).bitmap, 0, true)
            }

        }
        target.ivMain = holder.imageView

        Glide.with(mContext)
                .load(dataList[position])
                .into(target)

        return convertView

    }

    private class ViewHolder {
        var rlContainer:RelativeLayout? = null
        var imageView:ImageViewTouch? = null
    }
}
