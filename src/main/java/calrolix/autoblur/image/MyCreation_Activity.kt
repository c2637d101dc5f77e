/*
 * Lists the files in the "Auto Blur Background" folder under the shared Pictures directory as a
 * two-column grid and shows a native banner ad. onCreate first registers the ad listener and
 * requests the ad. It then resolves and creates the folder only when external storage is mounted.
 * The folder is listed only if outputDir was assigned, so with unmounted storage the grid stays
 * empty after a toast. Absolute file paths are handed to SavedMediaAdapter. The back press and the
 * home icon both route through onBackPressedDispatcher.
 */
package calrolix.autoblur.image

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.material.snackbar.Snackbar

import app.blur.share.SavedMediaAdapter

import java.io.File

class MyCreation_Activity : AppCompatActivity() {
    lateinit var nativeBannerAd: NativeBannerAd
    /**
     * ad_container and ad_view are set only in onAdLoaded and stay uninitialised if no ad loads.
     */
    lateinit var ad_container: NativeAdLayout
    lateinit var ad_view: LinearLayout
    lateinit var downloadList: RecyclerView
    /**
     * files is set only when outputDir is a directory, and adapter only when that listing is
     * non-empty.
     */
    lateinit var files: Array<File>
    lateinit var adapter: SavedMediaAdapter

    /**
     * Left unassigned when storage is not mounted, which is why the listing step checks
     * isInitialized.
     */
    lateinit var outputDir: File

    /**
     * Hands the press to the dispatcher, so any callbacks registered there receive it before the
     * default handling.
     */
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_creation)

        /*------------------NATIVE BANNER------------------*/
        nativeBannerAd = NativeBannerAd(this, getResources().getString(R.string.fb_nativebanner))
        nativeBannerAd.setAdListener(object : NativeAdListener {
            public override fun onMediaDownloaded(ad: Ad) {
            }

            public override fun onError(ad: Ad, adError: AdError) {
            }

            public override fun onAdLoaded(ad: Ad) {
                // Ignores callbacks for any ad object other than the one currently stored in the
                // field.
                if (nativeBannerAd !== ad) {
                    return
                }

                // Unregister last ad
                nativeBannerAd.unregisterView()

                // Add the Ad view into the ad container.
                ad_container = findViewById<NativeAdLayout>(R.id.native_banner_ad_container1)
                val inflater: LayoutInflater = LayoutInflater.from(this@MyCreation_Activity)

                // Inflate the Ad view.
                ad_view = inflater.inflate(
                    R.layout.native_banner_custom,
                    ad_container,
                    false
                ) as LinearLayout
                // The view was inflated with attachToRoot false, so it is attached here, once per
                // matching onAdLoaded.
                ad_container.addView(ad_view)

                // Create native UI using the ad metadata.
                var adChoicesContainer: RelativeLayout =
                    ad_view.findViewById<RelativeLayout>(R.id.ad_choices_container)
                var adOptionsView: AdOptionsView = AdOptionsView(
                    this@MyCreation_Activity,
                    nativeBannerAd,
                    ad_container
                )
                adChoicesContainer.removeAllViews()
                adChoicesContainer.addView(adOptionsView, 0)

                // Set the Text.
                var nativeAdTitle: TextView =
                    ad_view.findViewById<TextView>(R.id.native_ad_title)
                var nativeAdSocialContext: TextView =
                    ad_view.findViewById<TextView>(R.id.native_ad_social_context)
                var sponsoredLabel: TextView =
                    ad_view.findViewById<TextView>(R.id.native_ad_sponsored_label)
                var nativeAdIconView: AdIconView =
                    ad_view.findViewById<AdIconView>(R.id.native_icon_view)
                var nativeAdCallToAction: Button =
                    ad_view.findViewById<Button>(R.id.native_ad_call_to_action)

                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction())
                // INVISIBLE keeps the button's space in the layout when there is no call to
                // action.
                nativeAdCallToAction.setVisibility(if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE)
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName())
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext())
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation())

                // Create a list of clickable views
                var clickableViews: ArrayList<View> = ArrayList<View>()
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)
                // Register the Title and CTA button to listen for clicks.
                nativeBannerAd.registerViewForInteraction(ad_view, nativeAdIconView, clickableViews)
            }

            public override fun onAdClicked(ad: Ad) {
            }

            public override fun onLoggingImpression(ad: Ad) {
            }
        })

        // Request an ad
        nativeBannerAd.loadAd()

        downloadList = findViewById(R.id.listDownload)
        // Two columns, so e.g. five files fill three rows with the last row half empty.
        downloadList.layoutManager = GridLayoutManager(this, 2)
        downloadList.itemAnimator = DefaultItemAnimator()

        val state: String? = Environment.getExternalStorageState()
        // Only MEDIA_MOUNTED counts as usable here. A read-only mount also falls into the toast
        // branch.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //WE CAN READ AND WRITE
            val dir: String = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ).toString() + File.separator + "Auto Blur Background"
            outputDir = File(dir)
            if (!outputDir.exists()) {
                // The mkdirs result is ignored. If creation fails, the isDirectory check below is
                // false and the listing is skipped.
                outputDir.mkdirs()
            }
        } else {
            //NO SDCARD
            Toast.makeText(this, "Error! No SD Card Found!", Toast.LENGTH_LONG).show()
        }

        if (::outputDir.isInitialized && outputDir.isDirectory) {
            // listFiles returns null on an I/O error or a non-directory. The empty fallback lets
            // the size check treat that like an empty folder.
            this.files = outputDir.listFiles() ?: arrayOf()
            if (files.size == 0) {
                Snackbar.make(
                    downloadList,
                    "You do not have Downloaded Video.",
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                // Each index is filled with the path of the file at the same position, so
                // requireNoNulls cannot find a null and yields an Array<String>. For example,
                // three files give three absolute paths in listing order.
                var filesName: Array<String?> = arrayOfNulls(files.size)
                for (i in filesName.indices) filesName[i] = files[i].absolutePath

                adapter = SavedMediaAdapter(this, filesName.requireNoNulls())
                downloadList.adapter = adapter
            }
        }
        // Goes through the same dispatcher as the system back press.
        findViewById<ImageView>(R.id.img_home).setOnClickListener { view -> onBackPressedDispatcher.onBackPressed() }
    }

    override fun onDestroy() {
        // Releases the banner ad before the activity is torn down. nativeBannerAd is always
        // assigned in onCreate, so it is initialised here.
        nativeBannerAd.destroy()
        super.onDestroy()
    }
}
