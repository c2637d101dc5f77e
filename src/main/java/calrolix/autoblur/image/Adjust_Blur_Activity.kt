/*
 * Shows a portrait cut-out over a blurred backdrop, lets a seek bar tune how softly the cut-out's
 * edge fades, and saves the composed screen as an image before opening a sharing screen. onCreate
 * reads the portrait and high-resolution bitmaps from static fields of PortraitBlurService and
 * blurs the backdrop with StackBlur. It also starts a BlurTask thread whose result reaches
 * BlurDismissListener through a shared one-slot array once the progress dialog closes.
 * applyBlurMask clips the portrait with the grown and then the shrunk blurred outlines built by
 * createBlurLayers. SaveImageTask captures the main layout, crops it to its non-transparent
 * bounds, writes it, stores savedImagePath, and then shows an interstitial ad or opens
 * Share_Activity.
 */
package calrolix.autoblur.image

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import app.ads.unified.BlurDismissListener
import app.ads.unified.BlurSeekBarListener
import app.ads.unified.BlurTask
import app.ads.unified.ScanCompletedListener
import app.ads.unified.ShareAfterAdListener
import app.blur.stack.StackBlur

import calrolix.autoblur.image.Service.PortraitBlurService

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Adjust_Blur_Activity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set up as a non-cancelable dialog in onCreate, but the blur run in onCreate shows its own
     * separate dialog.
     */
    @JvmField var progressDialog: ProgressDialog? = null
    /**
     * Starts as the portrait from PortraitBlurService; applyBlurMask replaces it with a copy
     * scaled to the mask's size, so later calls scale from that copy.
     */
    var originalBitmap: Bitmap? = null
    /**
     * Starts as the same reference as originalBitmap and is what img_trimmed shows; onDestroy
     * recycles both fields.
     */
    @JvmField var previewBitmap: Bitmap? = null
    /**
     * StackBlur result of the high-resolution bitmap at radius 7, or null when the service holds
     * none.
     */
    @JvmField var blurredBackground: Bitmap? = null
    /**
     * Written by SaveImageTask once the output path is built and sent to Share_Activity as the
     * "final_images" extra.
     */
    @JvmField var savedImagePath: String? = null

    lateinit var interstitialAd: InterstitialAd
    /**
     * nativeAdLayout and adView are only assigned once the native banner loads, so reading them
     * earlier throws.
     */
    lateinit var nativeAdLayout: NativeAdLayout
    lateinit var adView: LinearLayout
    lateinit var nativeBannerAd: NativeBannerAd

    /**
     * Only the save button is handled, and each click starts a new SaveImageTask.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.img_save) {
            SaveImageTask().execute()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_combined)
        findViewById<ImageView>(R.id.img_save).setOnClickListener(this)
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage("Blurring Images...")
        progressDialog!!.setCancelable(false)
        val seekBar = findViewById<SeekBar>(R.id.seekbar)
        seekBar.setOnSeekBarChangeListener(BlurSeekBarListener(this))
        // Load errors are ignored, which leaves the banner container empty.
        nativeBannerAd = NativeBannerAd(this, resources.getString(R.string.fb_nativebanner))
        nativeBannerAd.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {}
            override fun onAdLoaded(ad: Ad) {
                // Ignores callbacks for any ad other than the one this activity requested.
                if (nativeBannerAd !== ad) {
                    return
                }
                // Clears any earlier registration before the views are inflated and registered
                // again below.
                nativeBannerAd.unregisterView()
                nativeAdLayout = findViewById(R.id.native_banner_ad_container1)
                adView = LayoutInflater.from(this@Adjust_Blur_Activity).inflate(
                    R.layout.native_banner_custom,
                    nativeAdLayout,
                    false
                ) as LinearLayout
                nativeAdLayout.addView(adView)
                val adChoicesContainer = adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
                val adOptionsView = AdOptionsView(this@Adjust_Blur_Activity, nativeBannerAd, nativeAdLayout)
                adChoicesContainer.removeAllViews()
                adChoicesContainer.addView(adOptionsView, 0)
                val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
                val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
                val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val nativeAdIconView = adView.findViewById<AdIconView>(R.id.native_icon_view)
                val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
                nativeAdCallToAction.text = nativeBannerAd.getAdCallToAction()
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                if (!nativeBannerAd.hasCallToAction()) {
                    nativeAdCallToAction.visibility = View.INVISIBLE
                } else {
                    nativeAdCallToAction.visibility = View.VISIBLE
                }
                nativeAdTitle.text = nativeBannerAd.getAdvertiserName()
                nativeAdSocialContext.text = nativeBannerAd.getAdSocialContext()
                sponsoredLabel.text = nativeBannerAd.getSponsoredTranslation()
                // Only the title and the call-to-action button respond to clicks; the icon view is
                // passed to the SDK on its own.
                val clickableViews: MutableList<View> = ArrayList()
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)
                nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews)
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        })
        nativeBannerAd.loadAd()
        // Requested early so it may be ready when saving ends; onPostExecute falls back to opening
        // the share screen directly if it is not loaded.
        interstitialAd = InterstitialAd(this)
        interstitialAd.setAdUnitId(resources.getString(R.string.admob_intrestial))
        interstitialAd.loadAd(AdRequest.Builder().build())
        // These static fields must be filled before this activity starts; a null portrait skips
        // the blur run and a null high-resolution bitmap leaves the backdrop empty.
        originalBitmap = PortraitBlurService.portraitBitmap
        previewBitmap = originalBitmap
        val highResBitmap = PortraitBlurService.highResBitmap
        blurredBackground = if (highResBitmap != null) {
            StackBlur.blur(highResBitmap, 7)
        } else {
            null
        }

        Glide.with(this).load(
            blurredBackground
        ).into(findViewById<ImageView>(R.id.img_back))

        // This local shadows the field but reads the same static value.
        val originalBitmap = PortraitBlurService.portraitBitmap
        originalBitmap?.let {
            val dialog = ProgressDialog(this)
            dialog.setMessage("Blurring Images...")
            dialog.isIndeterminate = false
            dialog.setCancelable(false)
            dialog.show()
            // The one-slot array lets the worker thread hand back its bitmap; BlurDismissListener
            // reads it when the dialog is dismissed.
            val blurredBitmapRef = arrayOfNulls<Bitmap>(1)
            Thread(BlurTask(this, blurredBitmapRef, it, 7, dialog)).start()
            dialog.setOnDismissListener(BlurDismissListener(this, blurredBitmapRef))
        }
        Glide.with(this).load(previewBitmap).into(findViewById<ImageView>(R.id.img_trimmed))
    }

    // Returns the blurred alpha outline shrunk (index 0) and grown (index 1) by the radius
    fun createBlurLayers(image: Bitmap, radius: Int): Array<Bitmap?> {
        // Same size and config as the input, so every layer lines up pixel for pixel with the
        // portrait.
        val outlineMask = Bitmap.createBitmap(image.width, image.height, image.config)
        // Only the alpha channel is kept, so the blur softens the silhouette and ignores colours.
        val alphaExtracted = image.extractAlpha()
        val tempCanvas = Canvas()
        tempCanvas.setBitmap(outlineMask)
        val maskPaint = Paint()
        maskPaint.isAntiAlias = true
        // NORMAL blurs across the edge both inward and outward by about the radius.
        maskPaint.maskFilter = BlurMaskFilter(radius.toFloat(), BlurMaskFilter.Blur.NORMAL)
        tempCanvas.drawBitmap(alphaExtracted, 0f, 0f, maskPaint)
        val smallerOutlineMask = Bitmap.createBitmap(outlineMask.width, outlineMask.height, outlineMask.config)
        // With width 400 and radius 10, the copy is 380 wide and is drawn at offset 10, so the
        // outline is centred and pulled in on every side; width and height must exceed twice the
        // radius or scaling fails.
        val shrunkBitmap = Bitmap.createScaledBitmap(
            outlineMask,
            outlineMask.width - (radius shl 1),
            outlineMask.height - (radius shl 1),
            true
        )
        val offsetCanvas = Canvas()
        offsetCanvas.setBitmap(smallerOutlineMask)
        offsetCanvas.drawBitmap(shrunkBitmap, radius.toFloat(), radius.toFloat(), null)
        val biggerOutlineMask = Bitmap.createBitmap(outlineMask.width, outlineMask.height, outlineMask.config)
        // With width 400 and radius 10, the copy is 420 wide and is drawn at offset -10, so it
        // stays centred, is clipped to 400, and the outline is pushed out on every side.
        val largerBitmap = Bitmap.createScaledBitmap(
            outlineMask,
            outlineMask.width + (radius shl 1),
            outlineMask.height + (radius shl 1),
            true
        )
        val biggerCanvas = Canvas()
        biggerCanvas.setBitmap(biggerOutlineMask)
        biggerCanvas.drawBitmap(largerBitmap, -radius.toFloat(), -radius.toFloat(), null)
        return arrayOf(
            smallerOutlineMask,
            biggerOutlineMask
        )
    }

    override fun onDestroy() {
        // onDestroy recycles both bitmaps and releases the native banner.
        originalBitmap?.recycle()
        originalBitmap = null
        previewBitmap?.recycle()
        previewBitmap = null
        nativeBannerAd.destroy()
        super.onDestroy()
    }

    /**
     * Saves the screen on a worker thread and then, on the UI thread, moves on to sharing.
     */
    inner class SaveImageTask : AsyncTask<Void?, Void?, Void?>() {
        /**
         * A separate "Saving" dialog; it shadows the activity's field of the same name.
         */
        var progressDialog: ProgressDialog? = null
        @JvmField val editor = this@Adjust_Blur_Activity
        override fun onPreExecute() {
            progressDialog = ProgressDialog(this@Adjust_Blur_Activity)
            progressDialog!!.setMessage("Saving Images..")
            progressDialog!!.show()
            super.onPreExecute()
        }

        /**
         * With a loaded interstitial, ShareAfterAdListener receives the prepared intent; otherwise
         * the path is attached and the share screen opens straight away, finishing this activity.
         */
        override fun onPostExecute(result: Void?) {
            progressDialog!!.dismiss()
            val shareintent = Intent(this@Adjust_Blur_Activity, Share_Activity::class.java)
            if (interstitialAd.isLoaded) {
                interstitialAd.show()
                interstitialAd.setAdListener(ShareAfterAdListener(this, shareintent))
            } else {
                shareintent.putExtra("final_images", savedImagePath)
                startActivity(shareintent)
                finish()
            }
            super.onPostExecute(result)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            val view = findViewById<RelativeLayout>(R.id.rel_main)
            // A subfolder of the shared Pictures directory.
            val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Auto Blur Background")
            if (!path.exists()) {
                val wasCreated = path.mkdirs()
                // A failure is only logged; the exists check below then skips saving, so
                // savedImagePath stays unchanged.
                if (!wasCreated) {
                    Log.i("TAG", "Can't create directory to save the image")
                }
            }
            if (path.exists()) {
                // A millisecond timestamp keeps file names distinct between saves.
                val mPath = path.path + File.separator + System.currentTimeMillis() + ".jpg"
                val imageFile = File(mPath)
                view.isDrawingCacheEnabled = true
                // The copy is taken before the cache is disabled, because disabling it discards
                // the cached bitmap.
                val originalBitmap = Bitmap.createBitmap(view.drawingCache)
                view.isDrawingCacheEnabled = false
                try {
                    imageFile.createNewFile()
                    val out = FileOutputStream(imageFile)
                    // Crop to the bounds of the non-transparent pixels
                    var left = originalBitmap.width
                    // The start values are past the edges, so the first opaque pixel sets all four
                    // bounds.
                    var right = -1
                    var top = originalBitmap.height
                    var bottom = -1
                    for (y in 0 until originalBitmap.height) {
                        for (x in 0 until originalBitmap.width) {
                            val color = originalBitmap.getPixel(x, y)
                            // The top byte is alpha; even a barely visible pixel widens the
                            // bounds.
                            if (color shr 24 and 0xFF > 0) {
                                if (x < left) {
                                    // For opaque pixels only at (5,3) and (9,7), the bounds end as
                                    // left 5, right 9, top 3 and bottom 7, giving a 5 by 5 crop at
                                    // (5,3).
                                    left = x
                                }
                                if (x > right) {
                                    right = x
                                }
                                if (y < top) {
                                    top = y
                                }
                                if (y > bottom) {
                                    bottom = y
                                }
                            }
                        }
                    }
                    // This is null when the whole capture is fully transparent; the whole capture is
                    // then saved.
                    val croppedBitmap = if (right < left || bottom < top) null else Bitmap.createBitmap(originalBitmap, left, top, right - left + 1, bottom - top + 1)
                    (croppedBitmap ?: originalBitmap).compress(Bitmap.CompressFormat.PNG, 100, out)
                    // Flush and close run only when no IOException was thrown before them.
                    out.flush()
                    out.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.i("TAG", "There was an issue saving the image.")
                }
                // Set after the try block, whether or not the write succeeded.
                savedImagePath = imageFile.absolutePath
                try {
                    // Asks the media scanner to index the new file; ScanCompletedListener receives
                    // the callback.
                    MediaScannerConnection.scanFile(this@Adjust_Blur_Activity, arrayOf(imageFile.absolutePath), null, ScanCompletedListener(this@Adjust_Blur_Activity))
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.i("TAG", "There was an issue scanning gallery.")
                }
            }
            return null
        }
    }
    companion object {
        /**
         * Exposes the activity's interstitial ad to code outside the activity.
         */
        fun getInterstitialAd(activity: Adjust_Blur_Activity): InterstitialAd {
            return activity.interstitialAd
        }
        // Masks the scaled portrait with the grown and then the shrunk blurred outlines
        @JvmStatic
        fun applyBlurMask(activity: Adjust_Blur_Activity, image: Bitmap, radius: Int): Bitmap? {
            return try {
                // Canvas for the first pass, sized to the mask image.
                val outputBitmap = Bitmap.createBitmap(image.width, image.height, image.config)
                // Scaled without filtering; a null originalBitmap throws here, and the catch below
                // turns that into a null result.
                val scaledBitmap = Bitmap.createScaledBitmap(
                    activity.originalBitmap!!,
                    image.width,
                    image.height,
                    false
                )
                activity.originalBitmap = scaledBitmap
                // The outlines come from the mask image's alpha, not from the portrait.
                val layers = activity.createBlurLayers(image, radius)
                val tempCanvas = Canvas()
                tempCanvas.setBitmap(outputBitmap)
                val tempPaint = Paint()
                tempPaint.isAntiAlias = true
                // First the grown outline is drawn; SRC_IN then keeps portrait pixels only where
                // that outline has alpha, scaled by that alpha.
                tempCanvas.drawBitmap(layers[1], 0.0f, 0.0f, tempPaint)
                tempPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
                tempCanvas.drawBitmap(activity.originalBitmap!!, 0.0f, 0.0f, tempPaint)

                val finalMaskedBitmap = Bitmap.createBitmap(image.width, image.height, image.config)
                val finalCanvas = Canvas()
                finalCanvas.setBitmap(finalMaskedBitmap)
                val finalPaint = Paint()
                finalPaint.isAntiAlias = true
                // The second pass clips the first result to the shrunk outline, so the final edge
                // fades inside the silhouette.
                finalCanvas.drawBitmap(layers[0], 0.0f, 0.0f, finalPaint)
                finalPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
                finalCanvas.drawBitmap(outputBitmap, 0.0f, 0.0f, finalPaint)
                // The two mask layers are not needed after compositing, so they are recycled here.
                layers[0]?.recycle()
                layers[1]?.recycle()
                finalMaskedBitmap
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                null
            }
        }
    }
}
