// Stand-in for the Facebook SDK's FacebookSdk: keeps the application id and context it is given;
// there is no service behind it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    private static String applicationId;
    private static Context applicationContext;

    private FacebookSdk()
    {
    }

    public static void setApplicationId(String id)
    {
        applicationId = id;
    }

    public static void sdkInitialize(Context context)
    {
        applicationContext = context.getApplicationContext();
    }
}
