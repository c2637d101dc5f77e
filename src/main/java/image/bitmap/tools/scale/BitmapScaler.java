package image.bitmap.tools.scale;

import android.graphics.Bitmap;

/**
 * Scales and crops bitmaps into new copies; the input is left as it is.
 */
public final class BitmapScaler {
    private BitmapScaler() {
    }

    /**
     * A filtered copy of round(width * ratio) x round(height * ratio).
     */
    public static Bitmap scale(Bitmap bitmap, float ratio, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), true);
    }

    public static Bitmap crop(Bitmap bitmap, int x, int y, int width, int height) {
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }
}
