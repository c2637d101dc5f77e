/*
 * Takes an image path from the "raw_images" extra, decodes the image, builds a mask with
 * PixelUtils and makes transparent every image pixel that the mask leaves out. The result goes
 * into the static portraitBitmap field and is written as a PNG under the app's external data
 * folder. Afterwards the service sends a local "PotraitFinished" broadcast, loads a larger copy of
 * the image into highResBitmap and starts Adjust_Blur_Activity. Each step reads the fields that
 * earlier steps set, so the steps must run in this order.
 */
package calrolix.autoblur.image.Service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import calrolix.autoblur.image.Adjust_Blur_Activity;
import calrolix.autoblur.image.R;

import app.ads.unified.utils.BitmapLoader;
import app.ads.unified.utils.PixelUtils;

import app.blur.stack.BlurConfig;

import image.bitmap.tools.scale.BitmapScaler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * IntentService handles each intent on a single worker thread, one at a time, so the instance
 * fields below are written and read within one run.
 */
public final class PortraitBlurService extends IntentService {
    /**
     * Static, so the bitmap stays reachable from other classes within the same process after this
     * service instance is gone; it is set near the end of each run and replaced by the next run.
     */
    public static Bitmap highResBitmap = null;
    /**
     * Size of the bitmap loaded within 513x513 bounds; it is doubled later to set the bounds for
     * highResBitmap.
     */
    public int imageHeight;
    public int imageWidth;
    public String imagePath;

    /**
     * Null when the output folder could not be created; otherwise it is the PNG target of the
     * latest run, whether or not the write succeeded.
     */
    @Nullable
    public File outputFile;
    /**
     * Masked result of the latest run, or null when any step before compositing failed.
     */
    public static Bitmap portraitBitmap;
    public Uri imageUri;

    public PortraitBlurService() {
        super("PortraitBlurService");
    }

    /**
     * The same string serves as both a URI and a path: it is parsed into imageUri, and its
     * toString is later passed to BitmapFactory.decodeFile.
     */
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        this.imagePath = intent.getStringExtra("raw_images");
        this.imageUri = Uri.parse(this.imagePath);
        // PixelUtils is set up once per process; later runs skip this step.
        if (!PixelUtils.isInitialized()) {
            PixelUtils.initialize(this.getBaseContext());
        }

        Bitmap inputBitmap = BitmapLoader.loadBitmap(this.imagePath, 513, 513);
        // A failed load ends the run before any broadcast or activity start.
        if (inputBitmap == null) {
            Log.e("PotraitBlur", "Null Bitmap");
            return;
        }
        this.imageWidth = inputBitmap.getWidth();
        this.imageHeight = inputBitmap.getHeight();
        float targetSize = 513;
        // Scales the image so its longer side becomes 513 and the aspect ratio stays the same: a
        // 1026x770 bitmap gives a scale of 0.5 and a 513x385 copy.
        float scale = targetSize / Math.max(inputBitmap.getWidth(), inputBitmap.getHeight());
        int scaledWidth = Math.round(this.imageWidth * scale);
        int scaledHeight = Math.round(this.imageHeight * scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas scaledCanvas = new Canvas(scaledBitmap);
        scaledCanvas.drawBitmap(inputBitmap,
                new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight()),
                new Rect(0, 0, scaledCanvas.getWidth(), scaledCanvas.getHeight()),
                null);
        int[] segmentationMask = PixelUtils.segment(scaledBitmap);
        int maskWidth = scaledWidth;
        int maskHeight = scaledHeight;
        Bitmap segmentationMaskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        // The returned ints are copied as ARGB pixels row by row with a stride of maskWidth, so
        // the array must hold at least maskWidth*maskHeight values or setPixels throws.
        segmentationMaskBitmap.setPixels(segmentationMask, 0, maskWidth, 0, 0, maskWidth, maskHeight);

