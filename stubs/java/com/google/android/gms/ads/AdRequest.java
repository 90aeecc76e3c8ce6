// Stand-in for the mobile ads SDK's AdRequest: a request built by its Builder; the network
// extras are accepted and not used, as no ad service stands behind it.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest
{
    private AdRequest()
    {
    }

    public static final class Builder
    {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
