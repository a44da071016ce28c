/*
 * Shows a running restore's progress in a dialog-style screen. onCreate starts RestoreService with
 * the caller's extras unless it is already running, and onResume binds to it. The connection
 * registers an observer whose binder-thread callbacks only post to three handlers; those update
 * the views, open the complete screen, or show an error dialog. onPause unregisters and unbinds,
 * so reports arrive only while the screen is in front. The flags restoreFinished, restoreCancelled
 * and dialogShowing are shared by the handlers, the connection and onResume. They decide when
 * openCompleteScreen runs and what it passes on.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Telephony;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVParser;
import com.google.android.gms.ads.AdView;

import java.io.File;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.RestoreNotFoundEntryException;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.service.RestoreServiceObserver;
import jp.co.milarix.backup.service.RestoreService2;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreCompleteActivity;
import jp.co.milarix.backup.ui.widget.JSDialogTitle;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.util.PreferenceUtil;

/**
 * 復元の進捗状況をダイアログで表示するActivity
 */
public class CommonRestoreProgressDialogActivity extends BaseActivity {
	/**
	 * Also the prefix of EXTRA_HASH's key.
	 */
	static final String TAG = CommonRestoreProgressDialogActivity.class
			.getSimpleName();

	/**
	 * Its value is forwarded to the service under RestoreService.EXTRA_HASH when the intent has
	 * it.
	 */
	public static final String EXTRA_HASH = TAG+"EXTRA_HASH";

	/**
	 * 開始状態
	 */
	private final int stateStart = 1;

	/**
	 * 停止状態
	 */
	private final int stateStop = 2;

	/**
	 * UID
	 */
	String uid;

	/**
	 * RestoreServiceのクライアント
	 */
	RestoreService2 restoreService;

	/**
	 * サービスがバインドされているか？
	 */
	boolean serviceBound = false;

	/**
	 * 更新メッセージ
	 */

	TextView messageText;

	/**
	 * 進捗の値
	 */
	TextView valueText;

	/**
	 * 件数の区切り記号
	 */
	TextView countDelimiterText;

	/**
	 * 進捗(件数表示)
	 */
	TextView totalText;

	/**
	 * 進捗(バー表示)
	 */
	ProgressBar progressBar;

	/**
	 * ログ出力画面
	 */
	ListView logList;

	/**
	 * 停止ボタン
	 */
	private Button stopButton;

	/**
	 * Adapter
	 */
	RestoreLogAdapter logAdapter;

	/**
	 * 広告View
	 */
	private AdView adView;

	/**
	 * PCとの接続状態
	 */
	private boolean pcConnection = false;

	/**
	 * PC上のアプリデータファイルのパス
	 */
	private String pcAppPath;

	/**
	 * PC上のメディアデータファイルのパス
	 */
	private String pcMediaPath;

	/**
	 * True from the moment a message dialog is created until openCompleteScreen runs. While true,
	 * onResume and onServiceConnected leave opening the complete screen to the dialog's OK button.
	 */
	private boolean dialogShowing = false;

	/**
	 * Set from extraEasyTransfer. Together with restoreFinished it makes openCompleteScreen skip
	 * the complete screen.
	 */
	private boolean easyTransfer;

	/**
	 * Set by both the normal-end handler and the error handler. It stops onServiceConnected from
	 * opening the complete screen a second time.
	 */
	private boolean restoreFinished;

	/**
	 * Passed to the complete screen as extraRestoreCancel.
	 */
	private boolean restoreCancelled;

	/**
	 * Read from the extras and only forwarded to the service; null when the caller sent none.
	 */
	private File backupAppDataFile = null;

	private File backupMediaFile = null;

	private boolean cloudManager = false;

	/**
	 * Null when the intent has no extra_transaction.
	 */
	private Long transactionId = null;

	/**
	 * Called on the main thread by the handlers, before openCompleteScreen or the error dialog
	 * reads the flag.
	 */
	final void markRestoreFinished() {
		restoreFinished = true;
	}

	final void markRestoreCancelled() {
		restoreCancelled = true;
	}

	/**
	 * リストア開始イベントハンドラ
	 */
	Handler restoreHandler = new RestoreProgressHandler(this);

