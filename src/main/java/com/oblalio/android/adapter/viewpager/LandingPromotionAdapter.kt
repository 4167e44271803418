/*
 * Backs a ViewPager of landing promotions, where each page shows the promotion's image through
 * Glide and is tagged with its promotionId. setValueList stores the promotions and builds an icon
 * array with one dot per item, which getIconResId later wraps around. Icons can therefore only be
 * read after setValueList has run. getView inflates a page and adds it to the ViewPager only when
 * no view is passed in, and otherwise reuses the ViewHolder from the view's tag. The click
 * listener, set through listener or setOnClickListener, is attached to each page container.
 */
package com.oblalio.android.adapter.viewpager

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.viewpager.BasicPagerAdapter
import com.oblalio.android.viewpager.IconPagerAdapter

import java.util.ArrayList

class LandingPromotionAdapter(private  val mContext: Context) : BasicPagerAdapter<ApiResponseObject.LandingHighlightPromotion>(), IconPagerAdapter {

    private var iconArray: SparseIntArray? = null
    var listener: View.OnClickListener? = null
    private var res: IntArray? = null

    override fun getCount(): Int {
        if (dataList != null && dataList!!.size > 0) return dataList!!.size
        return 0
    }

    override fun getIconCount(): Int {
        if (dataList != null)
            return dataList!!.size
        return 0
    }

    override fun getIconResId(index: Int): Int {
        // With 4 promotions, index 6 maps to 6 % 4 = 2. An unset or empty array makes this line
        // throw.
        return iconArray!![index % iconArray!!.size()]
    }

    fun setValueList(valueList:ArrayList<ApiResponseObject.LandingHighlightPromotion>?){
        super.setValue(valueList)
        // A null input leaves dataList empty, which gives zero pages and zero dots.
        if(valueList == null) dataList = ArrayList()
        val size = dataList!!.size
        iconArray = SparseIntArray(size)
        for(i in 0 until size){
            iconArray!!.put(i,R.drawable.icon_indicator_dot)
        }
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        this.listener = listener
    }

    override fun getView(convertView: View?, position: Int, container: ViewPager): View {

        var convertView = convertView
        val holder: LandingPromotionAdapter.ViewHolder

        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_landing_vp,null)
            holder = ViewHolder()
            holder.imageView = convertView.findViewById<View>(R.id.iv_landing_vp) as ImageView
            holder.itemContainer = convertView.findViewById<View>(R.id.cl_item_container) as ConstraintLayout
            convertView!!.tag = holder
            container.addView(convertView) //ViewPager addView
        } else {
            holder = convertView.tag as LandingPromotionAdapter.ViewHolder
        }

        Glide.with(mContext).load(dataList!![position].imageUrl).into(holder!!.imageView!!)

        // The tag is the promotionId rather than the position, so a click handler that reads the
        // tag gets the promotion directly.
        holder?.itemContainer?.setTag(dataList!![position].promotionId)
        holder?.itemContainer?.setOnClickListener(listener)

        return convertView
    }

    private class ViewHolder {
        var itemContainer: ConstraintLayout? = null
        var imageView: ImageView? = null
    }
}
