// Stand-in for the Facebook SDK's CallbackManager: the activity hands it every activity result,
// and it passes the one with a registered request code on to that request's handler.
package com.facebook;

import android.content.Intent;

public interface CallbackManager
{
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManagerImpl();
        }
    }
}
