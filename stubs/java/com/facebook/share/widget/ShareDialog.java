// Stand-in for the Facebook SDK's ShareDialog: there is no service to post to, so it only keeps
// the last content it was asked to share, for getLastShared() to give back.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog
{
    private static SharePhotoContent lastShared;

    private ShareDialog()
    {
    }

    public static void show(Activity activity, SharePhotoContent content)
    {
        lastShared = content;
    }

    public static SharePhotoContent getLastShared()
    {
        return lastShared;
    }
}
