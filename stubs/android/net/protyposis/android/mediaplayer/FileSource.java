// Stand-in for the MediaPlayer-Extended library (net.protyposis.android.mediaplayer): only the
// members this app calls, handing the work on to the Android platform. Not the library's code.
package net.protyposis.android.mediaplayer;

import java.io.File;

/**
 * Media read from a local file.
 */
public class FileSource implements MediaSource {

    private final File file;

    /**
     * @param file the media file
     */
    public FileSource(File file) {
        this.file = file;
    }

    /**
     * @return the media file given to the constructor
     */
    public File getFile() {
        return file;
    }
}
