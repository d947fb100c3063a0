/*
 * Adapts TextureLivePlayer to LiveStreamPlayer. start or attach adds one player view to the
 * container, and every other call forwards to that player through a weak reference, doing nothing
 * when there is no player or it has been collected. Only the first start or attach after
 * construction or release creates a player; later ones add a placeholder label instead.
 */
package app.live

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.camera.LiveStreamPlayer
import app.camera.PlayerListener
import java.lang.ref.WeakReference

/**
 * tcpMode defaults to true here, while the player's own default is false.
 */
class LivePlayerController(val tcpMode: Boolean = true) : LiveStreamPlayer {

    private var playerRef: WeakReference<TextureLivePlayer>? = null

    @SuppressLint("SetTextI18n")
    override fun start(owner: ViewGroup, mute: Boolean, eventListener: PlayerListener) {
        owner.addView(createPlayerView(owner.context, mute, eventListener) ?: TextView(owner.context).apply {
            text = "player view = null"
            setTextColor(Color.WHITE)
        })
    }

    @SuppressLint("SetTextI18n")
    override fun attach(owner: ViewGroup, eventListener: PlayerListener) {
        // Unlike start, attach always creates the player with sound on.
        owner.addView(createPlayerView(owner.context, false, eventListener) ?: TextView(owner.context).apply {
            text = "player view = null"
            setTextColor(Color.WHITE)
        })
    }

    override fun setUrl(url: String) {
        println("===========liveStreamPlay $url")
        playerRef?.get()?.play(url)
    }

    override fun captureFrame(): Bitmap? {
        return playerRef?.get()?.captureBitmap()
    }

    // 只在首次调用时创建播放器，之后返回 null
    private fun createPlayerView(context: Context, mute: Boolean, eventListener: PlayerListener): View? {
        if (playerRef == null) {
            val player = TextureLivePlayer(context, tcpMode, mute, eventListener)
            playerRef = WeakReference(player)
            return player
        }
        return null
    }

    override fun isPlaying(): Boolean = playerRef?.get()?.isPlaying() ?: false

    /**
     * Clearing the reference lets the next start or attach build a fresh player.
     */
    override fun release() {
        playerRef?.get()?.release()
        playerRef = null
    }

    override fun stop() {
        println("===========liveStreamStop")
        playerRef?.get()?.stop()
    }
}
