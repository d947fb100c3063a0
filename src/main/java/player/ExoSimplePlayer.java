package player;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays one file (local path or http URL) in a PlayerView with ExoPlayer and reports its state to a
 * PlayerStateListener. Java, so callers can use both isPlaying() and the property form isPlaying.
 */
public class ExoSimplePlayer {

    public interface PlayerStateListener {
        void onPlayStateChanged(boolean isPlaying, boolean isReady);

        void onBufferingChanged(boolean isBuffering);

        void onPlaybackEnded();
    }

    private final ExoPlayer player;

    /**
     * @param player a player to show in playerView; null builds a new one.
     */
    public ExoSimplePlayer(PlayerView playerView, PlayerStateListener listener, ExoPlayer player) {
        this.player = player != null ? player : new ExoPlayer.Builder(playerView.getContext()).build();
        playerView.setPlayer(this.player);
        this.player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                listener.onPlayStateChanged(isPlaying, ExoSimplePlayer.this.player.getPlaybackState() == Player.STATE_READY);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                listener.onBufferingChanged(playbackState == Player.STATE_BUFFERING);
                if (playbackState == Player.STATE_ENDED) {
                    listener.onPlaybackEnded();
                }
            }
        });
    }

    /** Loads the file; play() starts it. */
    public void setMediaPath(String path) {
        player.setMediaItem(MediaItem.fromUri(path));
        player.prepare();
    }

    /** Prepares again after stop(), so stop() followed by play() resumes the same file. */
    public void play() {
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        }
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    /** Playing, or about to once the file has loaded, so a pause pressed while it loads pauses. */
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }
}
