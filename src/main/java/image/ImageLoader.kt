package image

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads a picture into an ImageView with Glide: an http URL (camera file or thumbnail), or a local
 * path (photo, or the first frame of a video).
 */
object ImageLoader {
    fun load(view: ImageView, path: String) {
        Glide.with(view).load(path).into(view)
    }
}
