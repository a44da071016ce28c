/*
 * Reports a failed backup. It reads the original backup arguments from the launching intent and
 * shows one of two non-cancelable dialogs. When extraAutoUpload is set, only a close button is
 * offered. Otherwise the user can close or retry, and retry reopens BackupMenuActivity with the
 * stored arguments and a retry flag. Either choice cancels the notification and finishes this
 * activity.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import jp.co.milarix.backup.R;

public class BackupFailureActivity extends BaseDialogActivity2 implements
        BaseDialogActivity2.DialogResultListener {
    
    private static final int DIALOG_BACKUP_FAILURE = 55;
    private static final int DIALOG_PACKAGE_FAILURE = 54;
    
    private Long backupId;
    private String passwd;
    private int storageType;
    private boolean scheduledBackup;
    private boolean autoUpload;
    private boolean compressionConfirm;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // Every field below comes from these extras, so the screen does not continue without
            // them.
            throw new RuntimeException("extras is null");
        }
        
        // getLong gives 0 when backup_id is absent; the value is kept boxed in a Long and passed
        // on unchanged on retry.
        backupId = extras.getLong("backup_id");
        passwd = extras.getString("passwd");
        storageType = extras.getInt("storage_type");
        
        // These flags default to false when missing; scheduledBackup and compressionConfirm are
        // forwarded on retry.
        scheduledBackup = extras.getBoolean("extraScheduledBackup", false);
        autoUpload = extras.getBoolean("extraAutoUpload", false);
        compressionConfirm = extras.getBoolean("EXTRA_COMPRESSION_CONFIRM", false);
        
        // The dialog id chosen here decides which buttons getMessageDialogParams offers and which
        // branch the result callbacks take.
        if (autoUpload) {
            showMessage(DIALOG_BACKUP_FAILURE);
        } else {
            showMessage(DIALOG_PACKAGE_FAILURE);
        }
    }
    
    @Override
    protected DialogParams getMessageDialogParams(int id) {
        switch (id) {
        case DIALOG_PACKAGE_FAILURE: {
            DialogParams p = new DialogParams();
            p.setCancelable(false);
            p.setTitleResId(R.string.title_error);
            p.setMessageResId(R.string.message_schedule_backup_failure);
            p.setPositiveButtonResId(R.string.button_retry);
            p.setNegativeButtonResId(R.string.button_close);
            return p;
        }
        case DIALOG_BACKUP_FAILURE: {
            DialogParams p = new DialogParams();
            p.setCancelable(false);
            p.setTitleResId(R.string.title_error);
            p.setMessageResId(R.string.message_backup_failure);
            p.setNegativeButtonResId(R.string.button_close);
            return p;
        }
        default:
            return super.getMessageDialogParams(id);
        }
    }
    
    @Override
    public void onPositiveResult(int id) {
        switch (id) {
        case DIALOG_PACKAGE_FAILURE: {
            cancelNotification();
            // バックアップ画面を開く
            finish();
            
            Intent i = new Intent(context, BackupMenuActivity.class);
            // 前回バックアップ（再試行）の引数をセットして呼び出し
            i.putExtra("backup_id", backupId);
            i.putExtra("passwd", passwd);
            i.putExtra("storage_type", storageType);
            i.putExtra("extraScheduledBackup", scheduledBackup);
            i.putExtra("extra_retry_flag", true);
            i.putExtra("extra_compression_confirm", compressionConfirm);
            startActivity(i);
            break;
        }
        default:
            break;
        }
    }
    
    @Override
    public void onNegativeResult(int id) {
        switch (id) {
        case DIALOG_PACKAGE_FAILURE: {
            cancelNotification();
            finish();
            break;
        }
        case DIALOG_BACKUP_FAILURE: {
            cancelNotification();
            finish();
            break;
        }
        default:
            break;
        }
    }
    
}
