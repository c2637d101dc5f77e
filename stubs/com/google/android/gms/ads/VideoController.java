/* Stand-in for Google Mobile Ads' VideoController (not served here): only its callback type. */
package com.google.android.gms.ads;

public final class VideoController {
    private VideoController() {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
