/*
 * Checks StackBlur on a hard black-to-white edge. A radius below one yields null. A radius of 3
 * returns a new bitmap in which alpha is untouched and red never falls across the edge, while the
 * input keeps its pixels.
 */
package app.blur.stack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackBlurTest {
    /** 20x3, black on the left half and white on the right, every pixel half transparent. */
    private static Bitmap edge() {
        Bitmap bitmap = Bitmap.createBitmap(20, 3, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 20; x++) {
                bitmap.setPixel(x, y, x < 10 ? Color.argb(128, 0, 0, 0) : Color.argb(128, 255, 255, 255));
            }
        }
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void radiusBelowOneGivesNull() {
        assertNull(StackBlur.blur(edge(), 0));
    }

    @Test
    public void sharpEdgeBecomesARampWithAlphaKeptAndInputUnchanged() {
        Bitmap input = edge();
        int[] before = pixels(input);
        int[] blurred = pixels(StackBlur.blur(input, 3));
        assertArrayEquals(before, pixels(input));

        int previous = -1;
        for (int x = 0; x < 20; x++) {
            // Row 1 is the middle row of the 20-wide image, so index 20 + x is column x.
            int pixel = blurred[20 + x];
            assertEquals(128, Color.alpha(pixel));
            assertTrue(Color.red(pixel) >= previous);
            previous = Color.red(pixel);
        }
        // Column 0 is ten columns from the first white one, beyond the radius of 3, so it stays
        // black, and column 19 likewise stays white. Column 9, beside the edge, must land strictly
        // between the two.
        assertEquals(0, Color.red(blurred[20]));
        assertEquals(255, Color.red(blurred[39]));
        int middle = Color.red(blurred[29]);
        assertTrue(middle > 0 && middle < 255);
    }
}
