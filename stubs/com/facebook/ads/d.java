// Stand-in for the Facebook Audience Network SDK's ad error (obfuscated name "d").
package com.facebook.ads;

public class d {
    public final int code;
    public final String message;

    public d(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
