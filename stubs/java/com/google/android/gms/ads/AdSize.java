// Stand-in for the mobile ads SDK's AdSize: only the SMART_BANNER size the app asks for.
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize()
    {
    }
}
