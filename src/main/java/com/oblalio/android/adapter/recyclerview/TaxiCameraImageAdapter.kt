/*
 * Shows taxi camera snapshots in a RecyclerView. Each row's image arrives as Base64 text, which
 * onBindViewHolder decodes to bytes and passes to ViewHolder.bindView, where Glide loads it into a
 * custom target. When the bitmap is ready, the target crops it according to the currently
 * configured mall before showing it. Each holder keeps its last Glide target so a rebind clears
 * the earlier request first.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.oblalio.android.Configure
import com.oblalio.android.MallConfigure
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import java.lang.ref.WeakReference

class TaxiCameraImageAdapter(c: Context, data: ArrayList<ApiResponseObject.TransportTaxiObj>?, var listener: View.OnClickListener?) :
    RecyclerView.Adapter<TaxiCameraImageAdapter.ViewHolder>() {

    /**
     * A null list becomes an empty one, so the adapter shows no rows.
     */
    var mData: ArrayList<ApiResponseObject.TransportTaxiObj> = data ?: ArrayList()
    var mContext: WeakReference<Context> = WeakReference(c)

    /**
     * Only swaps the list; the caller still has to notify the adapter for rows to refresh.
     */
    fun setData(data: ArrayList<ApiResponseObject.TransportTaxiObj>?) {
        this.mData = data ?: ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext.get()).inflate(R.layout.item_taxi_rv, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val taxiCamItem = mData[position]

        // Decoding runs on every bind, so the same bytes are decoded again each time a row scrolls
        // back into view.
        val decodedData = Base64.decode(taxiCamItem.imageData, Base64.DEFAULT)

        holder.bindView(mContext.get()!!, decodedData)
        holder.tvMall.text = taxiCamItem.name
        holder.tvDesc.text = taxiCamItem.description

        // Only the call-taxi text is clickable, and one listener instance serves every row.
        holder.tvCallTaxi.setOnClickListener(this.listener)
    }

    override fun getItemCount() = mData.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMall: TextView = itemView.findViewById(R.id.tv_taxi_loc)
        var tvDesc: TextView = itemView.findViewById(R.id.tv_taxi_desc)
        var ivImage: ImageView = itemView.findViewById(R.id.iv_taxi_cam)
        var tvCallTaxi: TextView = itemView.findViewById(R.id.tv_call_taxi)
        var container: ConstraintLayout = itemView.findViewById(R.id.cl_item_container)
        /**
         * The last target handed to Glide, kept so the next bind can cancel it.
         */
        private var imageTarget: SimpleTarget<Drawable>? = null

        fun bindView(context: Context, imageByteArray: ByteArray) {
            // Clearing first stops a slow earlier load from landing on this recycled row after its
            // new image.
            imageTarget?.let { Glide.with(context).clear(it) }
            imageTarget = Glide.with(context).load(imageByteArray).into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // Assumes Glide produced a BitmapDrawable for the decoded bytes.
                        val b = (resource as BitmapDrawable).bitmap

                        // Each mall's camera image is cropped to its own region of interest
                        if (MallConfigure.mallName == Configure.Mall.OC && b != null && b.width > 1200 && b.height > 400) {
                            // For example, width 4000 exceeds 3120 (1920 × 1.625), so cropWidth is
                            // 1920; width 2000 gives 2000 − 1200 = 800.
                            val cropWidth = if( b.width > 1920*1.625) 1920 else b.width - 1200
                            // Height is scaled by the same ratio as the width crop, using integer
                            // division.
                            val cropHeight = b.height * cropWidth / b.width
                            val bitMat = Bitmap.createBitmap(b, 1200, 400, cropWidth, cropHeight)

                            ivImage.setImageBitmap(bitMat)
                        } else if (MallConfigure.mallName == Configure.Mall.CW && b != null) {
                            // For example, a 1600 × 900 bitmap gives a 1200 × 675 region starting
                            // at x 400, i.e. the right three quarters, from the top.
                            val cropWidth = b.width * 3 / 4
                            val cropHeight = b.height * cropWidth / b.width
                            val bitMat = Bitmap.createBitmap(b, b.width / 4, 0, cropWidth, cropHeight)

                            ivImage.setImageBitmap(bitMat)
                        } else if (MallConfigure.mallName == Configure.Mall.TMTP && b != null) {
                            // A fixed 1440 × 720 region from x 480, y 0, whatever the bitmap's
                            // size.
                            val cropWidth = 1440
                            val cropHeight = 720
                            val bitMat = Bitmap.createBitmap(b, 480, 0, cropWidth, cropHeight)

                            ivImage.setImageBitmap(bitMat)
                        } else {
                            // Other malls, or a null bitmap, show the image as loaded, uncropped.
                            ivImage.setImageBitmap(b)
                        }
                    }
                })
        }
    }

}
