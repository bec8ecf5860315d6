/*
 * Records microphone audio to the file at the given URI's path, plays it back or deletes it, and
 * notifies a listener whenever the dialog pauses. The visibility of the five buttons is the
 * dialog's state, and onClick moves between states: no file shows start and done; recording or
 * playing shows only stop; a stopped file shows play, delete and done. onClick is reached from
 * button taps, the 20-second recording limit, playback completion and onPause. chronometer2 times
 * recording, while chronometer1 times playback and drives the progress bar.
 */
package kr.calbeza.aiplayer.movie.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import kr.calbeza.aiplayer.movie.R;

/**
 * 녹음 관련 Dialog Fragment
 */
public class RecordDialog extends DialogFragment implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Source of the path that both the recorder writes to and the player reads from.
     */
    private Uri contentUri;
    private File contentFile;
    private OnRecordingListener listener;

    private ProgressBar progress;
    private Chronometer chronometer1;
    private Chronometer chronometer2;

    private View start;
    private View play;
    private View stop;
    private View delete;
    private View done;

    private MediaRecorder recorder;
    private boolean isRecording = false;

    private MediaPlayer player;

    /**
     * Sets fields directly on the new instance; contentFile is derived from the same path so its
     * existence can choose the starting buttons.
     */
    public static RecordDialog newInstance(Uri contentUri, OnRecordingListener listener) {
        RecordDialog dialog = new RecordDialog();
        dialog.contentUri = contentUri;
        dialog.contentFile = new File(contentUri.getPath());
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back key cannot cancel the dialog, so it closes through the done button.
        getDialog().setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_recoder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = view.findViewById(R.id.recoder_dialog_progress);
        chronometer1 = view.findViewById(R.id.recoder_dialog_chronometer1);
        chronometer2 = view.findViewById(R.id.recoder_dialog_chronometer2);

        // Progress starts full and is only refilled by delete; stop empties it and playback ticks
        // raise it.
        progress.setProgress(progress.getMax());
        chronometer1.setText(getTimeFormat(0));
        chronometer2.setText(getTimeFormat(0));
        start = view.findViewById(R.id.recoder_dialog_start);
        play = view.findViewById(R.id.recoder_dialog_play);
        stop = view.findViewById(R.id.recoder_dialog_stop);
        delete = view.findViewById(R.id.recoder_dialog_delete);
        done = view.findViewById(R.id.recoder_dialog_done);

        start.setOnClickListener(this);
        play.setOnClickListener(this);
        stop.setOnClickListener(this);
        delete.setOnClickListener(this);
        done.setOnClickListener(this);

        // An existing file opens in the stopped state (play, delete, done); otherwise only start
        // and done are offered.
        start.setVisibility(contentFile.exists() ? View.GONE : View.VISIBLE);
        play.setVisibility(contentFile.exists() ? View.VISIBLE : View.GONE);
        stop.setVisibility(View.GONE);
        delete.setVisibility(contentFile.exists() ? View.VISIBLE : View.GONE);
        done.setVisibility(View.VISIBLE);

        chronometer1.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed time comes from the wall clock against the base set in onPrepared, and
                // the text is overwritten on every tick. Progress uses the same milliseconds as
                // the max set from the media duration, e.g. 2500 of 5000 fills half.
                long duration = System.currentTimeMillis() - chronometer.getBase();
                chronometer.setText(getTimeFormat(duration));
                progress.setProgress((int) duration);
            }
        });

        chronometer2.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The extra second makes the first tick read 00:01, so the limit trips when about
                // 19 seconds have really passed.
                long duration = System.currentTimeMillis() - chronometer.getBase() + 1000l;
                chronometer.setText(getTimeFormat(duration));
                // Stops recording exactly as the stop button does, then shows a message whose
                // button only closes it.
                if (duration >= 20000) {
                    onClick(stop);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.msg_recording_warring)
                            .setPositiveButton(R.string.save, null)
                            .show();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording or playback in progress is stopped as the stop button does, so the dialog
        // comes back in its stopped state. The listener is also notified on every pause, not only
        // on done.
        if (stop.getVisibility() == View.VISIBLE) {
            onClick(stop);
        }
        // Releases any recorder or player still held and nulls it, so nothing keeps the microphone
        // or file open while paused.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }

        if (listener != null) {
            listener.onRecordingDone();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recoder_dialog_start:
                // Selects the recorder branch when stop is pressed later.
                isRecording = true;

                start.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                stop.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);
                done.setVisibility(View.GONE);

                // Restarts the recording clock from zero against the wall clock, matching how its
                // tick listener computes duration.
                chronometer2.setText(getTimeFormat(0));
                chronometer2.setBase(System.currentTimeMillis());
                chronometer2.start();

                try {
                    recorder = new MediaRecorder();
                    // Microphone input is encoded as AAC in an MPEG-4 container at the content
                    // path.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFile(contentUri.getPath());
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.prepare();
                    recorder.start();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.recoder_dialog_stop:
                // Stop always ends in the stopped-file layout with an empty progress bar,
                // whichever activity it ends.
                start.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                stop.setVisibility(View.GONE);
                delete.setVisibility(View.VISIBLE);
                done.setVisibility(View.VISIBLE);
                progress.setProgress(0);

                // While recording, chronometer2 keeps showing the recorded length; during
                // playback, chronometer1 is reset to zero instead.
                if (isRecording) {
                    isRecording = false;
                    chronometer2.stop();
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                } else {
                    chronometer1.stop();
                    chronometer1.setText(getTimeFormat(0));
                    player.release();
                    player = null;
                }
                break;

            case R.id.recoder_dialog_play:
                start.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                stop.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);
                done.setVisibility(View.GONE);

                try {
                    player = new MediaPlayer();
                    player.setDataSource(contentUri.getPath());
                    // onPrepared starts chronometer1 and sizes the progress bar; onCompletion
                    // returns to the stopped layout.
                    player.setOnPreparedListener(this);
                    player.setOnCompletionListener(this);
                    player.prepare();
                    player.start();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.recoder_dialog_delete:
                // Back to the no-file layout, with the bar full and both clocks at zero, so the
                // next start records a new file.
                start.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
                stop.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);

                progress.setProgress(progress.getMax());
                chronometer1.setText(getTimeFormat(0));
                chronometer2.setText(getTimeFormat(0));

                contentFile.delete();
                break;

            case R.id.recoder_dialog_done:
                // The listener hears of this through onPause as the fragment is removed.
                dismiss();
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Max is in milliseconds, the same unit the chronometer1 tick uses for progress.
        progress.setMax(mediaPlayer.getDuration());
        chronometer1.setBase(System.currentTimeMillis());
        chronometer1.start();
        // Adds the same second as the recording clock, so the length reads as it did when
        // recorded, e.g. 4300 ms becomes 5300 and shows 00:05.
        chronometer2.setText(getTimeFormat(mediaPlayer.getDuration() + 1000));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onClick(stop);
    }

    private String getTimeFormat(long milliSeconds) {
        // Truncates to whole seconds and does not cap minutes: 65000 gives 01:05 and 3600000 gives
        // 60:00.
        return String.format(Locale.getDefault(), "%02d:%02d", (milliSeconds / 1000) / 60, (milliSeconds / 1000) % 60);
    }

    /**
     * An abstract class with an empty default body, so callers override only what they need.
     */
    public static abstract class OnRecordingListener {
        /**
         * 녹음이 완료되었을 경우 호출
         */
        public void onRecordingDone() {
        }
    }

}
