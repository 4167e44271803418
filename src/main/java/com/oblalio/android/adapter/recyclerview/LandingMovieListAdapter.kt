/*
 * Shows a landing strip of movies in a RecyclerView, where each row is only a poster loaded with
 * Glide from the film's mini image. Each row's container is tagged with the whole movie item
 * rather than an id, so the shared click listener gets the full object back from the view's tag.
 * Null data becomes an empty list, and setData does not notify the adapter.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.widget.FitHeightImageView

import java.lang.ref.WeakReference
import java.util.ArrayList

class LandingMovieListAdapter(c: Context,
                              data: ArrayList<ApiResponseObject.MovieListItem>?,
                              listener: View.OnClickListener?) : RecyclerView.Adapter<LandingMovieListAdapter.ViewHolder>() {

    var mData: ArrayList<ApiResponseObject.MovieListItem> = data ?: ArrayList()
    var mContext: WeakReference<Context> = WeakReference(c)
    var listener: View.OnClickListener? = listener

    fun setData(data: ArrayList<ApiResponseObject.MovieListItem>?) {
        if (data != null) {
            this.mData = data
        } else {
            this.mData = ArrayList()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(mContext.get()).inflate(R.layout.item_landing_movie_list_rv, parent, false)
        return ViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]

        Glide.with(mContext.get()!!)
                .load(item.film_detail.image_mini)
                .into(holder.ivImage as ImageView)

        // A recycled holder gets the tag and listener again on every bind, so a row always reports
        // the item currently at its position.
        holder.llContainer.tag = item
        holder.llContainer.setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgRatio = 1.4056f
        var ivImage: FitHeightImageView = itemView.findViewById(R.id.iv_movie_item)
        var llContainer: LinearLayout = itemView.findViewById(R.id.ll_landing_movie_item_container)
    }
}
