/*
 * Defers leaving the editor until an interstitial ad is closed. At that point it puts the save
 * task's stored image path into the share intent as "final_images", starts that activity and then
 * finishes the editor.
 */
package app.ads.unified;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

import calrolix.autoblur.image.Adjust_Blur_Activity;

public final class ShareAfterAdListener extends AdListener {
    public final Adjust_Blur_Activity.SaveImageTask task;
    public final Intent shareIntent;

    public ShareAfterAdListener(Adjust_Blur_Activity.SaveImageTask saveImageTask, Intent intent) {
        this.task = saveImageTask;
        this.shareIntent = intent;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        this.shareIntent.putExtra("final_images", this.task.editor.savedImagePath);
        this.task.editor.startActivity(this.shareIntent);
        this.task.editor.finish();
    }
}
