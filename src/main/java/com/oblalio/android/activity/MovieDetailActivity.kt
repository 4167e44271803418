/*
 * Shows one movie's details. The MovieListItem serialized into the launching intent under the
 * MovieListItem key is wrapped again in a new bundle and handed to MovieDetailFragment, which
 * replaces the content of fl_content. onClick only logs analytics for the trailer and buy ticket
 * views and starts nothing itself.
 */
package com.oblalio.android.activity

import android.os.Bundle
import android.view.View
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.movie.MovieDetailFragment

class MovieDetailActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(resources.getString(R.string.menu_movie))
        setShowSearchButton(true)
        // Expects the extra to be present and of this type under the same key MovieListActivity
        // uses when it starts this screen.
        val movieListItem: ApiResponseObject.MovieListItem = intent.extras?.getSerializable("MovieListItem") as ApiResponseObject.MovieListItem
        startMovieDetailFragment(movieListItem)
    }

    private fun startMovieDetailFragment(movieListItem: ApiResponseObject.MovieListItem) {
        val bundle = Bundle()
        bundle.putSerializable("MovieListItem", movieListItem)
        val fragment = MovieDetailFragment.newInstance(bundle)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_movie_trailer -> {
                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_Movie_Details, FirebaseAnalyticsHelper.BUTTON_Play)
            }
            R.id.btn_buy_ticket -> {
                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_Movie_Details, FirebaseAnalyticsHelper.BUTTON_BuyTicket)
            }
        }
    }
}
