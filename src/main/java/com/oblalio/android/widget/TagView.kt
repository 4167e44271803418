/*
 * Lays out tags as clickable text chips that wrap into rows, like words in a paragraph. The outer
 * view stacks horizontal row layouts vertically. setDataList or the list constructor stores the
 * list and rebuilds every row from scratch. Each tag is measured and placed in the current row
 * until the next one would not fit. Widths come from the last measure pass, so the tags are
 * rebuilt whenever the view's width changes.
 */
package com.oblalio.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.oblalio.android.Configure
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.dp

class TagView : LinearLayout {

    var clickListener: View.OnClickListener? = null

    /**
     * The last list shown, kept so onSizeChanged can rebuild the rows for a new width; null means
     * nothing has been set yet.
     */
    private var currentTagObjList: ArrayList<ApiResponseObject.TagObj>? = null

    constructor(context: Context) : super(context) {
        this.orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        this.orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, tagObjList: ArrayList<ApiResponseObject.TagObj>, clickListener: View.OnClickListener) : super(context) {
        this.clickListener = clickListener
        orientation = LinearLayout.VERTICAL
        setupContent(tagObjList)
    }

    /**
     * Passing null or an empty list clears all rows; the listener is attached to every tag built
     * afterwards.
     */
    fun setDataList(tagObjList: ArrayList<ApiResponseObject.TagObj>?, clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
        setupContent(tagObjList)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw && currentTagObjList != null) {
            // Posted rather than called directly, so the views are swapped after the current
            // layout pass instead of during it.
            post { setupContent(currentTagObjList) }
        }
    }

    private fun setupContent(tagObjList: ArrayList<ApiResponseObject.TagObj>?) {
        currentTagObjList = tagObjList
        // Every call starts from an empty view, so calling again with the same list does not
        // duplicate rows.
        removeAllViews()
        if (tagObjList != null && !tagObjList.isEmpty()) {
            var rowContainer = LinearLayout(context)
            rowContainer.setPadding(0, 0, 0, 10.dp())
            var tagView = TextView(context)
            // Uses this view's width from its last measure pass; the content is laid out again
            // whenever the width changes.
            val containerWidth = measuredWidth - getPaddingLeft() - getPaddingRight()
            var room = 0
            val tagItemResId = R.layout.item_tag_item
            // Each row's horizontal margin is counted into room along with the tag's width.
            for (obj in tagObjList) {
                tagView = LayoutInflater.from(context).inflate(tagItemResId, null) as TextView
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 10.dp(), 0)
                tagView.layoutParams = params
                tagView.text = obj.name
                // The shop tag id rides on the view, so the shared click listener can tell which
                // tag was tapped.
                tagView.tag = obj.shopTagId
                // Capped at the screen width, so a very long tag still gets a finite width and
                // sits alone on its row.
                tagView.measure(View.MeasureSpec.makeMeasureSpec(Configure.SCREEN_WIDTH, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val measuredHeight = tagView.measuredHeight
                val measuredWidth = tagView.measuredWidth
                tagView.setOnClickListener(clickListener)
                // Start a new row when the tag no longer fits in the current one
                if (room == 0 || room + tagView.measuredWidth + 10.dp() < containerWidth) {
                    room = room + tagView.measuredWidth + 10.dp()
                    rowContainer.addView(tagView)
                } else {
                    addView(rowContainer)
                    rowContainer = LinearLayout(context)
                    rowContainer.setPadding(0, 0, 0, 10.dp())
                    room = tagView.measuredWidth + 10.dp()
                    rowContainer.addView(tagView)
                }
            }
            // The last row is never added inside the loop, so it is added here.
            this.addView(rowContainer)
        }
    }
}
