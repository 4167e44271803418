/*
 * Lists movies in a RecyclerView, with each row holding a poster loaded with Glide and the film
 * title. Rows are inflated into the parent, bound from the list by position, and their container
 * is tagged with the whole movie item so the shared click listener can read it back from the view.
 * The poster view is given a fixed ratio once, when each holder is created, so every row's image
 * keeps the same proportions.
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

import com.bumptech.glide.Glide
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.widget.FixRatioImageView

import java.lang.ref.WeakReference
import java.util.ArrayList

class MovieListAdapter(c: Context,
                       data: ArrayList<ApiResponseObject.MovieListItem>?,
                       listener: View.OnClickListener?) : RecyclerView.Adapter<MovieListAdapter.ViewHolder>() {

    var mData: ArrayList<ApiResponseObject.MovieListItem> = data ?: ArrayList()
    var mContext: WeakReference<Context> = WeakReference(c)
    var listener: View.OnClickListener? = listener

    /**
     * Replaces the list reference only, so call notifyDataSetChanged or a similar method
     * afterwards.
     */
    fun setData(data: ArrayList<ApiResponseObject.MovieListItem>?) {
        if (data != null) {
            this.mData = data
        } else {
            this.mData = ArrayList()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(mContext.get()).inflate(R.layout.item_movie_list_rv, parent, false)
        return ViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]

        Glide.with(mContext.get()!!)
                .load(item.film_detail.image_mini)
                .into(holder.ivImage as ImageView)

        holder.tvTitle.text = item.film_detail.title

        holder.llContainer.tag = item
        holder.llContainer.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgRatio = 1.4056f
        var tvTitle: TextView = itemView.findViewById(R.id.tv_movie_item_title)
        var ivImage: FixRatioImageView = itemView.findViewById(R.id.iv_movie_item)
        var llContainer: LinearLayout = itemView.findViewById(R.id.ll_item_container)

        /**
         * Runs once per holder rather than on every bind, since the ratio is the same for all
         * items.
         */
        init {
            ivImage.setRatio(imgRatio)
        }
    }
}
