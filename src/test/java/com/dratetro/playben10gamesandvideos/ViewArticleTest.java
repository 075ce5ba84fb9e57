/*
 * Opens Heatblast from the Aliens list and checks its page. The HTML given to the WebView has
 * passed through HtmlUtils, and links go to the page's WebViewClient. An article link opens
 * ViewArticle after a network check, and a category link opens ArticleList only when the category
 * has items. Other links start nothing, and a check that cannot reach the server shows a toast.
 */
package com.dratetro.playben10gamesandvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.widget.ImageView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ViewArticleTest {

    @After
    public void restoreReplacement() {
        ReplacementServer.stop();
    }

    /** Home, the Aliens category, then its Heatblast tile. */
    private static ViewArticle heatblast() {
        ArticleList aliens = ArticlesTest.aliens(Host.home());
        // Position 3 of Diamondhead, Four Arms, Grey Matter, Heatblast is Heatblast.
        Host.tap(aliens.findViewById(R.id.recyclerView), 3);
        ViewArticle heatblast = Host.next(aliens);
        Host.settle();
        return heatblast;
    }

    private static String html(ViewArticle page) {
        // The last loadDataWithBaseURL call on the WebView holds the page HTML as HtmlUtils left
        // it.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the page's link with the given text, as the WebView hands it to the page's client. */
    private static void follow(ViewArticle page, String text) {
        // Finds the href of the first anchor whose text is exactly the given text; quote makes
        // that text match literally.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">" + Pattern.quote(text) + "</a>").matcher(html(page));
        assertTrue(link.find());
        WebView webView = page.findViewById(R.id.webView);
        // true means the client handled the URL itself, so the WebView does not navigate.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
    }

    @Test
    public void thePageHtmlReachesTheWebViewThroughHtmlUtils() {
        String html = html(heatblast());

        assertTrue(html.startsWith("<html"));
        assertTrue(html.contains("<div id=\"container\""));
        assertTrue(html.contains("<h2>Heatblast</h2><p>A Pyronite made of fire.</p>"));
        assertTrue(html.contains("</section></div><script src=\"file:///android_asset/monkeypatch.js\">"));
    }

    @Test
    public void anArticleLinkOpensItsPageOnceCheckedAndItsDetailsFillTitleAndThumbnail() {
        ViewArticle heatblast = heatblast();

        follow(heatblast, "Four Arms");
        // The check is a network call, so the intent exists only once settle returns.
        Host.settle();
        Intent intent = shadowOf(heatblast).peekNextStartedActivity();
        assertEquals("Four Arms", intent.getStringExtra("title"));
        // No thumbUrl travels with a link, so the new page fetches its details; waiting for a
        // drawable covers that fetch and the image load.
        assertNull(intent.getStringExtra("thumbUrl"));

        ViewArticle fourArms = Host.next(heatblast);
        Host.settle();
        CollapsingToolbarLayout bar = fourArms.findViewById(R.id.collapsingToolbarLayout);
        ImageView thumb = fourArms.findViewById(R.id.thumb);
        Host.until(() -> thumb.getDrawable() != null);
        assertEquals("Four Arms", bar.getTitle().toString());
        assertTrue(html(fourArms).contains("<h2>Four Arms</h2>"));
    }

    @Test
    public void aCategoryLinkOpensItsListOnlyWhenItHasItems() {
        ViewArticle heatblast = heatblast();

        follow(heatblast, "Category:Episodes");
        Host.settle();
        // Episodes has no items at the replacement, so its link opens nothing.
        assertNull(shadowOf(heatblast).getNextStartedActivity());

        follow(heatblast, "Category:Aliens");
        Host.settle();
        // getNextStartedActivity removes what it returns, so this sees only the start caused by
        // the Aliens link.
        Intent intent = shadowOf(heatblast).getNextStartedActivity();
        assertEquals(ArticleList.class.getName(), intent.getComponent().getClassName());
        assertEquals("Category:Aliens", intent.getStringExtra("title"));
    }

    @Test
    public void aLinkWithoutParamsLeadsNowhere() {
        ViewArticle heatblast = heatblast();
        WebView webView = heatblast.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The client takes both links, returning true, yet neither starts a screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/ben10"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:ben@example.com"));
        Host.settle();

        assertNull(shadowOf(heatblast).getNextStartedActivity());
    }

    @Test
    public void aCheckThatCannotReachTheServerShowsInvalidArticleUrl() {
        ViewArticle heatblast = heatblast();
        // The page is already open, so only the link check fails; until waits because the failure
        // and its toast arrive later.
        ReplacementServer.stop();

        follow(heatblast, "Four Arms");
        Host.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(heatblast.getString(R.string.invalid_article_url), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(heatblast).getNextStartedActivity());
    }
}
