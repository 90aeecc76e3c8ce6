// Stand-in for the mobile ads SDK's AdView: a banner that shows as a plain grey box. Every
// request completes as a blank ad: onAdLoaded of the listener set by then runs once the main
// looper gets to it after loadAd returns. destroy() stops a load that is still pending.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private static final int HEIGHT_DP = 50;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    private final Runnable loadDone = new Runnable()
    {
        @Override
        public void run()
        {
            if (!destroyed && adListener != null)
                adListener.onAdLoaded();
        }
    };

    public AdView(Context context)
    {
        super(context);
        setBackgroundColor(Color.GRAY);
        setMinimumHeight((int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density));
        // A smart banner spans the width of the screen.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        // The real AdView throws IllegalStateException when the ad size or ad unit id is unset;
        // this stub loads anyway.
        mainHandler.post(loadDone);
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void destroy()
    {
        destroyed = true;
        mainHandler.removeCallbacks(loadDone);
    }
}
