package a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/** Asks for the permissions that a screen needs and runs onGranted once they are all granted. */
public class PermissionHelper {
    private final String[] permissions;
    private final Runnable onGranted;
    private final int requestCode;

    public PermissionHelper(String[] permissions, Runnable onGranted, int requestCode) {
        this.permissions = permissions;
        this.onGranted = onGranted;
        this.requestCode = requestCode;
    }

    /** Runs onGranted at once when every permission is granted, else asks for them. */
    public void request(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        onGranted.run();
    }

    /** After a refusal: says that the permission is needed and closes the screen. */
    public void refused(Activity activity) {
        Toast.makeText(activity, "The app needs this permission to show your files.", Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
