package jp.co.milarix.backup.ui.activities.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.MenuPcSyncBinding;
import jp.co.milarix.backup.databinding.MenuTopBinding;
import jp.co.milarix.backup.databinding.MenuTransferBinding;
import jp.co.milarix.backup.service.CheckApplicationAvailabilityService;
import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;
import jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.RequestPermissionActivity;
import jp.co.milarix.backup.ui.activities.TermsOfServiceActivity;
import jp.co.milarix.backup.ui.activities.easy.AutoBackupAutoUploadSettingDialogActivity;
import jp.co.milarix.backup.ui.activities.easy.BackupFileDeleteActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportResultActivity;
import jp.co.milarix.backup.ui.activities.easy.SelectImportSourceActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountChangePasswordDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountDeleteDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountLoginDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountReissuePasswordReqDialogActivity;
import jp.co.milarix.backup.ui.activities.pc.InitialSettingStep1Activity;
import jp.co.milarix.backup.ui.activities.pc.PcAutoSyncFolderDialogActivity;
import jp.co.milarix.backup.ui.activities.pc.PcOutlookPurchaseDialogActivity;
import jp.co.milarix.backup.ui.activities.pc.PcSsidSettingDialogActivity;
import jp.co.milarix.backup.ui.preference.DetailPreferenceActivity;
import jp.co.milarix.backup.ui.preference.HelpPreferenceActivity;
import jp.co.milarix.backup.ui.preference.InquiryPreferenceActivity;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

/**
 * トップ画面です。<br />
 * 初回起動時は利用規約への同意、続いて権限の許可を求めます。
 * 簡単データ移行、バックアップ&amp;復元、PC 同期の各メニューを表示します。
 * アプリケーションが利用できない状態のときは、その旨を表示して終了します。
 */
public class TopActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

	private static final int REQUEST_CONSENT = 5;
	private static final int REQUEST_PERMISSION = 6;

	/** 利用不可（ライセンス） */
	private static final int DIALOG_UNAVAILABLE_LICENSE = 130;
	/** 利用不可（端末検証） */
	private static final int DIALOG_UNAVAILABLE_DEVICE = 131;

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
				startActivity(new Intent(context, ExportActivity.class));
			}
		});
		findViewById(R.id.button_import).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SelectImportSourceActivity.class));
			}
		});
		transferMenu = MenuTransferBinding.inflate(layoutInflater, (ViewGroup) findViewById(R.id.layout_menu_transfer), true);
		setMenu(transferMenu.settingEasyBackup, AutoBackupAutoUploadSettingDialogActivity.class);
		transferMenu.previousQr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 前回の QR コードを表示
				Intent intent = new Intent(context, ExportResultActivity.class);
				intent.putExtra("showPreviousQr", true);
				startActivity(intent);
			}
		});
		setMenu(transferMenu.transferApp, ExportActivity.class);
		setMenu(transferMenu.deleteEasyBackupFile, BackupFileDeleteActivity.class);
		setMenu(transferMenu.backupHistoryCheck, BackupHistoryCheckActivity.class);
		setMenu(transferMenu.loginChargeAccount, ChargeAccountLoginDialogActivity.class);
		setMenu(transferMenu.deleteChargeAccount, ChargeAccountDeleteDialogActivity.class);
		setMenu(transferMenu.reissueChargeAccountPassword, ChargeAccountReissuePasswordReqDialogActivity.class);
		setMenu(transferMenu.updateChargeAccountPassword, ChargeAccountChangePasswordDialogActivity.class);

		// バックアップ&復元
		setMenu(findViewById(R.id.button_backup_and_restore), BackupAndRestoreMainMenuActivity.class);

		// PC 同期
		setMenu(findViewById(R.id.button_pc_sync), InitialSettingStep1Activity.class);
		pcSyncMenu = MenuPcSyncBinding.inflate(layoutInflater, (ViewGroup) findViewById(R.id.layout_menu_pc_sync), true);
		setMenu(pcSyncMenu.menuSsid, PcSsidSettingDialogActivity.class);
		setMenu(pcSyncMenu.menuSyncFolder, PcAutoSyncFolderDialogActivity.class);
		setMenu(pcSyncMenu.menuOutlookSync, PcOutlookPurchaseDialogActivity.class);

		// 設定・ヘルプ・お問い合わせ・利用規約
		topMenu = MenuTopBinding.inflate(layoutInflater, (ViewGroup) findViewById(R.id.layout_menu_top), true);
		setMenu(topMenu.detailPreference, DetailPreferenceActivity.class);
		setMenu(topMenu.helpPreference, HelpPreferenceActivity.class);
		setMenu(topMenu.inquiryPreference, InquiryPreferenceActivity.class);
		setMenu(topMenu.policyPreference, TermsOfServiceActivity.class);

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
				showMessage(DIALOG_UNAVAILABLE_LICENSE);
				break;
			case 3:
				showMessage(DIALOG_UNAVAILABLE_DEVICE);
				break;
			default:
				break;
		}
	}

	private void setMenu(View menu, final Class<?> target) {
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, target));
			}
		});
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
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected DialogParams getMessageDialogParams(int dialogId) {
		switch (dialogId) {
			case DIALOG_UNAVAILABLE_LICENSE: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_application_unavailable_license);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
			case DIALOG_UNAVAILABLE_DEVICE: {
				DialogParams params = new DialogParams();
				params.setCancelable(false);
				params.setTitleResId(R.string.title_error);
				params.setMessageResId(R.string.message_application_unavailable_device);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
			default:
				return super.getMessageDialogParams(dialogId);
		}
	}

	@Override
	public void onPositiveResult(int dialogId) {
		switch (dialogId) {
			case DIALOG_UNAVAILABLE_LICENSE:
			case DIALOG_UNAVAILABLE_DEVICE:
				// 利用できないので終了
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onNegativeResult(int dialogId) {
		onPositiveResult(dialogId);
	}
}
