/*
 * The backup and restore main menu. Layout clicks are bound to the public onClick methods through
 * the data binding set up in onCreate. Each handler opens its target screen by its fully qualified
 * class name through open. On every resume, the screen reloads the last backup time from
 * BackupHistoryCacheModel, so the time stays current after the user returns from a backup.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupAndRestoreMainMenuActivityBinding;
import jp.co.milarix.backup.model.BackupHistoryCacheModel;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.DateFormats;

/**
 * バックアップ&amp;復元のメインメニュー画面です。<br />
 * バックアップ、復元、PC 接続の各ボタンと、サイドメニューの各項目から対応する画面を開きます。
 */
public class BackupAndRestoreMainMenuActivity extends BaseDialogActivity2 {

	private BackupAndRestoreMainMenuActivityBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the layout and keeps the generated binding, which onResume needs in order to
		// reach lastBackupTimeText.
		binding = DataBindingUtil.setContentView(this, R.layout.backup_and_restore_main_menu_activity);
		// Gives the layout a reference to this activity so its click expressions can call the
		// public onClick methods below.
		binding.setActivity(this);
		setupToolbar(R.string.title_backup_and_restore, true);
	}

	@Override
	protected void onResume() {
		// Runs each time the screen comes to the front, so a backup finished on another screen
		// shows up without recreating this one.
		super.onResume();
		// the time of the last backup, as the backup history screen shows it
		long time = BackupHistoryCacheModel.getLastBackupTime(context);
		// A negative time means there is no recorded backup, and the dashes are shown instead. Any
		// other value is formatted, for example as 2015/04/01 09:30.
		binding.lastBackupTimeText.setText(getString(R.string.label_last_backup_time,
				time < 0 ? "----" : DateFormats.format2("yyyy/MM/dd HH:mm", time)));
	}

	/** バックアップ */
	public void onClickBackup(View view) {
		open("jp.co.milarix.backup.ui.activities.BackupMenuActivity");
	}

	/** 復元 */
	public void onClickRestore(View view) {
		open("jp.co.milarix.backup.ui.activities.RestoreMenuActivity");
	}

	/** PC 接続（初期設定済みなら同期画面、未設定なら初期設定の手順） */
	public void onClickPc(View view) {
		// The PC connection flag is read fresh on each tap. While it is absent or false, the tap
		// opens the initial setting step instead of the sync screen.
		open(ContextUtils.getDefaultPrefs(context).getBoolean("pref_is_pc_connection", false)
				? "jp.co.milarix.backup.ui.activities.pc.PcSyncMainActivity"
				: "jp.co.milarix.backup.ui.activities.pc.InitialSettingStep1Activity");
	}

	/** 自動バックアップ設定 */
	public void onClickMenuAutoBackup() {
		open("jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity");
	}

	/** バックアップ履歴の確認 */
	public void onClickMenuBackupHistoryCheck() {
		// The extra tells the history screen that it was opened from this menu. TopActivity opens
		// the same screen with a different extra.
		startActivity(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity")
				.putExtra("extra_backup_and_restore_main_menu", true));
	}

	/** バックアップデータの削除 */
	public void onClickMenuDeleteBackupData() {
		open("jp.co.milarix.backup.ui.activities.DeleteBackupDataActivity");
	}

	/** サーバー上のデータの削除 */
	public void onClickMenuDeleteServerData() {
		open("jp.co.milarix.backup.ui.activities.easy.BackupFileDeleteActivity");
	}

	/** アプリ（APK）のバックアップ */
	public void onClickMenuBackupApk() {
		open("jp.co.milarix.backup.ui.activities.BackupApkMenuActivity");
	}

	/** アプリ（APK）の復元 */
	public void onClickMenuRestoreApk() {
		open("jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity");
	}

	/** バックアップしたアプリ（APK）の削除 */
	public void onClickMenuDeleteBackupApk() {
		open("jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity");
	}

	/** 携帯電話（ガラケー）のデータの復元 */
	public void onClickMenuRestoreGalapagosPhoneData() {
		open("jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataMenuActivity");
	}

	/**
	 * 画面をクラス名で指定して開きます（まだビルドに含まれない画面もあるため）。
	 */
	private void open(String activityClassName) {
		// The class name is resolved only at run time. A name that matches no declared activity
		// makes startActivity throw ActivityNotFoundException, which is not caught here.
		startActivity(new Intent().setClassName(context, activityClassName));
	}
}
