/*
 * Exposes a query-only ContentProvider that lets other apps reach this app's JS cloud account, the
 * media lists on the JS cloud and on external cloud services, downloads for viewing, and the local
 * backup history, provided the calling package passes PackageSignatureVerifier. Every request
 * enters through query(), which matches the URI against the paths registered in the static block
 * and hands it to one private handler per path. Each handler rejects the cursor arguments it does
 * not use and answers with a MatrixCursor; most of them return one row whose result column is 0 on
 * success, 1 on a communication failure, 2 with an HTTP or server status in status_code, and 3 for
 * other outcomes. The two download handlers share the same sequence: a hashed file name under
 * jsbackup/download, a fetch into jsbackup/temp, a copy into place, progress and completion
 * notifications tagged with the target path, and cleanup in finally. insert, update, delete and
 * getType only run the package check and then throw.
 */
package jp.co.milarix.backup.provider;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsbvAccount;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.service.ThumbnailUploadService;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.CloudBackupUtil;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.GsonUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.PackageSignatureVerifier;
import jp.co.milarix.common.ArrayUtils;
import android.app.PendingIntent;
import java.io.File;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.OnCloudProgressUpdateListener;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.common.FileStateUtil;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import jp.co.milarix.backup.ui.activities.MediaViewerLauncherActivity;
import jp.co.milarix.backup.util.HashUtil;
import jp.co.milarix.backup.util.FileUtils;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Environment;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.product.CatalogDto;
import jp.co.milarix.backup.api.product.PurchaseDto;
import jp.co.milarix.backup.api.product.PurchaseItemDto;
import jp.co.milarix.backup.dao.HistoryDao;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.ui.activities.js3.JS3IdCallback;
import jp.co.milarix.backup.ui.activities.js3.JS3ServerException;

public class JsBackupViewerProvider extends ContentProvider  {

    /**
     * Match codes that uriMatcher returns for the paths registered below; they only need to be
     * distinct, because query() switches on them and they never leave this class.
     */
    private static final int MATCH_DEVICE_CREDENTIALS = 1000;
    private static final int MATCH_JS3_IDS = 2000;
    private static final int MATCH_JS3_IDS_WITH_PROV = 2001;

    private static final int MATCH_MEDIA_DELETE_WITH_CLOUD_META = 3000;
    private static final int MATCH_ACCOUNT_INFO = 3001;
    private static final int MATCH_CREATE_TASK_JSBV = 3002;
    private static final int MATCH_AUTH_PREFS = 3003;
    private static final int MATCH_THUMBNAIL_UPLOAD = 3004;
    private static final int MATCH_META_LIST = 3005;
    private static final int MATCH_MEDIA_FILE_EXISTS = 3006;
    private static final int MATCH_DOWNLOAD_FOR_VIEWER = 4000;
    private static final int MATCH_REMOVE_CLOUD_FILE = 4001;

    private static final int MATCH_CHARGE = 5000;
    private static final int MATCH_MEDIA_FILE_DOWNLOAD_WITH_CLOUD_META = 5001;
    private static final int MATCH_BACKUP_LIST = 5002;
    private static final int MATCH_MEDIA_FILE_EXISTS_IN_LIST = 5003;
    private static final int MATCH_LOCAL_LAST_BACKUP = 6000;
    private static final int MATCH_REMOTE_LAST_BACKUP = 7000;

    /**
     * NO_MATCH as the root code sends any unregistered path to the default branch of query(),
     * which throws UnsupportedOperationException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // All paths share one authority and end in a version segment, so a new endpoint version
        // needs its own path and match code. The handler is tied to a path by the code alone:
        // js_backup_cloud/download/v1 is served by queryCharge and js_backup_cloud/delete/v1 by
        // queryMediaFileDownload, so look up a path's handler in this table, not by the constant
        // names.
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "preferences/v1",
                MATCH_DEVICE_CREDENTIALS);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "js3/preferences/v1",
                MATCH_JS3_IDS);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "js3/preferences/v2",
                MATCH_JS3_IDS_WITH_PROV);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "cloud_management_server/media_delete/v1",
                MATCH_MEDIA_DELETE_WITH_CLOUD_META);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "cloud_management_server/account_info/v1",
                MATCH_ACCOUNT_INFO);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "cloud_management_server/create_task_jsbv/v1",
                MATCH_CREATE_TASK_JSBV);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "cloud_management_server/auth_prefs/v1",
                MATCH_AUTH_PREFS);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "cloud_management_server/thumbnail_upload/v1",
                MATCH_THUMBNAIL_UPLOAD);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "cloud_management_server/meta_list/v1",
                MATCH_META_LIST);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "cloud_management_server/exist_image/v1",
                MATCH_MEDIA_FILE_EXISTS);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "other_companies_cloud/download/v1",
                MATCH_DOWNLOAD_FOR_VIEWER);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "other_companies_cloud/delete/v1",
                MATCH_REMOVE_CLOUD_FILE);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "js_backup_cloud/download/v1",
                MATCH_CHARGE);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "js_backup_cloud/delete/v1",
                MATCH_MEDIA_FILE_DOWNLOAD_WITH_CLOUD_META);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "js_backup_cloud/meta_list/v1",
                MATCH_BACKUP_LIST);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "js_backup_cloud/exist_image/v1",
                MATCH_MEDIA_FILE_EXISTS_IN_LIST);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "internal_db/last_backup_info/v1",
                MATCH_LOCAL_LAST_BACKUP);
        uriMatcher.addURI("jp.co.milarix.backup.provider.jsbackupviewerprovider",
                "js3_internal_db/last_backup_info/v1",
                MATCH_REMOTE_LAST_BACKUP);
    }

    /**
     * The only columns a caller may request from preferences/v1; queryDeviceCredentials rejects
     * any other projection entry before it loads anything.
     */
    private static final List<String> preferenceColumns = Collections.unmodifiableList(Arrays.asList(
            "devid",
            "token"
            ));

    /**
     * Projection whitelist for js3/preferences/v1.
     */
    private static final List<String> js3Columns = Collections.unmodifiableList(Arrays.asList(
            "device_id",
            "charge_id"
            ));

    /**
     * Projection whitelist for js3/preferences/v2, which adds prov_device_id to the two v1
     * columns.
     */
    private static final List<String> js3ProvColumns = Collections.unmodifiableList(Arrays.asList(
            "device_id",
            "charge_id",
            "prov_device_id"));

