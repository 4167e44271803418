/*
 * Shows promotion events as item_happening_roadshow rows in a RecyclerView. On each bind the
 * adapter reads the current API language and passes it, together with the live context, to
 * ViewHolder.bindView. bindView fills in the title, date, time and venue. It shows the organizer
 * label and value only when the event has an organizer. The list is replaced through setData, and
 * a null list becomes an empty one, so the row count drops to zero.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblalio.android.AppConstants
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject

import java.lang.ref.WeakReference

class HappeningEventItemAdapter(c: Context, data: ArrayList<ApiResponseObject.PromotionEventItem>?, var listener:View.OnClickListener?
): RecyclerView.Adapter<HappeningEventItemAdapter.ViewHolder>() {

    var mData: ArrayList<ApiResponseObject.PromotionEventItem> = data ?: arrayListOf()
    /**
     * Held weakly, and onBindViewHolder dereferences it with !!, so binding after the context is
     * gone throws.
     */
    var mContext: WeakReference<Context> = WeakReference(c)

    fun setData(data: ArrayList<ApiResponseObject.PromotionEventItem>?) {
        this.mData = data ?: arrayListOf()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HappeningEventItemAdapter.ViewHolder {
        val pv = LayoutInflater.from(mContext.get()).inflate(R.layout.item_happening_roadshow, parent, false)
        return ViewHolder(pv)
    }

    override fun onBindViewHolder(holder: HappeningEventItemAdapter.ViewHolder, position: Int) {
        val item = mData[position]
        // The language is read again on every bind, so rows bound after a language change show the
        // venue for the new language.
        val currAPILanguage = AppConstants.getCurrAPILanguage()
        holder.bindView(item, currAPILanguage, mContext.get()!!)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var llItemContainer: LinearLayout = itemView.findViewById(R.id.ll_item_container)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_roadshow_item_title)
        var tvDate: TextView = itemView.findViewById(R.id.tv_roadshow_item_date)
        var tvTime: TextView = itemView.findViewById(R.id.tv_roadshow_item_time)
        var tvVenue: TextView = itemView.findViewById(R.id.tv_roadshow_item_venue)
        var tvOrganizer: TextView = itemView.findViewById(R.id.tv_roadshow_item_organizer)
        var tvOrganizerLabel: TextView = itemView.findViewById(R.id.tv_roadshow_item_organizer_label)

        /**
         * Every field is set on every call, which keeps recycled holders from showing data from a
         * previous event.
         */
        fun bindView(item: ApiResponseObject.PromotionEventItem, lang: String?, c: Context) {
            tvTitle.text = item.name
            tvDate.text = item.eventDate
            tvTime.text = item.eventTime
            // The venue text depends on both the language and the context, and getPlace resolves
            // it from them.
            tvVenue.text = item.place.getPlace(lang, c)
            // Both organizer views start hidden, so a recycled row that showed an organizer does
            // not keep it for an event without one.
            tvOrganizer.visibility = View.GONE
            tvOrganizerLabel.visibility = View.GONE
            // TextUtils.isEmpty is true for both null and "", so either case leaves the organizer
            // views hidden.
            if(!TextUtils.isEmpty(item.organizer)) {
                tvOrganizerLabel.visibility = View.VISIBLE
                tvOrganizer.visibility = View.VISIBLE
                tvOrganizer.text = item.organizer
            }
        }
    }
}
