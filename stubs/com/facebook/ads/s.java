// Stand-in for the Facebook Audience Network SDK's native banner ad (obfuscated name "s").
// The ad service is not reached: a load always reports a no-fill error to the listener, and
// the ad has no data.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class s implements b {
    private r listener;

    public s(Context context, String placementId) {
    }

    public void a(r listener) {
        this.listener = listener;
    }

    /** Load: posts the no-fill error on the main thread. */
    public void i() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(s.this, new d(1001, "No fill"));
            }
        });
    }

    /** Destroy. */
    public void b() {
    }

    /** Unregister view. */
    public void u() {
    }

    /** Has call to action. */
    public boolean k() {
        return false;
    }

    /** Advertiser name. */
    public String m() {
        return null;
    }

    /** Call to action. */
    public String n() {
        return null;
    }

    /** Social context. */
    public String o() {
        return null;
    }

    /** Sponsored label. */
    public String p() {
        return null;
    }

    /** Register the views for clicks. */
    public void a(View view, AdIconView iconView, List<View> clickableViews) {
    }
}