    /**
     * Single entry point for every endpoint. The package check runs before URI matching, so a
     * caller that fails it gets SecurityException even for a path that does not exist. Checked IO
     * and server failures become result rows inside the handlers; only unchecked exceptions leave
     * this method.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        try {
            if (!PackageSignatureVerifier.isTrustedPackage(getContext(), getCallingPackageName(getContext()))) {
                throw new SecurityException("The calling application is not a partner app");
            }
            switch (uriMatcher.match(uri)) {
                case MATCH_DEVICE_CREDENTIALS:
                return queryDeviceCredentials(uri, projection, selection,
                        selectionArgs, sortOrder);
                case MATCH_JS3_IDS:
                    return queryJs3Ids(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_JS3_IDS_WITH_PROV:
                    return queryJs3IdsWithProvider(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_MEDIA_DELETE_WITH_CLOUD_META:
                    return queryMediaDelete(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_ACCOUNT_INFO:
                    return queryAccountInfo(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_CREATE_TASK_JSBV:
                    return queryCreateTask(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_AUTH_PREFS:
                    return queryAuthPrefs(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_THUMBNAIL_UPLOAD:
                    return queryThumbnailUpload(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_META_LIST:
                    return queryMetaList(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_MEDIA_FILE_EXISTS:
                    return queryMediaFileExists(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_DOWNLOAD_FOR_VIEWER:
                    return downloadForViewer(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_REMOVE_CLOUD_FILE:
                    return removeCloudFile(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_CHARGE:
                    return queryCharge(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_MEDIA_FILE_DOWNLOAD_WITH_CLOUD_META:
                    return queryMediaFileDownload(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_BACKUP_LIST:
                    return queryBackupList(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_MEDIA_FILE_EXISTS_IN_LIST:
                    return queryMediaFileExistsInList(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_LOCAL_LAST_BACKUP:
                    return queryLocalLastBackup(uri, projection, selection,
                            selectionArgs, sortOrder);
                case MATCH_REMOTE_LAST_BACKUP:
                    return queryRemoteLastBackup(uri, projection, selection,
                            selectionArgs, sortOrder);
                default:
                    // Unregistered paths end here, including a known path with a different version
                    // segment; the catch below then records the exception like any other.
                    throw new UnsupportedOperationException("Unsupported path : " + uri.getPath());
            }
        } catch (RuntimeException e) {
            // Every RuntimeException is recorded and then rethrown, so the caller still sees the
            // failure. This includes the IllegalArgumentException that every handler throws for
            // bad arguments.
            CrashReporter.recordException(e);
            throw e;
        }
    }

    /**
     * Returns one row with the requested columns, in the caller's order, filled from the
     * credential that JsCloudAuth has stored. Selection, selection arguments and sort order must
     * be null, and every projection entry must be devid or token. A repeated entry such as {devid,
     * devid} passes the check and yields the value twice. When no credential is stored the row
     * still comes back, filled with nulls, so callers must test the values rather than the row
     * count.
     */
    private Cursor queryDeviceCredentials(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        if (projection == null || projection.length == 0) {
            throw new IllegalArgumentException("projection must not be null or empty");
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

        for (String column : projection) {
            if (!preferenceColumns.contains(column)) {
                throw new IllegalArgumentException("illegal projection");
            }
        }

        JsCloudAuth.Credential cred = null;
        // After the whitelist check the projection always contains at least one of these two
        // columns, so the credential is always loaded here. The test only starts to matter if
        // preferenceColumns gains another column.
        if (ArrayUtils.containsString(projection, "devid")
                || ArrayUtils.containsString(projection, "token")) {
            JsCloudAuth jsCloudAuth = new JsCloudAuth(getContext());
            cred = jsCloudAuth.loadCredential();
        }

        // newRow() is called exactly once, so the cursor has a single row whether or not a
        // credential exists.
        MatrixCursor result = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = result.newRow();
        for (String column : projection) {
            switch (column) {
            case "devid":
                row.add(cred == null ? null : cred.deviceId);
                break;
            case "token":
                row.add(cred == null ? null : cred.token);
                break;
            default:
                throw new IllegalArgumentException();
            }
        }
        return result;
    }

    /**
     * Returns one row with device_id and charge_id. The values are filled only when JS3Model
     * reports a charge id and media upload is allowed; in every other case the row holds nulls, so
     * a caller cannot tell "no charge id" from "not allowed" or from three failed server tries.
     * The upload flag is read from the model first and is only fetched from the product charge
     * map, then passed to setMediaUploadable, while it is null.
     */
    private Cursor queryJs3Ids(Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        if (projection == null || projection.length == 0) {
            throw new IllegalArgumentException("projection must not be null or empty");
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

        for (String column : projection) {
            if (!js3Columns.contains(column)) {
                throw new IllegalArgumentException("illegal projection");
            }
        }

        JS3Model js3Model = null;
        if (ArrayUtils.containsString(projection, "device_id")
                || ArrayUtils.containsString(projection, "charge_id")) {
            js3Model = new JS3Model();
            // Called before the model is asked for any id, here and in every other handler that
            // builds a JS3Model.
            js3Model.isDeviceIdMissing(getContext());

            if (js3Model.hasChargeId()) {
                Boolean mediaUploadable = js3Model.isMediaUploadable();
                // not cached yet: ask the charge server, up to three tries
                for (int i = 0; i < 3 && mediaUploadable == null; i++) {
                    try {
                        JS3Model.ProductChargeMap it = js3Model.getProductChargeMap();
                        // Upload counts as allowed when either charge 1 or charge 2 is present.
                        // The answer goes to setMediaUploadable, and the loop stops once the flag
                        // is non-null.
                        mediaUploadable = it.hasCharge(1) || it.hasCharge(2);
                        js3Model.setMediaUploadable(mediaUploadable);
                    } catch (Exception e) {
                        try {
                            // A failed try waits one second before the next, so an unreachable
                            // server delays the answer by about three request times plus two or
                            // three seconds. An interrupt during the wait is ignored and the loop
                            // goes on.
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                        }
                    }
                }
                // A flag that is still null after all tries counts the same as false, and the ids
                // are withheld.
                if (mediaUploadable == null || !mediaUploadable) {
                    Log.d("JsBackupViewerProvider", "suppress response");
                    js3Model = null;
                }
            } else {
                Log.d("JsBackupViewerProvider", "suppress response");
                js3Model = null;
            }
        }

        MatrixCursor result = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = result.newRow();
        for (String column : projection) {
            switch (column) {
            case "device_id":
                row.add(js3Model == null ? null : js3Model.getDeviceId());
                break;
            case "charge_id":
                row.add(js3Model == null ? null : js3Model.getChargeId());
                break;
            default:
                throw new IllegalArgumentException();
            }
        }
        return result;
    }

    /**
     * Version 2 of the ids query. device_id and charge_id pass through the same charge and upload
     * gate as in queryJs3Ids, while prov_device_id is filled independently whenever the model
     * reports itself provisioned, so a caller can receive a provisioned id together with null
     * charge ids. Unlike v1, the model is always created and isDeviceIdMissing always runs, even
     * when the projection holds only prov_device_id.
     */
    private Cursor queryJs3IdsWithProvider(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {

        if (projection == null || projection.length == 0) {
            throw new IllegalArgumentException("projection must not be null or empty");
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

        for (String column : projection) {
            if (!js3ProvColumns.contains(column)) {
                throw new IllegalArgumentException("illegal projection");
            }
        }

        JS3Model js3Model = new JS3Model();
        js3Model.isDeviceIdMissing(getContext());

        String deviceId = null, chargeId = null, provDeviceId = null;

        if (ArrayUtils.containsString(projection, "device_id")
                || ArrayUtils.containsString(projection, "charge_id")) {
            if (js3Model.hasChargeId()) {
                Boolean mediaUploadable = js3Model.isMediaUploadable();
                // not cached yet: ask the charge server, up to three tries
                for (int i = 0; i < 3 && mediaUploadable == null; i++) {
                    try {
                        JS3Model.ProductChargeMap it = js3Model.getProductChargeMap();
                        mediaUploadable = it.hasCharge(1) || it.hasCharge(2);
                        js3Model.setMediaUploadable(mediaUploadable);
                    } catch (Exception e) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                        }
                    }
                }
                // Both ids are released together or not at all; with a false or still-null flag
                // both stay null.
                if (mediaUploadable != null && mediaUploadable) {
                    deviceId = js3Model.getDeviceId();
                    chargeId = js3Model.getChargeId();
                }
            }
        }

        if (ArrayUtils.containsString(projection, "prov_device_id")) {
            if (js3Model.isProvisioned()) {
                provDeviceId = js3Model.getProvDeviceId();
            }
        }

        MatrixCursor result = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = result.newRow();
        for (String column : projection) {
            switch (column) {
            case "device_id":
                row.add(deviceId);
                break;
            case "charge_id":
                row.add(chargeId);
                break;
            case "prov_device_id":
                row.add(provDeviceId);
                break;
            default:
                throw new IllegalArgumentException();
            }
        }
        return result;
    }

    /**
     * Deletes one media entry on the JS cloud, using the id in the meta_file query parameter,
     * which holds MetaFile JSON. A parse failure, a null result or a null id each raise
     * IllegalArgumentException("meta_file") before any network call. The single row reports 0 when
     * mediaDelete returns true, 3 when it returns false, 2 with the status for an HTTP error
     * response, and 1 for any other IOException.
     */
    private Cursor queryMediaDelete(Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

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
            String meta_file = uri.getQueryParameter("meta_file");
            metaFile = GsonUtil.fromJson(meta_file, MetaFile.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("meta_file");
        }
        if (metaFile == null) {
            throw new IllegalArgumentException("meta_file");
        }
        if (metaFile.id == null) {
            throw new IllegalArgumentException("meta_file");
        }

        MatrixCursor cursor = new MatrixCursor(new String[] {
                "result",
                "status_code"
        });

        JsCloudClient client = new JsCloudClient(getContext());
        try {
            if (client.mediaDelete(metaFile.id)) {
                cursor.addRow(new Object[] {
                        0,
                        null
                });
            } else {
                cursor.addRow(new Object[] {
                        3,
                        null
                });
            }
        } catch (HttpResponseException e) {
            // This catch must stay before the IOException catch: HttpResponseException is an
            // IOException, and Java rejects a subclass catch placed after its superclass.
            cursor.addRow(new Object[] {
                    2,
                    e.getStatusCode()
            });
        } catch (IOException e) {
            cursor.addRow(new Object[] {
                    1,
                    null
            });
        }

        return cursor;
    }

    /**
     * Returns the JS backup viewer account as JSON in jsbv_account. When the JS3 model already has
     * a charge id, the handler answers 3 without calling CloudBackupUtil. The Gson instance writes
     * null fields explicitly and leaves characters such as < and & unescaped, so the caller sees
     * every JsbvAccount field by name.
     */
    private Cursor queryAccountInfo(Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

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

        MatrixCursor cursor = new MatrixCursor(new String[] {
                "result",
                "status_code",
                "jsbv_account"
        });

        // The model is created outside the try so that the finally block can close it on every
        // path, including a RuntimeException thrown by isDeviceIdMissing or by the serializer.
        JS3Model js3Model = new JS3Model();
        try {
            js3Model.isDeviceIdMissing(getContext());
            if (js3Model.hasChargeId()) {
                cursor.addRow(new Object[] {
                    3,
                    null,
                    null
                });
            } else {
                JsbvAccount jsbvAccount = CloudBackupUtil.getJsbvAccountInfo(getContext());
                Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .disableHtmlEscaping()
                    .create();
                String wire = gson.toJson(jsbvAccount);
                cursor.addRow(new Object[] {
                    0,
                    null,
                    wire
                });
            }
        } catch (HttpResponseException e) {
            cursor.addRow(new Object[] {
                2,
                e.getStatusCode(),
                null
            });
        } catch (IOException e) {
            cursor.addRow(new Object[] {
                1,
                null,
                null
            });
        } finally {
            js3Model.closeChargeApi();
        }

        return cursor;
    }

    /**
     * Asks the JS cloud to create a viewer task; no query parameters are read. The row reports 0
     * when createTaskJsbv returns true, 3 when it returns false, 2 with the status for an HTTP
     * error response, and 1 for any other IOException.
     */
    private Cursor queryCreateTask(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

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

        MatrixCursor cursor = new MatrixCursor(new String[] {
                "result",
                "status_code"
        });

        JsCloudClient client = new JsCloudClient(getContext());
        try {
            if (client.createTaskJsbv()) {
                cursor.addRow(new Object[] {
                        0,
                        null
                });
            } else {
                cursor.addRow(new Object[] {
                        3,
                        null
                });
            }
        } catch (HttpResponseException e) {
            cursor.addRow(new Object[] {
                    2,
                    e.getStatusCode()
            });
        } catch (IOException e) {
            cursor.addRow(new Object[] {
                    1,
                    null
            });
        }

        return cursor;
    }

    /**
     * Returns the external cloud auth preferences as a JSON list, together with the raw external
     * credentials string. refresh_flg is required: 0 calls the fetch with withCache true and 1
     * with withCache false. A missing or non-numeric value makes parseInt throw
     * NumberFormatException, which is itself an IllegalArgumentException, and any other number is
     * rejected explicitly.
     */
    private Cursor queryAuthPrefs(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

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

        final boolean withCache;
        int refresh_flg = Integer.parseInt(uri.getQueryParameter("refresh_flg"));
        switch (refresh_flg) {
        case 0:
            withCache = true;
            break;
        case 1:
            withCache = false;
            break;
        default:
            throw new IllegalArgumentException("refresh_flg");
        }

        MatrixCursor result;
        result = new MatrixCursor(new String[] {
                "result",
                "status_code",
                "auth_preference_list",
                "credentials"
        });

        try {
            List<AuthPreference> auth_preferences = MultiCloudUtil2.fetchAuthPreferences(getContext(), withCache);

            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            // The TypeToken hands Gson the declared List<AuthPreference> type for the whole list,
            // and serializeNulls keeps empty fields as JSON nulls.
            String auth_preference_list = gson.toJson(auth_preferences,
                    new TypeToken<List<AuthPreference>>() {
                    }.getType());

            // Read in the same try as the fetch, so every failure row below carries null for both
            // the list and the credentials.
            String credentials = JsCloudClient.getRawExtCredentials();

            result.addRow(new Object[] {
                0,
                null,
                auth_preference_list,
                credentials
            });
        } catch (MultiCloudUtil2.FailedToGetAuthPrefsException.Network e) {
            result.addRow(new Object[] {
                1,
                null,
                null,
                null
            });
        } catch (MultiCloudUtil2.FailedToGetAuthPrefsException.Unexpected e) {
            // Unexpected is not turned into a row; wrapping it makes query() record the failure
            // and rethrow it to the caller. Network failures map to 1, and error responses map to
            // 2 with their status.
            throw new RuntimeException(e);
        } catch (MultiCloudUtil2.FailedToGetAuthPrefsException.ErrorResponse e) {
            result.addRow(new Object[] {
                2,
                e.getStatusCode(),
                null,
                null
            });
        }

        return result;
    }

    /**
     * Starts ThumbnailUploadService and returns at once with a cursor that has no columns and no
     * rows, so the caller learns nothing about how the upload turns out. On Android 8.0 and later
     * ContextCompat.startForegroundService uses startForegroundService, and the started service
     * must then call startForeground soon or the system raises an error; on older versions it uses
     * plain startService.
     */
    private Cursor queryThumbnailUpload(Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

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

        Context context = getContext();
        ContextCompat.startForegroundService(context, new Intent(context, ThumbnailUploadService.class));

        return new MatrixCursor(new String[] {
        });
    }

    /**
     * Fetches the JS cloud meta list for an optional service_id and a required result_type of 0, 1
     * or 2, and returns it as Gson JSON in meta_data. A missing result_type makes parseInt throw
     * NumberFormatException. A missing service_id passes null to getMetaList, while a non-numeric
     * one throws. A null MetaData still counts as success, giving result 0 with a null meta_data.
     */
    private Cursor queryMetaList(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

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

        int result_type = Integer.parseInt(uri.getQueryParameter("result_type"));
        if (result_type != 0 && result_type != 1 && result_type != 2) {
            throw new IllegalArgumentException("result_type");
        }

        String serviceId_str = uri.getQueryParameter("service_id");
        Long serviceId = serviceId_str == null ? null : Long
                .parseLong(serviceId_str);

        MatrixCursor cursor = new MatrixCursor(new String[] {
                "result",
                "status_code",
                "meta_data"
        });

        JsCloudClient client = new JsCloudClient(getContext());
        try {
            MetaData metaData = client.getMetaList(serviceId, result_type);
            if (metaData == null) {
                cursor.addRow(new Object[] {
                        0,
                        null,
                        null
                });
                return cursor;
            } else {
                // Same Gson settings as the other JSON answers: nulls are kept as explicit JSON
                // nulls, and characters such as = and < stay literal in paths and names.
                String meta_data = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(metaData, new TypeToken<MetaData>() {
                }.getType());
                cursor.addRow(new Object[] {
                        0,
                        null,
                        meta_data
                });
                return cursor;
            }
        } catch (Exception e) {
            // HttpResponseException and IOException come through getMetaList's @SneakyThrows.
            if (e instanceof HttpResponseException) {
                cursor.addRow(new Object[] {
                        2,
                        ((HttpResponseException) e).getStatusCode(),
                        null
                });
            } else if (e instanceof IOException) {
                cursor.addRow(new Object[] {
                        1,
                        null,
                        null
                });
            } else {
                // Anything else is rethrown unchanged; an unchecked exception then reaches
                // query(), which records it.
                throw e;
            }
        }

        return cursor;
    }

	/*
	 * クラウドにあるファイルを表示できるようにするための ContentProvider
	 * 
	 */

	private Cursor downloadForViewer(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Requires device_id, which becomes a directory name, and meta_file JSON with a non-null
		// exServiceId and a fileType of 8 or 32. Result 0 comes with the absolute path of the
		// saved copy. Result 1 means no download directory or a communication failure, 2 carries a
		// cloud status code, and 3 covers a missing cloud API, a missing stored credential for the
		// service, or another CloudException.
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

		// パラメータを解析する
		String deviceId = uri.getQueryParameter("device_id");
		MetaFile metaFile = null;
		try {
			metaFile = GsonUtil.fromJson(uri.getQueryParameter("meta_file"), MetaFile.class);
		} catch (RuntimeException e) {
			// MetaFile の内容が正しくないからエラー
			throw new IllegalArgumentException("meta_file");
		}
		if (metaFile == null) {
			throw new IllegalArgumentException("meta_file");
		}
		// exServiceId selects the external service; both the API client and the credential lookup
		// below are built from it.
		if (metaFile.exServiceId == null) {
			throw new IllegalArgumentException("meta_file");
		}
		
		// ダウンロードの結果を格納する Cursor
		String[] columns = {
				"result",
				"status_code",
				"download_path"
		};
		MatrixCursor c = new MatrixCursor(columns);
		
		// バックアップファイルを格納するための場所を取得する
		File storageDir = getViewerDownloadDir(deviceId, metaFile.fileType);
		// Null means external storage or a folder under it could not be made. That check runs
		// before device_id is examined, so with no storage even a missing device_id returns result
		// 1 instead of throwing.
		if (storageDir == null) {
			c.addRow(new Object[] {
					1,
					null,
					null
			});
			return c;
		}
		
		// バックアップファイル名を作る
		String backupFileName = buildFileName(metaFile.localPath);
		// The name is the SHA-1 hex of the cloud localPath plus its extension, so the same cloud
		// file always maps to the same target, and a later download overwrites the earlier copy.
		// isInsideDirectory still confirms that the joined path stays under storageDir.
		File backupFile = new File(storageDir, backupFileName);
		if (!isInsideDirectory(storageDir, backupFile)) {
			throw new IllegalArgumentException("meta_file");
		}
		
		// 一時ファイルを作成する。ファイル名はバックアップファイルと同じ
		File tempFile = null;
		try {
			File tempDir = getTempDir();
			// The temp copy uses the same hashed name, so two downloads of the same file share one
			// temp path, while different files never collide.
			File tempCandidate = new File(tempDir, backupFileName);
			if (!isInsideDirectory(tempDir, tempCandidate)) {
				throw new IllegalArgumentException("meta_file");
			}
			tempFile = tempCandidate;
			if (tempFile.exists()) {
				// 一時ファイルが存在していたら削除する
				tempFile.delete();
			}
			
			// ダウンロードしている旨を通知する
			String title = null;
			String message = null;
			String targetName = null;
			String resultTitle = null;
			// Picks the notification texts for each type. targetName is the same folder name that
			// getViewerDownloadDir chose for the type, and the messages show it to the user.
			if (metaFile.fileType.intValue() == 8) {
				title = getContext().getString(R.string.message_image_downloading);
				targetName = "JSBViewer_picture";
				message = getContext().getString(R.string.message_during_storage, targetName);
				resultTitle = getContext().getString(R.string.message_image_download_completed);
			} else if (metaFile.fileType.intValue() == 32) {
				title = getContext().getString(R.string.message_movie_downloading);
				targetName = "JSBViewer_movie";
				message = getContext().getString(R.string.message_during_storage, targetName);
				resultTitle = getContext().getString(R.string.message_movie_download_completed);
			} else {
				throw new IllegalArgumentException("Invalid fileType:"
						+ metaFile.fileType);
			}
			// Shows indeterminate progress with max 0 until the first callback arrives. The tag is
			// the target's absolute path, which cancelNotification in the finally block uses to
			// remove this same notification.
			showProgressNotification(getContext(), backupFile.getAbsolutePath(), 0, 0, title, message, true);
			
			// クラウドからダウンロードする
			// ダウンロード中の進捗を通知する
			final String backupFileAbsolutePath = backupFile.getAbsolutePath();
			// Copied into final locals for the anonymous listener. Progress is computed against
			// the size recorded in metaFile, not against the totalSize the listener receives.
			final long fileSize = metaFile.fileSize;
			final String title_final = title;
			final String message_final = message;
			CloudApi cloudApi = null;
			// Both failures are swallowed and leave cloudApi null, which falls through to result 3
			// below. The preferences are fetched with withCache false before the client is
			// created.
			try {
				// 認証情報を更新
				MultiCloudUtil2.fetchAuthPreferences(getContext(), false);
				cloudApi = MultiCloudUtil2.createCloudApi(getContext(), metaFile.exServiceId.longValue());
			} catch (MultiCloudUtil2.FailedToCreateDBoxClientException e) {
			} catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
			}
			
			boolean updateState = false;
			if (cloudApi != null) {
				String serviceId = Long.toString(metaFile.exServiceId.longValue());
				// The credential map is keyed by the service id written as a decimal string; a
				// missing entry also leaves updateState false and yields result 3.
				CredentialInfo info = JsCloudClient.getExtCredentials().get(serviceId);
				if (info != null) {
					CloudFile cloudFile = CloudServiceUtil.createCloudFile(info.serviceType, metaFile);
					// Blocks until the transfer ends. Each progress callback reposts the
					// notification with the same tag and id, so it updates in place instead of
					// stacking.
					cloudApi.downloadAndReAuth(
							cloudFile, 
							tempFile, 
							new OnCloudProgressUpdateListener() {
								@Override
								public void onProgressUpdate(long downloadedSize,
										long totalSize) {
									showProgressNotification(
											getContext(), 
											backupFileAbsolutePath,
											calculatePercent(downloadedSize, fileSize),
											100,
											title_final, 
											message_final, 
											false);
								}
							}
					);
					
					// backupFile is copied over only after the transfer into tempFile has
					// returned, so a failure during the transfer itself leaves the target
					// untouched.
					IoUtils.copyFile(tempFile, backupFile, 1024 * 1024);
					updateState = true;
				}
			}

			if (updateState) {
				FileStateUtil.updateFileState(getContext(), backupFile, true);
				
				// ダウンロードした旨を通知する
				Intent viewIntent = createViewIntent(metaFile.fileType.intValue(), backupFile, getContext());
				PendingIntent viewPendingIntent = null;
				if (viewIntent != null) {
					viewPendingIntent = PendingIntent.getActivity(getContext(), 0, viewIntent, 0);
				}
				showCompletedNotification(
						getContext(), 
						backupFile.getAbsolutePath(), 
						resultTitle, 
						getContext().getString(R.string.message_file_saved, targetName), 
						viewPendingIntent);
				
				// ダウンロードが完了した旨
				c.addRow(new Object[] {
						0,
						null,
						backupFile.getAbsolutePath()
				});
			} else {
				// Reached when no cloud API or no credential was found. No exception is involved,
				// so the cause is not reported beyond result 3.
				c.addRow(new Object[] {
						3,
						null,
						null
				});
			}
		} catch (IOException e) {
			// ネットワークエラーやサーバエラーの場合
			c.addRow(new Object[] {
					1,
					null,
					null
			});
		} catch (CloudIllegalStatusCodeException e) {
			// サービスが対応していないステータスコードを返した場合
			c.addRow(new Object[] {
					2,
					e.getStatusCode(),
					null
			});
		} catch (CloudIOException e) {
			// クラウド API 周りで IO エラーが発生した場合
			c.addRow(new Object[] {
					1,
					null,
					null
			});
		} catch (CloudException e) {
			// クラウド周りでエラーが発生した場合
			c.addRow(new Object[] {
					3,
					null,
					null
			});
		} finally {
			// 一時ファイルを削除し、ダウンロードしている旨のステータスバーの通知を解除する
			if (tempFile != null && tempFile.exists()) {
				// Runs on every exit, including an IllegalArgumentException thrown inside the try.
				// The cancel below targets only the progress id, so a completed notification
				// posted under NOTIFY_ID_STARTED_ACTIVITY stays.
				tempFile.delete();
			}
			cancelNotification(getContext(), backupFile.getAbsolutePath());
		}
		
		return c;
	}
	
	/**
	 * Compares canonical paths, which resolve .. and symbolic links, and requires the target to
	 * start with the directory plus a separator. For a directory /s/dl, /s/dl/ab.jpg passes,
	 * /s/dl/../x becomes /s/x and fails, and /s/dlx fails because of the added separator. The
	 * directory itself also fails. An IOException while resolving counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	

    /**
     * 元の拡張子を残したハッシュ化ファイル名を作る
     */
    private String buildFileName(String keyword) {
        // For a keyword ending in .jpg the result is the SHA-1 hex of the whole keyword followed
        // by .jpg. When the extension is empty, only the hex string is returned, with no trailing
        // dot.
        String ext = FileUtils.getExtension(keyword);
        String encodedKeyword = HashUtil.sha1HexString(keyword);
        if (ext.isEmpty()) {
            return encodedKeyword;
        } else {
            return encodedKeyword + '.' + ext;
        }
    }

    /**
     * Builds the tap action for a completed download. The MIME type comes from the file itself and
     * falls back on the fileType code: 8 image, 16 audio, 32 video, 128 text; any other code
     * throws IllegalStateException. On Android 7.0 and later the file is shared through the app's
     * FileProvider authority, because the platform rejects file URIs passed to other apps there;
     * earlier versions use a file URI.
     */
    private Intent createViewIntent(int i, File file, Context context) {
        String mimeType = FileUtils.getMimeType(file);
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
        // The ACTION_VIEW intent only tests whether some viewer exists. What is returned is an
        // explicit intent for MediaViewerLauncherActivity with the same data and type, or null
        // when nothing can view the file.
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
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the DEFAULT category,
        // which are the ones an implicit startActivity can reach.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Progress and completion use separate ids, and the file path serves as the tag, so
     * cancelNotification removes only the progress notification for that one file.
     */
    private static final int NOTIFY_ID_STARTING_ACTIVITY = 20000007;
    private static final int NOTIFY_ID_STARTED_ACTIVITY = 20000008;
    /**
     * Both notification kinds use this channel; on Android 8.0 and later the system does not show
     * notifications posted to a channel that has not been created.
     */
    private static final String CHANNEL_ID_DEFAULT = "channel_id_default";

    /**
     * Integer percentage, truncated: 512 of 2048 bytes gives 51200 / 2048 = 25. A zero total, as
     * when a null fileSize becomes 0 in queryCharge, returns 0 instead of dividing by zero. A
     * count past the total gives more than 100.
     */
    private static int calculatePercent(long bytesSoFar, long bytesTotal) {
        if (bytesTotal == 0) {
            return 0;
        }
        return (int) (bytesSoFar * 100 / bytesTotal);
    }

    /**
     * Posts or replaces the progress notification for tag. The parameter named resultText becomes
     * the ticker and content title, and the one named title becomes the content text. With
     * autoCancel false a tap does not dismiss it, and while indeterminate is true the max and
     * progress values are ignored.
     */
    private static void showProgressNotification(Context context, String tag, int progress,
                                          int max, String resultText, String title,
                                          boolean indeterminate) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT)
                .setSmallIcon(R.drawable.ic_stat_jsbv_icon)
                .setTicker(resultText)
                .setContentTitle(resultText)
                .setContentText(title)
                .setAutoCancel(false)
                .setWhen(0L)
                .setProgress(max, progress, indeterminate);
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.notify(tag, NOTIFY_ID_STARTING_ACTIVITY, builder.build());
    }

