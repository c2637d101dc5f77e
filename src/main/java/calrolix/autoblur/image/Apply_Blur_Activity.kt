/*
 * Shows the image whose file path arrives in the "raw_images" extra, loads a native banner ad and
 * an interstitial ad, and passes the same path to PortraitBlurService when the blur button is
 * tapped. The banner listener builds its view only when the loaded ad is the one held in the
 * field. The interstitial is requested in onCreate so it may be ready by onPause. onPause always
 * ends the activity, either when the interstitial closes or at once. getCachedView memoises
 * findViewById results in a lazily created map that every lifecycle method shares.
 */
package calrolix.autoblur.image

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.wang.avi.AVLoadingIndicatorView

import calrolix.autoblur.image.Service.PortraitBlurService

class Apply_Blur_Activity : AppCompatActivity() {
    /**
     * ad_container and ad_view are assigned only inside onAdLoaded, so they stay uninitialised
     * until an ad arrives and reading them earlier throws.
     */
    lateinit var ad_container: NativeAdLayout
    lateinit var nativebannerad: NativeBannerAd
    lateinit var ad_view: LinearLayout
    /**
     * Assigned in onCreate and read in onPause, which always runs after onCreate, so it is
     * initialised by then.
     */
    lateinit var interstitialAd:InterstitialAd

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blur)

        val imagePath: String? = intent.getStringExtra("raw_images")
        Log.d("B_INTENT_PATH", imagePath)

        Glide.with(this).load("file://" + imagePath).into(getCachedView(R.id.img_main) as ImageView)

        /*------------------NATIVE BANNER------------------*/
        nativebannerad = NativeBannerAd(this, getResources().getString(R.string.fb_nativebanner))
            nativebannerad.setAdListener(object : NativeAdListener {
                public override fun onMediaDownloaded(ad: Ad) {

                }

                public override fun onError(ad: Ad, adError: AdError) {
                }

                public override fun onAdLoaded(ad: Ad) {
                    // Identity check, so a callback for any other ad object leaves the layout
                    // untouched.
                    if (nativebannerad !== ad) {
                        return
                    }
                    // Clears any earlier view binding before the ad is bound to the newly inflated
                    // view below.
                    nativebannerad.unregisterView()

                    // Add the Ad view into the ad container.
                    ad_container = findViewById(R.id.native_banner_ad_container1)
                    val inflater: LayoutInflater = LayoutInflater.from(this@Apply_Blur_Activity)

                    // Inflate the Ad view.
                    ad_view = inflater.inflate(
                        R.layout.native_banner_custom,
                        ad_container,
                        false
                    ) as LinearLayout
                    // The inflate above used attachToRoot false, so the view is added here
                    // explicitly, once per onAdLoaded call.
                    ad_container.addView(ad_view)

                    // Create native UI using the ad metadata.
                    var adChoicesContainer: RelativeLayout =
                        ad_view.findViewById<RelativeLayout>(R.id.ad_choices_container)
                    var adOptionsView: AdOptionsView = AdOptionsView(
                        this@Apply_Blur_Activity,
                        nativebannerad,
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

                    nativeAdCallToAction.setText(nativebannerad.getAdCallToAction())
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift when there is no call to action.
                    nativeAdCallToAction.setVisibility(if (nativebannerad.hasCallToAction()) View.VISIBLE else View.INVISIBLE)
                    nativeAdTitle.setText(nativebannerad.getAdvertiserName())
                    nativeAdSocialContext.setText(nativebannerad.getAdSocialContext())
                    sponsoredLabel.setText(nativebannerad.getSponsoredTranslation())

                    // Create a list of clickable views
                    var clickableViews: ArrayList<View> = ArrayList<View>()
                    clickableViews.add(nativeAdTitle)
                    clickableViews.add(nativeAdCallToAction)
                    // Register the Title and CTA button to listen for clicks.
                    nativebannerad.registerViewForInteraction(ad_view, nativeAdIconView, clickableViews)
                }
                public override fun onAdClicked(ad: Ad) {
                }
                public override fun onLoggingImpression(ad: Ad) {
                }
            })

        // Request an ad
        nativebannerad.loadAd()

        /*------------------INTERSTITIAL------------------*/

        interstitialAd = InterstitialAd(this)
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intrestial))
        interstitialAd.loadAd(AdRequest.Builder().build())

        (getCachedView(R.id.btn_blur) as ImageView).setOnClickListener { v ->
            (getCachedView(R.id.avi) as AVLoadingIndicatorView).show()
            val intent: Intent = Intent(
                this@Apply_Blur_Activity,
                PortraitBlurService::class.java
            )
            // Uses the same extra key this activity read, so the service gets the identical path.
            // The spinner shown above is hidden again in onResume, onPause and onDestroy.
            intent.putExtra("raw_images", imagePath)
            startService(intent)
        }

    }

    override fun onDestroy() {
        (getCachedView(R.id.avi) as AVLoadingIndicatorView).hide() // stop animation
        nativebannerad.destroy()
        super.onDestroy()
    }
    override fun onPause () {
        // Either branch finishes the activity, so it never survives a pause. With a loaded
        // interstitial, finish waits until the ad is closed.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show()
            interstitialAd.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    finish()
                    (getCachedView(R.id.avi) as AVLoadingIndicatorView).hide() // stop animation
                }
            })
        } else {
            finish()
            (getCachedView(R.id.avi) as AVLoadingIndicatorView).hide() // stop animation
        }

        super.onPause()
    }

    public override fun onResume() {
        (getCachedView(R.id.avi) as AVLoadingIndicatorView).hide() // stop animation
        super.onResume()
    }

    var viewCache: HashMap<Int, View?>? = null
    /**
     * The map is created on first use. A null from findViewById is stored, but because get also
     * returns null, the lookup is repeated on the next call. Only non-null views are effectively
     * cached.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var prevView: View? = viewCache!!.get(id)
        if (prevView == null) {
            prevView = findViewById(id)
            viewCache!!.put(id, prevView)
        }
        return prevView
    }
}
