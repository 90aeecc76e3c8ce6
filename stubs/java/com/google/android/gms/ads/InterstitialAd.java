// Stand-in for the mobile ads SDK's InterstitialAd: a full-screen ad. Every request completes
// as a blank ad once the main looper gets to it after loadAd returns (isLoaded() turns true,
// then the listener's onAdLoaded runs). show() opens the stand-in AdActivity, whose closing
// reaches the listener's onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd
{
    // The ad whose AdActivity is open; AdActivity tells it when it goes away.
    static InterstitialAd showing;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context)
    {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        // The real InterstitialAd throws IllegalStateException when no ad unit id is set; this
        // stub loads anyway.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded = true;
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (!loaded)
            return;
        loaded = false;
        showing = this;
        Intent intent = new Intent(context, AdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void onClosed()
    {
        if (adListener != null)
            adListener.onAdClosed();
    }
}
