/*
 * Shows the progress of one backup run by BackupService and moves on when it ends. onStart binds
 * to the service, and BackupServiceConnection registers BackupCallbackStub as observer; the stub
 * gets reports on binder threads, drops those for other backup ids, and posts the rest to three
 * main-thread handlers. ProgressUpdateHandler updates the text, counts and bar;
 * BackupFinishHandler opens CsBackupResultActivity or turns Cancel into Close; BackupErrorHandler
 * shows dialog 2. LogAdapter lists lines of the backup.log temp file. onStop unregisters and
 * unbinds, and when the result screen returns this one finishes with RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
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

import java.util.List;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.IBackupService;
import jp.co.milarix.backup.service.IBackupServiceObserver;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupResultActivity;
import jp.co.milarix.backup.ui.widget.JSDialogTitle;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.ImageCompressUtil;

/**
 * バックアッププログレスダイアログの表示アクティビティ。
 */
public class CommonBackupProgressDialogActivity extends BaseActivity {

	/**
	 * job ID
	 */
	/* package */String uid;

	/** バックアップID */
	/* package */Long backupId;

	/** 暗号化パスワード */
	/* package */String password;

	/** キャンセル状態 */
	/* package */boolean cancelled;

	/** サービスのバインド状態 */
	boolean bound = false;

	/** Whether the service has told how this backup ended (on registering, when it ended before this screen connected). */
	boolean ended;

	/** キャンセルボタン */
	/* package */Button cancelButton;

	/** メッセージ表示 */
	/* package */TextView messageView;

	/** メッセージ表示 */
	/* package */TextView secondMessageView;

	/** バックアップ対象ファイル表示 */
	/* package */TextView valueView;

	/** バックアップ対象ファイル表示・アンド */
	/* package */TextView countDelimiterView;

	/** バックアップ対象ファイル表示・トータル */
	/* package */TextView totalView;

	/** プログレスバー */
	/* package */ProgressBar progressBar;

	/** ログリスト */
	/* package */ListView logList;

	/** ログアダプタ */
	/* package */LogAdapter logAdapter;

	/** シンプルモード時 true */
	boolean easyMode;

	/** バックグラウンド実行/手動実行フラグ */
	/* package */boolean backgroundMode, manualMode;

	/** 再試行可能フラグ */
	/* package */boolean retryable;

	/** バックアップ処理サービス */
	IBackupService service;

	/** サービスハンドラ */
	Handler handler = new Handler();

	/** 進捗アップデートハンドラ */
	Handler statusHandler = new ProgressUpdateHandler(this);

	/** 終了ハンドラ */
	Handler finishHandler = new BackupFinishHandler(this);

	/** エラーハンドラ */
	Handler errorHandler = new BackupErrorHandler(this);

	/** バックアップモード */
	/* package */int backupMode;

	/* package */IBackupServiceObserver serviceCallback = new BackupCallbackStub(this);

	/**
	 * Paused, resumed and destroyed along with the activity.
	 */
	private AdView adView;

	private View.OnClickListener cancelListener = new CancelButtonListener(this);

	/**
	 * Kept as a field so unbindService gets the same connection object that bindService was given.
	 */
	private ServiceConnection serviceConnection = new BackupServiceConnection(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_backup_progress);

