/* Stand-in for Facebook Audience Network's AdError (an ad service, not rebuilt): the type alone. */
package com.facebook.ads;

public class AdError {
}
