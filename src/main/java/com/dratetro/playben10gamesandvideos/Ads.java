/*
 * Wraps the mobile ads SDK using settings read from Preference. If no app id is configured, every
 * method does nothing and showInterstitial reports false. Banners go into a caller's layout and
 * are tracked so the activity's pause, resume and destroy callbacks can be forwarded to them.
 * Interstitials are loaded lazily and shown on a random roll. showInterstitial's boolean tells the
 * caller whether an ad just took the screen, so the caller can hold back its own action.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Random;

public class Ads
{
    private final Context context;
    private String interstitial;
    private InterstitialAd intersAd;
    private String banner;
    private final ArrayList<AdView> adList;
    private AdRequest adReq;
    private final Preference preference;
    /**
     * Set once in the constructor; while false, every public method is a no-op.
     */
    private boolean hasAd = false;
    /**
     * max bounds the random roll in showInterstitial and select is the roll that triggers an ad;
     * both are read from Preference at construction.
     */
    private final int max;
    private final int select;

    public Ads(Context context)
    {
        this.context = context;
        this.adList = new ArrayList<>();
        preference = new Preference(context);
        select = preference.select();
        String appId = preference.appid();
        max = preference.max();
        // Only with a non-empty app id are the unit ids read and the SDK initialised; one
        // AdRequest is built here and reused for every load.
        if (appId != null && !appId.isEmpty())
        {
            hasAd = true;
            this.interstitial = preference.interstitial();
            this.banner = preference.banner();
            MobileAds.initialize(context, appId);
            this.adReq = new AdRequest.Builder().build();
        }
    }

    private void banner(LinearLayout adrow)
    {
        if(hasAd)
        {
            AdView adview = new AdView(context);
            adview.setAdUnitId(banner);
            adview.setAdSize(AdSize.BANNER);
            adview.loadAd(adReq);
            adrow.addView(adview);
            adList.add(adview);
        }
    }

    /**
     * Each call adds a new AdView to adrow and records it in adList so the lifecycle methods below
     * reach it.
     */
    public void smartBanner(LinearLayout adrow)
    {
        if(hasAd)
        {
            AdView adview = new AdView(context);
            adview.setAdUnitId(banner);
            adview.setAdSize(AdSize.SMART_BANNER);
            adview.loadAd(adReq);
            adrow.addView(adview);
            adList.add(adview);
        }
    }

    /**
     * Creates the interstitial on first use; afterwards it calls loadAd again only while isLoaded
     * is false.
     */
    public void requestInterstitial()
    {
        if(hasAd)
        {
            if(intersAd!=null)
            {
                if (!intersAd.isLoaded())
                {
                    intersAd.loadAd(adReq);
                }
            }
            else
            {
                intersAd = new InterstitialAd(context);
                intersAd.setAdUnitId(interstitial);
                intersAd.loadAd(adReq);
            }
        }
    }

    /**
     * Acts only when the roll equals select. A loaded ad is then shown and the next one requested
     * at once, returning true. A missing or unloaded ad only triggers a load, and false is
     * returned.
     */
    public boolean showInterstitial()
    {
        if(hasAd)
        {
            int rand = randomInt(max);
            if (rand == select)
            {
                if (intersAd == null)
                {
                    requestInterstitial();
                }
                else
                {
                    if (intersAd.isLoaded())
                    {
                        intersAd.show();
                        intersAd.loadAd(adReq);
                        return true;
                    }
                    else
                    {
                        requestInterstitial();
                    }
                }
            }
        }
        return false;
    }

    private int randomInt(int maxInt)
    {
        // (maxInt - 1) + 1 is just maxInt, so the result lies in 1..maxInt: with max 5 and select
        // 3, an ad is attempted on about one call in five. maxInt must be positive, since nextInt
        // throws IllegalArgumentException otherwise.
        return new Random().nextInt((maxInt - 1) + 1) + 1;
    }

    public void onPause()
    {
        if (adList.size()>0)
        {
            for (int i=0; i<adList.size(); i++)
            {
                AdView adView = adList.get(i);
                if (adView!=null)
                {
                    adView.pause();
                }
            }
        }
    }

    public void onResume()
    {
        if (adList.size()>0)
        {
            for (int i=0; i<adList.size(); i++)
            {
                AdView adView = adList.get(i);
                if (adView!=null)
                {
                    adView.resume();
                }
            }
        }
    }

    public void onDestroy()
    {
        if (adList.size()>0)
        {
            for (int i=0; i<adList.size(); i++)
            {
                AdView adView = adList.get(i);
                if (adView!=null)
                {
                    adView.destroy();
                }
            }
            // Clearing after destroying makes later lifecycle calls skip these views.
            adList.clear();
        }
    }
}
