/*
 * Applies a stack blur of the given radius to a mutable copy of the bitmap and returns the copy,
 * leaving the input bitmap as it was. Each colour channel becomes a weighted average of its
 * neighbours, with weights rising linearly to radius+1 at the centre. The blur runs first along
 * rows into three channel arrays and then along columns back into the pixel array. Running sums
 * are updated incrementally as the window slides, and a ring buffer holds the channel values
 * inside the window. Alpha is kept from the source, and a radius below 1 yields null.
 */
package app.blur.stack;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class StackBlur {
    public static final Bitmap blur(Bitmap bitmap, int radius) {
        Intrinsics.checkNotNullParameter(bitmap, "sentBitmap");
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        // Callers must handle null, since any radius below 1 returns no bitmap.
        if (radius < 1) {
            return null;
        }
        Intrinsics.checkExpressionValueIsNotNull(copy, "bitmap");
        int width = copy.getWidth();
        int height = copy.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        // div is the window width: radius 3 gives div 7.
        int div = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        // limits caches clamped neighbour positions, column indices in the horizontal pass and row
        // starts times width in the vertical pass.
        int[] limits = new int[Math.max(width, height)];
        // divSum equals radius+1, and its square is the total kernel weight: radius 2 gives
        // weights 1,2,3,2,1, which sum to 9 = 3*3.
        int divSum = (div + 1) >> 1;
        int divSumSquared = divSum * divSum;
        int tableSize = divSumSquared * 256;
        int[] divTable = new int[tableSize];
        // divTable turns any weighted sum of one 0–255 channel into its average by lookup instead
        // of division. A sum is at most 255*divSumSquared, so it always fits below tableSize =
        // 256*divSumSquared.
        for (int n = 0; n < tableSize; n++) {
            divTable[n] = n / divSumSquared;
        }
        // Ring buffer holding the r, g, b values currently inside the blur window
        int[][] stack = new int[div][];
        for (int n = 0; n < div; n++) {
            stack[n] = new int[3];
        }
        int radiusPlusOne = radius + 1;
        int index = 0;
        int rowStart = 0;
        // Horizontal pass: blur each row into the channel arrays
        for (int y = 0; y < height; y++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOut = 0;
            int greenOut = 0;
            int blueOut = 0;
            int redIn = 0;
            int greenIn = 0;
            int blueIn = 0;
            for (int offset = -radius; offset <= radius; offset++) {
                // Positions outside the row are clamped to the edge, so at x=0 the offsets
                // -radius..0 all read the first pixel of the row.
                int pixel = pixels[Math.min(widthMax, Math.max(offset, 0)) + index];
                int[] entry = stack[offset + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                // The weight is radius+1 minus the distance from the centre, for example 1,2,3,2,1
                // at radius 2.
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                // The out sums hold the centre and left half of the window, the in sums hold the
                // right half. Each step subtracts out and adds in, which moves every weight by one
                // position.
                if (offset > 0) {
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                } else {
                    redOut += entry[0];
                    greenOut += entry[1];
                    blueOut += entry[2];
                }
            }
            int stackPointer = radius;
            // Each step writes the averaged pixel, then slides the window right: the leftmost
            // entry leaves out, the pixel at x+radius+1 (clamped) enters in, and the new centre
            // moves from in to out.
            for (int x = 0; x < width; x++) {
                reds[index] = divTable[redSum];
                greens[index] = divTable[greenSum];
                blues[index] = divTable[blueSum];
                redSum -= redOut;
                greenSum -= greenOut;
                blueSum -= blueOut;
                // (stackPointer - radius + div) % div is the ring slot of the leftmost entry,
                // which is then overwritten by the incoming pixel.
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOut -= entry[0];
                greenOut -= entry[1];
                blueOut -= entry[2];
                if (y == 0) {
                    // Filled only on the first row, because the clamped column depends on x alone.
                    limits[x] = Math.min(x + radius + 1, widthMax);
                }
                int pixel = pixels[rowStart + limits[x]];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                redIn += entry[0];
                greenIn += entry[1];
                blueIn += entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer % div];
                redOut += entry[0];
                greenOut += entry[1];
                blueOut += entry[2];
                redIn -= entry[0];
                greenIn -= entry[1];
                blueIn -= entry[2];
                index++;
            }
            rowStart += width;
        }
        // Vertical pass: blur each column and write the result back into the pixels
        for (int x = 0; x < width; x++) {
            int offset = -radius;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOut = 0;
            int greenOut = 0;
            int blueOut = 0;
            int redIn = 0;
            int greenIn = 0;
            int blueIn = 0;
            // rowOffset starts at -radius*width, and Math.max(0, …) clamps rows above the top to
            // row 0.
            int rowOffset = offset * width;
            for (; offset <= radius; offset++) {
                int source = Math.max(0, rowOffset) + x;
                int[] entry = stack[offset + radius];
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += reds[source] * weight;
                greenSum += greens[source] * weight;
                blueSum += blues[source] * weight;
                if (offset > 0) {
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                } else {
                    redOut += entry[0];
                    greenOut += entry[1];
                    blueOut += entry[2];
                }
                // rowOffset stops advancing at the last row, so positions below the bottom repeat
                // the last row.
                if (offset < heightMax) {
                    rowOffset += width;
                }
            }
            int stackPointer = radius;
            int target = x;
            for (int y = 0; y < height; y++) {
                // Masking with ~0xffffff keeps the original alpha byte and replaces red, green and
                // blue with the column averages.
                pixels[target] = pixels[target] & ~0xffffff | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
                redSum -= redOut;
                greenSum -= greenOut;
                blueSum -= blueOut;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOut -= entry[0];
                greenOut -= entry[1];
                blueOut -= entry[2];
                if (x == 0) {
                    // In this pass limits holds the start index of row y+radius+1, clamped to the
                    // last row and filled during the first column.
                    limits[y] = Math.min(y + radiusPlusOne, heightMax) * width;
                }
                int source = limits[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                redIn += entry[0];
                greenIn += entry[1];
                blueIn += entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                redOut += entry[0];
                greenOut += entry[1];
                blueOut += entry[2];
                redIn -= entry[0];
                greenIn -= entry[1];
                blueIn -= entry[2];
                // target moves down one row within column x.
                target += width;
            }
        }
        // Only the pixel array is written back; the channel arrays were intermediate results of
        // the horizontal pass.
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }
}
