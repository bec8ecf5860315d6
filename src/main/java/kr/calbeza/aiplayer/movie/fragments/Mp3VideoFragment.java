/*
 * Plays a content item as a chain of audio segments, each shown with its own image, and presents
 * them to VideoFragment as one timeline. onViewCreated probes every segment once to learn its
 * length, adds a fixed gap to each, and passes the total to initData when the last probe reports.
 * Playback runs on a freshly prepared player for the current segment built by initMedia; its
 * completion listener schedules the next segment through runnable after the gap, or completePlay
 * after the last segment. Positions convert between timeline and segment through the durations
 * array: getCurrentMillSecond sums the earlier segments, and seekChanged walks the same sums to
 * find a segment.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.List;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;

import net.protyposis.android.mediaplayer.FileSource;
import net.protyposis.android.mediaplayer.MediaPlayer;

public class Mp3VideoFragment extends VideoFragment {
    /**
     * Gap in milliseconds between segments; it is added to every segment's length so the timeline
     * includes the pauses.
     */
    private int INTERVAL = 500;
    /**
     * Zero-based index of the current segment; subtitle index n corresponds to segment n - 1.
     */
    private int nowPosition = 0;
    /**
     * Each segment's length plus INTERVAL, or zero while that segment's probe has not reported.
     */
    private int[] durations;
    private float playSpeed = 1.0f;
    /**
     * A seek received before durations existed, applied once all probes have reported.
     */
    private int seekPre;
    /**
     * Offset inside the current segment that is still to be applied; videoStart uses it when
     * seekChanged could not.
     */
    private int seek = 0;
    private Handler handler = new Handler();
    /**
     * One slot per segment, holding the probing players at first; initMedia later replaces them
     * one slot at a time.
     */
    private MediaPlayer mediaPlayers[];
    /**
     * The player now playing, released before another segment starts.
     */
    private MediaPlayer mediaPlayer;
    private ImageView imageView;
    /**
     * Advances by taking the subtitle listed after position nowPosition; subtitleChanged then sets
     * nowPosition from that subtitle's index.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            subtitleChanged(getContent().getSubtitles().get(nowPosition + 1));
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = new ImageView(getActivity());

        initView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        durations = new int[getContent().getAudioCount()];
        mediaPlayers = new MediaPlayer[getContent().getAudioCount()];
        // Wait dialog that cannot be cancelled, dismissed when the last probe reports.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_wait), true, false);
        for (int i = 0; i < mediaPlayers.length; i++) {
            final int index = i;
            durations[i] = 0;
            mediaPlayers[i] = new MediaPlayer();
            mediaPlayers[i].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Each probe only measures its segment and is then released. The sum stops at
                    // the first zero, so initData runs once, from whichever probe completes the
                    // set. Example: 3000, 3700 and 4500 ms give 3500, 4200 and 5000, a total of
                    // 12700.
                    durations[index] = mp.getDuration() + INTERVAL;
                    mp.release();

                    int duration = 0;
                    for (int segmentDuration : durations) {
                        if (segmentDuration == 0) {
                            return;
                        }
                        else {
                            duration += segmentDuration;
                        }
                    }
                    if (seekPre != 0) {
                        seekChanged(seekPre);
                    }
                    initData(duration);
                    dialog.dismiss();
                }
            });
            try {
                mediaPlayers[i].setDataSource(new FileSource(ContentFileUtils.getDestinationFile(getActivity(), getContent(), getContent().getAudio(i, Content.AUDIO_SOURCE))));
                // Probes start 100 ms apart, in index order.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayers[index].prepareAsync();
                    }
                }, i * 100);
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable segment counts as an empty one, so the others still end the wait.
                durations[i] = INTERVAL;
            }
        }

        setImage(nowPosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A next segment or the end of the last one may still be due.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayers != null) {
            for (MediaPlayer player : mediaPlayers) {
                player.release();
            }
        }
    }

    @Override
    protected void videoStart() {
        initMedia();
        // initMedia has just placed a new prepared player in the slot. The previous segment's
        // player is released and any pending offset is applied before the new one starts.
        if (mediaPlayers != null && !mediaPlayers[nowPosition].isPlaying()) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            if (seek != 0) {
                mediaPlayers[nowPosition].seekTo(seek);
                seek = 0;
            }
            mediaPlayers[nowPosition].start();
            mediaPlayer = mediaPlayers[nowPosition];
            speedChanged(playSpeed);
        }
    }

    @Override
    protected void videoPause() {
        // Pausing releases the player rather than pausing it, so the next videoStart rebuilds it
        // through initMedia; the pending advance is dropped as well.
        handler.removeCallbacks(runnable);
        try {
            mediaPlayer.release();
        } catch (Exception e) {
        }
    }

    @Override
    protected int getCurrentMillSecond() {
        // Timeline position is the sum of the earlier segments, gaps included, plus the current
        // player's position. With 3500, 4200 and 5000, segment 2 at 300 gives 8000. A released
        // player throws, which leaves only the sum.
        int time = 0;
        for (int i = 0; i < nowPosition; i++) {
            time += durations[i];
        }
        if (mediaPlayers != null) {
            try {
                time += mediaPlayers[nowPosition].getCurrentPosition();
            } catch (Exception e) {
            }
        }
        return time;
    }

    @Override
    protected Content.Subtitle getCurrentSubtitle() {
        for (Content.Subtitle subtitle : getContent().getSubtitles()) {
            if (subtitle.getIndex() == nowPosition + 1) {
                return subtitle;
            }
        }
        return null;
    }

    @Override
    protected void seekChanged(int seek) {
        handler.removeCallbacks(runnable);
        // durations is null only before onViewCreated.
        if (durations == null) {
            this.seekPre = seek;
            return;
        }
        int start  = 0;
        // If no range fits, nowPosition and this.seek keep their values. With 3500, 4200, 5000,
        // a seek to 5000 gives segment 1 at offset 1500, and a seek to 8000 segment 2 at 300.
        for(int i = 0; i < durations.length; i++) {
            if (i != 0) {
                start += durations[i - 1];
            }
            int end = durations[i] + start;
            if (start <= seek && seek < end) {
                nowPosition = i;
                this.seek = seek - start;
                break;
            }
        }
        // seekTo can fail on a released player; the offset then stays in this.seek for videoStart
        // to apply.
        try {
            mediaPlayers[nowPosition].seekTo(this.seek);
            this.seek = 0;
        } catch (Exception e) {
        }
        setImage(nowPosition);
    }

    @Override
    protected void subtitleChanged(Content.Subtitle subtitle) {
        handler.removeCallbacks(runnable);
        // Jumps to the subtitle's segment and starts it at once on a new player, releasing the
        // previous one.
        nowPosition = subtitle.getIndex() - 1;
        initMedia();

        try {
            mediaPlayer.release();
        } catch (Exception e) {
        }
        mediaPlayers[nowPosition].start();
        mediaPlayer = mediaPlayers[nowPosition];
        speedChanged(playSpeed);
        setImage(nowPosition);
    }

    @Override
    protected void speedChanged(float speed) {
        // The speed is remembered for players built later and applied to the current one only when
        // it differs.
        this.playSpeed = speed;

        if (mediaPlayers != null) {
            if (speed != mediaPlayers[nowPosition].getPlaybackSpeed()) {
                mediaPlayers[nowPosition].setPlaybackSpeed(speed);
            }
        }
    }

    @Override
    protected Content.Subtitle getNextSubtitle(List<Content.Subtitle> subtitles) {
        Content.Subtitle current = getCurrentSubtitle();
        for (Content.Subtitle subtitle : subtitles) {
            if (subtitle.getIndex() > current.getIndex()) {
                return subtitle;
            }
        }
        return null;
    }

    private void setImage(int index) {
        // Skipped while the fragment has no view.
        if (getView() != null) {
            Glide.with(this).load(getContent().getAudio(index, Content.AUDIO_IMAGE)).apply(new RequestOptions().dontAnimate()).into(imageView);
        }
    }

    private void initMedia() {
        try {
            // Builds and synchronously prepares a new player for the current segment, replacing
            // whatever was in its slot. An IOException is only logged and leaves the new player
            // unprepared.
            mediaPlayers[nowPosition] = new MediaPlayer();
            mediaPlayers[nowPosition].setDataSource(new FileSource(ContentFileUtils.getDestinationFile(getActivity(), getContent(), getContent().getAudio(nowPosition, Content.AUDIO_SOURCE))));
            mediaPlayers[nowPosition].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // If another segment follows, it starts after the INTERVAL gap, and any
                    // earlier pending advance is removed so only one is queued; after the last
                    // segment, completePlay runs one second later.
                    if ((nowPosition + 1) < mediaPlayers.length) {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, INTERVAL);
                    }
                    else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                completePlay();
                            }
                        }, 1000);
                    }
                }
            });
            mediaPlayers[nowPosition].prepare();
            speedChanged(playSpeed);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
