/*
 * Decides which image-compression dialog to show after the user taps the compression button. A
 * first background task checks the purchased charges: if the account has a charge and the device
 * has an active chunk of file type 8, the enable confirmation opens, and a failure shows an error
 * message. Otherwise a second task searches the cloud metadata list for an active file type 8
 * entry for this device, which leads to the confirmation, an error message or a recommended-backup
 * dialog. onActivityResult then turns each dialog's answer into this activity's own result code
 * and extras and finishes.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3BackupModel;
import jp.co.milarix.backup.ui.activities.js3.JS3IOException;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;

public class CompressionActivity extends BaseDialogActivity2
		implements BaseDialogActivity2.DialogResultListener {

    private static final String TAG = CompressionActivity.class.getSimpleName();

    // 課金アカウントが削除された場合のエラーメッセージ
    private static final int DIALOG_REQUEST_JS3_ACCOUNT_DELETED = 87;

    /**
     * Dialog reporting a metadata load failure, with the HTTP status code passed in the
     * bundle_status_code argument.
     */
    private static final int DIALOG_REQUEST_METADATA_LOAD_ERROR = 103;

    /**
     * Used twice: as the dialog code for the no-connection error and as the request code for
     * RecommendedBackupDialogActivity. onPositiveResult and onActivityResult tell the two uses
     * apart only by which callback fires.
     */
    private static final int REQUEST_AVAILABLE_COMPRESSION = 5;

    /**
     * Request code for the confirmation opened when the cloud metadata already lists an active
     * entry; its RESULT_OK returns result 2.
     */
    private static final int REQUEST_DISABLED_COMPRESSION = 6;

    /**
     * Request code for the confirmation opened when a charge and an active chunk are found; its
     * RESULT_OK turns image compression on and returns result 1.
     */
    private static final int REQUEST_ENABLED_COMPRESSION = 7;

    /**
     * Both models are recreated on each tap in CompressionLoadTask and closed in onDestroy. The
     * old instance's charge API is closed first, so repeated taps do not leave one open.
     */
    private JS3RestoreModel js3Loader;

    private JS3BackupModel backupModel;

    /**
     * Set only when the account has a charge id, as a side effect inside the condition in
     * CompressionLoadTask; otherwise it keeps its previous value. It is returned as
     * extra_available_easy_backup.
     */
    private boolean compressionAvailable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compression_activity);
        ((Button) findViewById(R.id.btn_compression))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Each tap needs a new task, because an AsyncTask instance can be executed
                        // only once.
                        new CompressionLoadTask().execute();
                    }
                });

        setupToolbar(R.string.title_compression_image, true);
	}

    @Override
    protected void onDestroy() {
        // Either model may still be null if the button was never tapped.
        if (backupModel != null){
            backupModel.closeChargeApi();
        }
        if (js3Loader != null) {
            js3Loader.closeChargeApi();
        }
        super.onDestroy();
    }

    /* Activityの結果受け取り処理 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // backupModel is set in cases 5 and 7, because those activities are only started after
        // CompressionLoadTask has assigned it.
        switch (requestCode) {
            case REQUEST_AVAILABLE_COMPRESSION:
                // Result codes 1 and 2 come from RecommendedBackupDialogActivity; any other code,
                // including a cancel, leaves this screen open with no result set.
                if (resultCode == 1) {
                    backupModel.setImageCompression(true);
                    Intent intent = new Intent();
                    intent.putExtra("extra_recommended_backup", true);
                    intent.putExtra("extra_available_easy_backup", compressionAvailable);
                    setResult(1, intent);
                    finish();
                } else if (resultCode == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_recommended_backup", true);
                    setResult(2, intent);
                    finish();
                }
                break;
            case REQUEST_DISABLED_COMPRESSION:
                // A cancel from the confirmation, whose cancel button sets no result, leaves this
                // screen open.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_compression_confirm", true);
                    setResult(2, intent);
                    finish();
                }
                break;
            case REQUEST_ENABLED_COMPRESSION:
                if (resultCode == RESULT_OK) {
                    backupModel.setImageCompression(true);
                    Intent intent = new Intent();
                    intent.putExtra("extra_compression_confirm", true);
                    setResult(1, intent);
                    finish();
                }
                break;
        }
    }

	@Override
	protected DialogParams createDialogParams(int requestCode, Bundle args) {
        switch (requestCode) {
            case REQUEST_AVAILABLE_COMPRESSION: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_error_not_connection);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            case DIALOG_REQUEST_JS3_ACCOUNT_DELETED: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_charge_account_deleted);
                params.setPositiveButtonResId(R.string.button_back);
                return params;
            }
            case DIALOG_REQUEST_METADATA_LOAD_ERROR: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessage(getString(R.string.message_failed_to_load_metadata)
                        + "(" + args.getInt("bundle_status_code") + ")");
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            default:
        		return super.createDialogParams(requestCode, args);
        }
	}

	// Dialog押下処理(positive)
    @Override
    public void onPositiveResult(int requestCode) {
        // positive
        switch (requestCode) {
            // Only the account-deleted dialog closes the screen. The no-connection dialog just
            // dismisses, and the metadata error has no case, so it also leaves the screen open.
            case DIALOG_REQUEST_JS3_ACCOUNT_DELETED: {
                // 戻るボタン
                finish();
                break;
            }
            case REQUEST_AVAILABLE_COMPRESSION:
                break;
        }
    }

	// Dialog押下処理(negative)
    @Override
    public void onNegativeResult(int requestCode) {
        // negative button処理
    }

    private class CompressionLoadTask extends
            AsyncTask<Void, Void, Pair<Boolean, Exception>> {

        @Override
        protected void onPreExecute() {
            // When this task returns (false, null), the wait dialog stays up into
            // CompressionCheckTask and is dismissed there.
            showFragmentDialog(R.string.message_please_wait);
        }

        @Override
        protected Pair<Boolean, Exception> doInBackground(Void... params) {
            if (js3Loader != null) {
                js3Loader.closeChargeApi();
            }
            js3Loader = new JS3RestoreModel();
            js3Loader.isDeviceIdMissing(context);
            if (backupModel != null) {
                backupModel.closeChargeApi();
            }
            backupModel = new JS3BackupModel();
            backupModel.isDeviceIdMissing(context);
            try {
                // Short-circuit order matters: isChargeAvailable, which calls the charge API, runs
                // only when hasChargeId is true.
                if (js3Loader.hasChargeId()
                        && (compressionAvailable = isChargeAvailable(backupModel))) {
                    List<BackupChunk> backupChunks = null;
                    backupChunks = js3Loader.findDeviceCharges();
                    boolean available = false;
                    if (backupChunks != null && !backupChunks.isEmpty()) {
                        for (BackupChunk chunk : backupChunks) {
                            // Looks for any chunk with file type 8 that is not flagged deleted;
                            // the first match ends the scan.
                            if (chunk.fileType == 8
                                    && chunk.deleteFlag == 0) {
                                available = true;
                                break;
                            }
                        }
                    }
                    return new Pair<>(available, null);
                }
            } catch (JS3IOException e) {
                // Each caught exception is returned rather than thrown, so onPostExecute on the UI
                // thread can choose the message.
                return new Pair<>(false, e);
            } catch (NetworkIOException e) {
                return new Pair<>(false, e);
            } catch (UnexpectedException e) {
                return new Pair<>(false, e);
            } catch (JS3Model.FailedToChargeListException e) {
                return new Pair<>(false, e);
            } catch (JS3Model.JS3ChargeAccountDeletedException e) {
                return new Pair<>(false, e);
            }
            // Reached when there is no charge id or no charge 2; like a charge with no matching
            // chunk, this hands off to the metadata check.
            return new Pair<>(false, null);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Exception> result) {
            boolean available = result.first;
            if (available) {
                dismissDialogFragment();
                Intent intent = new Intent(context,
                        ConfirmCompressionDialogActivity.class);
                intent.putExtra("extra_transition_from_setting", false);
                intent.putExtra("extra_enabled_compression", true);
                startActivityForResult(intent, REQUEST_ENABLED_COMPRESSION);
            } else if (result.second != null) {
                dismissDialogFragment();
                // 課金チャージの取得で失敗
                if (result.second instanceof JS3Model.JS3ChargeAccountDeletedException) {
                    showMessage(DIALOG_REQUEST_JS3_ACCOUNT_DELETED);
                } else if (result.second instanceof IOException) {
                    showMessage(REQUEST_AVAILABLE_COMPRESSION);
                }
            } else {
                // The case with no error and no active chunk continues with the cloud metadata
                // check instead of stopping.
                new CompressionCheckTask().execute();
            }
        }

        private boolean isChargeAvailable(JS3BackupModel backupModel) throws NetworkIOException, UnexpectedException,
                JS3Model.FailedToChargeListException, JS3Model.JS3ChargeAccountDeletedException {
            // Charge 2 in the product charge map decides availability; fetching the map can throw
            // any of the declared exceptions.
            if (backupModel.getProductChargeMap().hasCharge(2)) {
                return true;
            } else {
                return false;
            }
        }

    }

    private class CompressionCheckTask extends AsyncTask<Void, Void, Pair<Boolean, Exception> > {

        @Override
        protected Pair<Boolean, Exception > doInBackground(Void... params) {
            // Without a network or a stored credential the task returns (false, null), which
            // onPostExecute treats as no setting found and answers by opening the
            // recommended-backup dialog.
            if (!isNetworkConnected()) {
                return new Pair<>(false, null);
            }
            JsCloudAuth auth = new JsCloudAuth(context);
            if (auth.loadCredential() == null) {
                return new Pair<>(false, null);
            }
            JsCloudClient jsClient = new JsCloudClient(context);
            try {
                // A null response or a null file list is treated the same as finding no entry.
                MetaData metaData = jsClient.getMetaList(null, 2);
                if (metaData == null || metaData.fileList == null) {
                    return new Pair<>(false, null);
                }
                boolean compressionSetting = false;
                String deviceId = jsClient.getDeviceId();
                for (MetaFile file : metaData.fileList) {
                    // An entry counts only if it belongs to this device, has file type 8 and is
                    // not flagged deleted.
                    if (deviceId.equals(file.deviceId)
                            && file.fileType == 8
                            && file.deleteFlag == 0) {
                        compressionSetting = true;
                        break;
                    }
                }
                return new Pair<>(compressionSetting, null);

            } catch (Exception e) {
                // getMetaList throws its IOException (HttpResponseException on an HTTP error)
                // without declaring it.
                if (e instanceof IOException) {
                    return new Pair<>(false, e);
                }
                // Non-IO exceptions are rethrown; since the try declares no checked exceptions,
                // this rethrow compiles as unchecked and propagates out of doInBackground.
                throw e;
            }
        }

        private boolean isNetworkConnected() {
            return Util.isNetworkConnected(context);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Exception> result) {
            dismissDialogFragment();
            if (result.first) {
                Intent intent = new Intent(context,
                        ConfirmCompressionDialogActivity.class);
                intent.putExtra("extra_enabled_compression", true);
                // No extra_transition_from_setting is passed, so the confirmation reads it as
                // false.
                startActivityForResult(intent, REQUEST_DISABLED_COMPRESSION);
            } else {
                if (result.second != null) {
                    // HttpResponseException is an IOException, so it must be tested first or the
                    // status-code dialog would never be chosen.
                    if (result.second instanceof HttpResponseException) {
                        Bundle args = new Bundle();
                        args.putInt("bundle_status_code"
                                , ((HttpResponseException) result.second).getStatusCode());
                        showMessageDialog(DIALOG_REQUEST_METADATA_LOAD_ERROR, args);
                    } else if (result.second instanceof IOException){
                        showMessage(REQUEST_AVAILABLE_COMPRESSION);
                    }
                } else {
                    // おすすめバックアップダイアログ表示
                    Intent intent = new Intent(context,
                            RecommendedBackupDialogActivity.class);
                    // Shares request code 5 with the no-connection dialog; this dialog's answer is
                    // handled by case 5 in onActivityResult.
                    startActivityForResult(intent, REQUEST_AVAILABLE_COMPRESSION);
                }
            }
        }
    }

}
