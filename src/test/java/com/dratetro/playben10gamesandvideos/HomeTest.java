/*
 * Checks the home page after a full launch. The first child of its ad row is an AdView banner, and
 * its Videos button opens Videos. Back opens the toolbar's overflow menu, and its Exit item
 * finishes the screen.
 */
package com.dratetro.playben10gamesandvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void theHomePageShowsABannerAndItsVideosButtonOpensVideos() {
        MainPage home = Host.home();
        LinearLayout adRow = home.findViewById(R.id.adView);
        Button videos = home.findViewById(R.id.videos);

        assertTrue(adRow.getChildAt(0) instanceof AdView);
        assertEquals("Ben 10 Videos", videos.getText().toString());
        videos.performClick();
        assertEquals(Videos.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensTheMenuWhoseExitLeavesTheApp() {
        MainPage home = Host.home();
        Toolbar toolbar = home.findViewById(R.id.toolbar);

        home.onBackPressed();
        // Turns the looper so any work posted by the press runs before the toolbar is asked
        // whether its menu shows.
        Host.settle();
        assertTrue(toolbar.isOverflowMenuShowing());

        assertTrue(shadowOf(home).clickMenuItem(R.id.exit));
        assertTrue(home.isFinishing());
    }
}
