package kr.calbeza.aiplayer.movie.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.calbeza.aiplayer.movie.api.Category;
import kr.calbeza.aiplayer.movie.api.Content;
import kr.calbeza.aiplayer.movie.data.CategoryDAO;
import kr.calbeza.aiplayer.movie.data.ContentDAO;

/**
 * Files of a content. Each content has its own folder, getExternalFilesDir(listNo), which holds
 * the files copied by AddContentsActivity and the user's recordings.
 */
public abstract class ContentFileUtils {

    /**
     * Name of the start-up clean-up thread.
     */
    public static final String DELETE_PAST_THREAD = "deletePastAllFile";

    private static final String RECORDING_EXTENSION = ".m4a";

    private static File getContentFolder(Context context, Content content) {
        return context.getExternalFilesDir(content.getListNo());
    }

    /**
     * The file of that path's name (a local path or a URL) in the content's folder.
     */
    public static File getDestinationFile(Context context, Content content, String path) {
        return new File(getContentFolder(context, content), path.substring(path.lastIndexOf('/') + 1));
    }

    public static Uri getDestination(Context context, Content content, String path) {
        return Uri.fromFile(getDestinationFile(context, content, path));
    }

    /**
     * Whether every file the content needs is in its folder.
     */
    public static boolean isDownloaded(Context context, Content content) {
        for (String path : content.getDownloadList()) {
            if (!getDestinationFile(context, content, path).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the content's folder with everything in it, recordings included.
     */
    public static void deleteContentFiles(Context context, Content content) {
        delete(getContentFolder(context, content));
    }

    public static void deleteCategoryFiles(Context context, List<Content> contents) {
        for (Content content : contents) {
            deleteContentFiles(context, content);
        }
    }

    // 녹음 파일 : 자막 한 줄마다 하나, 전체 하나, 대화 한 줄마다 하나
    public static File getSubtitleRecordingFile(Context context, Content content, Content.Subtitle subtitle) {
        return new File(getContentFolder(context, content), "record_subtitle_" + subtitle.getIndex() + RECORDING_EXTENSION);
    }

    public static File getAllSubtitleRecordingFile(Context context, Content content) {
        return new File(getContentFolder(context, content), "record_subtitle_all" + RECORDING_EXTENSION);
    }

    public static File getDialogRecordingFile(Context context, Content content, String sourcePath) {
        return new File(getContentFolder(context, content), "record_dialog_" + getDestinationFile(context, content, sourcePath).getName() + RECORDING_EXTENSION);
    }

    public static boolean hasSubtitleRecordingFile(Context context, Content content, Content.Subtitle subtitle) {
        return getSubtitleRecordingFile(context, content, subtitle).exists();
    }

    public static boolean hasAllSubtitleRecordingFile(Context context, Content content) {
        return getAllSubtitleRecordingFile(context, content).exists();
    }

    public static boolean hasDialogRecordingFile(Context context, Content content, String sourcePath) {
        return getDialogRecordingFile(context, content, sourcePath).exists();
    }

    /**
     * The file path of a picked image. A content Uri without a file path of its own is copied into
     * the cache folder first. Null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception ignore) {
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Off the main thread, deletes the folders in the app's external files folder that no stored
     * content uses: files copied for a content that was never saved, or whose record is gone.
     */
    public static void deletePastAllFileAsync(final Context context) {
        new Thread(DELETE_PAST_THREAD) {
            @Override
            public void run() {
                Set<String> used = new HashSet<>();
                for (Category category : CategoryDAO.list(context)) {
                    for (Content content : ContentDAO.list(context, category.getNo())) {
                        used.add(content.getListNo());
                    }
                }
                File[] folders = context.getExternalFilesDir(null).listFiles();
                if (folders != null) {
                    for (File folder : folders) {
                        if (folder.isDirectory() && !used.contains(folder.getName())) {
                            delete(folder);
                        }
                    }
                }
            }
        }.start();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
