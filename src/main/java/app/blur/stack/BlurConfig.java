/*
 * Holds no state: the constructor only rejects a null bitmap and keeps neither argument.
 */
package app.blur.stack;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class BlurConfig {
    public BlurConfig(int labelId, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
    }
}
