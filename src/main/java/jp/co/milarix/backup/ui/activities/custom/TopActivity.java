/*
 * The app's top screen. onCreate wires each menu entry to a target screen. On a fresh start, it
 * runs the sequence of terms consent, then permissions, then the storage-notification declutter
 * screen; each step is continued from onActivityResult. onResume refreshes the charge account
 * section from JS3MainMenuModel and the cached account data, and checks whether the application
 * may be used. Dialogs and import results come back through onActivityResult, dispatched by
 * request code. The PC sync SSID and folder results are written into the stored sync schedule, and
 * a schedule is created first if none exists.
 */
package jp.co.milarix.backup.ui.activities.custom;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.MenuPcSyncBinding;
import jp.co.milarix.backup.databinding.MenuTopBinding;
import jp.co.milarix.backup.databinding.MenuTransferBinding;
import jp.co.milarix.backup.dto.AccountDataCacheDto;
import jp.co.milarix.backup.model.js3.JS3BackupHistoryCacheModel;
import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.backup.model.autosync.PcAutoSyncScheduleStore;
import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.backup.service.CheckApplicationAvailabilityService;
import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;
import jp.co.milarix.backup.ui.activities.BackupMenuActivity;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.RequestPermissionActivity;
import jp.co.milarix.backup.ui.activities.RestoreMenuActivity;
import jp.co.milarix.backup.ui.activities.TermsOfServiceActivity;
import jp.co.milarix.backup.ui.activities.declutter.DeclutterDataTopActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3MainMenuModel;
import jp.co.milarix.backup.util.BackupUtils;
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
 * 簡単データ移行の取り込みは、取り込み元の選択（1: QR コード、2: 会員情報）に続けて取り込み画面を開きます。
 * QR コードは読み取りアプリ（ZXing の SCAN インテントに応えるもの）で読み取ります。
 * アプリケーションが利用できない状態のときは、その旨を表示して終了します。
 */
public class TopActivity extends BaseDialogActivity2 {

	/**
	 * Request codes that onActivityResult dispatches on. Each one must differ from the others,
	 * because any code not listed in the switch is passed to the superclass.
	 */
	private static final int REQUEST_CONSENT = 5;
	private static final int REQUEST_PERMISSION = 6;
	private static final int REQUEST_DECLUTTER = 7;
	private static final int REQUEST_IMPORT_SOURCE = 8;
	private static final int REQUEST_SCAN_QR = 9;
	private static final int REQUEST_PC_SYNC_FOLDER = 12;
	private static final int REQUEST_PC_SSID = 13;
	private static final int REQUEST_TRANSFER_APP = 14;
	private static final int REQUEST_LINE_GUIDANCE = 15;

