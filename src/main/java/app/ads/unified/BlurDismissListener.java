package app.ads.unified;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import calrolix.autoblur.image.Adjust_Blur_Activity;
import calrolix.autoblur.image.R;

/**
 * Shows the blurred portrait once the progress dialog closes.
 */
public final class BlurDismissListener implements DialogInterface.OnDismissListener {
    public final Adjust_Blur_Activity activity;
    public final Bitmap[] results;

    public BlurDismissListener(Adjust_Blur_Activity activity, Bitmap[] results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // results[0] is still null if the dialog closes before anything writes that slot. A null
        // bitmap then clears the view.
        this.activity.previewBitmap = this.results[0];
        // The Glide load of the unblurred portrait started in onCreate may still be pending; it is
        // cleared so that it cannot replace this result.
        Glide.with(this.activity).clear((ImageView) this.activity.findViewById(R.id.img_trimmed));
        ((ImageView) this.activity.findViewById(R.id.img_trimmed)).setImageBitmap(this.activity.previewBitmap);
    }
}
