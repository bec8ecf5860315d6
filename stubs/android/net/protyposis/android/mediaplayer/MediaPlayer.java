// Stand-in for the MediaPlayer-Extended library (net.protyposis.android.mediaplayer): only the
// members this app calls, handing the work on to the Android platform. Not the library's code.
package net.protyposis.android.mediaplayer;

import android.media.PlaybackParams;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Media player that wraps an {@link android.media.MediaPlayer} and hands every call on to it.
 * Adds a playback speed that is kept even when the platform cannot apply it.
 *
 * <p>After {@link #release()}, {@link #isPlaying()} returns false, {@link #getDuration()} and
 * {@link #getCurrentPosition()} return 0 and {@code release()} does nothing; playback calls
 * throw {@link IllegalStateException}, as the platform player does.
 */
public class MediaPlayer {

    /**
     * Called when the player is prepared and ready to start.
     */
    public interface OnPreparedListener {
        /**
         * @param mp the prepared player
         */
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Called when playback reaches the end of the media.
     */
    public interface OnCompletionListener {
        /**
         * @param mp the player that completed
         */
        void onCompletion(MediaPlayer mp);
    }

    /**
     * Called when a seek has finished.
     */
    public interface OnSeekCompleteListener {
        /**
         * @param mp the player that finished seeking
         */
        void onSeekComplete(MediaPlayer mp);
    }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private float playbackSpeed = 1.0f;
    private boolean released;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    /**
     * Creates an idle player.
     */
    public MediaPlayer() {
        // The platform listeners stay in place and pass this wrapper to the current listeners.
        player.setOnPreparedListener(mp -> {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    /**
     * Sets the media to play.
     *
     * @param source a {@link FileSource} or a {@link UriSource}
     * @throws IOException              if the media cannot be opened
     * @throws IllegalArgumentException for any other kind of source
     */
    public void setDataSource(MediaSource source) throws IOException {
        checkNotReleased();
        if (source instanceof FileSource) {
            player.setDataSource(((FileSource) source).getFile().getPath());
        } else if (source instanceof UriSource) {
            UriSource uriSource = (UriSource) source;
            player.setDataSource(uriSource.getContext(), uriSource.getUri());
        } else {
            throw new IllegalArgumentException("Unsupported media source: " + source);
        }
    }

    /**
     * Prepares the player, blocking until it is ready.
     *
     * @throws IOException if the media cannot be read
     */
    public void prepare() throws IOException {
        checkNotReleased();
        player.prepare();
    }

    /**
     * Prepares the player in the background; the prepared listener is called when it is ready.
     */
    public void prepareAsync() {
        checkNotReleased();
        player.prepareAsync();
    }

    /**
     * Starts or resumes playback, then applies a stored speed other than 1.0.
     */
    public void start() {
        checkNotReleased();
        player.start();
        if (playbackSpeed != 1.0f) {
            applyPlaybackSpeed();
        }
    }

    /**
     * Pauses playback.
     */
    public void pause() {
        checkNotReleased();
        player.pause();
    }

    /**
     * Seeks to a position; the seek complete listener is called when done.
     *
     * @param ms position in milliseconds
     */
    public void seekTo(int ms) {
        checkNotReleased();
        player.seekTo(ms);
    }

    /**
     * Frees the platform player. Calling it again does nothing.
     */
    public void release() {
        if (!released) {
            released = true;
            player.release();
        }
    }

    /**
     * @return whether the media is playing; false after {@link #release()}
     */
    public boolean isPlaying() {
        return !released && player.isPlaying();
    }

    /**
     * @return the media duration in milliseconds; 0 after {@link #release()}
     */
    public int getDuration() {
        return released ? 0 : player.getDuration();
    }

    /**
     * @return the playback position in milliseconds; 0 after {@link #release()}
     */
    public int getCurrentPosition() {
        return released ? 0 : player.getCurrentPosition();
    }

    /**
     * @return the stored playback speed, 1.0 by default
     */
    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Stores the playback speed and applies it at once while playing, else on the next
     * {@link #start()}.
     *
     * @param speed the speed factor, 1.0 being normal speed
     */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (isPlaying()) {
            applyPlaybackSpeed();
        }
    }

    /**
     * @param listener called when prepared, or null
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * @param listener called when playback completes, or null
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * @param listener called when a seek completes, or null
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    /**
     * Shows the video on a surface, or detaches it with null. Used by {@link VideoView}.
     */
    void setDisplay(SurfaceHolder holder) {
        checkNotReleased();
        player.setDisplay(holder);
    }

    private void applyPlaybackSpeed() {
        // PlaybackParams exist from API 23; older platforms keep playing at normal speed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            // The platform cannot change the speed now; the stored value is kept.
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("MediaPlayer has been released");
        }
    }
}
