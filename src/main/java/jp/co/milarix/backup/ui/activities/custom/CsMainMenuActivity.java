/*
 * Runs the main menu: a data tab and an applications tab whose buttons open the backup, schedule,
 * restore and delete screens, plus the PC connection flow. onCreate prepares a PcSyncController
 * (released in onDestroy), binds each button to a MenuListener subclass, and acts on launch extras
 * only on a first creation, not after a restore from saved state. Screens open through
 * launchInThread once isStorageAvailable passes; if storage is missing, it shows dialog 21
 * instead. Backup and schedule first route a user who has not seen the cloud manager tutorial
 * through it (request 67), and onActivityResult then records it as seen and opens the chosen
 * screen.
 */
package jp.co.milarix.backup.ui.activities.custom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.FolderSelectSdcardpathActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.CloudManagerTutorialActivity;
import jp.co.milarix.backup.ui.activities.custom.apk.CsBackupApkMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.apk.CsDeleteApkMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.apk.CsRestoreApkMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsDeleteMenuActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsScheduleMenuActivity;
import jp.co.milarix.backup.ui.activities.js3.PcSyncController;
import jp.co.milarix.backup.ui.activities.js3.CreateSituation;
import jp.co.milarix.backup.ui.activities.pc.PcConfirmActivity;
import jp.co.milarix.backup.ui.activities.pc.PcConfirmInstallActivity;
import jp.co.milarix.backup.ui.activities.pc.PcConfirmWifiActivity;
import jp.co.milarix.backup.ui.activities.pc.PcManualSyncActivity;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.backup.util.StorageUtils;
import jp.co.milarix.backup.util.FinishActivityDialogListener;
import jp.co.milarix.util.PreferenceUtil;

/**
 * メインメニュー画面
 */
public class CsMainMenuActivity extends CustomBaseActivity {
	/** データのみのビュー */
	View onlyDataView;
	/** アプリのみのビュー */
	View onlyAppView;

	/** データのみボタン */
	Button onlyDataButton;
	/** アプリのみボタン */
	Button onlyAppButton;

	/**
	 * Launch extras that DataBackupListener forwards to the backup menu.
	 */
	boolean compressionConfirm;
	boolean recommendedBackup;

	boolean launchPending = false;

	/** Whether the activity is being recreated from a saved state. */
	boolean recreated;

	private ImageButton helpButton;
    private Button appExpandButton;
    private Button dataBackupButton;
    private Button dataScheduleButton;
    private Button dataRestoreButton;
    private Button dataDeleteButton;
    private Button appBackupButton;
    private Button appRestoreButton;
    private Button appDeleteButton;
    private Button pcConnectionButton;

