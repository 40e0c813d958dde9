// Stand-in for Google AdMob's interstitial listener (a class: callers call super.onAdClosed()).
package unnamed;

public class InterstitialAdListener {
    public void onAdClosed() {
    }
}
