// Stand-in for the MediaPlayer-Extended library (net.protyposis.android.mediaplayer): only the
// members this app calls, handing the work on to the Android platform. Not the library's code.
package net.protyposis.android.mediaplayer;

/**
 * Where a {@link MediaPlayer} reads its media from: a {@link FileSource} or a {@link UriSource}.
 */
public interface MediaSource {
}
