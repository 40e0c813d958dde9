// Stand-in for the Facebook Audience Network SDK's interstitial ad (obfuscated name "i").
// The ad service is not reached: there is never a fill, so the ad is never loaded.
package com.facebook.ads;

import android.content.Context;

public class i implements b {
    public i(Context context, String placementId) {
    }

    /** Load: never fills. */
    public void a() {
    }

    /** Destroy. */
    public void b() {
    }

    /** Is loaded: always false. */
    public boolean c() {
        return false;
    }

    /** Show: nothing to show, as the ad is never loaded. */
    public void d() {
    }

    /** Set listener: never called back, as the ad is never shown. */
    public void a(a listener) {
    }
}
