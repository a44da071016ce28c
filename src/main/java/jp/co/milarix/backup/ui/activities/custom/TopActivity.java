package jp.co.milarix.backup.ui.activities.custom;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.MenuPcSyncBinding;
import jp.co.milarix.backup.databinding.MenuTopBinding;
import jp.co.milarix.backup.databinding.MenuTransferBinding;
import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.backup.model.autosync.PcAutoSyncScheduleStore;
import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.backup.service.CheckApplicationAvailabilityService;
import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.RequestPermissionActivity;
import jp.co.milarix.backup.ui.activities.TermsOfServiceActivity;
import jp.co.milarix.backup.ui.activities.pc.InitialSettingStep1Activity;
import jp.co.milarix.backup.ui.activities.pc.PcAutoSyncFolderDialogActivity;
import jp.co.milarix.backup.ui.activities.pc.PcSsidSettingDialogActivity;
import jp.co.milarix.backup.ui.activities.pc.PcSyncMainActivity;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.common.ContextUtils;

/**
 * トップ画面です。<br />
 * 初回起動時は利用規約への同意、続いて権限の許可を求めます。
 * 簡単データ移行、バックアップ&amp;復元、PC 同期の各メニューを表示します。
 * アプリケーションが利用できない状態のときは、その旨を表示して終了します。
 */
public class TopActivity extends BaseDialogActivity2 {

	private static final int REQUEST_CONSENT = 5;
	private static final int REQUEST_PERMISSION = 6;
	private static final int REQUEST_PC_SYNC_FOLDER = 12;
	private static final int REQUEST_PC_SSID = 13;

