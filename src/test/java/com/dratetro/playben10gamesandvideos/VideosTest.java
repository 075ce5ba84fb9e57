/*
 * Drives the Videos screen reached from the home page's button. There are three tabs, each a
 * PageAdapter page listing the same four videos in its own order, and tabs and pager follow each
 * other both ways. A tapped video opens VideoPlayer, which cues and plays it and releases the
 * player on back. With no appkey in the config, no player starts.
 */
package com.dratetro.playben10gamesandvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @After
    public void restoreReplacement() {
        ReplacementServer.stop();
    }

    /** The home page's Videos button. */
    static Videos videos(MainPage home) {
        // AdsTest reuses this helper after setting its own config and fills.
        home.findViewById(R.id.videos).performClick();
        Videos videos = Host.next(home);
        Host.settle();
        return videos;
    }

    static RecyclerView page(Videos videos, int position) {
        ViewPager pager = videos.findViewById(R.id.viewPager);
        // getView is null until the pager has created that page. By default it builds only the
        // current page and its neighbours, so page 2 is read after the pager has moved there.
        return ((PageAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void eachTabListsTheVideosInItsOwnSortAndTabsFollowThePager() {
        Videos videos = videos(Host.home());
        TabLayout tabs = videos.findViewById(R.id.tabLayout);
        ViewPager pager = videos.findViewById(R.id.viewPager);

        assertEquals(3, tabs.getTabCount());
        List<String> names = Arrays.asList("Recent", "Trend", "Popular");
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Heatblast at full heat", "Gwen's spells", "The Omnitrix", "Vilgax returns"),
                Host.titles(page(videos, 0)));

        // Setting the pager should select the matching tab, and selecting a tab below should move
        // the pager in turn.
        pager.setCurrentItem(1);
        Host.settle();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(Arrays.asList("The Omnitrix", "Heatblast at full heat", "Vilgax returns", "Gwen's spells"),
                Host.titles(page(videos, 1)));

        tabs.getTabAt(2).select();
        Host.settle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("Vilgax returns", "The Omnitrix", "Gwen's spells", "Heatblast at full heat"),
                Host.titles(page(videos, 2)));
    }

    @Test
    public void aVideoOpensThePlayerThatCuesAndPlaysItUntilBackReleasesIt() {
        Videos videos = videos(Host.home());

        // The first tile of Recent is "Heatblast at full heat"; its intent carries the video id,
        // not the title.
        Host.tap(page(videos, 0), 0);
        Intent intent = shadowOf(videos).peekNextStartedActivity();
        assertEquals("heatblast-fire", intent.getStringExtra("videoId"));
        VideoPlayer player = Host.next(videos);
        Host.settle();

        // getPlayer gives the player the view holds; it stays null when the player never started,
        // as the last test expects.
        YouTubePlayerView.Player youTubePlayer = ((YouTubePlayerView) player.findViewById(R.id.youTubePlayerView)).getPlayer();
        assertEquals("heatblast-fire", youTubePlayer.getVideoId());
        assertTrue(youTubePlayer.isPlaying());

        player.onBackPressed();
        assertTrue(youTubePlayer.isReleased());
        assertTrue(player.isFinishing());
    }

    @Test
    public void withNoStoredAppkeyThePlayerFailsToStartAndNothingPlays() throws Exception {
        Host.config().remove("appkey");
        Videos videos = videos(Host.home());

        Host.tap(page(videos, 0), 0);
        VideoPlayer player = Host.next(videos);
        Host.settle();

        assertNull(((YouTubePlayerView) player.findViewById(R.id.youTubePlayerView)).getPlayer());
    }
}
