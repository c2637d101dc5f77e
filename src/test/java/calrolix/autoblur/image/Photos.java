/*
 * Writes a test photo: a grey background with a red rectangle over the middle half in each
 * direction. It is always saved losslessly as PNG under the given name, whatever the extension.
 */
package calrolix.autoblur.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test photos: a plain grey background with a red figure in the middle.
 */
final class Photos {
    static final int BACKGROUND = Color.rgb(200, 200, 200);
    static final int FIGURE = Color.rgb(200, 30, 30);

    private Photos() {
    }

    static File write(File dir, String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint();
        paint.setColor(FIGURE);
        // For 600x800 the figure spans x 150 to 450 and y 200 to 600. The centre is therefore
        // figure, and every border pixel is background.
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
