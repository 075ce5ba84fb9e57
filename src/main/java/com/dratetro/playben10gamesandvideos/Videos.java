/*
 * Builds a tabbed video screen. When the device is online it loads ads and creates one
 * FragmentVideos page and one tab for each entry of the videos string array, then links the pager
 * and the tabs so each follows the other. When offline it only shows a connection-error toast and
 * leaves the pager without an adapter. Back and the toolbar home button both first offer an
 * interstitial, and close the activity with a slide transition only when none is shown.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Videos extends Header {

    /**
     * Kept as a field because the tab-selection listener built in onCreate reads it after onCreate
     * has returned.
     */
    private ViewPager viewPager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos);
        Resources resources = getResources();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        viewPager = findViewById(R.id.viewPager);
        LinearLayout adView = findViewById(R.id.adView);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        if (!Utils.online(this)) {
            showToast(resources.getString(R.string.connection_error));
        } else {
            ads.smartBanner(adView);
            ads.requestInterstitial();
            ArrayList<Fragment> fragments = new ArrayList<>();
            String[] videos = resources.getStringArray(R.array.videos);
            FragmentVideos fragment;
            Bundle bundle;
            // The loop index is both the fragment's "type" argument and the tab position, so page
            // i and tab i describe the same array entry; with three entries, tab 2 shows the
            // fragment built with type 2.
            for (int i = 0; i < videos.length; i++) {
                bundle = new Bundle();
                bundle.putInt("type", i);
                fragment = new FragmentVideos();
                fragment.setArguments(bundle);
                fragment.setAds(ads);
                fragments.add(fragment);
                // capitalize upper-cases only the first character, so "clips" becomes "Clips" and
                // the rest is unchanged.
                tabLayout.addTab(tabLayout.newTab().setText(StringUtils.capitalize(videos[i])));
            }
            PageAdapter pageAdapter =
                new PageAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pageAdapter);
            // Swiping the pager moves the tab indicator here, and the listener below moves the
            // pager when a tab is tapped; both are needed to keep them in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
                @Override public void onTabUnselected(TabLayout.Tab tab) { }
                @Override public void onTabReselected(TabLayout.Tab tab) { }
            });
        }
    }

    private void goToMainPage() {
        finish();
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
    }

    @Override public void onBackPressed() {
        // When showInterstitial returns true, this call leaves the activity open.
        if (!ads.showInterstitial()) goToMainPage();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (!ads.showInterstitial()) goToMainPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

}
