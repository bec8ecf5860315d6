// Stand-in for the MediaPlayer-Extended library (net.protyposis.android.mediaplayer): only the
// members this app calls, handing the work on to the Android platform. Not the library's code.
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Media read from a Uri (content, file or android.resource), resolved with a Context.
 */
public class UriSource implements MediaSource {

    private final Context context;
    private final Uri uri;

    /**
     * @param context context used to open the Uri
     * @param uri     the media Uri
     */
    public UriSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * @return the context given to the constructor
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return the Uri given to the constructor
     */
    public Uri getUri() {
        return uri;
    }
}
