/*
 * Shows and hides the indeterminate wait dialog, which has an empty title and the msg_wait text.
 * Callers keep the returned dialog and pass it to dismiss when the request ends.
 */
package kr.calbeza.aiplayer.movie.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import kr.calbeza.aiplayer.movie.R;

/**
 * The wait dialog shown during requests.
 */
public abstract class DialogUtils {

    public static ProgressDialog showWaitProgress(Context context) {
        // The short form gives a dialog the user can't cancel, with no cancel listener.
        return showWaitProgress(context, false, null);
    }

    public static ProgressDialog showWaitProgress(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        return ProgressDialog.show(context, "", context.getString(R.string.msg_wait), true, cancelable, listener);
    }

    /**
     * Null, or a dialog no longer showing, is ignored.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
