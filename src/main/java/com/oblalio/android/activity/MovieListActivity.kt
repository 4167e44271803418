/*
 * Shows the movie list in a MovieListFragment and, as a click listener, turns a tap on a list item
 * into a move to MovieDetailActivity.
 */
package com.oblalio.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.oblalio.android.FirebaseAnalyticsHelper
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.base.BaseActivity
import com.oblalio.android.fragment.movie.MovieListFragment

class MovieListActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(resources.getString(R.string.movie))
        startMovieListFragment()
    }

    private fun startMovieListFragment() {
        val fragment = MovieListFragment.newInstance(null)
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_item_container -> {
                // The item container's tag is cast to its MovieListItem, which is passed under the
                // MovieListItem key that MovieDetailActivity reads back. The click is logged with
                // the film's tracking name after the detail screen is started.
                val movieData = v?.getTag() as ApiResponseObject.MovieListItem
                val bundle = Bundle()
                bundle.putSerializable("MovieListItem", movieData)
                val intent = Intent(this, MovieDetailActivity::class.java)
                intent.putExtras(bundle)
                this.startActivity(intent)

                FirebaseAnalyticsHelper.getInstance().logClickEvent(FirebaseAnalyticsHelper.EVENT_Movie, movieData.film_detail.trackingName)
            }
        }
    }
}
