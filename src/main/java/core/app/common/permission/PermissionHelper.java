/*
 * Checks and requests runtime permissions for one activity in two groups. Contacts, storage and
 * camera use request code 2, and location and phone calls use request code 3. Contacts can also be
 * checked on their own.
 */
package core.app.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Checks and requests the runtime permissions the app's screens need. */
public class PermissionHelper {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private static final String[] EXTRA_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE
    };

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission() {
        return granted(PERMISSIONS);
    }

    /** Request code 2, as the callers' onRequestPermissionsResult expect. */
    public void requestPermission() {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 2);
    }

    public boolean hasExtraPermission() {
        return granted(EXTRA_PERMISSIONS);
    }

    public void requestExtraPermission() {
        // Code 3 lets the activity's onRequestPermissionsResult tell these results apart from the
        // main group's code 2.
        ActivityCompat.requestPermissions(activity, EXTRA_PERMISSIONS, 3);
    }

    public boolean hasContactsPermission() {
        return granted(new String[]{Manifest.permission.READ_CONTACTS});
    }

    /**
     * Returns true only when every permission in the array is granted, stopping at the first one
     * that is not; an empty array gives true.
     */
    private boolean granted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
