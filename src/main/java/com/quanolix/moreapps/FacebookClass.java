/*
 * Shares a quote photo on Facebook once a login with a read permission succeeds. facebooklogin
 * sets the app id from MyApplication, starts the SDK, registers the login callback and begins the
 * login. Only onSuccess leads on to sharePhoto; cancelling or an error ends in a toast.
 * callbackManager is made once for each instance, and the owning activity has to pass its activity
 * results to it, or no callback runs.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.quanolix.MyApplication;

import java.util.Arrays;

/**
 * Shares a quote on Facebook: logs in first, then shares the quote's image with the quote text as
 * its caption. The login's answer arrives through the activity result, which the activity hands
 * to callbackManager.
 */
public class FacebookClass
{
    private static final String TAG = "FacebookClass";

    private final Activity activity;
    private final Context context;
    public CallbackManager callbackManager;

    public FacebookClass(Activity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
        callbackManager = CallbackManager.Factory.create();
    }

    public void facebooklogin(final String text, final int imageResId)
    {
        // The app id is set before sdkInitialize so the SDK starts with it.
        FacebookSdk.setApplicationId(MyApplication.getInstance().getFBAppID());
        FacebookSdk.sdkInitialize(context.getApplicationContext());

        // The callback captures text and imageResId, so they are still there for sharePhoto after
        // the login round trip.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                sharePhoto(text, imageResId);
            }

            @Override
            public void onCancel()
            {
                MyApplication.getInstance().displayToast(context, "Facebook login cancelled.", 0);
            }

            @Override
            public void onError(FacebookException error)
            {
                Log.e(TAG, "Facebook login error: " + error);
                MyApplication.getInstance().displayToast(context, "Facebook login failed: " + error.getMessage(), 0);
            }
        });
        // Only public_profile is requested; the posting itself goes through ShareDialog, not
        // through a publish permission.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    private void sharePhoto(String text, int imageResId)
    {
        // Decoded at full size from the resource id passed to facebooklogin.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), imageResId);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .setCaption(text)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog.show(activity, content);
    }
}
