/*
 * Shows the progress of a backup that BackupService runs, and moves on to a result or failure
 * screen when it ends. onStart binds to the service. onServiceConnected registers progressCallback
 * and checks the current status, and onStop unregisters and unbinds. The observer ignores calls
 * for a backupId other than the intent's one, writes totalProgress into the bound BindingAccount,
 * and hands completion to completionHandler or closeHandler. The cancelled flag, set by
 * cancelBackup or by a cancelled completion, decides whether the back action cancels the backup or
 * closes the screen.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupProgressBinding;
import jp.co.milarix.backup.model2.BindingAccount;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.IBackupService;
import jp.co.milarix.backup.service.IBackupServiceObserver;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.SmsDefaultUtil;

public class BackupProgressActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
    private static final String TAG = "BackupProgressActivity";

    private static final int STORAGE_TYPE_SDCARD = 1;

    /**
     * With this storage type, onCreate may switch to the compression title, and
     * isCompressionStorage returns true.
     */
    private static final int STORAGE_TYPE_CAMERA = 14;

    private IBackupService backupService;

    //---------- アクティビティ変数ここから ----------
    private Long backupId;

    private String password;

    private int storageType;

    private String uid;

    /**
     * Once true, onBackAction closes the screen instead of cancelling, and a status of -1 on
     * reconnect no longer opens the failure screen.
     */
    private boolean cancelled;

    private boolean scheduledBackup;
    private boolean autoUpload;
    private boolean compressionConfirm;

    private boolean fromNotification;

    //---------- アクティビティ変数ここまで ----------

    //---------- バインディング変数ここから ----------
    private BackupProgressBinding binding;
    //---------- バインディング変数ここまで ----------

    private boolean bound = false;

    /**
     * Used only to delay cancelNotification after a cancelled completion.
     */
    private final Handler handler = new Handler();

    /** 完了通知時イベントハンドラ */
    private final Handler completionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final CompletionResult result = (CompletionResult) msg.obj;
            // uid is stored before branching, so showResult sends it on the success path and after
            // the error dialog's OK.
            uid = result.uid;
            // 例外無しへの処理
            if (result.exception == null) {
                // バックアップの成功
                showResult();
                finish();
            } else {
                // バックアップの失敗（終了中でなければエラーメッセージを表示）
                if (!isFinishing()) {
                    // On failure, the screen stays open behind dialog 74. Its OK button then shows
                    // the result screen and finishes.
                    showMessage(74);
                }
            }
        }
    };

    /** クローズイベントハンドラ */
    private final Handler closeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 2 is handled. It switches the button to close, sets cancelled, and
            // calls cancelNotification 1000 ms later.
            switch (msg.what) {
                case 2: {
                    binding.btnCancel.setText(R.string.button_close);
                    cancelled = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancelNotification();
                        }
                    }, 1000);
                    break;
                }
            }
        }
    };

    private final IBackupServiceObserver progressCallback = new IBackupServiceObserver.BackupServiceObserverStub() {
        @Override
        public void completed(long backupId, String uid, boolean cancelled,
                ParcelableException e) {
            // Calls for another backup are dropped. The long argument is compared with the unboxed
            // Long field, which onCreate always sets.
            if (backupId != BackupProgressActivity.this.backupId) return;
            final CompletionResult result = new CompletionResult(uid, cancelled, e);
            // A cancelled completion goes to closeHandler. Any other completion passes its
            // CompletionResult to completionHandler.
            if (cancelled) {
                Message msg = closeHandler.obtainMessage(2);
                msg.obj = getString(R.string.message_cancelled);
                closeHandler.sendMessage(msg);
            } else {
                final Message m = completionHandler.obtainMessage();
                m.obj = result;
                completionHandler.sendMessage(m);
            }
        }

        @Override
        public void progress(long backupId, int serviceId, int progressType, int progress,
                String message, int baseResId) {
            if (backupId != BackupProgressActivity.this.backupId) return;
        }

        @Override
        public void totalProgress(long backupId, int progress, String message,
                int successCount, int totalCount, int elapsedTime,
                int type, boolean isSuccess) {
            if (backupId != BackupProgressActivity.this.backupId) return;
            final BindingAccount easyBinding = binding.getProgressInfo();
            final boolean resultType;
            // Only type values 8, 16, 32 and 128 can show details.
            switch (type) {
            case 8:
            case 16:
            case 32:
            case 128:
                resultType = true;
                break;
            default:
                resultType = false;
                break;
            }
            // 対象の種別で、成功時またはSDカード保存時のみ詳細を表示する
            final boolean showDetail = resultType && (isSuccess || storageType == STORAGE_TYPE_SDCARD);
            easyBinding.setActive(showDetail);
            easyBinding.setSortOrder(progress);
            easyBinding.setName(message);
            easyBinding.setEmail(getString(R.string.format_easy_progress_proccess_count, successCount, totalCount));
            easyBinding.setAvatarUrl(getString(R.string.word_success));
            // The time fields are written only when details are shown. Otherwise they keep their
            // previous values.
            if (showDetail) {
                Pair<String, String> remainingTime = BackupUtils.formatTimeInterval(context, elapsedTime);
                easyBinding.setToken(remainingTime.first);
                easyBinding.setRegion(remainingTime.second);
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            backupService = null;
            Log.i(TAG, "BackupService was disconnected.");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            backupService = IBackupService.BackupServiceStub.asInterface(service);
            Log.d(TAG, "connected...");
            try {
                backupService.registerObserver(progressCallback);
                int status = backupService.getBackupStatus();
                // A status of -1 without a cancel replaces this screen with BackupFailureActivity,
                // carrying the same extras. A status of 0 just closes the screen. Any other status
                // keeps the progress screen open.
                if (status == -1 && !cancelled) {
                    finish();
                    Intent intent = new Intent(context, BackupFailureActivity.class);
                    intent.putExtra("backup_id", backupId);
                    intent.putExtra("passwd", password);
                    intent.putExtra("storage_type", storageType);
                    intent.putExtra("extraScheduledBackup",
                            scheduledBackup);
                    intent.putExtra("extraAutoUpload",
                            autoUpload);
                    intent.putExtra("EXTRA_COMPRESSION_CONFIRM",
                            compressionConfirm);
                    startActivity(intent);
                } else if (status == 0) {
                    finish();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "error occured...", e);
            }
            bound = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // インフレートするビューの指定
        binding = DataBindingUtil.setContentView(this, R.layout.backup_progress_activity);
        binding.setActivity(this);
        binding.setProgressInfo(new BindingAccount());

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras. backup_id defaults to 0 when it is missing.
        backupId = extras.getLong("backup_id");
        password = extras.getString("passwd");
        storageType = extras.getInt("storage_type");
        scheduledBackup = extras.getBoolean(
                "extraScheduledBackup", false);
        autoUpload = extras.getBoolean(
                "extraAutoUpload", false);
        compressionConfirm = extras.getBoolean(
                "EXTRA_COMPRESSION_CONFIRM", false);
        fromNotification = extras.getBoolean(
                "extra_from_notification", false);

        // The progress bar scale is fixed at 0 to 100.
        binding.progressBar.setMax(100);
        binding.progressBar.setForegroundColor(ContextCompat.getColor(context, R.color.progress_foreground));

        // 広告表示
        initAdView();
        QuatefenSdkManageService.startInitialize(context);

        // ツールバーの設定
        setupToolbar(R.string.title_backup, false);

        if (ImageCompressUtil.isCompressionEnabled(context)
                && storageType == STORAGE_TYPE_CAMERA) {
            binding.txtTitle.setText(R.string.message_during_backup_and_compression);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and cancels only while BackupService appears among running
            // services. Otherwise the default handling runs.
            if (isServiceRunning()) {
                try {
                    cancelBackup();
                } catch (Exception e) {
                    // ignore
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isServiceRunning() {
        List<ActivityManager.RunningServiceInfo> l = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE);
        ComponentName component = new ComponentName(this, BackupService.class);
        for (ActivityManager.RunningServiceInfo info : l) {
            if (component.equals(info.service)) {
                return true;
            }
        }
        return false;
    }

    private void cancelBackup() throws RemoteException {
        // Does nothing until the service is connected. After the service call, the button reads
        // close and cancelled is set, so the next onBackAction finishes the screen.
        if (backupService != null) {
            backupService.startBackup();
            binding.btnCancel.setText(R.string.button_close);
            cancelled = true;
        }
    }

    private void showResult() {
        Intent intent = new Intent(context, BackupResultActivity.class);
        // Passes the same identifying extras through, so the result screen gets this run's uid, id
        // and options.
        intent.putExtra("uid", this.uid);
        intent.putExtra("backup_id", this.backupId);
        intent.putExtra("passwd", this.password);
        intent.putExtra("extraScheduledBackup",
                this.scheduledBackup);
        intent.putExtra("extraAutoUpload",
                this.autoUpload);
        intent.putExtra("EXTRA_COMPRESSION_CONFIRM",
                this.compressionConfirm);
        intent.putExtra("extra_from_notification",
                this.fromNotification);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, BackupService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // bound is set right after bindService, not in onServiceConnected. This lets onStop unbind
        // even if the connection never arrived.
        bound = true;
    }

    @Override
    protected void onStop() {
        try {
            // The observer is unregistered before unbinding so the service stops calling back into
            // a stopped activity. An IllegalArgumentException from unbindService is caught.
            if (backupService != null)
                backupService.unregisterObserver(progressCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "error occured...", e);
        }
        if (bound) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        bound = false;
        super.onStop();
    }


    public void onBackAction() {
        // The first action cancels the backup. Once cancelled, the action restores the SMS default
        // on API 23 and above, then finishes.
        if (!cancelled) {
            try {
                cancelBackup();
            } catch (RemoteException e) {
                Log.e(TAG, "error occured...", e);
            }
        } else {
            // SMSデフォルト戻す
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SmsDefaultUtil.restoreSmsDefault(this);
            }
            finish();
        }
    }

    public boolean isCompressionStorage() {
        return storageType == STORAGE_TYPE_CAMERA;
    }


    /**
     * The constructor stores its arguments as given. The second one is the cancelled flag from
     * completed(), kept in the field named completed.
     */
    private static class CompletionResult {
        public String uid;
        public boolean completed;
        public ParcelableException exception;

        public CompletionResult(String uid, boolean completed, ParcelableException exception) {
            this.uid = uid;
            this.completed = completed;
            this.exception = exception;
        }
    }

    @Override
    protected DialogParams getMessageDialogParams(int id) {
        // Dialog 74 is non-cancelable and has only an OK button, so the failure path always
        // reaches onPositiveResult.
        switch (id) {
        case 74: {
            DialogParams params = new DialogParams();
            params.setTitleResId(R.string.title_error);
            params.setMessageResId(R.string.message_error_occured_during_backup);
            params.setCancelable(false);
            params.setPositiveButtonResId(R.string.button_ok);
            return params;
        }
        default:
            return super.getMessageDialogParams(id);
        }
    }

    @Override
    public void onPositiveResult(int id) {
        switch (id) {
        case 74: {
            showResult();
            finish();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onNegativeResult(int id) {
    }


}
