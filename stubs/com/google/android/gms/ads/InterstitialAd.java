// Stand-in for Google AdMob's InterstitialAd. The ad service is not reached: a load never
// fills, so the ad is never loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** The unit id names no ad here: nothing is requested. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Load: never fills. */
    public void loadAd(AdRequest request) {
    }

    /** Always false: no fill. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show, as the ad is never loaded. */
    public void show() {
    }

    /** Never called back: the ad is never shown, so it never closes. */
    public void setAdListener(AdListener listener) {
    }
}
