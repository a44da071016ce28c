/*
 * Reports which permissions of a given set are not yet granted. Each public check logs, passes one
 * list from PermissionList or JsBackupRuntimePermissions to findMissingPermissions, and returns a
 * PermissionResult that holds the ungranted names in the list's order.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** 実行時パーミッションの許可状態を確認する。 */
public final class RuntimePermissionUtil {
    private static final String TAG = "RuntimePermissionUtil";

    /** バックアップ/戻すで必要なパーミッション。 */
    public static PermissionResult checkBackupAndRestorePermissions(Context context) {
        Log.v(TAG, "checkBackupAndRestorePermissions");
        return findMissingPermissions(context, PermissionList.getPrimaryPermissions());
    }

    /** その他のパーミッション。 */
    public static PermissionResult checkPermissions(Context context) {
        Log.v(TAG, "checkPermissions");
        return findMissingPermissions(context, PermissionList.getExtendedPermissions());
    }

    /** サムネイルアップロードで必要なパーミッション。 */
    public static PermissionResult checkThumbnailUploadPermissions(Context context) {
        Log.v(TAG, "checkThumbnailUploadPermissions");
        return findMissingPermissions(context, PermissionList.getStoragePermissions());
    }

    /** トラベリングアップロード(バックグラウンド位置情報)で必要なパーミッション。 */
    public static PermissionResult checkTravelingUploadPermissions(Context context) {
        Log.v(TAG, "checkTravelingUploadPermissions");
        return findMissingPermissions(context, JsBackupRuntimePermissions.travelingUploadPermissions());
    }

    /** 指定されたパーミッションのうち、許可されていないもののリストを作成する。 */
    private static PermissionResult findMissingPermissions(Context context, String[] permissions) {
        final List<String> result = new ArrayList<>();
        // Each permission is checked on its own; an empty input gives an empty result, which
        // isAllGranted reports as all granted.
        for (String permission: permissions) {
            if (!isPermissionGranted(context, permission)) {
                result.add(permission);
            }
        }
        // Always an array, empty when nothing is missing, so PermissionResult never holds null.
        return new PermissionResult(result.toArray(new String[result.size()]));
    }

    /** 指定の1パーミッションが許可済みかどうか。 */
    private static boolean isPermissionGranted(Context context, String permission) {
        // Uses the support library's ContextCompat; any value other than PERMISSION_GRANTED counts
        // as missing, and each result is logged at debug level.
        final int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
        final boolean permissionEnable = permissionCheck == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "permission=" + permission + ", enable=" + permissionEnable);
        return permissionEnable;
    }

    /** 許可状態のチェック結果を表すクラス。 */
    public static class PermissionResult {
        /**
         * Filled only by findMissingPermissions, the sole caller of the private constructor.
         */
        private final String[] missingPermissions;

        private PermissionResult(String[] missingPermissions) {
            this.missingPermissions = missingPermissions;
        }

        /** 指定されていたパーミッションがすべて許可されているかどうか。 */
        public boolean isAllGranted() {
            return missingPermissions.length == 0;
        }

        /** 指定されていたうち、許可されなかったパーミッション。 */
        public String[] getMissingPermissions() {
            return missingPermissions;
        }
    }
}
