package jp.co.milarix.backup.provider;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.ui.activities.MediaViewerLauncherActivity;
import jp.co.milarix.backup.util.HashUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.GsonUtil;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.FileUtils;

public class JsBackupViewerProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * 元の拡張子を残したハッシュ化ファイル名を作る
     */
    private String buildFileName(String keyword) {
        // Equal keywords always map to the same name; the extension is re-appended after the SHA-1
        // hex when there is one.
        String ext = FileUtils.getExtension(keyword);
        String encodedKeyword = HashUtil.sha1HexString(keyword);
        if (ext.isEmpty()) {
            return encodedKeyword;
        } else {
            return encodedKeyword + '.' + ext;
        }
    }

    private Intent createViewIntent(int i, File file, Context context) {
        String mimeType = FileUtils.getMimeType(file);
        // The file-type code is used only when the file itself yields no MIME type; any code other
        // than 8, 16, 32 or 128 throws.
        if (mimeType == null) {
            switch (i) {
                case 8:
                    mimeType = "image/*";
                    break;
                case 16:
                    mimeType = "audio/*";
                    break;
                case 32:
                    mimeType = "video/*";
                    break;
                case 128:
                    mimeType = "text/*";
                    break;
                default:
                    throw new IllegalStateException("fileType=" + i);
            }
        }

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri targetUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            targetUri = FileProvider.getUriForFile(context, "jp.co.milarix.backup.fileprovider", file);
        } else {
            targetUri = Uri.fromFile(file);
        }
        intent.setDataAndType(targetUri, mimeType);
        // When some app can view the uri, an intent for MediaViewerLauncherActivity with the same
        // uri and type is returned instead of the ACTION_VIEW intent; when none can, null is
        // returned.
        if (canHandleIntent(intent, context)) {
            Intent newIntent = new Intent(context, MediaViewerLauncherActivity.class);
            newIntent.setDataAndType(targetUri, mimeType);
            intent = newIntent;
        } else {
            intent = null;
        }
        return intent;
    }

    private boolean canHandleIntent(Intent intent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can resolve.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    private static final int NOTIFY_ID_STARTING_ACTIVITY = 20000007;
    private static final int NOTIFY_ID_STARTED_ACTIVITY = 20000008;
    private static final String CHANNEL_ID_DEFAULT = "channel_id_default";

    /**
     * A zero total returns 0 instead of dividing by zero. Multiplying before dividing keeps
     * integer precision, e.g. 512 of 2048 bytes gives 25.
     */
    private static int calculatePercent(long bytesSoFar, long bytesTotal) {
        if (bytesTotal == 0) {
            return 0;
        }
        return (int) (bytesSoFar * 100 / bytesTotal);
    }

    private static void showProgressNotification(Context context, String tag, int progress,
                                          int max, String resultText, String title,
                                          boolean indeterminate) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT)
                .setSmallIcon(R.drawable.ic_stat_jsbv_icon)
                .c(resultText)
                .a(resultText)
                .b(title)
                .b(false)
                .a(0L)
                .setProgress(max, progress, indeterminate);
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        // Progress and completion use different ids, so under one tag both can be shown at once.
        nm.notify(tag, NOTIFY_ID_STARTING_ACTIVITY, builder.build());
    }

    private void showCompletedNotification(Context context, String tag, String file, String title, PendingIntent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT)
                .setSmallIcon(R.drawable.ic_stat_jsbv_icon)
                .c(file)
                .a(file)
                .b(title)
                .b(true)
                .a(intent);

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.notify(tag, NOTIFY_ID_STARTED_ACTIVITY, builder.build());
    }

    /**
     * Only the progress notification is removed; the completed one stays.
     */
    private void cancelNotification(Context context, String tag) {
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.cancel(tag, NOTIFY_ID_STARTING_ACTIVITY);
    }

    /**
     * クラウド上のファイルを削除する<br>
     * uriのクエリパラメータmeta_fileに、MetaFileをJSONにした文字列を渡す<br>
     * meta_fileには外部サービスIDが必須
     * @param uri
     * meta_fileを含むuri
     * @param projection
     * nullのみ許可
     * @param selection
     * nullのみ許可
     * @param selectionArgs
     * nullのみ許可
     * @param sortOrder
     * nullのみ許可
     * @return
     * 戻り値Cursorのカラムは[result],[status_code]<br>
     * resultは0:正常、1:クラウドとの通信異常、2:不正なHTTPステータス(status_codeに値)、3:これら以外のエラー
     */
    private Cursor removeCloudFile(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query argument must be null; a non-null value is rejected rather than ignored.
        if (projection != null) {
            throw new IllegalArgumentException("projection must be null");
        }
        if (selection != null) {
            throw new IllegalArgumentException("selection must be null");
        }
        if (selectionArgs != null) {
            throw new IllegalArgumentException("selectionArgs must be null");
        }
        if (sortOrder != null) {
            throw new IllegalArgumentException("sortOrder must be null");
        }

        MetaFile metaFile;
        try {
            // Parse failures, a null result and a missing exServiceId all end in the same
            // IllegalArgumentException("meta_file").
            final String typeToFetch = uri.getQueryParameter("meta_file");
            metaFile = GsonUtil.fromJson(typeToFetch, MetaFile.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("meta_file");
        }
        if (metaFile == null) {
            throw new IllegalArgumentException("meta_file");
        }
        if (metaFile.exServiceId == null) {
            throw new IllegalArgumentException("meta_file");
        }

        // Every path below adds exactly one row; only result 2 fills status_code, the others leave
        // it null.
        MatrixCursor cursor = new MatrixCursor(new String[] { "result", "status_code" });
        CloudApi cloudApi = null;
        try {
            MultiCloudUtil2.fetchAuthPreferences(getContext(), false);
            cloudApi = MultiCloudUtil2.createCloudApi(getContext(), metaFile.exServiceId);
        } catch (MultiCloudUtil2.FailedToCreateDBoxClientException e) {
        } catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
            cursor.addRow(new Object[] { 3, null });
            return cursor;
        }
        // A client-creation failure is caught above without adding a row, leaving cloudApi null,
        // so this check is what reports it as result 3.
        if (cloudApi == null) {
            cursor.addRow(new Object[] { 3, null });
            return cursor;
        }

        // Credentials are keyed by the service id as a decimal string; with no entry, result 3 is
        // returned before any remote call.
        CredentialInfo extCredentials = JsCloudClient.getExtCredentials().get(Long.toString(metaFile.exServiceId));
        if (extCredentials == null) {
            cursor.addRow(new Object[] { 3, null });
            return cursor;
        }
        CloudFile cloudFile = CloudServiceUtil.createCloudFile(
                extCredentials.serviceType,
                metaFile
        );
        // The call's outcome maps to result 0 on success, 1 for CloudIOException, 2 with the
        // status code for CloudIllegalStatusCodeException, and 3 for any other CloudException.
        try {
            cloudApi.removeFileAndReAuth(cloudFile);
            cursor.addRow(new Object[] { 0, null });
            return cursor;
        } catch (CloudIOException e) {
            cursor.addRow(new Object[] { 1, null });
            return cursor;
        } catch (CloudIllegalStatusCodeException e) {
            cursor.addRow(new Object[] { 2, e.getStatusCode() });
            return cursor;
        } catch (CloudException e) {
            cursor.addRow(new Object[] { 3, null });
            return cursor;
        }
    }
}
