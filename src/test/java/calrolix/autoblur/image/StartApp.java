/*
 * Runs the app the way a person on a device would and records each screen it reaches, both as an
 * indented text tree on standard output and as a PNG. start() mounts storage through Device,
 * builds Main_Activity and shows it. If a photo path is given, it clicks the pick button, answers
 * the picker with that file and builds whichever activity the launcher then starts. show() lets
 * posted work settle before it prints and draws the decor view.
 */
package calrolix.autoblur.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: plays the device's part under Robolectric. It opens the launcher,
 * prints its screen and saves it as target/screen-launcher.png; given -Dphoto=PATH it answers the
 * picker with that file and does the same for the screen that opens (target/screen-apply.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Storage is mounted before the launcher is created, so the activity sees it from its
        // first lifecycle call.
        Device.mountStorage();
        Main_Activity launcher = Robolectric.setupActivity(Main_Activity.class);
        show(launcher, "launcher");
        String photo = System.getProperty("photo");
        // A missing or empty property ends the run after the launcher screen, so no apply
        // screenshot is written.
        if (photo == null || photo.isEmpty()) {
            return;
        }
        launcher.findViewById(R.id.btn_pick).performClick();
        // The same pick intent is handed back to receiveResult so the launcher's result handling
        // matches its own request.
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photo).getAbsoluteFile())));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The class is resolved from the started intent's component, so whatever screen the
        // launcher opens is built with that intent and its extras.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(screen, next).setup().get(), "apply");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Fifty rounds give 1 s of simulated main-looper time (50 × 20 ms) plus 0.5 s of real time
        // for work done off the main thread.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(root, "");
        // createBitmap throws on a zero width or height, so the decor view must have been laid out
        // by now.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory is relative to the working directory and must already exist, or the
        // stream cannot be opened.
        File file = new File("target", "screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only positive ids are turned into resource entry names.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
