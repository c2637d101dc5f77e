/*
 * Shows a short success toast once the media scanner has finished with a saved file.
 */
package app.ads.unified;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import calrolix.autoblur.image.Adjust_Blur_Activity;

public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final Adjust_Blur_Activity activity;

    public ScanCompletedListener(Adjust_Blur_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // The scan callback may arrive off the UI thread, so the toast is posted through
        // runOnUiThread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(ScanCompletedListener.this.activity, "Save Image Successfully..", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
