/*
 * Restores a backup onto this device, either from a hash code passed in the intent (mode 1) or
 * from the charge account's catalog whose first purchase started most recently (mode 2).
 * onPostCreate picks the path, and AsyncTasks download and scan the backup, fill availableTypes,
 * build the toggle rows and keep restoreIntent. The restore button saves the selection and may ask
 * the user to accept a non-Wi-Fi download, to make this app the default SMS app, and to confirm
 * how images are handled, before it launches restoreIntent. Request codes passed to
 * startActivityForResult and message ids passed to showMessage link the steps through
 * onActivityResult and onPositiveResult.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.product.CatalogDto;
import jp.co.milarix.backup.cloudhistory.NoRestoreFileException;
import jp.co.milarix.backup.dao.RestoreBackupMediaFileDao;
import jp.co.milarix.backup.schema.DataGroupTable;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountLoginDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3ForbiddenException;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.backup.util.SmsDefaultUtil;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.DelayedToastTask;

public class ImportActivity extends BaseDialogActivity2 implements
		BaseDialogActivity2.DialogResultListener {

	private static final String TAG = "ImportActivity";

	/**
	 * Shared by every task and handler here: it holds the hash, provisioning values and downloaded
	 * backup, and builds the restore intent after a successful scan.
	 */
	private JS3RestoreModel importer;

	/**
	 * Read from "extra_import_mode" in onPostCreate. 1 selects the hash path, 2 the charge-history
	 * path, and a missing extra (Integer.MIN_VALUE) does nothing.
	 */
	private int importMode;

	/**
	 * Toggles stay null until createDataToggles inflates them, and the media toggles are only
	 * created in charge mode; isToggleChecked treats null as unchecked.
	 */
	private Button restoreButton;
	private LinearLayout lastBackupTimeLayout;
	private TextView lastBackupTimeView;
	private LinearLayout firstLayout;
	private LinearLayout secondLayout;
	private ToggleButton standardAppToggle;
	private ToggleButton imageToggle;
	private ToggleButton audioToggle;
	private ToggleButton videoToggle;
	private ToggleButton documentToggle;
	private ToggleButton lineToggle;

	private InternalBackupDatabase dbHelper;
	/**
	 * Null until a scan succeeds (prepareRestore, ChargeDownloadTask or HistoryDownloadTask).
	 * runRestore and request code 11 show message 71 when it is missing.
	 */
	private Intent restoreIntent;
    /**
     * Set by startRestore from hasStandardAppRestoreData. It decides whether the default-SMS-app
     * check runs.
     */
    private boolean hasPendingRestore = false;

	/**
	 * Bits 0 to 4 stand for image, audio, video, document and line. A bit is set when that toggle
	 * is unchecked or was never created. updateExcludedTypes rewrites all five before each use.
	 */
	private final BitSet excludedTypes = new BitSet(5);
	/**
	 * Same bit order as excludedTypes, filled by loadAvailableTypes from the catalog. It decides
	 * which media toggles createDataToggles adds.
	 */
	private final BitSet availableTypes = new BitSet(5);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.easy_import);
		importer = new JS3RestoreModel();
        // The return value is not used here.
        importer.isDeviceIdMissing(this);

        dbHelper = BackupDbOpenHelper.getDatabase(true);

		restoreButton = (Button) findViewById(R.id.start_restore);
		restoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshed first so getRestorableTypes counts only the groups the user left
				// selected.
				updateExcludedTypes();
				// Without Wi-Fi, the confirm dialog (request 10) appears only if at least one
				// selected media group has files in the restore tables. Otherwise the restore
				// starts directly.
				if (!ContextUtils.isWifiConnected(context) &&
                        getRestorableTypes(dbHelper.getWritableDatabase()).size() > 0) {
					Intent intent = new Intent(context,
							WifiConfirmDialogActivity.class);
					startActivityForResult(intent, 10);
				} else {
					startRestore();
				}
			}
		});

		lastBackupTimeLayout = (LinearLayout) findViewById(R.id.layout_last_backup_time);
		lastBackupTimeView = (TextView) findViewById(R.id.last_backup_time);
		firstLayout = (LinearLayout) findViewById(R.id.layout_first);
		secondLayout = (LinearLayout) findViewById(R.id.layout_second);

		setupToolbar(R.string.title_easy_restore, true);
	}

	@Override
	protected void onDestroy() {
		// Removes the download directory kept by the importer and closes its charge API when the
		// screen goes away.
		importer.getJs3Directory().delete();
		importer.closeChargeApi();
		super.onDestroy();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		importMode = intent.getIntExtra("extra_import_mode",
				Integer.MIN_VALUE);

		switch (importMode) {
		case 1: {
			// Hash path. An empty hash closes the screen at once, without any message.
			String hash = intent.getStringExtra("extraHash");
			if (TextUtils.isEmpty(hash)) {
				finish();
			} else {
				if (importer.isFlaggedTrue(hash)) {
					// flagged true ハッシュの場合
					if (hash.replace(",true", "").replaceAll("[a-fA-F0-9]", "")
							.length() > 0) {
						showMessage(62);
					} else {
						importer.setHash(hash);
						startPasswordInput(true, null);
					}
				} else {
					// Example: "abc123,dev9,12,34" gives v[0] "abc123" and provisioning values
					// device "dev9", charge account 12 and account 34. A plain hash without commas
					// skips this block.
					String[] v = hash.split(",");
					if (1 < v.length) {
						// プロビジョニングコードの場合
						String deviceId = v[1];
						long chargeAccountId;
						long jsbvAccountId;
						try {
							chargeAccountId = Long.valueOf(v[2]);
							jsbvAccountId = Long.valueOf(v[3]);
						} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
							showMessage(62);
							break;
						}
						importer.setProvDeviceId(deviceId);
						importer.setProvChargeAccountId(chargeAccountId);
						importer.setProvJsbvAccountId(jsbvAccountId);
					}
					importer.setHash(v[0]);
					// The hex check on v[0] happens inside the task, so a bad first part still
					// shows the download dialog before message 62.
					new HashVerifyTask(v[0]).execute();
				}
			}
			break;
		}
		case 2: {
			// With a stored charge id the history loads directly. Otherwise the charge login
			// dialog (request 7) runs first, and a cancelled login closes the screen.
			if (importer.hasChargeId()) {
				new LoadHistoryTask().execute();
			} else {
				Intent chargeLogin = new Intent(context,
						ChargeAccountLoginDialogActivity.class);
				startActivityForResult(chargeLogin, 7);
			}
			break;
		}
		default:
		}

		// Called after the mode handling, so any task or dialog started above is already queued by
		// then.
		super.onPostCreate(savedInstanceState);
	}

    /**
     * The standard-app toggle is always placed in slot 0. In charge mode the media toggles follow
     * in the order image, video, audio, document, line, each only when its availableTypes bit is
     * set. The slot number passed to addItemView decides which row receives the view.
     */
    private void createDataToggles(boolean chargeMode) {
        addItemView(R.layout.item_restore_standard_app, 0);
        standardAppToggle = (ToggleButton) findViewById(R.id.btn_standard_app);

        if (chargeMode) {
			int count = 1;
			if (availableTypes.get(0)) {
				addItemView(R.layout.item_restore_image, count);
				imageToggle = (ToggleButton) findViewById(R.id.btn_image);
				count += 1;
			}
			if (availableTypes.get(2)) {
				addItemView(R.layout.item_restore_video, count);
				videoToggle = (ToggleButton) findViewById(R.id.btn_video);

				count += 1;
			}
			if (availableTypes.get(1)) {
				addItemView(R.layout.item_restore_audio, count);
				audioToggle = (ToggleButton) findViewById(R.id.btn_audio);
				count += 1;
			}
			if (availableTypes.get(3)) {
				addItemView(R.layout.item_restore_document, count);
				documentToggle = (ToggleButton) findViewById(R.id.btn_doc);
			}
			if (availableTypes.get(4)) {
				addItemView(R.layout.item_restore_line, count);
				lineToggle = (ToggleButton) findViewById(R.id.btn_line);
			}
		}

	}

    /**
     * Slots 0 to 2 go in the first row and higher slots in the second. A width of 0 with weight 1
     * makes the views in a row share its width equally.
     */
    private void addItemView(int layoutId, int count) {
        View view = layoutInflater.inflate(layoutId, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        if (count < 3) {
            firstLayout.addView(view, params);
        } else {
            secondLayout.addView(view, params);
        }
    }

    private void showLastBackupTime() {
        String backupTime = importer.getBackupDateText();
        // A null date text hides the whole row instead of showing an empty label.
        if (backupTime != null) {
            lastBackupTimeLayout.setVisibility(View.VISIBLE);
            lastBackupTimeView.setText(backupTime);

        } else {
            lastBackupTimeLayout.setVisibility(View.GONE);
        }

    }

	/**
	 * Any non-deleted chunk of file type 8, 16, 32, 128 or 256 marks bit 0, 1, 2, 3 or 4
	 * respectively. Other file types are ignored. All five bits are rewritten, so a group absent
	 * from this catalog is cleared even if an earlier catalog set it.
	 */
	private void loadAvailableTypes(List<BackupChunk> catalogItems) {
		boolean image = false;
		boolean audio = false;
		boolean video = false;
		boolean document = false;
		boolean line = false;

		for (BackupChunk c : catalogItems) {
			// Only entries not marked deleted (delete flag 0) mark a group as available; deleted ones are
			// ignored.
			if (c.fileType == 8 && c.deleteFlag == 0) {
				image = true;
			} else if (c.fileType == 16 && c.deleteFlag == 0) {
				audio = true;
			} else if (c.fileType == 32 && c.deleteFlag == 0) {
				video = true;
			} else if (c.fileType == 128 && c.deleteFlag == 0) {
				document = true;
			} else if (c.fileType == 256 && c.deleteFlag == 0) {
				line = true;
			}
		}
		// Bit index order differs from the toggle order in createDataToggles: video is bit 2 but
		// is added before audio (bit 1).
		availableTypes.set(0, image);
		availableTypes.set(1, audio);
		availableTypes.set(2, video);
		availableTypes.set(3, document);
		availableTypes.set(4, line);
	}

	@Override
	protected DialogParams getMessageDialogParams(int id) {
		switch (id) {
		case 62: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_invalid_qrcode);
			params.setPositiveButtonResId(R.string.button_ok);
			params.setCancelable(false);
			return params;
		}
		case 5: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessage(getString(R.string.message_unable_download) + "\n"
					+ getString(R.string.message_error_not_connection));
			params.setPositiveButtonResId(R.string.button_ok);
			params.setCancelable(false);
			return params;
		}
		case 61: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_unable_download);
			params.setPositiveButtonResId(R.string.button_ok);
			params.setCancelable(false);
			return params;
		}
		case 27: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_unable_download);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 60: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_missed_zip);
			params.setPositiveButtonResId(R.string.button_ok);
			params.setCancelable(false);
			return params;
		}
		case 43: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_caution);
			params.setMessageResId(R.string.message_restore_not_select_data);
			params.setPositiveButtonResId(R.string.button_ok);
			params.setCancelable(false);
			return params;
		}
		case 48: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_no_restore_files);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 87: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_charge_account_deleted);
			params.setPositiveButtonResId(R.string.button_back);
			return params;
		}
		case 73: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_zip_file_broken);
			params.setPositiveButtonResId(R.string.button_back);
			params.setCancelable(false);
			return params;
		}
		case 107:
			// Declared without braces, so this variable belongs to the whole switch block, and the
			// cases below reuse it through plain assignment.
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setCancelable(true);
			params.setMessageResId(R.string.message_failed_to_check_auto_update_purchase_because_io_exception);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		case 108:
			params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setCancelable(true);
			params.setMessageResId(R.string.message_failed_to_check_auto_update_purchase_because_unexpected_exception);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		case 71:
			params = new DialogParams();
			params.setTitleResId(R.string.title_caution);
			params.setCancelable(false);
			params.setMessageResId(R.string.message_failed_setting);
			params.setPositiveButtonResId(android.R.string.ok);
			return params;
		case 124:
			params = new DialogParams();
			params.setTitleResId(R.string.title_caution);
			params.setMessageResId(R.string.description_transfer_change_default_sms_app);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_close);
			return params;
		}
		return super.getMessageDialogParams(id);
	}

	@Override
	public void onPositiveResult(int messageId) {
		switch (messageId) {
		case 62: {
			finish();
			break;
		}
		case 5:
		case 27:
		case 48:
		case 60:
		case 61:
		case 71:
		case 73:
		case 87:
		case 107:
		case 108:
			finish();
			break;
		case 124:
            SmsDefaultUtil.requestSmsDefault(this, 9);
            break;
		default:
		}
	}

	@Override
	public void onNegativeResult(int messageId) {
		// Only the charge-check failures 107 and 108 close the screen on the negative button as
		// well.
		switch (messageId) {
		case 107:
		case 108:
			finish();
			break;
		default:
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result of the non-charge password prompt. Cancelling it closes the screen.
		case 5:
			if (resultCode == RESULT_OK) {
				final String password = data
						.getStringExtra("extra_password");
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected void onPreExecute() {
						showFragmentDialog(R.string.message_parsing);
					}

					@Override
					protected Integer doInBackground(Void... params) {
						try {
							boolean rightPassword = prepareRestore(password);
							if (rightPassword) {
								return 0;
							}
							sleepQuietly(1000);
							return 1;
						} catch (Exception e) {
							sleepQuietly(1000);
							return 2;
						}
					}

					@Override
					protected void onPostExecute(Integer result) {
						showResult(result);
					}

					private void showResult(Integer result) {
						dismissDialogFragment();
						switch (result) {
						case 0: // 正解
							// Non-charge mode shows only the standard-app toggle.
							createDataToggles(false);
							showLastBackupTime();
							break;
						case 1: // 不正解
							Toast.makeText(ImportActivity.this.context,
									R.string.message_wrong_password,
									Toast.LENGTH_SHORT).show();
							// The prompt reopens with the entered password filled in, so the user
							// can correct it.
							startPasswordInput(false, password);
							break;
						case 2: // 破損したバックアップ
							Toast.makeText(ImportActivity.this.context,
									R.string.message_broken_backup_file_toast,
									Toast.LENGTH_SHORT).show();
							startPasswordInput(false, password);
							break;
						}
					}
				}.execute();
			} else {
				finish();
			}
			break;
		case 6:
			// Result of the charge-mode password prompt. The password goes straight to
			// ChargeDownloadTask.
			if (resultCode == RESULT_OK) {
				String password = data.getStringExtra("extra_password");
				new ChargeDownloadTask(password).execute();
			} else {
				finish();
			}
			break;
		case 7: {
			if (resultCode == RESULT_OK) {
				new LoadHistoryTask().execute();
			} else {
				finish();
			}
			break;
		}
		// Result of the restore screen. RESULT_OK opens the result screen without error and closes
		// this one. 2 opens it with an error and keeps this screen. 1 and RESULT_CANCELED give the
		// default SMS role back on KitKat and later.
		case 8:
			if (resultCode == RESULT_OK) {
				startResultActivity(data, false);
				finish();
			} else if (resultCode == 1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SmsDefaultUtil.restoreSmsDefault(this);
                }
			} else if(resultCode == 2) {
				startResultActivity(data, true);
			} else if (resultCode == RESULT_CANCELED) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SmsDefaultUtil.restoreSmsDefault(this);
                }
			}
			break;
		case 9:
			// Continues only if the user actually made this app the default SMS app. Otherwise
			// nothing happens and the user can press restore again.
			if (SmsDefaultUtil.isThisAppSmsDefault(context)) {
				confirmImageThenRestore(); // 復元を行う
			}
			break;
		case 10:
			if (resultCode == RESULT_OK) {
				// "extra_is_continue" false sends the user to the system Wi-Fi settings without
				// starting the restore.
				if (data.getBooleanExtra("extra_is_continue", false)) {
					startRestore();
				} else {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			}
			break;
        case 11:
            // Result of the image confirm dialog: 2 restores with "extra_compress_if_need" true
            // and 3 with false. Any other result code does nothing.
            if (resultCode == 2) {
                if (restoreIntent != null) {
                    restoreIntent.putExtra("extra_compress_if_need", true);
                    runRestore();
                } else {
                    showMessage(71);
                }
            } else if (resultCode == 3) {
                if (restoreIntent != null) {
                    restoreIntent.putExtra("extra_compress_if_need", false);
                    runRestore();
                } else {
                    showMessage(71);
                }
            }
            break;

        }
		// Runs after the handling above for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startPasswordInput(boolean isChargeMode, String password) {
		Intent intent = new Intent(context, ImportPasswordInputActivity.class);
		intent.putExtra("extra_is_charge", isChargeMode);
		if (password != null) {
			intent.putExtra("extra_pref_password", password);
		}
		// Charge-mode prompts return with request 6 (ChargeDownloadTask), the others with request
		// 5 (local scan).
		if (isChargeMode) {
			startActivityForResult(intent, 6);
		} else {
			startActivityForResult(intent, 5);
		}
	}

	private void startRestore() {
		// Checks run in order: enough storage, then at least one checked toggle, then the
		// standard-app setting is saved, because hasStandardAppRestoreData reads the value just
		// written.
		if (!importer.hasEnoughStorage()) {
			DelayedToastTask.create(this, R.string.message_js3_import_over_capacity, 5000L).start();
		} else if (!(isToggleChecked(standardAppToggle)
				|| isToggleChecked(imageToggle)
				|| isToggleChecked(videoToggle)
				|| isToggleChecked(audioToggle)
				|| isToggleChecked(documentToggle)
				|| isToggleChecked(lineToggle)
				)) {
			showMessage(43);
		} else {
			saveStandardAppSetting();
            hasPendingRestore = hasStandardAppRestoreData();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasPendingRestore) {
                boolean isAnotherSmsDefault = SmsDefaultUtil
                        .isAnotherSmsDefault(context);
                // Message 124 leads through onPositiveResult to the SMS default request (code 9).
                // Its result in onActivityResult resumes at confirmImageThenRestore.
                if (isAnotherSmsDefault) { // KitKat以降 既定のメッセージアプリではなく、かつ標準アプリデータがある場合
                    showMessage(124);
                } else { // KitKat以降 既定のメッセージアプリの場合
                    confirmImageThenRestore();
                }
            } else {
                confirmImageThenRestore();
			}
		}
	}

    // 画像の復元が選択されていれば確認ダイアログを表示し、
    // そうでなければ復元を実行する
    private void confirmImageThenRestore() {
        // The image confirm dialog (request 11) appears only on KitKat and later, when the backup
        // uses image compression and images are selected. Its result decides
        // "extra_compress_if_need".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && importer.isImageCompression()
                && isToggleChecked(imageToggle)) {
            Intent intent = new Intent(context,
                    ConfirmImportImageDialogActivity.class);
            startActivityForResult(intent, 11);
        } else {
            runRestore();
        }
    }

    private void runRestore() {
        // The excluded groups are handed to the importer just before launch, so choices made after
        // the last updateExcludedTypes call are not applied.
        importer.applyRestoreFlags(excludedTypes);
        try {
            startActivityForResult(restoreIntent, 8);
        } catch (NullPointerException e) {
            showMessage(71);
        }
    }

	private void updateExcludedTypes() {
		// Null toggles count as unchecked, so groups without a toggle are always excluded.
		excludedTypes.set(0, !isToggleChecked(imageToggle));
		excludedTypes.set(1, !isToggleChecked(audioToggle));
		excludedTypes.set(2, !isToggleChecked(videoToggle));
		excludedTypes.set(3, !isToggleChecked(documentToggle));
		excludedTypes.set(4, !isToggleChecked(lineToggle));
	}

	private boolean isToggleChecked(ToggleButton button) {
		if (button == null) {
			return false;
		} else {
			return button.isChecked();
		}
	}

	private void saveStandardAppSetting() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			{
				/**
				 * standardAppToggleの状態を保持
				 */
				int on = standardAppToggle.isChecked() ? 1 : 0;
				ContentValues values = new ContentValues();
				values.put(DataGroupTable.RestoreColumns.B_RESTORE, on);
				db.update("t_restore_standard_app_data",
						values, null, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private boolean prepareRestore(String password) {
		List<BackupChunk> catalogItems = null;
		// The password decides the result. The intent is built only when it is accepted, and it is
		// used later by runRestore.
		boolean rightPassword = importer.scanBackup(password, catalogItems);
		if (rightPassword) {
			restoreIntent = importer.createRestoreIntent();
		}
		return rightPassword;
	}

	private void startResultActivity(Intent data, boolean hasError) {
        // "zip_encoding" is stored as UTF-8 before the result screen opens. A failed commit throws
        // PreferenceCommitFailedException instead of going on.
        SharedPreferences.Editor edit = ContextUtils.getDefaultPrefs(context).edit();
        edit.putString("zip_encoding", "UTF-8");

        if (!edit.commit()) {
            throw new PreferenceCommitFailedException();
        }

		Intent intent = new Intent(context, ImportResultActivity.class);
		// Copies the restore screen's account, token, hash and compression extras when it returned
		// data. The cancel flag is always false here.
		if (data != null) {
			intent.putExtra("uid", data.getStringExtra("uid"));
			intent.putExtra("extra_user_token",
					data.getStringExtra("extra_user_token"));
			intent.putExtra("extra_hash",
					data.getStringExtra("extra_hash"));
            intent.putExtra("extra_compress_if_need",
                    data.getBooleanExtra("extra_compress_if_need", false));
        }
		intent.putExtra("extra_restore_cancel", false);
		intent.putExtra("extra_has_error", hasError);
		startActivity(intent);
	}

    /**
     * True when some row has B_RESTORE 1 and type 1, 3 or 11. After saveStandardAppSetting this is
     * true only if the standard-app toggle is on and such a row exists. Example: toggle on with
     * one type-3 row gives true; toggle off gives false whatever rows exist.
     */
    private boolean hasStandardAppRestoreData() {
        hasPendingRestore = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = null;
        try {
            String selection = DataGroupTable.RestoreColumns.B_RESTORE
                    + " = ? AND ("
                    + DataGroupTable.TypeColumns.B_TYPE + " = ? OR "
                    + DataGroupTable.TypeColumns.B_TYPE + " = ? )";
            String[] selectionArgs =
                    { String.valueOf(1),
                            String.valueOf(3),
                            String.valueOf(11) };
            c = db.query("t_restore_standard_app_data",
                    null, selection, selectionArgs, null, null, null);
            if (c.moveToFirst()) {
                return true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

	/**
	 * An interrupt ends the wait early, and the interrupt is not passed on.
	 */
	private void sleepQuietly(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Checks that the hash has only hex digits, then downloads the zip. Result 0 opens the
	 * non-charge password prompt, and 1 to 4 map to messages 62, 60, 61 and 73.
	 */
	private class HashVerifyTask extends AsyncTask<Void, Void, Integer> {
		private final String hash;

		private HashVerifyTask(String hash) {
			this.hash = hash;
		}

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_wait_downloading);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Example: "0f9A" leaves "" and goes on to download, while "0f-9" leaves "-" and
			// returns 1 without any network call.
			if (hash.replaceAll("[a-fA-F0-9]", "").length() > 0) {
				return 1;
			}
			try {
				importer.downloadZip();
				return 0;
			} catch (JS3NoContentException e) {
				return 2;
			} catch (FileHashUtil.ZipFileBrokenException e) {
				return 4;
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
				return 3;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			onHashVerified(result);
		}

		private void onHashVerified(Integer result) {
			dismissDialogFragment();
			switch (result) {
			case 0: // ダウンロード成功
				startPasswordInput(false, null);
				break;
			case 1: // ハッシュの形式が不正
				showMessage(62);
				break;
			case 2: // コンテンツなし
				showMessage(60);
				break;
			case 3:
				showMessage(61);
				break;
		    case 4:
				showMessage(73);
				break;
		    default:
			}
		}
	}

	/**
	 * Downloads the catalog with the password, then the zip, scans it and builds restoreIntent
	 * tagged with the catalog name. Negative codes say which step failed, and every failure
	 * returns one second late.
	 */
	private class ChargeDownloadTask extends
			AsyncTask<Void, Void, Integer> {
		private final String password;

		private ChargeDownloadTask(String password) {
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_parsing);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			CatalogDto catalog;
			try {
				// Forbidden maps to -1 (wrong password, prompt again), no content to -2 and
				// IOException to -6. Any other failure maps to -3.
				catalog = importer.downloadBackup(password);
			} catch (JS3NoContentException e) {
				sleepQuietly(1000);
				return -2;
			} catch (JS3ForbiddenException e) {
				sleepQuietly(1000);
				return -1;
			} catch (IOException e) {
				sleepQuietly(1000);
				return -6;
			} catch (Exception e) {
				sleepQuietly(1000);
				return -3;
			}
			try {
				/**
				 * カタログのダウンロード成功
				 */
				importer.downloadZipForTransaction();
				/**
				 * 一段階ダウンロード成功
				 */
				importer.scanBackup(null,
						catalog.catalogItems);
				// availableTypes must be filled before onDownloaded calls createDataToggles, which
				// reads it on the UI thread.
				loadAvailableTypes(catalog.catalogItems);
				restoreIntent = importer.createRestoreIntent();
				restoreIntent.putExtra("restore_data_charge_id",
						catalog.name);
				return 0;
			} catch (FileHashUtil.ZipFileBrokenException e) {
				sleepQuietly(1000);
				return -5;
			} catch (Exception e) {
				sleepQuietly(1000);
				return -4;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			onDownloaded(result);
		}

		private void onDownloaded(Integer result) {

			switch (result) {
			case 0: // ダウンロード成功
				createDataToggles(true);
				showLastBackupTime();
				// With a charge id, the parsing dialog stays open while ChargeCheckTask runs,
				// because that task has no onPreExecute and dismisses it when done.
				if (importer.hasChargeId()) {
					new ChargeCheckTask().execute();
				} else {
					dismissDialogFragment();
				}
				break;
			case -1:
				// 認証拒否
				dismissDialogFragment();
				Toast.makeText(context, R.string.message_wrong_password,
						Toast.LENGTH_SHORT).show();
				startPasswordInput(true, password);
				return;
			case -2:
				// カタログがダウンロードできない
				dismissDialogFragment();
				showMessage(60);
				return;
			case -3:
				// ダウンロード失敗
				dismissDialogFragment();
				showMessage(61);
				break;
			case -4:
				// 2段階ダウンロード失敗
				dismissDialogFragment();
				showMessage(61);
				break;
			case -5:
				// ファイルが壊れていた
				dismissDialogFragment();
				showMessage(73);
				break;
			case -6:
				// サーバー接続エラー
				dismissDialogFragment();
				showMessage(5);
				break;
			default:
				// Any code not produced by doInBackground is treated as a programming error.
				throw new IllegalStateException("result=" + result);
			}
		}

	}

	/**
	 * Asks whether the account has a charge for product 2 and passes the answer to the importer
	 * through setRunning. Deleted account, network and unexpected failures map to -1, -2 and -3,
	 * which show messages 87, 107 and 108.
	 */
	private class ChargeCheckTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				if (importer.getProductChargeMap().hasCharge(2)) {
					return 0;
				} else {
					return 1;
				}
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return -1;
			} catch (NetworkIOException e) {
				return -2;
			} catch (UnexpectedException | JS3Model.FailedToChargeListException e) {
				// Unexpected and charge-list failures, and any other RuntimeException, are
				// reported to the crash reporter before mapping to -3.
				CrashReporter.recordException(e);
				return -3;
			} catch (RuntimeException e) {
				CrashReporter.recordException(e);
				return -3;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleChargeResult(result);
		}

		private void handleChargeResult(Integer result) {
            dismissDialogFragment();
			switch (result) {
			case 0: // 1回以上課金されている
				importer.setRunning(true);
				break;
			case 1: // 全くもって購入されていなかった
				importer.setRunning(false);
				break;
			case -1: // 課金アカウントが削除されていた
				showMessage(87);
				break;
			case -2: // ネットワークエラー
				showMessage(107);
				break;
			case -3: // 予期しないエラー
				showMessage(108);
				break;
			default:
				throw new IllegalArgumentException("");
			}

		}
	}

    /**
     * Returns the group codes (8, 16, 32, 128, 256) that are not excluded and have at least one
     * media file in the restore tables. The onClick handler uses only whether the list is empty.
     */
    private ArrayList<Integer> getRestorableTypes(SQLiteDatabase db) {
        ArrayList<Integer> restorableTypes = new ArrayList<>();
        if (!excludedTypes.get(0)) {
            long count = RestoreBackupMediaFileDao
                    .countRestoreBackupMediaFilesByGroup(db, 8);
            if (0 < count) {
                restorableTypes.add(8);
            }
        }
        if (!excludedTypes.get(1)) {
            long count = RestoreBackupMediaFileDao
                    .countRestoreBackupMediaFilesByGroup(db, 16);
            if (0 < count) {
                restorableTypes.add(16);
            }
        }
        if (!excludedTypes.get(2)) {
            long count = RestoreBackupMediaFileDao
                    .countRestoreBackupMediaFilesByGroup(db, 32);
            if (0 < count) {
                restorableTypes.add(32);
            }
        }
        if (!excludedTypes.get(3)) {
            long count = RestoreBackupMediaFileDao
                    .countRestoreBackupMediaFilesByGroup(db, 128);
            if (0 < count) {
                restorableTypes.add(128);
            }
        }
        if (!excludedTypes.get(4)) {
            long count = RestoreBackupMediaFileDao
                    .countRestoreBackupMediaFilesByGroup(db, 256);
            if (0 < count) {
                restorableTypes.add(256);
            }
        }
        return restorableTypes;
    }

	/**
	 * Fetches the account's catalogs, keeps those with purchases and hands the one whose first
	 * purchase started latest to HistoryDownloadTask. Failures come back in the pair's first slot
	 * instead of being thrown.
	 */
	private class LoadHistoryTask extends
			AsyncTask<Void, Void, Pair<Exception, CatalogDto>> {

		@Override
		protected void onPreExecute() {
			showTitledFragmentDialog(R.string.title_getting_histories,
					R.string.message_wait);
		}

		@Override
		protected Pair<Exception, CatalogDto> doInBackground(
				Void... params) {
			try {
				List<CatalogDto> catalogs = importer
						.clearTempChargeAccount();
				// purchaseすら持たないカタログを無視
				for (Iterator<CatalogDto> it = catalogs
						.iterator(); it.hasNext();) {
					CatalogDto next = it.next();
					if (next.purchases == null
							|| next.purchases.isEmpty()) {
						it.remove();
					}
				}
				if (catalogs.size() > 0) {
					// 購入日基準の降順でソート
					Collections.sort(catalogs,
							new Comparator<CatalogDto>() {
								@Override
								public int compare(CatalogDto lhs,
										CatalogDto rhs) {
									long lSort = lhs.purchases
											.get(0).startTime;
									long rSort = rhs.purchases
											.get(0).startTime;
									// Sorts in descending order. Example: lhs 200 and rhs 100
									// gives -1, so the catalog started at 200 comes first and is
									// chosen.
									return rSort < lSort ? -1 : rSort == lSort ? 0 : 1;
								}
							});
					return new Pair<Exception, CatalogDto>(null,
							catalogs.get(0));
				} else {
					// いちカタログも返ってこず
					return new Pair<Exception, CatalogDto>(
							new NoRestoreFileException(), null);
				}
			} catch (JS3NoContentException e) {
				// カタログ取得自体で失敗
				return new Pair<Exception, CatalogDto>(
						new NoRestoreFileException(), null);
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return new Pair<Exception, CatalogDto>(e, null);
			} catch (IOException e) {
				return new Pair<Exception, CatalogDto>(e, null);
			} catch (Exception e) {
				return new Pair<Exception, CatalogDto>(e, null);
			}
		}

		@Override
		protected void onPostExecute(Pair<Exception, CatalogDto> result) {
			onHistoriesLoaded(result);
		}

		private void onHistoriesLoaded(Pair<Exception, CatalogDto> result) {
			dismissDialogFragment();
			// Errors map to messages 87, 48, 5 (IOException) or 27, in that order of checks.
			// finish is called right after queuing the message, not when the user closes it.
			if (result.first != null) {
				if (result.first instanceof JS3Model.JS3ChargeAccountDeletedException) {
					showMessage(87);
				} else if (result.first instanceof NoRestoreFileException) {
					showMessage(48);
				} else if (result.first instanceof IOException) {
					showMessage(5);
				} else {
					showMessage(27);
				}
				finish();
			} else {
				new HistoryDownloadTask().execute(result.second);
			}
		}

	}

	/**
	 * Downloads and scans the chosen catalog's backup, then builds restoreIntent and the toggles
	 * on the UI thread and runs ChargeCheckTask. That task dismisses the downloading dialog on
	 * success.
	 */
	private class HistoryDownloadTask extends
			AsyncTask<CatalogDto, Void, Integer> {
		private CatalogDto catalog;

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_wait_downloading);
		}

		@Override
		protected Integer doInBackground(CatalogDto... params) {
			try {
				catalog = params[0];
				Long accountId;
				String token;
				// The account id is taken from the catalog's total and the token from its first
				// purchase description. Catalogs coming from LoadHistoryTask always have
				// purchases, so the null branch is not reached from there.
				if (catalog.purchases != null
						&& catalog.purchases.size() > 0) {
					accountId = catalog.total;
					token = catalog.purchases.get(0).description;
				} else {
					accountId = null;
					token = null;
				}
				importer.downloadWithToken(accountId, token);
				importer.scanBackup(
						null, catalog.catalogItems);
				loadAvailableTypes(catalog.catalogItems);
				return 0;
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return -1;
			} catch (FileHashUtil.ZipFileBrokenException e) {
				return -2;
			} catch (Exception e) {
				return -3;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			onFileReady(result);
		}

		private void onFileReady(Integer result) {
			switch (result) {
			case -3:
				dismissDialogFragment();
				showMessage(27);
				break;
			case -2:
				dismissDialogFragment();
				showMessage(73);
				break;
			case -1:
				dismissDialogFragment();
				showMessage(87);
				break;
			case 0:
				// restoreIntent is built on the UI thread here, while ChargeDownloadTask builds it
				// in the background.
				restoreIntent = importer.createRestoreIntent();
				restoreIntent.putExtra("restore_data_charge_id",
						catalog.name);
				createDataToggles(true);
				showLastBackupTime();
				new ChargeCheckTask().execute();
				break;
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
	}
}
