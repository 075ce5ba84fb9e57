/*
 * Shows one wiki article in a WebView under a collapsing toolbar whose header image and window
 * colors come from the article thumbnail. onCreate reads the title and an optional thumbnail URL
 * from the intent, then getArticle fetches the page HTML; when no thumbnail was passed, the
 * article id is taken from that HTML and getArticleInfo fetches the real title and thumbnail.
 * Links tapped in the page are caught by the inner client: article links are checked with
 * getArticle and opened in a new ViewArticle, and category links are checked with checkArticleList
 * and opened in ArticleList. The title and thumbUrl fields are shared and overwritten by these
 * callbacks.
 */
package com.dratetro.playben10gamesandvideos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewArticle extends Header {

    /**
     * Captures the shortest run of non-whitespace between "wgArticleId=" and the next comma; from
     * "wgArticleId=4821,wgX" the group is "4821".
     */
    private static final Pattern PATTERN_ARTICLE_ID = Pattern.compile("wgArticleId=([^\\s]*?),");

    private Context context;
    /**
     * Set from the intent and possibly replaced by getArticleInfo; the palette callback in
     * setThumb reads it when it runs, so it uses whichever value is current then.
     */
    private String title;
    /**
     * Null or empty means no thumbnail was passed, which is what makes getArticle look up the
     * article id.
     */
    private String thumbUrl;
    private Resources resources;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appbarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView thumb;
    private WebView webView;
    private NetworkRetrofit networkRetrofit;
    private ProgressBar progressBar;
    /**
     * Filled with the display size in onCreate; setThumb uses its height for the initial collapse
     * distance.
     */
    private DisplayMetrics metrics;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_article);
        context = this;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        resources = getResources();
        toolbar = findViewById(R.id.toolbar);
        // The app name is a placeholder title; it stays when offline, because the intent title is
        // applied only in the online branch.
        toolbar.setTitle(resources.getString(R.string.app_name));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        appbarLayout = findViewById(R.id.appbarLayout);
        // Starts collapsed with no animation and with the collapsing title off; setThumb turns
        // both on once a bitmap arrives, so pages without an image keep a plain toolbar.
        appbarLayout.setExpanded(false, false);
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.setTitleEnabled(false);
        thumb = findViewById(R.id.thumb);
        webView = findViewById(R.id.webView);
        LinearLayout adView = findViewById(R.id.adView);
        networkRetrofit = new NetworkRetrofit(this);
        progressBar = findViewById(R.id.progressBar);
        if (!Utils.online(this)) {
            showToast(resources.getString(R.string.connection_error));
        } else {
            ads.smartBanner(adView);
            ads.requestInterstitial();
            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            toolbar.setTitle(title);
            thumbUrl = intent.getStringExtra("thumbUrl");
            if (thumbUrl != null && !thumbUrl.isEmpty()) setUpThumb();
            // The page is requested only when the sign-in check passes; otherwise the screen keeps
            // just the toolbar, the banner and any thumbnail.
            if (Fandom.signed(context)) getArticle(title, false);
        }
    }

    /**
     * With checking true the response body is ignored and a new ViewArticle is opened for the
     * title, so any successful response counts as a valid link; an error status shows the
     * invalid-article toast.
     */
    private void getArticle(String title, final boolean checking) {
        // Spaces become underscores, which Uri.encode leaves unescaped, and then every underscore
        // becomes "+": "Main Page" yields "Main+Page". Underscores already in the title also
        // become "+".
        String encodeTitle = Uri.encode(title.replace(" ", "_")).replace("_", "+");
        String url = Utils.host() + "/wikia.php?controller=CuratedContent&method=getPage&page=" + encodeTitle;
        progressBar.setVisibility(View.VISIBLE);
        networkRetrofit.call(url, null).enqueue(new Callback<String>() {
            @Override public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressBar.setVisibility(View.GONE);
                if (checking && !response.isSuccessful()) {
                    showToast(resources.getString(R.string.invalid_article_url));
                } else if (checking) {
                    Intent intent = new Intent(context, ViewArticle.class);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right, R.anim.to_left);
                } else {
                    // A body that is not valid JSON or has no "html" key leaves the WebView empty,
                    // with no message.
                    try {
                        String body = networkRetrofit.body(response);
                        if (body != null) {
                            JSONObject jsonObject = new JSONObject(body);
                            if (Json.has(jsonObject, "html")) {
                                String html = jsonObject.getString("html");
                                // The id lookup runs only when no thumbnail came with the intent,
                                // and a missing id yields "" and skips it; the page is shown at
                                // once either way, without waiting for that second request.
                                if (thumbUrl == null || thumbUrl.isEmpty()) {
                                    String articleId = extractArticleId(html);
                                    if (!articleId.isEmpty()) getArticleInfo(articleId);
                                }
                                setWebView(html);
                            }
                        }
                    } catch (JSONException e) { e.printStackTrace(); }
                }
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                // A network failure shows a message only while checking; a failed page load is
                // silent.
                if (checking) showToast(resources.getString(R.string.invalid_article_url));
            }
        });
    }

    /**
     * Reads items[articleId] from the details response. A title there replaces the toolbar and
     * collapsing titles, and a thumbnail there replaces thumbUrl and starts loading it; each key
     * is checked on its own, so a response with only a thumbnail still sets the image.
     */
    private void getArticleInfo(String articleId) {
        progressBar.setVisibility(View.VISIBLE);
        String url = Utils.host() + "/wikia.php?controller=ArticlesApi&method=getDetails&ids=" + articleId;
        networkRetrofit.call(url, null).enqueue(new Callback<String>() {
            @Override public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressBar.setVisibility(View.GONE);
                try {
                    String body = networkRetrofit.body(response);
                    if (body != null) {
                        JSONObject jsonObject = new JSONObject(body);
                        if (Json.has(jsonObject, "items")) {
                            JSONObject items = jsonObject.getJSONObject("items");
                            if (Json.has(items, articleId)) {
                                JSONObject article = items.getJSONObject(articleId);
                                if (Json.has(article, "title")) {
                                    title = article.getString("title");
                                    if (title != null) {
                                        toolbar.setTitle(title);
                                        collapsingToolbarLayout.setTitle(title);
                                    }
                                }
                                if (Json.has(article, "thumbnail")) {
                                    thumbUrl = article.getString("thumbnail");
                                    if (thumbUrl != null) setUpThumb();
                                }
                            }
                        }
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * JavaScript is enabled and the client is installed before loading, so link taps from the
     * first render go through webViewClient; the HTML passes through HtmlUtils.processHtml and
     * loads with an empty base URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(String body) {
        HtmlUtils utils = new HtmlUtils();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new webViewClient());
        webView.loadDataWithBaseURL("", utils.processHtml(body), "text/html", "UTF-8", "");
    }

    /**
     * Used for namespace 14 links. It strips "Category:" and encodes the rest as getArticle does,
     * so "Category:Main Page" becomes "Main+Page". ArticleList opens only when the response has a
     * non-empty "items" array, and it receives the original title with its prefix. An empty list
     * or an unparseable body does nothing, while a network failure shows the invalid-link toast.
     */
    private void checkArticleList(String title) {
        String encodeTitle = Uri.encode(title.replace("Category:", "").replace(" ", "_")).replace("_", "+");
        String url = Utils.host() + "/wikia.php?controller=ArticlesApi&method=getList" + "&expand=true" +
            "&namespaces=0%2C14&abstract=0&width=300&height=300&category=" + encodeTitle;
        progressBar.setVisibility(View.VISIBLE);
        networkRetrofit.call(url, null).enqueue(new Callback<String>() {
            @Override public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressBar.setVisibility(View.GONE);
                try {
                    String body = networkRetrofit.body(response);
                    if (body != null) {
                        JSONObject jsonObject = new JSONObject(body);
                        if (Json.has(jsonObject, "items") &&
                            jsonObject.getJSONArray("items").length() > 0) {
                            Intent intent = new Intent(context, ArticleList.class);
                            intent.putExtra("title", title);
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_right, R.anim.to_left);
                        }
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                showToast(resources.getString(R.string.invalid_article_url));
            }
        });
    }

    /**
     * Intercepts every navigation in the WebView and routes it to this activity's own lookups.
     */
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links carry a JSON "params" query with the target title and namespace; links
            // without one, such as external or mailto: links, are ignored.
            Uri uri = Uri.parse(url);
            String parameters = uri.isHierarchical() ? uri.getQueryParameter("params") : null;
            if (parameters != null) {
                try {
                    JSONObject params = new JSONObject(parameters);
                    if (Json.has(params, "title") && Json.has(params, "ns")) {
                        String title = params.getString("title");
                        int ns = params.getInt("ns");
                        // Namespace 0 goes to getArticle in checking mode, which opens a new
                        // ViewArticle on success; namespace 14 goes to checkArticleList; any other
                        // namespace is ignored.
                        if (ns == 0) getArticle(title, true);
                        else if (ns == 14) checkArticleList(title);
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
            // Returning true for every URL means the WebView never navigates away from the loaded
            // article by itself.
            return true;
        }
    }

    private String extractArticleId(String html) {
        Matcher matcher = PATTERN_ARTICLE_ID.matcher(html);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Loads thumbUrl as a Bitmap with full disk caching and hands it to setThumb; an
     * IllegalArgumentException during setup is printed and no image is shown.
     */
    private void setUpThumb() {
        try {
            RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this).asBitmap().load(thumbUrl).apply(options).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (bitmap != null) setThumb(bitmap);
                }
            });
        } catch (IllegalArgumentException e) { e.printStackTrace(); }
    }

    private void setThumb(final Bitmap bitmap) {
        thumb.setImageBitmap(bitmap);
        collapsingToolbarLayout.setTitleEnabled(true);
        // Only tall or square images (width <= height) get the extra scroll. A posted runnable
        // feeds the app bar behavior a pre-scroll of one third of the screen height, 640 px on a
        // 1920 px display, so the header starts partly collapsed. Posting defers it until after
        // this method, including the setExpanded request below, has run.
        if (bitmap.getWidth() <= bitmap.getHeight()) {
            appbarLayout.post(new Runnable() {
                @Override public void run() {
                    int scrollAmount = metrics.heightPixels / 3;
                    CoordinatorLayout.LayoutParams params =
                        (CoordinatorLayout.LayoutParams) appbarLayout.getLayoutParams();
                    AppBarLayout.Behavior behavior =
                        (AppBarLayout.Behavior) params.getBehavior();
                    if (behavior != null)
                        behavior.onNestedPreScroll(coordinatorLayout, appbarLayout, null,
                            0, scrollAmount, new int[] {0, 0}, ViewCompat.TYPE_TOUCH);
                }
            });
        }
        appbarLayout.setExpanded(true, true);
        // Colors are picked asynchronously; the muted swatch, or black if there is none, tints the
        // status and navigation bars on Lollipop and later.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override public void onGenerated(@NonNull Palette palette) {
                final int defaultColor = ContextCompat.getColor(context, android.R.color.black);
                final int color = palette.getMutedColor(defaultColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(color);
                    getWindow().setNavigationBarColor(color);
                }
                collapsingToolbarLayout.setTitle(title);
                appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    // The total scroll range is read once, on the first offset event, and reused
                    // afterward.
                    int scrollRange = -1;
                    @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        if (scrollRange == -1) scrollRange = appBarLayout.getTotalScrollRange();
                        // scrollRange + verticalOffset is how much of the header still shows,
                        // since the offset runs from 0 when expanded to -scrollRange when
                        // collapsed. With a range of 600, an offset of -500 leaves 100, under 160,
                        // so the bars switch to colorPrimaryDark; an offset of -300 leaves 300 and
                        // restores the palette color.
                        if (scrollRange + verticalOffset < 160) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                int colorPrimaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
                                getWindow().setStatusBarColor(colorPrimaryDark);
                                getWindow().setNavigationBarColor(colorPrimaryDark);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(color);
                                getWindow().setNavigationBarColor(color);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same as back: finish only when no interstitial is shown; unlike Videos, no exit
            // animation is set.
            if (!ads.showInterstitial()) finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onDestroy() {
        // Ads get their cleanup call before the activity's own teardown.
        ads.onDestroy();
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        if (!ads.showInterstitial()) finish();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

}
