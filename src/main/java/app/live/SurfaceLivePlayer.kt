/*
 * Plays a live stream into a SurfaceView through a low-latency IjkMediaPlayer. The surface
 * callback binds output, and play() sets a URL and prepares asynchronously; playback then begins
 * by itself on prepare. Player callbacks report state to the PlayerListener, and a check posted
 * two seconds after each prepare replays the last URL if nothing has rendered. Once play() or
 * stop() has run, needsRestart makes the next play() reset the player and reapply surface and
 * options.
 */
package app.live

import android.annotation.SuppressLint
import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import app.camera.PlayerListener
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

@SuppressLint("ViewConstructor")
class SurfaceLivePlayer(
    context: Context?,
    private val tcpMode: Boolean = false,
    private val mute: Boolean = false,
    private val eventListener: PlayerListener
) : SurfaceView(context) {

    /**
     * Memo of findViewById results for findCachedView. Ids that are not found are never stored, so
     * they are searched again on every call.
     */
    val viewCache = mutableMapOf<Int, View>()

    private val mediaPlayer: IjkMediaPlayer = IjkMediaPlayer()
    private var currentUrl = ""
    /**
     * Set only by the rendering-start info event and cleared at each play(), so it tells whether
     * the current attempt has shown a frame.
     */
    private var rendered = false
    /**
     * False only until the first play() or stop(). A new player takes its first source directly,
     * but every later source must follow reset().
     */
    private var needsRestart = false

    fun clearCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    init {

        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {

                // 绑定 Surface 到播放器
                mediaPlayer.setSurface(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        })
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
            // completion listener too, so onPlayingChanged(false) can arrive twice.
            false
        }

        // Only rendering start changes state: it marks the attempt rendered so the delayed check
        // skips its retry. The other events are just logged.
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
            println("==========ijkMediaPlayer Prepared")
            // Every prepare schedules its own check, including a prepare started by a retry. An
            // unrendered stream is therefore replayed about every two seconds until a frame
            // appears, and each check runs on the view's UI thread.
            eventListener.onStart()
            // 2秒后仍未渲染则重新播放
            postDelayed({ retryIfNotRendered() }, 2000)
        }

    }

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

    fun isPlaying(): Boolean = mediaPlayer.isPlaying

    /**
     * The format options cut buffering and stream probing. start-on-prepared makes playback begin
     * as soon as preparation ends, so play() never calls start(), and mediacodec 0 keeps decoding
     * in software.
     */
    private fun configurePlayer() {
        // 低延迟
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer")
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 5000L)
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L)
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 4096)

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1.toLong())

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 30.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", 30.toLong())

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1.toLong())

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "no_delay", 1.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "flags", "low_delay")
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 3.toLong())
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 3000.toLong())

        // Mute takes effect through the an option, which turns audio off.
        if (mute) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1)
        }

        if (tcpMode) {
            // 设置RTSP传输协议为TCP
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
        }
    }

    /**
     * The native player's lifetime ends with window attachment, since this view has no other
     * release call.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mediaPlayer.release()
    }

    /**
     * A call made while playing is ignored, even with a different URL, so switching streams needs
     * stop() first. Otherwise onStop is reported before every attempt, retries included.
     */
    fun play(url: String) {
        if (mediaPlayer.isPlaying) return
        println("==play $url")
        eventListener.onStop()
        try {
            // 重置状态，以便重新设置数据源
            if (needsRestart) {
                mediaPlayer.reset()
                mediaPlayer.setSurface(holder.surface)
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
     * Flags the next play() to reset first and keeps currentUrl so a retry can replay it.
     */
    fun stop() {
        needsRestart = true
        mediaPlayer.stop()
    }
}
