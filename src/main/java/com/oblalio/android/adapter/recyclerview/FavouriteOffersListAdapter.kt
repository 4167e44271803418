/*
 * Keeps OffersListAdapter's data handling and binding but inflates the favourite-offers row
 * layout, so that layout must provide the views OffersListAdapter.ViewHolder expects.
 */
package com.oblalio.android.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject

class FavouriteOffersListAdapter(c: Context, data: ArrayList<ApiResponseObject.OfferItem>?, listener: View.OnClickListener?) : OffersListAdapter(c, data,listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OffersListAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext.get()).inflate(R.layout.item_favourite_offers_rv, parent, false)
        return ViewHolder(view)
    }


}
