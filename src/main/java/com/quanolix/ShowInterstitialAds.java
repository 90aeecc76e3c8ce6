package com.quanolix;

import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one full-screen ad loaded and shows it at the points that call showInterstitial: at once
 * when asked to, otherwise on every SHOW_EVERY_CALLS-th call. Once the subscription is bought,
 * nothing is loaded or shown.
 */
public class ShowInterstitialAds
{
    private static final String TAG = "ShowInterstitialAds";
    // A call that does not force the ad shows it only on every this many calls.
    private static final int SHOW_EVERY_CALLS = 3;

    private static ShowInterstitialAds instance;

    private InterstitialAd interstitialAd;
    private int callCount;

    private ShowInterstitialAds()
    {
    }

    public static synchronized ShowInterstitialAds getInstance()
    {
        if (instance == null)
            instance = new ShowInterstitialAds();
        return instance;
    }

    private boolean isSubscriptionDone()
    {
        return MyApplication.getInstance().getSharedPreferences().getBoolean("IsSubscriptionDone", false);
    }

    /**
     * Starts loading an ad unless one is already loading or loaded. When the ad is closed or
     * fails to load, it is dropped; after a close the next one is loaded.
     */
    public void loadInterstitialAds()
    {
        // A non-null interstitialAd means an ad is loading or loaded, so at most one exists at a
        // time.
        if (isSubscriptionDone() || interstitialAd != null)
            return;

        final MyApplication myApplication = MyApplication.getInstance();
        final InterstitialAd ad = new InterstitialAd(myApplication);
        ad.setAdUnitId(myApplication.getInterstitialAdsId());
        ad.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // The identity check stops a listener of an ad that was dropped by resetAdInfo
                // from clearing or reloading the current one.
                if (interstitialAd == ad)
                {
                    interstitialAd = null;
                    loadInterstitialAds();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                Log.e(TAG, "onAdFailedToLoad: " + errorCode);
                // Nothing is reloaded after a failure. The next loadInterstitialAds call tries
                // again.
                if (interstitialAd == ad)
                    interstitialAd = null;
            }
        });
        // Set before loadAd, so a second call while this one loads returns early.
        interstitialAd = ad;

        // Same content rating limit as the banners.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "PG");
        ad.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    /**
     * showNow true shows a loaded ad at once. Otherwise the call is counted, and a loaded ad is
     * shown once SHOW_EVERY_CALLS calls have been counted; showing an ad starts the count anew.
     */
    public void showInterstitial(boolean showNow)
    {
        if (isSubscriptionDone())
            return;

        // Counted even when showNow is true and even when no ad gets shown.
        callCount++;
        // With SHOW_EVERY_CALLS at 3, calls 1 and 2 return here. Call 3 shows a loaded ad. If none
        // is loaded yet, the count keeps growing and every later call tries to show one.
        if (!showNow && callCount < SHOW_EVERY_CALLS)
            return;

        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            // The count restarts only when an ad is actually shown.
            callCount = 0;
            interstitialAd.show();
        }
    }

    /**
     * Drops the ad without detaching its listener. The identity checks make its later events do
     * nothing.
     */
    public void resetAdInfo()
    {
        callCount = 0;
        interstitialAd = null;
    }
}
