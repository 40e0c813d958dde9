// Stand-in for Google AdMob's AdListener (a class: callers call super.onAdClosed()).
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
