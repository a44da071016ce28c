/*
 * Progress screen for an easy backup run by EasyBackupService, identified by the backup_id extra.
 * It binds to the service in onStart and unbinds in onStop, and each connection registers
 * serviceCallback and reads the current status. The callback runs off the main thread and drops
 * events whose id differs from backupId. It hands copies of the data to handlers created on the
 * main thread: progressHandler updates the widgets, completionHandler opens the result screen or
 * shows error dialog 2, and closeHandler turns the cancel button into a close button when another
 * app cancels. closeRequested decides whether the bottom button calls the service or closes the
 * screen.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.EasyBackupService;
import jp.co.milarix.backup.service.IBackupService;
import jp.co.milarix.backup.service.IBackupServiceObserver;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.SmsDefaultUtil;

/**
 * 簡単バックアップ進捗画面
 */
public class ExportProgressActivity extends BaseDialogActivity2
        implements BaseDialogActivity2.DialogResultListener {

    /** ログで使用するTag */
    private static final String TAG = ExportProgressActivity.class
            .getSimpleName();

    /** バックアップサービス */
    private IBackupService serviceStub;

    /** サービスへのバインディング状態 */
    private boolean bound = false;

    /** バックアップID。サービスからの通知を識別するために使用 */
    private Long backupId;

    /** 進捗表示 */
    private CircleProgressBar progressBar;
    /**
     * Acts as cancel until closeRequested is set, then as close.
     */
    private Button cancelButton;
    private TextView titleText;
    private TextView percentageText;
    private TextView fileNameText;
    private TextView fileCountText;
    private TextView resultText;
    private LinearLayout timeLayout;
    private TextView timeText;
    private TextView timeUnitText;
    /**
     * Set from each completion notice and passed to the failure screen as uid.
     */
    private String failureUid;
    /**
     * Set by requestCancel or by closeHandler. Once true, the bottom button finishes with
     * RESULT_CANCELED, and dialog 55 is no longer shown when the service reconnects.
     */
    private boolean closeRequested;

    /**
     * JS3 Model
     */
    private JS3Model model;

    /** 引き継いだ自動更新商品購入の確認結果 */
    private boolean autoUpdateAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easy_export_progress);

        // 呼び出しIntentのExtraDataを取得
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. A missing backup_id reads as 0, and then every
        // callback whose id is not 0 is dropped.
        backupId = extras.getLong("backup_id");
        // Forwarded to the result and failure screens and, together with image compression, used
        // to choose the title.
        autoUpdateAvailable = extras
                .getBoolean("extra_available_auto_update_product");

        progressBar = (CircleProgressBar) findViewById(R.id.progress);
        titleText = (TextView) findViewById(R.id.txt_progress_title);
        percentageText = (TextView) findViewById(R.id.percentage);
        fileNameText = (TextView) findViewById(R.id.file_name);
        fileCountText = (TextView) findViewById(R.id.file_count);
        resultText = (TextView) findViewById(R.id.txt_result);
        timeLayout = (LinearLayout) findViewById(R.id.lay_time);
        timeText = (TextView) findViewById(R.id.time);
        timeUnitText = (TextView) findViewById(R.id.txt_time_unit);

        // Percent values from the service are drawn against a maximum of 100.
        progressBar.setMax(100);
        progressBar.setForegroundColor(getResources().getColor(
                R.color.progress_foreground));
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from requestCancel are ignored; since the text change follows the
                // remote call, a failed call leaves the button in cancel mode.
                if (!closeRequested) {
                    try {
                        requestCancel();
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    setResult(RESULT_CANCELED);
                    // The SMS default restore runs only on API 23 (M) and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        SmsDefaultUtil.restoreSmsDefault(ExportProgressActivity.this);
                    }
                    finish();
                }
            }
        });

        setupModel();

        // Purchased state 1 stops the SDK and skips ads; any other value shows ads and starts SDK
        // initialization.
        if (JS3Model.getPurchasedState(context) == 1) {
            QuatefenSdkManageService.requestStop(context);
        } else {
            initAdView();
            QuatefenSdkManageService.startInitialize(context);
        }
    }

    private void setupModel() {
        this.model = new JS3Model();
        model.isDeviceIdMissing(context);

        // The compression title replaces the layout's title only when both are true. For example,
        // compression on with the auto update extra false keeps the original title.
        if (this.model.isImageCompression() && this.autoUpdateAvailable) {
            this.titleText.setText(R.string.title_during_easy_backup_and_compression);
        }
        setupToolbar(R.string.title_easy_backup, false);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where setupModel never ran.
        if (this.model != null) {
            this.model.closeChargeApi();
        }
        super.onDestroy();
    }

    /** サービス接続 イベントリスナ */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        /** サービス接続イベント 切断→再接続など */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Called on the main thread each time a binding is made, so after every onStart the
            // observer is registered again.
            serviceStub = IBackupService.BackupServiceStub.asInterface(service);
            Log.d(TAG, "connected...");
            try {
                // サービス接続時に観測者登録
                serviceStub.registerObserver(serviceCallback);
                // 現在ステータスを取得
                int status = serviceStub.getBackupStatus();
                // Status -1 shows failure dialog 55 unless the user already asked to close. Status
                // 0 closes the screen at once, and any other value keeps the progress view.
                // Reading the status here covers changes that happened while unbound.
                if (status == -1 && !closeRequested) {
                    showMessage(55);
                } else if (status == 0) {
                    finish();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "error occurred...", e);
            }
            // Set even when the remote calls failed, so onStop still unbinds.
            bound = true;
        }

        /** サービス切断イベント （キルなど） */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the stub is cleared; bound stays true, so onStop still calls unbindService.
            serviceStub = null;
            Log.i(TAG, "BackupService was disconnected.");
        }
    };

    /** 進捗ハンドラ */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // In the shown code, messages reach this handler only from totalProgress, so obj is a
            // ProgressInfo.
            final ProgressInfo info = (ProgressInfo) msg.obj;
            int percent = info.percent;
            String fileName = info.fileName;
            int count = info.count;
            int totalCount = info.totalCount;
            int remainingTime = info.remainingTime;
            int type = info.type;
            boolean timeVisible = info.timeVisible;

            // 残り時間を表示する処理種別か
            boolean isUploading = type == 8
                    || type == 16
                    || type == 32
                    || type == 128
                    || type == 256;

            int percentage = percent;

            progressBar.setProgress(percentage);
            percentageText.setText(String.valueOf(percentage));
            fileNameText.setText(fileName);
            fileCountText.setText(String.format(
                    getString(R.string.format_easy_progress_proccess_count),
                    count, totalCount));
            // The result label is reset to the success text on each update.
            resultText.setText(R.string.word_success);

            // The time row is visible only when type is 8, 16, 32, 128 or 256 and timeVisible is
            // true. For example, type 16 with timeVisible false hides it, and type 4 hides it
            // whatever timeVisible is. formatTimeInterval splits remainingTime into the value and
            // unit texts.
            if (!isUploading || !timeVisible) {
                timeLayout.setVisibility(View.INVISIBLE);
            } else {
                timeLayout.setVisibility(View.VISIBLE);
                Pair<String, String> time = BackupUtils.formatTimeInterval(context, remainingTime);
                timeText.setText(time.first);
                timeUnitText.setText(time.second);
            }
        }
    };

    /** 終了ハンドラ */
    private final Handler completionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final CompletionInfo info = (CompletionInfo) msg.obj;

            // Stored before branching so that the failure screen, opened from dialog 2, can pass
            // it on.
            failureUid = info.failureUid;

            // A null error means success: the result screen opens and this one closes. Otherwise
            // dialog 2 is shown unless the activity is already finishing, and its OK opens the
            // failure screen.
            if (info.error == null) {
                openResultScreen();
                finish();
            } else {
                if (!isFinishing()) {
                    showMessage(2);
                }
            }
        }
    };

    /** クローズハンドラ */
    private final Handler closeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 2 is acted on; the cancelled text that completed puts in obj is not read.
            // The notification is cleared one second later through mainHandler.
            if (msg.what == 2) {
                cancelButton.setText(R.string.button_close);
                closeRequested = true;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelNotification();
                    }
                }, 1000);
            }
        }
    };

    /**
     * Like the other handler fields, it is created during construction on the main thread, so it
     * uses the main looper.
     */
    private final Handler mainHandler = new Handler();

    /** サービスコールバック */
    private final IBackupServiceObserver serviceCallback = new IBackupServiceObserver.BackupServiceObserverStub() {
        @Override
        public void progress(long id, int percent, int count, int totalCount,
                String fileName, int type) {
            if (id != backupId) {
                return;
            }
        }

        @Override
        public void totalProgress(long id, int percent, String fileName,
                int count, int totalCount, int remainingTime, int type, boolean timeVisible) {
            // Runs on a binder thread, so the values are copied into a ProgressInfo and posted to
            // progressHandler instead of touching views here. The Long backupId is unboxed for the
            // comparison.
            if (id != backupId) {
                return;
            }

            final Handler h = progressHandler;
            final Message msg = h.obtainMessage();

            final ProgressInfo info = new ProgressInfo();
            info.percent = percent;
            info.fileName = fileName;
            info.count = count;
            info.totalCount = totalCount;
            info.remainingTime = remainingTime;
            info.type = type;
            info.timeVisible = timeVisible;

            msg.obj = info;
            h.sendMessage(msg);
        }

        @Override
        public void completed(long id, String failureUid, boolean fromOtherApp,
                ParcelableException err) {
            if (id != backupId) {
                return;
            }

            final CompletionInfo info = new CompletionInfo(failureUid,
                    fromOtherApp, err);

            // A completion from another app goes to closeHandler with what 2 and never opens a
            // result screen; any other completion goes to completionHandler. The fromOtherApp flag
            // kept in CompletionInfo is not read by completionHandler.
            if (fromOtherApp) {

                Message msg = closeHandler.obtainMessage(2);
                msg.obj = getString(R.string.message_cancelled);
                closeHandler.sendMessage(msg);
            } else {

                final Handler h = completionHandler;
                final Message msg = h.obtainMessage();

                msg.obj = info;
                h.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // サービスにバインド
        bound = bindService(new Intent(this, EasyBackupService.class),
                serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // サービスからアンバインド
        try {
            // The observer is removed before unbinding so a stopped screen gets no callbacks.
            // Failures of both steps are ignored, and bound is reset either way.
            if (serviceStub != null) {
                serviceStub.unregisterObserver(serviceCallback);
            }
        } catch (RemoteException e) {
            // ignore
        }
        if (bound) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        bound = false;
        super.onStop();
    }

    /**
     * Both result screens receive autoUpdateAvailable; the failure screen also gets failureUid
     * from the last completion.
     */
    private void openResultScreen() {
        Intent intent = new Intent(context, ExportResultActivity.class);
        intent.putExtra("extra_available_auto_update_product",
                autoUpdateAvailable);
        startActivity(intent);
    }

    private void openFailureScreen() {
        Intent intent = new Intent(context, ExportResultFailureActivity.class);
        intent.putExtra("uid", failureUid);
        intent.putExtra("extra_available_auto_update_product",
                autoUpdateAvailable);
        startActivity(intent);
    }

    @Override
    protected DialogParams getMessageDialogParams(int messageId) {
        // Neither dialog is cancelable. Dialog 2 has only an OK button, handled in
        // onPositiveResult, and dialog 55 only a close button, handled in onNegativeResult.
        switch (messageId) {
        case 2:
            DialogParams params = new DialogParams();
            params.setCancelable(false);
            params.setTitleResId(R.string.title_error);
            params.setMessageResId(R.string.message_error_occured_during_backup);
            params.setPositiveButtonResId(R.string.button_ok);
            return params;
        case 55:
            params = new DialogParams();
            params.setCancelable(false);
            params.setTitleResId(R.string.title_error);
            params.setMessageResId(R.string.message_backup_failure);
            params.setNegativeButtonResId(R.string.button_close);
            return params;
        default:
            return super.getMessageDialogParams(messageId);
        }
    }

    @Override
    public void onPositiveResult(int messageId) {
        switch (messageId) {
        case 2:
            openFailureScreen();
            finish();
            break;
        default:
            // do nothing
        }
    }

    @Override
    public void onNegativeResult(int messageId) {
        switch (messageId) {
        // Closing dialog 55 clears the notification and finishes the screen.
        case 55:
            cancelNotification();
            finish();
        default:
            // do nothing
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back returns false without calling super, so the default Back handling never starts. The
        // screen can only be left through the bottom button or the dialogs.
        case KeyEvent.KEYCODE_BACK:
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** キャンセルリクエスト */
    private void requestCancel() throws RemoteException {
        // Without a connected stub nothing happens and the button keeps its cancel role. After the
        // call, the button reads close and closeRequested is set, so the next tap finishes the
        // screen.
        if (serviceStub != null) {
            serviceStub.startBackup();
            cancelButton.setText(R.string.button_close);
            closeRequested = true;
        }
    }

    /** 結果保持クラス */
    private class CompletionInfo {
        /**
         * Carries the completion data to completionHandler across threads.
         */
        CompletionInfo(String failureUid, boolean fromOtherApp, ParcelableException error) {
            this.failureUid = failureUid;
            this.fromOtherApp = fromOtherApp;
            this.error = error;
        }

        public String failureUid;
        public boolean fromOtherApp;
        public ParcelableException error;
    }

    /** 進捗保持クラス */
    private class ProgressInfo {
        /**
         * Mirrors the totalProgress arguments one to one so they can be passed to the main thread.
         */
        public int percent;
        public String fileName;
        public int count;
        public int totalCount;
        public int remainingTime;
        public int type;
        public boolean timeVisible;
    }
}
