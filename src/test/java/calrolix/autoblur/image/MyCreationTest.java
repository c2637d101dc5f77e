/*
 * Drives MyCreation_Activity over the Pictures/Auto Blur Background folder. Each test writes 60x80
 * photos there, starts the activity and idles the main looper. It then inspects the grid, the
 * empty and no-storage states, and what tapping a card starts with or without a loaded
 * interstitial from SavedMediaAdapter.
 */
package calrolix.autoblur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.blur.share.SavedMediaAdapter;
import calrolix.autoblur.image.Utils.RoundRectCornerImageView;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    private File saved;

    @Before
    public void setUp() throws Exception {
        Device.mountStorage();
        // This is the folder the activity is expected to list. mountStorage has put the public
        // Pictures directory inside external storage, so the folder lies under the mounted
        // storage.
        saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Auto Blur Background");
    }

    /**
     * Searches the view tree depth-first for a TextView showing exactly this text. contentEquals
     * compares CharSequence content, so non-String text still matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private MyCreation_Activity openWith(String... names) throws Exception {
        for (String name : names) {
            Photos.write(saved, name, 60, 80);
        }
        MyCreation_Activity grid = Robolectric.setupActivity(MyCreation_Activity.class);
        // Idling runs whatever the activity posted to the main looper during setup before the test
        // inspects the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    private static View card(MyCreation_Activity grid, int position) {
        return grid.getDownloadList().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.main_card);
    }

    @Test
    public void savedImagesFillATwoColumnGridWithThumbnailsForJpgAndBackGoesBack() throws Exception {
        MyCreation_Activity grid = openWith("1.jpg", "2.jpg", "3.png");
        RecyclerView list = grid.getDownloadList();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            RoundRectCornerImageView thumb = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumb);
            // The adapter's own order is read back rather than assuming name order. Only names
            // ending in .jpg are expected to get a thumbnail, even though every file holds PNG
            // data.
            if (grid.getAdapter().getImagePaths()[i].endsWith(".jpg")) {
                Device.waitFor(() -> thumb.getDrawable() != null);
            } else {
                assertNull(thumb.getDrawable());
            }
        }
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void emptyFolderOrUnmountedStorageShowsNoGridAndHomeGoesBack() throws Exception {
        MyCreation_Activity grid = openWith();
        // An empty folder should leave the RecyclerView without an adapter and show the message
        // instead.
        assertNull(grid.getDownloadList().getAdapter());
        assertTrue(shows(grid.getWindow().getDecorView(), "You do not have Downloaded Video."));
        grid.findViewById(R.id.img_home).performClick();
        assertTrue(grid.isFinishing());

        // Reopening with storage removed must toast the missing-card error and still leave no
        // adapter.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grid = openWith();
        assertEquals("Error! No SD Card Found!", ShadowToast.getTextOfLatestToast());
        assertNull(grid.getDownloadList().getAdapter());
        grid.findViewById(R.id.img_home).performClick();
        assertTrue(grid.isFinishing());
    }

    private static void assertViews(Intent view, String path) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        // The Uri must come from the app's FileProvider, so only its last path segment is compared
        // with the file name.
        assertEquals("calrolix.autoblur.image.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(new File(path).getName()));
    }

    @Test
    public void tapShowsTheLoadedInterstitialThenOpensTheImageAndReloadsTheAd() throws Exception {
        MyCreation_Activity grid = openWith("1.jpg");
        SavedMediaAdapter adapter = grid.getAdapter();
        assertTrue(SavedMediaAdapter.getInterstitialAd(adapter).isLoaded());
        card(grid, 0).performClick();
        // Right after the tap nothing is started yet. The viewer intent is expected only once the
        // looper is idled, and a new ad should be loaded afterwards.
        assertNull(shadowOf(grid).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertViews(shadowOf(grid).getNextStartedActivity(), adapter.getImagePaths()[0]);
        assertTrue(SavedMediaAdapter.getInterstitialAd(adapter).isLoaded());
    }

    @Test
    public void tapWithoutALoadedInterstitialOpensAtOnceAndWithNoViewerToasts() throws Exception {
        MyCreation_Activity grid = openWith("1.jpg");
        // Showing the ad and idling first leaves the adapter with no loaded ad, so the tap must
        // start the viewer at once.
        SavedMediaAdapter.getInterstitialAd(grid.getAdapter()).show();
        shadowOf(Looper.getMainLooper()).idle();
        card(grid, 0).performClick();
        assertViews(shadowOf(grid).getNextStartedActivity(), grid.getAdapter().getImagePaths()[0]);

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, as on a device with no image viewer. The tap is then expected to toast
        // the app name.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card(grid, 0).performClick();
        assertEquals(grid.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
    }
}