        Bitmap resultBitmap = null;
        Resources rs = this.getResources();
        // Without resources or a URI the compositing step is skipped and resultBitmap stays null.
        if (rs != null && this.imageUri != null) {
            String imagePath = this.imageUri.toString();
            if (!TextUtils.isEmpty(imagePath)) {
                boolean portrait;
                int resourceId;
                int maxWidth;
                int maxHeight;
                if (!TextUtils.isEmpty(imagePath)) {
                    // Only the file header is read here; a width below the height counts as
                    // portrait, so a square image uses the landscape limits.
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, bounds);
                    portrait = bounds.outWidth < bounds.outHeight;
                } else {
                    portrait = false;
                }
                if (portrait) {
                    resourceId = R.dimen.image_width_v;
                } else {
                    resourceId = R.dimen.image_width_h;
                }
                // The chosen dimension resources cap the decode size in pixels.
                maxWidth = rs.getDimensionPixelSize(resourceId);

                if (portrait) {
                    resourceId = R.dimen.image_height_v;
                } else {
                    resourceId = R.dimen.image_height_h;
                }

                maxHeight = rs.getDimensionPixelSize(resourceId);
                Bitmap sourceBitmap;
                if (TextUtils.isEmpty(imagePath)) {
                    sourceBitmap = null;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    int inSampleSize = 1;
                    if (height <= maxHeight && width <= maxWidth) {
                        inSampleSize = 1;
                    } else {
                        int halfHeight = height / 2;
                        int halfWidth = width / 2;

                        // Doubles the sample size while both halved sides, divided by it, still
                        // reach the limits. For a 4000x3000 file with limits of 1000x800, the
                        // halves are 2000x1500: at a size of 1 both halves reach the limits, so
                        // the size doubles to 2; at 2, 750 is below 800, so the loop stops and the
                        // file decodes at about 2000x1500.
                        while ((halfHeight / inSampleSize >= maxHeight) && (halfWidth / inSampleSize >= maxWidth)) {
                            inSampleSize *= 2;
                        }
                    }

                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
                }

                if (sourceBitmap != null) {
                    ArrayList labeledBitmaps = new ArrayList();
                    // Pairs each stage's bitmap with a string resource label; the original goes
                    // first and the fitted mask second.
                    labeledBitmaps.add(new BlurConfig(R.string.label_original, sourceBitmap));
                    int sourceWidth = sourceBitmap.getWidth();
                    int sourceHeight = sourceBitmap.getHeight();
                    // The mask input is built the same way as the first scaled copy, but from the
                    // sample-decoded image, so its longer side is again 513.
                    float maskScale = targetSize / Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    int maskInputWidth = Math.round(sourceWidth * maskScale);
                    int maskInputHeight = Math.round(sourceHeight * maskScale);
                    Bitmap maskInput = Bitmap.createBitmap(maskInputWidth, maskInputHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(maskInput);
                    canvas.drawBitmap(sourceBitmap,
                            new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                            new Rect(0, 0, maskInputWidth, maskInputHeight),
                            null);

                    Bitmap mask = PixelUtils.createMask(maskInput);

                    // Fit the mask to the size of the decoded source image
                    if (mask != null && sourceWidth > 0 && sourceHeight > 0) {
                        // The branches below depend on whether the mask is larger than the source
                        // in both sides, only the width, only the height, or neither.
                        int currentWidth = mask.getWidth();
                        int currentHeight = mask.getHeight();
                        if (currentWidth > sourceWidth) {
                            if (currentHeight > sourceHeight) {
                                // When both sides are too big, the mask is scaled by the larger of
                                // the two ratios and then center-cropped on the other axis. For a
                                // 600x400 mask over a 500x300 source, the ratios are about 0.83
                                // and 0.75, so the width ratio is used and the crop removes equal
                                // rows from the top and bottom.
                                float widthRatio = (float) sourceWidth / (float) currentWidth;
                                float heightRatio = (float) sourceHeight / (float) currentHeight;
                                Bitmap scaledMask;

                                if (widthRatio > heightRatio) {
                                    scaledMask = BitmapScaler.scale(mask, widthRatio, currentWidth, currentHeight);
                                    // If scaling returns null, the unscaled mask is kept.
                                    if (scaledMask != null) {
                                        mask = BitmapScaler.crop(scaledMask,
                                                0,
                                                (scaledMask.getHeight() - sourceHeight) / 2,
                                                sourceWidth,
                                                sourceHeight);
                                    }
                                } else {
                                    scaledMask = BitmapScaler.scale(mask, heightRatio, currentWidth, currentHeight);
                                    if (scaledMask != null) {
                                        mask = BitmapScaler.crop(scaledMask,
                                                (scaledMask.getWidth() - sourceWidth) / 2,
                                                0,
                                                sourceWidth,
                                                sourceHeight);
                                    }
                                }
                            } else {
                                // When only the width is too big, a centered strip sourceWidth
                                // wide is cut and the mask's full height is kept; a 700-wide mask
                                // over a 500-wide source is cut starting at x = 100.
                                mask = BitmapScaler.crop(mask,
                                        (mask.getWidth() - sourceWidth) / 2,
                                        0,
                                        sourceWidth,
                                        currentHeight);
                            }
                        } else if (currentWidth <= sourceWidth) {
                            if (currentHeight > sourceHeight) {
                                // When only the height is too big, a centered band sourceHeight
                                // tall is cut and the mask's width is kept.
                                mask = BitmapScaler.crop(mask,
                                        0,
                                        (mask.getHeight() - sourceHeight) / 2,
                                        currentWidth,
                                        sourceHeight);
                            } else {
                                // The mask is no larger on either side, so it is stretched to
                                // exactly the source size and the aspect ratio may change.
                                Bitmap stretchedMask = Bitmap.createBitmap(sourceWidth, sourceHeight, mask.getConfig());
                                Canvas stretchCanvas = new Canvas(stretchedMask);
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                int stretchSourceWidth = mask.getWidth();
                                int stretchSourceHeight = mask.getHeight();
                                stretchCanvas.drawBitmap(mask,
                                        new Rect(0, 0, stretchSourceWidth, stretchSourceHeight),
                                        new Rect(0, 0, sourceWidth, sourceHeight),
                                        paint);
                                mask = stretchedMask;
                            }
                        }
                    }

                    labeledBitmaps.add(new BlurConfig(R.string.label_mask, mask));

                    int resultWidth = sourceBitmap.getWidth();
                    int resultHeight = sourceBitmap.getHeight();
                    if (resultWidth > 0 && resultHeight > 0) {
                        resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
                        Canvas resultCanvas = new Canvas(resultBitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        // DST_IN keeps the source pixels already drawn and multiplies their alpha
                        // by the mask's alpha, so the source must be drawn first; wherever the
                        // mask is transparent, the result becomes transparent.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        resultCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                        resultCanvas.drawBitmap(mask, 0.0F, 0.0F, paint);
                        paint.setXfermode(null);
                    }
                }
            }
        }

        // Null here when any earlier step failed; the file write and the PNG stream below then
        // skip it.
        portraitBitmap = resultBitmap;

        String externalStoragePath = Environment.getExternalStorageDirectory().toString();
        Context applicationContext = getApplicationContext();

        // The folder is built by hand from the external storage root and the package name; mkdirs
        // creates it on first use.
        String appFolderPath = externalStoragePath + "/Android/data/" + applicationContext.getPackageName() + "/Files";

        File outputDirectory = new File(appFolderPath);
        File pictureFile;
        if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
            pictureFile = null;
        } else {
            // The name has millisecond resolution, so each run writes its own file.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmssSSS").format(new Date());
            String fileName = "MI_" + timeStamp + ".png";
            String filePath = outputDirectory.getPath() + File.separator + fileName;
            pictureFile = new File(filePath);
        }

