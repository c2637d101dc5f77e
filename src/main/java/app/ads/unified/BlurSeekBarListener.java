/*
 * Recomputes both blurred layers off the UI thread whenever the blur-strength slider moves. Each
 * progress change shows the activity's progress dialog and then starts a worker thread. The worker
 * blurs the high-resolution background with StackBlur and masks the portrait with applyBlurMask,
 * both at the slider value. It then sets a dismiss listener on that same dialog and dismisses it,
 * so the two image views are updated from the dismiss callback rather than directly from the
 * worker thread.
 */
package app.ads.unified;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.blur.stack.StackBlur;
import calrolix.autoblur.image.Adjust_Blur_Activity;
import calrolix.autoblur.image.R;
import calrolix.autoblur.image.Service.PortraitBlurService;

import kotlin.jvm.internal.Intrinsics;

public final class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Adjust_Blur_Activity activity;

    public BlurSeekBarListener(Adjust_Blur_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        if (seekBar != null) {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.show();
            }
            final Runnable blurRunnable = new Runnable() {
                @Override
                public final void run() {
                    // StackBlur.blur returns null for any progress below 1, so at slider position
                    // 0 blurredBackground is null and img_back is then cleared.
                    BlurSeekBarListener.this.activity.blurredBackground = PortraitBlurService.highResBitmap != null ? StackBlur.blur(PortraitBlurService.highResBitmap, progress) : null;
                    // The result sits in a one-element final array so the anonymous dismiss
                    // listener below can read the value computed on this thread.
                    final Bitmap[] results = {PortraitBlurService.portraitBitmap != null ? Adjust_Blur_Activity.applyBlurMask(BlurSeekBarListener.this.activity, PortraitBlurService.portraitBitmap, progress) : null};
                    ProgressDialog dismissedDialog = BlurSeekBarListener.this.activity.progressDialog;
                    if (dismissedDialog != null) {
                        dismissedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialogInterface) {
                                BlurSeekBarListener.this.activity.previewBitmap = results[0];
                                ((ImageView) BlurSeekBarListener.this.activity.findViewById(R.id.img_trimmed)).setImageBitmap(BlurSeekBarListener.this.activity.previewBitmap);
                                ((ImageView) BlurSeekBarListener.this.activity.findViewById(R.id.img_back)).setImageBitmap(BlurSeekBarListener.this.activity.blurredBackground);
                            }
                        });
                    }
                    // Dismissing must come after the listener is set, otherwise the views would
                    // not receive the new bitmaps.
                    if (BlurSeekBarListener.this.activity.progressDialog != null) {
                        BlurSeekBarListener.this.activity.progressDialog.dismiss();
                    }
                }
            };
            // Each progress event starts its own thread.
            new Thread(blurRunnable).start();
            return;
        }
        // Reached only with a null seekBar, which checkNotNullParameter refuses with a
        // NullPointerException.
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        throw null;
    }

    /**
     * The touch callbacks only enforce non-null arguments; all work happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }
}
