// Stand-in for the FishBun image picker library (com.sangcomz.fishbun): only the members this app
// calls, handing the work on to the Android platform. Not the library's code.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Invisible go-between started by {@link FishBun#startAlbum()}: opens the platform image picker
 * and answers its caller with the picked images as an {@code ArrayList<Uri>} under
 * {@code "intent_path"}, or with {@code RESULT_CANCELED}.
 *
 * <p>Must be declared in the app manifest.
 */
public class PickerActivity extends Activity {

    private static final int PICK_REQUEST_CODE = 1;

    private int maxCount;
    private int minCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(FishBun.EXTRA_MAX_COUNT, 1);
        minCount = getIntent().getIntExtra(FishBun.EXTRA_MIN_COUNT, 1);
        if (savedInstanceState != null) {
            return; // recreated while the picker is open; its result still comes here
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (maxCount > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(pick, PICK_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST_CODE) {
            return;
        }
        ArrayList<Uri> picked = resultCode == RESULT_OK ? pickedUris(data) : new ArrayList<>();
        if (!picked.isEmpty() && picked.size() >= minCount) {
            // The read grant from the picker belongs to this app, so the caller can open them.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FishBun.INTENT_PATH, picked));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Collects the Uris from the picker's clip data and data, at most maxCount, without repeats.
     */
    private ArrayList<Uri> pickedUris(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                addUri(uris, clip.getItemAt(i).getUri());
            }
        }
        addUri(uris, data.getData());
        return uris;
    }

    private void addUri(ArrayList<Uri> uris, Uri uri) {
        if (uri != null && !uris.contains(uri) && uris.size() < Math.max(maxCount, 1)) {
            uris.add(uri);
        }
    }
}
