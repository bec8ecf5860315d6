/*
 * Requests a set of runtime permissions and reports success through a single stored listener.
 * checkAndRequestPermission calls the listener at once when nothing is denied; otherwise it
 * requests the whole set. onRequestPermissionsResult then either calls the listener or shows a
 * dialog that re-requests the permissions or opens the app's settings page. Only the most recent
 * listener is kept, so overlapping checks share one callback.
 */
package kr.calbeza.aiplayer.movie.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import kr.calbeza.aiplayer.movie.R;

public class PermissionCheckFragment extends Fragment {

    public interface OnPermissionCheckListener {
        void onPermissionChecked();
    }

    /**
     * Marks the results that belong to this fragment's requests; results with any other request
     * code are ignored here.
     */
    private static final int REQUEST_CODE = 231;
    private OnPermissionCheckListener listener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers empty arrays and counts as cancelled.
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            // Success needs both the first and the second result granted. Any other outcome shows
            // the explanation dialog instead of calling the listener.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionChecked();
            } else {
                showPermissionDialog(permissions);
            }
        }
    }

    private void showPermissionDialog(final String... permissions) {
        // The dialog cannot be dismissed by tapping outside it or pressing back, and its negative
        // button closes it without ever calling the listener.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.permission)
                .setMessage(R.string.msg_permission_request)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Ask again only if the system still shows the prompt; otherwise open app settings
                        boolean showable = true;
                        for (String permission : permissions) {
                            // Stays true only if every permission not yet granted still allows a
                            // rationale. One permission set to "don't ask again" sends the user to
                            // app settings instead.
                            showable = showable && (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED
                                    || shouldShowRequestPermissionRationale(permission));
                        }
                        if (showable) {
                            // The answer comes back through onRequestPermissionsResult, so the
                            // dialog can appear again until the permissions are granted or the
                            // user cancels.
                            requestPermissions(permissions, REQUEST_CODE);
                        }
                        else {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName())));
                        }
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    protected void checkAndRequestPermission(OnPermissionCheckListener listener, String... permissions) {
        this.listener = listener;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                // Requests the full set, not just the denied permission, as soon as one denial is
                // found.
                requestPermissions(permissions, REQUEST_CODE);
                return;
            }
        }
        listener.onPermissionChecked();
    }
}
