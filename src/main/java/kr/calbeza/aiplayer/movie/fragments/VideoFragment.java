/*
 * Base player screen for a lesson item: subclasses own the actual media playback through the
 * abstract hooks at the bottom, while this class runs the controls (speed, play/pause, line
 * navigation, looping, repeat counts, hiding the video and subtitle display modes) and a subtitle
 * list. Pressing play starts a worker thread that, every tick, posts UI work to refresh the
 * overlay subtitle, the seek bar, the time label and the highlighted line, and applies the repeat
 * rules. The thread, the adapter's selection and checked lines, and the repeat counters are shared
 * by the click handlers, the timer and completePlay. Order matters: onCreate must take content
 * from the parent before the adapter is built, and onViewCreated must bind every view before the
 * setX calls run.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.utils.ContentTextUtils;

public abstract class VideoFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final String ARGS_VIDEO_CONTENT = "ARGS_VIDEO_CONTENT";

    /**
     * Picks the subclass from the content type: MP3 gives Mp3VideoFragment, MP4 gives
     * Mp4VideoFragment, and any other type returns null, so callers must handle null. The content
     * itself is not read from these arguments; onCreate takes it from the parent fragment.
     */
    public static VideoFragment newInstance(Content content) {
        Bundle args = new Bundle();

        VideoFragment fragment;
        if (Content.TYPE_MP3.equals(content.getType())) {
            fragment = new Mp3VideoFragment();
        } else if (Content.TYPE_MP4.equals(content.getType())) {
            fragment = new Mp4VideoFragment();
        } else {
            fragment = null;
        }

        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Milliseconds the timer thread sleeps between ticks, so it makes about ten passes a second.
     */
    private static final int REFRESH_INTERVAL = 100;

    private Content content;

    // 0. 이전 재생시간
    private long lastSeek = -1;

    /**
     * Current and total position in milliseconds, mirrored on the seek bar and the time labels;
     * maxDuration stays 0 until a subclass calls initData.
     */
    private int nowDuration = 0;
    private int maxDuration = 0;

    // 1. 배속
    private static final float[] SPEED_ARRAY = new float[] { 1.0f, 1.2f, 1.5f, 2.0f, 0.5f };
    /**
     * Index into SPEED_ARRAY; onClick advances it modulo the array length, so from 0.5x (index 4)
     * it goes 5 % 5 = 0, back to 1.0x.
     */
    private int speedIndex = 0;

    // 2. Play / Pause
    private boolean isPlay = false;
    // The timer thread that setPlay started last; an earlier one ends at its next check.
    private volatile Thread timerThread;

    // 3. 전체반복 / 수업순서 대로
    private boolean loopAll = false;

    // 4. n회 연속반복
    private int repeatRemindCount = 1;
    private int repeatTotalCount = 12;

    // 5. 표시 / 숨기기
    private boolean isShowContent = true;

    // 반복학습
    private boolean isRepeatAll = true;

    // 자막토글
    private static final int SUBTITLE_ALL_SHOW = 0;
    private static final int SUBTITLE_FOREIGN = 1;
    private static final int SUBTITLE_KOREAN = 2;
    private static final int SUBTITLE_ALL_HIDE = 3;

    /**
     * Cycles 0→1→2→3→0 on each toggle click and decides which flags onBindViewHolder passes for
     * the two text columns of each row.
     */
    private int subtitleState = SUBTITLE_ALL_SHOW;

    // 상단 자막
    private boolean screenSubtitleVisibility = true;

    /**
     * Container that receives the subclass's media view through initView; its foreground is used
     * to cover the video when content is hidden.
     */
    private FrameLayout videoView;
    private TextView subtitleView;
    private TextView leftTimeView;
    private SeekBar seekBar;
    private TextView rightTimeView;
    private TextView speedView;
    private ImageView playIconView;
    private TextView loopView;
    private TextView repeatAllView;
    private TextView repeatRemindCountView;
    private TextView repeatTotalCountView;
    private TextView contentToggleView;
    private TextView repeatToggleView;
    private TextView subtitleToggleView;

    //3 자막 내용
    private RecyclerView recyclerView;
    /**
     * Built once in onCreate and kept while the view is destroyed and re-created, so checked lines
     * and the selection persist.
     */
    private Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content has to be set before the adapter is built, since the Adapter constructor
        // iterates content.getMainTitles(); the parent must be a ContentViewFragment or the cast
        // throws.
        if (content == null) {
            content = ((ContentViewFragment)getParentFragment()).content;
        }
        if (adapter == null) {
            adapter = new Adapter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = view.findViewById(R.id.video_content);
        subtitleView = view.findViewById(R.id.subtitle);

        leftTimeView = view.findViewById(R.id.video_time_left);
        // Fields outlive the view, so a re-created view starts from the last known position and
        // duration.
        leftTimeView.setText(getTimeFormat(nowDuration));

        seekBar = view.findViewById(R.id.video_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(nowDuration);
        seekBar.setMax(maxDuration);

        rightTimeView = view.findViewById(R.id.video_time_right);
        rightTimeView.setText(getTimeFormat(maxDuration));

        speedView = view.findViewById(R.id.video_speed);
        speedView.setOnClickListener(this);

        view.findViewById(R.id.video_first).setOnClickListener(this);
        view.findViewById(R.id.video_prev).setOnClickListener(this);

        playIconView = view.findViewById(R.id.video_play);
        playIconView.setOnClickListener(this);

        view.findViewById(R.id.video_loop_button).setOnClickListener(this);
        loopView = view.findViewById(R.id.video_loop_text);

        repeatAllView = view.findViewById(R.id.video_repeat_all);
        repeatAllView.setOnClickListener(this);

        view.findViewById(R.id.video_next).setOnClickListener(this);
        view.findViewById(R.id.video_last).setOnClickListener(this);

        view.findViewById(R.id.video_repeat_minus).setOnClickListener(this);
        repeatRemindCountView = view.findViewById(R.id.video_repeat_count_remind);
        repeatTotalCountView = view.findViewById(R.id.video_repeat_count_total);
        view.findViewById(R.id.video_repeat_plus).setOnClickListener(this);

        contentToggleView = view.findViewById(R.id.video_content_toggle_text);
        view.findViewById(R.id.video_content_toggle_button).setOnClickListener(this);

        repeatToggleView = view.findViewById(R.id.video_repeat_option_text);
        view.findViewById(R.id.video_repeat_option_button).setOnClickListener(this);

        // 자막 토글 버튼
        subtitleToggleView = view.findViewById(R.id.video_subtitle_toggle_text);
        view.findViewById(R.id.video_subtitle_toggle_button).setOnClickListener(this );

        // 상단  자막 토글 버튼
        view.findViewById(R.id.video_subtitle1_toggle_button).setOnClickListener(this );

        // Pushes the cached state into the subclass player and the new widgets; setPlay here
        // starts a timer thread only if isPlay is still true.
        seekChanged(nowDuration);
        setSpeed();
        setPlay();
        setRepeatCount();
        setContentVisible();
        setRepeatOption();
        setShowSubtitle();

        recyclerView = view.findViewById(R.id.video_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Restores the scroll position saved in onDestroyView.
        if (recyclerViewState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    private Parcelable recyclerViewState;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saved before the view is dropped so the rebuilt list reopens at the same scroll
        // position.
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 이전 재생 시간이 있을 경우
        if (lastSeek > 0) {
            seekChanged((int) lastSeek);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isPlay ends the timer loop; the position is read before setPlay pauses the
        // player so onResume can seek back to it.
        isPlay = false;

        lastSeek = getCurrentMillSecond();

        setPlay();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The timer and moveSubtitle also call setProgress, which reports here with fromUser
        // false; without this check each tick would seek the player again.
        if (fromUser) {
            nowDuration = progress;
            seekChanged(progress);

            // Highlights the line under the new position and scrolls to it; if getCurrentSubtitle
            // matches no row, setSelectedItem keeps the old selection.
            adapter.setSelectedItem(getCurrentSubtitle());
            recyclerView.getLayoutManager().scrollToPosition(adapter.getSelectedPosition());

            leftTimeView.setText(getTimeFormat(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging pauses playback and onStopTrackingTouch does not resume it, so the user presses
        // play again.
        isPlay = false;

        setPlay();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_speed:
                speedIndex++;
                speedIndex %= SPEED_ARRAY.length;
                setSpeed();
                break;
            case R.id.video_first:
                // The four navigation buttons move the adapter's selection (all lines or only
                // checked ones, per isRepeatAll), then moveSubtitle sends the player to that line.
                adapter.moveFirst();
                moveSubtitle();
                break;
            case R.id.video_prev:
                adapter.movePrev();
                moveSubtitle();
                break;
            case R.id.video_play:
                isPlay = !isPlay;

                setPlay();
                break;
            case R.id.video_loop_button:
                // The label is chosen from the value before it flips; the selected state then
                // mirrors the new value.
                if (loopAll) {
                    loopView.setText(R.string.loop_line_order);
                } else {
                    loopView.setText(R.string.loop_all_order);
                }
                loopAll = !loopAll;

                loopView.setSelected(loopAll);

                break;
            case R.id.video_repeat_all:
                adapter.allSelect();
                break;
            case R.id.video_next:
                adapter.moveNext();
                moveSubtitle();
                break;
            case R.id.video_last:
                adapter.moveLast();
                moveSubtitle();
                break;
            case R.id.video_repeat_minus:
                // Total floor is 1, so minus at 1 stays 1; plus has no upper bound.
                repeatRemindCount = 1;

                if (repeatTotalCount > 1) {
                    repeatTotalCount--;
                }

                setRepeatCount();
                break;
            case R.id.video_repeat_plus:
                repeatRemindCount = 1;

                repeatTotalCount++;

                setRepeatCount();
                break;
            case R.id.video_content_toggle_button:
                isShowContent = !isShowContent;
                setContentVisible();
                break;
            case R.id.video_repeat_option_button:
                isRepeatAll = !isRepeatAll;
                setRepeatOption();
                break;
            case R.id.video_subtitle_toggle_button:
                // Example: from SUBTITLE_ALL_HIDE (3), (3 + 1) % 4 = 0 gives SUBTITLE_ALL_SHOW.
                subtitleState = (subtitleState +1)%4;
                setShowSubtitle();
                break;
            case R.id.video_subtitle1_toggle_button:
                // view 의 showSubtitle , hideSubtitle text
                if (screenSubtitleVisibility) {
                    screenSubtitleVisibility = false;

                    subtitleView.setVisibility(View.GONE);

                    TextView hideText1 = getView().findViewById(R.id.video_subtitle1_toggle_text);
                    hideText1.setText(R.string.msg_hide_sub_text1);
                } else {
                    screenSubtitleVisibility = true;
                    subtitleView.setVisibility(View.VISIBLE);

                    TextView hideText2 = getView().findViewById(R.id.video_subtitle1_toggle_text);
                    hideText2.setText(R.string.msg_hide_sub_text2);
                }
                break;
        }
    }

    /**
     * Sends the adapter's selection to the player through subtitleChanged, then reads the position
     * back with getCurrentMillSecond so the seek bar and label show wherever the subclass ended
     * up; with no selection (-1) nothing changes.
     */
    private void moveSubtitle() {
        int position = adapter.getSelectedPosition();
        if (position != -1) {
            subtitleChanged(adapter.getItem(position));

            recyclerView.getLayoutManager().scrollToPosition(position);

            seekBar.setProgress(getCurrentMillSecond());
            leftTimeView.setText(getTimeFormat(seekBar.getProgress()));

            nowDuration = getCurrentMillSecond();
        }
    }

    /**
     * Runs on a worker thread started by setPlay and loops until isPlay is false or setPlay starts
     * another. View work is posted to the UI thread. The view-based branch checks getView so it
     * skips ticks after the view is gone.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Taken once: the fragment can be detached while this thread is mid-loop.
            final Activity activity = getActivity();
            // Also exits once setPlay has started a newer thread, so at most one loop keeps
            // ticking.
            while (isPlay && timerThread == Thread.currentThread()) {
                if (content.getSubTitles() != null) {
                    // This local shadows the field; the field is updated only in the posted UI
                    // runnable below.
                    int nowDuration = getCurrentMillSecond();
                    Content.Subtitle subtitle = null;

                    for (Content.Subtitle item : content.getSubTitles()) {
                        if (item.getTime() <= nowDuration
                                && nowDuration <= item.getEndTime()){
                            subtitle = item;

                        }
                    }

                    final String subtitleText = subtitle == null ? "" : subtitle.getOriginal();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                subtitleView.setText(subtitleText);
                            } catch (Exception ignored) { }
                        }
                    });
                }

                // Posted on every tick, even when there are no subtitles, and does the seek bar,
                // selection and repeat work on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {

                            // 전구간 반복 상태에서 구간 반복중인 구간으로 이동시
                            // 처리
                            if (!isRepeatAll) {
                                // Checked lines come back in ascending list order, because
                                // SparseBooleanArray keeps its keys sorted.
                                List<Content.Subtitle> list = adapter.getCheckedItems();

                                // 반복구간이 없을때
                                if (list.isEmpty()) {
                                    // Partial mode with nothing checked has nothing to play, so
                                    // playback stops.
                                    isPlay = false;
                                    setPlay();
                                    return;
                                }

                                // If the current line is outside the checked set, jump to the next
                                // checked line from the subclass; null means the range is used up,
                                // which is handed to completePlay.
                                if (!list.contains(getCurrentSubtitle())) {
                                    Content.Subtitle nextItem = getNextSubtitle(list);
                                    if (nextItem == null) {
                                        // 반복횟수 종료

                                        completePlay();

                                    } else {
                                        subtitleChanged(nextItem);
                                    }
                                }
                            }

                            // Read after any jump above, so the seek bar shows the new position.
                            nowDuration = getCurrentMillSecond();
                            seekBar.setProgress(nowDuration);
                            leftTimeView.setText(getTimeFormat(nowDuration));

                            Content.Subtitle currentSubtitle = getCurrentSubtitle();
                            int old = adapter.getSelectedPosition();
                            // Returns the old position when the current subtitle matches no row
                            // (for example between lines), so old == index in gaps.
                            int index = adapter.setSelectedItem(currentSubtitle);
                            // Acts only when the selected line actually changed to a known line.
                            // With no line selected before, there is no previous line to replay.
                            if (old != index && index != -1) {
                                if (loopAll && old != -1) {
                                    if (repeatRemindCount >= repeatTotalCount) {
                                        repeatRemindCount = 1;

                                        setRepeatCount();
                                    } else {
                                        // In partial mode only a checked line is replayed; leaving
                                        // an unchecked line moves on without counting a pass.
                                        if (isRepeatAll || adapter.getCheckedItems().contains(adapter.getItem(old))) {
                                            repeatRemindCount++;

                                            setRepeatCount();

                                            adapter.setSelectedItem(adapter.getItem(old));

                                            subtitleChanged(adapter.getItem(old));
                                            return;
                                        }
                                    }
                                }

                                recyclerView.getLayoutManager().scrollToPosition(index);
                            }
                        }
                    }
                });

                // An interrupt is ignored, so only the loop condition ends the thread.
                try { Thread.sleep(REFRESH_INTERVAL); } catch (Exception ignored) {}
            }
        }
    };

    /**
     * Tapping a row selects it, seeks there and starts playback; when already playing, setPlay's
     * new thread replaces the running one.
     */
    private void subtitleItemClicked(Content.Subtitle item) {
        adapter.setSelectedItem(item);
        moveSubtitle();

        isPlay = true;
        setPlay();
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up, using a GMT calendar so the
     * device time zone does not shift the hour; 83,000 ms gives 01:23 and 3,723,000 ms gives
     * 01:02:03. Hours come from HOUR_OF_DAY, so the shown hour is 0–23.
     */
    private String getTimeFormat(long milliSecond) {
        Date date = new Date(milliSecond);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT"));
        c.setTime(date);

        int second = c.get(Calendar.SECOND);
        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour == 0) {
            return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        }
    }

    private void setSpeed() {
        // %s on the float gives labels such as "1.0x" and "1.5x".
        speedView.setText(String.format("%sx", SPEED_ARRAY[speedIndex]));

        speedChanged(SPEED_ARRAY[speedIndex]);
    }

    /**
     * Each call with isPlay true starts a new timer thread, and the one before ends at its next
     * check. It stops once isPlay is false.
     */
    private void setPlay() {
        if (isPlay) {
            videoStart();

            playIconView.setImageResource(R.drawable.ic_stop_w);
            // Assigned before start so the new thread's loop check passes and the previous thread
            // sees a mismatch and exits.
            timerThread = new Thread(timerTask);
            timerThread.start();
        } else {
            videoPause();

            playIconView.setImageResource(R.drawable.ic_play_w);
        }
    }

    private void setRepeatCount() {
        repeatRemindCountView.setText(String.format(Locale.getDefault(), "%d", repeatRemindCount));
        repeatTotalCountView.setText(String.format(Locale.getDefault(), "%d", repeatTotalCount));
    }

    /**
     * The foreground checks make repeated calls change nothing; shown gives the video weight 1
     * with height 0 to share the layout, hidden keeps it 2 pixels high behind a dark cover. The
     * parent layout must be a LinearLayout for the cast.
     */
    private void setContentVisible() {
        if (isShowContent) {
            contentToggleView.setSelected(false);
            contentToggleView.setText(R.string.msg_hide_video);

            if (videoView.getForeground() != null) {
                videoView.setForeground(null);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                params.weight = 1;
                params.height = 0;
            }

        } else {
            contentToggleView.setSelected(true);
            contentToggleView.setText(R.string.msg_show_video);

            if (videoView.getForeground() == null) {
                videoView.setForeground(new ColorDrawable(0xff24262d));

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                params.weight = 0;
                params.height = 2;

            }
        }
    }

    // 반복학습
    private void setRepeatOption() {
        // Rows are rebound because onBindViewHolder shows the checkboxes only when isRepeatAll is
        // false.
        if (isRepeatAll) {
            repeatAllView.setVisibility(View.INVISIBLE);

            repeatToggleView.setSelected(false);
            repeatToggleView.setText(R.string.msg_loop_part);
        } else {
            repeatAllView.setVisibility(View.VISIBLE);

            repeatToggleView.setSelected(true);
            repeatToggleView.setText(R.string.msg_loop_all);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 자막 표시/숨기기
    private void setShowSubtitle() {

        switch (subtitleState) {
            case SUBTITLE_ALL_SHOW:
                subtitleToggleView.setText( R.string.msg_fo_show); // 외국어만
                break;
            case SUBTITLE_FOREIGN:
                subtitleToggleView.setText( R.string.msg_ko_show); // 한국어만
                break;
            case SUBTITLE_KOREAN:
                subtitleToggleView.setText( R.string.msg_all_hide);
                break;
            case SUBTITLE_ALL_HIDE:
                subtitleToggleView.setText( R.string.msg_all_show);
                break;
        }

        // Rebinds every row so the new subtitleState reaches the text columns.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the lines that have text; checks maps positions in this list to ticked state, and
     * selectedPosition is -1 when no line is selected. Navigation follows isRepeatAll: every line,
     * or only checked ones.
     */
    private class Adapter extends RecyclerView.Adapter<Holder> {
        private List<Content.Subtitle> items = new ArrayList<>();
        private SparseBooleanArray checks = new SparseBooleanArray();
        private int selectedPosition = -1;

        private Adapter() {
            // Lines without text are dropped, so every position used here indexes this list, not
            // content's own list.
            for (Content.Subtitle item : content.getMainTitles()) {
                if (item.hasText()) {
                    items.add(item);
                }
            }
        }

        /**
         * Partial mode selects the lowest checked position (keys are sorted), or -1 when none is
         * checked.
         */
        private void moveFirst() {
            int oldPosition = selectedPosition;
            if (isRepeatAll) {
                if (items.isEmpty()) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = 0;
                }
            } else {
                selectedPosition = -1;
                for (int i = 0; i < checks.size(); i++) {
                    if (checks.get(checks.keyAt(i), false)) {
                        selectedPosition = checks.keyAt(i);
                        break;
                    }
                }
            }
            notifySelectItem(oldPosition, selectedPosition);
        }

        /**
         * All mode steps back and stops at 0, with -1 also becoming 0. Partial mode searches
         * backward for a checked line and keeps the current one when there is none earlier; from
         * -1 the loop does not run.
         */
        private void movePrev() {
            int oldPosition = selectedPosition;
            if (isRepeatAll) {
                if (items.isEmpty()) {
                    selectedPosition = -1;
                } else {
                    if (selectedPosition <= 0) {
                        selectedPosition = 0;
                    } else {
                        selectedPosition--;
                    }
                }
            } else {
                if (checks.size() == 0) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = oldPosition;
                    for (int i = oldPosition - 1; i >= 0; i--) {
                        if (checks.get(i, false)) {
                            selectedPosition = i;
                            break;
                        }
                    }
                }
            }
            notifySelectItem(oldPosition, selectedPosition);
        }

        /**
         * All mode steps forward and stops at the last line, with -1 becoming 0. Partial mode from
         * -1 starts the search at 0, so it finds the first checked line.
         */
        private void moveNext() {
            int oldPosition = selectedPosition;
            if (isRepeatAll) {
                if (items.isEmpty()) {
                    selectedPosition = -1;
                } else {
                    if (selectedPosition >= items.size() - 1) {
                        selectedPosition = items.size() - 1;
                    } else {
                        selectedPosition++;
                    }
                }
            } else {
                if (checks.size() == 0) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = oldPosition;
                    for (int i = oldPosition + 1; i < items.size(); i++) {
                        if (checks.get(i, false)) {
                            selectedPosition = i;
                            break;
                        }
                    }
                }
            }
            notifySelectItem(oldPosition, selectedPosition);
        }

        /**
         * Partial mode selects the highest checked position, or -1 when none is checked.
         */
        private void moveLast() {
            int old = selectedPosition;
            if (isRepeatAll) {
                if (items.isEmpty()) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = items.size() - 1;
                }
            } else {
                selectedPosition = -1;
                for (int i = checks.size() - 1; i >= 0; i--) {
                    if (checks.get(checks.keyAt(i), false)) {
                        selectedPosition = checks.keyAt(i);
                        break;
                    }
                }
            }
            notifySelectItem(old, selectedPosition);
        }

        /**
         * Matches by equals; with no match the old position is kept and returned. The refresh goes
         * through runOnUiThread, which runs at once when already on the UI thread.
         */
        private int setSelectedItem(Content.Subtitle item) {
            final int old = selectedPosition;
            selectedPosition = -1;

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals(item)) {
                    selectedPosition = i;
                    break;
                }
            }

            if (selectedPosition == -1) {
                selectedPosition = old;
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifySelectItem(old, selectedPosition);
                        }
                    });
                }
            }

            return selectedPosition;
        }

        /**
         * Ticks every line; the button for this is visible only in partial mode.
         */
        private void allSelect() {
            for (int i = 0; i < items.size(); i++) {
                checks.put(i, true);
            }

            notifyDataSetChanged();
        }

        private int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Equal positions skip the refresh; otherwise each valid position triggers a full
         * notifyDataSetChanged.
         */
        private void notifySelectItem(int position1, int position2) {
            if (position1 == position2) {
                return;
            }

            if (position1 >= 0 && position1 < items.size()) {
                notifyDataSetChanged();
            }
            if (position2 >= 0 && position2 < items.size()) {
                notifyDataSetChanged();
            }
        }

        /**
         * Returns null for -1 or any index out of range, so callers such as completePlay can pass
         * null on to subtitleChanged.
         */
        private Content.Subtitle getItem(int position) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        private List<Content.Subtitle> getCheckedItems() {
            List<Content.Subtitle> list = new ArrayList<>();
            for (int i = 0; i < checks.size(); i++) {
                if (checks.get(checks.keyAt(i), false)) {
                    list.add(items.get(checks.keyAt(i)));
                }
            }

            return list;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            final Content.Subtitle item = items.get(position);

            holder.check.setVisibility(isRepeatAll ? View.GONE : View.VISIBLE);
            holder.check.setChecked(checks.get(position, false));
            // Uses the holder's current adapter position, so a recycled row writes to the line it
            // now shows; unchecking deletes the entry rather than storing false.
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checks.put(holder.getAdapterPosition(), true);
                    } else {
                        checks.delete(holder.getAdapterPosition());
                    }
                }
            });
            holder.original.setVisibility(View.GONE);

            // Flags passed to replaceAsterisk as (original, translation): ALL_SHOW true/true,
            // FOREIGN true/false, KOREAN false/true, ALL_HIDE false/false.
            switch (subtitleState) {
                case SUBTITLE_ALL_SHOW:
                    holder.original.setText(ContentTextUtils.replaceAsterisk( true, item.getOriginalWithoutHtml() ));
                    holder.translation.setText(ContentTextUtils.replaceAsterisk( true, item.getTranslationWithoutHtml() ));
                    break;

                case SUBTITLE_FOREIGN:
                    holder.original.setText(ContentTextUtils.replaceAsterisk( true, item.getOriginalWithoutHtml() ));
                    holder.translation.setText(ContentTextUtils.replaceAsterisk( false, item.getTranslationWithoutHtml() ));
                    break;
                case SUBTITLE_KOREAN:
                    holder.original.setText(ContentTextUtils.replaceAsterisk( false, item.getOriginalWithoutHtml() ));
                    holder.translation.setText(ContentTextUtils.replaceAsterisk( true, item.getTranslationWithoutHtml() ));
                    break;
                case SUBTITLE_ALL_HIDE:
                    holder.original.setText(ContentTextUtils.replaceAsterisk( false, item.getOriginalWithoutHtml() ));
                    holder.translation.setText(ContentTextUtils.replaceAsterisk( false, item.getTranslationWithoutHtml() ));
                    break;
            }

            // The highlighted row is drawn through the view's selected state.
            holder.itemView.setSelected(position == selectedPosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subtitleItemClicked(item);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        private CheckBox check;
        private TextView original;
        private TextView translation;

        private Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_video, parent, false));

            check = itemView.findViewById(R.id.video_item_check);

            original = itemView.findViewById(R.id.video_item_text1);
            translation = itemView.findViewById(R.id.video_item_text2);
        }
    }

    /**
     * Called by a subclass after onViewCreated; index 0 puts the media view under the container's
     * other children.
     */
    protected void initView(View mediaView, FrameLayout.LayoutParams params) {
        videoView.addView(mediaView, 0, params);
    }

    /**
     * Called by a subclass once the media length in milliseconds is known.
     */
    protected void initData(int duration) {
        maxDuration = duration;

        seekBar.setMax(maxDuration);

        rightTimeView.setText(getTimeFormat(maxDuration));
    }

    /**
     * Reached when partial playback runs past the last checked line. With loopAll, a full count
     * resets to 1, goes to the first line and stops; otherwise the pass grows and the current line
     * replays. Without loopAll it always restarts at the first line: total 2 at pass 1 gives pass
     * 2 and keeps playing, while pass 2 resets to 1 and stops.
     */
    protected void completePlay() {
        if (loopAll) {
            if (repeatRemindCount >= repeatTotalCount) {
                repeatRemindCount = 1;

                setRepeatCount();

                adapter.moveFirst();
                moveSubtitle();

                isPlay = false;
                setPlay();
            } else {
                repeatRemindCount++;

                setRepeatCount();

                subtitleChanged(adapter.getItem(adapter.getSelectedPosition()));
            }
        } else {
            adapter.moveFirst();
            moveSubtitle();

            if (repeatRemindCount >= repeatTotalCount) {
                repeatRemindCount = 1;

                setRepeatCount();

                adapter.moveFirst();
                moveSubtitle();

                isPlay = false;
                setPlay();
            } else {
                repeatRemindCount++;

                setRepeatCount();

                // Calling setPlay here while still playing replaces the timer thread.
                isPlay = true;
                setPlay();
            }
        }
    }

    /**
     * Gives subclasses the content taken from the parent fragment in onCreate.
     */
    protected Content getContent() {
        return content;
    }

    /**
     * Seek the player to this position in milliseconds.
     */
    protected abstract void seekChanged(int duration);

    protected abstract void videoStart();

    protected abstract void videoPause();

    /**
     * Receives a value from SPEED_ARRAY, where 1.0 is normal speed.
     */
    protected abstract void speedChanged(float speed);

    /**
     * May receive null when no line is selected, for example from completePlay.
     */
    protected abstract void subtitleChanged(Content.Subtitle item);

    /**
     * Also called from the timer worker thread, not only the UI thread.
     */
    protected abstract int getCurrentMillSecond();

    /**
     * Receives the checked lines in list order; null tells the timer the range is finished.
     */
    protected abstract Content.Subtitle getNextSubtitle(List<Content.Subtitle> items);

    protected abstract Content.Subtitle getCurrentSubtitle();
}
