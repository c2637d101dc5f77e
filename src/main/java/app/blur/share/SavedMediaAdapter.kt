/*
 * Shows each saved file path as a card in a RecyclerView, loading a cropped thumbnail for paths
 * ending in "jpg" and giving each card's click to a ShareClickListener built from this adapter and
 * that path. Creating each view holder replaces the adapter's shared interstitialAd with a new
 * instance and starts loading it, and the companion accessor returns whichever instance was made
 * last.
 */
package app.blur.share

import android.content.Context
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import calrolix.autoblur.image.MyCreation_Activity
import calrolix.autoblur.image.R

/**
 * One row per path in imagePaths.
 */
class SavedMediaAdapter(
    mycreationActivity: MyCreation_Activity,
    paths: Array<String>
) : RecyclerView.Adapter<SavedMediaAdapter.MediaViewHolder>() {
    /**
     * Set only in MediaViewHolder's init, so reading it before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var interstitialAd: InterstitialAd

    var imagePaths: Array<String> = paths
    @JvmField val context: Context = mycreationActivity

    override fun onBindViewHolder(
        mediaViewHolder: MediaViewHolder,
        position: Int
    ) {
        // A new builder per bind, so each click listener keeps its own row's path.
        val path = StringBuilder()

        path.append(imagePaths[position])
        // Case-sensitive: "a.JPG" or "b.png" is not loaded here.
        if (path.toString().endsWith("jpg")) {
            Glide.with(context).load(path.toString()).into(mediaViewHolder.thumbnail)
            mediaViewHolder.thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Runs on every bind and replaces the process VM policy with one that has no checks or
        // penalties set.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        mediaViewHolder.mainCard.setOnClickListener(ShareClickListener(this, path))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MediaViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.row_latest, viewGroup, false)
        return MediaViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imagePaths.size
    }

    inner class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var mainCard: CardView
        lateinit var thumbnail: ImageView

        init {
            // Every new holder creates and loads a fresh interstitial for the adapter
            interstitialAd = InterstitialAd(context)
            interstitialAd.adUnitId = context.resources.getString(R.string.admob_intrestial)
            loadInterstitialAd()

            thumbnail = view.findViewById(R.id.thumb)

            mainCard = view.findViewById(R.id.main_card)
            mainCard.preventCornerOverlap = false
        }
    }
    /**
     * Loads into whichever instance the field holds at call time.
     */
    fun loadInterstitialAd() {
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    companion object {
        @JvmStatic
        fun getInterstitialAd(adapter: SavedMediaAdapter): InterstitialAd {
            return adapter.interstitialAd
        }
    }
}
