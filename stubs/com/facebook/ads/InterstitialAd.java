// Stand-in for the Facebook Audience Network SDK's InterstitialAd.
// The ad service is not reached: there is never a fill, so the ad is never loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    /** Never fills. */
    public void loadAd() {
    }

    public void destroy() {
    }

    /** Always false. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing to show, as the ad is never loaded. */
    public void show() {
    }

    /** Never called back, as the ad is never shown. */
    public void setAdListener(InterstitialAdListener listener) {
    }
}
