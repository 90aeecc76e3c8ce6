// Stand-in for the mobile ads SDK's MobileAds: initialisation does nothing, as there is no ad
// service behind it.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds
{
    private MobileAds()
    {
    }

    public static void initialize(Context context, String applicationCode)
    {
    }
}