    /**
     * Posts under its own id with the same tag, so it sits beside the progress notification until
     * that one is cancelled. A tap dismisses it and fires the pending intent, if there is one. The
     * parameter named file becomes the ticker and content title.
     */
    private void showCompletedNotification(Context context, String tag, String file, String title, PendingIntent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT)
                .setSmallIcon(R.drawable.ic_stat_jsbv_icon)
                .setTicker(file)
                .setContentTitle(file)
                .setContentText(title)
                .setAutoCancel(true)
                .setContentIntent(intent);

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.notify(tag, NOTIFY_ID_STARTED_ACTIVITY, builder.build());
    }

    private void cancelNotification(Context context, String tag) {
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        // Cancels only the progress notification for this tag.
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

        // Same parsing rules as downloadForViewer: a parse failure, a null object or a null
        // exServiceId each raise IllegalArgumentException before any network call.
        MetaFile metaFile;
        try {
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

        MatrixCursor cursor = new MatrixCursor(new String[] { "result", "status_code" });
        CloudApi cloudApi = null;
        try {
            // The preferences are refreshed without cache first. A failure to create the client is
            // swallowed and then caught by the null check below, while a failure to get the
            // preferences returns 3 at once; both produce the same row.
            MultiCloudUtil2.fetchAuthPreferences(getContext(), false);
            cloudApi = MultiCloudUtil2.createCloudApi(getContext(), metaFile.exServiceId);
        } catch (MultiCloudUtil2.FailedToCreateDBoxClientException e) {
        } catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
            cursor.addRow(new Object[] { 3, null });
            return cursor;
        }
        if (cloudApi == null) {
            cursor.addRow(new Object[] { 3, null });
            return cursor;
        }

        // The entry supplies the serviceType that createCloudFile needs; without it the handler
        // stops with 3.
        CredentialInfo extCredentials = JsCloudClient.getExtCredentials().get(Long.toString(metaFile.exServiceId));
        if (extCredentials == null) {
            cursor.addRow(new Object[] { 3, null });
            return cursor;
        }
        CloudFile cloudFile = CloudServiceUtil.createCloudFile(
                extCredentials.serviceType,
                metaFile
        );
        try {
            cloudApi.removeFileAndReAuth(cloudFile);
            cursor.addRow(new Object[] { 0, null });
            return cursor;
        } catch (Exception e) {
            // The Cloud*Exceptions come through removeFileAndReAuth's @SneakyThrows.
            if (e instanceof CloudIOException) {
                cursor.addRow(new Object[] { 1, null });
                return cursor;
            } else if (e instanceof CloudIllegalStatusCodeException) {
                cursor.addRow(new Object[] { 2, ((CloudIllegalStatusCodeException) e).getStatusCode() });
                return cursor;
            } else if (e instanceof CloudException) {
                cursor.addRow(new Object[] { 3, null });
                return cursor;
            }
            // Anything else, including a RuntimeException, is rethrown and recorded by query().
            throw e;
        }
    }

	/**
	 * Nothing is set up at creation. Every handler builds its clients and models per call, and the
	 * only state kept between calls is the static matcher and the column lists.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}
	
	/*
	 * JSバックアップクラウドにあるメディアファイルを表示できるようにダウンロードする
	 * uriのクエリパラメータ backup_media_file に、メディアファイルをJSONにした文字列を渡す
	 * 戻り値Cursorのカラムは[result],[status_code],[download_path]
	 */
	private Cursor queryCharge(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Serves js_backup_cloud/download/v1. It requires device_id, a numeric charge_account_id,
		// and backup_media_file JSON with backupMediaFileId and fileType set. Both parses share
		// one catch, so a missing or bad charge_account_id is also reported as
		// IllegalArgumentException("backup_media_file"). The steps mirror downloadForViewer, with
		// JS3Model supplying the file instead of a cloud API. The row reports 0 with the saved
		// path, 1 for missing storage or an IOException, and 2 with the status from
		// JS3ServerException.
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

		// パラメータを解析する
		String deviceId = uri.getQueryParameter("device_id");
		long chargeAccountId;
		BackupChunk mediaFile;
		try {
			chargeAccountId = Long.parseLong(uri.getQueryParameter("charge_account_id"));
			mediaFile = GsonUtil.fromJson(uri.getQueryParameter("backup_media_file"), BackupChunk.class);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("backup_media_file");
		}
		if (mediaFile == null || mediaFile.backupMediaFileId == null || mediaFile.fileType == null) {
			throw new IllegalArgumentException("backup_media_file");
		}

		MatrixCursor c = new MatrixCursor(new String[] {
				"result",
				"status_code",
				"download_path"
		});
		File storageDir = getViewerDownloadDir(deviceId, mediaFile.fileType);
		if (storageDir == null) {
			c.addRow(new Object[] { 1, null, null });
			return c;
		}
		String backupFileName = buildFileName(mediaFile.localPath);
		File backupFile = new File(storageDir, backupFileName);
		if (!isInsideDirectory(storageDir, backupFile)) {
			throw new IllegalArgumentException("backup_media_file");
		}

		File tempFile = null;
		JS3Model model = null;
		try {
			File tempDir = getTempDir();
			File tempCandidate = new File(tempDir, backupFileName);
			if (!isInsideDirectory(tempDir, tempCandidate)) {
				throw new IllegalArgumentException("backup_media_file");
			}
			tempFile = tempCandidate;
			if (tempFile.exists()) {
				tempFile.delete();
			}

			// ダウンロードしている旨を通知する (getViewerDownloadDir accepts only the types 8 and 32)
			final boolean picture = mediaFile.fileType.intValue() == 8;
			final String title = getContext().getString(picture
					? R.string.message_image_downloading : R.string.message_movie_downloading);
			String targetName = picture ? "JSBViewer_picture" : "JSBViewer_movie";
			final String message = getContext().getString(R.string.message_during_storage, targetName);
			String resultTitle = getContext().getString(picture
					? R.string.message_image_download_completed : R.string.message_movie_download_completed);
			final String backupFileAbsolutePath = backupFile.getAbsolutePath();
			// A null fileSize becomes 0, for which calculatePercent always returns 0, so the
			// determinate bar then stays at zero until the notification is cancelled.
			final long fileSize = mediaFile.fileSize == null ? 0L : mediaFile.fileSize.longValue();
			showProgressNotification(getContext(), backupFileAbsolutePath, 0, 0, title, message, true);

			// クラウドからダウンロードする (the callback gets the bytes received so far)
			model = new JS3Model();
			model.isDeviceIdMissing(getContext());
			// tempFile, the account id and the file id are handed to uploadFile. Once it returns,
			// tempFile is copied over backupFile and marked through FileStateUtil, in the same
			// order as downloadForViewer.
			model.uploadFile(tempFile, chargeAccountId, mediaFile.backupMediaFileId.longValue(),
					new JS3IdCallback() {
						@Override
						public void onIdReceived(long downloadedSize) {
							showProgressNotification(getContext(), backupFileAbsolutePath,
									calculatePercent(downloadedSize, fileSize), 100, title, message, false);
						}
					});
			IoUtils.copyFile(tempFile, backupFile, 1024 * 1024);
			FileStateUtil.updateFileState(getContext(), backupFile, true);

			// ダウンロードした旨を通知する
			Intent viewIntent = createViewIntent(mediaFile.fileType.intValue(), backupFile, getContext());
			PendingIntent viewPendingIntent = null;
			if (viewIntent != null) {
				viewPendingIntent = PendingIntent.getActivity(getContext(), 0, viewIntent, 0);
			}
			showCompletedNotification(getContext(), backupFileAbsolutePath, resultTitle,
					getContext().getString(R.string.message_file_saved, targetName), viewPendingIntent);
			c.addRow(new Object[] { 0, null, backupFileAbsolutePath });
		} catch (IOException e) {
			c.addRow(new Object[] { 1, null, null });
		} catch (JS3ServerException e) {
			c.addRow(new Object[] { 2, e.getStatusCode(), null });
		} finally {
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
			cancelNotification(getContext(), backupFile.getAbsolutePath());
			// The model is created inside the try, so this null check covers failures before that
			// point, such as a rejected temp path.
			if (model != null) {
				model.closeChargeApi();
			}
		}
		return c;
	}

	private Cursor queryMediaFileDownload(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// Serves js_backup_cloud/delete/v1. It passes the numeric backup_media_file_id to
		// JS3Model.updateChargeItemId and reports 0 when the call returns, 3 for
		// JS3ChargeAccountDeletedException, 1 for IOException, and 2 with the server status. The
		// id is parsed before the try, so a missing or non-numeric value throws
		// NumberFormatException to the caller.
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

		Long backupMediaFileId = Long.parseLong(uri.getQueryParameter("backup_media_file_id"));
		MatrixCursor result = new MatrixCursor(new String[] {
			"result",
			"status_code",
		});
		JS3Model model = null;
		try {
			model = new JS3Model();
			model.isDeviceIdMissing(getContext());
			model.updateChargeItemId(backupMediaFileId);
			result.addRow(new Object[] {
					0,
					null,
			});
		} catch (JS3Model.JS3ChargeAccountDeletedException e) {
			result.addRow(new Object[] {
					3,
					null,
			});
		} catch (IOException e) {
			result.addRow(new Object[] {
					1,
					null,
			});
		} catch (JS3ServerException e) {
			result.addRow(new Object[] {
					2,
					e.getStatusCode(),
			});
		} finally {
			if (model != null) {
				model.closeChargeApi();
			}
		};
		return result;
	}
	
	private Cursor queryBackupList(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {
		// Returns, as one JSON string in body, the catalog list from
		// JS3RestoreModel.clearTempChargeAccount after chargeListToJson has converted it. Errors
		// follow the same mapping as queryMediaFileDownload, with 3 for a deleted charge account.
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
		
		MatrixCursor cursor = new MatrixCursor(new String[] {
			"result",
			"status_code",
			"body",
		});
		JS3RestoreModel model = null;
		try {
			model = new JS3RestoreModel();
			model.isDeviceIdMissing(getContext());
			List<CatalogDto> catalogList = model.clearTempChargeAccount();
			// toString on the json-simple array produces the JSON text, with each catalog's
			// backups and media files nested inside it.
			String body = chargeListToJson(catalogList).toString();
			cursor.addRow(new Object[] {
					0,
					null,
					body,
			});
		} catch (JS3Model.JS3ChargeAccountDeletedException e) {
			cursor.addRow(new Object[] {
					3,
					null,
					null,
			});
		} catch (IOException e) {
			cursor.addRow(new Object[] {
					1,
					null,
					null,
			});
		} catch (JS3ServerException e) {
			cursor.addRow(new Object[] {
					2,
					e.getStatusCode(),
					null,
			});
		} finally {
			if (model != null) {
				model.closeChargeApi();
			}
		}
		
		return cursor;
	}
	
	private Cursor queryLocalLastBackup(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {
		
		// Reads history from the database opened by getDatabase(false) and reports the first entry
		// of group 14: last_backup_result is 0 when its resultFlag is 0, and last_backup_time is
		// its startDatetime. With no history, the single row holds two nulls. Which entry counts
		// as last depends on the order in which HistoryDao returns them.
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

		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
		List<HistoryDto> historyList = HistoryDao.findHistoriesByGroup(db, 14);
		Integer lastBackupResult = null;
		Long lastBackupTime = null;
		if (historyList.size() != 0) {
			HistoryDto lastHistory = historyList.get(0);
			// Every nonzero flag, whatever its value, is reported as 1.
			lastBackupResult = lastHistory.resultFlag == 0 ? 0 : 1;
			lastBackupTime = lastHistory.startDatetime;
		}

		MatrixCursor cursor = new MatrixCursor(new String[] {
				"last_backup_result",
				"last_backup_time",
		});
		cursor.addRow(new Object[] {
				lastBackupResult,
				lastBackupTime,
		});

		return cursor;
	}
	
	private Cursor queryRemoteLastBackup(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {
		
		// Same as queryLocalLastBackup, but reads the database from getDatabase(true) and looks at
		// all histories rather than one group.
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

		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
		List<HistoryDto> historyList = HistoryDao.findAllHistories(db);
		Integer lastBackupResult = null;
		Long lastBackupTime = null;
		if (historyList.size() != 0) {
			HistoryDto lastHistory = historyList.get(0);
			lastBackupResult = lastHistory.resultFlag == 0 ? 0 : 1;
			lastBackupTime = lastHistory.startDatetime;
		}

		MatrixCursor cursor = new MatrixCursor(new String[] {
				"last_backup_result",
				"last_backup_time",
		});
		cursor.addRow(new Object[] {
				lastBackupResult,
				lastBackupTime,
		});

		return cursor;
	}
	
	private Cursor queryMediaFileExists(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// Answers whether the JS cloud meta list, fetched with result type 2 for the optional
		// service_id, holds at least one file of type 8. The scan stops at the first match. A null
		// MetaData or no match gives exist false with result 0, while failures leave exist null
		// with result 1 or 2, as in queryMetaList.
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

		String serviceIdParam = uri.getQueryParameter("service_id");
		Long serviceId = (serviceIdParam == null) ? null : Long.valueOf(
				Long.parseLong(serviceIdParam));
		MatrixCursor result = new MatrixCursor(new String[] {
			"result",
			"status_code",
			"exist",
		});
		JsCloudClient client = new JsCloudClient(getContext());
		try {
			// Integer.valueOf(2) is the same result_type 2 that queryMetaList accepts from its
			// callers.
			MetaData metaData = client.getMetaList(serviceId, Integer.valueOf(2));
			if (metaData == null) {
				result.addRow(new Object[] {
						0,
						null,
						false,
				});
			} else {
				for (MetaFile f : metaData.fileList) {
					// file type 8 is a picture
					if (f.fileType == 8) {
						result.addRow(new Object[] {
								0,
								null,
								true,
						});
						return result;
					}
				}
				result.addRow(new Object[] {
						0,
						null,
						false,
				});
			}
		} catch (Exception e) {
			// HttpResponseException and IOException come through getMetaList's @SneakyThrows.
			if (e instanceof HttpResponseException) {
				result.addRow(new Object[] {
						2,
						((HttpResponseException) e).getStatusCode(),
						null,
				});
			} else if (e instanceof IOException) {
				result.addRow(new Object[] {
						1,
						null,
						null,
				});
			} else {
				throw e;
			}
		}
		return result;
	}
	
	private Cursor queryMediaFileExistsInList(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {
		
		// Asks the same question as queryMediaFileExists, but of the JS3 catalog list: exist is
		// true when any BackupChunk in any catalog's catalogItems has file type 8. A null catalog
		// list gives false with result 0, and error rows follow the JS3 mapping of
		// queryBackupList.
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
		
		MatrixCursor cursor = new MatrixCursor(new String[] {
			"result",
			"status_code",
			"exist",
		});
		
		JS3RestoreModel model = null;
		try {
			model = new JS3RestoreModel();
			model.isDeviceIdMissing(getContext());
			List<CatalogDto> catalogList = model.clearTempChargeAccount();
			boolean exists = false;
			if (catalogList != null) {
				for (CatalogDto catalog : catalogList) {
					for (BackupChunk chunk : catalog.catalogItems) {
						// file type 8 is a picture
						if (chunk.fileType == 8) {
							exists = true;
							// This break only leaves the chunk loop; the check after the loop ends
							// the catalog loop as well.
							break;
						}
					}
					if (exists) {
						break;
					}
				}
				cursor.addRow(new Object[] {
						0,
						null,
						exists
				});
			} else {
				cursor.addRow(new Object[] {
						0,
						null,
						false,
				});
			}

		} catch (JS3Model.JS3ChargeAccountDeletedException e) {
			cursor.addRow(new Object[] {
					3,
					null,
					null,
			});
		} catch (IOException e) {
			cursor.addRow(new Object[] {
					1,
					null,
					null,
			});
		} catch (JS3ServerException e) {
			cursor.addRow(new Object[] {
					2,
					e.getStatusCode(),
					null,
			});
		} finally {
			if (model != null) {
				model.closeChargeApi();
			}
		}
		
		return cursor;
	}
	
	/**
	 * Copies each BackupChunk into a JSONObject whose keys match the field names, writing absent
	 * values as JSON null. These keys make up part of the body that queryBackupList returns, so
	 * renaming one changes what callers receive.
	 */
	private JSONArray backupMediaFileListToJson(List<BackupChunk> backupChunkList) {
		JSONArray backupFileList = new JSONArray(); // List<BackupChunk>
		for (BackupChunk backup : backupChunkList) {
			JSONObject backupFile = new JSONObject();
			backupFile.put("backupMediaFileId", backup.backupMediaFileId);
			backupFile.put("localPath", backup.localPath);
			backupFile.put("fileType", backup.fileType);
			backupFile.put("fileName", backup.fileName);
			backupFile.put("productionDate", backup.productionDate);
			backupFile.put("fileSize", backup.fileSize);
			backupFile.put("contentType", backup.contentType);
			backupFile.put("fileHash", backup.fileHash);
			backupFile.put("thumbnailData", backup.thumbnailData);
			backupFile.put("metaData1", backup.metaData1);
			backupFile.put("metaData2", backup.metaData2);
			backupFile.put("metaData3", backup.metaData3);
			backupFile.put("metaData4", backup.metaData4);
			backupFile.put("metaData5", backup.metaData5);
			backupFile.put("metaData6", backup.metaData6);
			backupFile.put("metaData7", backup.metaData7);
			backupFile.put("metaData8", backup.metaData8);
			backupFile.put("metaData9", backup.metaData9);
			backupFile.put("metaData10", backup.metaData10);
			backupFile.put("deleteFlag", backup.deleteFlag);
			backupFile.put("backupMediaUri", backup.backupMediaUri);
			backupFile.put("directFlag", backup.directFlag);
			backupFile.put("restFromId", backup.restFromId);
			backupFileList.add(backupFile);
		}
		return backupFileList;
	}
	
	/**
	 * Maps each PurchaseItemDto to the keys of a backup file entry. The keys differ from the field
	 * names, for example item.code is written as fileName and item.note as fileHash, so the pairs
	 * here decide which value lands under which key.
	 */
	private JSONArray backupFileListToJson(List<PurchaseItemDto> purchaseItemList) {
		JSONArray backupFileList = new JSONArray(); // List<PurchaseItemDto>
		for (PurchaseItemDto item: purchaseItemList) {
			JSONObject backupFile = new JSONObject();
			backupFile.put("backupFileId", item.itemId);
			backupFile.put("backupId", item.purchaseId);
			backupFile.put("fileName", item.code);
			backupFile.put("fileSize", item.amount);
			backupFile.put("contentType", item.label);
			backupFile.put("fileHash", item.note);
			backupFileList.add(backupFile);
		}
		return backupFileList;
	}
	
	/**
	 * Maps each PurchaseDto to a backup entry under key names that differ from its fields, and
	 * nests its items under backupFileList through backupFileListToJson.
	 */
	private JSONArray backupListToJson(List<PurchaseDto> purchaseList) {
		JSONArray backupList = new JSONArray(); // List<PurchaseDto>
		for (PurchaseDto purchase: purchaseList) {
			JSONObject backup = new JSONObject();
			backup.put("backupId", purchase.recordId);
			backup.put("deviceId", purchase.name);
			backup.put("userToken", purchase.description);
			backup.put("insertDatetime", purchase.startTime);
			backup.put("expired", purchase.endTime);
			backup.put("backupFileCount", purchase.quantity);
			backup.put("backupCapacity", purchase.amount);
			backup.put("backupFileList", backupFileListToJson(purchase.items));
			backupList.add(backup);
		}
		return backupList;
	}
	
	/**
	 * Builds the top level of the body JSON: one object per CatalogDto, with chargeId, expired,
	 * accountId, deviceId and deviceName taken from name, sequence, total, type and summary, plus
	 * the nested backupList and backupMediaFileList arrays. The list and its nested lists must be
	 * non-null, because the for-each loops iterate them directly.
	 */
	private JSONArray chargeListToJson(List<CatalogDto> catalogList) {
		JSONArray json = new JSONArray(); // List<CatalogDto>
		for (CatalogDto catalogDto: catalogList) {
			JSONObject catalog = new JSONObject();
			catalog.put("chargeId", catalogDto.name);
			catalog.put("expired", catalogDto.sequence);
			catalog.put("accountId", catalogDto.total);
			catalog.put("deviceId", catalogDto.type);
			catalog.put("deviceName", catalogDto.summary);
			catalog.put("backupList", backupListToJson(catalogDto.purchases));
			catalog.put("backupMediaFileList", backupMediaFileListToJson(catalogDto.catalogItems));
			json.add(catalog);
		}
		return json;
	}

	/**
	 * Every write is refused. The package check runs first, so a caller that fails it sees
	 * SecurityException and one that passes sees UnsupportedOperationException, whatever the uri.
	 * Unlike query(), these exceptions are not passed to CrashReporter.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!PackageSignatureVerifier.isTrustedPackage(getContext(), getCallingPackageName(getContext()))) {
			throw new SecurityException("The calling application is not a partner app");
		}
		throw new UnsupportedOperationException(
				"Unsupported path : " + uri.getPath());
	}

	/**
	 * Same as insert: the package check, then UnsupportedOperationException for every uri.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (!PackageSignatureVerifier.isTrustedPackage(getContext(), getCallingPackageName(getContext()))) {
			throw new SecurityException("The calling application is not a partner app");
		}
		throw new UnsupportedOperationException(
				"Unsupported path : " + uri.getPath());
	}

	/**
	 * Same as insert: the package check, then UnsupportedOperationException for every uri.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!PackageSignatureVerifier.isTrustedPackage(getContext(), getCallingPackageName(getContext()))) {
			throw new SecurityException("The calling application is not a partner app");
		}
		throw new UnsupportedOperationException(
				"Unsupported path : " + uri.getPath());
	}

	/**
	 * getType also refuses every uri, so no caller can learn a MIME type from this provider.
	 */
	@Override
	public String getType(Uri uri) {
		if (!PackageSignatureVerifier.isTrustedPackage(getContext(), getCallingPackageName(getContext()))) {
			throw new SecurityException("The calling application is not a partner app");
		}
		throw new UnsupportedOperationException(
				"Unsupported path : " + uri.getPath());
	}

	/**
	 * On Android 4.4 and later the framework's getCallingPackage supplies the name. On older
	 * versions the caller's pid is matched against the running processes and the last entry of
	 * that process's package list is taken. No match, or a null process list, returns null, and
	 * that null is what the package check then receives.
	 */
	private String getCallingPackageName(Context context) {
		String callingPackageName = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			callingPackageName = super.getCallingPackage();
		} else {
			// Before KitKat, look up the caller's process by its pid
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			int pid = Binder.getCallingPid();
			if (list != null) {
				for (ActivityManager.RunningAppProcessInfo process : list) {
					if (process.pid == pid) {
						// A process can host several packages, so the name chosen depends on the
						// order of pkgList.
						callingPackageName = process.pkgList[process.pkgList.length - 1];
						break;
					}
				}
			}
		}
		return callingPackageName;
	}

	/**
	 * Resolves jsbackup/download/<dirName>/JSBViewer_picture for type 8, or JSBViewer_movie for
	 * type 32, and creates it if needed. dirName comes straight from the device_id parameter, so
	 * it must stay under the download directory: a value such as ../x is rejected, and so is an
	 * empty one, which resolves to the download directory itself. A null dirName and any other
	 * type are rejected too. Null is returned when a directory cannot be made.
	 */
	private File getViewerDownloadDir(String dirName, Integer fileType) {
		File downloadDir = getDownloadDir();
		if (downloadDir == null) {
			return null;
		}
		if (dirName == null) {
			throw new IllegalArgumentException("device_id");
		}
		File baseDir = new File(downloadDir, dirName);
		if (!isInsideDirectory(downloadDir, baseDir)) {
			throw new IllegalArgumentException("device_id");
		}
		String typeDirName;
		if (fileType.intValue() == 8) {
			typeDirName = "JSBViewer_picture";
		} else {
			if (fileType.intValue() != 32) {
				throw new IllegalArgumentException("Invalid fileType:" + fileType);
			}
			typeDirName = "JSBViewer_movie";
		}
		File dir = new File(baseDir, typeDirName);
		if (dir.isDirectory()) {
			return dir;
		}
		// mkdirs also creates the device folder that sits between the base folder and the type
		// folder.
		if (dir.mkdirs()) {
			return dir;
		}
		// another process may have created it in the meantime
		if (dir.isDirectory()) {
			return dir;
		}
		return null;
	}

	/**
	 * Creates and returns jsbackup/download under the primary external storage, or null when that
	 * storage reports no directory or the folder cannot be made; getViewerDownloadDir passes the
	 * null on, and the download handlers turn it into result 1.
	 */
	private File getDownloadDir() {
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if (externalStorageDirectory == null) {
			return null;
		}
		File dir = new File(externalStorageDirectory, "jsbackup/download");
		if (dir.isDirectory()) {
			return dir;
		}
		if (dir.mkdirs()) {
			return dir;
		}
		// another process may have created it in the meantime
		if (dir.isDirectory()) {
			return dir;
		}
		return null;
	}

	/**
	 * Same pattern as getDownloadDir, for jsbackup/temp, where each download lands under its
	 * target's hashed name before being copied into place.
	 */
	private File getTempDir() {
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if (externalStorageDirectory == null) {
			return null;
		}
		File dir = new File(externalStorageDirectory, "jsbackup/temp");
		if (dir.isDirectory()) {
			return dir;
		}
		if (dir.mkdirs()) {
			return dir;
		}
		// another process may have created it in the meantime
		if (dir.isDirectory()) {
			return dir;
		}
		return null;
	}

	/**
	 * Shows progress notifications at most once per interval.
	 */
	private static class ProgressNotifier {
		/**
		 * Starts at zero, so the first call posts as long as interval is smaller than the current
		 * epoch time in milliseconds.
		 */
		private long lastNotifiedTime = 0L;
		private final long interval;

		ProgressNotifier(long interval) {
			this.interval = interval;
		}

		public void notifyProgress(Context context, String title, long current, long total,
				String message, String detail, boolean ongoing) {
			long currentTimeMillis = System.currentTimeMillis();
			// Strict comparison: with interval 500 and a post at time 1000, calls at 1300 and 1500
			// are skipped and a call at 1501 posts. The argument named title becomes the
			// notification tag, message becomes the visible title, and ongoing is passed as
			// indeterminate.
			if (lastNotifiedTime + interval < currentTimeMillis) {
				JsBackupViewerProvider.showProgressNotification(context, title,
						JsBackupViewerProvider.calculatePercent(current, total), 100, message, detail, ongoing);
				// Updated only when a post happens, so skipped calls do not push the next post
				// further back.
				lastNotifiedTime = currentTimeMillis;
			}
		}
	}
}
