/*
 * Helpers for storage locations and sizes, plus a notification helper and two preference writes.
 * getSdCardDirectory tries a chain of sources for the SD card and falls back last to
 * SdCardStorage's own answer; getStorageRoots and getStorageDirectory map storage type codes, 1
 * for the SD card and 6 for primary storage, to directories. Size queries build a new StorageSpace
 * on each call, and findExternalStorageForPath matches a path to this app's external files
 * directories, by API level.
 */
package jp.co.milarix.backup.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.StorageUtils;

public class StorageUtil {
    /** SDカードのメインディレクトリ. */
    public static File getSdCardDirectory() {
        // The static context held by SdCardStorage must be set before this runs, because the
        // resource and network steps use it.
        Context context = SdCardStorage.context;

        // Primary external storage is taken only when it is removable and writable.
        if (StorageUtils.isStorageRemovable()) {
            final File sdcardPath = Environment.getExternalStorageDirectory();
            if (sdcardPath.canWrite()) {
                return sdcardPath;
            }
        }

        // docomo拡張
        final String extStorageDocomo = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        // isEmpty treats an unset variable (null) and an empty value alike, as absent.
        if (!TextUtils.isEmpty(extStorageDocomo)) {
            final File file = new File(extStorageDocomo);
            if (file.isDirectory()) {
                return file;
            }
        }

        // ここまでの方法で取れなければリソースのリストから選択
        final Resources resources = context.getResources();
        // Each entry is the id of a nested array holding a path string and an integer of flags.
        final TypedArray paths = resources.obtainTypedArray(R.array.list_sdcard_paths);
        try {
            for (int i = 0; i < paths.length(); i++) {
                final int id = paths.getResourceId(i, -1);
                TypedArray itemPath = null;
                try {
                    if (id != -1) {
                        itemPath = resources.obtainTypedArray(id);
                    }
                    // A missing id (-1) or an entry of any other length than two is skipped.
                    if (itemPath == null || itemPath.length() != 2) {
                        continue;
                    }

                    final File file = new File(itemPath.getString(0));
                    // Example: flags 2 has bit 0 clear, so an existing directory is returned;
                    // flags 3 has it set and the entry is skipped.
                    final int flags = itemPath.getInteger(1, 0);
                    // フラグの1ビット目が立っているものはスキップ
                    if (file.isDirectory() && (flags & 1) != 1) {
                        return file;
                    }
                } finally {
                    if (itemPath != null) {
                        // Both arrays are recycled in finally blocks, on return and on continue
                        // alike.
                        itemPath.recycle();
                    }
                }
            }
        } finally {
            paths.recycle();
        }

        // ネットワーク接続があれば、機種ごとのSDカードパスをサーバーに問い合わせる
        try {
            // The server lookup runs on the calling thread and only with a network connection; an
            // IOException falls through to the last fallback.
            if (ContextUtils.isNetworkConnected(context)) {
                final JsCloudClient jsCloudClient = new JsCloudClient(context);
                final String modelPath = jsCloudClient.getSdCardInfo(android.os.Build.MODEL);
                if (!TextUtils.isEmpty(modelPath)) {
                    final File file = new File(modelPath);
                    if (file.isDirectory()) {
                        return file;
                    }
                }
            }
        } catch (IOException e) {
            // do nothing
        }

        // 最後に、SdCardStorageのものを返す。
        return SdCardStorage.getSdCardDir();
    }

    /**
     * ルートディレクトリを優先順で返す。
     * 
     * SDカードと、primary externalストレージのディレクトリを返す。
     * 
     * @return 優先順のリスト
     */
    public static SortedMap<Integer, String> getStorageRoots() {
        // TreeMap orders by key, so iteration gives the SD card (1) before primary storage (6).
        final SortedMap<Integer, String> result = new TreeMap<Integer, String>();

        final File sdcard = StorageUtil.getSdCardDirectory();
        // Only writable directories are added, so the map may hold one root or none.
        if (sdcard != null && sdcard.canWrite()) {
            result.put(1, sdcard.getAbsolutePath());
        }

        final File storage = SdCardStorage.getPrimaryStorageDir();
        if (storage != null && storage.canWrite()) {
            result.put(6, storage.getAbsolutePath());
        }

        return Collections.unmodifiableSortedMap(result);
    }

    /**
     * ストレージタイプのルートディレクトリを返す。
     *
     * Type 1 is the SD card directory and type 6 the primary storage directory, as keyed in
     * getStorageRoots; type 8 (docomo backup) is on the SD card too; any other type gives null.
     */
    public static File getStorageDirectory(int storageType) {
        switch (storageType) {
        case 1:
        case 8:
            return getSdCardDirectory();
        case 6:
            return SdCardStorage.getPrimaryStorageDir();
        default:
            return null;
        }
    }