	/**
	 * Created and initialized in onCreate, then released and cleared in onDestroy.
	 */
	private PcSyncController situationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_main_menu);

		situationManager = new PcSyncController();
		situationManager.initialize(mContext);

		BackupApplication application =
				(BackupApplication) getApplication();
		application.initialize();

		// Set before bindViews, which uses it to skip the automatic launches on recreation.
		recreated = savedInstanceState != null;
		bindViews();

        // The PC situation is checked only on a first creation, so a rotation or restore does not
        // start the PC connection again.
        if(savedInstanceState == null) {
            //  PCのOutlookによる発動定義の処理
            final CreateSituation createSituation = situationManager.getCreateSituation();
            if(createSituation != null) {
                // Only this one situation value starts the PC connection, using the token from the
                // launching intent; any other value is only logged.
                if("CREATE_SITUATION_OUTLOOK".equals(createSituation.createSituation)) {
                    //作動アプリを起動
                    startPcConnection(getIntent().getStringExtra(
						"EXTRA_CHARGE_ACCOUNT_TOKEN")); 
                } else {
					//PCは作動なし、処理なし
					Log.d("CsMainMenuActivity",
								"createSituation=" 
								+ createSituation.createSituation);
                }
            }
        }
	}

	@Override
	protected void onDestroy() {
		if (situationManager != null) {
			situationManager.release();
			situationManager = null;
		}
		super.onDestroy();
	}

	private void bindViews() {
		onlyDataView = findViewById(R.id.view_only_data);
		onlyAppView = findViewById(R.id.view_only_app);

		// The data tab starts visible; the application view keeps its layout visibility until a
		// tab is chosen.
		onlyDataView.setVisibility(View.VISIBLE);

		helpButton = (ImageButton) findViewById(R.id.btn_help);
		helpButton.setOnClickListener(new MainHelpListener(this));

		onlyDataButton = (Button) findViewById(R.id.btn_only_data);
		onlyDataButton.setOnClickListener(new OnlyDataListener(this));

		onlyAppButton = (Button) findViewById(R.id.btn_only_app);
		onlyAppButton.setOnClickListener(new OnlyAppListener(this));

		appExpandButton = (Button) findViewById(R.id.btn_app_expand);
		appExpandButton.setOnClickListener(new AppExpandListener(this));

		dataBackupButton = (Button) findViewById(R.id.btn_data_backup);
		dataBackupButton.setOnClickListener(new DataBackupListener(this));

		dataRestoreButton = (Button) findViewById(R.id.btn_data_restore);
		dataRestoreButton.setOnClickListener(new DataRestoreListener(this));

		pcConnectionButton = (Button) findViewById(R.id.btn_pc_connection);
		pcConnectionButton.setOnClickListener(new PcConnectionListener(this));

		dataScheduleButton = (Button) findViewById(R.id.btn_data_schedule);
		dataScheduleButton.setOnClickListener(new DataScheduleListener(this));

		dataDeleteButton = (Button) findViewById(R.id.btn_data_delete);
		dataDeleteButton.setOnClickListener(new DataDeleteListener(this));

		appBackupButton = (Button) findViewById(R.id.btn_app_backup);
		appBackupButton.setOnClickListener(new AppBackupListener(this));

		appRestoreButton = (Button) findViewById(R.id.btn_app_restore);
		appRestoreButton.setOnClickListener(new AppRestoreListener(this));

		appDeleteButton = (Button) findViewById(R.id.btn_app_delete);
		appDeleteButton.setOnClickListener(new AppDeleteListener(this));

		((Button) findViewById(R.id.btn_back))
				.setOnClickListener(new MainBackListener(this));

		Intent intent = getIntent();
		if (intent != null) {
			compressionConfirm = intent.getBooleanExtra(
					"extra_compression_confirm", false);
			recommendedBackup = intent.getBooleanExtra(
					"extra_recommended_backup", false);

			// performClick runs DataBackupListener exactly as a tap would, including the tutorial
			// check.
			if (!recreated && (compressionConfirm || recommendedBackup)) {
				dataBackupButton.performClick();
			}

			// The storage check comes last, so dialog 21 can appear here only when the restore
			// extra is set.
			if (!recreated && intent.getBooleanExtra("extra_from_restore_image", false) && isStorageAvailable()) {
                Intent i = new Intent(mContext, CsRestoreMenuActivity.class);
                i.putExtra("extra_from_restore_image", true);
                launchInThread(i, null);
            }
		}

	}

	/**
	 * PC接続を開始
	 * 
	 * @param chargeAccountToken 対象のアカウントトークン
	 */
	final void startPcConnection(final String chargeAccountToken) {
		SharedPreferences preferences = PreferenceUtil.getPreferences(mContext);
		// Order of checks: if the confirmation is not suppressed, PcConfirmActivity opens.
		// Otherwise an existing PC connection leads to manual sync, the only screen that gets the
		// token; no Wi-Fi leads to the Wi-Fi screen; anything else leads to the install screen.
		if (preferences.getBoolean(
				"pref_not_show_confirm", false)) {
			if (preferences.getBoolean(
					"pref_is_pc_connection", false)) {
				Intent next = new Intent(
						getApplicationContext(), PcManualSyncActivity.class);
				next.putExtra("EXTRA_CHARGE_ACCOUNT_TOKEN", chargeAccountToken);
				startActivity(next);
			} else if (!PreferenceUtil.isWifiConnected(
					getApplicationContext())) {
				startActivity(new Intent(
						getApplicationContext(), PcConfirmWifiActivity.class));
			} else {
				startActivity(new Intent(mContext, PcConfirmInstallActivity.class));
			}
		} else {
			startActivity(new Intent(mContext, PcConfirmActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
        // 67 is the tutorial request from DataBackupListener.tutorial; a cancelled tutorial or
        // missing data records nothing, so the tutorial is offered again next time.
        case 67:
            if (resultCode == RESULT_OK && data != null) {

                // チュートリアルを見たことを記録する
                if (!PreferenceUtil.getPreferences(getApplicationContext())
                    .edit().putBoolean(
                            "pref_show_cloud_manager_tutorial", true).commit()) {
                    // If the commit fails, PreferenceCommitException is thrown and no screen
                    // opens.
                    throw new PreferenceCommitException();
                }

                // 選択されたストレージ
                int selectedStorageIndex = data.getIntExtra("extraType", -1);

                // 遷移先
                int transition = data.getIntExtra("extraTransition", -1);
                // 1 and 2 are the transitions that tutorial() sends for backup and schedule, and
                // any other value opens nothing; the storage index is -1 when absent.
                if (transition == 1) {
                    // バックアップ画面へ
                    Intent next = new Intent(getApplicationContext(), CsBackupMenuActivity.class);
                    next.putExtra("key_tutorial_select_storage", selectedStorageIndex);
                    launchInThread(next, null);
                } else if (transition == 2) {
                    // スケジュール画面へ
                    Intent next = new Intent(getApplicationContext(), CsScheduleMenuActivity.class);
                    next.putExtra("key_tutorial_select_storage", selectedStorageIndex);
                    launchInThread(next, null);
                }

            }
            break; 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every return to the menu, including the first start.
		BackupApplication.pendingData = null;
	}

	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle params) {
		MessageDialog dialog;
		switch (id) {
			case 21:
				// 21 means the storage folder is unavailable; the dialog is not cancelable, so the
				// user must choose the SD card setting or the terminate button.
				String message = getString(
						R.string.message_unavailable_directory_retry,
						StorageUtils.getStorageDirectoryPath());
				dialog = new MessageDialog();
				dialog.setTitle(R.string.title_caution);
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.button_setting_sdcard, new SdCardSettingListener(this));
				dialog.setNegativeButton(R.string.button_terminate, new TerminateListener(this));
				break;
			case 60:
				dialog = new MessageDialog();
				dialog.setTitle(R.string.title_error);
				dialog.setMessage(R.string.message_restart_application_error);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.button_close, new ErrorCloseListener(this));
				break;
			// 106 shows the same title and message as 60; only the listener class differs.
			case 106:
                dialog = new MessageDialog();
                dialog.setTitle(R.string.title_error);
                dialog.setMessage(R.string.message_restart_application_error);
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.button_close, new RestartCloseListener(this));
                break;
			default:
				dialog = super.onCreateMessageDialog(id, params);
		}
		return dialog;
	}

	final boolean isStorageAvailable() {
		boolean available;
		// Has a side effect: a false result also shows dialog 21, so callers only need to stop.
		if (!StorageUtils.isDirectoryAvailable()) {
			showMessageDialog(21);
			available = false;
		} else {
			available = true;
		}
		return available;
	}

	final void launchInThread(Intent intent, Integer requestCode) {
		// The thread only posts back to the UI thread, so the start happens after the current
		// click or callback has returned; a null requestCode means no result is wanted.
		Thread t = new Thread(new LaunchRunnable(this, requestCode, intent));
		t.start();
	}

	/**
	 * バックアップ記録が存在するか判定
	 */
	static boolean hasBackupRecords() {
		boolean hasAny = false;
		Cursor cursor = null;
		try {
			cursor = DatabaseProvider.getOpenHelper(false).getWritableDatabase().query(
					"t_backup", null, null, null,
					null, null, null, "1");
			hasAny = cursor.moveToNext();
		} catch (Exception e) {
			// 例外時はレコードなしとして扱う
		} finally {
			// Closed in every case, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasAny;
	}

	/** Opens the screen, on the UI thread, once the thread that asked for it runs. */
	static final class LaunchRunnable implements Runnable {
		private final CsMainMenuActivity activity;
		private final Integer requestCode;
		private final Intent intent;

		LaunchRunnable(CsMainMenuActivity activity, Integer requestCode, Intent intent) {
			this.activity = activity;
			this.requestCode = requestCode;
			this.intent = intent;
		}

		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The activity may have started finishing while the runnable waited; in that
					// case nothing is started.
					if (activity.isFinishing()) {
						return;
					}
					if (requestCode == null) {
						activity.startActivity(intent);
					} else {
						activity.startActivityForResult(intent, requestCode);
					}
				}
			});
		}
	}

	/** A menu entry of the main menu. */
	abstract static class MenuListener implements View.OnClickListener {
		final CsMainMenuActivity activity;

		MenuListener(CsMainMenuActivity activity) {
			this.activity = activity;
		}

		/** Opens the screen when the storage is there (dialog 21 otherwise). */
		final void open(Class<?> screen) {
			// Storage is checked on the UI thread at click time; only the start itself goes
			// through launchInThread.
			if (activity.isStorageAvailable()) {
				activity.launchInThread(new Intent(activity.mContext, screen), null);
			}
		}
	}

	static final class MainHelpListener extends MenuListener {
		MainHelpListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.showHelp(7);
		}
	}

	/** The data tab. */
	static class OnlyDataListener extends MenuListener {
		OnlyDataListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			show(false);
		}

		/**
		 * Shows exactly one of the two views and marks the matching tab button selected; e.g.
		 * show(true) hides the data view, shows the app view and selects only the app button.
		 */
		final void show(boolean apps) {
			activity.onlyDataView.setVisibility(apps ? View.GONE : View.VISIBLE);
			activity.onlyAppView.setVisibility(apps ? View.VISIBLE : View.GONE);
			activity.onlyDataButton.setSelected(!apps);
			activity.onlyAppButton.setSelected(apps);
		}
	}

	/** The applications tab. */
	static final class OnlyAppListener extends OnlyDataListener {
		OnlyAppListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			show(true);
		}
	}

	/** The applications' entries from the data tab. */
	static final class AppExpandListener extends OnlyDataListener {
		AppExpandListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			// Has the same effect as the applications tab button.
			show(true);
		}
	}

	/**
	 * The backup menu (asked from a compression or recommended backup as well); the first time the
	 * cloud manager's tutorial comes first, and its choice of storage opens the menu (request 67).
	 */
	static final class DataBackupListener extends MenuListener {
		DataBackupListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			// While the tutorial is pending, the menu does not open now; onActivityResult opens it
			// after the tutorial.
			if (tutorial(activity, 1)) {
				return;
			}
			if (activity.isStorageAvailable()) {
				Intent intent = new Intent(activity.mContext, CsBackupMenuActivity.class);
				intent.putExtra("extra_compression_confirm", activity.compressionConfirm);
				intent.putExtra("extra_recommended_backup", activity.recommendedBackup);
				activity.launchInThread(intent, null);
			}
		}

		/** Opens the tutorial while it was not seen yet, to go on to transition 1 or 2. */
		static boolean tutorial(CsMainMenuActivity activity, int transition) {
			// A stored true means the tutorial was seen; this class writes it only in
			// onActivityResult for request 67.
			if (PreferenceUtil.getPreferences(activity.mContext).getBoolean("pref_show_cloud_manager_tutorial", false)) {
				return false;
			}
			Intent intent = new Intent(activity.mContext, CloudManagerTutorialActivity.class);
			intent.putExtra("extraTransition", transition);
			activity.startActivityForResult(intent, 67);
			return true;
		}
	}

	static final class DataScheduleListener extends MenuListener {
		DataScheduleListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			// Uses the same tutorial gate as backup, with transition 2.
			if (!DataBackupListener.tutorial(activity, 2)) {
				open(CsScheduleMenuActivity.class);
			}
		}
	}

	static final class DataRestoreListener extends MenuListener {
		DataRestoreListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			open(CsRestoreMenuActivity.class);
		}
	}

	static final class DataDeleteListener extends MenuListener {
		DataDeleteListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			open(CsDeleteMenuActivity.class);
		}
	}

	static final class AppBackupListener extends MenuListener {
		AppBackupListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			open(CsBackupApkMenuActivity.class);
		}
	}

	static final class AppRestoreListener extends MenuListener {
		AppRestoreListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			open(CsRestoreApkMenuActivity.class);
		}
	}

	static final class AppDeleteListener extends MenuListener {
		AppDeleteListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			open(CsDeleteApkMenuActivity.class);
		}
	}

	/** The PC connection, with the account token of a paid plan when there is one. */
	static final class PcConnectionListener extends MenuListener {
		PcConnectionListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			// The token is null when the launching intent has none.
			activity.startPcConnection(activity.getIntent().getStringExtra("EXTRA_CHARGE_ACCOUNT_TOKEN"));
		}
	}

	static final class MainBackListener extends MenuListener {
		MainBackListener(CsMainMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The storage's folder is chosen again. */
	static final class SdCardSettingListener implements BaseActivity.OnDialogButtonClickListener {
		private final CsMainMenuActivity activity;

		SdCardSettingListener(CsMainMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			// The current storage path is passed as the folder to start from.
			Intent intent = new Intent(activity.mContext, FolderSelectSdcardpathActivity.class);
			intent.putExtra("jp.co.milarix.backup.FolderSelectActivity.EXTRA_INIT_FOLDERPATH",
					StorageUtils.getStorageDirectoryPath());
			activity.startActivity(intent);
		}
	}

	/** A dialog's button that closes the menu. */
	static class TerminateListener extends FinishActivityDialogListener {
		TerminateListener(CsMainMenuActivity activity) {
			super(activity);
		}
	}

	static final class ErrorCloseListener extends TerminateListener {
		ErrorCloseListener(CsMainMenuActivity activity) {
			super(activity);
		}
	}

	static final class RestartCloseListener extends TerminateListener {
		RestartCloseListener(CsMainMenuActivity activity) {
			super(activity);
		}
	}
}
