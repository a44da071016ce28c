/*
 * Shows the progress of an easy restore run by EasyRestoreService and returns the outcome to the
 * calling activity. onCreate reads the restore identity from the launching intent and starts the
 * service in the foreground unless it already runs. onResume binds to the service while it runs,
 * and onPause unregisters the observer and unbinds. The observer filters service events by uid and
 * posts them to three handlers, so views change on the activity's thread. Progress redraws the
 * ring, a cancellation finishes with RESULT_CANCELED, and a finish either returns RESULT_OK with
 * the restore extras or opens an error dialog whose OK finishes with result code 1 or 2.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.EasyRestoreService;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.RestoreNotFoundEntryException;
import jp.co.milarix.backup.service.RestoreService2;
import jp.co.milarix.backup.service.RestoreServiceObserver;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.common.ContextUtils;

/**
 * Implements the dialog result callbacks so the error dialogs 33 and 34 raised by finishHandler
 * are answered in onPositiveResult below.
 */
public class ImportProgressActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    private static final String logTag = "ImportProgressActivity";

    private CircleProgressBar progressBar;
    private TextView percentageText;
    private TextView fileNameText;
    private TextView fileCountText;
    private TextView resultText;
    private LinearLayout timeLayout;
    private TextView timeText;
    private TextView timeUnitText;
    private Button cancelButton;
    /**
     * Remote interface of the bound service; it is null until onServiceConnected and again after a
     * disconnect, so the click handler and onPause check it first.
     */
    private RestoreService2 restoreService;
    /**
     * Identifies the restore this screen follows; it must be in the launching intent, and observer
     * events for any other uid are ignored.
     */
    private String uid;
    private String extraHash;
    private String userToken;
    /**
     * Tells onPause whether unbindService must be called; onPause resets it to false each time.
     */
    private boolean serviceBound = false;
    /**
     * True from the moment an error dialog's parameters are built until its OK is handled; while
     * true, onResume does not finish with RESULT_OK even though the service has stopped.
     */
    private boolean dialogShown = false;
    /**
     * Passed to the service, used to pick the progress title, and included in the OK result and in
     * the result of dialog 34.
     */
    private boolean compressIfNeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_import_progress);
        progressBar = (CircleProgressBar) findViewById(R.id.progress);
        percentageText = (TextView) findViewById(R.id.percentage);
        fileNameText = (TextView) findViewById(R.id.file_name);
        fileCountText = (TextView) findViewById(R.id.file_count);
        resultText = (TextView) findViewById(R.id.txt_result);
        timeLayout = (LinearLayout) findViewById(R.id.layout_time);
        timeText = (TextView) findViewById(R.id.time);
        timeUnitText = (TextView) findViewById(R.id.txt_time_unit);
        // Progress arrives as a percentage, so the ring's maximum is 100.
        progressBar.setMax(100);
        progressBar.setForegroundColor(getResources().getColor(
                R.color.progress_foreground));
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The button is disabled only after the call returns without a
                    // RemoteException, so a failed call leaves it usable. Nothing happens until
                    // the service is connected.
                    if (restoreService != null) {
                        restoreService.startRestore();
                        cancelButton.setEnabled(false);
                    }
                } catch (RemoteException e) {}
            }
        });

        // Purchased state 1 stops QuatefenSdkManageService and sets up no ad view; any other value
        // sets up the ad view and starts the service's initialization.
        int state = JS3Model.getPurchasedState(context);
        if (state == 1) {
            QuatefenSdkManageService.requestStop(context);
        } else {
            initAdView();
            QuatefenSdkManageService.startInitialize(context);
        }

        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        // Without a uid no observer event could ever match, so the activity fails at once.
        if (uid == null) {
            throw new RuntimeException("uid is null.");
        }

        extraHash = intent.getStringExtra("extra_hash");
        userToken = intent.getStringExtra("extra_user_token");

        compressIfNeed = intent.getBooleanExtra("extra_compress_if_need", false);
        initTitle();

        // Starts the service only when it is not already running, so a recreated activity attaches
        // to the running restore in onResume instead of starting a second one.
        if (!isRestoreServiceRunning()) {
            Intent serviceIntent = new Intent(this, EasyRestoreService.class);
            serviceIntent.putExtra("uid", uid);
            // The hash is forwarded under the key RestoreServiceextraHash, while the other extras
            // keep the names they had in the launching intent.
            if (getIntent().hasExtra("extra_hash")) {
                serviceIntent.putExtra(
                        "RestoreServiceextraHash",
                        getIntent().getStringExtra("extra_hash"));
            }
            // Forwarded only when present; the Long.MIN_VALUE default applies only if the extra is
            // present but not a long.
            if (getIntent().hasExtra("extra_transaction")) {
                serviceIntent.putExtra(
                        "extra_transaction",
                        getIntent().getLongExtra("extra_transaction", Long.MIN_VALUE));
            }
            if (getIntent().hasExtra("extra_user_token")) {
                serviceIntent.putExtra(
                        "extra_user_token",
                        getIntent().getStringExtra("extra_user_token"));
            }
            serviceIntent.putExtra(
                    "extra_compress_if_need",
                    compressIfNeed);
            // Forwarded without a presence check, so a missing charge id is put as a null string.
            serviceIntent.putExtra(
                    "restore_data_charge_id",
                    getIntent().getStringExtra("restore_data_charge_id"));
            // ContextCompat calls startForegroundService on versions that have it and startService
            // on older ones.
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }

    private void initTitle() {
        // Only with compressIfNeed set is the progress title replaced by the
        // restore-and-compression title.
        if (compressIfNeed) {
            ((TextView)findViewById(R.id.txt_progress_title))
                    .setText(getString(R.string.title_during_easy_restore_and_compression));
        }
        setupToolbar(R.string.title_easy_restore, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds on every resume while the service runs, because onPause always unbinds.
        if (isRestoreServiceRunning()) {
            Intent intent = new Intent(this, EasyRestoreService.class);
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else if (!dialogShown){
            // 駆動していなければ呼び出し元へ復帰
            Intent result = new Intent();
            // Same extras as finishHandler sends on success, so a restore that ended while the
            // screen was hidden returns the same data as one that ended in view.
            result.putExtra("uid", uid);
            result.putExtra("extra_hash", extraHash);
            result.putExtra("extra_user_token", userToken);
            result.putExtra("extra_compress_if_need", compressIfNeed);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The observer is removed before unbinding so the service stops calling into a paused
        // screen; events sent during the pause are not seen, and the views only change again with
        // events after the next resume.
        try {
            if (restoreService != null) {
                restoreService.unregisterObserver(serviceCallback);
            }
        } catch (RemoteException e) {
            Log.e(logTag, "error occurred...", e);
        }
        if (serviceBound) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        serviceBound = false;
        super.onPause();
    }

    /**
     * Created with no looper argument during activity construction, so messages are handled on the
     * activity's main thread, where views may be changed.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressState state = (ProgressState) msg.obj;
            final int percent = state.percent;
            final String fileName = state.fileName;
            final int processedCount = state.processedCount;
            final int totalCount = state.totalCount;
            final int elapsedTime = state.elapsedTime;
            final int status = state.status;
            final boolean finished = state.finished;
            // Status values 8, 16, 32, 128 and 256 count as success. The elapsed time is shown
            // only when such a status comes with finished true, for example status 16 and finished
            // true; otherwise the time row is made invisible but keeps its space.
            final boolean success = status == 8
                    || status == 16
                    || status == 32
                    || status == 128
                    || status == 256;
            progressBar.setProgress(percent);
            percentageText.setText(String.valueOf(percent));
            fileNameText.setText(fileName);
            // The format receives the processed count and then the total, for example 3 and 10.
            fileCountText.setText(String.format(
                    getString(R.string.format_easy_progress_proccess_count),
                    processedCount, totalCount));
            resultText.setText(R.string.word_success);
            if (success && finished) {
                timeLayout.setVisibility(View.VISIBLE);
                // The pair's first element goes to the time view and its second to the unit view,
                // both cast to CharSequence.
                Pair timePair =
                        BackupUtils.formatTimeInterval(context, elapsedTime);
                timeText.setText((CharSequence) timePair.first);
                timeUnitText.setText((CharSequence) timePair.second);
            } else {
                timeLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Copy of one onTableProgress call; each call builds a new one, so queued messages do not
     * overwrite each other's values before progressHandler reads them.
     */
    private class ProgressState {
        public int percent;
        public String fileName;
        public int processedCount;
        public int totalCount;
        public int elapsedTime;
        public int status;
        public boolean finished;
    }

    /**
     * Carries onRestoreFinished's arguments to finishHandler, which reads only uid and error
     * because cancellations are routed to cancelHandler instead.
     */
    private class FinishResult {
        public String uid;
        public boolean cancelled;
        public ParcelableException error;

        public FinishResult(String uid, boolean cancelled, ParcelableException error) {
            this.uid = uid;
            this.cancelled = cancelled;
            this.error = error;
        }
    }

    private final Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 2 is the code onRestoreFinished uses for a cancellation; it finishes the screen
            // with RESULT_CANCELED and no result intent.
            switch (msg.what) {
                case 2:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    private final Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FinishResult result = (FinishResult) msg.obj;
            // The result's uid was filled from this activity's own uid by the observer, so the
            // field keeps its value.
            uid = result.uid;
            if (result.error == null) {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.putExtra("extra_hash", extraHash);
                intent.putExtra("extra_user_token", userToken);
                intent.putExtra("extra_compress_if_need", compressIfNeed);
                setResult(RESULT_OK, intent);

                finish();
            } else {
                // The error's cause picks the dialog: a RestoreNotFoundEntryException gives dialog
                // 34, any other cause or none gives 33. The screen stays open until that dialog's
                // OK is pressed.
                if (result.error.getCause() instanceof RestoreNotFoundEntryException) {
                    showMessage(34);
                } else {
                    showMessage(33);
                }
            }
        }
    };

    private final RestoreServiceObserver serviceCallback =
            new RestoreServiceObserver.RestoreServiceObserverStub() {

                @Override
                public void onRestoreProgress(String uid, int percent, int processedCount,
                        int total, String fileName) {
                    if (!ImportProgressActivity.this.uid.equals(uid)) {
                        return;
                    }
                }

                @Override
                public void onRestoreFinished(String uid, boolean cancelled, ParcelableException error) {
                    // Events for a restore other than the one this screen follows are dropped
                    // here, before any message is posted.
                    if (!ImportProgressActivity.this.uid.equals(uid)) {
                        return;
                    }
                    FinishResult result = new FinishResult(
                            ImportProgressActivity.this.uid, cancelled, error);
                    // A cancellation goes to cancelHandler with code 2; a finish, with or without
                    // an error, goes to finishHandler.
                    if (cancelled) {
                        Message msg = cancelHandler.obtainMessage(2);
                        msg.obj = getString(R.string.message_cancelled);
                        cancelHandler.sendMessage(msg);
                    } else {
                        Message msg = finishHandler.obtainMessage();
                        msg.obj = result;
                        finishHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onTableProgress(String uid, int percent, String fileName,
                        int processedCount, int totalCount, int elapsedTime,
                        int status, boolean finished) {

                    if (!ImportProgressActivity.this.uid.equals(uid)) {
                        return;
                    }

                    // obtainMessage takes a Message from the pool; the fresh ProgressState travels
                    // in its obj field.
                    Message msg = progressHandler.obtainMessage();
                    ProgressState state = new ProgressState();
                    state.percent = percent;
                    state.fileName = fileName;
                    state.processedCount = processedCount;
                    state.totalCount = totalCount;
                    state.elapsedTime = elapsedTime;
                    state.status = status;
                    state.finished = finished;
                    msg.obj = state;
                    progressHandler.sendMessage(msg);
                }
            };

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on a disconnect so the click handler and onPause skip remote calls;
            // serviceBound is left as it is, so onPause still unbinds.
            restoreService = null;
            Log.i(logTag, "RestoreService was disconnected.");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the binder into the RestoreService2 interface, and the observer is
            // registered right after, so updates start again after each resume.
            restoreService = RestoreService2.RestoreServiceStub.asInterface(service);
            Log.d(logTag, "connected...");
            try {
                restoreService.registerObserver(serviceCallback);
            } catch (RemoteException e) {
                Log.e(logTag, "error occurred...", e);
            }
            // The flag is set when the binding is requested and again here, so onPause also
            // releases a binding whose connection has not arrived yet.
            ImportProgressActivity.this.serviceBound = true;
        }
    };

    @Override
    protected DialogParams getMessageDialogParams(int which) {
        // Set for every id, including those handed to the superclass, and cleared again only in
        // onPositiveResult.
        dialogShown = true;
        switch (which) {
        case 33:
            DialogParams dialogParams = new DialogParams();
            dialogParams.setTitleResId(R.string.title_error);
            dialogParams.setMessageResId(R.string.message_error_occured_during_restore);
            // Marked non-cancelable, leaving OK as the intended way out of the error dialog.
            dialogParams.setCancelable(false);
            dialogParams.setPositiveButtonResId(android.R.string.ok);
            return dialogParams;
        case 34:
            DialogParams dialogParams2 = new DialogParams();
            dialogParams2.setTitleResId(R.string.title_error);
            dialogParams2.setMessageResId(R.string.message_error_file);
            dialogParams2.setCancelable(false);
            dialogParams2.setPositiveButtonResId(android.R.string.ok);
            return dialogParams2;
        default:
        }
        return super.getMessageDialogParams(which);
    }

    @Override
    public void onPositiveResult(int which) {
        // Dialog 33 finishes with result code 1 and no data; dialog 34 finishes with code 2 and
        // carries compressIfNeed.
        dialogShown = false;
        switch (which) {
        case 33:
            setResult(1);
            finish();
            break;
        case 34:
            Intent intent = new Intent();
            intent.putExtra("extra_compress_if_need", compressIfNeed);
            setResult(2, intent);
            finish();
            break;
        }
    }

    @Override
    public void onNegativeResult(int which) {
    }

    /**
     * Used by onCreate to avoid starting a second service and by onResume to choose between
     * binding and returning to the caller.
     */
    private boolean isRestoreServiceRunning() {
        return ContextUtils.isServiceRunning(this, EasyRestoreService.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super is not called, so the activity's default back handling is not
        // started from this key press.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
