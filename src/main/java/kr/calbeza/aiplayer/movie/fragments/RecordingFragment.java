/*
 * Shows the text-bearing subtitles of one content item as rows where the user records their own
 * voice, either per subtitle or for the whole item, and can replay the source for a row. A row's
 * button and the all-file button both go through showRecordDialog, which asks for the audio and
 * storage permissions before adding a RecordDialog. The dialog's completion callback refreshes the
 * affected icon. Tapping a row plays that subtitle's span from the VideoView for video content, or
 * its audio file through a platform MediaPlayer otherwise. Scroll position and the text toggle are
 * kept in fields across view re-creation.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.Manifest;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;
import kr.calbeza.aiplayer.movie.utils.ContentTextUtils;
import kr.calbeza.aiplayer.movie.utils.RecordDialog;

import net.protyposis.android.mediaplayer.FileSource;
import net.protyposis.android.mediaplayer.VideoView;

public class RecordingFragment extends PermissionCheckFragment implements View.OnClickListener {

    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String ARGS_CONTENT = "ARGS_CONTENT";

    private RecyclerView recyclerView;
    private TextView allRecordView, subtitleView;
    private Adapter adapter;
    /**
     * Saved in onDestroyView and restored in onViewCreated, so the list's scroll position survives
     * the view being rebuilt while this fragment instance lives.
     */
    private Parcelable recyclerViewState;
    private Content content;
    private RecordDialog recordDialog;
    /**
     * Follows the same pattern for the text toggle and seeds the new Adapter in onViewCreated.
     */
    private boolean isShowSubtitle;
    /**
     * Platform player used for audio-only content. It is distinct from the library MediaPlayer
     * used for the VideoView's seek listener.
     */
    private MediaPlayer player;
    private VideoView videoPlayer;
    /**
     * Handler and pending Runnable that pause the video at the end of a subtitle span. The
     * Runnable is kept so that a newer tap, onPause or a record button can cancel it.
     */
    private Handler mVideoStopHandler;
    private Runnable mVideoStopCallback;

    public static RecordingFragment newInstance(Content content) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGS_CONTENT, content);
        RecordingFragment fragment = new RecordingFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recording, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        content = (Content) getArguments().getSerializable(ARGS_CONTENT);
        mVideoStopHandler = new Handler();

        // Only video content gets a video source. For other content videoPlayer stays null, and
        // each pause call on it sits inside a catch that absorbs the resulting exception.
        if(null != content && content.isVideo()) {
            videoPlayer = view.findViewById(R.id.recording_video);
            videoPlayer.setVideoSource(new FileSource(ContentFileUtils.getDestinationFile(getActivity(), content, content.getVideo())));
        }

        recyclerView = view.findViewById(R.id.recording_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new Adapter(content, isShowSubtitle));
        if (recyclerViewState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
        allRecordView = view.findViewById(R.id.recording_all_file);
        allRecordView.setOnClickListener(this);
        // The label and icon switch between listening and recording depending on whether the
        // whole-item recording file exists. onRecordingDone repeats this check after a recording.
        boolean hasAllSubtitleRecordingFile = ContentFileUtils.hasAllSubtitleRecordingFile(getActivity(), content);
        allRecordView.setText(hasAllSubtitleRecordingFile ? R.string.listen_all_file : R.string.recoding_all_file);
        allRecordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasAllSubtitleRecordingFile ? R.drawable.ic_speaker_w : R.drawable.ic_mike_w, 0);
        view.findViewById(R.id.recording_subtitle).setOnClickListener(this);
        subtitleView = view.findViewById(R.id.recording_subtitle_text);
        subtitleView.setText(adapter.isShowSubtitle() ? R.string.msg_hide_main_text : R.string.msg_show_main_text);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Releases the audio player rather than pausing it, so the next row tap creates a
            // fresh one.
            player.release();
            player = null;
        }

        try {
            videoPlayer.pause();
        } catch (Exception e) {}

        // Cancels a pending span stop along with the paused video, so it cannot fire later.
        mVideoStopHandler.removeCallbacks(mVideoStopCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (recordDialog != null) {
            // Uses a dismissal that tolerates state loss, because the dialog was added with
            // commitAllowingStateLoss and the fragment state may already be saved by onStop.
            recordDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs while recyclerView and adapter still refer to the old view, capturing what
        // onViewCreated restores next time.
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        isShowSubtitle = adapter.isShowSubtitle();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recording_all_file:
                showRecordDialog(Uri.fromFile(ContentFileUtils.getAllSubtitleRecordingFile(getActivity(), content)), new RecordDialog.OnRecordingListener() {
                    @Override
                    public void onRecordingDone() {
                        boolean hasAllSubtitleRecordingFile = ContentFileUtils.hasAllSubtitleRecordingFile(getActivity(), content);
                        allRecordView.setText(hasAllSubtitleRecordingFile ? R.string.listen_all_file : R.string.recoding_all_file);
                        allRecordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasAllSubtitleRecordingFile ? R.drawable.ic_speaker_w : R.drawable.ic_mike_w, 0);
                    }
                });
                break;
            case R.id.recording_subtitle:
                // Rebinds every row so the first text line is redrawn with the new toggle value,
                // then flips the label to offer the opposite action.
                adapter.toggleSubtitle();
                subtitleView.setText(adapter.isShowSubtitle() ? R.string.msg_hide_main_text : R.string.msg_show_main_text);
                break;
        }
    }

    private void onButtonClick(final Content.Subtitle subtitle) {

        try {
            // Stops any audio, video and pending span stop before recording. The outer catch keeps
            // a failure here from blocking the dialog.
            if (player != null) {
                player.release();
                player = null;
            }

            try {
                videoPlayer.pause();
            } catch (Exception e) {}

            mVideoStopHandler.removeCallbacks(mVideoStopCallback);
        } catch (Exception e) {}

        showRecordDialog(Uri.fromFile(ContentFileUtils.getSubtitleRecordingFile(getActivity(), content, subtitle)), new RecordDialog.OnRecordingListener() {
            @Override
            public void onRecordingDone() {
                // Redraws only this subtitle's row so its icon and colour reflect the new
                // recording file.
                adapter.notifyItemChanged(adapter.getItemPosition(subtitle));
            }
        });
    }

    private void showRecordDialog(final Uri uri, final RecordDialog.OnRecordingListener listener) {
        checkAndRequestPermission(new OnPermissionCheckListener() {
            @Override
            public void onPermissionChecked() {
                recordDialog = RecordDialog.newInstance(uri, listener);
                // Added as a dialog fragment with no tag. The reference is kept only so onStop can
                // dismiss it.
                getChildFragmentManager().beginTransaction().add(recordDialog, null).commitAllowingStateLoss();
            }
        }, PERMISSIONS);
    }

    /**
     * Rows are the subtitles that have text, in content order. isTextShow is passed to the text
     * formatter for each row's first line.
     */
    private class Adapter extends RecyclerView.Adapter<Holder> {

        private List<Content.Subtitle> list;
        private boolean isTextShow;
        private Content content;

        private Adapter(Content content, boolean isTextShow) {
            this.content = content;
            this.list = new ArrayList<>();
            // Only subtitles with text become rows, so a row position is read back through this
            // list, not content.getSubtitles().
            for (Content.Subtitle subtitle : content.getSubtitles()) {
                if (subtitle.hasText()) {
                    list.add(subtitle);
                }
            }
            this.isTextShow = isTextShow;
        }

        private void toggleSubtitle() {
            isTextShow = !isTextShow;
            notifyDataSetChanged();
        }

        private boolean isShowSubtitle() {
            return isTextShow;
        }

        private int getItemPosition(Content.Subtitle subtitle) {
            for (int i = 0; i < list.size(); i++) {
                // Matches by equals and returns -1 when the subtitle is not among the rows.
                if (list.get(i).equals(subtitle)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final Content.Subtitle item = list.get(position);
            holder.text1.setText(ContentTextUtils.replaceAsterisk(isTextShow, item.getOriginalWithoutHtml()));
            holder.text2.setText(item.getTranslationWithoutHtml());
            boolean hasSubtitleRecordingFile = ContentFileUtils.hasSubtitleRecordingFile(holder.itemView.getContext(), content, item);
            // A row with a recording shows the speaker icon on a red button; otherwise it shows
            // the mike icon on a grey one.
            holder.icon.setImageResource(hasSubtitleRecordingFile ? R.drawable.ic_speaker_w : R.drawable.ic_mike_p);
            holder.button.setBackgroundColor(hasSubtitleRecordingFile ? 0xFFE81D4D : 0xFFD2D2D2);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(item);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than the bound position, so a row
                    // that has moved since binding still plays its own subtitle.
                    onItemClick(holder.getAdapterPosition());
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        private TextView text1, text2;
        private View button;
        private ImageView icon;

        private Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_recording, parent, false));

            text1 = itemView.findViewById(R.id.recording_item_text1);
            text2 = itemView.findViewById(R.id.recording_item_text2);
            button = itemView.findViewById(R.id.recording_item_button);
            icon = itemView.findViewById(R.id.recording_item_icon);
        }
    }

    private void onItemClick(int position) {
        if(content.isVideo()) {
            if(null == videoPlayer)
                return;

            // Drops the stop from an earlier tap so it cannot cut this span short.
            mVideoStopHandler.removeCallbacks(mVideoStopCallback);

            Content.Subtitle subtitle = adapter.list.get(position);

            // Play only this subtitle's span: start after seeking, pause after its duration
            videoPlayer.seekTo(subtitle.getTime());
            // Playback starts only once the seek lands. The listener is replaced on each tap.
            videoPlayer.setOnSeekCompleteListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer) {
                    videoPlayer.start();
                }
            });

            // The pause is timed from the tap, not from seek completion. For example, a subtitle
            // at 12000 ms lasting 3000 ms is sought to 12000 and paused 3000 ms after the tap,
            // however long the seek took.
            mVideoStopHandler.postDelayed( mVideoStopCallback = new Runnable() {
                @Override
                public void run() {
                    try {
                        videoPlayer.pause();
                    }
                    catch (Exception e) {}
                }
            },  subtitle.getDuration() );
        }
        else {
            try {
                if (player != null) {
                    player.release();
                }

                // Each tap releases the previous player and prepares a new one synchronously from
                // the row's audio file, passing the row position as the audio index. Any failure
                // prints the stack trace and shows a failure toast.
                player = new MediaPlayer();
                player.setDataSource(ContentFileUtils.getDestinationFile(getActivity(), content, content.getAudio(position, Content.AUDIO_SOURCE)).getPath());
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