	/**
	 * The three menu bindings are kept in fields because showChargeAccount changes their contents
	 * and visibility on every resume.
	 */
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
				startActivityForResult(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.easy.SelectImportSourceActivity"),
						REQUEST_IMPORT_SOURCE);
			}
		});
		// Inflates the transfer menu directly into its container; passing true attaches it, so the
		// binding does not need to be added later.
		transferMenu = MenuTransferBinding.inflate(layoutInflater, (ViewGroup) findViewById(R.id.layout_menu_transfer), true);
		setMenu(transferMenu.settingEasyBackup, "jp.co.milarix.backup.ui.activities.easy.AutoBackupAutoUploadSettingDialogActivity");
		transferMenu.previousQr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 前回の QR コードを表示
				Intent intent = new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.easy.ExportResultActivity");
				// The extra asks the export result screen to show the previous QR code. That entry
				// is visible only while the model has a token.
				intent.putExtra("showPreviousQr", true);
				startActivity(intent);
			}
		});
		// 簡単データ移行で移したアプリの一覧（インストール）
		transferMenu.transferApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started for a result because ImportApplicationListActivity passes back its
				// result screen's code (1 to 4), which onActivityResult handles under
				// REQUEST_TRANSFER_APP.
				startActivityForResult(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity"),
						REQUEST_TRANSFER_APP);
			}
		});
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
				// The same flag that BackupAndRestoreMainMenuActivity reads; here the screens are
				// named by class instead of by string.
				boolean setUp = ContextUtils.getDefaultPrefs(context).getBoolean("pref_is_pc_connection", false);
				startActivity(new Intent(context, setUp ? PcSyncMainActivity.class : InitialSettingStep1Activity.class));
			}
		});
		pcSyncMenu = MenuPcSyncBinding.inflate(layoutInflater, (ViewGroup) findViewById(R.id.layout_menu_pc_sync), true);
		// 許可する SSID と同期フォルダは、PC 同期画面と同じく結果を受けて同期設定に保存する
		pcSyncMenu.menuSsid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// loadSchedule may return null when no schedule exists yet; the SSID extra is then
				// null.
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
				// The folder extra is sent only when a non-empty path is stored, so the dialog
				// starts with no path otherwise.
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

		// savedInstanceState is null only on a fresh creation. This keeps the consent and
		// permission flow from starting again after a configuration change.
		if (savedInstanceState == null) {
			// If no agreement is needed, the consent step is skipped and the flow goes straight to
			// permissions.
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
		// Skips the refresh when the activity is already closing, for example after finish was
		// called during the consent or permission flow.
		if (isFinishing()) {
			return;
		}
		showChargeAccount();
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
		// Shown as non-cancelable, so the back key cannot dismiss it; the only way out is OK,
		// which finishes the activity.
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
	 * 課金アカウントの状態に合わせて、アカウント情報とアカウントのメニュー項目を表示します。<br />
	 * ログイン中はアカウント名・プラン・有効期限（と、取得済みなら容量）を表示し、削除とパスワード変更を出します。
	 * 未ログインならログインとパスワード再発行を出します。前回の QR コードはユーザートークンがあるときだけ出します。
	 */
	private void showChargeAccount() {
		// A new model is built on each resume, so the section always reflects the current account
		// state.
		JS3MainMenuModel model = new JS3MainMenuModel();
		model.isDeviceIdMissing(context);
		boolean loggedIn = model.hasChargeId();
		transferMenu.previousQr.setVisibility(model.hasToken() ? View.VISIBLE : View.GONE);
		transferMenu.loginChargeAccount.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		transferMenu.reissueChargeAccountPassword.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		transferMenu.deleteChargeAccount.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		transferMenu.updateChargeAccountPassword.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		transferMenu.txtAccountName.setText(loggedIn ? getString(R.string.label_charge_account_mail, model.getSavedChargeAccount()) : null);
		transferMenu.txtContractPlan.setText(loggedIn ? getString(R.string.label_charge_account_plan, model.getPurchasedPlanName()) : null);
		transferMenu.txtExpirationDate.setText(loggedIn ? getString(R.string.label_charge_account_expiration, model.getPurchaseExpirationText()) : null);
		// Both capacity texts are cleared first, so values from an earlier resume do not linger
		// when no matching account row exists now.
		transferMenu.txtCapacity.setText(null);
		transferMenu.txtRemains.setText(null);
		if (loggedIn) {
			for (AccountDataCacheDto account : JS3BackupHistoryCacheModel.getAccountData(
					BackupDbOpenHelper.getDatabase(true).getReadableDatabase())) {
				// Only rows with storage type 12 fill the capacity lines; when several match, the
				// last one wins. For example, a total of 10 GB with 3 GB used shows 3 GB of 10 GB
				// and 7 GB remaining, each formatted by formatFileSize.
				if (account.storageType == 12) {
					transferMenu.txtCapacity.setText(getString(R.string.label_charge_account_capacity, getString(R.string.label_capacity,
							BackupUtils.formatFileSize(account.usedCapacity), BackupUtils.formatFileSize(account.totalCapacity))));
					transferMenu.txtRemains.setText(getString(R.string.label_charge_account_remains,
							BackupUtils.formatFileSize(account.totalCapacity - account.usedCapacity)));
				}
			}
		}
		int accountFields = loggedIn ? View.VISIBLE : View.GONE;
		transferMenu.layoutPlanInfo.setVisibility(accountFields);
		transferMenu.txtAccountName.setVisibility(accountFields);
		transferMenu.txtContractPlan.setVisibility(accountFields);
		transferMenu.txtExpirationDate.setVisibility(accountFields);
		// Visibility follows the text length, so the capacity lines appear only when the loop
		// above filled them.
		transferMenu.txtCapacity.setVisibility(transferMenu.txtCapacity.length() > 0 ? View.VISIBLE : View.GONE);
		transferMenu.txtRemains.setVisibility(transferMenu.txtRemains.length() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 簡単データ移行の取り込み画面を開きます（1: QR コードのハッシュから、2: 会員情報から）。
	 */
	private void startImport(int importMode, String hash) {
		// In mode 2 the hash is null, so the import screen receives a null extraHash.
		startActivity(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.easy.ImportActivity")
				.putExtra("extra_import_mode", importMode)
				.putExtra("extraHash", hash));
	}

	/**
	 * メニュー項目に、タップで開く画面を設定します。<br />
	 * 画面はクラス名で指定します（まだビルドに含まれない画面もあるため）。
	 */
	private void setMenu(View menu, final String targetClassName) {
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target is resolved by class name at tap time, so a name that matches no
				// declared activity fails only when tapped.
				startActivity(new Intent().setClassName(context, targetClassName));
			}
		});
	}

	private static PcAutoSyncScheduleStore pcSyncSchedule() {
		// A new store is created on each call, over the writable database from getDatabase(false).
		return new PcAutoSyncScheduleStore(BackupDbOpenHelper.getDatabase(false).getWritableDatabase());
	}

	/**
	 * PC 同期の設定を同期スケジュールに保存します。<br />
	 * スケジュールがまだなければ、PC 同期画面の既定（毎日 0 時から 24 時間）で作ります。
	 */
	private static void keepPcSyncSetting(ContentValues changed) {
		// A missing schedule is first created with the defaults, using today's day of the month,
		// and then reloaded so that its row id is known for the update below.
		PcAutoSyncScheduleStore store = pcSyncSchedule();
		BackupAutoSyncScheduleDto schedule = store.loadSchedule();
		if (schedule == null) {
			store.saveSchedule(null, null, 4, new int[] { 65536 },
					new GregorianCalendar().get(Calendar.DAY_OF_MONTH), 0, 0, 24, null, 0);
			schedule = store.loadSchedule();
		}
		// Updates only the columns present in changed, on the schedule's row, so other schedule
		// settings stay as they are.
		BackupDbOpenHelper.getDatabase(false).getWritableDatabase().update("t_backup_autosync_schedule", changed,
				WifiSchedule.rowId.name + " = ?", new String[] { String.valueOf(schedule.id) });
	}

	private void requestPermissionIfNeeded() {
		// If permissions are missing, the declutter step is deferred until the permission screen
		// returns RESULT_OK.
		if (!RuntimePermissionUtil.checkPermissions(context).isAllGranted()) {
			startActivityForResult(new Intent(context, RequestPermissionActivity.class), REQUEST_PERMISSION);
		} else {
			openDeclutterIfFromNotification();
		}
	}

	/** 評価をまだ尋ねていなければ（rating_status が無ければ）評価ダイアログを開く */
	private void openRatingIfNotAsked() {
		// Checks only whether the key is present, not its value, so any stored rating status
		// suppresses the dialog.
		if (!ContextUtils.getDefaultPrefs(context).contains("rating_status")) {
			startActivity(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.easy.RatingDialogActivity"));
		}
	}

	/**
	 * ストレージ容量の通知（SendBroadCast）から起動された場合は、データ整理画面を開きます。
	 */
	private void openDeclutterIfFromNotification() {
		// The extra is read from the launching intent; without it, the permission flow ends here.
		if (getIntent().getBooleanExtra("extra_from_compression_notification", false)) {
			startActivityForResult(new Intent(context, DeclutterDataTopActivity.class), REQUEST_DECLUTTER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CONSENT:
				// Permissions are requested only after consent, so the two screens never overlap
				// on first start.
				if (resultCode == RESULT_OK) {
					requestPermissionIfNeeded();
				} else {
					// 同意しない場合は利用できない
					finish();
				}
				break;
			case REQUEST_PERMISSION:
				// Any result other than RESULT_OK from the permission screen closes the top
				// screen.
				if (resultCode != RESULT_OK) {
					finish();
				} else {
					openDeclutterIfFromNotification();
				}
				break;
			case REQUEST_DECLUTTER:
				// 画像圧縮（1, 2）はバックアップへ、画像の復元（3, 4）は復元へ、整理画面の結果を渡して進む
				if (resultCode == 1 || resultCode == 2) {
					startActivity(new Intent(context, BackupMenuActivity.class).putExtras(data));
				} else if (resultCode == 3 || resultCode == 4) {
					startActivity(new Intent(context, RestoreMenuActivity.class).putExtras(data));
				}
				break;
			case REQUEST_IMPORT_SOURCE:
				if (resultCode == 1) {
					// QR コードを読み取ってから取り込む
					try {
						// An implicit intent that any app handling the ZXing SCAN action can
						// answer. With no such app installed, the toast is shown and no import
						// starts.
						startActivityForResult(new Intent("com.google.zxing.client.android.SCAN")
								.putExtra("SCAN_MODE", "QR_CODE_MODE"), REQUEST_SCAN_QR);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, R.string.message_qr_reader_not_found, Toast.LENGTH_LONG).show();
					}
				} else if (resultCode == 2) {
					startImport(2, null);
				}
				break;
			case REQUEST_SCAN_QR:
				if (resultCode == RESULT_OK && data != null) {
					// The scanned text becomes the import hash. A cancelled scan or missing data
					// starts no import.
					startImport(1, data.getStringExtra("SCAN_RESULT"));
				}
				break;
			case REQUEST_TRANSFER_APP:
				// アプリ結果の「継続プランを購入」（1）は購入画面へ、LINE の案内（2）は案内画面へ、3 は評価へ（取り込み結果と同じ）
				if (resultCode == 1) {
					startActivity(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.easy.ContinuationPlanPurchaseActivity"));
				} else if (resultCode == 2) {
					startActivityForResult(new Intent().setClassName(context, "jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity"),
							REQUEST_LINE_GUIDANCE);
				} else if (resultCode == 3) {
					openRatingIfNotAsked();
				}
				break;
			case REQUEST_LINE_GUIDANCE:
				// The rating check runs whatever result the LINE guidance screen returns.
				openRatingIfNotAsked();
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
					// Without a storage type extra, -1 is stored.
					folder.put(WifiSchedule.storageType.name, data.getIntExtra("extra_storage_type", -1));
					keepPcSyncSetting(folder);
				}
				break;
			default:
				// Request codes not handled above are passed to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
