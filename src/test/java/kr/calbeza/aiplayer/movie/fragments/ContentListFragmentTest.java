/*
 * Robolectric tests of the content list that a category opens in MainActivity. Before each test,
 * two categories and one content in each are stored through the DAOs; each test then drives the
 * screen as a user would and checks rows, dialogs, started activities and files on disk.
 * openFirstCategory builds a fresh MainActivity, taps the first category and returns the content
 * RecyclerView. It also stores the activity in a field that the later helpers and assertions read,
 * so it must run first. The last test instead reruns App.onCreate to check which content folders
 * survive startup.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Arrays;
import java.util.Collections;

import kr.calbeza.aiplayer.movie.App;
import kr.calbeza.aiplayer.movie.AppTest;
import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.activities.AddContentsActivity;
import kr.calbeza.aiplayer.movie.activities.MainActivity;
import kr.calbeza.aiplayer.movie.api.Category;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.data.CategoryDAO;
import kr.calbeza.aiplayer.movie.data.ContentDAO;
import kr.calbeza.aiplayer.movie.data.UserDAO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * waitFor and joinStartUpCleanUp are not defined here or statically imported, so they come from
 * AppTest.
 */
public class ContentListFragmentTest extends AppTest {

    /**
     * The storage pair the list asks for before opening a content; the permission test checks that
     * the request equals this array, in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * The category "1" content, whose files sit in folder "100"; tests write its video file so the
     * tap treats it as present.
     */
    private Content frozen;

    @Before
    public void storeContents() throws Exception {
        // A named user; the add test switches to "guest" to see the add button refused.
        UserDAO.setId("kim");
        CategoryDAO.put(app, new Category("영어", "초급", "2024. 3. 1.", null, null, "#ffffffff", "1"));
        CategoryDAO.put(app, new Category("일본어", "중급", "2024. 3. 1.", null, null, "#ffffffff", "2"));
        // Assigned inline so tests can reach this content's file paths.
        ContentDAO.put(app, frozen = content("1", "100", "겨울왕국"));
        ContentDAO.put(app, content("2", "200", "이웃집 토토로"));
    }

