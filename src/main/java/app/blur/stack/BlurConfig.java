package app.blur.stack;

import android.graphics.Bitmap;

import e.d.a.a;

/**
 * Keeps no state. The constructor only refuses a null bitmap.
 */
public final class BlurConfig {
    public BlurConfig(int radius, Bitmap bitmap) {
        if (bitmap == null) {
            a.a("bitmap");
            throw null;
        }
    }
}
