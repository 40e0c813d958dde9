// Stand-in for the Facebook Audience Network SDK's interstitial listener (obfuscated name "a").
package com.facebook.ads;

public interface a {
    /** Loaded. */
    void a(b ad);

    /** Error. */
    void a(b ad, d error);

    void b(b ad);

    void c(b ad);

    /** Dismissed. */
    void d(b ad);

    void e(b ad);
}
