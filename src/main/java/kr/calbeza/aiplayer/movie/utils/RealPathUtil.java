package kr.calbeza.aiplayer.movie.utils;

import android.content.ContentResolver;
import android.net.Uri;

import kr.calbeza.aiplayer.movie.App;

/**
 * Paths of the files bundled with the app.
 */
public abstract class RealPathUtil {

    /**
     * The Uri of the raw resource of that name (the bundled content, list number "0").
     */
    public static Uri getRawPath(String name) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + App.getInstance().getPackageName() + "/raw/" + name);
    }
}
