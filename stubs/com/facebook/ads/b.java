// Stand-in for the Facebook Audience Network SDK's ad type (obfuscated name "b"): what its
// listeners receive.
package com.facebook.ads;

public interface b {
}
