package jp.co.milarix.backup.ui.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.IBackupCallback;
import jp.co.milarix.backup.service.IBackupService;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupResultActivity;
import jp.co.milarix.backup.ui.widget.JSDialogTitle;
import jp.co.milarix.backup.util.BackupStateUtil;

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

	/* package */IBackupCallback serviceCallback = new BackupCallbackStub(this);

	private AdView adView;

	private View.OnClickListener cancelListener = new CancelButtonListener(this);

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
			easyMode = true;
		}
		// 圧縮中フラグが立っていた場合はタイトルを変更
		if (BackupStateUtil.isCompressing(mContext)) {
			((JSDialogTitle) findViewById(R.id.title)).setText(R.string.title_during_backup_and_compression);

		}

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
		if (backgroundMode) {
			BackupApplication.endBackgroundBackup();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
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
		if (service != null) {
			service.cancel();
			((Button) findViewById(R.id.btnCancel))
					.setText(R.string.button_close);
			cancelled = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent service = new Intent(this, BackupService.class);
		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		// 通知先登録解除

		try {
			if (this.service != null) {
				this.service.unregisterCallback(serviceCallback);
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
		this.bound = false;
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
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
		final float forDialogTitle = 320f;
		return (int) (forDialogTitle * getResources().getDisplayMetrics()
				.density + 0.5f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 24:
			setResult(RESULT_OK);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
