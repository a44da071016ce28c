package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupAndRestoreMainMenuActivityBinding;
import jp.co.milarix.backup.ui.activities.easy.BackupFileDeleteActivity;
import jp.co.milarix.backup.ui.activities.pc.InitialSettingStep1Activity;

/**
 * バックアップ&amp;復元のメインメニュー画面です。<br />
 * バックアップ、復元、PC 接続の各ボタンと、サイドメニューの各項目から対応する画面を開きます。
 */
public class BackupAndRestoreMainMenuActivity extends BaseDialogActivity2 {

	private BackupAndRestoreMainMenuActivityBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.backup_and_restore_main_menu_activity);
		binding.setActivity(this);
		setupToolbar(R.string.title_backup_and_restore, true);
	}

	/** バックアップ */
	public void onClickBackup(View view) {
		startActivity(new Intent(context, BackupMenuActivity.class));
	}

	/** 復元 */
	public void onClickRestore(View view) {
		startActivity(new Intent(context, RestoreMenuActivity.class));
	}

	/** PC 接続 */
	public void onClickPc(View view) {
		startActivity(new Intent(context, InitialSettingStep1Activity.class));
	}

	/** 自動バックアップ設定 */
	public void onClickMenuAutoBackup() {
		startActivity(new Intent(context, AutoBackupSettingActivity.class));
	}

	/** バックアップ履歴の確認 */
	public void onClickMenuBackupHistoryCheck() {
		startActivity(new Intent(context, BackupHistoryCheckActivity.class));
	}

	/** バックアップデータの削除 */
	public void onClickMenuDeleteBackupData() {
		startActivity(new Intent(context, DeleteBackupDataActivity.class));
	}

	/** サーバー上のデータの削除 */
	public void onClickMenuDeleteServerData() {
		startActivity(new Intent(context, BackupFileDeleteActivity.class));
	}

	/** アプリ（APK）のバックアップ */
	public void onClickMenuBackupApk() {
		startActivity(new Intent(context, BackupApkMenuActivity.class));
	}

	/** アプリ（APK）の復元 */
	public void onClickMenuRestoreApk() {
		startActivity(new Intent(context, RestoreApkMenuActivity.class));
	}

	/** バックアップしたアプリ（APK）の削除 */
	public void onClickMenuDeleteBackupApk() {
		startActivity(new Intent(context, DeleteApkMenuActivity.class));
	}

	/** 携帯電話（ガラケー）のデータの復元 */
	public void onClickMenuRestoreGalapagosPhoneData() {
		// The galapagos menu screen is not in the sources yet; it is started by name.
		startActivity(new Intent().setClassName(context,
				"jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataMenuActivity"));
	}
}
