/*
 * Checks two behaviours of the application object: the analytics opt-out follows the
 * analitycsTracking preference, both as it changes and on onCreate, and shouldShowAd follows a
 * call counter that keeps counting while ads are removed.
 */
package it.belrolio.simulator;

import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BelrolioSimulatorAppTest {

    @Test
    public void analyticsOptOutFollowsTheTrackingPreference() {
        BelrolioSimulatorApp app = (BelrolioSimulatorApp) RuntimeEnvironment.getApplication();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        assertFalse(analytics.getAppOptOut());

        // SharedPreferences holds change listeners only weakly, so forcing a collection first
        // makes the next asserts fail if the app keeps no strong reference to its listener.
        System.gc();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("analitycsTracking", false).commit();
        assertTrue(analytics.getAppOptOut());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("analitycsTracking", true).commit();
        assertFalse(analytics.getAppOptOut());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("analitycsTracking", false).commit();
        app.onCreate();
        assertTrue(analytics.getAppOptOut());
    }

    @Test
    public void adsShowOnTheThirdCallThenEveryFourth() {
        BelrolioSimulatorApp app = (BelrolioSimulatorApp) RuntimeEnvironment.getApplication();
        // Trace: calls 1 and 2 give false, call 3 true, calls 4 to 6 false and call 7 true, a
        // period of four.
        boolean[] expected = {false, false, true, false, false, false, true, false};
        for (boolean show : expected)
            assertEquals(show, app.shouldShowAd());
    }

    @Test
    public void removedAdsShowNoneWhileTheCounterAdvances() {
        BelrolioSimulatorApp app = (BelrolioSimulatorApp) RuntimeEnvironment.getApplication();
        app.setRemovedAds(true);
        // These are calls 1 to 3; the third would have shown an ad, so after re-enabling, calls 4
        // to 6 are false and call 7 is the next true.
        for (int i = 0; i < 3; i++)
            assertFalse(app.shouldShowAd());
        app.setRemovedAds(false);
        assertFalse(app.shouldShowAd());
        assertFalse(app.shouldShowAd());
        assertFalse(app.shouldShowAd());
        assertTrue(app.shouldShowAd());
    }
}