    public static Pair<Boolean, Long> getInternalStorageInfo() {
        final long availableSize = getInternalAvailableBytes();
        Log.d("StorageUtil", "InternalStorageAvailableSize:" + availableSize + "Bytes");
        // true marks low space, at most 1 MiB free: 1,048,576 bytes gives true, 1,048,577 gives
        // false.
        return new Pair<Boolean, Long>(availableSize <= 1 * 1024 * 1024, availableSize);
    }

    public static long getInternalAvailableBytes() {
        return getAvailableBytes(Environment.getDataDirectory());
    }

    public static long getAvailableBytes(File baseDir) {
        // A new StorageSpace on each call, so sizes are read at call time; StatFs throws
        // IllegalArgumentException for a path it cannot read.
        final StorageSpace statFs = new StorageSpace(baseDir.getPath());
        return statFs.getAvailableBytes();
    }

    public static long getAvailableBytesAt(String dir) {
        final StorageSpace statFs = new StorageSpace(dir);
        return statFs.getAvailableBytes();
    }

    public static long getTotalBytes(File baseDir) {
        final StorageSpace statFs = new StorageSpace(baseDir.getPath());
        return statFs.getTotalBytes();
    }

    public static long getTotalBytesAt(String dir) {
        final StorageSpace statFs = new StorageSpace(dir);
        return statFs.getTotalBytes();
    }

    /**
     * 例外が発生した場合は空配列を返す.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static File[] getExternalFilesDirs(Context context) {
        // Entries for storage that is currently unavailable can be null, so callers check each
        // one.
        File[] dirs;
        try {
            dirs = context.getExternalFilesDirs(null);
        } catch (Exception e) {
            dirs = new File[0];
        }
        return dirs;
    }

    public static Pair<Boolean, String> findExternalStorageForPath(Context context, String targetPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File file : getExternalFilesDirs(context)) {
                // Matches by path prefix and returns the parent of the files dir. Example:
                // /storage/X/Android/data/jp.co.milarix.backup/files gives
                // /storage/X/Android/data/jp.co.milarix.backup.
                if (file != null && targetPath.startsWith(file.getAbsolutePath())) {
                    return new Pair<Boolean, String>(true, file.getParent());
                }
            }
            return new Pair<Boolean, String>(false, null);
        }
        // Before KitKat only a fixed substring is checked, and the result is targetPath's own
        // parent: .../jp.co.milarix.backup/files gives .../jp.co.milarix.backup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            File targetFile = new File(targetPath);
            if (targetPath.contains("/Android/data/jp.co.milarix.backup/files")) {
                return new Pair<Boolean, String>(true, targetFile.getParent());
            } else {
                return new Pair<Boolean, String>(false, null);
            }

        } else {
            // Below Ice Cream Sandwich no path is ever matched.
            return new Pair<Boolean, String>(false, null);
        }
    }

    public static Pair<Long, Long> getStorageSizes(File targetFile) {
        try {
            long totalSize = getTotalBytes(targetFile);
            long availableSize = getAvailableBytes(targetFile);
            return new Pair<Long, Long>(totalSize, availableSize);
        } catch (Exception e) {
            // Any failure, such as a path StatFs cannot read, gives -1 for both sizes.
            return new Pair<Long, Long>(-1L, -1L);
        }
    }

    /**
     * A size as the dialogs show it, as BackupUtils.formatFileSize gives it (1536: 1.5KB).
     */
    public static String formatSize(long size) {
        return BackupUtils.formatFileSize(size);
    }

    /**
     * 通知を表示します。タップすると activityClass を extra_notification_id 付きで開きます。
     */
    public static void showNotification(Context context, int notificationId, String contentTitle,
            String contentText, Class<? extends Activity> activityClass, int extraNotificationId) {
        Intent intent = new Intent(context, activityClass);
        // An existing instance of the activity is brought forward with the activities above it
        // cleared, and one already on top is reused rather than stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_notification_id", extraNotificationId);
        // notificationId doubles as the request code, so each notification keeps its own
        // PendingIntent; FLAG_CANCEL_CURRENT replaces an earlier one for the same id so the new
        // extra is delivered.
        PendingIntent pending = PendingIntent.getActivity(
                context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        BackupUtils.showDefaultNotification(context, notificationId, contentTitle, contentText, pending);
    }

    /**
     * データボックス認証で受け取ったコールバックコードを保存します。
     */
    public static void setCallbackCode(Context context, String callbackCode) {
        // commit writes synchronously; the code is stored as a string under callback_code in the
        // default preferences.
        ContextUtils.getDefaultPrefs(context).edit().putString("callback_code", callbackCode).commit();
    }

    /**
     * データボックス認証で受け取った有効期間(秒)を保存します。
     */
    public static void setExpiresIn(Context context, String expiresIn) {
        // Stored as the string received, under expires_in, without parsing it as a number.
        ContextUtils.getDefaultPrefs(context).edit().putString("expires_in", expiresIn).commit();
    }

}
