// Stand-in for the Facebook SDK's LoginManager. A login starts, for result, an activity for the
// implicit action LOGIN_ACTION under LOGIN_REQUEST_CODE; its answer comes back through the
// activity result handed to the CallbackManager that the callback was registered on:
// RESULT_OK calls onSuccess, RESULT_CANCELED onCancel, any other code onError. When no activity
// answers the action, the callback gets onError at once.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager
{
    public static final String LOGIN_ACTION = "com.facebook.stub.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager()
    {
    }

    public static synchronized LoginManager getInstance()
    {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback()
        {
            @Override
            public void onActivityResult(int resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_OK)
                    callback.onSuccess(new LoginResult());
                else if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else
                    callback.onError(new FacebookException("Login failed, result code " + resultCode));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        Intent intent = new Intent(LOGIN_ACTION);
        try
        {
            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        }
        catch (ActivityNotFoundException e)
        {
            // The real LoginManager throws a FacebookException when its login activity cannot
            // start; this stub passes the error to the last registered callback instead.
            if (callback != null)
                callback.onError(new FacebookException("No login screen: " + e.getMessage()));
        }
    }
}
