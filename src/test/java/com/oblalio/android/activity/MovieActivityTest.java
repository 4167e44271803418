/*
 * Robolectric tests of the movie list and detail screens against the TestServer. openList goes
 * from the home drawer to MovieListActivity, and openFirstFilm waits for the two films and opens
 * the first one's detail. The tests check the show picker and the ticket link it sets, and whether
 * the trailer goes to the video player or the YouTube page. They also check that an empty list
 * answer shows the no-result text.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.api.ApiResponseObject;
import com.oblalio.android.fragment.movie.MovieListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {
    @Rule public TestServer testServer = new TestServer();

    /** The drawer's movie entry (hidden by the mall's flag, still wired) opens the list. */
    private MovieListActivity openList() {
        MainActivity main = MainActivityTest.startHome();
        main.findViewById(R.id.tv_menu_movie).performClick();
        // The list is built from the very intent the drawer click started, so its extras match
        // what the app sends.
        return Robolectric.buildActivity(MovieListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The list's first film opens the detail. */
    private MovieDetailActivity openFirstFilm() {
        MovieListActivity list = openList();
        RecyclerView grid = list.findViewById(R.id.recyclerview);
        // Films arrive asynchronously; the wait lasts until the grid has an adapter and laid-out
        // rows.
        idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.ll_item_container).performClick();
        return Robolectric.buildActivity(MovieDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listOpensTheDetailWhoseShowPickerSetsTheTicketLink() {
        MovieDetailActivity detail = openFirstFilm();
        assertEquals("The Quiet Sea", ((TextView) detail.findViewById(R.id.tv_movie_detail_title)).getText().toString());
        TextView show = detail.findViewById(R.id.tv_movie_detail_date_venue);
        // Keeps the default show text so the pick below can be seen to change it.
        String first = show.getText().toString();

        show.performClick();
        // The picker is a platform AlertDialog whose view is a ListView; this film has 3 shows.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView shows = (ListView) shadowOf(picker).getView();
        assertEquals(3, shows.getAdapter().getCount());
        // Picks index 1. The ticket link then ends with show=s102, so the picked show's id ends up
        // in the link.
        shadowOf(shows).performItemClick(1);
        assertNotEquals(first, show.getText().toString());

        detail.findViewById(R.id.btn_buy_ticket).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // The ticket opens as an ACTION_VIEW on that link; the message argument prints the link if
        // the suffix check fails.
        assertTrue(buy.getDataString(), buy.getDataString().endsWith("/movie/m1?show=s102"));
    }

    @Test
    public void trailerGoesToTheVideoViewUnlessItsUrlIsYoutubes() {
        MovieDetailActivity detail = openFirstFilm();
        View trailer = detail.findViewById(R.id.iv_movie_trailer);
        assertEquals(View.VISIBLE, trailer.getVisibility());
        trailer.performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        VideoView view = player.findViewById(R.id.videoview);
        // A non-YouTube trailer reaches VideoPlayerActivity as bundle_web_url, and the player
        // passes that path to the VideoView unchanged.
        assertEquals(video.getStringExtra("bundle_web_url"), shadowOf(view).getVideoPath());

        // the same film with a YouTube trailer, as the landing row would hand it on
        ApiResponseObject.MovieListItem item = (ApiResponseObject.MovieListItem) detail.getIntent().getSerializableExtra("MovieListItem");
        item.film_detail.trailer = "https://youtu.be/abcDEF12345";
        MovieDetailActivity again = Robolectric.buildActivity(MovieDetailActivity.class,
                new Intent(detail, MovieDetailActivity.class).putExtra("MovieListItem", item)).setup().get();
        again.findViewById(R.id.iv_movie_trailer).performClick();
        Intent youtube = shadowOf(again).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), youtube.getComponent().getClassName());
        YoutubePlayerActivity web = Robolectric.buildActivity(YoutubePlayerActivity.class, youtube).setup().get();
        String page = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The player page is loaded as HTML through loadDataWithBaseURL; the id after youtu.be/
        // must appear as its videoId.
        assertTrue(page.contains("videoId: 'abcDEF12345'"));
    }

    @Test
    public void anAnswerWithNoFilmsShowsTheNoResultText() {
        MovieListActivity list = openList();
        MovieListFragment fragment = (MovieListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Lets the server's own answer land first, so the empty answer below comes after it.
        idleUntil(() -> fragment.getRvList().getAdapter() != null);
        // Feeds the fragment's list callback a parsed response whose movieList is empty, with no
        // network call. The list must hide, and tv_no_result, found on the activity, must show.
        fragment.getGetListCallback().onSuccess(new Gson().fromJson("{\"status\":\"ok\",\"data\":{\"movieList\":[]}}", ApiResponseObject.GetMovieResponse.class));
        assertEquals(View.GONE, fragment.getRvList().getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_result).getVisibility());
    }
}
