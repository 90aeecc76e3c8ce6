// Stand-in for the mobile ads SDK's AdMob mediation adapter: only a class to name in
// AdRequest.Builder.addNetworkExtrasBundle; it does nothing.
package com.google.ads.mediation.admob;

public class AdMobAdapter
{
}
