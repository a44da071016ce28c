package jp.co.milarix.backup.provider;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.c;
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

/**
 * Content provider serving account state and cloud operations to partner apps through query()
 * only. Each path replies with a MatrixCursor, holding either the requested columns or a fixed
 * result/status_code layout. In that layout 0 means success, 1 an IOException, 2 an HTTP error
 * response with its code in status_code, and 3 a request refused by the server or by local state.
 */
public class JsBackupViewerProvider extends ContentProvider  {

    /**
     * Each code must be unique, because query() dispatches on the value uriMatcher returns.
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
     * With NO_MATCH as the root code, any unregistered path reaches the default branch in query()
     * and throws UnsupportedOperationException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // All paths share one authority. The trailing v1/v2 segment is part of the exact path, so
        // a new version needs its own addURI call and match code.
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
     * Projection whitelists for the three column-based paths. Any other column name makes the
     * query throw IllegalArgumentException.
     */
    private static final List<String> preferenceColumns = Collections.unmodifiableList(Arrays.asList(
            "devid",
            "token"
            ));

    private static final List<String> js3Columns = Collections.unmodifiableList(Arrays.asList(
            "device_id",
            "charge_id"
            ));

    private static final List<String> js3ProvColumns = Collections.unmodifiableList(Arrays.asList(
            "device_id",
            "charge_id",
            "prov_device_id"));

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        try {
            // The caller check runs before dispatch, so a non-partner caller gets
            // SecurityException even for an unknown path, never UnsupportedOperationException.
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
                    throw new UnsupportedOperationException("Unsupported path : " + uri.getPath());
            }
        } catch (RuntimeException e) {
            CrashReporter.recordException(e);
            throw e;
        }
    }

    /**
     * Returns exactly one row with devid and/or token in projection order. A null or empty
     * projection, or any selection, selectionArgs or sortOrder, is rejected. If no credential is
     * stored, the row still exists and holds nulls.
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

        // With a non-empty projection limited to the two whitelisted columns, this condition
        // always holds.
        JsCloudAuth.Credential cred = null;
        if (ArrayUtils.containsString(projection, "devid")
                || ArrayUtils.containsString(projection, "token")) {
            JsCloudAuth jsCloudAuth = new JsCloudAuth(getContext());
            cred = jsCloudAuth.loadCredential();
        }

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
            // Reached only if a column is added to preferenceColumns without a matching case here.
            default:
                throw new IllegalArgumentException();
            }
        }
        return result;
    }

    /**
     * Returns device_id and charge_id only when a charge id exists and media upload is allowed.
     * Otherwise the single row holds nulls, so "not charged" and "no charge id" look the same to
     * the caller.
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
            // The boolean result is not used. The call comes before hasChargeId() and the getters
            // below.
            js3Model.isDeviceIdMissing(getContext());

            if (js3Model.hasChargeId()) {
                Boolean mediaUploadable = js3Model.isMediaUploadable();
                // not cached yet: ask the charge server, up to three tries
                for (int i = 0; i < 3 && mediaUploadable == null; i++) {
                    try {
                        JS3Model.ProductChargeMap it = js3Model.getProductChargeMap();
                        // Upload is allowed when either charge 1 or charge 2 is held. The value is
                        // passed to setMediaUploadable, and the loop stops once it is non-null.
                        mediaUploadable = it.hasCharge(1) || it.hasCharge(2);
                        js3Model.setMediaUploadable(mediaUploadable);
                    } catch (Exception e) {
                        try {
                            // Any failure waits one second before the next try. Three failures
                            // block the calling thread for about three seconds on top of the
                            // request time.
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                        }
                    }
                }
                // A null value after three failed tries counts as not uploadable, so the ids are
                // withheld.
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

        // Unlike queryJs3Ids, the model is always built here, because prov_device_id needs it too.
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
                // Both ids are released together or not at all.
                if (mediaUploadable != null && mediaUploadable) {
                    deviceId = js3Model.getDeviceId();
                    chargeId = js3Model.getChargeId();
                }
            }
        }

        // prov_device_id does not depend on charge state. A caller may get it while device_id and
        // charge_id stay null. It is null unless the model reports provisioned.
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
     * Deletes one cloud media file by the id in the meta_file query parameter, a JSON MetaFile.
     * The projection must be null because the reply has fixed columns.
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
            // false from mediaDelete gives code 3, kept apart from transport failures (1) and HTTP
            // errors (2).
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
     * Code 3 when a charge id exists: account info is fetched only for devices without one. On
     * success jsbv_account holds the account as JSON.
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
                    .b()
                    .c()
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
            // Runs on every path, including exceptions not caught here.
            js3Model.closeChargeApi();
        }

        return cursor;
    }

    /**
     * Same result codes as queryMediaDelete: false from createTaskJsbv gives 3.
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
        // refresh_flg is required. A missing or non-numeric value throws NumberFormatException
        // from parseInt, which is itself an IllegalArgumentException.
        int refresh_flg = Integer.parseInt(uri.getQueryParameter("refresh_flg"));
        // 0 lets fetchAuthPreferences use its cache; 1 passes false. Any other number is rejected.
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

            Gson gson = new GsonBuilder().b().c().create();
            // The TypeToken gives Gson the generic list type, so elements are written as
            // AuthPreference.
            String auth_preference_list = gson.toJson(auth_preferences,
                    new TypeToken<List<AuthPreference>>() {
                    }.getType());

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
            // Unexpected failures are not turned into a result row. Wrapped in a RuntimeException,
            // they pass through the catch in query() and reach the caller.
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
     * Starts ThumbnailUploadService and returns at once with an empty cursor that has no columns.
     * The upload outcome is never reported through this path.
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
        c.a(context, new Intent(context, ThumbnailUploadService.class));

        return new MatrixCursor(new String[] {
        });
    }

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

        // result_type must be 0, 1 or 2. A missing or non-numeric value throws
        // NumberFormatException.
        int result_type = Integer.parseInt(uri.getQueryParameter("result_type"));
        if (result_type != 0 && result_type != 1 && result_type != 2) {
            throw new IllegalArgumentException("result_type");
        }

        // service_id is optional, and an absent value passes null to getMetaList. A non-numeric
        // value throws NumberFormatException.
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
            // A null MetaData still counts as success (0), with meta_data left null.
            if (metaData == null) {
                cursor.addRow(new Object[] {
                        0,
                        null,
                        null
                });
                return cursor;
            } else {
                String meta_data = new GsonBuilder().b().c().create().toJson(metaData, new TypeToken<MetaData>() {
                }.getType());
                cursor.addRow(new Object[] {
                        0,
                        null,
                        meta_data
                });
                return cursor;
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
        }

        return cursor;
    }
}