        outputFile = pictureFile;

        // Nothing is written without both a target file and a result; a null result with a valid
        // file is skipped without a log entry.
        if (pictureFile != null && portraitBitmap != null) {

            // try-with-resources closes the stream even when compress fails.
            try (FileOutputStream bitmapOutputStream = new FileOutputStream(this.outputFile)) {

                portraitBitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapOutputStream);
            } catch (FileNotFoundException e) {
                Log.d("adasdsadasda", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d("adadadad", "Error accessing file: " + e.getMessage());
            }
        } else if (pictureFile == null) {

            Log.d("sadadada", "Error creating media file, check storage permissions: ");
        }
        // Sent after the write attempt whether it succeeded or not, so a receiver cannot assume
        // the file exists.
        Intent finishedIntent = new Intent("PotraitFinished");
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishedIntent);
        // Requests a copy within bounds twice the size of the first loaded bitmap, which is larger
        // than the copy used for the mask.
        highResBitmap = BitmapLoader.loadBitmap(this.imagePath, this.imageWidth * 2, this.imageHeight * 2);
        ByteArrayOutputStream highResStream = new ByteArrayOutputStream();
        highResBitmap.compress(Bitmap.CompressFormat.PNG, 100, highResStream);
        ByteArrayOutputStream portraitStream = new ByteArrayOutputStream();
        if (portraitBitmap != null) {
            portraitBitmap.compress(Bitmap.CompressFormat.PNG, 100, portraitStream);
        }

        // The editing screen starts only after both static bitmaps have been set.
        Intent adjustIntent = new Intent(this, Adjust_Blur_Activity.class);
        // Required when starting an activity from a service
        adjustIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(adjustIntent);
        this.stopForeground(true);
    }
}
