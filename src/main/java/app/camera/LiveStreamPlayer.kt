/*
 * Plays a stream URL given by setUrl inside a view container, reporting to a PlayerListener;
 * captureFrame may return null.
 */
package app.camera

import android.graphics.Bitmap
import android.view.ViewGroup

interface LiveStreamPlayer {
    fun setUrl(url: String)
    fun start(container: ViewGroup, mute: Boolean,listener: PlayerListener)
    fun attach(container: ViewGroup,listener: PlayerListener)
    fun stop()
    fun release()
    fun isPlaying(): Boolean
    fun captureFrame(): Bitmap?
}
