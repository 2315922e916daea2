package kr.co.cytatia.android;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Base of the screens that ask for runtime permissions. permissionCheck requests the permissions
 * that are not granted yet; once the user answers, the listener's permissionCheckFinish runs.
 */
public class BaseActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 1000;

    public interface PermissionCheckListener {
        void permissionCheckFinish();
    }

    private PermissionCheckListener permissionCheckListener;

    public void setPermissionCheckListener(PermissionCheckListener listener) {
        this.permissionCheckListener = listener;
    }

    public PermissionCheckListener getPermissionCheckListener() {
        return permissionCheckListener;
    }

    /**
     * Returns true when a request was made, false when every permission is already granted.
     */
    public boolean permissionCheck(String[] permissions) {
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }

        if (denied.isEmpty()) {
            return false;
        }

        ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE && permissionCheckListener != null) {
            permissionCheckListener.permissionCheckFinish();
        }
    }
}
