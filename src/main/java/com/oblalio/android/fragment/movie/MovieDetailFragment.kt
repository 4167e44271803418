/*
 * Shows one movie's details and lets the user pick a showing and open its ticket or trailer link.
 * The movie arrives as a serialized MovieListItem in the fragment arguments and is passed to
 * setupContent after the activity is created. setupContent fills the text, image and trailer
 * views, then flattens every cinema's shows into two parallel lists. The date/venue view shows one
 * entry and keeps the matching FilmIDS in its tag. The buy button and the date picker both read
 * that tag, and clicks on the buy button and trailer are also forwarded to the host activity.
 */
package com.oblalio.android.fragment.movie

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.oblalio.android.Configure
import com.oblalio.android.R
import com.oblalio.android.activity.VideoPlayerActivity
import com.oblalio.android.activity.YoutubePlayerActivity
import com.oblalio.android.api.ApiResponseObject
import com.oblalio.android.base.BaseFragment

class MovieDetailFragment : BaseFragment() {


    /**
     * Set in onAttach only when the host context implements View.OnClickListener; otherwise it
     * stays null and forwarding is skipped.
     */
    var activityClickCallback : View.OnClickListener ? = null

    var pb : ProgressBar ? = null

    var tvDesc : TextView ? = null
    var tvButtonMore : TextView ? = null
    var btnBuyTicket : Button ? = null
    var tvDateVenue : TextView ? = null

    var movieResult: ApiResponseObject.MovieListItem? = null

    var alertDialog : AlertDialog ? = null

    /**
     * Holds what is needed to reach one show's ticket page; a null ticketLink means the link is
     * built from the IDs.
     */
    inner class FilmIDS(var cinemaID: String, var showID : String, var ticketLink: String?)

    /**
     * Kept parallel to filmDatesArray: the same index refers to the same show, which
     * handleFilmSelected relies on.
     */
    var filmIds = ArrayList<FilmIDS>()
    var filmDatesArray = ArrayList<String>()

    companion object {
        /**
         * A null argument bundle is replaced with an empty one, so arguments is never null after
         * creation.
         */
        fun newInstance(args: Bundle?): MovieDetailFragment {
            val f = MovieDetailFragment()
            if (args == null) {
                f.arguments = Bundle()
            } else {
                f.arguments = args
            }
            return f
        }
    }