	/**
	 * プログレス更新イベントハンドラ
	 */
	Handler progressHandler = new ProgressUpdateHandler2(this);

	/**
	 * エラーダイアログ
	 */
	Handler errorHandler = new RestoreErrorHandler(this);

	/**
	 * サービスリスナ
	 */
	RestoreServiceObserver serviceListener = new RestoreServiceListener(this);

	/**
	 * サービスコネクション
	 */
	private ServiceConnection serviceConnection = new RestoreServiceConnection(
			this);

	/**
	 * One listener object for the Stop button, set in onCreate.
	 */
	private View.OnClickListener stopClickListener = new StopButtonClickListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_restore_progress);

		// extrasをもらう
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras == null) {
			throw new RuntimeException("extras is null");
		}
		// UIDを取得
		uid = extras.getString("uid");

		// PCとの接続状態
		pcConnection = extras.getBoolean("pc_connection");
		
		// PC上のアプリデータのパス
		pcAppPath = extras.getString("pc_app_path");
		// PC上のメディアデータのパス
		pcMediaPath = extras.getString("pc_media_path");
		
		backupAppDataFile = (File) extras.getSerializable("backup_app_data_file");
		backupMediaFile = (File) extras.getSerializable("backup_media_file");
		
		cloudManager = extras.getBoolean("cloud_manager");
		
		// Keeps the current JS3 mode when the extra is absent; onDestroy resets it to false.
		BackupApplication.setJs3Mode(extras.getBoolean("extraJS3", BackupApplication.isJs3Mode()));

		// A missing uid or missing extras crash the screen, since every report and the complete
		// screen are keyed by it.
		if (uid == null) {
			throw new RuntimeException("uid is null.");
		}

		
		// 停止ボタン
		stopButton = (Button) findViewById(R.id.btnStop);
		stopButton.setOnClickListener(stopClickListener);

		messageText = (TextView) findViewById(R.id.txtMessage);
		valueText = (TextView) findViewById(R.id.txtValue);
		countDelimiterText=(TextView)findViewById(R.id.count_delimiter);
		totalText = (TextView) findViewById(R.id.txtTotal);
		logList = (ListView) findViewById(R.id.lstLog);
		progressBar = (ProgressBar) findViewById(R.id.pbStatus);
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(BackupApplication.newAdRequest());
		if (extras.getBoolean("extraEasyTransfer", false)) {
			((JSDialogTitle)findViewById(R.id.title)).setText(R.string.title_easy_restoreing_up);
			easyTransfer = true;
		}
		// getLong's Long.MIN_VALUE default only applies if the key holds no long.
		if (extras.containsKey("extra_transaction")) {
			transactionId = extras.getLong("extra_transaction", Long.MIN_VALUE);
		} else {
			transactionId = null;
		}

		// Starting only when no restore service is running means a recreated screen reattaches to
		// the ongoing restore instead of starting a second one. Each extra goes to the service
		// under the same key, except the hash.
		if (!isServiceRunning()) {
			Intent service = new Intent(this, RestoreService.class);
			service.putExtra("uid", uid);
			service.putExtra("pc_connection", pcConnection);
			service.putExtra("pc_app_path", pcAppPath);
			service.putExtra("pc_media_path", pcMediaPath);
			if (getIntent().hasExtra(EXTRA_HASH))
				service.putExtra(RestoreService.EXTRA_HASH, getIntent()
						.getStringExtra(EXTRA_HASH));

			if (getIntent().hasExtra("extra_transaction")) {
				service.putExtra("extra_transaction", getIntent().getLongExtra("extra_transaction", Long.MIN_VALUE));
			}
			
			if (getIntent().hasExtra("extra_user_token")) {
				service.putExtra("extra_user_token", getIntent().getStringExtra("extra_user_token"));
			}
			service.putExtra("backup_app_data_file", backupAppDataFile);
			service.putExtra("backup_media_file", backupMediaFile);
			service.putExtra("cloud_manager", cloudManager);
			startService(service);
		}

		Log.d(TAG, "after onCreate");

	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		BackupApplication.setJs3Mode(false);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		adView.pause();
		// Unregister before unbinding so the service stops calling this observer. A
		// RemoteException here is only logged.
		try {
			if (restoreService != null) {
				restoreService.unregisterObserver(serviceListener);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "error occured...", e);
		}
		// Unbinding a connection that was never registered throws IllegalArgumentException, which
		// is caught. The flag is cleared either way.
		if (serviceBound) {
			try {
				unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		serviceBound = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		adView.resume();
		// serviceBound takes bindService's return value and is set again in onServiceConnected. If
		// the service has already stopped and no error dialog is up, the restore ended while this
		// screen was away, so it moves on.
		if (isServiceRunning()) {
			serviceBound = bindService(new Intent(this, RestoreService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			if (!dialogShowing) {
				// サービスが既に終了しているので完了画面へ遷移する
				openCompleteScreen();
			}
		}
	}

	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args) {
		// Any message dialog, including ids handled by the superclass, marks dialogShowing.
		dialogShowing = true;
		switch (id) {
		// 40 is the general restore error and 41 a missing entry in the backup. Both are
		// non-cancelable, and their only OK button leads on to the complete screen.
		case 40:
			MessageDialog dialog = new MessageDialog();
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_occured_during_restore);
			dialog.setCancelableFlag(false);
			dialog.setPositiveButton(android.R.string.ok, new RestoreErrorOkListener(this));
			return dialog;
		case 41:
			MessageDialog dialog2 = new MessageDialog();
			dialog2.setTitle(R.string.title_error);
			dialog2.setMessage(R.string.message_error_file);
			dialog2.setCancelableFlag(false);
			dialog2.setPositiveButton(android.R.string.ok, new FileErrorOkListener(this));
			return dialog2;
		}
		return super.onCreateMessageDialog(id, args);
	}

	/**
	 * 完了時の画面に遷移
	 */
	final void openCompleteScreen() {

		// Writes zip_encoding=UTF-8 and throws PreferenceCommitException if the commit fails,
		// before any navigation.
		dialogShowing = false;
		SharedPreferences pref = PreferenceUtil.getPreferences(this);
		SharedPreferences.Editor e = pref.edit();
		e.putString("zip_encoding", "UTF-8");
		if (!e.commit()) {
			throw new PreferenceCommitException();
		}

		Intent intent = new Intent(getApplication(),CsRestoreCompleteActivity.class);
		intent.putExtra("extraRestoreCancel", restoreCancelled);
		intent.putExtra("uid", uid);
		// These flags bring an existing complete screen in the task to the front instead of
		// stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("extraEasyTransfer", easyTransfer);
		// PCとの接続状態
		intent.putExtra("extraPcConnection", pcConnection);
		intent.putExtra("extraIsCloudManager", cloudManager);

		// An easy-transfer restore that finished (normally or by error) opens no complete screen.
		// On KitKat and later, if a previous default SMS package was stored and this app is now
		// the default, the user is asked to switch back to it. For example, on API 18 with both
		// flags true, nothing opens. The screen finishes in every case.
		if (!isEasyTransferDone()) {
			startActivity(intent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SharedPreferences pref_o = PreferenceUtil.getPreferences(mContext);
			String packageName = pref_o.getString("pref_default_sms_package", null);
			if(packageName != null) {
				if (getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext))) {
					Intent intent_package = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
					intent_package.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
							packageName);
					startActivity(intent_package);
				}
			}
		}

		finish();
	}

	/**
	 * True only when both flags are set. The error handler also sets restoreFinished, so a failed
	 * easy transfer takes this path too.
	 */
	private boolean isEasyTransferDone() {
		return restoreFinished && easyTransfer;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for back, so the default back handling never starts.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Backキーを無効化
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * サービスが動作中ならtrue
	 */
	private boolean isServiceRunning() {
		// Decides in onCreate whether to start the service and in onResume whether to bind.
		return PreferenceUtil.isServiceRunning(this, RestoreService.class);
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	@Override
	protected Integer recommendDialogWidth() {
		// Converts 320dp to pixels, rounding to nearest. Density 2.0 gives 640.5, cut to 640;
		// density 1.5 gives 480.5, cut to 480.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (320 * scale + 0.5f);
	}

	@Override
	protected void applyTheme() {
	}

	/** One progress report of the service, for the progress handler. */
	static final class ProgressState {
		final int progress;
		final int total;
		final String message;

		ProgressState(int progress, int total, String message) {
			this.progress = progress;
			this.total = total;
			this.message = message;
		}
	}

	/**
	 * Shows a progress report: the message, and the count and bar when the total is known (an
	 * indeterminate bar otherwise).
	 */
	static final class ProgressUpdateHandler2 extends Handler {
		private final CommonRestoreProgressDialogActivity activity;

		ProgressUpdateHandler2(CommonRestoreProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The bar always runs 0 to 100 as a percentage. Progress 3 of total 8 gives 3/8*100 =
			// 37.5, shown as 37. A total of 0 or less hides the counts with INVISIBLE, keeping
			// their space, and switches the bar to indeterminate.
			ProgressState state = (ProgressState) msg.obj;
			activity.messageText.setText(state.message);
			activity.progressBar.setMax(100);
			if (state.total > 0) {
				activity.valueText.setVisibility(View.VISIBLE);
				activity.valueText.setText(Integer.toString(state.progress));
				activity.countDelimiterText.setVisibility(View.VISIBLE);
				activity.totalText.setVisibility(View.VISIBLE);
				activity.totalText.setText(Integer.toString(state.total));
				activity.progressBar.setIndeterminate(false);
				activity.progressBar.setProgress((int) (state.progress / (double) state.total * 100));
			} else {
				activity.valueText.setVisibility(View.INVISIBLE);
				activity.countDelimiterText.setVisibility(View.INVISIBLE);
				activity.totalText.setVisibility(View.INVISIBLE);
				activity.progressBar.setProgress(0);
				activity.progressBar.setIndeterminate(true);
			}
			// The adapter is null until the first connection; notifying it rereads the log's line
			// count.
			if (activity.logAdapter != null) {
				activity.logAdapter.notifyDataSetChanged();
			}
		}
	}

	/** The restore has ended (what 1: it was cancelled): on to the complete screen. */
	static final class RestoreProgressHandler extends Handler {
		private final CommonRestoreProgressDialogActivity activity;

		RestoreProgressHandler(CommonRestoreProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Both flags are set before openCompleteScreen, because it reads restoreCancelled and
			// isEasyTransferDone.
			if (msg.what == 1) {
				activity.markRestoreCancelled();
			}
			activity.markRestoreFinished();
			activity.openCompleteScreen();
		}
	}

	/**
	 * The restore has failed (msg.obj is the service's exception): the file error dialog when an
	 * entry of the backup was not found, the restore error dialog otherwise.
	 */
	static final class RestoreErrorHandler extends Handler {
		private final CommonRestoreProgressDialogActivity activity;

		RestoreErrorHandler(CommonRestoreProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The cause is unwrapped from the parcelled exception to pick the dialog; msg.obj must
			// be a ParcelableException.
			activity.markRestoreFinished();
			if (((ParcelableException) msg.obj).getCause() instanceof RestoreNotFoundEntryException) {
				activity.showMessageDialog(41);
			} else {
				activity.showMessageDialog(40);
			}
		}
	}

	/**
	 * The service's reports, on a binder thread: they only post to the handlers, so the views are
	 * touched on the main thread.
	 */
	static final class RestoreServiceListener extends RestoreServiceObserver.RestoreServiceObserverStub {
		private final CommonRestoreProgressDialogActivity activity;

		RestoreServiceListener(CommonRestoreProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRestoreProgress(String uid, int progress, int skip, int total, String message) {
			// The skip count is not shown. Each report is a what-0 message carrying a
			// ProgressState.
			activity.progressHandler.sendMessage(activity.progressHandler.obtainMessage(0,
					new ProgressState(progress, total, message)));
		}

		@Override
		public void onTableProgress(String uid, int percent, String dataName, int processed,
				int total, int remainingSeconds, int dataType, boolean guessed) {
			// This screen shows no per-table detail.
		}

		@Override
		public void onRestoreFinished(String uid, boolean cancelled, ParcelableException exception) {
			// Cancellation wins over an exception: a cancelled restore with an error still goes to
			// the complete screen, not the error dialog.
			if (cancelled) {
				activity.restoreHandler.sendEmptyMessage(1);
			} else if (exception == null) {
				activity.restoreHandler.sendEmptyMessage(0);
			} else {
				activity.errorHandler.sendMessage(activity.errorHandler.obtainMessage(0, exception));
			}
		}
	}

	/**
	 * Registers for the service's reports once bound and shows the restore's log; a restore that
	 * ended before this connection told no listener, so it goes on as onResume does.
	 */
	static final class RestoreServiceConnection implements ServiceConnection {
		private final CommonRestoreProgressDialogActivity activity;

		RestoreServiceConnection(CommonRestoreProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			activity.restoreService = RestoreService2.RestoreServiceStub.asInterface(binder);
			try {
				activity.restoreService.registerObserver(activity.serviceListener);
				// Covers a restore that ended between binding and registering. It is skipped when
				// a handler already took over or an error dialog is up.
				if (!activity.restoreService.isRestoring() && !activity.restoreFinished
						&& !activity.dialogShowing) {
					activity.openCompleteScreen();
				}
			} catch (RemoteException e) {
				Log.e(TAG, "error occured...", e);
			}
			// Created once and reused across reconnects, so the log keeps its count after onPause
			// and onResume.
			if (activity.logAdapter == null) {
				activity.logAdapter = new RestoreLogAdapter(activity);
			}
			activity.logList.setAdapter(activity.logAdapter);
			activity.serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With restoreService null, the Stop button does nothing until the next connection;
			// serviceBound is left as is.
			activity.restoreService = null;
		}
	}

	/** Stop asks the running restore to cancel; the button stays off once asked. */
	static final class StopButtonClickListener implements View.OnClickListener {
		private final CommonRestoreProgressDialogActivity activity;

		StopButtonClickListener(CommonRestoreProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			try {
				// Nothing happens until the service is connected.
				if (activity.restoreService != null) {
					activity.restoreService.startRestore();
					// The button is disabled only after the remote call returned without a
					// RemoteException, so a failed call leaves it usable.
					v.setEnabled(false);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "error occured...", e);
			}
		}
	}

	/** OK on the restore error dialog opens the complete screen, which shows what failed. */
	static final class RestoreErrorOkListener implements OnDialogButtonClickListener {
		private final CommonRestoreProgressDialogActivity activity;

		RestoreErrorOkListener(CommonRestoreProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			activity.openCompleteScreen();
		}
	}

	/** OK on the file error dialog opens the complete screen too. */
	static final class FileErrorOkListener implements OnDialogButtonClickListener {
		private final CommonRestoreProgressDialogActivity activity;

		FileErrorOkListener(CommonRestoreProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			activity.openCompleteScreen();
		}
	}

	/** The lines of the restore's log (recovery.log), the message column of each. */
	static final class RestoreLogAdapter extends BaseAdapter {
		private final CommonRestoreProgressDialogActivity activity;
		/**
		 * getItem parses one log line as CSV and shows its third column.
		 */
		private final CSVParser parser = new CSVParser();
		private Logger logger;
		private int count;

		RestoreLogAdapter(CommonRestoreProgressDialogActivity activity) {
			this.activity = activity;
			try {
				// If the log cannot be opened, logger stays null and count 0, so the list is
				// empty.
				logger = LogManager.getLogger(BackupUtils.getTempFile(activity, "recovery.log"));
				count = logger.getCount();
			} catch (Exception e) {
				Log.w(TAG, "no restore log", e);
			}
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public String getItem(int position) {
			try {
				// A null logger, an unreadable line or a line with fewer than three columns all
				// give an empty row.
				return parser.parseLine(logger.get(position))[2];
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids run from 1, one more than the position.
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one.
			View row = convertView != null ? convertView
					: activity.getLayoutInflater().inflate(R.layout.progress_log_row, parent, false);
			((TextView) row.findViewById(R.id.text1)).setText(getItem(position));
			return row;
		}

		@Override
		public void notifyDataSetChanged() {
			// The count only changes here, so the list grows only when a progress report arrives.
			count = logger == null ? 0 : logger.getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isEnabled(int position) {
			// Log rows cannot be clicked or selected.
			return false;
		}
	}
}
