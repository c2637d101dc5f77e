/*
 * Starts the editing flow from the home screen. The pick button asks the gallery for an image, the
 * result is turned into a file path, and that path goes to Apply_Blur_Activity under the
 * "raw_images" extra; the other button opens MyCreation_Activity. A cancelled pick, a result for
 * another request, or a Uri that maps to no path ends quietly without starting anything.
 */
package calrolix.autoblur.image

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: picks a photo for Apply_Blur_Activity, or opens the saved images.
 */
class Main_Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btn_pick).setOnClickListener {
            val pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pick.type = "image/*"
            startActivityForResult(pick, PICK_PHOTO)
        }
        findViewById<Button>(R.id.btn_creation).setOnClickListener {
            startActivity(Intent(this, MyCreation_Activity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || uri == null) {
            return
        }
        // A null path, from a query that gives no cursor or no row, also ends here with no
        // message.
        val path = filePath(uri) ?: return
        val apply = Intent(this, Apply_Blur_Activity::class.java)
        apply.putExtra("raw_images", path)
        startActivity(apply)
    }

    /**
     * A file: Uri's path, or the MediaStore DATA column of a content: Uri.
     */
    private fun filePath(uri: Uri): String? {
        if (uri.scheme == "file") {
            return uri.path
        }
        // use closes the cursor on every exit, including the early return inside the block;
        // getColumnIndexOrThrow throws if the provider offers no DATA column.
        contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }
        }
        return null
    }

    companion object {
        /**
         * The request code that onActivityResult matches; results for any other code are ignored.
         */
        const val PICK_PHOTO = 1
    }
}