    @Test
    public void listsItsCategoryOnlyAndOpensADownloadedContent() throws Exception {
        // Three bytes are enough for the video file to exist; without it the tap shows the
        // missing-file dialog instead, as the permission test shows.
        Files.write(new File(frozen.getVideo()).toPath(), new byte[]{1, 2, 3});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        RecyclerView rows = openFirstCategory();

        // Two contents are stored but only one is in category "1", so a count of 1 shows the list
        // filters by category.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("겨울왕국", text(row(rows), R.id.content_item_title));
        assertEquals("EN", text(row(rows), R.id.content_item_language));

        row(rows).performClick();
        // The title view is filled only once the viewer is in place, which can take more than one
        // looper pass, so the test waits for it.
        waitFor(() -> "겨울왕국".equals(((TextView) activity.findViewById(R.id.title)).getText().toString()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContentViewFragment);
    }

    @Test
    public void moreMenuEditsAndDeletesTheContent() throws Exception {
        File video = new File(frozen.getVideo());
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        RecyclerView rows = openFirstCategory();

        // Item 0 of the more menu is edit, which starts AddContentsActivity for a result instead
        // of switching fragments.
        chooseMore(rows, 0);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // Building the editor from the captured intent checks that the intent carries enough to
        // fill in the content's title.
        AddContentsActivity editor = Robolectric.buildActivity(AddContentsActivity.class, edit.intent).setup().get();
        assertEquals("겨울왕국", ((TextView) editor.findViewById(R.id.con_title)).getText().toString());

        // Item 1 is delete, which asks for confirmation before removing anything.
        chooseMore(rows, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ContentDAO.list(app, "1").isEmpty());
        // The video's parent is the content's own folder "100", so delete removes the whole
        // folder, not just the file.
        assertFalse(video.getParentFile().exists());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void addIsRefusedToGuestsAndAnAddedContentReloadsTheList() {
        // As a guest, the add button must neither start the editor nor let anything through.
        UserDAO.setId("guest");
        RecyclerView rows = openFirstCategory();
        activity.findViewById(R.id.add).performClick();
        assertEquals(app.getString(R.string.add_error_msg), ShadowToast.getTextOfLatestToast());
        // Null means no activity was started for the guest; only the toast appeared.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        UserDAO.setId("kim");
        activity.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddContentsActivity.class.getName(), add.intent.getComponent().getClassName());
        // CATE carries the number of the category whose list is open.
        assertEquals("1", add.intent.getStringExtra("CATE"));

        // Stored before the result comes back, so the reload that RESULT_OK triggers finds two
        // contents in category "1".
        ContentDAO.put(app, content("1", "300", "토이 스토리"));
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void rowTapAsksForPermissionsAndWarnsWhenTheVideoIsMissing() {
        RecyclerView rows = openFirstCategory();

        // A second tap while the request is open: the system cancels one with empty arrays, and
        // that one does nothing.
        row(rows).performClick();
        row(rows).performClick();
        ShadowLooper.idleMainLooper();
        // No dialog yet: the request is still unanswered, and the cancelled duplicate shows
        // nothing.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Denying both permissions shows the permission request message rather than opening
        // anything.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.msg_permission_request), dialogMessage());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Permissions are granted now, but no video file was written in this test, so the tap
        // warns instead of opening the viewer.
        row(rows).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.msg_download_not_have_file), dialogMessage());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContentViewFragment);
    }

    @Test
    public void startUpDeletesTheFoldersNoStoredContentUses() throws Exception {
        // Folder "200" matches the list number of the stored content in category "2", so its file
        // must stay.
        File kept = new File(app.getExternalFilesDir("200"), "이웃집 토토로.mp4");
        // Copied by AddContentsActivity for a content that was never saved.
        File orphan = new File(app.getExternalFilesDir("300"), "토이 스토리.mp4");
        Files.write(kept.toPath(), new byte[]{1});
        Files.write(orphan.toPath(), new byte[]{1});

        ((App) app).onCreate();
        joinStartUpCleanUp();

        assertTrue(kept.isFile());
        // No stored content has list number "300", so its whole folder goes.
        assertFalse(orphan.getParentFile().exists());
    }

    /**
     * A content as AddContentsActivity.save builds it, its files named in its own folder.
     */
    private Content content(String cateNo, String listNo, String title) {
        // Each content gets a folder named by its list number; the delete and clean-up tests check
        // these folders.
        File folder = app.getExternalFilesDir(listNo);
        return new Content(cateNo, listNo, title, "2024. 3. 1.", null, "mp4", "3", "no",
                new File(folder, title + ".mp4").getPath(), Arrays.asList("ENCC", "KRCC"), "ENCC",
                new File(folder, title + ".smi").getPath(), Collections.emptyList(), "", "");
    }

    /**
     * Opens the first category's content list the way the user does, from the category list.
     */
    private RecyclerView openFirstCategory() {
        // A fresh activity on every call, assigned to the field that the other helpers and
        // assertions read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(activity.findViewById(R.id.category_list_recycler)).performClick();
        // Idling lets the fragment transaction started by the category tap commit before the
        // container is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContentListFragment);
        return activity.findViewById(R.id.content_list_recycler);
    }

    private static View row(RecyclerView rows) {
        // Idling first lets pending adapter changes bind; findViewHolderForAdapterPosition returns
        // null for a row not yet laid out, which would fail here with a NullPointerException.
        ShadowLooper.idleMainLooper();
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens the first row's more menu and picks its item at that position.
     */
    private static void chooseMore(RecyclerView rows, int position) {
        row(rows).findViewById(R.id.content_item_more).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item view comes from the dialog's own adapter, and the position doubles as the item
        // id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static String dialogMessage() {
        // Reads the platform message view of whichever dialog showed last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
