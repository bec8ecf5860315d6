/*
 * Shows a content item's dialog lines in a list where the user can play each line's source audio,
 * record an answer to it and upload all recorded answers. The adapter binds each line and sends
 * row taps either to questionClick, which plays through one shared MediaPlayer, or to answerClick,
 * which checks permissions and then opens a RecordDialog that writes to that line's recording
 * file. The upload button asks for confirmation, then fileUpload starts one call per existing
 * recording and tallies the replies in three counters until showMessage reports the result. Scroll
 * position and the subtitle flag are copied into fields in onDestroyView and reapplied in
 * onViewCreated, and onStop cancels uploads and closes the players and dialogs.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.API;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;
import kr.calbeza.aiplayer.movie.utils.ContentTextUtils;
import kr.calbeza.aiplayer.movie.utils.DialogUtils;
import kr.calbeza.aiplayer.movie.utils.RecordDialog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogFragment extends PermissionCheckFragment implements View.OnClickListener {
    // region default
    private static final String ARGS_CATEGORY_NO = "ARGS_CATEGORY_NO";
    /**
     * Argument key for the serialized Content whose dialog lines are listed.
     */
    private static final String ARGS_DIALOG_CONTENT = "ARGS_DIALOG_CONTENT";
    /**
     * Requested as one group before any recording starts.
     */
    private final static String[] PERMISSIONS = new String [] { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Every upload call started by fileUpload, kept so that onStop and the wait dialog's cancel
     * can cancel them all; a new list is created each time the view is created.
     */
    private ArrayList<Call<?>> calls;
    private ProgressDialog progressDialog;
    private RecordDialog recordDialog;
    private RecyclerView recyclerView;
    private Adapter adapter;
    /**
     * Layout manager state saved when the view is destroyed, so a recreated view returns to the
     * same scroll position.
     */
    private Parcelable recyclerViewState;
    private TextView subtitleView;

    /**
     * Upload tallies for one fileUpload batch; the batch is finished when success plus failure
     * reaches the total.
     */
    private int requestAllCount;
    private int requestSuccessCount;
    private int requestFailureCount;
    /**
     * Subtitle flag carried across view recreation; it stays false until a view has been destroyed
     * while subtitles were shown.
     */
    private boolean isShowSubtitle;

    private Content content;
    private MediaPlayer mediaPlayer;

    /**
     * Puts both values into the argument Bundle, so they survive the system recreating the
     * fragment.
     */
    public static DialogFragment newInstance(String categoryNo, Content content) {
        Bundle args = new Bundle();
        args.putString(ARGS_CATEGORY_NO, categoryNo);
        args.putSerializable(ARGS_DIALOG_CONTENT, content);
        DialogFragment fragment = new DialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calls = new ArrayList<>();
        // Content is read back from the arguments on every view creation, and the adapter is built
        // from it with the saved subtitle flag.
        content = (Content) getArguments().getSerializable(ARGS_DIALOG_CONTENT);

        recyclerView = view.findViewById(R.id.dialog_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new Adapter(content, isShowSubtitle));
        // Null on first creation; later it restores the scroll position saved in onDestroyView.
        if (recyclerViewState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        view.findViewById(R.id.dialog_upload).setOnClickListener(this);
        view.findViewById(R.id.dialog_subtitle).setOnClickListener(this);
        subtitleView = view.findViewById(R.id.dialog_subtitle_text);
        // The label names the action the next tap performs: hide when the text is shown, show when
        // it is hidden.
        subtitleView.setText(adapter.isShowSubtitle() ? R.string.msg_hide_main_text : R.string.msg_show_main_text);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops uploads, closes the wait and recording dialogs and frees the
        // playback player.
        API.cancel(calls);
        DialogUtils.dismiss(progressDialog);

        if (recordDialog != null) {
            recordDialog.dismissAllowingStateLoss();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the list position and subtitle flag are copied
        // into fields for onViewCreated to reapply.
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        isShowSubtitle = adapter.isShowSubtitle();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_subtitle:
                adapter.toggleSubtitle();
                subtitleView.setText(adapter.isShowSubtitle() ? R.string.msg_hide_main_text : R.string.msg_show_main_text);
                break;
            case R.id.dialog_upload:
                // Upload runs only after the user confirms; dismissing the dialog starts nothing.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.recoding_file_upload).setMessage(R.string.msg_recoding_file_upload).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        fileUpload();
                    }
                }).show();
                break;
        }
    }

    /**
     * Plays the line's source audio and releases any earlier player first, so only one line sounds
     * at a time. prepare is synchronous; an IOException is only logged, and the line stays silent.
     */
    private void questionClick(Content.Dialog dialog) {
        Uri uri;
        try {
            uri = ContentFileUtils.getDestination(getActivity(), this.content, dialog.getSourcePath());
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(uri.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recording opens only after every permission in PERMISSIONS is granted. The RecordDialog
     * writes to this line's recording file, and when recording is done the row is rebound so its
     * icon switches from microphone to speaker.
     */
    private void answerClick(final Content.Dialog dialog) {
        checkAndRequestPermission(new OnPermissionCheckListener() {
            @Override
            public void onPermissionChecked() {
                recordDialog = RecordDialog.newInstance(Uri.fromFile(ContentFileUtils.getDialogRecordingFile(getActivity(),content, dialog.getSourcePath())), new RecordDialog.OnRecordingListener() {
                    @Override
                    public void onRecordingDone() {
                        adapter.notifyItemChanged(adapter.getItemPosition(dialog));
                    }
                });
                // Added as a child fragment with state loss allowed, so a tap made close to a
                // state save still shows the dialog.
                getChildFragmentManager().beginTransaction().add(recordDialog, null).commitAllowingStateLoss();
            }
        }, PERMISSIONS);
    }

    // endregion

    // region file upload

    private void fileUpload() {
        // Tallies start from zero for each batch.
        requestAllCount = 0;
        requestSuccessCount = 0;
        requestFailureCount = 0;

        // region 파일 존재 측청
        for (int i = 0; i < content.getDialogs().size(); i++) {
            Content.Dialog dialog = content.getDialogs().get(i);
            // Only lines that have a recording file are uploaded and the rest are skipped, so the
            // index i sent with each upload is still the line's position in the dialog list.
            File file = ContentFileUtils.getDialogRecordingFile(getActivity(),content, dialog.getSourcePath());
            if (file.isFile() && file.exists()) {
                // The wait dialog is created at the first recording found and reused for the rest;
                // cancelling it cancels every call in calls.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = DialogUtils.showWaitProgress(getActivity(), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            API.cancel(calls);
                            Toast.makeText(getActivity(), R.string.msg_cancel, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // The total is raised before the call starts, so the finish check in the callbacks
                // includes this upload.
                requestAllCount++;
                // Each upload carries the user id, the category number, the content list number
                // and the line's zero-based index as a string.
                calls.add(API.uploadQA(UserDAO.getId(), getArguments().getString(ARGS_CATEGORY_NO), content.getListNo(), i + "", file, new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                // A successful HTTP reply counts as a success only if its body
                                // text contains OK; a body that cannot be read counts as a
                                // failure.
                                if (response.body().string().contains("OK")) {
                                    requestSuccessCount++;
                                }
                                else {
                                    requestFailureCount++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                requestFailureCount++;
                            }
                        }
                        else {
                            requestFailureCount++;
                        }
                        // Whichever callback brings success plus failure up to the total closes
                        // the wait dialog and reports. Example: three uploads with two OK bodies
                        // and one HTTP error give 3 == 2 + 1 after the third reply.
                        if (requestAllCount == requestSuccessCount + requestFailureCount) {
                            DialogUtils.dismiss(progressDialog);
                            showMessage();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network errors and cancelled calls arrive here and count as failures, so
                        // the batch still reaches its total.
                        requestFailureCount++;
                        if (t != null) {
                            t.printStackTrace();
                        }
                        if (requestAllCount == requestSuccessCount + requestFailureCount) {
                            DialogUtils.dismiss(progressDialog);
                            showMessage();
                        }
                    }
                }));
            }
        }
        // endregion

        if (requestAllCount == 0) {
            // No recording existed, so nothing was started and no wait dialog was shown.
            Toast.makeText(getActivity(), R.string.msg_recoding_file_upload_empty, Toast.LENGTH_SHORT).show();
        }
    }

    private void showMessage() {
        // onStop cancels pending calls, so their failures can arrive after the fragment has left
        // its activity; there is no screen left to tell.
        if (!isAdded()) {
            return;
        }
        // If every upload succeeded, the plain success text is shown; otherwise the message is
        // formatted with the total and the success count, which is 3 and 2 in the example above.
        if (requestAllCount == requestSuccessCount) {
            Toast.makeText(getActivity(), R.string.msg_success, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.msg_success_d_d, requestAllCount, requestSuccessCount), Toast.LENGTH_SHORT).show();
        }
    }

    // endregion

    // region holder & adapter

    private class Holder extends RecyclerView.ViewHolder {
        private View qLayout;
        private TextView text;
        private ImageView icon;
        private View button;

        /**
         * Inflates one row: qLayout takes the play tap, button takes the record tap, and icon
         * shows whether a recording exists.
         */
        private Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_dialog, parent, false));
            qLayout = itemView.findViewById(R.id.dialog_item_q_layout);
            text = itemView.findViewById(R.id.dialog_item_text);
            icon = itemView.findViewById(R.id.dialog_item_icon);
            button = itemView.findViewById(R.id.dialog_item_button);
        }
    }

    /**
     * Binds the content's dialog list and owns the subtitle flag, which the fragment reads back
     * through isShowSubtitle.
     */
    private class Adapter extends RecyclerView.Adapter<Holder> {
        private Content content;
        private List<Content.Dialog> list;
        private boolean isTextShow;

        private Adapter(Content content, boolean isTextShow) {
            this.content = content;
            this.list = content.getDialogs();
            this.isTextShow = isTextShow;
        }

        /**
         * Flipping the flag rebinds every row, because each row's text depends on it.
         */
        private void toggleSubtitle() {
            isTextShow = !isTextShow;
            notifyDataSetChanged();
        }

        /**
         * Linear search using equals; returns -1 when the line is not in the list.
         */
        private int getItemPosition(Content.Dialog dialog) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(dialog)) {
                    return i;
                }
            }
            return -1;
        }

        private boolean isShowSubtitle() {
            return isTextShow;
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
            // The text is passed through ContentTextUtils.replaceAsterisk with the subtitle flag.
            // The icon is chosen on every bind from whether the recording file exists: speaker
            // when it does, microphone when it does not.
            final Content.Dialog item = list.get(position);
            holder.text.setText(ContentTextUtils.replaceAsterisk(isTextShow, item.getText()));
            holder.icon.setImageResource(ContentFileUtils.hasDialogRecordingFile(holder.itemView.getContext(), content, item.getSourcePath()) ? R.drawable.ic_speaker_p : R.drawable.ic_mike_p);
            // Listeners are reattached on every bind, so a recycled row acts on the line it now
            // shows.
            holder.qLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    questionClick(item);
                }
            });
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answerClick(item);
                }
            });
        }
    }

    // endregion
}
