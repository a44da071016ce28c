/*
 * Screen that explains location use on a web page and, on Android 10 and later, requires the
 * permissions checked by RuntimePermissionUtil.checkTravelingUploadPermissions before it closes.
 * Closing or pressing back with all of them granted finishes with RESULT_OK; otherwise the missing
 * ones are requested and onRequestPermissionsResult checks again. Below Android 10 nothing is
 * requested and the screen finishes with RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RequestLocationPermissionActivityBinding;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

public class RequestLocationPermissionActivity extends BaseAppCompatActivity {
  private static final String TAG = RequestLocationPermissionActivity.class.getSimpleName();

  /**
   * Request code for the permission request; onRequestPermissionsResult rejects any other code.
   */
  private static final int REQUEST_LOCATION_REQUEST_PERMISSION = 5;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    RequestLocationPermissionActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.request_location_permission_activity);
    binding.setActivity(this);
    settingToolbar(R.string.title_accessible_first, false);

    binding.webLocation.getSettings().setJavaScriptEnabled(true);
    binding.webLocation.loadUrl(getString(R.string.url_jsbackup_location));
  }

  /** Called before the activity is destroyed. */
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  public void onCloseButtonClick() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Android10を対象
      RuntimePermissionUtil.PermissionResult result = RuntimePermissionUtil.checkTravelingUploadPermissions(mContext);
      if (result.isAllGranted()) {
        // OKボタン → パーミッションが要求され、かつ許可されているかどうかに限る
        setResult(Activity.RESULT_OK);
        finish();
      } else {
        // Only the missing permissions are requested, and the screen stays open until the answer
        // arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, result.getMissingPermissions(),
            REQUEST_LOCATION_REQUEST_PERMISSION);
      }
    } else {
      setResult(Activity.RESULT_OK);
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Checks again through RuntimePermissionUtil instead of reading grantResults. If still not all
    // are granted, the screen closes without setResult, so the caller gets the default
    // RESULT_CANCELED.
    if (requestCode == REQUEST_LOCATION_REQUEST_PERMISSION) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Android10を対象
        RuntimePermissionUtil.PermissionResult result = RuntimePermissionUtil.checkTravelingUploadPermissions(mContext);
        if (result.isAllGranted()) {
          // OKボタン → パーミッションが要求され、かつ許可されているかどうかに限る
          setResult(Activity.RESULT_OK);
          finish();
        } else {
          // OKボタン → パーミッションが要求されたが、許可されていないときは、位置情報取得ができないのでそのまま画面を閉じる
          finish();
        }
      } else {
        // OKボタン → パーミッションが要求されていないが、画面が閉じうることが後で分かるように通知しておく
        setResult(Activity.RESULT_OK);
        finish();
      }
    } else {
      // Any other request code throws instead of going to the superclass.
      throw new IllegalArgumentException("requestCode=" + requestCode);
    }
  }

  /**
   * Back behaves like the close action: on Android 10 and later, missing permissions are requested
   * again instead of leaving.
   */
  @Override
  public void onBackPressed() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // 戻るボタンを押された
      RuntimePermissionUtil.PermissionResult result = RuntimePermissionUtil.checkTravelingUploadPermissions(mContext);
      if (result.isAllGranted()) {
        setResult(Activity.RESULT_OK);
        finish();
      } else {
        ActivityCompat.requestPermissions(this, result.getMissingPermissions(),
            REQUEST_LOCATION_REQUEST_PERMISSION);
      }
    } else {
      setResult(Activity.RESULT_OK);
      finish();
    }
  }
}
