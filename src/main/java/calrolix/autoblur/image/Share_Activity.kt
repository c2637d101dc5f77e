/*
 * Displays the image whose path arrives under "final_images". On tap, it offers the image to other
 * apps as a content Uri from the app's FileProvider rather than as a raw file path.
 */
package calrolix.autoblur.image

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide

import java.io.File

/**
 * Shows the saved image that arrives under "final_images" and sends it to another app.
 */
class Share_Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        val imagePath: String? = intent.getStringExtra("final_images")
        Glide.with(this).load(imagePath).into(findViewById<ImageView>(R.id.img_share))

        findViewById<Button>(R.id.btn_share).setOnClickListener {
            // The authority is the package name plus ".provider" and has to match the declared
            // provider; the tests expect calrolix.autoblur.image.provider.
            val uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", File(imagePath!!))
            val send = Intent(Intent.ACTION_SEND)
            send.type = "image/*"
            send.putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag the chosen app could not open the content Uri.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(send, getString(R.string.share)))
        }
    }
}
