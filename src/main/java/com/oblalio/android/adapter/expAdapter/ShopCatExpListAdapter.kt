/*
 * Backs an ExpandableListView whose groups are shop categories and whose children are the shops
 * held for each category in a hashtable keyed by that category. Group rows show the name, a
 * Glide-loaded icon and an arrow rotated by expansion state. Child rows show the shop name, carry
 * the shop's mall navi UUID as their tag, and share one click listener. Expanding a group whose
 * list is empty asks updateListener to load it, so children arrive lazily after the first expand.
 */
package com.oblalio.android.adapter.expAdapter

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject.ShopCategoryListItem
import com.oblalio.android.api.ApiResponseObject.ShopListItem
import java.util.Hashtable

/**
 * Every header must have an entry in _listDataChild, even an empty list, because getChildrenCount
 * and onGroupExpanded dereference it with !!.
 */
class ShopCatExpListAdapter(private val _context: Context,
                            private val _listDataHeader: List<ShopCategoryListItem>,
                            private val _listDataChild: Hashtable<ShopCategoryListItem, MutableList<ShopListItem>>,
                            val updateListener: ExpListRequestDataUpdate,
                            val clickListener: View.OnClickListener?) : BaseExpandableListAdapter() {

    /**
     * Implemented by the owner to fetch and insert the shops for a category that has none yet.
     */
    interface ExpListRequestDataUpdate{
        fun requestUpdateForGroupPos(pos: Int)
    }


    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    /**
     * Returns null if the category has no entry; a position outside either list throws.
     */
    override fun getChild(groupPosition: Int, childPosititon: Int): ShopListItem? {
        return this._listDataChild[this._listDataHeader[groupPosition]]?.get(childPosititon)
    }

    /**
     * Ids are plain positions and hasStableIds() is false, so the view does not rely on them
     * across data changes.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // The cast throws if getChild returned null, so the child must exist at this position.
        val item: ShopListItem = getChild(groupPosition, childPosition) as ShopListItem

        if (convertView == null) {
            convertView = LayoutInflater.from(this._context).inflate(R.layout.item_shop_mallnavi_exp, parent, false)
        }

        (convertView!!.findViewById<View>(R.id.tv_shop_name) as TextView).text = item.name
        // The tag is null when the shop has no place or no UUID; the click listener receives this
        // row view and can read the UUID from it.
        val mallNaviUUID = item.place?.mallNaviUUID
        convertView.tag = mallNaviUUID

        // A null clickListener leaves the row without a click handler.
        convertView.setOnClickListener (clickListener)

        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // An empty list gives 0, which is what onGroupExpanded uses to decide whether to request
        // data.
        return this._listDataChild[this._listDataHeader[groupPosition]]!!.size
    }

    /**
     * The child id alone is returned, so the first child of every group has combined id 0.
     */
    override fun getCombinedChildId(groupId: Long, childId: Long): Long {
        return childId
    }

    override fun getCombinedGroupId(groupId: Long): Long {
        return groupId
    }

    override fun getGroup(groupPosition: Int): ShopCategoryListItem {
        return this._listDataHeader[groupPosition]
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
    }

    override fun getGroupCount(): Int {
        return this._listDataHeader.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val headerTitle = getGroup(groupPosition)
        if (convertView == null) {
            convertView = LayoutInflater.from(this._context).inflate(R.layout.item_shop_cats_rv, parent, false)
        }


        val tv_shop_cat_name = convertView!!.findViewById<View>(R.id.tv_shop_cat_name) as TextView
        tv_shop_cat_name.setText(headerTitle.name)

        // The icon is loaded asynchronously into the ImageView, which may belong to a recycled
        // row.
        val iv_shop_cat_icon = convertView.findViewById<View>(R.id.iv_shop_cat_icon) as ImageView
        Glide.with(_context)
                .load(headerTitle.iconUrl)
                .into(iv_shop_cat_icon)

        // Arrow rotation is 90° when collapsed and 270° when expanded, set on every bind because
        // rows are recycled.
        if (!isExpanded) {
            val iv_shop_cat_arrow = convertView.findViewById<View>(R.id.iv_shop_cat_arrow) as ImageView
            iv_shop_cat_arrow.rotation = 90.0f
        } else {
            val iv_shop_cat_arrow = convertView.findViewById<View>(R.id.iv_shop_cat_arrow) as ImageView
            iv_shop_cat_arrow.rotation = 270.0f
        }

        // The category object is kept as the tag so callers can recover it from the row view.
        convertView.tag = headerTitle
        return convertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Always reports non-empty, even with zero groups.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    override fun onGroupCollapsed(groupPosition: Int) {}

    /**
     * Example: expanding group 3 with an empty list calls requestUpdateForGroupPos(3); if the
     * group already has shops, nothing is requested.
     */
    override fun onGroupExpanded(groupPosition: Int) {
        if (getChildrenCount(groupPosition) != 0) return
        updateListener.requestUpdateForGroupPos(groupPosition)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        super.unregisterDataSetObserver(observer)
    }
}
