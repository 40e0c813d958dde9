// Stand-in for the Facebook Audience Network SDK's native-ad listener (obfuscated name "r").
package com.facebook.ads;

public interface r {
    /** Loaded. */
    void a(b ad);

    /** Error. */
    void a(b ad, d error);

    void b(b ad);

    void c(b ad);

    void e(b ad);
}
