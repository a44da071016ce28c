/*
 * Offers the ways to link a new cloud storage destination and starts the matching auth screen.
 * GoogleAuthActivity, DropboxAuthActivity and SugarSyncAuthActivity are each started after a
 * network check under REQUEST_CODE_GOOGLE_AUTH, and a RESULT_OK from any of them is passed on and
 * closes this screen, which makes the list screen reload. The data save box path runs a chain of
 * checks that ends in a dialog; its positive button opens a web page for a result, and returning
 * from that page starts DataSaveBoxAuthActivity under the same request code. The message constants
 * serve as dialog ids for showMessage, createDialogParams and both result callbacks.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupCloudLocationAddBinding;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.common.BrowserUtils;
import jp.co.milarix.common.ContextUtils;

/**
 * Cloud保存先追加画面
 */
public class BackupCloudLocationAddActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
    /**
     * Set in onCreate; the auth starters read the restore flag from it to pass to the next screen.
     */
    BackupCloudLocationAddBinding binding;
    private final InternalBackupDatabase dbHelper = BackupDbOpenHelper.getDatabase(false);

    /**
     * All three auth screens and DataSaveBoxAuthActivity share this code, so one RESULT_OK branch
     * handles every successful link.
     */
    private static final int REQUEST_CODE_GOOGLE_AUTH = 5;
    private static final int REQUEST_CODE_FROM_ADD_DATABOX = 6;
    private static final int REQUEST_CODE_FROM_ADD_DATABOX_FAVORITE = 7;

    /**
     * Dialog ids; showMessage uses them, and createDialogParams here builds all but MESSAGE_CG002,
     * which falls through to the superclass.
     */
    private static final int MESSAGE_CG002 = 5;
    private static final int MESSAGE_BACKUP_PROPERTY_DATABOX = 49;
    private static final int MESSAGE_NOT_ENABLED_ANY_BROWSERS = 50;
    private static final int MESSAGE_DATABOX_ADD_FAILED = 67;
    private static final int MESSAGE_WIFI_NOT_SETTING_DATABOX = 121;
    private static final int MESSAGE_BACKUP_PROPERTY_DATABOX_FAVORITE = 122;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity.onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle data = getIntent().getExtras();
        // getExtras must not be null here; a missing key reads as false.
        boolean isRestore = data.getBoolean("extra_is_restore_theme");

        binding = DataBindingUtil.setContentView(this, R.layout.backup_cloud_location_add_activity);

        binding.setActivity(this);
        binding.setRestoreMode(isRestore);

        // 期限を過ぎたら表示しない
        if (BackupConstants.cutoffMillis2019Apr <= System.currentTimeMillis()) {
            // The Dropbox row is hidden once the current time reaches the cutoff constant, which
            // is checked only when the screen is created.
            binding.dropboxLayout.setVisibility(View.GONE);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity.onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GOOGLE_AUTH:
                // A cancelled or failed auth leaves this screen open so another service can be
                // chosen.
                if (resultCode == RESULT_OK) {
                    // 認証完了したら元画面に戻る
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_CODE_FROM_ADD_DATABOX:
                // The result code of the settings page is ignored; coming back from it always
                // starts DataSaveBoxAuthActivity.
                final Intent addIntent = new Intent(context, DataSaveBoxAuthActivity.class);
                startActivityForResult(addIntent, REQUEST_CODE_GOOGLE_AUTH);
                break;
            case REQUEST_CODE_FROM_ADD_DATABOX_FAVORITE:
                final Intent intent = new Intent(context, DataSaveBoxAuthActivity.class);
                startActivityForResult(intent, REQUEST_CODE_GOOGLE_AUTH);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * GoogleAuth起動
     */
    public void startGoogleAuth() {
        // Without a network the MESSAGE_CG002 dialog is shown and no auth screen starts.
        if (!ContextUtils.isNetworkConnected(context)) {
            showMessage(MESSAGE_CG002);
            return;
        }
        // インテント作成
        Intent intent = new Intent(context, GoogleAuthActivity.class);
        intent.putExtra("jp.co.milarix.backup.ui.activities.GoogleAuthActivity.EXTRA_FROM_RESTORE", binding.isRestoreMode());

        // アクティビティ起動
        startActivityForResult(intent, REQUEST_CODE_GOOGLE_AUTH);
    }

    /**
     * DropboxAuth起動
     */
    public void startDropboxAuth() {


        if (!ContextUtils.isNetworkConnected(context)) {
            showMessage(MESSAGE_CG002);
            return;
        }
        // インテント作成
        Intent intentDropbox = new Intent(context, DropboxAuthActivity.class);
        // The restore flag is passed under the auth screen's own extra key.
        intentDropbox.putExtra("jp.co.milarix.backup.ui.activities.DropboxAuthActivity.EXTRA_FROM_RESTORE",
                binding.isRestoreMode());

        // アクティビティ起動
        startActivityForResult(intentDropbox, REQUEST_CODE_GOOGLE_AUTH);
    }

    /**
     * データセーブボックス利用にあたってのチェックをする
     */
    public void checkBackupPrerequisites() {

        // ネットワーク接続判定
        if (!ContextUtils.isNetworkConnected(context)) {
            showMessage(MESSAGE_CG002);
            return;
        }

        // ブラウザがインストールされているかを判定
        if (!BrowserUtils.hasWebBrowser(context)) {
            showMessage(MESSAGE_NOT_ENABLED_ANY_BROWSERS);
            return;
        }

        // すでにアカウントが登録されている場合、データセーブボックスはもう登録できない
        boolean hasDataBoxAccount = hasDataBoxAccount();
        if (hasDataBoxAccount) {
            showMessage(MESSAGE_DATABOX_ADD_FAILED);
            return;
        }

        // 回線判定
        if (ContextUtils.isWifiConnected(context)) {
            showMessage(MESSAGE_WIFI_NOT_SETTING_DATABOX);
            return;
        }

        // クラウドアプリ設定内の状態を判定
        Integer cloudSetVersion = ContextUtils.getCloudSetVersionCode(context);
        // A null version shows the same dialog as a version below 101; for example, 100 shows
        // MESSAGE_BACKUP_PROPERTY_DATABOX and 101 shows MESSAGE_BACKUP_PROPERTY_DATABOX_FAVORITE.
        if (cloudSetVersion == null) {
            showMessage(MESSAGE_BACKUP_PROPERTY_DATABOX);
            return;
        }
        if (cloudSetVersion >= 101) {
            showMessage(MESSAGE_BACKUP_PROPERTY_DATABOX_FAVORITE);
        } else {
            showMessage(MESSAGE_BACKUP_PROPERTY_DATABOX);
        }
    }

    /**
     * SugarSyncAuth起動
     */
    public void startSugarSyncAuth() {

        if (!ContextUtils.isNetworkConnected(context)) {
            showMessage(MESSAGE_CG002);
            return;
        }

        // インテント作成
        final Intent intent = new Intent(context, SugarSyncAuthActivity.class);
        intent.putExtra("jp.co.milarix.backup.ui.activities.SugarSyncAuthActivity.EXTRA_FROM_RESTORE", binding.isRestoreMode());

        // アクティビティ起動
        startActivityForResult(intent, REQUEST_CODE_GOOGLE_AUTH);
    }

    /*
     * (non-Javadoc)
     *
     * @see BaseDialogActivity2#createDialogParams(int, Bundle)
     */
    @Override
    protected DialogParams createDialogParams(int dialogId, Bundle param) {

        switch (dialogId) {
            case MESSAGE_NOT_ENABLED_ANY_BROWSERS: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_error);
                dialogParams.setMessageResId(R.string.message_not_enabled_any_browsers);
                dialogParams.setPositiveButtonResId(R.string.button_ok);
                return dialogParams;
            }
            case MESSAGE_DATABOX_ADD_FAILED: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_error);
                dialogParams.setMessageResId(R.string.message_datastoragebox_add_failed);
                dialogParams.setPositiveButtonResId(R.string.button_ok);
                return dialogParams;
            }
            case MESSAGE_BACKUP_PROPERTY_DATABOX: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_confirm);
                dialogParams.setMessageResId(R.string.message_data_save_box_settings_assist);
                dialogParams.setPositiveButtonResId(R.string.button_ok);
                return dialogParams;
            }
            // This dialog has only a negative button, which onNegativeResult handles with no
            // action.
            case MESSAGE_WIFI_NOT_SETTING_DATABOX: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_confirm);
                dialogParams.setMessageResId(R.string.message_not_cloud_settings);
                dialogParams.setNegativeButtonResId(R.string.word_back);
                return dialogParams;
            }
            case MESSAGE_BACKUP_PROPERTY_DATABOX_FAVORITE: {
                DialogParams dialogParams = new DialogParams();
                dialogParams.setCancelable(false);
                dialogParams.setTitleResId(R.string.title_confirm);
                dialogParams.setMessageResId(R.string.message_data_save_box_app_download_guide);
                dialogParams.setPositiveButtonResId(R.string.button_ok);
                return dialogParams;
            }
            default:
                return super.createDialogParams(dialogId, param);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see jp.co.milarix.backup.ui.activities.BaseDialogActivity2.DialogResultListener#onPositiveResult(int)
     */
    @Override
    public void onPositiveResult(int dialogId) {
        // Each positive button opens a page with startActivityForResult, so returning from it
        // triggers the auth step in onActivityResult.
        switch (dialogId) {
            case MESSAGE_BACKUP_PROPERTY_DATABOX: {
                // クラウドアプリ設定画面に遷移
                Uri uri = Uri.parse(context.getString(R.string.data_save_box_cloud_settings_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQUEST_CODE_FROM_ADD_DATABOX);
                break;
            }
            case MESSAGE_BACKUP_PROPERTY_DATABOX_FAVORITE: {
                // ダウンロードページに飛ぶ
                Uri uri = Uri.parse("http://www.ixvano.co.jp/smt/service/convenience/databox");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQUEST_CODE_FROM_ADD_DATABOX_FAVORITE);
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see jp.co.milarix.backup.ui.activities.BaseDialogActivity2.DialogResultListener#onNegativeResult(int)
     */
    @Override
    public void onNegativeResult(int dialogId) {
        // Negative buttons need no follow-up on this screen; each listed case does nothing.
        switch (dialogId) {
            case MESSAGE_CG002: {
                break;
            }
            case MESSAGE_DATABOX_ADD_FAILED: {
                break;
            }
            case MESSAGE_WIFI_NOT_SETTING_DATABOX: {
                break;
            }
        }
    }

    /**
     * データセーブボックス登録が既にあるかの確認
     *
     * @return 既に登録されいればtrue
     */
    private boolean hasDataBoxAccount() {
        // Returns true as soon as any priority row has the data save box service type; an empty
        // table gives false.
        final List<BackupCloudStoragePriorityDto> cloudStorageList = BackupCloudStoragePriorityDao.queryOrderByPriority(dbHelper.getWritableDatabase());
        for (final BackupCloudStoragePriorityDto external : cloudStorageList) {
            if ("com.databox".equals(external.serviceType)) {
                return true;
            }
        }
        return false;
    }
}
