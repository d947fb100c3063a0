/*
 * Renders a live stream into a TextureView through a low-latency IjkMediaPlayer and can return the
 * frame on screen as a bitmap. The texture listener wraps the SurfaceTexture in a Surface for the
 * player, and play() sets a URL and prepares asynchronously, with playback starting on its own
 * once prepared. On prepare the listener hears onStart and the video size, and a check two seconds
 * later replays the last URL if no frame has rendered. After any play() or stop(), needsRestart
 * makes the next play() reset the player and rebind surface and options first.
 */
package app.live

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import app.camera.PlayerListener
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

@SuppressLint("ViewConstructor")
class TextureLivePlayer(
    context: Context,
    private val tcpMode: Boolean = false,
    private val mute: Boolean = false,
    private val eventListener: PlayerListener
) : TextureView(context) {

    private val mediaPlayer: IjkMediaPlayer = IjkMediaPlayer()

    /**
     * Held so play() can rebind it after reset(). It is null until the texture becomes available,
     * and in that case null is what gets bound.
     */
    private var surface: Surface? = null
    private var currentUrl = ""
    /**
     * True only after the current attempt's rendering-start event; play() clears it.
     */
    private var rendered = false
    /**
     * Starts false because a fresh player can take its first source directly; every later source
     * needs a reset first.
     */
    private var needsRestart = false

    /**
     * Memo for findCachedView. Missing ids are never stored, so each lookup of one walks the view
     * tree again.
     */
    var viewCache = mutableMapOf<Int, View>()

    /**
     * TextureView.getBitmap copies the frame now shown at the view's size, or returns null while
     * the texture is not available.
     */
    fun captureBitmap():Bitmap? {
        return bitmap
    }

    init {

        surfaceTextureListener = object : SurfaceTextureListener{
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                this@TextureLivePlayer.surface = Surface(surface)

                // 绑定 Surface 到播放器
                mediaPlayer.setSurface(this@TextureLivePlayer.surface)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                this@TextureLivePlayer.surface?.release()
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        }

        configurePlayer()

        // 监听播放器事件
        mediaPlayer.setOnCompletionListener {
            println("==========ijkMediaPlayer Completion")
            eventListener.onPlayingChanged(false)
        }

        // 监听播放器错误
        mediaPlayer.setOnErrorListener { _, _, _ ->
            println("==========ijkMediaPlayer Error")
            eventListener.onPlayingChanged(false)
            // Returning false leaves the error unhandled, and IjkMediaPlayer then calls the
            // completion listener too, so onPlayingChanged(false) may arrive twice.
            false
        }

        // Only rendering start changes state: it sets rendered so the pending check skips its
        // retry. The other events are only logged.
        mediaPlayer.setOnInfoListener { _, what, extra ->
            when (what) {
                IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    println("ijkMediaPlayer live onInfo ——> MEDIA_INFO_VIDEO_RENDERING_START：STATE_PLAYING")
                    rendered = true
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    println("ijkMediaPlayer live onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PLAYING")
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    println("ijkMediaPlayer live onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PAUSED")
                }
                IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED -> {
                    println("ijkMediaPlayer live 视频旋转角度：$extra")
                }
                IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> {
                    println("ijkMediaPlayer live 视频不能seekTo，为直播视频")
                }

                else -> {
                    println("ijkMediaPlayer live onInfo ——> what：$what")
                }
            }
            true
        }

        // 监听播放器准备就绪
        mediaPlayer.setOnPreparedListener {
            println("==========ijkMediaPlayer Prepared  111")
            eventListener.onStart()
            // Reports the video size as the player knows it at the moment preparation completes.
            eventListener.onSizeChanged(mediaPlayer.videoWidth,mediaPlayer.videoHeight)

            // 2秒后仍未渲染则重新播放
            postDelayed({ retryIfNotRendered() }, 2000)
        }
    }

    /**
     * Runs on the UI thread two seconds after a prepare. Because play() prepares again, an
     * unrendered stream is retried about every two seconds until a frame appears. The try keeps an
     * exception from escaping the posted runnable.
     */
    private fun retryIfNotRendered() {
        try {
            if (!rendered) {
                println("ijkMediaPlayer live 未渲染重新播放")
                // stop() comes first so isPlaying is false. Otherwise play() would return early.
                stop()
                play(currentUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ties the native player's lifetime to window attachment, separately from release().
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mediaPlayer.release()
    }

    fun isPlaying(): Boolean = mediaPlayer.isPlaying

    /**
     * play() calls this again after each reset so the new source gets the same options.
     * start-on-prepared lets playback begin without a start() call, and mediacodec 0 keeps
     * decoding in software.
     */
    fun configurePlayer() {
        // 低延迟
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer") // 强制无缓冲

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 5000L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 4096)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L)


        // 缓冲配置
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L)
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L)
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 30L)
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", 30L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "no_delay", 1L)
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "flags", "low_delay")
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L)
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 3L)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 3000L)

        // When muted, audio is disabled through the an option.
        if (mute) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1L)
        }

        if (tcpMode) {
            // 设置RTSP传输协议为TCP
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
        }
    }

    /**
     * Ignored while the player is playing, even for a new URL, so switching streams needs stop()
     * first. Every accepted attempt first reports onStop.
     */
    fun play(url: String) {
        if (mediaPlayer.isPlaying) return
        println("==play $url")
        eventListener.onStop()
        try {
            // 重置状态，以便重新设置数据源
            if (needsRestart) {
                mediaPlayer.reset()
                mediaPlayer.setSurface(surface)
                configurePlayer()
            }
            rendered = false
            currentUrl = url
            mediaPlayer.setDataSource(url)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set even when setDataSource or prepareAsync throws: the player may now hold a source, so
        // the next play() resets it first, whether or not stop() came between.
        needsRestart = true
    }

    /**
     * Resets before releasing. Only IllegalStateException is caught, so other failures reach the
     * caller.
     */
    fun release(){
        try {
            mediaPlayer.reset()
            mediaPlayer.release()
            println("csyfvtgtgdgtyvdg  1")
        } catch (e: IllegalStateException) {
            println("csyfvtgtgdgtyvdg  2 $e")
            e.printStackTrace()
        }
    }

    /**
     * Leaves currentUrl in place for the retry and flags the next play() to reset first.
     */
    fun stop() {
        needsRestart = true
        mediaPlayer.stop()
    }

    fun clearCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

}
