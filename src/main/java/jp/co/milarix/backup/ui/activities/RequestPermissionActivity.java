/*
 * Shows a screen that asks for the app's runtime permissions and finishes with RESULT_OK once
 * RuntimePermissionUtil reports all of them granted. requestPermission and the back key share one
 * rule: finish if everything is already granted, otherwise request only the missing permissions.
 * The system's answer then closes the screen either way.
 */
package jp.co.milarix.backup.ui.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RequestPermissionBinding;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

public class RequestPermissionActivity extends BaseDialogActivity2 {

    private static final int REQUEST_PERMISSION_ACCESS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RequestPermissionBinding binding = DataBindingUtil.setContentView(this, R.layout.request_permission_activity);
        // The layout receives this activity as its binding variable.
        binding.setActivity(this);

        setupToolbar(R.string.title_accessible_first, false);
    }

    public void requestPermission() {
        RuntimePermissionUtil.PermissionResult permissionResult = RuntimePermissionUtil.checkPermissions(context);
        if (permissionResult.isAllGranted()) {
            setResult(RESULT_OK);
            finish();
        } else {
            ActivityCompat.requestPermissions(
                    RequestPermissionActivity.this,
                    permissionResult.getMissingPermissions(),
                    REQUEST_PERMISSION_ACCESS);
        }
    }

    /**
     * The grant array is ignored and the permissions are checked again. Only the all-granted case
     * sets RESULT_OK; otherwise finishing leaves the default RESULT_CANCELED. Request codes other
     * than REQUEST_PERMISSION_ACCESS throw.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_ACCESS:
                if (RuntimePermissionUtil.checkPermissions(context).isAllGranted()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                throw new IllegalArgumentException("requestCode=" + requestCode);
        }
    }

    /**
     * Back does not leave while permissions are missing; it asks for them again instead.
     */
    @Override
    public void onBackPressed() {
        RuntimePermissionUtil.PermissionResult permissionResult = RuntimePermissionUtil.checkPermissions(context);
        if (permissionResult.isAllGranted()) {
            setResult(RESULT_OK);
            finish();
        } else {
            ActivityCompat.requestPermissions(
                    RequestPermissionActivity.this,
                    permissionResult.getMissingPermissions(),
                    REQUEST_PERMISSION_ACCESS);
        }
    }
}
