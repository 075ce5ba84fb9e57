/*
 * Tests MainActivity's launch against the replacement. A good config is stored in Preference and
 * leads to the home page; offline, the launch toasts and sends no request. A config with no entry
 * for this app leaves the launch screen up with a failure toast, and back on the launch screen
 * finishes it.
 */
package com.dratetro.playben10gamesandvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The application context, used to build Preference over the stored values and to reach the
     * ConnectivityManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreReplacement() {
        ReplacementServer.stop();
    }

    @Test
    public void launchStoresTheConfigAndOpensTheHomePageWithTheTopItems() {
        MainPage home = Host.home();

        Preference preference = new Preference(context);
        assertEquals("replacement-ads-app", preference.appid());
        assertEquals("replacement-interstitial-unit", preference.interstitial());
        assertEquals("replacement-player-key", preference.appkey());
        // The default draw is 1..3 against select 2, which is why the ad tests override both to 1.
        assertEquals(3, preference.max());
        assertEquals(2, preference.select());
        assertEquals(Arrays.asList("Category:Aliens", "Category:Characters", "Category:Villains", "Category:Episodes"),
                Host.titles(home.findViewById(R.id.recyclerView)));
    }

    @Test
    public void offlineTheLaunchShowsConnectionErrorAndRequestsNothing() {
        // Reading the count first also starts the replacement, so an unchanged count afterwards
        // shows the launch sent nothing.
        int requests = Host.server().requests();
        // With no active network the launch sees the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity launch = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        assertEquals(context.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, Host.server().requests());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void aConfigWithoutAppidKeepsTheLaunchScreen() throws Exception {
        // Dropping this app's whole entry leaves the config with no appid, and Preference then
        // reads back an empty appid.
        Host.server().data().getJSONObject("configs").remove(Utils.app());

        MainActivity launch = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        assertEquals(context.getString(R.string.preference_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertEquals("", new Preference(context).appid());
    }

    @Test
    public void backOnTheLaunchScreenLeaves() {
        MainActivity launch = Robolectric.buildActivity(MainActivity.class).setup().get();

        launch.onBackPressed();

        assertTrue(launch.isFinishing());
    }
}
