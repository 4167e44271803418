/*
 * Binds STEM lab activities into RecyclerView rows, each showing an age range, title, time, a
 * Glide-loaded image and up to two month/day labels parsed from the activity's date strings. Work
 * is split between two steps. onBindViewHolder loads the image and tags the row container, while
 * ViewHolder.bindView fills the text views. Every row shares one click listener, which can read
 * the activity id from the container's default tag and the tracking name from its
 * R.id.tag_tracking_name tag.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.oblalio.android.AppConstants
import com.oblalio.android.LocaleHelper
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale

class StemActivitiesAdapter(c: Context, data: ArrayList<ApiResponseObject.StemLabActivity>?, var listener: View.OnClickListener?) :
    RecyclerView.Adapter<StemActivitiesAdapter.ViewHolder>() {

    /**
     * A null list becomes an empty one, so getItemCount returns 0 rather than throwing.
     */
    var mData: ArrayList<ApiResponseObject.StemLabActivity> = data ?: ArrayList()
    /**
     * Held weakly so the adapter alone does not keep the context alive; inflation and Glide both
     * read it through get().
     */
    var mContext: WeakReference<Context> = WeakReference(c)

    /**
     * Only swaps the list; the caller still has to notify the adapter for visible rows to refresh.
     */
    fun setData(data: ArrayList<ApiResponseObject.StemLabActivity>?) {
        this.mData = data ?: ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext.get()).inflate(R.layout.item_stem_activity_rv, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataLocal = mData[position]
        holder.bindView(dataLocal)

        Glide.with(mContext.get()!!).load(dataLocal.imageUrl).into(holder.ivMain)

        // The container carries the activity's identity, so the shared listener can tell which row
        // was tapped.
        holder.container.tag = dataLocal.stemLabActivityId
        holder.container.setTag(R.id.tag_tracking_name, dataLocal.trackingName)
        holder.container.setOnClickListener(this.listener)
    }

    override fun getItemCount() = mData.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvAge: TextView = itemView.findViewById(R.id.tv_age)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_stem_activity_title)
        var ivMain: ImageView = itemView.findViewById(R.id.iv_stem_activity)
        var container: RelativeLayout = itemView.findViewById(R.id.rl_item_container)
        var tvMonth1: TextView = itemView.findViewById(R.id.tv_stem_activity_month1)
        var tvDay1: TextView = itemView.findViewById(R.id.tv_stem_activity_day1)
        var tvMonth2: TextView = itemView.findViewById(R.id.tv_stem_activity_month2)
        var tvDay2: TextView = itemView.findViewById(R.id.tv_stem_activity_day2)
        var tvTime: TextView = itemView.findViewById(R.id.tv_stem_activity_time)

        fun bindView(item: ApiResponseObject.StemLabActivity) {
            // Re-applied on every bind: the title shrinks from 21 dp down to 14 dp in 1 dp steps
            // to fit.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvTitle, 14, 21, 1, TypedValue.COMPLEX_UNIT_DIP)

            // For example, ageMin 3 and ageMax 6 give "3 - 6", while ageMax 0 gives "3+".
            if (item.ageMax.toInt() > 0) {
                tvAge.text = "${item.ageMin} - ${item.ageMax}"
            } else {
                tvAge.text = "${item.ageMin}+"
            }
            tvTitle.text = item.name
            tvTime.text = item.activityTime

            // Day is pinned to 1 so that setting a month cannot roll over, e.g. the 31st with
            // month set to February would otherwise normalise into March.
            val cal = Calendar.getInstance()
            cal[Calendar.DAY_OF_MONTH] = 1
            // Rows are recycled, so all date labels start hidden and are shown only after their
            // date parses.
            tvMonth1.visibility = View.GONE
            tvDay1.visibility = View.GONE
            tvMonth2.visibility = View.GONE
            tvDay2.visibility = View.GONE

            // Dates come as "yyyy-MM-dd"; show month name and day of up to two dates
            try {
                // A date whose parts are year, 07 and 15 gives month index 6 and day label "15";
                // an empty list, a non-number or too few parts throws and leaves this pair hidden.
                val lastestActivityDate1 = item.lastestActivityDate[0].split("-").map { it.toInt() }
                cal[Calendar.MONTH] = lastestActivityDate1[1] - 1

                // English month names only when the API language matches LANG_EN ignoring case;
                // any other language gets Chinese names.
                if (LocaleHelper.LANG_EN.equals(AppConstants.getCurrAPILanguage(), true)) {
                    tvMonth1.text = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH)
                } else {
                    tvMonth1.text = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.CHINESE)
                }

                tvDay1.text = lastestActivityDate1[2].toString()
                tvMonth1.visibility = View.VISIBLE
                tvDay1.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // The second pair reuses the same calendar, whose day is still 1, and is skipped
                // when only one date exists.
                if (item.lastestActivityDate.size > 1) {
                    val lastestActivityDate2 = item.lastestActivityDate[1].split("-").map { it.toInt() }
                    cal[Calendar.MONTH] = lastestActivityDate2[1] - 1

                    if (LocaleHelper.LANG_EN.equals(AppConstants.getCurrAPILanguage(), true)) {
                        tvMonth2.text = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH)
                    } else {
                        tvMonth2.text = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.CHINESE)
                    }

                    tvDay2.text = lastestActivityDate2[2].toString()
                    tvMonth2.visibility = View.VISIBLE
                    tvDay2.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
