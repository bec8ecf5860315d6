// Stand-in for the MediaPlayer-Extended library (net.protyposis.android.mediaplayer): only the
// members this app calls, handing the work on to the Android platform. Not the library's code.
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface view that plays a {@link MediaSource} with its own {@link MediaPlayer}.
 *
 * <p>The player is prepared as soon as a source is set; the surface is attached whenever it
 * exists. Until the player is prepared, {@link #getDuration()} and {@link #getCurrentPosition()}
 * return 0, {@link #isPlaying()} returns false, and {@link #start()} and {@link #seekTo(int)} are
 * remembered and applied once prepared. The player is released when the view leaves its window.
 */
public class VideoView extends SurfaceView {

    private static final String TAG = "VideoView";

    private MediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    /** Seek asked for before prepared, or -1. */
    private int seekWhenPrepared = -1;
    private float playbackSpeed = 1.0f;
    /** Holder of the current surface, or null while there is none. */
    private SurfaceHolder surfaceHolder;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    /**
     * Creates the view in code.
     */
    public VideoView(Context context) {
        super(context);
        init();
    }

    /**
     * Creates the view from a layout.
     */
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The player scales to the surface by itself.
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
    }

    /**
     * Replaces the media: releases the old player, then sets up and prepares a new one at once.
     * A pending seek is dropped; a pending start is kept. If the source cannot be opened, the
     * failure is logged and the view stays without a player.
     *
     * @param source the media to play
     */
    public void setVideoSource(MediaSource source) {
        releasePlayer();
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(this::onPlayerPrepared);
        mp.setOnCompletionListener(p -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(p);
            }
        });
        mp.setOnSeekCompleteListener(p -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(p);
            }
        });
        mp.setPlaybackSpeed(playbackSpeed);
        player = mp;
        try {
            mp.setDataSource(source);
            if (surfaceHolder != null) {
                mp.setDisplay(surfaceHolder);
            }
            mp.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Cannot open video source " + source, e);
            releasePlayer();
        }
    }

    /**
     * @param listener called when the current or a later player is prepared, or null
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * @param listener called when playback of the current or a later player completes, or null
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * @param listener called when a seek of the current or a later player completes, or null
     */
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    /**
     * Starts playback, or once prepared if the player is not ready yet.
     */
    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    /**
     * Pauses playback and cancels a pending start.
     */
    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Seeks to a position, or once prepared if the player is not ready yet.
     *
     * @param ms position in milliseconds
     */
    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else {
            seekWhenPrepared = ms;
        }
    }

    /**
     * @return whether the video is playing
     */
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * @return the video duration in milliseconds, 0 until prepared
     */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /**
     * @return the playback position in milliseconds, 0 until prepared
     */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * @return the playback speed, 1.0 by default
     */
    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Sets the playback speed, also for players made by later {@link #setVideoSource} calls.
     *
     * @param speed the speed factor, 1.0 being normal speed
     */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (player != null) {
            player.setPlaybackSpeed(speed);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        startWhenPrepared = false;
        releasePlayer();
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        if (mp != player) {
            return; // a late callback from a player already replaced
        }
        prepared = true;
        if (seekWhenPrepared >= 0) {
            mp.seekTo(seekWhenPrepared);
            seekWhenPrepared = -1;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        // The listener may have released or replaced the player.
        if (startWhenPrepared && mp == player && prepared) {
            startWhenPrepared = false;
            mp.start();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        seekWhenPrepared = -1;
    }
}
