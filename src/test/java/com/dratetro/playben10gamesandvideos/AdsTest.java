/*
 * Drives the Videos screen from a full launch through Host. The helper pins max and select in the
 * config and calls InterstitialAd.fill once per ad before Videos opens. Each test then checks
 * which of a tap, back and up the ad takes and which reach the screen.
 */
package com.dratetro.playben10gamesandvideos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

/** The interstitial rule, on the Videos screen: tried when the draw in 1..max equals select. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Stops the replacement after each test; the next Host call starts it again.
     */
    @After
    public void restoreReplacement() {
        ReplacementServer.stop();
    }

    private static Videos videos(int max, int select, int fills) throws Exception {
        Host.config().put("max", max).put("select", select);
        MainPage home = Host.home();
        for (int i = 0; i < fills; i++) {
            InterstitialAd.fill();
        }
        return VideosTest.videos(home);
    }

    @Test
    public void aShownInterstitialTakesATapBackAndUpAndTheNextBackLeaves() throws Exception {
        // With max = select = 1 the draw in 1..1 always matches. The three fills cover the tap,
        // back and up that the test expects the interstitial to take, so the second back finds
        // nothing left and finishes.
        Videos videos = videos(1, 1, 3);

        RecyclerView page = VideosTest.page(videos, 0);
        Host.tap(page, 0);
        assertNull(shadowOf(videos).getNextStartedActivity());

        videos.onBackPressed();
        assertFalse(videos.isFinishing());
        shadowOf(videos).clickMenuItem(android.R.id.home);
        assertFalse(videos.isFinishing());

        videos.onBackPressed();
        assertTrue(videos.isFinishing());
    }

    @Test
    public void aDrawOtherThanSelectLetsThePressThroughThoughAnAdIsLoaded() throws Exception {
        // A draw in 1..1 is always 1, never 2, so the loaded ad stays unshown and back finishes
        // Videos.
        Videos videos = videos(1, 2, 1);

        videos.onBackPressed();

        assertTrue(videos.isFinishing());
    }

    @Test
    public void aDrawWithNothingLoadedStartsALoadAndLetsThePressThrough() throws Exception {
        Videos videos = videos(1, 1, 0);
        // Nothing was loaded when Videos opened. This fill is what the load started by the back
        // press can pick up, so showInterstitial afterwards returns true.
        InterstitialAd.fill();

        videos.onBackPressed();

        assertTrue(videos.isFinishing());
        assertTrue(videos.ads.showInterstitial());
    }
}
