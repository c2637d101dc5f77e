/*
 * Video lifecycle callback whose end-of-video handler adds nothing beyond the base class behavior.
 */
package app.ads.unified;

import com.google.android.gms.ads.VideoController;

public final class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {
    public VideoEndCallback() {
    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
