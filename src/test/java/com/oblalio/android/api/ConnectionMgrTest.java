/*
 * Runs ConnectionMgr.GeneralAsyncTask against the test server in four ways. There is a
 * parameterless GET parsed into a response class, a login sent with a params object, and a request
 * carrying a bearer header. A String result type gives the raw page, and a stopped server gives
 * null. Every task reports through one callback that stores the result and then sets done. fetch
 * runs the task and idles until done.
 */
package com.oblalio.android.api;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import com.oblalio.android.AppConstants;
import com.oblalio.android.Configure;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ConnectionMgrTest {
    @Rule public TestServer testServer = new TestServer();

    /**
     * Typed Object so that one field serves every response class.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Must be reset to false before a second fetch, or that fetch returns at once with the
     * previous result.
     */
    private final AtomicReference<Boolean> done = new AtomicReference<>(false);

    private <T> T fetch(ConnectionMgr.GeneralAsyncTask<T> task) {
        task.execute();
        // Returns only after the callback fired. The unchecked cast holds because the callback
        // stored the value produced for this task's type T.
        idleUntil(done::get);
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }

    private <T> ConnectionMgr.OnGettingDataDone<T> callback() {
        // result is set before done, so fetch never sees done without the value.
        return r -> { result.set(r); done.set(true); };
    }

    @Test
    public void getWithoutParamsParsesTheBodyIntoTheType() {
        String lang = AppConstants.getCurrAPILanguage();
        // The URL carries the current API language and the device id kept in preferences.
        String url = Configure.getLandingInfoApi(lang, PreferenceUtils.Companion.getUDID(RuntimeEnvironment.getApplication()));
        ApiResponseObject.LandingInfoData data = fetch(new ConnectionMgr.GeneralAsyncTask<>(url, null, ApiResponseObject.LandingInfoData.class, callback()));
        assertTrue(data.isStatusOK());
        assertEquals(2, data.data.alPromotions.size());
    }

    @Test
    public void paramsMakeItAFormPostAndHeadersAGet() {
        ApiResponseObject.ToiletLoginResult login = fetch(new ConnectionMgr.GeneralAsyncTask<>(Configure.getToiletApiLogin(),
                new ApiRequestObject.ToiletApiLoginParams(), ApiResponseObject.ToiletLoginResult.class, callback()));
        // The login's access token authorises the toilet request below.
        String token = login.data.access_token;
        assertTrue(token.length() > 0);

        done.set(false);
        ConnectionMgr.GeneralAsyncTask<ApiResponseObject.ToiletResult> toilets = new ConnectionMgr.GeneralAsyncTask<>(
                Configure.getToiletApiToilets(), null, ApiResponseObject.ToiletResult.class, callback());
        // A single Authorization pair with the bearer token, passed as a list of name/value Pairs.
        toilets.setHeader(new ArrayList<>(Collections.singletonList(new Pair<>("Authorization", "Bearer " + token))));
        assertTrue(fetch(toilets).data.size() > 0);
    }

    @Test
    public void aStringTypeGetsTheRawTextAndAFailureGetsNull() {
        String page = fetch(new ConnectionMgr.GeneralAsyncTask<>(Configure.getAboutUsURL(), null, String.class, callback()));
        assertTrue(page.contains("<html"));

        // With the server stopped, the request fails and the callback receives null instead of a
        // page.
        testServer.server.stop();
        done.set(false);
        assertNull(fetch(new ConnectionMgr.GeneralAsyncTask<>(Configure.getAboutUsURL(), null, String.class, callback())));
    }
}
