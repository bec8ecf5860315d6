/*
 * Tests the category editor screen in its local, server-upload and server-edit modes by driving
 * its views under Robolectric and checking what ends up in CategoryDAO or in the server's category
 * map. Helpers start the screen, type into fields, press add, answer the image picker and confirm
 * the success dialog. The tests call them in the order the screen requires: texts, then colour,
 * then image, then add. Server-side checks go through serverNo, which finds a category's key by
 * its main title.
 */
package kr.calbeza.aiplayer.movie.activities;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.sangcomz.fishbun.PickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import kr.calbeza.aiplayer.movie.AppTest;
import kr.calbeza.aiplayer.movie.R;
import kr.calbeza.aiplayer.movie.api.API;
import kr.calbeza.aiplayer.movie.api.Category;
import kr.calbeza.aiplayer.movie.data.CategoryDAO;
import kr.calbeza.aiplayer.movie.data.UserDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddCategoryActivityTest extends AppTest {

    /**
     * The Robolectric application, used for strings, the cache directory and building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume with the given intent, so the views exist before a test
     * touches them.
     */
    private static AddCategoryActivity start(Intent intent) {
        return Robolectric.buildActivity(AddCategoryActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click so toasts, dialogs and posted work from the add
     * handler are done before the caller asserts.
     */
    private static void clickAdd(Activity activity) {
        activity.findViewById(R.id.cate_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's number of the category with that title, or null. */
    private static String serverNo(String mainTitle) {
        // Scans the server's category map, keyed by number, for the first entry whose "main_title"
        // equals the title; with two categories of the same title, the one the stream meets first
        // is returned.
        return server.categories().entrySet().stream().filter(e -> e.getValue().get("main_title").equals(mainTitle))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** Picks the image as FishBun's picker hands it back. */
    private static void pickImage(AddCategoryActivity activity, File image) {
        activity.findViewById(R.id.cate_image_pick).performClick();
        // The click must have started the picker for a result, and its intent is needed to send
        // the reply back.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The screen must ask with request code 27; the reply below is delivered against this same
        // started intent.
        assertEquals(27, pick.requestCode);
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(image));
        // The result carries the list of picked URIs under the "intent_path" key; one file URI is
        // enough here.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", picked));
        ImageView preview = activity.findViewById(R.id.cate_image_view);
        // The preview is filled later, so the helper waits via waitFor until it has a drawable
        // before the caller presses add.
        waitFor(() -> preview.getDrawable() != null);
    }

    /** The success message stays up, and the screen open, until it is confirmed. */
    private static void confirmSuccess(AddCategoryActivity activity) {
        // The dialog can appear only after the upload reply, so wait until the newest dialog is a
        // showing AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_success), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Until the positive button is pressed the screen stays open; only that press finishes the
        // activity.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private File image(String name) throws Exception {
        File image = new File(app.getCacheDir(), name);
        // Three arbitrary bytes are enough, since the tests check only the file's name as stored
        // or sent.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        return image;
    }

    @Test
    public void localCategoryNeedsTextsAColourAndAnImageAndIsStored() throws Exception {
        // Local mode, where a successful add writes to CategoryDAO instead of the server.
        AddCategoryActivity activity = start(AddCategoryActivity.createIntentForLocal(app));

        // An empty form shows the not-enough toast; each later click adds one missing piece and
        // expects the same toast until all four are given.
        clickAdd(activity);
        assertEquals(app.getString(R.string.upload_not_enough_msg), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.cate_main_title, "일본어");
        type(activity, R.id.cate_sub_title, "히라가나");
        // Clears the toast record so the next assertion sees a toast raised by the next click, not
        // an earlier one.
        ShadowToast.reset();
        clickAdd(activity);
        // Still no colour.
        assertEquals(app.getString(R.string.upload_not_enough_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cate_color_pick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ColorPickerDialog));
        // Calls the colour callback directly instead of driving the picker dialog; 0xff3366cc must
        // be stored as "#3366cc", without the alpha byte.
        activity.onColorSelected(0, 0xff3366cc);
        ShadowToast.reset();
        clickAdd(activity);
        // Still no image.
        assertEquals(app.getString(R.string.upload_not_enough_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pickImage(activity, image("책.png"));
        clickAdd(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new category is read back from the local list at index 0.
        Category saved = CategoryDAO.list(activity).get(0);
        assertEquals("일본어", saved.getMainTitle());
        assertEquals("히라가나", saved.getSubTitle());
        assertEquals("#3366cc", saved.getColor());
        // The thumbnail is stored as a path ending in the picked file's name, so only the suffix
        // is checked.
        assertTrue(saved.getThumbnail().endsWith("책.png"));
    }

    @Test
    public void serverUploadNeedsAnImageAndSendsIt() throws Exception {
        // Server mode needs a stored user id, and the upload must carry it as "id".
        UserDAO.setId("kim");
        AddCategoryActivity activity = start(AddCategoryActivity.createIntentForServer(app));
        type(activity, R.id.cate_main_title, "한국어 듣기");
        type(activity, R.id.cate_sub_title, "중급");
        activity.onColorSelected(0, 0xff000000);
        // The server's count before any click, to show that refused clicks send nothing.
        int count = server.categories().size();

        // Without an image nothing is sent, and the screen stays open.
        clickAdd(activity);
        assertEquals(app.getString(R.string.upload_not_enough_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(count, server.categories().size());

        pickImage(activity, image("표지.jpg"));
        clickAdd(activity);

        confirmSuccess(activity);
        // The server keeps the file name as "cate_thum" and the colour 0xff000000 as "#000000".
        Map<String, String> uploaded = server.categories().get(serverNo("한국어 듣기"));
        assertEquals("kim", uploaded.get("id"));
        assertEquals("#000000", uploaded.get("cate_color"));
        assertEquals("표지.jpg", uploaded.get("cate_thum"));
    }

    @Test
    public void serverEditKeepsItsNumberAndImage() throws Exception {
        UserDAO.setId("lee");
        // Seeds the server with a category; the upload completes later, so the next line waits
        // until its title is listed.
        API.uploadCategory("lee", "베트남어", "기초", "#ff0000", image("썸네일.png"), null);
        waitFor(() -> serverNo("베트남어") != null);
        String no = serverNo("베트남어");
        // As the server lists it: not local, and its image is a URL, not a file here.
        Category category = new Gson().fromJson("{\"main_title\":\"베트남어\",\"cate_color\":\"#ff0000\","
                + "\"cate_thum\":\"http://vendor.example/thumb.png\",\"cate_no\":\"" + no + "\",\"isLocal\":false}", Category.class);
        // Count before editing, so the edit can be shown to replace the entry instead of adding
        // one.
        int count = server.categories().size();

        // With an existing category the screen opens in edit mode with its fields filled, as the
        // title check shows.
        AddCategoryActivity activity = start(AddCategoryActivity.createIntent(app, category));
        assertEquals("베트남어", ((EditText) activity.findViewById(R.id.cate_main_title)).getText().toString());
        type(activity, R.id.cate_sub_title, "중급");
        // No new image is picked: the edit must keep the server's image, although the parsed
        // category points at a URL.
        clickAdd(activity);

        confirmSuccess(activity);
        // The same number keys the edited entry, whose subtitle changed while colour and image
        // stayed.
        assertEquals(count, server.categories().size());
        Map<String, String> edited = server.categories().get(no);
        assertEquals("중급", edited.get("sub_title"));
        assertEquals("#ff0000", edited.get("cate_color"));
        assertEquals("썸네일.png", edited.get("cate_thum"));
    }
}
