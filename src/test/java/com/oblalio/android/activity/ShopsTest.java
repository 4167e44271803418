/*
 * Drives the shop screens against the TestServer rule: the directory's shop, dining and new-shop
 * tabs, shop lists by category or tag with favourites kept by the server, shop and story details
 * with their links, search as you type, and FixRatioImageView's measuring. Helpers from
 * FavouritesTest and PromotionsTest start the home screen, follow the activity a click started,
 * and read rows and texts. names() waits for a list's adapter and collects one text from each row.
 * Server errors show as alert dialogs, read through ShadowAlertDialog. Each test starts from the
 * home screen or builds a screen with the extras its caller would send.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static com.oblalio.android.activity.FavouritesTest.follow;
import static com.oblalio.android.activity.FavouritesTest.row;
import static com.oblalio.android.activity.FavouritesTest.startHomeScreen;
import static com.oblalio.android.activity.PromotionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.oblalio.android.AppConstants;
import com.oblalio.android.Configure;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.api.ApiResponseObject;
import com.oblalio.android.api.NetworkManager;
import com.oblalio.android.fragment.shops.ShopCatsFragment;
import com.oblalio.android.fragment.shops.ShopsFragment;
import com.oblalio.android.widget.FixRatioImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
    @Rule public TestServer testServer = new TestServer();

    @Before
    public void newProcess() {
        // Sets the companion's crazyAdShown flag before each test, so the home screen behaves as
        // if that ad had already been shown in this process.
        MainActivity.Companion.setCrazyAdShown(true);
    }

    /**
     * Builds and sets up an activity whose intent carries a single string extra, the way rows pass
     * ids to the detail screens.
     */
    private static <T extends android.app.Activity> T open(Class<T> cls, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra(key, value);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static List<String> names(RecyclerView list, int nameId) {
        // Waits for an adapter, then reads the nameId text of every row by position through row().
        idleUntil(() -> list.getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i).itemView, nameId));
        return out;
    }

    /** The home screen's shop tab opens the directory. */
    private static ShopDirectoryActivity openDirectory() {
        MainActivity main = startHomeScreen();
        // The shop tab starts ShopDirectoryActivity, and follow builds it from that started
        // intent.
        main.findViewById(R.id.btn_bottom_tab_shop).performClick();
        return follow(main, ShopDirectoryActivity.class);
    }

    @Test
    public void directoryTabsListShopAndDiningCategoriesAndNewShopsAndACategoryOpensItsList() {
        ShopDirectoryActivity directory = openDirectory();
        assertEquals("SHOP DIRECTORY", text(directory, R.id.tv_header_title));
        // The first tab lists shop categories in the order the server sends them.
        assertEquals("[Fashion, Electronics, Beauty, Toys]",
                names(directory.findViewById(R.id.recyclerview), R.id.tv_shop_cat_name).toString());

        directory.findViewById(R.id.btn_shop_tab_dining).performClick();
        // The dining tab swaps in new data, so the wait checks the adapter and a count of 2; an
        // adapter alone could still be the shop tab's.
        idleUntil(() -> ((RecyclerView) directory.findViewById(R.id.recyclerview)).getAdapter() != null
                && ((RecyclerView) directory.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 2);
        // Fetched again after the wait, so it is the list now on screen.
        RecyclerView dining = directory.findViewById(R.id.recyclerview);
        assertEquals("[Chinese Cuisine, Cafe]", names(dining, R.id.tv_shop_cat_name).toString());
        // Row 1 is Cafe; its click passes both its name and its id 12 to ShopListActivity.
        row(dining, 1).itemView.performClick();
        Intent list = shadowOf(directory).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Cafe", list.getStringExtra("bundle_shop_cat_name"));
        assertEquals("12", list.getStringExtra("bundle_shop_cat_id"));

        directory.findViewById(R.id.btn_shop_tab_new_shops).performClick();
        // The new-shops tab puts a ShopsFragment in fl_content instead of the category fragment,
        // so the wait checks the fragment's type.
        idleUntil(() -> directory.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ShopsFragment);
        RecyclerView newShops = directory.findViewById(R.id.recyclerview);
        assertEquals("[Shop One, Gadget Hub, Morning Cafe]", names(newShops, R.id.tv_shop_name).toString());
        // Row 2 is Morning Cafe, whose shop id is 202.
        row(newShops, 2).itemView.performClick();
        assertEquals("202", shadowOf(directory).getNextStartedActivity().getStringExtra("bundle_shop_ID"));

        // the Dine tab opens the directory on its dining tab
        directory.findViewById(R.id.btn_bottom_tab_dine).performClick();
        // follow builds the directory the Dine tab started, from that intent.
        ShopDirectoryActivity dine = follow(directory, ShopDirectoryActivity.class);
        assertTrue(dine.findViewById(R.id.btn_shop_tab_dining).isSelected());
    }

    @Test
    public void anAnswerWithNoCategoriesShowsTheNoResultText() {
        ShopDirectoryActivity directory = openDirectory();
        ShopCatsFragment cats = (ShopCatsFragment) directory.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        idleUntil(() -> cats.getRvList().getAdapter() != null);
        // Feeds the fragment's list callback an ok answer with an empty categoryList directly,
        // after the real list has loaded, so the empty case has to replace a list already shown.
        cats.getGetListCallback().onSuccess(new Gson().fromJson("{\"status\":\"ok\",\"data\":{\"categoryList\":[]}}", ApiResponseObject.ShopCategoryResponse.class));
        // An empty list hides the RecyclerView and shows tv_no_result.
        assertEquals(View.GONE, cats.getRvList().getVisibility());
        assertEquals(View.VISIBLE, directory.findViewById(R.id.tv_no_result).getVisibility());
    }

    @Test
    public void shopListByCategoryTogglesAFavouriteThatTheServerKeeps() throws Exception {
        startHomeScreen();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class);
        intent.putExtra("bundle_shop_cat_name", "Fashion");
        intent.putExtra("bundle_shop_cat_id", "1");
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, intent).setup().get();
        assertEquals("Fashion", text(list, R.id.tv_header_title));
        RecyclerView shops = list.findViewById(R.id.recyclerview);
        assertEquals("[Shop One, Shop Two]", names(shops, R.id.tv_shop_name).toString());

        // Tapping the star of row 1 (Shop Two, id 102) swaps its drawable to the added icon at
        // once, checked by the resource it came from.
        row(shops, 1).itemView.findViewById(R.id.iv_shop_item_favourite).performClick();
        ImageView star = row(shops, 1).itemView.findViewById(R.id.iv_shop_item_favourite);
        assertEquals(R.drawable.offer_add_favourite_added, shadowOf(star.getDrawable()).getCreatedFromResId());
        View pb = list.findViewById(R.id.pb);
        // The progress bar hides when the favourite request ends; only then is the server's state
        // read.
        idleUntil(() -> pb.getVisibility() == View.GONE);
        // Asks the server for this device's favourites straight through NetworkManager, keyed by
        // its UDID; 102 must be there and row 0's shop 101 must not.
        String favourites = NetworkManager.Companion.postToOkHttpClient(Configure.getFavouriteShop("en", PreferenceUtils.Companion.getUDID(list)));
        assertTrue(favourites, favourites.contains("\"shopId\":\"102\""));
        assertTrue(favourites, !favourites.contains("\"shopId\":\"101\""));

        // A row click outside the star opens the shop detail with that shop's id.
        row(shops, 1).itemView.performClick();
        assertEquals("102", shadowOf(list).getNextStartedActivity().getStringExtra("bundle_shop_ID"));
    }

    @Test
    public void tagListAndTheServersErrorsForAnUnknownCategoryOrFavourite() {
        startHomeScreen();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class);
        // Tag extras instead of category extras make the same activity list shops by tag.
        intent.putExtra("bundle_shop_list_tag", "1");
        intent.putExtra("bundle_shop_list_tag_name", "Kids");
        ShopListActivity byTag = Robolectric.buildActivity(ShopListActivity.class, intent).setup().get();
        assertEquals("Kids", text(byTag, R.id.tv_header_title));
        RecyclerView shops = byTag.findViewById(R.id.recyclerview);
        assertEquals("[Shop One, Toy Box, Dragon Palace]", names(shops, R.id.tv_shop_name).toString());

        // the favourite answer reaches the list's callback: a shop the server does not know
        ShopsFragment fragment = (ShopsFragment) byTag.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Setting the first loaded shop's id to 999 in the fragment's kept response makes the
        // favourite request name a shop the server does not know.
        fragment.getResultResponse().data.shopList.get(0).shopId = "999";
        row(shops, 0).itemView.findViewById(R.id.iv_shop_item_favourite).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("shop not found: 999", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clears the recorded dialog so the next wait sees only a new one.
        ShadowAlertDialog.reset();
        // Only a category id, 99, is passed; the server's error shows in a dialog and the list
        // never gets an adapter.
        ShopListActivity unknown = open(ShopListActivity.class, "bundle_shop_cat_id", "99");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("category not found: 99", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, ((RecyclerView) unknown.findViewById(R.id.recyclerview)).getAdapter());
    }

    @Test
    public void shopDetailShowsItsDataAndLinksToDialMapWebTagsAndOtherShops() {
        startHomeScreen();
        ShopDetailActivity detail = open(ShopDetailActivity.class, "bundle_shop_ID", "101");
        ViewPager images = detail.findViewById(R.id.vp_shop_detail);
        // The image pager gets its adapter once the detail answer arrives; two images means the
        // indicator shows.
        idleUntil(() -> images.getAdapter() != null);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.icon_indicator).getVisibility());
        assertEquals("Shop One", text(detail, R.id.tv_shop_detail_title));
        assertEquals("Fashion", text(detail, R.id.tv_shop_detail_type));
        assertEquals("10:00 - 22:00", text(detail, R.id.tv_shop_detail_time));
        assertEquals("Cash, Octopus, Visa", text(detail, R.id.tv_shop_detail_pay_method));
        assertEquals("Casual wear for the whole family.", text(detail, R.id.tv_shop_detail_info));

        // each number of "2345 6701/2345 6702" dials itself
        TextView tel = detail.findViewById(R.id.tv_shop_detail_tel);
        Spanned phones = (Spanned) tel.getText();
        URLSpan[] spans = phones.getSpans(0, phones.length(), URLSpan.class);
        assertEquals(2, spans.length);
        // Spans come back in text order; clicking the second must dial only that number.
        assertEquals("2345 6701", phones.subSequence(phones.getSpanStart(spans[0]), phones.getSpanEnd(spans[0])).toString());
        assertEquals("2345 6702", phones.subSequence(phones.getSpanStart(spans[1]), phones.getSpanEnd(spans[1])).toString());
        spans[1].onClick(tel);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number keeps its space in the tel: URI.
        assertEquals("tel:2345 6702", dial.getDataString());

        detail.findViewById(R.id.tv_shop_detail_location).performClick();
        // Clicking the location leaves its text as it was and opens the indoor map with the shop's
        // POI id.
        assertEquals("1/F, Shop 101", text(detail, R.id.tv_shop_detail_location));
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(IndoorMapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("poi-101", map.getStringExtra("bundle_navi_to_uuid"));

        detail.findViewById(R.id.tv_shop_detail_website).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), web.getComponent().getClassName());
        // The website opens in the in-app browser, on the shop's page in the current API language,
        // en.
        assertTrue(web.getStringExtra(AppConstants.BUNDLE_WEB_URL).endsWith("/mall.example/en/shop/101"));

        LinearLayout offers = detail.findViewById(R.id.ll_shop_detail_offers);
        assertEquals(2, offers.getChildCount()); // the live offer and its divider
        // PromotionsTest's text() finds the title view inside the offers layout.
        assertEquals("Shop One: 20% off jeans", text(offers, R.id.tv_offer_item_title));

        // The tag view's tv_tag opens a tag list with the tag's id and name as extras.
        TextView tag = detail.findViewById(R.id.tag_view).findViewById(R.id.tv_tag);
        assertEquals("Kids", tag.getText().toString());
        tag.performClick();
        Intent byTag = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), byTag.getComponent().getClassName());
        assertEquals("1", byTag.getStringExtra("bundle_shop_list_tag"));
        assertEquals("Kids", byTag.getStringExtra("bundle_shop_list_tag_name"));

        // you may also like: the other Fashion shop first, then other shops
        LinearLayout alsoLike = detail.findViewById(R.id.ll_shop_detail_also_like);
        assertEquals(3, alsoLike.getChildCount());
        // Clicking the first suggestion's image opens shop 102.
        alsoLike.getChildAt(0).findViewById(R.id.iv_landing_hotshop).performClick();
        assertEquals("102", shadowOf(detail).getNextStartedActivity().getStringExtra("bundle_shop_ID"));

        detail.findViewById(R.id.iv_shop_detail_share).performClick();
        // Sharing starts a chooser; the shared text is the EXTRA_TEXT of the intent wrapped in its
        // EXTRA_INTENT.
        String shared = shadowOf(detail).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The text holds title, address, phones and website in that order and ends with the shop's
        // web URL.
        assertTrue(shared, shared.startsWith("Shop One\nAddress: 1/F, Shop 101\nTel: 2345 6701/2345 6702\nWebsite: http"));
        assertTrue(shared, shared.endsWith("/mall.example/en/shop/101"));
    }

    @Test
    public void fixRatioImageViewTakesItsHeightFromItsWidthOrItsWidthFromItsHeight() {
        FixRatioImageView view = new FixRatioImageView(RuntimeEnvironment.getApplication());
        // setRatio gives height from width: an exact width of 400 with no height limit measures
        // 400 × 0.75 = 300 high.
        view.setRatio(0.75f);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(400, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());

        FixRatioImageView byHeight = new FixRatioImageView(RuntimeEnvironment.getApplication());
        // setWRatio gives width from height: an exact height of 200 measures 200 × 0.75 = 150
        // wide.
        byHeight.setWRatio(0.75f);
        byHeight.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(150, byHeight.getMeasuredWidth());
        assertEquals(200, byHeight.getMeasuredHeight());
    }

    @Test
    public void searchAsYouTypeListsMatchingShopsAndARowOpensItsDetail() {
        MainActivity main = startHomeScreen();
        // The header's search icon starts SearchActivity.
        main.findViewById(R.id.iv_header_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        EditText word = search.findViewById(R.id.et_search);
        RecyclerView results = search.findViewById(R.id.recyclerview_search);
        word.setText("龍宮"); // a Chinese name, searched in English
        View pb = search.findViewById(R.id.pb);
        // In English the Chinese name matches nothing, so once the request ends the results stay
        // hidden.
        idleUntil(() -> pb.getVisibility() == View.GONE);
        assertEquals(View.GONE, results.getVisibility());

        word.setText("coff"); // a keyword
        // Each text change sends a new search, so the wait is on the list showing again.
        idleUntil(() -> results.getVisibility() == View.VISIBLE);
        assertEquals("[Morning Cafe]", names(results, R.id.tv_shop_name).toString());
        word.setText("Shop T"); // a name
        // The wait checks both count and row text, because the list still shows the previous
        // result until the new answer arrives.
        idleUntil(() -> results.getAdapter().getItemCount() == 1 && "Shop Two".equals(text(row(results, 0).itemView, R.id.tv_shop_name)));
        // The click goes to ll_item_container inside the row, not the row view itself.
        row(results, 0).itemView.findViewById(R.id.ll_item_container).performClick();
        assertEquals("102", shadowOf(search).getNextStartedActivity().getStringExtra("bundle_shop_ID"));
        word.setText("zzz"); // no match: the last rows go
        idleUntil(() -> results.getVisibility() == View.GONE);
        assertEquals(0, results.getAdapter().getItemCount());

        word.setText(""); // no word, no results
        // Checked without waiting, so an empty word must clear and hide the list on the text
        // change itself.
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        // The API language is static; under tc the same Chinese word matches, and finally puts en
        // back for later tests.
        AppConstants.updateCurrentApiLanguage("tc");
        try {
            word.setText("龍宮");
            idleUntil(() -> results.getVisibility() == View.VISIBLE);
            assertEquals("[龍宮酒家]", names(results, R.id.tv_shop_name).toString());
        } finally {
            AppConstants.updateCurrentApiLanguage("en");
        }
    }

    @Test
    public void storyDetailShowsTheStoryAndItsShopLinks() {
        startHomeScreen();
        // Story 1 fills its own views and the linked shop's details into the shared shop-detail
        // views.
        StoryDetailActivity story = open(StoryDetailActivity.class, "bundle_story_ID", "1");
        ViewPager images = story.findViewById(R.id.vp_shop_detail);
        idleUntil(() -> images.getAdapter() != null);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals("Dim Sum Masters", text(story, R.id.tv_story_name));
        // trim() allows surrounding whitespace in the shown story text.
        assertEquals("Meet the chefs of Dragon Palace.", text(story, R.id.tv_story_detail).trim());
        assertEquals("Dragon Palace", text(story, R.id.tv_shop_detail_title));
        assertEquals("Chinese Cuisine", text(story, R.id.tv_shop_detail_type));
        assertEquals("2345 6801", text(story, R.id.tv_shop_detail_tel));

        // The shop title opens the linked shop 201, and the location opens the map at that shop's
        // POI.
        story.findViewById(R.id.tv_shop_detail_title).performClick();
        Intent shop = shadowOf(story).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("201", shop.getStringExtra("bundle_shop_ID"));
        story.findViewById(R.id.tv_shop_detail_location).performClick();
        assertEquals("poi-302", shadowOf(story).getNextStartedActivity().getStringExtra("bundle_navi_to_uuid"));

        // An unknown story id, 9, ends in the server's error dialog.
        open(StoryDetailActivity.class, "bundle_story_ID", "9");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("story not found: 9", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
