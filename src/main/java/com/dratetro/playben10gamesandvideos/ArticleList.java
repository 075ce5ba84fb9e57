/*
 * Shows the articles of one wiki category in a two-column staggered grid and loads more pages as
 * the user scrolls. onCreate reads the title and thumbUrl extras, turns the title into the
 * category parameter and makes the first getArticleList call. Each response feeds AdapterArticle,
 * and if it carries an offset it arms the scroll listener for the next page. offset, onloading and
 * loadmore are the shared paging state, touched by the request callbacks and the scroll listener.
 * A given thumbnail is loaded into the collapsing toolbar and its palette tints the system bars.
 * Back and up first offer an interstitial.
 */
package com.dratetro.playben10gamesandvideos;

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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleList extends Header
{

    private String pathEncode;
    private Context context;
    private DisplayMetrics metrics;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private AdapterArticle adapter;
    private ProgressBar progressBar;
    private NetworkRetrofit networkRetrofit;
    private String title;
    private String thumbUrl;

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appbarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView thumb;

    /**
     * Paging cursor from the last response; null means the first page, so the first request
     * carries no offset parameter.
     */
    private String offset = null;
    /**
     * onloading is true while a request is in flight, and loadmore only after a response carried
     * an offset; the scroll listener needs loadmore set and onloading clear to request again.
     */
    private boolean onloading = false;
    private boolean loadmore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_list);
        context = this;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources resources = getResources();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.app_name));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        appbarLayout = findViewById(R.id.appbarLayout);
        // The app bar starts collapsed without animation; it is expanded only when a thumbnail
        // bitmap arrives in setThumb.
        appbarLayout.setExpanded(false, false);
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.setTitleEnabled(false);
        thumb = findViewById(R.id.thumb);

        LinearLayout adrow = findViewById(R.id.adView);
        networkRetrofit = new NetworkRetrofit(this);
        progressBar = findViewById(R.id.progressBar);

        RecyclerView recyclerview = findViewById(R.id.recyclerView);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(staggeredGridLayoutManager);
        // ads is not declared here, so it comes from Header and has to be set up by the time this
        // line runs.
        adapter = new AdapterArticle(this, ads);
        recyclerview.setAdapter(adapter);

        // Offline, only a toast appears: no ads, no request and no scroll listener are set up, so
        // the list stays empty.
        if (!Utils.online(this))
        {
            showToast(resources.getString(R.string.connection_error));
        }
        else
        {
            ads.smartBanner(adrow);
            ads.requestInterstitial();

            Intent myIntent = getIntent();
            this.title = myIntent.getStringExtra("title");
            toolbar.setTitle(this.title);
            this.thumbUrl = myIntent.getStringExtra("thumbUrl");
            if (this.thumbUrl != null && !this.thumbUrl.isEmpty())
            {
                setUpThumb();
            }
            // The title extra must be present, since pathEncode is derived from it. Example:
            // "Category:Alien Heroes" becomes "Alien_Heroes", Uri.encode leaves the underscore as
            // is, and the result is "Alien+Heroes". An underscore already in the title also ends
            // up as a plus.
            this.pathEncode = title.replace(" ", "_");
            this.pathEncode = this.pathEncode.replace("Category:", "");

            this.pathEncode = Uri.encode(pathEncode);
            this.pathEncode = this.pathEncode.replace("_", "+");

            getArticleList();

            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                }
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    // Runs on each scroll-state change and asks for more once the end is within 10
                    // items. With 8 children attached, first visible position 22 and 40 items, 8 +
                    // 22 + 10 = 40 >= 40 qualifies. Only the first span's position is used.
                    int visibleItemCount = staggeredGridLayoutManager.getChildCount();
                    int totalItemCount = staggeredGridLayoutManager.getItemCount();
                    int[] firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                    int pastVisiblesItems = 0;
                    if (firstVisibleItems != null && firstVisibleItems.length > 0)
                    {
                        pastVisiblesItems = firstVisibleItems[0];
                    }
                    if ( (visibleItemCount + pastVisiblesItems + 10) >= totalItemCount)
                    {
                        if (loadmore && !onloading)
                        {
                            getArticleList();
                        }
                    }
                }
            });
        }
    }

    private void getArticleList()
    {
        String url = Utils.host()+"/wikia.php?controller=ArticlesApi&method=getList&expand=true&namespaces=0%2C14&abstract=0&width=300&height=300&category="+pathEncode;
        if (offset!=null)
        {
            // offset is stored as the server returned it, so each request, a retry too, sends it
            // encoded once.
            url += "&offset="+Uri.encode(offset);
        }
        progressBar.setVisibility(View.VISIBLE);
        // Set before enqueueing so scroll events during the request cannot start a second one.
        onloading = true;
        networkRetrofit.call(url, null).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response)
            {
                progressBar.setVisibility(View.GONE);
                onloading = false;
                // loadmore is cleared first and set again only if this page has an offset, so
                // paging stops when the server omits it or the body is null.
                loadmore = false;
                try
                {
                    String api = networkRetrofit.body(response);
                    if (api!=null)
                    {
                        JSONObject obj = new JSONObject(api);
                        if (Json.has(obj, "items"))
                        {
                            JSONArray items = obj.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++)
                            {
                                JSONObject jobj = items.getJSONObject(i);
                                // Items without an id are skipped; the adapter also drops ids it
                                // already holds.
                                if (Json.has(jobj,"id"))
                                {
                                    adapter.add(jobj, jobj.getString("id"));
                                }
                            }
                        }
                        if (Json.has(obj, "offset"))
                        {
                            offset = obj.getString("offset");
                            loadmore = true;
                        }
                    }
                } catch (JSONException je) {
                    // A parse error midway keeps the items already added and leaves paging
                    // stopped, since loadmore was cleared above.
                    je.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                // loadmore and offset stay unchanged. If an earlier page armed paging, the next
                // qualifying scroll retries the same offset. A failed first page is not retried,
                // because loadmore starts false.
                onloading = false;
            }
        });
    }

    private void setUpThumb()
    {
        try {
            // DiskCacheStrategy.ALL caches both source data and decoded result. setThumb runs only
            // when a bitmap arrives, so a failed load leaves the bar collapsed.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this).asBitmap().load(this.thumbUrl).apply(requestOptions).into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition)
                {
                    if (bitmap != null)
                    {
                        setThumb(bitmap);
                    }
                }
            });
        }
        catch (IllegalArgumentException iae)
        {
            iae.printStackTrace();
        }
    }
    private void setThumb(final Bitmap bitmap)
    {
        thumb.setImageBitmap(bitmap);
        collapsingToolbarLayout.setTitleEnabled(true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For square or portrait images, a pre-scroll of a third of the screen height (640 px on a
        // 1920 px screen) is fed to the app bar behavior, partly collapsing the bar. Posting
        // defers it until this method, including setExpanded below, has finished.
        if (width <= height) {
            appbarLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int scrollAmount = metrics.heightPixels / 3;
                    AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appbarLayout.getLayoutParams()).getBehavior();
                    if (behavior != null)
                    {
                        behavior.onNestedPreScroll(coordinatorLayout, appbarLayout, null, 0, scrollAmount, new int[]{0, 0}, ViewCompat.TYPE_TOUCH);
                    }
                }
            });
        }
        appbarLayout.setExpanded(true, true);

        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette)
            {
                // Black is the fallback when the palette has no muted swatch; bar colours need API
                // 21 and are skipped on older devices.
                final int mutedColor = palette.getMutedColor(ContextCompat.getColor(context, android.R.color.black));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(mutedColor);
                    getWindow().setNavigationBarColor(mutedColor);
                }
                collapsingToolbarLayout.setTitle(title);
                appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    // The range is read on the first offset callback and cached, so later size
                    // changes of the bar are not picked up.
                    int mScrollRange = -1;
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
                    {
                        if (mScrollRange == -1) {
                            mScrollRange = appBarLayout.getTotalScrollRange();
                        }
                        // verticalOffset goes from 0 when expanded down to minus the scroll range
                        // when collapsed, so this is the distance left before full collapse. With
                        // a range of 600 and an offset of -450, 150 < 160 selects
                        // colorPrimaryDark; at 160 or more the muted colour returns.
                        if (mScrollRange + verticalOffset < 160) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                                getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                            }
                        }
                        else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(mutedColor);
                                getWindow().setNavigationBarColor(mutedColor);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // If an interstitial is shown, the activity stays open and true still consumes the
            // item; a later press finishes it unless another ad is rolled.
            if(!ads.showInterstitial())
            {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        // Banner views are destroyed before the activity itself.
        ads.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called; finish closes the activity only when no interstitial
        // took this press.
        if(!ads.showInterstitial())
        {
            finish();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