		// 引数等の取得
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}

		// backupId
		this.backupId = extras.getLong("backup_id");
		if (this.backupId == null) {
			throw new RuntimeException("backup id is null.");
		}

		// pass
		this.password = extras.getString("passwd");

		// Background and manual runs force JS3 mode off; otherwise the extra decides, keeping the
		// current global mode when it is absent.
		this.backgroundMode = extras.getBoolean(BackupService.EXTRA_BACKGROUND_MODE,
				false);
		this.manualMode = extras.getBoolean(BackupService.EXTRA_MANUAL_MODE, false);

		if (backgroundMode || manualMode) {
			BackupApplication.setJs3Mode(false);
		} else {
			BackupApplication.setJs3Mode(extras.getBoolean(
					"EXTRA_MODE_JS3", BackupApplication
							.isJs3Mode()));
		}

		// 1 is the mode used when the caller gives none; it is passed on unchanged to the result
		// screen.
		this.backupMode = extras.getInt(BackupService.EXTRA_BACKUP_MODE,
				1);
		this.retryable = extras.getBoolean(BackupService.EXTRA_RETRYABLE, false);

		// 進捗表示用の項目取得
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(cancelListener);
		messageView = (TextView) findViewById(R.id.txtMessage);
		secondMessageView = (TextView) findViewById(R.id.txtSecondMessage);
		valueView = (TextView) findViewById(R.id.txtValue);
		countDelimiterView = (TextView) findViewById(R.id.count_delimiter);
		totalView = (TextView) findViewById(R.id.txtTotal);
		progressBar = (ProgressBar) findViewById(R.id.pbStatus);
		logList = (ListView) findViewById(R.id.logs);
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(BackupApplication.newAdRequest());

		// シンプルモード時はタイトルを変更
		if (extras.getBoolean("titleExport", false)
				|| extras.getBoolean("EXTRA_MODE_JS3",
						BackupApplication.isJs3Mode())) {
			((JSDialogTitle) findViewById(R.id.title))
					.setText(R.string.title_easy_backing_up);
			// Sent on to the result screen as EXTRA_MODE_JS3.
			easyMode = true;
		}
		// 圧縮中フラグが立っていた場合はタイトルを変更
		if (ImageCompressUtil.isCompressionEnabled(mContext)) {
			((JSDialogTitle) findViewById(R.id.title)).setText(R.string.title_during_backup_and_compression);

		}

		// Its count is read from the log here and refreshed on each notifyDataSetChanged; the list
		// gets it only with the first progress report.
		logAdapter = new LogAdapter(this);
	}

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		// A background run's screen ends the app's background-backup state whenever it is
		// destroyed, finished backup or not.
		if (backgroundMode) {
			BackupApplication.endBackgroundBackup();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back while the service runs asks the backup to cancel and is consumed, so the screen
		// stays; any failure is ignored. With no service running Back behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && isServiceRunning()) {
			try {
				cancelBackup();
			} catch (Exception e) {
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * バックアップ処理をキャンセル
	 * 
	 * @throws RemoteException
	 *             サービス呼び出し中に発生した例外
	 */
	/* package */void cancelBackup() throws RemoteException {
		// Does nothing until the service is connected; afterwards the button reads Close and
		// cancelled makes its next click finish the screen.
		if (service != null) {
			// The binder's startBackup asks the running backup to cancel.
			service.startBackup();
			((Button) findViewById(R.id.btnCancel))
					.setText(R.string.button_close);
			cancelled = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent service = new Intent(this, BackupService.class);
		// bound records whether binding succeeded so onStop unbinds only then; BIND_AUTO_CREATE
		// creates the service if it is not running.
		bound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		// 通知先登録解除

		try {
			// The observer is removed before unbinding, so no reports arrive for a stopped screen.
			if (this.service != null) {
				this.service.unregisterObserver(serviceCallback);
			}
		} catch (RemoteException e) {
			Log.e("CmnBackupPsDgActivity", "error occured...", e);
		}

		if (bound) {
			try {
				this.unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// Cleared in every path, so a later onStop does not unbind again.
		this.bound = false;
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		// Dialog 2, shown by BackupErrorHandler; its OK opens the result screen.
		case 2: {
			d = new AlertDialog.Builder(this)
					.setTitle(R.string.title_error)
					.setMessage(R.string.message_error_occured_during_backup)
					.setPositiveButton(android.R.string.ok,
							new ErrorDialogOkListener(this))
					.create();
		}
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}

		return d;
	}

	/**
	 * サービスが稼働しているどうかの判定
	 * 
	 * @return 稼働していれば true
	 */
	private boolean isServiceRunning() {
		// アクティビティマネージャを取得
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// 現状動いているサービスのリストを取得
		List<ActivityManager.RunningServiceInfo> lstRSI = am
				.getRunningServices(Integer.MAX_VALUE);
		boolean result;
		// Matches by the ComponentName of this package's BackupService; the first match returns
		// true, none returns false.
		ComponentName name = new ComponentName(this, BackupService.class);
		for (ActivityManager.RunningServiceInfo item : lstRSI) {
			if (name.equals(item.service)) {
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}

	/**
	 * バックアップ結果アクティビティを起動する
	 */
	/* package */void startResultActivity() {
		// Passes on what the result screen needs to show and possibly retry this run; request code
		// 24 makes onActivityResult finish this screen when it returns.
		Intent intent = new Intent(mContext, CsBackupResultActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("backup_id", backupId);
		intent.putExtra("passwd", password);
		intent.putExtra(BackupService.EXTRA_BACKGROUND_MODE, backgroundMode);
		intent.putExtra(BackupService.EXTRA_MANUAL_MODE, manualMode);
		intent.putExtra("EXTRA_MODE_JS3", easyMode);
		intent.putExtra(BackupService.EXTRA_BACKUP_MODE, backupMode);
		intent.putExtra(BackupService.EXTRA_RETRYABLE, retryable);
		startActivityForResult(intent, 24);
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	@Override
	protected void applyTheme() {
		return;
	}

	@Override
	protected Integer recommendDialogWidth() {
		// 320 dp in pixels, rounded: e.g. at density 2.0 this is 320 * 2.0 + 0.5 = 640.5,
		// truncated to 640; at 1.5 it is 480.
		final float forDialogTitle = 320f;
		return (int) (forDialogTitle * getResources().getDisplayMetrics()
				.density + 0.5f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Whatever the result screen returns, this one finishes with RESULT_OK.
		case 24:
			setResult(RESULT_OK);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** One progress report of the service, for the handlers below. */
	static final class ProgressState {
		/**
		 * Final fields, so a report built on the binder thread is read unchanged by the
		 * main-thread handler.
		 */
		final int processed;
		final int total;
		final String message;

		ProgressState(int processed, int total, String message) {
			this.processed = processed;
			this.total = total;
			this.message = message;
		}
	}

	/**
	 * Shows a progress report: the message, and the count and bar when the total is known (an
	 * indeterminate bar otherwise).
	 */
	static final class ProgressUpdateHandler extends Handler {
		private final CommonBackupProgressDialogActivity activity;

		ProgressUpdateHandler(CommonBackupProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			ProgressState state = (ProgressState) msg.obj;
			activity.messageView.setText(state.message);
			// The max is fixed at 100, so progress is a percentage: e.g. 3 of 8 items gives 3 /
			// 8.0 * 100 = 37.5, cast to 37.
			activity.progressBar.setMax(100);
			if (state.total > 0) {
				activity.valueView.setVisibility(View.VISIBLE);
				activity.valueView.setText(Integer.toString(state.processed));
				activity.countDelimiterView.setVisibility(View.VISIBLE);
				activity.totalView.setVisibility(View.VISIBLE);
				activity.totalView.setText(Integer.toString(state.total));
				activity.progressBar.setIndeterminate(false);
				activity.progressBar.setProgress((int) (state.processed / (double) state.total * 100));
			} else {
				activity.valueView.setVisibility(View.INVISIBLE);
				activity.countDelimiterView.setVisibility(View.INVISIBLE);
				activity.totalView.setVisibility(View.INVISIBLE);
				activity.progressBar.setProgress(0);
				activity.progressBar.setIndeterminate(true);
			}
			// The adapter is attached only with the first report, so the list stays empty until
			// then.
			if (activity.logList.getAdapter() == null) {
				activity.logList.setAdapter(activity.logAdapter);
			}
			// Re-reads the log's line count before the list redraws.
			activity.logAdapter.notifyDataSetChanged();
		}
	}

	/** A finished backup (msg.obj is its uid) opens the result screen; a cancelled one, Close. */
	static final class BackupFinishHandler extends Handler {
		private final CommonBackupProgressDialogActivity activity;

		BackupFinishHandler(CommonBackupProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.logAdapter.notifyDataSetChanged();
			// what 1 comes from a cancelled run; the Close label and the cancelled flag make the
			// next button click finish the screen.
			if (msg.what == 1) {
				activity.cancelButton.setText(R.string.button_close);
				activity.cancelled = true;
				activity.clearNotification();
			} else {
				// Kept for startResultActivity, which sends it as 'uid'.
				activity.uid = (String) msg.obj;
				activity.startResultActivity();
			}
		}
	}

	/** A failed backup (msg.obj is its uid) shows the error dialog, whose OK opens the result. */
	static final class BackupErrorHandler extends Handler {
		private final CommonBackupProgressDialogActivity activity;

		BackupErrorHandler(CommonBackupProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.logAdapter.notifyDataSetChanged();
			activity.uid = (String) msg.obj;
			// A finishing activity shows no dialog, but the uid is still recorded.
			if (!activity.isFinishing()) {
				activity.showDialog(2);
			}
		}
	}

	/**
	 * The service's reports of this backup, on a binder thread: they only post to the handlers,
	 * so the views are touched on the main thread.
	 */
	static final class BackupCallbackStub extends IBackupServiceObserver.BackupServiceObserverStub {
		private final CommonBackupProgressDialogActivity activity;

		BackupCallbackStub(CommonBackupProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void completed(long id, String uid, boolean cancelled, ParcelableException exception) {
			// Reports for other backups are dropped; id is compared with the unboxed backupId.
			if (id != activity.backupId) {
				return;
			}
			// Set before posting, so onServiceConnected can tell a backup that already ended from
			// a service with nothing to report.
			activity.ended = true;
			// Cancel wins over an error, and an error counts only when the exception carries a
			// cause; otherwise the run is treated as finished.
			if (cancelled) {
				activity.finishHandler.sendEmptyMessage(1);
			} else if (exception != null && exception.getCause() != null) {
				activity.errorHandler.sendMessage(activity.errorHandler.obtainMessage(0, uid));
			} else {
				activity.finishHandler.sendMessage(activity.finishHandler.obtainMessage(0, uid));
			}
		}

		@Override
		public void progress(long id, int target, int total, int processed, String name, int errorCount) {
			if (id != activity.backupId) {
				return;
			}
			// Item and stage progress both go to the same handler, with the item name or stage
			// name as the message.
			activity.statusHandler.sendMessage(activity.statusHandler.obtainMessage(0,
					new ProgressState(processed, total, name)));
		}

		@Override
		public void totalProgress(long id, int current, String stageName, int target, int total,
				int processed, int errorCount, boolean finished) {
			if (id != activity.backupId) {
				return;
			}
			activity.statusHandler.sendMessage(activity.statusHandler.obtainMessage(0,
					new ProgressState(processed, total, stageName)));
		}
	}

	/** Cancel asks the running backup to stop; once stopped or finished it closes the screen. */
	static final class CancelButtonListener implements View.OnClickListener {
		private final CommonBackupProgressDialogActivity activity;

		CancelButtonListener(CommonBackupProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Before the service is connected, or once cancelled, the button only closes the
			// screen.
			if (activity.cancelled || activity.service == null) {
				activity.finish();
				return;
			}
			try {
				activity.cancelBackup();
			} catch (RemoteException e) {
				Log.e("CmnBackupPsDgActivity", "cancel failed", e);
			}
		}
	}

	/**
	 * Registers for the service's reports once bound; a backup that ended before the screen connected
	 * is told on registering (its result follows); a service that is no longer running (status 0) and
	 * has told nothing has nothing more to report, and the screen closes.
	 */
	static final class BackupServiceConnection implements ServiceConnection {
		private final CommonBackupProgressDialogActivity activity;

		BackupServiceConnection(CommonBackupProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			activity.service = IBackupService.BackupServiceStub.asInterface(binder);
			try {
				activity.service.registerObserver(activity.serviceCallback);
				if (activity.service.getBackupStatus() == 0 && !activity.ended) {
					activity.finish();
				}
			} catch (RemoteException e) {
				Log.e("CmnBackupPsDgActivity", "error occured...", e);
			}
			activity.bound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so later cancel calls see no service and the Cancel button just closes.
			activity.service = null;
		}
	}

	/** The lines of the backup's progress log, the message column of each. */
	static final class LogAdapter extends BaseAdapter {
		private final CommonBackupProgressDialogActivity activity;
		private final CSVParser parser = new CSVParser();
		private Logger logger;
		private int count;

		LogAdapter(CommonBackupProgressDialogActivity activity) {
			this.activity = activity;
			try {
				// If the log cannot be opened, logger stays null and count stays 0, so the list
				// shows no rows.
				logger = LogManager.getLogger(BackupUtils.getTempFile(activity, "backup.log"));
				count = logger.getCount();
			} catch (Exception e) {
				Log.w("CmnBackupPsDgActivity", "no progress log", e);
			}
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public String getItem(int position) {
			try {
				// Column 2 of the CSV line is the shown message; a line that fails to parse or has
				// fewer columns shows as an empty row.
				return parser.parseLine(logger.get(position))[2];
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given.
			View row = convertView != null ? convertView
					: activity.getLayoutInflater().inflate(R.layout.progress_log_row, parent, false);
			((TextView) row.findViewById(R.id.text1)).setText(getItem(position));
			return row;
		}

		@Override
		public void notifyDataSetChanged() {
			// Without a logger the count stays 0 and the list stays empty.
			count = logger == null ? 0 : logger.getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows cannot be selected or clicked.
			return false;
		}
	}

	/** OK on the error dialog opens the result screen, which shows what failed. */
	static final class ErrorDialogOkListener implements DialogInterface.OnClickListener {
		private final CommonBackupProgressDialogActivity activity;

		ErrorDialogOkListener(CommonBackupProgressDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.startResultActivity();
		}
	}
}
