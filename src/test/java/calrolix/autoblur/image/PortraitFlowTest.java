/*
 * Runs the whole editing flow under Robolectric, with the media scanner shadow reporting each
 * scan. Apply_Blur_Activity starts PortraitBlurService, the test runs the service by hand on the
 * recorded intent, and the screen it starts is opened as Adjust_Blur_Activity. Tests compare the
 * service's static bitmaps and the editor's fields against StackBlur results, then follow saving
 * into Share_Activity and sharing through the FileProvider. Device.waitFor polls wherever a result
 * may arrive later.
 */
package calrolix.autoblur.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.unified.utils.BitmapLoader;
import app.blur.stack.StackBlur;
import calrolix.autoblur.image.Service.PortraitBlurService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Scanner.class)
public class PortraitFlowTest {
    private Application app;
    private File photos;

    @Before
    public void setUp() throws Exception {
        Device.mountStorage();
        app = RuntimeEnvironment.getApplication();
        // Source photos sit in the app's cache, apart from the folders the app writes to, so those
        // folders hold only what the app saved.
        photos = new File(app.getCacheDir(), "photos");
    }

    /** Plays the system's part: runs the service on the recorded intent, returns what it starts. */
    private Intent runService(Intent intent) {
        // create() attaches the service without delivering the intent. Calling onHandleIntent
        // directly does the work on the test thread, so its results are ready when it returns.
        PortraitBlurService service = Robolectric.buildService(PortraitBlurService.class, intent).create().get();
        service.onHandleIntent(intent);
        // This is null when the service ends without starting a screen, as for an undecodable
        // photo.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Where the service writes its MI_ cut-outs. */
    private static File cutOutFolder() {
        // The folder lies in the package's Android/data folder under the mounted external storage,
        // and each test expects it to start empty.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/calrolix.autoblur.image/Files");
    }

    private Intent runService(File photo) {
        return runService(new Intent(app, PortraitBlurService.class).putExtra("raw_images", photo.getPath()));
    }

    /** The figure opaque in its colour, the background transparent. */
    private static void assertPortrait(Bitmap portrait, int width, int height) {
        assertEquals(width, portrait.getWidth());
        assertEquals(height, portrait.getHeight());
        // With the Photos layout the centre is the red figure (200, 30, 30), which passes the
        // red-above-150 and green-below-80 checks. The corners are grey background and must be
        // fully transparent.
        int centre = portrait.getPixel(width / 2, height / 2);
        assertEquals(255, Color.alpha(centre));
        assertTrue(Color.red(centre) > 150 && Color.green(centre) < 80);
        assertEquals(0, Color.alpha(portrait.getPixel(0, 0)));
        assertEquals(0, Color.alpha(portrait.getPixel(width - 1, height - 1)));
    }

    private Adjust_Blur_Activity openEditor(File photo) throws Exception {
        Intent adjust = runService(photo);
        Adjust_Blur_Activity editor = Robolectric.buildActivity(Adjust_Blur_Activity.class, adjust).setup().get();
        ImageView back = editor.findViewById(R.id.img_back);
        // The editor is ready once the back image has a drawable and previewBitmap no longer
        // refers to the service's portrait.
        Device.waitFor(() -> back.getDrawable() != null && editor.previewBitmap != PortraitBlurService.portraitBitmap);
        return editor;
    }

    @Test
    public void blurButtonRunsTheServiceThatCutsThePortraitAndOpensTheEditor() throws Exception {
        File photo = Photos.write(photos, "photo.png", 600, 800);
        ActivityController<Apply_Blur_Activity> controller = Robolectric.buildActivity(Apply_Blur_Activity.class,
                new Intent(app, Apply_Blur_Activity.class).putExtra("raw_images", photo.getPath())).setup();
        Apply_Blur_Activity apply = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        apply.findViewById(R.id.btn_blur).performClick();
        // The avi view should become visible as soon as the tap starts the service.
        assertEquals(View.VISIBLE, apply.findViewById(R.id.avi).getVisibility());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PortraitBlurService.class.getName(), started.getComponent().getClassName());
        assertEquals(photo.getPath(), started.getStringExtra("raw_images"));

        // The receiver is registered before the service runs so its broadcast cannot be missed.
        // LocalBroadcastManager delivers through the main looper, so the flag is set only after
        // the idle below.
        AtomicBoolean finished = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.set(true);
            }
        }, new IntentFilter("PotraitFinished"));
        Intent adjust = runService(started);
        assertEquals(Adjust_Blur_Activity.class.getName(), adjust.getComponent().getClassName());
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((adjust.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertPortrait(PortraitBlurService.portraitBitmap, 600, 800);
        assertEquals(600, PortraitBlurService.highResBitmap.getWidth());
        File[] written = cutOutFolder().listFiles();
        assertEquals(1, written.length);
        // Each run writes one cut-out, named MI_ plus the digit groups the pattern fixes and
        // ending in .png.
        assertTrue(written[0].getName().matches("MI_\\d{8}_\\d{9}\\.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.get());

        // The interstitial loaded meanwhile: pausing shows it, and the screen finishes once it closes.
        controller.pause();
        // Finishing is asserted only after idling, so it has to come from work posted to the main
        // looper rather than from pause itself.
        assertFalse(apply.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(apply.isFinishing());
    }

    @Test
    public void maskIsFittedWhenItIsLargerOnBothSidesOrOnOneAndEachCutOutKeepsItsFile() throws Exception {
        // 300x200: the 513-wide mask is larger on both sides; 512x3: it is one pixel wider only.
        assertNotNull(runService(Photos.write(photos, "small.png", 300, 200)));
        assertPortrait(PortraitBlurService.portraitBitmap, 300, 200);
        // For 512x3 the Photos rectangle covers x 128 to 384 and y 0.75 to 2.25, so only row 1
        // holds the figure. Column 256 lies inside it and column 10 is background.
        assertNotNull(runService(Photos.write(photos, "strip.png", 512, 3)));
        Bitmap strip = PortraitBlurService.portraitBitmap;
        assertEquals(512, strip.getWidth());
        assertEquals(3, strip.getHeight());
        assertEquals(255, Color.alpha(strip.getPixel(256, 1)));
        assertEquals(0, Color.alpha(strip.getPixel(10, 1)));
        // Each run keeps its own cut-out file instead of overwriting the earlier one.
        assertEquals(2, cutOutFolder().list().length);
    }

    @Test
    public void undecodablePhotoEndsTheServiceWithoutOpeningTheEditor() throws Exception {
        File notes = new File(photos, "notes.png");
        photos.mkdirs();
        // Text bytes under a .png name cannot be decoded, and the service must end without
        // starting the editor.
        Files.write(notes.toPath(), "not a picture".getBytes());
        assertNull(runService(notes));
    }

    @Test
    public void editorShowsTheBlurredBackgroundAndTheFeatheredPortrait() throws Exception {
        Adjust_Blur_Activity editor = openEditor(Photos.write(photos, "photo.png", 600, 800));
        Bitmap background = editor.blurredBackground;
        int[] expected = new int[600 * 800];
        // The expected background is StackBlur at radius 7 over highResBitmap, the strength the
        // editor should open with, matched pixel for pixel.
        StackBlur.blur(PortraitBlurService.highResBitmap, 7).getPixels(expected, 0, 600, 0, 0, 600, 800);
        int[] actual = new int[600 * 800];
        background.getPixels(actual, 0, 600, 0, 0, 600, 800);
        assertArrayEquals(expected, actual);

        Bitmap portrait = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.img_trimmed)).getDrawable()).getBitmap();
        assertEquals(255, Color.alpha(portrait.getPixel(300, 400)));
        assertEquals(0, Color.alpha(portrait.getPixel(5, 5)));
        // In a 600-wide photo, x 150 (600 / 4) is the figure's left edge, so feathering must leave
        // its alpha strictly between transparent and opaque.
        int feathered = Color.alpha(portrait.getPixel(150, 400));
        assertTrue("edge alpha " + feathered, feathered > 0 && feathered < 255);
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void seekBarReblursBothAtTheNewStrengthAndZeroClearsThemAndSavesTheBlankCapture() throws Exception {
        Adjust_Blur_Activity editor = openEditor(Photos.write(photos, "photo.png", 600, 800));
        ImageView back = editor.findViewById(R.id.img_back);
        ImageView trimmed = editor.findViewById(R.id.img_trimmed);
        Bitmap atSeven = editor.previewBitmap;
        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(12);
        assertTrue(editor.progressDialog.isShowing());
        Device.waitFor(() -> !editor.progressDialog.isShowing() && editor.previewBitmap != atSeven);
        assertArrayEquals(pixels(StackBlur.blur(PortraitBlurService.highResBitmap, 12)),
                pixels(((BitmapDrawable) back.getDrawable()).getBitmap()));
        // The portrait must equal applyBlurMask on the service's portrait at the same strength, so
        // both layers follow the seekbar.
        assertArrayEquals(pixels(Adjust_Blur_Activity.applyBlurMask(editor, PortraitBlurService.portraitBitmap, 12)),
                pixels(((BitmapDrawable) trimmed.getDrawable()).getBitmap()));

        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(0);
        Device.waitFor(() -> !editor.progressDialog.isShowing() && editor.previewBitmap == null);
        assertNull(editor.blurredBackground);
        assertNull(((BitmapDrawable) back.getDrawable()).getBitmap());
        assertNull(((BitmapDrawable) trimmed.getDrawable()).getBitmap());
        // Nothing left to crop to: the whole, fully transparent capture is saved.
        Bitmap image = BitmapFactory.decodeFile(save(editor).getStringExtra("final_images"));
        assertEquals(editor.findViewById(R.id.rel_main).getWidth(), image.getWidth());
    }

    /** Taps img_save and waits for the screen it starts. */
    private static Intent save(Adjust_Blur_Activity editor) throws Exception {
        editor.findViewById(R.id.img_save).performClick();
        // Saving completes later, so the test polls until a started activity is recorded. peek
        // leaves that activity for getNextStartedActivity to return.
        Device.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void saveWritesTheCroppedCaptureAndOpensShareAfterTheAdOrAtOnce() throws Exception {
        File photo = Photos.write(photos, "photo.png", 600, 800);
        Adjust_Blur_Activity editor = openEditor(photo);
        ImageView back = editor.findViewById(R.id.img_back);
        // These are the photo's bounds as drawn: the drawable's rectangle mapped through
        // img_back's image matrix into view coordinates, which the saved crop should match.
        RectF shown = new RectF(back.getDrawable().getBounds());
        back.getImageMatrix().mapRect(shown);

        Intent share = save(editor);
        assertEquals(Share_Activity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("final_images");
        assertEquals(editor.savedImagePath, path);
        assertTrue(editor.isFinishing());
        File saved = new File(path);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Auto Blur Background"), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        // Cropped to the non-transparent bounds: the photo's area inside rel_main.
        Bitmap image = BitmapFactory.decodeFile(path);
        // A one-pixel tolerance covers rounding between the float rectangle and the whole-pixel
        // crop.
        assertEquals(Math.round(shown.width()), image.getWidth(), 1);
        assertEquals(Math.round(shown.height()), image.getHeight(), 1);
        // The saved image is narrower than rel_main, so the transparent margins beside the fitted
        // photo were cut off.
        assertTrue(image.getWidth() < editor.findViewById(R.id.rel_main).getWidth());
        // The toast is polled because it need not have appeared by the time the share intent is
        // recorded.
        Device.waitFor(() -> "Save Image Successfully..".equals(ShadowToast.getTextOfLatestToast()));

        // With no interstitial loaded, the share screen opens at once.
        Adjust_Blur_Activity second = openEditor(photo);
        // Showing the ad and idling leaves this editor without a loaded interstitial, so saving
        // must start Share_Activity directly.
        Adjust_Blur_Activity.Companion.getInterstitialAd(second).show();
        shadowOf(Looper.getMainLooper()).idle();
        share = save(second);
        assertEquals(second.savedImagePath, share.getStringExtra("final_images"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void shareShowsTheImageAndSendsItThroughTheFileProvider() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Auto Blur Background");
        File image = Photos.write(dir, "1.jpg", 60, 80);
        Share_Activity share = Robolectric.buildActivity(Share_Activity.class,
                new Intent(app, Share_Activity.class).putExtra("final_images", image.getPath())).setup().get();
        ImageView shown = share.findViewById(R.id.img_share);
        // Glide loads asynchronously, so the test polls for the drawable.
        Device.waitFor(() -> shown.getDrawable() != null);
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("calrolix.autoblur.image.provider", uri.getAuthority());
        // Opening the content Uri through the resolver shows the provider maps it back to a
        // readable file.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
        }
    }

    @Test
    public void bitmapLoaderSubsamplesByTheLargestPowerOfTwoThatKeepsTheRequestedSize() throws Exception {
        String path = Photos.write(photos, "photo.png", 600, 800).getPath();
        // For the 600x800 photo and a 150x200 request, the loop doubles to 4 (600 / 4 = 150, 800 /
        // 4 = 200) and stops before 8 (75 < 150), giving 150. A 151-wide request stops at 2,
        // giving 300, and 1000x1000 never doubles, giving 600.
        assertEquals(150, BitmapLoader.loadBitmap(path, 150, 200).getWidth());
        assertEquals(300, BitmapLoader.loadBitmap(path, 151, 200).getWidth());
        assertEquals(600, BitmapLoader.loadBitmap(path, 1000, 1000).getWidth());
        // A missing file cannot be decoded, so loadBitmap returns null.
        assertNull(BitmapLoader.loadBitmap(new File(photos, "missing.png").getPath(), 10, 10));
    }
}
