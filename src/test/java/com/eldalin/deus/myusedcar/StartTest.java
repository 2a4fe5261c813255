/*
 * Start-up tests. With its permissions granted, Splash starts HomeMenu and stores a device id; the
 * HomeMenu instance is then the app context, with the page at www6/index.html and three plugins
 * registered. The second test opens Splash from a CALL intent with a VIN and mileage. Splash
 * stores them and marks isfromAnotherApp, and on resume HomeMenu passes them to the page's
 * navigateFromTestHarness and clears the mark.
 */
package com.eldalin.deus.myusedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.eldalin.deus.myusedcar.screens.HomeMenu;
import com.eldalin.deus.myusedcar.screens.Splash;
import com.eldalin.deus.myusedcar.utils.MyUsedCarPreferences;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** J1 and J2: the launcher opens HomeMenu, which loads the page with the plugins registered. */
public class StartTest extends AppTestBase {

    /** What Splash asks for. */
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.MEDIA_CONTENT_CONTROL", "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAPTURE_AUDIO_OUTPUT", "android.permission.CAPTURE_VIDEO_OUTPUT",
            "android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    @Test
    public void splashOpensHomeMenuWhichLoadsThePage() {
        // Every permission Splash asks for is granted first, so it goes on to the next screen
        // without asking.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Three seconds of main-looper time let Splash's delayed start of HomeMenu run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeMenu.class.getName(), next.getComponent().getClassName());
        assertNotNull(MyUsedCarPreferences.readString(splash, MyUsedCarPreferences.Key.DEVICEID, null));

        // Utils holds the HomeMenu instance as its app context, the same object as home.
        assertSame(home, Utils.getAppContext());
        assertEquals("file:///android_asset/www6/index.html", appView.getUrl());
        assertNotNull(appView.getPluginManager().getPlugin("ModelController"));
        assertNotNull(appView.getPluginManager().getPlugin("PririlinServicePlugin"));
        assertNotNull(appView.getPluginManager().getPlugin("NetworkServicePlugin"));
    }

    @Test
    public void launchFromAnotherAppIsHandedToThePage() throws Exception {
        // The VIN and Mileage extras carry the values another app hands over.
        Intent call = new Intent("android.intent.action.CALL").putExtra("VIN", "1HGCM82633A004352")
                .putExtra("Mileage", "42000");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Splash splash = Robolectric.buildActivity(Splash.class, call).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Splash writes these to the default shared preferences, not through MyUsedCarPreferences.
        assertEquals("YES", PreferenceManager.getDefaultSharedPreferences(splash)
                .getString("isfromAnotherApp", ""));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash)
                .getString("VIN", "").equals("1HGCM82633A004352"));

        // HomeMenu, on resume, hands the VIN and mileage to the page.
        String calls = resumeAndCollectPageCalls("navigateFromTestHarness", 0);
        // Each value reaches the page with a leading space, as the expected call text shows.
        assertTrue(calls, calls.contains("navigateFromTestHarness(' 1HGCM82633A004352',' 42000')"));
        // The mark is reset to empty after the values are handed over.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(splash).getString("isfromAnotherApp", ""));
    }
}