    override fun connectViews() {

        pb = view?.findViewById(R.id.pb)
        tvDesc = view(R.id.tv_movie_detail_desc) as TextView?

        tvButtonMore = view(R.id.tv_movie_detail_more_info) as TextView?
        tvButtonMore?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Removes the line limit so the whole description shows, then hides the button
                // since it has no further use.
                tvDesc?.maxLines = Int.MAX_VALUE
                tvButtonMore?.visibility = View.GONE
            }
        })

        btnBuyTicket = view(R.id.btn_buy_ticket) as Button?
        tvDateVenue = view(R.id.tv_movie_detail_date_venue) as TextView?

        btnBuyTicket?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                buyTicket()
            }

        })

        tvDateVenue?.setOnClickListener( object : View.OnClickListener{
            override fun onClick(p0: View?) {
                showDateVenuePicker()
            }
        })



        // Hidden until setupContent finds a non-empty trailer URL.
        view<View>(R.id.iv_movie_trailer)?.visibility = View.GONE



        // A view keeps a single click listener, so this one replaces the listener set above.
        btnBuyTicket?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Does nothing but forward the click until content is loaded and a show is stored
                // in the date/venue tag.
                if (
                        movieResult != null &&
                        movieResult?.film_detail != null &&
                        tvDateVenue?.tag != null) {
                    // The show's own ticketLink is used when present; for example, a tag with
                    // ticketLink null, cinemaID "3" and showID "7" builds a link from the film id,
                    // "3" and "7".
                    var uri = ((tvDateVenue?.tag as FilmIDS).ticketLink
                                    ?: Configure.getMovieBuyTicketLink(
                                    movieResult?.film_detail?.id,
                                    (tvDateVenue?.tag as FilmIDS).cinemaID,
                                    (tvDateVenue?.tag as FilmIDS).showID))

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    startActivity(intent)
                }
                // Runs whether or not a link was opened.
                activityClickCallback?.onClick(view)
            }

        })

    }

    fun setupContent(result: ApiResponseObject.MovieListItem) {

        this.movieResult = result

        view<View>(R.id.tv_movie_detail_title)?.let {
            (it as TextView).text = result.film_detail.title
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above the flag-taking overload is used; older versions only have the
            // single-argument form.
            tvDesc?.text = Html.fromHtml(result.film_detail.introduction, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvDesc?.text = Html.fromHtml(result.film_detail.introduction)
        }
        // Deferred so the TextView has laid out the text; before layout is ready, layout is null
        // and ellipsis counts cannot be read.
        Handler().postDelayed(Runnable {
            // A non-zero ellipsis count on the last visible line means the description was cut
            // off, so the more-info button is shown.
            if (tvDesc?.layout != null &&
                    tvDesc!!.layout.getEllipsisCount(tvDesc!!.layout.lineCount -  1) > 0) {
                tvButtonMore?.visibility = View.VISIBLE
            }
        }, 100)

        if (movieResult?.film_detail != null && movieResult?.film_detail?.trailer != null && movieResult?.film_detail?.trailer!!.length > 0) {
            view<View>(R.id.iv_movie_trailer)?.visibility = View.VISIBLE
            view<View>(R.id.iv_movie_trailer)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if ( movieResult?.film_detail?.trailer != null ) {
                        val urlToOpen = movieResult?.film_detail?.trailer!!
                        // Any URL containing "youtu" goes to the YouTube player; all others go to
                        // the generic video player, both under the "bundle_web_url" extra.
                        if ( urlToOpen.contains("youtu") ) {
                            val intent = Intent(context, YoutubePlayerActivity::class.java)
                            intent.putExtra("bundle_web_url", urlToOpen)
                            startActivity(intent)
                        } else {
                            val intent = Intent(context!!, VideoPlayerActivity::class.java)
                            intent.putExtra("bundle_web_url", urlToOpen)
                            startActivity(intent)
                        }
                    }
                    activityClickCallback?.onClick(view)
                }

            })
        }

        view<View>(R.id.tv_movie_detail_duration)?.let {
            (it as TextView).text = getString(R.string.movie_duration) + ": " + result.film_detail.duration + getString(R.string.mins)
        }

        view<View>(R.id.tv_movie_detail_level)?.let {
            (it as TextView).text = getString(R.string.movie_category) + ": " + result.film_detail.level
        }

        Glide.with(context!!).load(result.film_detail.image).into(
                view<View>(R.id.iv_movie_detail)!! as ImageView)

        if ( movieResult?.film_detail != null && movieResult?.film_detail?.cinema_list != null && movieResult?.film_detail?.cinema_list!!.size != 0) {
            // Filled only while a list is empty, so calling setupContent again does not append
            // duplicate shows.
            if ( filmDatesArray.size == 0 || filmIds.size ==0 ) {
                // do a one-time add for filmID and filmDates for Movie

                for (cinema in movieResult?.film_detail?.cinema_list!!) {
                    // One entry per show per cinema: two cinemas with three and one shows give
                    // four entries, and entry 0 is shown first.
                    for ( filmShow in cinema.film_show ) {
                        filmDatesArray.add(filmShow.getFormattedDate(context).toString())
                        filmIds.add(FilmIDS(cinema.cinema_id, filmShow.id, filmShow.ticket_link ) )
                    }
                }
            }

            if (filmDatesArray.size > 0) {
                tvDateVenue?.visibility = View.VISIBLE
                // The first show becomes the default selection used by the buy button.
                tvDateVenue?.text = filmDatesArray.get(0)
                tvDateVenue?.tag = filmIds.get(0)
            }
            else {
                tvDateVenue?.visibility = View.INVISIBLE
            }
        }


    }

    private fun showDateVenuePicker() {

        // This local builder shadows the alertDialog field; the field receives the created dialog
        // below, before any item can be clicked.
        var alertDialog = AlertDialog.Builder(context!!)

        var listview = ListView(context!!)
        listview.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, filmDatesArray)

        listview.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, p3: Long) {
                // Dismisses the dialog stored in the field, since the listener is created before
                // that dialog exists.
                this@MovieDetailFragment.alertDialog?.dismiss()
                handleFilmSelected(position)
            }
        }

        alertDialog.setView(listview)
        this.alertDialog = alertDialog.create()
        this.alertDialog?.show()
    }

    fun handleFilmSelected(pos : Int) {
        // pos comes from the list adapter built on filmDatesArray, so it indexes both parallel
        // lists.
        tvDateVenue?.text = filmDatesArray.get(pos)
        tvDateVenue?.tag = filmIds.get(pos)
    }

    override fun onAttach( context: Context ) {

        super.onAttach(context)

        try {
            // A host that does not implement OnClickListener makes the cast throw; the exception
            // is swallowed and the callback stays null.
            val bc = context as View.OnClickListener
            activityClickCallback = bc
        } catch (e: Exception) {
            //do nothing
        }

    }

    override fun onResume() {
        super.onResume()

    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_movie_detail
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The argument key is the MovieListItem class's simple name; without that entry no content
        // is shown.
        if ( arguments?.getSerializable(ApiResponseObject.MovieListItem::class.java.simpleName) != null ) {
            setupContent(
                         arguments!!.getSerializable(
                            ApiResponseObject.MovieListItem::class.java.simpleName)!! as ApiResponseObject.MovieListItem)
        }
    }

    fun buyTicket() {
    }
}
