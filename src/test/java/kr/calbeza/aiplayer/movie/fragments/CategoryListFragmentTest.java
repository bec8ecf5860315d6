/*
 * Tests the category list in the main screen: adding through the dialog lists the category and
 * stores it so a new screen lists it too, tapping a row pushes its content list, a guest cannot
 * add, and each row's more menu edits or deletes. Deleting a category also removes its contents'
 * folders while other categories' folders remain, and category "0" offers only deletion. Row
 * helpers idle the main looper before reading the RecyclerView so posted updates run first.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.calbeza.aiplayer.movie.AppTest;
import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.activities.MainActivity;
import kr.calbeza.aiplayer.movie.api.Category;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.data.CategoryDAO;
import kr.calbeza.aiplayer.movie.data.ContentDAO;
import kr.calbeza.aiplayer.movie.data.UserDAO;
import kr.calbeza.aiplayer.movie.utils.ContentFileUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryListFragmentTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new MainActivity; a second one in a test shows what was kept in storage.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder row(MainActivity activity, int position) {
        idle();
        // Returns null for a position with no laid-out row, which titles uses as its end.
        return ((RecyclerView) activity.findViewById(R.id.category_list_recycler)).findViewHolderForAdapterPosition(position);
    }

    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        // Stops at the first null, so only laid-out rows are counted.
        for (int i = 0; row(activity, i) != null; i++) {
            titles.add(((TextView) row(activity, i).itemView.findViewById(R.id.category_item_main_title)).getText().toString());
        }
        return titles;
    }

    private static AlertDialog latestDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static TextView field(AlertDialog dialog, int id) {
        // The dialog fields are TextInputLayouts; the text lives in their EditText.
        return ((TextInputLayout) dialog.findViewById(id)).getEditText();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the row's more menu and returns its item texts. */
    private static List<Object> moreMenu(MainActivity activity, int position) {
        row(activity, position).itemView.findViewById(R.id.category_item_more).performClick();
        // The menu is a list dialog whose adapter items are its entries.
        ListView items = latestDialog().getListView();
        List<Object> texts = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            texts.add(items.getAdapter().getItem(i));
        }
        return texts;
    }

    private static void chooseMenuItem(int position) {
        // Clicks the item at that position in the newest dialog's list.
        shadowOf(latestDialog().getListView()).performItemClick(position);
        idle();
    }

    @Test
    public void addedCategoryIsListedKeptAndOpensItsContents() {
        MainActivity activity = start();
        activity.findViewById(R.id.category_list_add).performClick();
        AlertDialog dialog = latestDialog();
        field(dialog, R.id.title).setText("영어 회화");
        field(dialog, R.id.subtitle).setText("초급 과정");
        confirm(dialog);

        // Confirming the add dialog shows the success toast and inserts the row.
        assertEquals(app.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("영어 회화"), titles(activity));
        // A second activity reads from storage, proving the category was kept.
        MainActivity again = start();
        assertEquals(asList("영어 회화"), titles(again));

        // Tapping the row pushes ContentListFragment on the back stack and shows the category's
        // subtitle.
        row(again, 0).itemView.performClick();
        idle();
        assertEquals(1, again.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContentListFragment);
        assertEquals("초급 과정", ((TextView) again.findViewById(R.id.content_list_sub_title)).getText().toString());
    }

    @Test
    public void guestCannotAdd() {
        // With the id "guest" the add button shows an error toast and opens no dialog.
        UserDAO.setId("guest");
        start().findViewById(R.id.category_list_add).performClick();

        assertEquals(app.getString(R.string.add_error_msg), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreMenuEditsInPlaceAndDeletesWithContentFolders() throws Exception {
        // Categories "1001" and "0" are stored in this order and listed in it.
        CategoryDAO.put(app, new Category("중국어", "성조", "2020. 1. 1.", null, null, "#ff0000", "1001"));
        CategoryDAO.put(app, new Category("기본", "샘플", "2020. 1. 1.", null, null, "#00ff00", "0"));
        // Each category gets one content with a file in its folder; only the deleted category's
        // folder must vanish.
        File deleted = contentFolder("1001", "2001");
        File kept = contentFolder("0", "2002");
        MainActivity activity = start();

        // A normal category's menu offers edit, then delete.
        assertEquals(asList(app.getString(R.string.edit_category), app.getString(R.string.del_category)), moreMenu(activity, 0));
        chooseMenuItem(0);
        AlertDialog edit = latestDialog();
        assertEquals("중국어", field(edit, R.id.title).getText().toString());
        assertEquals("성조", field(edit, R.id.subtitle).getText().toString());
        field(edit, R.id.title).setText("중국어 회화");
        // Editing changes the row in place, keeping its position.
        confirm(edit);

        assertEquals(asList("중국어 회화", "기본"), titles(activity));

        moreMenu(activity, 0);
        chooseMenuItem(1);
        // Confirming the delete dialog removes the category and its contents' folders.
        confirm(latestDialog());

        assertEquals(asList("기본"), titles(activity));
        assertFalse(deleted.exists());
        assertTrue(kept.exists());

        // Category "0" can only be deleted.
        assertEquals(asList(app.getString(R.string.del_category)), moreMenu(activity, 0));
        // For category "0", delete shows a dialog with the del_category_msg text.
        chooseMenuItem(0);
        assertEquals(app.getString(R.string.del_category_msg),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Stores a content of the category and gives it a folder with a file. */
    private File contentFolder(String cateNo, String listNo) throws Exception {
        // Only category and list number matter here; every other field is null.
        Content content = new Content(cateNo, listNo, "제목", null, null, null, null, null, null,
                null, null, null, null, null, null);
        ContentDAO.put(app, content);
        File file = ContentFileUtils.getDestinationFile(app, content, "http://vendor.example/a.mp3");
        // createNewFile needs its parent folder to exist, so this also proves the folder from
        // getDestinationFile exists.
        assertTrue(file.createNewFile());
        // Returns the folder, since deletion is checked on it.
        return file.getParentFile();
    }
}
