/*
 * Shows a two-column staggered grid of videos fetched from the wiki's video list API. The host
 * calls setAds and passes a "type" argument before the view is created. onCreateView then builds
 * the adapter and calls video(). video() picks a sort order from type, requests the list through
 * NetworkRetrofit and adds each video that has a videoId to the adapter. The progress bar shows
 * while the request runs and is hidden on both success and failure.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentVideos extends Fragment {

    private Context context;

    private NetworkRetrofit networkRetrofit;

    private ProgressBar progressBar;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private AdapterVideos adapter;

    /**
     * Sort selector read from the "type" argument: 0 gives recent, 1 trend and 2 popular.
     */
    private int type;

    /**
     * Handed to the adapter in onCreateView, so setAds has to run before the view is created for
     * the adapter to receive it.
     */
    private Ads ads;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_video, container, false);
        context = getContext();
        networkRetrofit = new NetworkRetrofit(context);

        progressBar = layout.findViewById(R.id.progressBar);
        RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new AdapterVideos(context, ads);
        recyclerView.setAdapter(adapter);


        // The fragment needs an arguments bundle; a missing "type" key reads as 0, which selects
        // the recent list.
        type = getArguments().getInt("type");
        video();


        return layout;
    }

    private void video() {
        progressBar.setVisibility(View.VISIBLE);
        String URL = null;
        // The three URLs differ only in sort; each asks for up to 100 detailed videos from the
        // jwplayer and youtube providers (the encoded providers[] parameter).
        switch (type) {
            case 0:
                URL = Utils.host() + "/wikia.php?controller=VideoHandler&method=getVideoList&format=json&providers%5B%5D=jwplayer&providers%5B%5D=youtube&detail=1&sort=recent&limit=100";
                break;
            case 1:
                URL = Utils.host() + "/wikia.php?controller=VideoHandler&method=getVideoList&format=json&providers%5B%5D=jwplayer&providers%5B%5D=youtube&detail=1&sort=trend&limit=100";
                break;
            case 2:
                URL = Utils.host() + "/wikia.php?controller=VideoHandler&method=getVideoList&format=json&providers%5B%5D=jwplayer&providers%5B%5D=youtube&detail=1&sort=popular&limit=100";
                break;
        }
        // A null param makes NetworkRetrofit issue a GET; the callback runs later, after
        // onCreateView has returned.
        networkRetrofit.call(URL, null).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progressBar.setVisibility(View.GONE);
                try {
                    String body = networkRetrofit.body(response);
                    if (body != null && !body.isEmpty() ) {
                        JSONObject jsonObject = new JSONObject(body);
                        if( Json.has(jsonObject, "videos") ) {
                            JSONArray jsonArray = jsonObject.getJSONArray("videos");
                            // A JSONException on one entry stops the loop; entries added before it
                            // stay in the adapter.
                            for (int i = 0 ; i < jsonArray.length(); i++) {
                                JSONObject video = jsonArray.getJSONObject(i);
                                // Entries without a non-empty videoId are skipped, since the
                                // adapter receives that id with each video.
                                if( Json.has(video, "videoId") ) {
                                    adapter.add(video, video.getString("videoId") );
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
                // A network failure only hides the spinner, leaving the grid as it was.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void setAds(Ads ads) {
        this.ads = ads;
    }

}
