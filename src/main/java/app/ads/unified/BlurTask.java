package app.ads.unified;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import calrolix.autoblur.image.Adjust_Blur_Activity;

/**
 * Computes one blurred bitmap off the UI thread and puts it in a shared array supplied by the
 * caller.
 */
public final class BlurTask implements Runnable {
    public final Adjust_Blur_Activity activity;
    public final Bitmap inputImage;
    public final ProgressDialog progressDialog;
    public final int strength;
    public final Bitmap[] results;

    public BlurTask(Adjust_Blur_Activity adjust_Blur_Activity, Bitmap[] bitmapArr, Bitmap bitmap, int i, ProgressDialog progressDialog) {
        this.activity = adjust_Blur_Activity;
        this.results = bitmapArr;
        this.inputImage = bitmap;
        this.strength = i;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        // Slot 0 is written before the dialog is dismissed, so a dismiss listener that reads the
        // array sees the new bitmap.
        this.results[0] = Adjust_Blur_Activity.applyBlurMask(this.activity, this.inputImage, this.strength);
        this.progressDialog.dismiss();
    }
}
