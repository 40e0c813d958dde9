// Stand-in for Google AdMob's InterstitialAd. The ad service is not reached: a load never
// fills, so the ad is never loaded.
package unnamed;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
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

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }
}
