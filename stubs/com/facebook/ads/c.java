// Stand-in for the Facebook Audience Network SDK's AdChoices view (obfuscated name "c"): an
// empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class c extends View {
    public c(Context context, s ad, boolean expandable) {
        super(context);
    }
}
