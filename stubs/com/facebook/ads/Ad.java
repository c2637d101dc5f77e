/* Stand-in for Facebook Audience Network's Ad (an ad service, not rebuilt): the type alone. */
package com.facebook.ads;

public interface Ad {
}
