/*
 * Home screen listing the wiki's top articles in a two-column staggered grid, with a banner, an
 * interstitial request and a button that opens the Videos screen. onCreate sets up the toolbar,
 * adapter and button first. Network work starts only when Utils.online is true, and both the
 * article fetch and the button's navigation also require Fandom.signed. getArticle requests the
 * top articles through NetworkRetrofit and adds each item with an id to the adapter, showing the
 * progress bar until the request ends.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainPage extends Header {

    private Context context;

    private NetworkRetrofit networkRetrofit;

    private Toolbar toolbar;
    private ProgressBar progressBar;

    private AdapterArticle adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.main_page );

        toolbar = findViewById(R.id.toolbar);
        context = this;
        Resources resources = getResources();


        // The toolbar becomes the action bar, so its icon and the overflow menu that Back opens
        // are available.
        setSupportActionBar( toolbar );
        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_pages_white));
        }
        networkRetrofit = new NetworkRetrofit( this );

        progressBar = findViewById( R.id.progressBar );
        LinearLayout adView = findViewById( R.id.adView );
        RecyclerView recyclerView = findViewById( R.id.recyclerView );
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter receives whatever the inherited ads field holds after super.onCreate; the
        // same object later loads the banner and interstitial.
        adapter = new AdapterArticle( this, ads );
        recyclerView.setAdapter( adapter );


        AppCompatButton videos = findViewById(R.id.videos);
        // The label is the app name and the videos string, joined by a space.
        videos.setText(resources.getString(R.string.app_name) + " " + resources.getString(R.string.videos));


        // When offline, no ads load, no articles are fetched and the button gets no listener, so
        // tapping it does nothing.
        if ( !Utils.online( this ) ) {
            showToast(resources.getString(R.string.connection_error));
        } else {
            ads.smartBanner( adView );
            ads.requestInterstitial();
            if( Fandom.signed( context ) ) {
                getArticle();
            }
            videos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-in is checked again at click time, not only at start.
                    if( Fandom.signed(context) ) {
                        Intent intent = new Intent(context, Videos.class );
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_right, R.anim.to_left);
                    }
                }
            });
        }
    }

    private void getArticle() {
        progressBar.setVisibility(View.VISIBLE);
        // Asks for expanded top articles with 250 by 250 images; namespaces=14 is passed as given.
        String URL = Utils.host() + "/wikia.php?controller=ArticlesApi&method=getTop&expand=true&abstract=0&namespaces=14&width=250&height=250";
        networkRetrofit.call(URL, null).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressBar.setVisibility(View.GONE);
                try {
                    String body = networkRetrofit.body( response );
                    // A null body means nothing usable came back. A whitespace-only body trims to
                    // an empty string, fails in the JSONObject constructor and lands in the catch.
                    if( body != null ) {
                        JSONObject jsonObject = new JSONObject( body );
                        if( Json.has( jsonObject,"items" ) ) {
                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Items without a non-empty id are skipped; a JSONException stops
                                // the loop but keeps the items already added.
                                if( Json.has(item, "id") ) {
                                    adapter.add( item, item.getString("id") );
                                }

                            }
                        }
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText( this, message, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onBackPressed() {
        // Back opens the toolbar's overflow menu instead of leaving the screen.
        toolbar.showOverflowMenu();
    }


}
