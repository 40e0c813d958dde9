// Stand-in for the Facebook Audience Network SDK's Ad: what its listeners receive.
package com.facebook.ads;

public interface Ad {
}
