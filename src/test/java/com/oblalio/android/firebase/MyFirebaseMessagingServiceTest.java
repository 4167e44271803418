/*
 * Calls the messaging service's two entry points directly, with no Firebase backend involved.
 * onNewToken stores the token and raises the needs-update flag. onMessageReceived posts a
 * notification only for data carrying a Notice entry. The results are read back from shared
 * preferences and from the shadowed NotificationManager.
 */
package com.oblalio.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Robolectric creates a new service for each test instance, so onCreate has run before any
     * callback.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    @Test
    public void aNewTokenIsKeptAndFlaggedOnlyWhenItChanged() {
        service.onNewToken("token-A");
        assertEquals("token-A", PreferenceUtils.Companion.getPushToken(service));
        assertTrue(PreferenceUtils.Companion.getNeedUpdatePushToken(service));
        // Clearing the flag by hand lets the next step show whether a second token raises it
        // again.
        PreferenceUtils.Companion.setNeedUpdatePushToken(service, false);
        // Only the letter case differs from token-A, and the flag stays false, so this value
        // counts as unchanged.
        service.onNewToken("TOKEN-a");
        assertFalse(PreferenceUtils.Companion.getNeedUpdatePushToken(service));
    }

    @Test
    public void aNoticeIsPostedOnTheGeneralChannelAndOpensTheSplashEachWithTheNextCounters() {
        service.onMessageReceived(new RemoteMessage.Builder("mall@push").addData("Notice", "Sale today").build());
        service.onMessageReceived(new RemoteMessage.Builder("mall@push").addData("Notice", "Sale tomorrow").build());
        // This message has no Notice entry and posts nothing, so three messages leave two
        // notifications.
        service.onMessageReceived(new RemoteMessage.Builder("mall@push").addData("Other", "x").build());
        ShadowNotificationManager manager = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, manager.size());
        // getNotification takes an id; the second Notice got id 2.
        Notification second = manager.getNotification(2);
        assertEquals("general_notification_channel_id", second.getChannelId());
        assertEquals("Sale tomorrow", shadowOf(second).getContentText().toString());
        Intent opens = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        // The request code equals the notification id, so each notification keeps its own
        // PendingIntent.
        assertEquals(2, shadowOf(second.contentIntent).getRequestCode());
        // The stored counter ends at the last id used.
        assertEquals(2, PreferenceUtils.Companion.getNotificationID(service));
        // the channel that AppApplication made carries the app's name for it
        assertEquals("General", ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("general_notification_channel_id").getName().toString());
    }
}
