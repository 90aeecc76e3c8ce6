// Stand-in for the mobile ads SDK's AdListener: the ad events the app listens to, each doing
// nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdClosed()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }
}
