// Stand-in for Google AdMob's banner AdView (R.id.adView in the layouts). The ad service is not
// reached: a load never fills, so the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AdRequest;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Load: no fill, nothing shows. */
    public void a(AdRequest request) {
    }

    /** Pause. */
    public void b() {
    }

    /** Destroy. */
    public void c() {
    }

    /** Resume. */
    public void d() {
    }
}
