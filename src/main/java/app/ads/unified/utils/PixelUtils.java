package app.ads.unified.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Finds the subject of a picture. This stands in for the device's person-segmentation model,
 * which no package served here can run: the subject is every pixel whose colour lies farther than
 * a fixed threshold from the average colour of the picture's border (its outermost rows and
 * columns).
 */
public final class PixelUtils {
    /**
     * Euclidean distance in RGB beyond which a pixel no longer counts as background.
     */
    static final int THRESHOLD = 64;
    private static boolean initialized;

    private PixelUtils() {
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns width*height row-major ARGB: each subject pixel opaque in its own colour, each
     * background pixel 0.
     */
    public static int[] segment(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long red = 0;
        long green = 0;
        long blue = 0;
        int borderCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y == 0 || y == height - 1 || x == 0 || x == width - 1) {
                    int pixel = pixels[y * width + x];
                    red += (pixel >> 16) & 0xff;
                    green += (pixel >> 8) & 0xff;
                    blue += pixel & 0xff;
                    borderCount++;
                }
            }
        }
        int[] result = new int[pixels.length];
        long averageRed = red / borderCount;
        long averageGreen = green / borderCount;
        long averageBlue = blue / borderCount;
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            long dr = ((pixel >> 16) & 0xff) - averageRed;
            long dg = ((pixel >> 8) & 0xff) - averageGreen;
            long db = (pixel & 0xff) - averageBlue;
            if (dr * dr + dg * dg + db * db > (long) THRESHOLD * THRESHOLD) {
                result[i] = pixel | 0xff000000;
            }
        }
        return result;
    }

    /**
     * A bitmap of the same size holding the subject in its alpha channel.
     */
    public static Bitmap createMask(Bitmap bitmap) {
        return Bitmap.createBitmap(segment(bitmap), bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
    }
}
