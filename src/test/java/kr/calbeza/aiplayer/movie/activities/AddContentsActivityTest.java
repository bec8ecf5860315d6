/*
 * Tests the content editor: picking a video and a subtitle copies each file into a per-list folder
 * under the app's external files, the subtitle's language classes become radio buttons, and add
 * saves a Content through ContentDAO under its category. Each test sets the field activity, which
 * the helpers pick, text and add share, so a test must start the screen before calling them. Files
 * of the wrong type are refused with a toast and leave their field empty, and an edit keeps the
 * stored list number.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.calbeza.aiplayer.movie.AppTest;
import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.data.ContentDAO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddContentsActivityTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AddContentsActivity activity;

    /**
     * Runs before each test so the screen finds both storage permissions granted when it copies
     * picked files.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void picksTheFilesAndSavesTheContentInItsCategory() throws Exception {
        // Category "1" is the one the saved content is looked up under at the end.
        activity = Robolectric.buildActivity(AddContentsActivity.class, AddContentsActivity.createIntentForLocal(app, "1")).setup().get();

        ShadowActivity.IntentForResult picker = pick(R.id.con_video_file, file("겨울왕국.mp4", new byte[]{1, 2, 3}));
        // 111 is the request code for the video picker, 222 the one for the subtitle picker.
        assertEquals(111, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The picker is a chooser wrapping an ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // After the copy the field shows the copy's path, not the source's.
        File video = new File(text(R.id.con_video_file));
        // The list number is never given by the test; it is read from the folder the copy landed
        // in, e.g. the external files dir for that number plus "겨울왕국.mp4".
        String listNo = video.getParentFile().getName();
        assertEquals(new File(app.getExternalFilesDir(listNo), "겨울왕국.mp4"), video);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(video.toPath()));

        // The SMI has ENCC and KRCC lines, so two language buttons appear with the first checked.
        assertEquals(222, pick(R.id.con_main_file, smi("겨울왕국.smi")).requestCode);
        RadioGroup languages = activity.findViewById(R.id.main_lang_group);
        assertEquals(2, languages.getChildCount());
        assertTrue(((RadioButton) languages.getChildAt(0)).isChecked());
        // Clicking the second button makes KRCC the main language, while the saved list keeps both
        // in file order.
        languages.getChildAt(1).performClick();

        ((TextView) activity.findViewById(R.id.con_title)).setText("겨울왕국");
        assertEquals(app.getString(R.string.msg_success), add());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        List<Content> saved = ContentDAO.list(app, "1");
        assertEquals(1, saved.size());
        assertEquals(listNo, saved.get(0).getListNo());
        assertEquals("겨울왕국", saved.get(0).getTitle());
        assertEquals(video.getPath(), saved.get(0).getVideo());
        // The subtitle copy lands in the same folder as the video.
        assertEquals(new File(video.getParentFile(), "겨울왕국.smi").getPath(), saved.get(0).getMainTitleUrl());
        assertEquals(Arrays.asList("ENCC", "KRCC"), saved.get(0).getMainLangList());
        assertEquals("KRCC", saved.get(0).getMainLang());
    }

    @Test
    public void editRefusesWrongFilesAndMissingFieldsAndKeepsTheListNumber() throws Exception {
        // Folder "100" holds the stored content's files; the edit must keep using it.
        File folder = app.getExternalFilesDir("100");
        // Stored content with list number "100" in category "1" and both files set, so the screen
        // opens with a complete form.
        Content stored = new Content("1", "100", "겨울왕국", "2024. 3. 1.", null, "mp4", "3", "no",
                new File(folder, "겨울왕국.mp4").getPath(), new ArrayList<>(Arrays.asList("ENCC", "KRCC")), "KRCC",
                new File(folder, "겨울왕국.smi").getPath(), new ArrayList<>(), "", "");
        ContentDAO.put(app, stored);
        activity = Robolectric.buildActivity(AddContentsActivity.class, AddContentsActivity.createIntent(app, "1", stored)).setup().get();
        String notEnough = app.getString(R.string.upload_not_enough_msg);

        ((TextView) activity.findViewById(R.id.con_title)).setText("");
        // With the title cleared the form is incomplete, so add shows the not-enough toast.
        assertEquals(notEnough, add());
        ((TextView) activity.findViewById(R.id.con_title)).setText("겨울왕국 2");

        // A .txt picked for the video is refused: the field is cleared, the failure toast names
        // mp4, and the form is incomplete again.
        pick(R.id.con_video_file, file("대본.txt", new byte[]{1}));
        assertEquals("", text(R.id.con_video_file));
        assertEquals(failure("mp4"), ShadowToast.getTextOfLatestToast());
        assertEquals(notEnough, add());

        pick(R.id.con_video_file, file("겨울왕국2.mp4", new byte[]{4}));
        // A refused subtitle also removes the language buttons, leaving the group empty.
        pick(R.id.con_main_file, file("대본.txt", new byte[]{1}));
        assertEquals("", text(R.id.con_main_file));
        assertEquals(0, ((RadioGroup) activity.findViewById(R.id.main_lang_group)).getChildCount());
        assertEquals(failure("smi"), ShadowToast.getTextOfLatestToast());
        assertEquals(notEnough, add());

        // Only with a valid subtitle again is the form complete.
        pick(R.id.con_main_file, smi("겨울왕국2.smi"));
        assertEquals(app.getString(R.string.msg_success), add());
        List<Content> saved = ContentDAO.list(app, "1");
        assertEquals(1, saved.size());
        // The list number stays "100", the new video goes into that folder, and category "1" still
        // holds one content.
        assertEquals("100", saved.get(0).getListNo());
        assertEquals("겨울왕국 2", saved.get(0).getTitle());
        assertEquals(new File(folder, "겨울왕국2.mp4").getPath(), saved.get(0).getVideo());
    }

    /**
     * Clicks the field, answers its picker with the file, and waits until the copy is done.
     */
    private ShadowActivity.IntentForResult pick(int field, File file) {
        activity.findViewById(field).performClick();
        // Answering the started picker's intent delivers the file URI as the result data.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The screen shows a progress dialog while copying; taking the newest dialog right after
        // the result and waiting until it is hidden means the copy is done on return.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return picker;
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * A subtitle with an English and a Korean line, in EUC-KR as SMI files are read.
     */
    private File smi(String name) throws Exception {
        // Both cues sync at 1000 ms; only their P classes matter here.
        return file(name, ("<SAMI><BODY>\n"
                + "<SYNC Start=1000><P Class=ENCC>Let it go.\n"
                + "<SYNC Start=1000><P Class=KRCC>다 잊어.\n"
                + "</BODY></SAMI>\n").getBytes("EUC-KR"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String add() {
        activity.findViewById(R.id.con_add).performClick();
        // Idles the main looper so the click's toast is posted before it is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private String failure(String extension) {
        // Expected refusal text: the failure message followed by the extension message, formatted
        // with the extension, in parentheses.
        return app.getString(R.string.msg_failure) + "(" + app.getString(R.string.file_error_extension, extension) + ")";
    }
}
