/*
 * Plays one content item's video in a VideoView handed to the VideoFragment base class, and
 * answers that base class's playback calls. The view is built in onViewCreated with either a
 * raw-resource URI or a downloaded file as its source. Once prepared, it jumps to the stored seek
 * position and passes the duration to initData. When playback ends it calls completePlay. The seek
 * and playSpeed fields hold the last requested position and speed, so a request still takes effect
 * if it arrives before the player exists or before playback starts.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;
import kr.calbeza.aiplayer.movie.utils.RealPathUtil;

import net.protyposis.android.mediaplayer.FileSource;
import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.UriSource;
import net.protyposis.android.mediaplayer.VideoView;

public class Mp4VideoFragment extends VideoFragment {

    private VideoView videoView;

    private float playSpeed = 1f;
    /**
     * Position in milliseconds applied when the player becomes prepared. seekChanged and
     * subtitleChanged overwrite it, so a seek requested before preparation is still honoured.
     */
    private int seek = 100;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = new VideoView(getActivity());

        // List number "0" marks bundled raw content; others are downloaded files
        if(getContent().getListNo().equals("0")) {
            videoView.setVideoSource(new UriSource(getContext(), RealPathUtil.getRawPath(getContent().getVideo())));
        }
        else {
            videoView.setVideoSource(new FileSource(ContentFileUtils.getDestinationFile(getActivity(), getContent(), getContent().getVideo())));
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.seekTo(seek);
                initData(videoView.getDuration());
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                completePlay();
            }
        });

        initView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    protected void videoStart() {
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
            // Reapplies the stored speed on every start, since speedChanged may have been called
            // while nothing was playing.
            speedChanged(playSpeed);
        }
    }

    @Override
    protected void videoPause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected int getCurrentMillSecond() {
        try {
            return videoView.getCurrentPosition();
        } catch (Exception e) {
            // Any failure here, including videoView still being null before onViewCreated, reads
            // as position 0.
            return 0;
        }
    }

    @Override
    protected Content.Subtitle getCurrentSubtitle() {
        if (videoView == null) {
            return null;
        }
        // Walks the main titles from the end and returns the first whose start is at or before the
        // current position. With titles at 0, 5000 and 9000 ms and a position of 6200 this returns
        // the 5000 one; before the first title it returns null.
        int time = videoView.getCurrentPosition();
        for (int i = getContent().getMainTitles().size() - 1; i >= 0; i--) {
            Content.Subtitle subtitle = getContent().getMainTitles().get(i);
            if (subtitle.getTime() <= time) {
                return subtitle;
            }
        }
        return null;
    }

    @Override
    protected void seekChanged(int time) {
        seek = time;
        if (videoView != null) {
            videoView.seekTo(seek);
        }
    }

    @Override
    protected void subtitleChanged(Content.Subtitle subtitle) {
        if (null == subtitle) {
            return;
        }

        seek = subtitle.getTime();
        if (videoView != null) {
            videoView.seekTo(seek);
        }
    }

    @Override
    protected void speedChanged(float speed) {
        playSpeed = speed;
        if (videoView != null && speed != videoView.getPlaybackSpeed()) {
            videoView.setPlaybackSpeed(speed);
        }
    }

    @Override
    protected Content.Subtitle getNextSubtitle(List<Content.Subtitle> subtitles) {
        Content.Subtitle currentSubtitle = getCurrentSubtitle();
        for (Content.Subtitle subtitle : subtitles) {
            // Returns the first subtitle in list order that starts strictly after the current one,
            // using 0 as the reference when none is current, so a subtitle at time 0 is never
            // returned. Returns null when nothing comes later.
            if (subtitle.getTime() > (currentSubtitle == null ? 0 : currentSubtitle.getTime())) {
                return subtitle;
            }
        }
        return null;
    }
}
