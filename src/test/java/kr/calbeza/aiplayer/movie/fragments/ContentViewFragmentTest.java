/*
 * Robolectric tests of the content viewer, which ContentListFragment opens for a content. Each
 * test lays out a Content on disk, either an SMI-subtitled mp4 or one parsed by Gson from
 * server-style JSON, adds ContentViewFragment to MainActivity and drives its video, recording,
 * vocabulary and dialog tabs. Media durations and read failures are registered with
 * ShadowMediaPlayer per file path before opening. Time advances only through the main looper's
 * shadow, mostly in 20 ms frames, so timed behaviour such as repeats and span ends is checked at
 * exact positions. Reports are read back through the inherited server field, and private state of
 * RecordDialog and DialogFragment is read by reflection.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import net.protyposis.android.mediaplayer.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kr.calbeza.aiplayer.movie.AppTest;
import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.activities.MainActivity;
import kr.calbeza.aiplayer.movie.api.Category;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;
import kr.calbeza.aiplayer.movie.utils.RecordDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Tall enough that every subtitle row is laid out without scrolling.
@Config(qualifiers = "h1000dp")
public class ContentViewFragmentTest extends AppTest {

    // Text lines at 500, 3500 and 6500 ms (Start less 500), with blank lines between them, so the
    // rows (text lines only) are subtitles 0, 2 and 4.
    private static final String SMI = "<SAMI><BODY>\n"
            + "<SYNC Start=1000><P Class=ENCC>Good <a href=\"아침\">morning</a>\n"
            + "<SYNC Start=1000><P Class=KRCC>좋은 아침\n"
            + "<SYNC Start=3000><P Class=ENCC>&nbsp;\n"
            + "<SYNC Start=3000><P Class=KRCC>&nbsp;\n"
            + "<SYNC Start=4000><P Class=ENCC>How are <a href=\"너\">you</a>?\n"
            + "<SYNC Start=4000><P Class=KRCC>잘 지내?\n"
            + "<SYNC Start=6000><P Class=ENCC>&nbsp;\n"
            + "<SYNC Start=7000><P Class=ENCC>See you\n"
            + "<SYNC Start=7000><P Class=KRCC>또 봐\n"
            + "<SYNC Start=9000><P Class=ENCC>&nbsp;\n"
            + "</BODY></SAMI>";
    /**
     * Recording asks for the microphone and storage together, in this order, as the request
     * assertions check.
     */
    private static final String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Category number "7" appears in every lecture report, study log and answer key checked below.
     */
    private final Category category = new Category("영어 회화", "초급", "2024-05-01", "", "", "#FF0000", "7");
    /**
     * Kept so tests can pause, resume or destroy the activity mid-test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        UserDAO.setId("kim");
        // setup() takes the activity through create, start and resume, so views exist as soon as a
        // fragment is added.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Pausing stops playback, also after a failure; then the video tab's timer threads, which run
     * while playing, are let end.
     */
    @After
    public void endTimers() throws InterruptedException {
        // A test that called leave has already destroyed the activity, so it is not paused a
        // second time.
        if (!activity.isDestroyed()) {
            controller.pause();
        }
        for (Thread thread : timerThreads()) {
            // Each join waits at most one second, so a timer that never ends delays the suite
            // rather than hanging it.
            thread.join(1_000);
        }
    }

    private static List<Thread> timerThreads() {
        // Matches threads with a stack frame in any class whose name starts with VideoFragment's,
        // which includes its nested classes.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(VideoFragment.class.getName())))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /**
     * The activity goes away, as when the system destroys it behind the screen.
     */
    private void leave() {
        // The controller needs this order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }

    private File write(String listNo, String name, byte[] bytes) throws Exception {
        File file = new File(activity.getExternalFilesDir(listNo), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private File media(String listNo, String name, int durationMs) throws Exception {
        File file = write(listNo, name, new byte[]{0, 1, 2, 3});
        // Registers the duration for this path so a shadow MediaPlayer given the file reports it;
        // the four bytes only make the file exist.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * A 10 s video with the SMI subtitles, made as AddContentsActivity.save makes it.
     */
    private Content smiContent(String listNo, String title) throws Exception {
        return smiContent(listNo, title, null);
    }

    /**
     * As above, with the main subtitle read from main when it is given.
     */
    private Content smiContent(String listNo, String title, File main) throws Exception {
        File video = media(listNo, "lesson.mp4", 10_000);
        // The subtitle file is written in euc-kr, so the Korean lines are encoded that way on
        // disk.
        File smi = write(listNo, "lesson.smi", SMI.getBytes(Charset.forName("euc-kr")));
        List<String> languages = Arrays.asList("ENCC", "KRCC");
        // The ENCC list is read from main when given, otherwise from the regular file; the KRCC
        // list always comes from the regular file, so only the main subtitle can be made to block.
        return new Content(category.getNo(), listNo, title, "2024. 5. 1.", "", "mp4", "4", "no", video.getPath(),
                languages, "ENCC", (main != null ? main : smi).getPath(), languages, "KRCC", smi.getPath());
    }

    /**
     * Three mp3 segments with their images, as the server lists them.
     */
    private static Content mp3Content(String listNo) {
        // Only identifying fields and the two lists are given; the mp3 tests register matching
        // track files under the same list number before opening.
        return new Gson().fromJson("{\"cate_no\":\"7\",\"list_no\":\"" + listNo + "\",\"title\":\"듣기 연습\",\"gubun\":\"mp3\","
                + "\"mp3\":[\"track1.mp3\",\"track2.mp3\",\"track3.mp3\"],\"img\":[\"track1.jpg\",\"track2.jpg\",\"track3.jpg\"]}", Content.class);
    }

    /**
     * Opens the viewer as ContentListFragment does and waits for its first tab.
     */
    private ContentViewFragment open(Content content) {
        ContentViewFragment viewer = ContentViewFragment.newInstance(category, content);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, viewer).addToBackStack(content.getTitle()).commit();
        // The first tab appears in the viewer's child manager only after the viewer attaches, so
        // the wait checks both.
        waitFor(() -> viewer.isAdded() && tab(viewer) != null);
        // One more frame lays out the tab so its rows can be looked up at once.
        frame();
        return viewer;
    }

    private static Fragment tab(ContentViewFragment viewer) {
        return viewer.getChildFragmentManager().findFragmentById(R.id.content_view_container);
    }

    /**
     * Runs what is due on the main looper, with time for a layout pass.
     */
    private static void frame() {
        // idleFor advances the looper clock by 20 ms and runs what falls due in that time,
        // including the layout pass row lookups need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        frame();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private View row(RecyclerView list, int position) {
        // Returns null for a row not laid out; the tall screen set in Config keeps every subtitle
        // row laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(int listId, int position) {
        return row((RecyclerView) activity.findViewById(listId), position);
    }

    private int selectedRow() {
        RecyclerView list = activity.findViewById(R.id.video_recycler_view);
        // -1 means no row is selected, as before the first move.
        int selected = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(list, i).isSelected()) {
                // Fails as soon as a second selected row is found, so the result is never
                // ambiguous.
                assertEquals("one selected row", -1, selected);
                selected = i;
            }
        }
        return selected;
    }

    private int icon(int id) {
        // The drawable's shadow tells which resource it came from, so icons can be compared by
        // resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private List<String> lectures(String listNo) {
        // Each report for the list is also checked to carry user kim and category 7; peek runs for
        // every element because collect consumes the whole stream, and names come back in arrival
        // order.
        return server.lectures().stream().filter(lecture -> listNo.equals(lecture.get("list_no")))
                .peek(lecture -> assertEquals("kim", lecture.get("mb_id")))
                .peek(lecture -> assertEquals("7", lecture.get("cate_no")))
                .map(lecture -> lecture.get("lecture")).collect(Collectors.toList());
    }

    @Test
    public void tabsFollowTheContentAndEachIsReportedOnce() throws Exception {
        ContentViewFragment viewer = open(smiContent("101", "첫 수업: 아침 인사"));

        assertEquals("첫 수업: 아침 인사", text(R.id.title));
        assertTrue(tab(viewer) instanceof Mp4VideoFragment);
        assertTrue(activity.findViewById(R.id.content_view_tab_video).isSelected());
        // Subtitles but no dialogs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_view_tab_vocabulary).getVisibility());
        // Gone because this content has no qa list.
        assertEquals(View.GONE, activity.findViewById(R.id.content_view_tab_dialog).getVisibility());
        // Opening the viewer sends a study log carrying the category and content titles.
        waitFor(() -> server.studyLogs().stream().anyMatch(log -> "첫 수업: 아침 인사".equals(log.get("cate02"))));
        Map<String, String> log = server.studyLogs().stream().filter(l -> "첫 수업: 아침 인사".equals(l.get("cate02"))).findAny().get();
        assertEquals("kim", log.get("id"));
        assertEquals("study", log.get("status"));
        assertEquals("영어 회화", log.get("cate01"));

        // Each report is waited for, so they arrive in click order. The tab already open reports
        // nothing.
        waitFor(() -> lectures("101").size() == 1);
        // The video tab is already open, so this click sends no report and the count stays at 1
        // until the recording tab.
        click(R.id.content_view_tab_video);
        click(R.id.content_view_tab_recording);
        assertTrue(tab(viewer) instanceof RecordingFragment);
        assertFalse(activity.findViewById(R.id.content_view_tab_video).isSelected());
        waitFor(() -> lectures("101").size() == 2);
        click(R.id.content_view_tab_vocabulary);
        assertTrue(tab(viewer) instanceof VocabularyFragment);
        waitFor(() -> lectures("101").size() == 3);
        click(R.id.content_view_tab_video);
        assertTrue(tab(viewer) instanceof Mp4VideoFragment);
        waitFor(() -> lectures("101").size() == 4);
        // Opening on video, then recording, vocabulary and back to video gives four reports in
        // this order.
        assertEquals(Arrays.asList("speaking", "recording", "voca", "speaking"), lectures("101"));
    }

    @Test
    public void leavingWhileTheSubtitlesAreReadClosesTheWait() throws Exception {
        // The main subtitle is a pipe, so reading it lasts until the test writes it.
        File pipe = new File(activity.getExternalFilesDir("103"), "slow.smi");
        // mkfifo must succeed on the test host; the read of a pipe blocks until something is
        // written to it.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Content content = smiContent("103", "아침 인사", pipe);
        ContentViewFragment viewer = ContentViewFragment.newInstance(category, content);
        // No back stack here: the test only needs the wait dialog, not a way back.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, viewer).commit();
        // The blocked subtitle read keeps the wait dialog showing after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // The activity is destroyed first, so the read finishes only after the screen is gone.
        leave();
        // Writing the SMI unblocks the reader; the wait dialog must close even though the viewer
        // was removed.
        Files.write(pipe.toPath(), SMI.getBytes(Charset.forName("euc-kr")));
        waitFor(() -> !wait.isShowing());
        assertFalse(viewer.isAdded());
    }

    @Test
    public void videoTabMovesThroughTheLinesAndRepeatsThePass() throws Exception {
        open(smiContent("201", "아침 인사"));
        VideoView player = (VideoView) ((ViewGroup) activity.findViewById(R.id.video_content)).getChildAt(0);
        // The player reports the 10_000 ms registered for lesson.mp4 once prepared.
        waitFor(() -> player.getDuration() == 10_000);
        // 10_000 ms shows as minutes and seconds, "00:10".
        assertEquals("00:10", text(R.id.video_time_right));
        assertEquals(10_000, ((SeekBar) activity.findViewById(R.id.video_seek_bar)).getMax());

        List<String> speeds = new ArrayList<>();
        // Starting at 1.0x, five clicks go through every speed and come back to 1.0x.
        for (int i = 0; i < 5; i++) {
            click(R.id.video_speed);
            speeds.add(text(R.id.video_speed));
        }
        assertEquals(Arrays.asList("1.2x", "1.5x", "2.0x", "0.5x", "1.0x"), speeds);

        // Each move selects its row and seeks the player to that line's time.
        int[][] moves = {{R.id.video_next, 0, 500}, {R.id.video_next, 1, 3500}, {R.id.video_last, 2, 6500},
                {R.id.video_next, 2, 6500}, {R.id.video_prev, 1, 3500}, {R.id.video_first, 0, 500},
                {R.id.video_prev, 0, 500}};
        // From no selection, next goes to row 0 at 500 ms, next to row 1 at 3500, last to row 2 at
        // 6500; next at the last row and prev at the first row stay where they are.
        for (int[] move : moves) {
            click(move[0]);
            assertEquals(move[1], selectedRow());
            assertEquals(move[2], player.getCurrentPosition());
        }

        click(R.id.video_play);
        // The play button shows the stop icon while playing.
        assertEquals(R.drawable.ic_stop_w, icon(R.id.video_play));
        assertTrue(player.isPlaying());
        // At the end the pass starts over from the first line, counting 2 of 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("2", text(R.id.video_repeat_count_remind));
        assertTrue(player.isPlaying());
        assertEquals(0, selectedRow());
        // One timer runs on, also after a line is tapped while playing.
        waitFor(() -> timerThreads().size() == 1);
        row(R.id.video_recycler_view, 1).performClick();
        // Tapping a line while playing restarts timing without leaving a second timer thread.
        waitFor(() -> timerThreads().size() == 1);

        // Plus raises the total from 12 to 13.
        click(R.id.video_repeat_plus);
        assertEquals("1", text(R.id.video_repeat_count_remind));
        assertEquals("13", text(R.id.video_repeat_count_total));
        // Thirteen minus clicks from 13 would reach 0, but the total stops at 1.
        for (int i = 0; i < 13; i++) {
            click(R.id.video_repeat_minus);
        }
        assertEquals("1", text(R.id.video_repeat_count_total));

        click(R.id.video_play);
        // Stopping restores the play icon.
        assertEquals(R.drawable.ic_play_w, icon(R.id.video_play));
        assertFalse(player.isPlaying());
    }

    @Test
    public void videoModeTogglesChangeTheirTextsAndTheRows() throws Exception {
        open(smiContent("202", "아침 인사"));
        View video = activity.findViewById(R.id.video_content);

        // Hiding the video lays a foreground over it; the second click clears it again.
        click(R.id.video_content_toggle_button);
        assertEquals(string(R.string.msg_show_video), text(R.id.video_content_toggle_text));
        assertNotNull(video.getForeground());
        click(R.id.video_content_toggle_button);
        assertEquals(string(R.string.msg_hide_video), text(R.id.video_content_toggle_text));
        assertNull(video.getForeground());

        // One click moves the loop mode on from its default.
        click(R.id.video_loop_button);
        assertEquals(string(R.string.loop_all_order), text(R.id.video_loop_text));
        click(R.id.video_subtitle1_toggle_button);
        // The first subtitle toggle hides the subtitle view under the video.
        assertEquals(View.GONE, activity.findViewById(R.id.subtitle).getVisibility());

        // Repeating a part: the checkboxes show, and moves go through the checked lines only.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_repeat_all).getVisibility());
        assertEquals(View.GONE, row(R.id.video_recycler_view, 0).findViewById(R.id.video_item_check).getVisibility());
        click(R.id.video_repeat_option_button);
        assertEquals(string(R.string.msg_loop_all), text(R.id.video_repeat_option_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_repeat_all).getVisibility());
        // Rows 0 and 2 are checked, so next from row 0 skips unchecked row 1 and lands on row 2.
        row(R.id.video_recycler_view, 0).findViewById(R.id.video_item_check).performClick();
        row(R.id.video_recycler_view, 2).findViewById(R.id.video_item_check).performClick();
        click(R.id.video_first);
        assertEquals(0, selectedRow());
        click(R.id.video_next);
        assertEquals(2, selectedRow());
        // Repeat all checks every one of the three rows.
        click(R.id.video_repeat_all);
        for (int i = 0; i < 3; i++) {
            View check = row(R.id.video_recycler_view, i).findViewById(R.id.video_item_check);
            assertEquals(View.VISIBLE, check.getVisibility());
            assertTrue(((CheckBox) check).isChecked());
        }
        // Leaving part repeat hides the checkboxes again.
        click(R.id.video_repeat_option_button);
        assertEquals(string(R.string.msg_loop_part), text(R.id.video_repeat_option_text));
        assertEquals(View.GONE, row(R.id.video_recycler_view, 0).findViewById(R.id.video_item_check).getVisibility());

        // Each label names the next state; the row text is masked where that state hides it.
        List<String> labels = new ArrayList<>();
        List<String> rowTexts = new ArrayList<>();
        // Four clicks go round the whole cycle, so the label ends where it started.
        for (int i = 0; i < 4; i++) {
            labels.add(text(R.id.video_subtitle_toggle_text));
            rowTexts.add(((TextView) row(R.id.video_recycler_view, 1).findViewById(R.id.video_item_text2)).getText().toString());
            click(R.id.video_subtitle_toggle_button);
        }
        assertEquals(Arrays.asList(string(R.string.msg_fo_show), string(R.string.msg_ko_show),
                string(R.string.msg_all_hide), string(R.string.msg_all_show)), labels);
        // In the masked states each word of row 1 becomes three stars and the question mark stays.
        assertEquals(Arrays.asList("How are you?", "*** *** ***?", "How are you?", "*** *** ***?"), rowTexts);
        assertEquals(string(R.string.msg_fo_show), text(R.id.video_subtitle_toggle_text));
    }

    @Test
    public void lineLoopCountsFromTheFirstLineReached() throws Exception {
        open(smiContent("203", "아침 인사"));
        // The loop button switches to the line loop before anything is selected.
        click(R.id.video_loop_button);
        assertEquals(-1, selectedRow());

        click(R.id.video_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Playback reaches the first line at 500 ms, within the second idled.
        waitFor(() -> selectedRow() == 0);
        // The count starts at 1 on the first line reached, not before it.
        assertEquals("1", text(R.id.video_repeat_count_remind));
    }

    @Test
    public void mp3SegmentsAddUpToTheTimelineAndASeekReachesTheLast() throws Exception {
        media("302", "track1.mp3", 3200);
        media("302", "track2.mp3", 2300);
        media("302", "track3.mp3", 3900);
        Content content = mp3Content("302");

        open(content);
        // The wait dialog shows while the segment durations are read.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // One second is enough for all three segments to be read and the wait to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // 3200 + 500 + 2300 + 500 + 3900 + 500 ms.
        SeekBar seekBar = activity.findViewById(R.id.video_seek_bar);
        // Each segment adds a 500 ms gap after it.
        assertEquals(10_900, seekBar.getMax());
        // 10_900 ms still shows as "00:10"; the remaining 900 ms are not shown.
        assertEquals("00:10", text(R.id.video_time_right));
        assertFalse(wait.isShowing());

        // A drag to 7500 ms lands in the last segment, which starts at 6500, and plays it from 1000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 7_500, true);
        click(R.id.video_play);
        waitFor(() -> seekBar.getProgress() > 0);
        // Progress never below 7500 shows the seek was kept; under 8000 leaves room for the time
        // played before the check.
        assertTrue(String.valueOf(seekBar.getProgress()), seekBar.getProgress() >= 7_500 && seekBar.getProgress() < 8_000);
    }

    @Test
    public void anUnreadableMp3SegmentStillEndsTheWait() throws Exception {
        media("303", "track1.mp3", 3200);
        File broken = write("303", "track2.mp3", new byte[]{0});
        // Reading this path throws, so the segment gets no duration.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        media("303", "track3.mp3", 3900);
        Content content = mp3Content("303");

        open(content);
        Dialog wait = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The unreadable segment counts only its 500 ms gap.
        assertFalse(wait.isShowing());
        // 8600 is 3700 (3200 plus gap), 500 (gap only) and 4400 (3900 plus gap).
        assertEquals(3700 + 500 + 4400, ((SeekBar) activity.findViewById(R.id.video_seek_bar)).getMax());
    }

    @Test
    public void recordingRowsRecordTheirLineAndPlayItsSpan() throws Exception {
        Content content = smiContent("401", "아침 인사");
        // Row 1 is subtitle 2, which already has a recording.
        Files.write(ContentFileUtils.getSubtitleRecordingFile(activity, content, new Content.Subtitle(2, 0, 0, "", "")).toPath(), new byte[]{7});
        ContentViewFragment viewer = open(content);
        click(R.id.content_view_tab_recording);

        row(R.id.recording_recyclerview, 1).findViewById(R.id.recording_item_button).performClick();
        frame();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(RECORD_PERMISSIONS, request.requestedPermissions);
        // The record dialog is a child fragment of the tab, and none exists until permissions are
        // granted.
        assertTrue(tab(viewer).getChildFragmentManager().getFragments().isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(RECORD_PERMISSIONS);
        // All three results granted, so the pending tap goes on to open the record dialog.
        activity.onRequestPermissionsResult(request.requestCode, RECORD_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        frame();
        Dialog recorder = ShadowDialog.getLatestDialog();
        // With a recording present, start is hidden and play and delete are shown.
        assertEquals(View.GONE, recorder.findViewById(R.id.recoder_dialog_start).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.recoder_dialog_play).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.recoder_dialog_delete).getVisibility());
        // Done closes the dialog.
        recorder.findViewById(R.id.recoder_dialog_done).performClick();
        frame();
        assertFalse(recorder.isShowing());

        // Row 0 has no recording, so its dialog opens ready to record.
        row(R.id.recording_recyclerview, 0).findViewById(R.id.recording_item_button).performClick();
        frame();
        recorder = ShadowDialog.getLatestDialog();
        assertTrue(recorder.isShowing());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.recoder_dialog_start).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.recoder_dialog_play).getVisibility());
        recorder.findViewById(R.id.recoder_dialog_done).performClick();
        frame();

        // Row 1 plays subtitle 2, from 3500 ms until the next line's 5500 ms.
        VideoView video = activity.findViewById(R.id.recording_video);
        row(R.id.recording_recyclerview, 1).performClick();
        // Idling starts playback at the span's start, 3500 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        assertEquals(3500, video.getCurrentPosition());
        // Two seconds reach the next line at 5500 ms, where playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(video.isPlaying());
        assertEquals(5500, video.getCurrentPosition());
    }

    @Test
    public void recordDialogDeletesThenRecordsIntoTheLinesFile() throws Exception {
        Content content = smiContent("402", "아침 인사");
        File recording = ContentFileUtils.getSubtitleRecordingFile(activity, content, new Content.Subtitle(0, 0, 0, "", ""));
        Files.write(recording.toPath(), new byte[]{7});
        RecordDialog recordDialog = openRecordDialog(content);
        Dialog dialog = recordDialog.getDialog();

        // Delete removes the file and puts the dialog back in its ready-to-record state.
        dialog.findViewById(R.id.recoder_dialog_delete).performClick();
        assertFalse(recording.exists());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recoder_dialog_start).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.recoder_dialog_play).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.recoder_dialog_delete).getVisibility());

        dialog.findViewById(R.id.recoder_dialog_start).performClick();
        // The recorder exists only after start, so it is read here.
        ShadowMediaRecorder recorder = shadowOf(recorderOf(recordDialog));
        assertEquals(recording.getPath(), recorder.getOutputPath());
        // Recording into the line's own file, the one delete just removed.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recoder_dialog_stop).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.recoder_dialog_done).getVisibility());

        dialog.findViewById(R.id.recoder_dialog_stop).performClick();
        // Stop releases the recorder and swaps start for play and delete.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recoder_dialog_play).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recoder_dialog_delete).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.recoder_dialog_start).getVisibility());
    }

    @Test
    public void pausingTheRecordDialogStopsWhatRuns() throws Exception {
        Content content = smiContent("403", "아침 인사");
        File recording = ContentFileUtils.getSubtitleRecordingFile(activity, content, new Content.Subtitle(0, 0, 0, "", ""));
        // Nothing is recorded here, so the recording's path is given a 3 s duration for playback
        // to run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        RecordDialog recordDialog = openRecordDialog(content);
        Dialog dialog = recordDialog.getDialog();

        // A screen lock while recording, then while playing: the dialog comes back stopped.
        dialog.findViewById(R.id.recoder_dialog_start).performClick();
        ShadowMediaRecorder recorder = shadowOf(recorderOf(recordDialog));
        // A pause while recording releases the recorder and leaves play showing.
        controller.pause().resume();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.GONE, dialog.findViewById(R.id.recoder_dialog_stop).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recoder_dialog_play).getVisibility());

        dialog.findViewById(R.id.recoder_dialog_play).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recoder_dialog_stop).getVisibility());
        // A pause while playing stops playback, showing play and done again.
        controller.pause().resume();
        assertEquals(View.GONE, dialog.findViewById(R.id.recoder_dialog_stop).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recoder_dialog_play).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recoder_dialog_done).getVisibility());
    }

    /**
     * Opens the recording tab and the first line's record dialog, with the permissions granted.
     */
    private RecordDialog openRecordDialog(Content content) {
        // Granted before opening, so the record button opens the dialog without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_PERMISSIONS);
        ContentViewFragment viewer = open(content);
        click(R.id.content_view_tab_recording);
        row(R.id.recording_recyclerview, 0).findViewById(R.id.recording_item_button).performClick();
        frame();
        // The record dialog is the recording tab's only child fragment.
        return (RecordDialog) tab(viewer).getChildFragmentManager().getFragments().get(0);
    }

    /**
     * RecordDialog keeps its recorder to itself; the recorder's shadow tells its file and state.
     */
    private static MediaRecorder recorderOf(RecordDialog dialog) throws Exception {
        // The recorder is private, so it is read through its field.
        Field field = RecordDialog.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(dialog);
    }

    @Test
    public void dialogTabUploadsTheRecordedAnswers() throws Exception {
        media("301", "cafe.mp4", 10_000);
        // Three questions and no subtitles, so the dialog tab shows and vocabulary does not.
        Content content = new Gson().fromJson("{\"cate_no\":\"7\",\"list_no\":\"301\",\"title\":\"카페에서 주문하기\",\"gubun\":\"mp4\","
                + "\"mp4\":\"cafe.mp4\",\"qa\":[\"cafe_q1.mp3\",\"cafe_q2.mp3\",\"cafe_q3.mp3\"],"
                + "\"qa_text\":[\"What would you like?\",\"For here or to go?\",\"Anything else?\"]}", Content.class);
        // Recordings exist for the first and third questions only.
        File first = ContentFileUtils.getDialogRecordingFile(activity, content, "cafe_q1.mp3");
        File third = ContentFileUtils.getDialogRecordingFile(activity, content, "cafe_q3.mp3");
        Files.write(first.toPath(), "아메리카노 주세요".getBytes(StandardCharsets.UTF_8));
        Files.write(third.toPath(), "괜찮아요".getBytes(StandardCharsets.UTF_8));

        open(content);
        // Dialogs but no subtitles.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_view_tab_dialog).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_view_tab_vocabulary).getVisibility());
        click(R.id.content_view_tab_dialog);
        // Opening the dialog tab sends a qa lecture report.
        waitFor(() -> lectures("301").contains("qa"));

        click(R.id.dialog_upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is shown only after the uploads finish.
        waitFor(() -> string(R.string.msg_success).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, byte[]> answers = server.answers();
        // Answers are keyed by user, category, list and question index; the second question, index
        // 1, had no recording and is absent.
        assertEquals(2, answers.keySet().stream().filter(key -> key.startsWith("kim/7/301/")).count());
        assertEquals("아메리카노 주세요", new String(answers.get("kim/7/301/0"), StandardCharsets.UTF_8));
        assertEquals("괜찮아요", new String(answers.get("kim/7/301/2"), StandardCharsets.UTF_8));

        first.delete();
        third.delete();
        // With no recordings left, confirming leads to the empty-upload message instead of an
        // upload.
        click(R.id.dialog_upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(string(R.string.msg_recoding_file_upload_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileAnswersUploadTellsNothing() throws Exception {
        media("304", "cafe.mp4", 10_000);
        Content content = new Gson().fromJson("{\"cate_no\":\"7\",\"list_no\":\"304\",\"title\":\"카페에서 주문하기\",\"gubun\":\"mp4\","
                + "\"mp4\":\"cafe.mp4\",\"qa\":[\"cafe_q1.mp3\"],\"qa_text\":[\"What would you like?\"]}", Content.class);
        Files.write(ContentFileUtils.getDialogRecordingFile(activity, content, "cafe_q1.mp3").toPath(), new byte[]{1});
        ContentViewFragment viewer = open(content);
        click(R.id.content_view_tab_dialog);
        Fragment dialogTab = tab(viewer);
        // The started and failed upload counts are private, so they are read by reflection.
        Field started = DialogFragment.class.getDeclaredField("requestAllCount");
        Field failures = DialogFragment.class.getDeclaredField("requestFailureCount");
        started.setAccessible(true);
        failures.setAccessible(true);

        click(R.id.dialog_upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen goes as soon as the upload starts, so stopping cancels it.
        while (started.getInt(dialogTab) == 0) {
            // Tasks run one by one so the screen goes right after the upload starts, not after it
            // ends.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Cleared so any toast seen later could only come from the failed upload.
        ShadowToast.reset();
        leave();
        // Its failure arrives with no screen to tell.
        waitFor(() -> {
            try {
                return failures.getInt(dialogTab) == 1;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so it is wrapped.
                throw new AssertionError(e);
            }
        });
        assertFalse(dialogTab.isAdded());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aLinkedWordShowsItsMeaning() throws Exception {
        ContentViewFragment viewer = open(smiContent("501", "아침 인사"));
        click(R.id.content_view_tab_vocabulary);

        // The vocabulary tab's view is the list itself; row 1 is the second text line.
        TextView line = row((RecyclerView) tab(viewer).getView(), 1).findViewById(R.id.vocabulary_item_text1);
        assertEquals("How are you?", line.getText().toString());
        ClickableSpan[] links = ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class);
        // One link, made from the anchor in that line.
        assertEquals(1, links.length);
        links[0].onClick(line);
        frame();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is the linked word and the message is the target of its link.
        assertEquals("you", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("너", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