	private MenuTransferBinding transferMenu;
	private MenuPcSyncBinding pcSyncMenu;
	private MenuTopBinding topMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_activity);
		setupToolbar(R.string.app_name, false);

		// 簡単データ移行
		findViewById(R.id.button_export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.easy.ExportActivity"));
			}
		});
		findViewById(R.id.button_import).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.easy.SelectImportSourceActivity"));
			}
		});
		transferMenu = MenuTransferBinding.inflate(layoutInflater, (ViewGroup) findViewById(R.id.layout_menu_transfer), true);
		setMenu(transferMenu.settingEasyBackup, "jp.co.milarix.backup.ui.activities.easy.AutoBackupAutoUploadSettingDialogActivity");
		transferMenu.previousQr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 前回の QR コードを表示
				Intent intent = new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.easy.ExportResultActivity");
				intent.putExtra("showPreviousQr", true);
				startActivity(intent);
			}
		});
		setMenu(transferMenu.transferApp, "jp.co.milarix.backup.ui.activities.easy.ExportActivity");
		setMenu(transferMenu.deleteEasyBackupFile, "jp.co.milarix.backup.ui.activities.easy.BackupFileDeleteActivity");
		transferMenu.backupHistoryCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 簡単データ移行の履歴を表示
				startActivity(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity")
						.putExtra("extra_transfer_main_menu", true));
			}
		});
		setMenu(transferMenu.loginChargeAccount, "jp.co.milarix.backup.ui.activities.js3.ChargeAccountLoginDialogActivity");
		setMenu(transferMenu.deleteChargeAccount, "jp.co.milarix.backup.ui.activities.js3.ChargeAccountDeleteDialogActivity");
		setMenu(transferMenu.reissueChargeAccountPassword, "jp.co.milarix.backup.ui.activities.js3.ChargeAccountReissuePasswordReqDialogActivity");
		setMenu(transferMenu.updateChargeAccountPassword, "jp.co.milarix.backup.ui.activities.js3.ChargeAccountChangePasswordDialogActivity");

		// バックアップ&復元
		setMenu(findViewById(R.id.button_backup_and_restore), BackupAndRestoreMainMenuActivity.class.getName());

		// PC 同期（初期設定済みなら同期画面、未設定なら初期設定の手順）
		findViewById(R.id.button_pc_sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean setUp = ContextUtils.getDefaultPrefs(context).getBoolean("pref_is_pc_connection", false);
				startActivity(new Intent(context, setUp ? PcSyncMainActivity.class : InitialSettingStep1Activity.class));
			}
		});
		pcSyncMenu = MenuPcSyncBinding.inflate(layoutInflater, (ViewGroup) findViewById(R.id.layout_menu_pc_sync), true);
		// 許可する SSID と同期フォルダは、PC 同期画面と同じく結果を受けて同期設定に保存する
		pcSyncMenu.menuSsid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackupAutoSyncScheduleDto schedule = pcSyncSchedule().loadSchedule();
				Intent intent = new Intent(context, PcSsidSettingDialogActivity.class);
				intent.putExtra("extra_accept_ssid", schedule == null ? null : schedule.ssid);
				startActivityForResult(intent, REQUEST_PC_SSID);
			}
		});
		pcSyncMenu.menuSyncFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackupAutoSyncScheduleDto schedule = pcSyncSchedule().loadSchedule();
				Intent intent = new Intent(context, PcAutoSyncFolderDialogActivity.class);
				if (schedule != null && !TextUtils.isEmpty(schedule.syncpath)) {
					intent.putExtra("extra_syncpath", schedule.syncpath);
				}
				startActivityForResult(intent, REQUEST_PC_SYNC_FOLDER);
			}
		});
		setMenu(pcSyncMenu.menuOutlookSync, "jp.co.milarix.backup.ui.activities.pc.PcOutlookPurchaseDialogActivity");

		// 設定・ヘルプ・お問い合わせ・利用規約
		topMenu = MenuTopBinding.inflate(layoutInflater, (ViewGroup) findViewById(R.id.layout_menu_top), true);
		setMenu(topMenu.detailPreference, "jp.co.milarix.backup.ui.preference.DetailPreferenceActivity");
		setMenu(topMenu.helpPreference, "jp.co.milarix.backup.ui.preference.HelpPreferenceActivity");
		setMenu(topMenu.inquiryPreference, "jp.co.milarix.backup.ui.preference.InquiryPreferenceActivity");
		setMenu(topMenu.policyPreference, TermsOfServiceActivity.class.getName());

		if (savedInstanceState == null) {
			if (AgreementVersion.CONSENT.needsAgreement(this)) {
				// 初回起動（または規約の改定後）は同意画面を表示
				startActivityForResult(new Intent(context, TermsOfServiceActivity.class), REQUEST_CONSENT);
			} else {
				requestPermissionIfNeeded();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}
		// 利用可否のチェック結果を確認（未確定ならチェックを開始）
		switch (CheckApplicationAvailabilityService.checkAvailability()) {
			case 2:
				showUnavailable(R.string.message_application_unavailable_license);
				break;
			case 3:
				showUnavailable(R.string.message_application_unavailable_device);
				break;
			default:
				break;
		}
	}

	/**
	 * 利用できない旨を表示し、OK で終了します。<br />
	 * 利用できない間は TopActivity 以外の画面はすぐに閉じるため、ダイアログ画面ではなくこの画面の上に表示します。
	 */
	private void showUnavailable(int messageResId) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_error)
				.setMessage(messageResId)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	/**
	 * メニュー項目に、タップで開く画面を設定します。<br />
	 * 画面はクラス名で指定します（まだビルドに含まれない画面もあるため）。
	 */
	private void setMenu(View menu, final String targetClassName) {
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClassName(context, targetClassName));
			}
		});
	}

	private static PcAutoSyncScheduleStore pcSyncSchedule() {
		return new PcAutoSyncScheduleStore(BackupDbOpenHelper.getDatabase(false).getWritableDatabase());
	}

	/**
	 * PC 同期の設定を同期スケジュールに保存します。<br />
	 * スケジュールがまだなければ、PC 同期画面の既定（毎日 0 時から 24 時間）で作ります。
	 */
	private static void keepPcSyncSetting(ContentValues changed) {
		PcAutoSyncScheduleStore store = pcSyncSchedule();
		BackupAutoSyncScheduleDto schedule = store.loadSchedule();
		if (schedule == null) {
			store.saveSchedule(null, null, 4, new int[] { 65536 },
					new GregorianCalendar().get(Calendar.DAY_OF_MONTH), 0, 0, 24, null, 0);
			schedule = store.loadSchedule();
		}
		BackupDbOpenHelper.getDatabase(false).getWritableDatabase().update("t_backup_autosync_schedule", changed,
				WifiSchedule.rowId.name + " = ?", new String[] { String.valueOf(schedule.id) });
	}

	private void requestPermissionIfNeeded() {
		if (!RuntimePermissionUtil.checkPermissions(context).isAllGranted()) {
			startActivityForResult(new Intent(context, RequestPermissionActivity.class), REQUEST_PERMISSION);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CONSENT:
				if (resultCode == RESULT_OK) {
					requestPermissionIfNeeded();
				} else {
					// 同意しない場合は利用できない
					finish();
				}
				break;
			case REQUEST_PERMISSION:
				if (resultCode != RESULT_OK) {
					finish();
				}
				break;
			case REQUEST_PC_SSID:
				if (resultCode == RESULT_OK) {
					ContentValues ssid = new ContentValues();
					ssid.put(WifiSchedule.ssid.name, data.getStringExtra("extra_accept_ssid"));
					keepPcSyncSetting(ssid);
				}
				break;
			case REQUEST_PC_SYNC_FOLDER:
				if (resultCode == RESULT_OK) {
					ContentValues folder = new ContentValues();
					folder.put(WifiSchedule.syncPath.name, data.getStringExtra("extra_syncpath"));
					folder.put(WifiSchedule.storageType.name, data.getIntExtra("extra_storage_type", -1));
					keepPcSyncSetting(folder);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
