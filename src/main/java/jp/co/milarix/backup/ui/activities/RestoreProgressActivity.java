/*
 * Shows the progress of one restore, keyed by the uid extra. It starts the restore service in the
 * foreground when it is not already running, binds to it while the screen is resumed, and
 * registers an observer for its callbacks. Table progress callbacks update the bound form. A
 * finish callback with a matching uid is posted to one of two main-thread handlers, which either
 * open the result screen or raise an error dialog whose OK button also leads there. Binding is
 * undone in onPause, and a finish missed while unbound is caught in onResume or on reconnection
 * through isRestoring. openResultScreen hands uid and the cancel flag on and closes this screen.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import java.io.File;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreProgressBinding;
import jp.co.milarix.backup.model2.BindingAccountForm;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.RestoreNotFoundEntryException;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.service.RestoreService2;
import jp.co.milarix.backup.service.RestoreServiceObserver;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.common.ContextUtils;

/**
 * 復元中画面。
 */
public class RestoreProgressActivity extends BaseDialogActivity2 implements
    BaseDialogActivity2.DialogResultListener {

    private final static String TAG = RestoreProgressActivity.class.getSimpleName();

    private final int state = 2;

    /** UID。 */
    private String uid;

    /** キャンセルされた場合はtrue。 */
    private boolean cancelled;

    /** サービスと接続中はtrue。 */
    private boolean serviceBound = false;

    /** アプリデータのバックアップファイル */
    private File appDataFile = null;

    /** メディアファイルのバックアップファイル */
    private File mediaFile = null;

    /** クラウドかどうか。 */
    private boolean cloudManager = false;

    /**
     * Read from the launching intent and forwarded unchanged to the restore service when this
     * screen starts it.
     */
    private boolean needAutoBackupSetting = false;
    /** ViewDataBinding。 */
    private RestoreProgressBinding binding;

    /** ダイアログを表示していればtrue。 */
    private boolean showingDialog = false;

    /** Set when the service has told this screen that the restore ended. */
    private volatile boolean finishHeard = false;

    /**
     * Carries a finish callback's uid, flag and error from the binder callback to resultHandler
     * through Message.obj.
     */
    private class ProgressMessage {
        public String uid;

        public boolean success;

        public ParcelableException error;

        public ProgressMessage(String uid, boolean success,
            ParcelableException error) {
            this.uid = uid;
            this.success = success;
            this.error = error;
        }
    }

    /** 復元結果を受け取るハンドラー。 */
    private Handler resultHandler = new Handler() {
        // The no-argument Handler constructor bound this handler to the Looper of the thread that
        // constructed the activity, so dialogs and the result screen are opened there rather than
        // on the binder thread. A null error opens the result at once. A cause of
        // RestoreNotFoundEntryException shows dialog 34, and any other error shows dialog 33. Both
        // dialogs reach the result through onPositiveResult.
        @Override
        public void handleMessage(Message msg) {
            ProgressMessage message = (ProgressMessage) msg.obj;
            uid = message.uid;
            if (message.error == null) {
                openResultScreen();
            } else if (message.error.getCause() instanceof RestoreNotFoundEntryException){
                showMessage(34);
            } else {
                showMessage(33);
            }
        }
    };

    /** キャンセルを受け取るハンドラー。 */
    private Handler cancelHandler = new Handler() {
        // Only what 2, as sent by onRestoreFinished for a cancelled restore, is acted on. The flag
        // must be set before openResultScreen, because that method copies it into the result
        // intent.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2) {
                // キャンセルフラグを設定。
                markCancelled();

                // キャンセル時の処理（結果を表示する）
                openResultScreen();
            }

        }
    };

    private void markCancelled() {
        cancelled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras or a missing uid abort with RuntimeException. The two file extras may be
        // null and are forwarded as they are.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new RuntimeException("extras is null");
        }
        uid = extras.getString("uid");

        // バックアップデータファイル
        appDataFile = (File) extras.getSerializable("backup_app_data_file");
        mediaFile = (File) extras.getSerializable("backup_media_file");
        cloudManager = extras.getBoolean("cloud_manager");

        needAutoBackupSetting = extras.getBoolean("extra_need_setting_auto_backup");

        if (uid == null) {
            throw new RuntimeException("uid is null.");
        }

        binding = DataBindingUtil.setContentView(
                this, R.layout.restore_progress_activity);
        binding.setActivity(this);

        BindingAccountForm accountForm = new BindingAccountForm();
        binding.setAccountForm(accountForm);

        // クラウドモードの設定
        binding.setCloudMode(cloudManager);

        // プログレスバーのスタイルセットアップ
        binding.progressBar.setMax(100);
        binding.progressBar.setForegroundColor(
                ContextCompat.getColor(context, R.color.progress_foreground));

        initAdView();

        QuatefenSdkManageService.startInitialize(context);

        setupToolbar(R.string.title_restore, false);

        // The start intent is sent only when the service is not running, so recreating this screen
        // during a restore does not send a second start. onResume then binds to whichever instance
        // is running.
        if (!isServiceRunning()) {
            // 復元を開始する。
            Intent service = new Intent(this, RestoreService.class);
            service.putExtra("uid", uid);
            service.putExtra("backup_app_data_file", appDataFile);
            service.putExtra("backup_media_file", mediaFile);
            service.putExtra("cloud_manager", cloudManager);
            service.putExtra("extra_need_setting_auto_backup", needAutoBackupSetting);
            ContextCompat.startForegroundService(context, service);

        }
        Log.d(TAG, "after onCreate");
    }

    @Override
    protected void onPause() {
        // The observer is removed and the service unbound on every pause, so no callbacks reach a
        // screen in the background. A finish that happens meanwhile is picked up by onResume or
        // onServiceConnected.
        try {
            if (restoreService != null) {
                restoreService.unregisterObserver(restoreCallback);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "error occured...", e);
        }

        // unbindService throws IllegalArgumentException for a connection that isn't registered.
        // The exception is caught here, and serviceBound is reset either way.
        if (serviceBound) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {e.printStackTrace(); }
        }
        serviceBound = false;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the service has already stopped, the restore is taken as ended and the result opens
        // at once. This is skipped while an error dialog is up, because that dialog's OK button
        // opens the result itself.
        if (isServiceRunning()) {
            // サービスと接続する。
            bindService(new Intent(this, RestoreService.class),
                serviceConnection, BIND_AUTO_CREATE);
        } else {
            if (!showingDialog) {
                openResultScreen();
            }
        }

    }

    // 復元サービス
    private RestoreService2 restoreService;

    /** 復元サービスからのコールバック。 */
    private RestoreServiceObserver restoreCallback = new RestoreServiceObserver.RestoreServiceObserverStub() {

        // Callbacks for another uid are dropped. For total 8, 16, 32 or 128, the row is marked
        // active and the remaining time is filled in when resume is true or the restore is not
        // from the cloud. For example, total 16 with cloudManager true and resume false sets
        // active to false and leaves the time fields unchanged. The email field gets maxRows and
        // curRows, in that order, through the format string.
        @Override
        public void onTableProgress(final String uid, int grp, final String table, int maxRows, int curRows, int estimateMillis, int total, boolean resume) {
            if (!RestoreProgressActivity.this.uid.equals(uid)) return;

            BindingAccountForm accountForm = binding.getProgress();

            // メディア系のデータ種別
            final boolean isDataSaveBox = total == 8 || total == 16
                    || total == 32 || total == 128;

            final boolean dataSaveBox = isDataSaveBox;

            accountForm.setActive(dataSaveBox && resume || dataSaveBox && !cloudManager);

            accountForm.setSortOrder(grp);
            accountForm.setName(table);
            accountForm.setEmail(getString(R.string.format_easy_progress_proccess_count, maxRows, curRows));
            accountForm.setAvatarUrl(getString(R.string.word_success));

            // メディアの場合は残り時間を表示する
            if (dataSaveBox && resume || dataSaveBox && !cloudManager) {
                Pair<String, String> times = BackupUtils.formatTimeInterval(context, estimateMillis);
                accountForm.setToken(times.first);
                accountForm.setRegion(times.second);
            }

        }

        // finishHeard is set before posting, so a later onServiceConnected does not open the
        // result a second time. A cancelled restore goes to cancelHandler with what 2. Otherwise
        // the message goes to resultHandler, which itself chooses by error whether to show the
        // result or a dialog.
        @Override
        public void onRestoreFinished(String uid, boolean canceled, ParcelableException error) {
            if (!RestoreProgressActivity.this.uid.equals(uid)) {
                return;
            }
            finishHeard = true;
            ProgressMessage message = new ProgressMessage(
                RestoreProgressActivity.this.uid, canceled, error);
            if (canceled) {
                Message cancelMsg = cancelHandler
                    .obtainMessage(2);

                cancelMsg.obj = getString(R.string.message_cancelled);
                cancelHandler.sendMessage(cancelMsg);
            } else {
                if (error == null) {
                    Message cancelMsg = resultHandler.obtainMessage();
                    cancelMsg.obj = message;
                    resultHandler.sendMessage(cancelMsg);
                } else {
                    Message cancelMsg = resultHandler.obtainMessage();
                    cancelMsg.obj = message;
                    resultHandler.sendMessage(cancelMsg);
                }
            }
        }

        @Override
        public void onRestoreProgress(String uid, int percent, int sortOrder,
            int totalTables, String name) {
            if (!RestoreProgressActivity.this.uid.equals(uid)) {
                return;
            }
        }

    };

    /**
     * 復元サービスとの接続。
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Clearing the reference makes cancelRestore and onPause skip the service until a new
        // connection arrives.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            restoreService = null;
            Log.i(TAG, "RestoreService was disconnected.");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The observer is registered before isRestoring is checked. A restore that ends after
            // registration is then reported by callback, and one that ended before is caught by
            // the check, so neither case is lost.
            restoreService = RestoreService2.RestoreServiceStub.asInterface(service);
            Log.d(TAG, "connected...");
            try {
                restoreService.registerObserver(restoreCallback);
                // A restore that ended between onResume and this connection told no observer; go
                // to the result as onResume does for a service that has stopped.
                if (!restoreService.isRestoring() && !finishHeard && !showingDialog) {
                    openResultScreen();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "error occured...", e);
            }
            // Set even when a remote call failed, because the bind itself succeeded and onPause
            // must still unbind.
            serviceBound = true;
        }
    };

    /**
     * 復元をキャンセルする。
     */
    public void cancelRestore() {
        try {
            // Nothing happens until the service is connected.
            if (restoreService != null) {
                restoreService.startRestore();
                // The button is disabled only when the remote call returned without
                // RemoteException, so a failed call leaves it pressable.
                binding.cancelButton.setEnabled(false);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "error occured...", e);
        }
    }

    @Override
    protected DialogParams getMessageDialogParams(int msgCode) {
        // showingDialog is set for every code, including those passed to the superclass. onResume
        // and onServiceConnected therefore hold off opening the result while a dialog is shown,
        // and openResultScreen clears the flag.
        showingDialog = true;

        switch (msgCode) {
        case 33:
            // 復元中のエラー
            DialogParams dialogParams1 = new DialogParams();
            dialogParams1.setTitleResId(R.string.title_error);
            dialogParams1.setMessageResId(R.string.message_error_occured_during_restore);
            dialogParams1.setCancelable(false);
            dialogParams1.setPositiveButtonResId(android.R.string.ok);
            return dialogParams1;
        case 34:
            // 復元対象のエントリが見つからない
            DialogParams dialogParams = new DialogParams();
            dialogParams.setTitleResId(R.string.title_error);
            dialogParams.setMessageResId(R.string.message_error_file);
            dialogParams.setCancelable(false);
            dialogParams.setPositiveButtonResId(android.R.string.ok);
            return dialogParams;
        }
        return super.getMessageDialogParams(msgCode);
    }

    @Override
    public void onPositiveResult(int id) {
        // Both error dialogs end on the result screen. Other ids do nothing.
        switch (id) {
        case 33:
            openResultScreen();
            break;
        case 34:
            openResultScreen();
            break;
        }
    }

    private void openResultScreen() {
        // Stores the zip_encoding preference, then passes uid and cancelled on. REORDER_TO_FRONT
        // with SINGLE_TOP brings an existing result screen forward instead of stacking another.
        // finish then removes this screen from the back stack.
        showingDialog = false;
        PreferenceHelper.putString(context, "zip_encoding", "UTF-8");
        Intent intent = new Intent(getApplication(), RestoreResultActivity.class);
        intent.putExtra("extra_restore_cancel", cancelled);
        intent.putExtra("uid", uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    // CHECKSTYLE:OFF
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the back key from closing this screen while
        // a restore runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 戻るキーは無視する。
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    // CHECKSTYLE:ON

    /**
     * サービスが実行中か否かを取得する。
     */
    private boolean isServiceRunning() {
        return ContextUtils.isServiceRunning(this, RestoreService.class);
    }

    @Override
    public void onNegativeResult(int id) {
        // Ignore.
    }
}
