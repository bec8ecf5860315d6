// Stand-in for the FishBun image picker library (com.sangcomz.fishbun): only the members this app
// calls, handing the work on to the Android platform. Not the library's code.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

/**
 * Image picker builder: {@code FishBun.with(activity).setMaxCount(1)...startAlbum()}.
 *
 * <p>The picked images reach the activity's {@code onActivityResult} with request code 27,
 * {@code RESULT_OK}, and an {@code ArrayList<Uri>} under the extra {@code "intent_path"}.
 */
public class FishBun {

    /** Request code of the result delivered to the calling activity. */
    static final int ALBUM_REQUEST_CODE = 27;
    /** Result extra holding the picked images as an ArrayList of Uri. */
    static final String INTENT_PATH = "intent_path";
    static final String EXTRA_MAX_COUNT = "com.sangcomz.fishbun.MAX_COUNT";
    static final String EXTRA_MIN_COUNT = "com.sangcomz.fishbun.MIN_COUNT";

    private final Activity activity;
    private int maxCount = 1;
    private int minCount = 1;

    private FishBun(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts building a picker whose result goes to the given activity.
     *
     * @param activity the activity that receives the result
     * @return a new builder
     */
    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    /**
     * Accepted for compatibility; the platform picker loads the thumbnails.
     *
     * @return this builder
     */
    public FishBun setImageAdapter(ImageAdapter imageAdapter) {
        return this;
    }

    /**
     * Accepted for compatibility; the platform picker has no detail view to turn off.
     *
     * @return this builder
     */
    public FishBun setIsUseDetailView(boolean useDetailView) {
        return this;
    }

    /**
     * Accepted for compatibility; the platform picker decides whether it offers a camera.
     *
     * @return this builder
     */
    public FishBun setCamera(boolean useCamera) {
        return this;
    }

    /**
     * @param count most images returned; more than 1 lets the user pick several
     * @return this builder
     */
    public FishBun setMaxCount(int count) {
        maxCount = count;
        return this;
    }

    /**
     * @param count fewest images for a successful result; fewer picks count as cancelled
     * @return this builder
     */
    public FishBun setMinCount(int count) {
        minCount = count;
        return this;
    }

    /**
     * Opens the picker; the result arrives in the activity's {@code onActivityResult}.
     */
    public void startAlbum() {
        Intent intent = new Intent(activity, PickerActivity.class)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_MIN_COUNT, minCount);
        activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }
}
