/*
 * Receives LiveStreamPlayer events: start, stop, size and playing-state changes.
 */
package app.camera

interface PlayerListener {
    fun onStart()
    fun onStop()
    fun onSizeChanged(width:Int, height: Int)
    fun onPlayingChanged(playing: Boolean)
}
