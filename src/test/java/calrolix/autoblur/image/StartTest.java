/*
 * Robolectric tests of the launcher's navigation and the apply screen. Picking a photo is
 * simulated by popping the pick intent and returning a file Uri, after which the test checks that
 * Apply_Blur_Activity receives the file path. The apply test starts that activity directly with
 * the same extra and waits for the image and the native banner.
 */
package calrolix.autoblur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.NativeAdLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import calrolix.autoblur.image.Utils.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickPhotoOpensApplyBlurWithThePath() throws Exception {
        // Confirms that the manifest's application class is the one running under Robolectric.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Each test writes its photo into its own temporary folder, which JUnit deletes
        // afterwards.
        File photo = Photos.write(folder.getRoot(), "photo.png", 60, 80);
        Main_Activity main = Robolectric.setupActivity(Main_Activity.class);
        main.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent apply = shadowOf(main).getNextStartedActivity();
        assertEquals(Apply_Blur_Activity.class.getName(), apply.getComponent().getClassName());
        // The extra carries the plain file path, not the Uri returned by the picker.
        assertEquals(photo.getPath(), apply.getStringExtra("raw_images"));
    }

    @Test
    public void myCreationButtonOpensTheGrid() {
        Main_Activity main = Robolectric.setupActivity(Main_Activity.class);
        main.findViewById(R.id.btn_creation).performClick();
        assertEquals(MyCreation_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyBlurShowsThePhotoAndTheNativeBanner() throws Exception {
        File photo = Photos.write(folder.getRoot(), "photo.png", 60, 80);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Apply_Blur_Activity.class)
                .putExtra("raw_images", photo.getPath());
        Apply_Blur_Activity activity = Robolectric.buildActivity(Apply_Blur_Activity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.img_main);
        // The image is set asynchronously, so the test polls until a drawable appears.
        Device.waitFor(() -> image.getDrawable() != null);
        NativeAdLayout banner = activity.findViewById(R.id.native_banner_ad_container1);
        // After the ad loads, exactly one inflated view sits in the banner container, and it must
        // hold the ad title view.
        assertEquals(1, banner.getChildCount());
        assertNotNull(((ViewGroup) banner.getChildAt(0)).findViewById(R.id.native_ad_title));
    }
}
