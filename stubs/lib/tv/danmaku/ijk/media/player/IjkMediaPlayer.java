// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer of ijkplayer-java (not served, and native): a plain player
// that keeps the data source, surface and options it is given, and runs the state machine prepareAsync -> prepared ->
// (start-on-prepared or start()) playing -> stop/reset/release, reporting prepared and info events to the listeners
// on the main thread. Nothing is connected to or decoded, so no picture reaches the surface and the video size is 0.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, STOPPED = 5,
            RELEASED = 6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> options = new HashMap<>();
    private int state = IDLE;
    private String dataSource;
    private Surface surface;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, String.valueOf(value));
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setDataSource(String path) {
        if (state != IDLE) throw new IllegalStateException("setDataSource in state " + state);
        dataSource = path;
        state = INITIALIZED;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) throw new IllegalStateException("prepareAsync in state " + state);
        state = PREPARING;
        handler.post(() -> {
            if (state != PREPARING) return;
            state = PREPARED;
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
            if ("1".equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared")) && state == PREPARED) start();
        });
    }

    public void start() {
        if (state != PREPARED && state != STARTED) throw new IllegalStateException("start in state " + state);
        if (state == STARTED) return;
        state = STARTED;
        // The first frame would be reported now; the stand-in has none to draw, but the app waits for this event.
        handler.post(() -> {
            if (state == STARTED && onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
    }

    public void stop() {
        if (state == RELEASED) return;
        state = STOPPED;
    }

    public void reset() {
        if (state == RELEASED) return;
        handler.removeCallbacksAndMessages(null);
        options.clear();
        dataSource = null;
        state = IDLE;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = RELEASED;
        surface = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
