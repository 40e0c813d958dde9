// Stand-in for Google AdMob's banner AdView (R.id.adView in the layouts). The ad service is not
// reached: a load never fills, so the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No fill: nothing shows. */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void resume() {
    }
}
