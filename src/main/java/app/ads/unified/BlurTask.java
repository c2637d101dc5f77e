/*
 * Masks one bitmap with applyBlurMask at a given strength on whatever thread runs it, stores the
 * bitmap in slot 0 of the shared results array and then dismisses the supplied dialog. A dismiss
 * handler reading the same array, such as BlurDismissListener, sees the result only because the
 * store comes before dismiss.
 */
package app.ads.unified;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import calrolix.autoblur.image.Adjust_Blur_Activity;

public final class BlurTask implements Runnable {
    public final Adjust_Blur_Activity activity;
    public final Bitmap inputImage;
    public final ProgressDialog progressDialog;
    public final int strength;
    public final Bitmap[] results;

    public BlurTask(Adjust_Blur_Activity activity, Bitmap[] results, Bitmap inputImage, int strength, ProgressDialog progressDialog) {
        this.activity = activity;
        this.results = results;
        this.inputImage = inputImage;
        this.strength = strength;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        this.results[0] = Adjust_Blur_Activity.applyBlurMask(this.activity, this.inputImage, this.strength);
        this.progressDialog.dismiss();
    }
}
