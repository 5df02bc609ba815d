/*
 * Exercises each row of the More menu, reached from the home screen's header menu, by reporting
 * the action and data of the intent a tap starts. tap() starts MainActivity once per test and
 * reuses it for later taps. install() registers viewer activities so link resolution can be
 * steered: with checkActivities on, a link only opens if some installed activity handles its
 * scheme.
 */
package com.valdedor.homeshopping;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.valdedor.homeshopping.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The More menu, opened from the header menu. */
public class MoreMenuTest extends ShopTestCase {

    /**
     * Started by the first tap() of a test and reused by the taps after it.
     */
    private MainActivity activity;

    /** Opens header menu > More and taps the row; returns what it started, as text. */
    private String tap(int row) {
        if (activity == null) {
            activity = start(MainActivity.class, null);
        }
        activity.findViewById(R.id.headerMore).performClick();
        idle();
        ((ListView) shadowOf(latestDialog()).getView()).getChildAt(4).performClick();
        shadowOf((ListView) shadowOf(latestDialog()).getView()).performItemClick(row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // null when the tap started nothing, as when calling is not supported.
        return intent == null ? null : intent.getAction() + " " + intent.getData();
    }

    private static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs an app that views the scheme's links. */
    private static void install(String scheme) {
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity must exist before a filter can be attached to it; the filter takes VIEW
        // links of the given scheme in the default category, which startActivity requires.
        packageManager().addActivityIfNotPresent(viewer);
        packageManager().addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void aboutAndContactOpenTheContactPage() {
        // Rows 0 and 1 both open the same contact page.
        assertEquals("android.intent.action.VIEW http://shop.example/pages/Contact-Us.html", tap(0));
        assertEquals("android.intent.action.VIEW http://shop.example/pages/Contact-Us.html", tap(1));
    }

    @Test
    public void callUsDialsOnlyWithTelephony() {
        // With the telephony feature the row opens the dialer; without it the row starts nothing
        // and shows a message instead.
        packageManager().setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertEquals("android.intent.action.DIAL tel:00-000-000-000", tap(2));
        packageManager().setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertNull(tap(2));
        assertEquals("This device does not support calling feature.", latestMessage());
    }

    @Test
    public void facebookAppOrBrowserAndTwitter() throws Exception {
        // This makes starting an intent that no installed activity handles fail, so with only an
        // https handler the row gives the browser link, and adding an fb handler switches the same
        // row to the app link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install("https");
        assertEquals("android.intent.action.VIEW https://www.facebook.com/ExampleStorePage", tap(3));
        install("fb");
        assertEquals("android.intent.action.VIEW fb://profile/00000000000", tap(3));
        // Row 4 opens the Twitter page over https, which the installed https handler takes.
        assertEquals("android.intent.action.VIEW https://twitter.com/examplestore", tap(4));
    }
}
