/*
 * Exercises the S+ member screen under Robolectric against the TestServer rule. Login goes out as
 * a deep link to a rewards app, or to its store page when no app handles that link. The answer
 * comes back encrypted on the app's own callback link, either to a running screen or as the intent
 * that starts it. The screen then shows the member's details and QR code and keeps the token in
 * preferences. Crypto's encrypt and decrypt are used both to build callbacks and to read the
 * outgoing request.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblalio.android.Crypto;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class SPlusActivityTest {
    @Rule public TestServer testServer = new TestServer();

    /**
     * The member object is a static on the activity's companion, so it outlives any one activity;
     * clearing it before each test makes every test start as a fresh process with no member from
     * an earlier test.
     */
    @Before
    public void newProcess() {
        SPlusActivity.Companion.setSplusObj(null);
    }

    /** Makes an app able to open VIEW links of this scheme. */
    private static void install(String pkg, String scheme) {
        // Registers a fake component pkg.Main in the shadow package manager and attaches a VIEW
        // filter for the scheme to it; the component is added before its filter is attached, so
        // startActivity of such a link resolves to it.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity intents only match filters that include CATEGORY_DEFAULT, so
        // without it the fake app would never be chosen.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** The drawer's reward entry (hidden, still wired) opens the S+ screen. */
    private static ActivityController<SPlusActivity> openSPlus() {
        // Goes through the home screen's drawer and builds the screen from the intent that click
        // started, so it gets whatever extras MainActivity sends.
        MainActivity main = MainActivityTest.startHome();
        main.findViewById(R.id.tv_menu_reward).performClick();
        return Robolectric.buildActivity(SPlusActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(SPlusActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /** The rewards app's answer: the session, encrypted, on the app's own callback link. */
    private static Intent callback(String token) throws Exception {
        // The memberId and point values come back in the assertions below, e.g. point 2500 shows
        // as "Points: 2500".
        JSONObject session = new JSONObject().put("accessToken", token).put("memberId", "1001").put("point", "2500");
        // The ciphertext is URL-encoded because it goes into a query string, where reserved
        // characters would otherwise change when the link is parsed.
        String secret = URLEncoder.encode(Crypto.INSTANCE.encrypt(session.toString(), Crypto.AESKEY), "UTF-8");
        return new Intent(Intent.ACTION_VIEW, Uri.parse("oblaliomall://sreward?secret=" + secret));
    }

    @Test
    public void withoutTheRewardsAppLoginOpensTheStoreAndTheCallbackShowsTheMemberQrCode() throws Exception {
        // With checkActivities on, startActivity throws when nothing resolves the intent, so the
        // store link must resolve to the browser installed next.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only an https handler exists, so the rewards scheme cannot resolve and login falls back
        // to the store page.
        install("a.browser", "https");
        ActivityController<SPlusActivity> controller = openSPlus();
        SPlusActivity splus = controller.get();
        assertEquals(View.VISIBLE, splus.findViewById(R.id.view_splus_login).getVisibility());
        splus.findViewById(R.id.tv_splus_login).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.mis.sinorewards",
                shadowOf(splus).getNextStartedActivity().getDataString());

        Intent back = callback("splus-token-1001");
        // the manifest hands the callback link to this screen (singleTask: onNewIntent)
        assertEquals(SPlusActivity.class.getName(),
                splus.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // newIntent hands the link to the running instance instead of building a second screen.
        controller.newIntent(back);
        // The member details come from the test server asynchronously, so the checks wait for the
        // logged-in view first.
        idleUntil(() -> splus.findViewById(R.id.view_splus_logged_in).getVisibility() == View.VISIBLE);
        assertEquals("Amy Chan", text(splus, R.id.tv_splus_name));
        assertEquals("Points: 2500", text(splus, R.id.tv_splus_point));
        assertEquals("Member ID: SPLUS-MEMBER-1001", text(splus, R.id.tv_splus_memberid));
        assertEquals("Expiry date: 31 12 2099", text(splus, R.id.tv_splus_expiry_date));
        // The token from the decrypted callback is stored, which is what lets a later launch skip
        // login.
        assertEquals("splus-token-1001", PreferenceUtils.Companion.getSPlusToken(splus));

        // Reads the QR bitmap back out of the ImageView and decodes it with ZXing; it must hold
        // the member id shown above, not the access token.
        Bitmap qr = ((BitmapDrawable) ((ImageView) splus.findViewById(R.id.iv_splus_qrcode)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride of the width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns luminance into black and white before QRCodeReader looks for the
        // code.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("SPLUS-MEMBER-1001", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void aCallbackThatStartsTheScreenLogsIn() throws Exception {
        // Here the callback is the launching intent, so login must also work when the screen
        // starts from it rather than through onNewIntent.
        SPlusActivity splus = Robolectric.buildActivity(SPlusActivity.class, callback("splus-token-1001")).setup().get();
        idleUntil(() -> splus.findViewById(R.id.view_splus_logged_in).getVisibility() == View.VISIBLE);
        assertEquals("Amy Chan", text(splus, R.id.tv_splus_name));
    }

    @Test
    public void theDeepLinkSecretIsTheCallbackEncryptedWithTheSharedKey() throws Exception {
        // With a handler for the rewards scheme installed, login goes to the deep link instead of
        // the store.
        install("a.rewards", "sinorewards");
        SPlusActivity splus = openSPlus().get();
        splus.findViewById(R.id.tv_splus_login).performClick();
        Uri link = shadowOf(splus).getNextStartedActivity().getData();
        assertEquals("sinorewards://getMemberInfo", link.getScheme() + "://" + link.getHost());
        // getQueryParameter URL-decodes the secret before it is decrypted with the same shared
        // key.
        String request = Crypto.INSTANCE.decrypt(link.getQueryParameter("secret"), Crypto.AESKEY);
        assertEquals("oblaliomall://sreward", new JSONObject(request).getString("callbackUrl"));

        // a round trip gives the text back; another key or no ciphertext gives null
        String text = "{\"accessToken\":\"t\",\"memberId\":\"1\",\"point\":\"0\"}";
        assertEquals(text, Crypto.INSTANCE.decrypt(Crypto.INSTANCE.encrypt(text, Crypto.AESKEY), Crypto.AESKEY));
        assertNull(Crypto.INSTANCE.decrypt(Crypto.INSTANCE.encrypt(text, Crypto.AESKEY), "ANOTHER_KEY_1234"));
        assertNull(Crypto.INSTANCE.decrypt("not a ciphertext", Crypto.AESKEY));
        assertNull(Crypto.INSTANCE.decrypt(null, Crypto.AESKEY));
    }

    @Test
    public void aStoredTokenSkipsLoginUntilLogoutAndARejectedOneShowsLogin() {
        // A token stored before the screen opens makes it fetch the member for token 1002 straight
        // away.
        PreferenceUtils.Companion.setSPlusToken(RuntimeEnvironment.getApplication(), "splus-token-1002");
        SPlusActivity splus = openSPlus().get();
        idleUntil(() -> "Ben Wong".equals(text(splus, R.id.tv_splus_name)));
        splus.findViewById(R.id.tv_splus_logout).performClick();
        // Logout shows the login view again and stores an empty string, not null, as the token.
        assertEquals(View.VISIBLE, splus.findViewById(R.id.view_splus_login).getVisibility());
        assertEquals("", PreferenceUtils.Companion.getSPlusToken(splus));

        PreferenceUtils.Companion.setSPlusToken(splus, "expired-token");
        // Built without an intent, since only the stored token decides what this instance shows.
        SPlusActivity again = Robolectric.buildActivity(SPlusActivity.class).setup().get();
        // the login button is wired only when the member request comes back rejected
        idleUntil(() -> again.findViewById(R.id.tv_splus_login).hasOnClickListeners());
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_splus_login).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.view_splus_logged_in).getVisibility());
    }
}
