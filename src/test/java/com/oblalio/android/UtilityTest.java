package com.oblalio.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UtilityTest {
    @Test
    public void initialConfigurationKeepsScreenDeviceAndAppFiguresAndTheDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        PreferenceUtils.Companion.setUDID(app, "");
        Utility.Companion.initialConfiguration(app);
        assertEquals(720, Configure.SCREEN_WIDTH);
        assertEquals(1280, Configure.SCREEN_HEIGHT);
        assertEquals(2.0f, Configure.SCREEN_DENSITY, 0f);
        assertEquals(Build.VERSION.RELEASE, Configure.SYSTEM_SDK_VERSION);
        assertEquals("1.0", Configure.APP_VERSION);
        assertEquals("Oblalio Mall", Configure.APP_NAME);
        assertEquals("0123456789abcdef", PreferenceUtils.Companion.getUDID(app));
        // a kept id stays, whatever the device says later
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba9876543210");
        Utility.Companion.initialConfiguration(app);
        assertEquals("0123456789abcdef", PreferenceUtils.Companion.getUDID(app));
        assertEquals(Math.round(15 * 2.0f), DimensionsKt.dp(15));
    }
}
