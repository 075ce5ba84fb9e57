/*
 * Walks the article side of the app through Host. A home tile opens a category as ArticleList, and
 * its tiles open ViewArticle with title, url and thumbUrl extras. The list loads more pages as it
 * scrolls and asks again after a failed page, and its header image tints the bars. Tests that want
 * an ad shown pin the draw with interstitialOnEveryDraw and call InterstitialAd.fill before the
 * press it should take.
 */
package com.dratetro.playben10gamesandvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * Base of the thumbnail URLs the replacement serves; each expected thumbUrl appends a file
     * name to it.
     */
    private static final String IMAGES = "https://ben10.wikia.com/images/";

    @After
    public void restoreReplacement() {
        ReplacementServer.stop();
    }

    /** Makes every draw try the interstitial, as a config with max = select = 1 does. */
    static void interstitialOnEveryDraw() throws Exception {
        Host.config().put("max", 1).put("select", 1);
    }

    /** Taps the home page's first tile, the Aliens category, and opens the list. */
    static ArticleList aliens(MainPage home) {
        Host.tap(home.findViewById(R.id.recyclerView), 0);
        return list(home);
    }

    /**
     * Host.next builds the screen that home started last, and settle waits for its first page of
     * items before the caller reads the grid.
     */
    private static ArticleList list(MainPage home) {
        ArticleList aliens = Host.next(home);
        Host.settle();
        return aliens;
    }

    @Test
    public void aTileOpensACategoryAsAListAndAnArticleAsAPage() {
        MainPage home = Host.home();

        Host.tap(home.findViewById(R.id.recyclerView), 0);
        // peek leaves the intent queued, so list(home) can still open the list from it.
        Intent list = shadowOf(home).peekNextStartedActivity();
        assertEquals(ArticleList.class.getName(), list.getComponent().getClassName());
        assertEquals("Category:Aliens", list.getStringExtra("title"));
        assertEquals("/wiki/Category:Aliens", list.getStringExtra("url"));
        assertEquals(IMAGES + "category.png", list.getStringExtra("thumbUrl"));

        ArticleList aliens = list(home);
        Host.tap(aliens.findViewById(R.id.recyclerView), 0);
        Intent page = shadowOf(aliens).getNextStartedActivity();
        assertEquals(ViewArticle.class.getName(), page.getComponent().getClassName());
        assertEquals("Diamondhead", page.getStringExtra("title"));
        assertEquals("/wiki/Diamondhead", page.getStringExtra("url"));
        assertEquals(IMAGES + "article.png", page.getStringExtra("thumbUrl"));
    }

    @Test
    public void aShownInterstitialTakesTheTap() throws Exception {
        interstitialOnEveryDraw();
        InterstitialAd.fill();
        MainPage home = Host.home();

        Host.tap(home.findViewById(R.id.recyclerView), 0);

        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theCategoryListPagesOnScrollUntilAReplyCarriesNoOffset() {
        ArticleList aliens = aliens(Host.home());
        RecyclerView grid = aliens.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Diamondhead", "Four Arms", "Grey Matter", "Heatblast", "Upgrade"), Host.titles(grid));

        // The scroll asks for the next page, which brings the two titles after Upgrade.
        grid.smoothScrollBy(0, 50);
        Host.settle();
        assertEquals(Arrays.asList("Diamondhead", "Four Arms", "Grey Matter", "Heatblast", "Upgrade", "Way Big", "XLR8"),
                Host.titles(grid));

        // After the second page, a further scroll sends no request and the count stays at seven,
        // so paging has ended.
        int requests = Host.server().requests();
        grid.smoothScrollBy(0, 50);
        Host.settle();
        assertEquals(requests, Host.server().requests());
        assertEquals(7, grid.getAdapter().getItemCount());
    }

    @Test
    public void aScrollAfterAFailedPageAsksForTheSameOffsetAgain() {
        ArticleList aliens = aliens(Host.home());
        RecyclerView grid = aliens.findViewById(R.id.recyclerView);
        // With the replacement stopped, the next page fails; the progress bar hiding marks the end
        // of that failed load.
        ReplacementServer.stop();

        grid.smoothScrollBy(0, 50);
        Host.until(() -> aliens.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Starts the replacement again. Getting exactly the seven titles shows the retry asked for
        // the same offset rather than skipping past it.
        Host.server();
        grid.smoothScrollBy(0, 50);
        Host.settle();

        assertEquals(Arrays.asList("Diamondhead", "Four Arms", "Grey Matter", "Heatblast", "Upgrade", "Way Big", "XLR8"),
                Host.titles(grid));
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a header tall enough to stay clear of the collapsed band
    public void theHeaderImageTintsTheBarsWithItsPalette() {
        ArticleList aliens = aliens(Host.home());
        ImageView thumb = aliens.findViewById(R.id.thumb);
        int dark = aliens.getResources().getColor(R.color.colorPrimaryDark);

        // The palette is read only after the image decodes, so the test waits for both a drawable
        // and a status bar colour other than colorPrimaryDark.
        Host.until(() -> thumb.getDrawable() != null && aliens.getWindow().getStatusBarColor() != dark);

        // Both bars take the same palette colour, and it is not opaque black.
        assertEquals(aliens.getWindow().getStatusBarColor(), aliens.getWindow().getNavigationBarColor());
        assertNotEquals(0xFF000000, aliens.getWindow().getStatusBarColor());
    }

    @Test
    public void backAndUpCloseTheListUnlessAnInterstitialShows() throws Exception {
        interstitialOnEveryDraw();
        MainPage home = Host.home();
        Host.tap(home.findViewById(R.id.recyclerView), 0);
        // The fill comes after the tap, so the tap's draw found nothing loaded and the list
        // opened. Back then takes the one fill, and up, with nothing loaded, closes the list.
        InterstitialAd.fill();
        ArticleList aliens = list(home);

        aliens.onBackPressed();
        assertFalse(aliens.isFinishing());

        shadowOf(aliens).clickMenuItem(android.R.id.home);
        assertTrue(aliens.isFinishing());
    }
}
