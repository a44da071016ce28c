/*
 * Shows a dialog that lists, per account, how many backed-up contact and calendar patterns belong
 * to an account that passes isGoogleAccount, is present on the device, but has sync off. onCreate
 * reads the history uid and archive locations from the launching intent. getRestorePatterns then
 * scans the selected restore items through queryRestoreItems, opens the archive found via
 * findHistory or the PC path, and lets RestoreProcessor extract per-account patterns. Each pattern
 * is classified against the device accounts, and onCreate groups those with pattern 3 by account
 * name into a contacts section and a calendar section.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.columns.HistoryTable;
import jp.co.milarix.backup.columns.RestoreAudioTable;
import jp.co.milarix.backup.columns.RestoreDocumentTable;
import jp.co.milarix.backup.columns.RestoreImageTable;
import jp.co.milarix.backup.columns.RestoreStandardAppDataTable;
import jp.co.milarix.backup.columns.RestoreUserAppDataTable;
import jp.co.milarix.backup.columns.RestoreUserApplicationTable;
import jp.co.milarix.backup.columns.RestoreVideoTable;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.process.restore.system.account.RestoreProcessor;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.BackupArchive;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.SyncAccountHelper;
import jp.co.milarix.util.PreferenceUtil;

/**
 * 現在のアカウント、バックアップから抽出した復元データのアカウント、現在システムアプリで扱えるアカウント(Gmailアカウント)
 * を照合して、復元データで現在設定されていないアカウント情報があり且つ、システムアプリで扱えないアカウントを持っているかを検出する
 *
 */
public class CsSyncAccountRestoreConfirmDialogActivity extends CustomBaseActivity {

	/**
	 * History uid taken from the launching intent; findHistory uses it to look up the storage type
	 * and file names of the archive to open.
	 */
	private String uid;

	/**
	 * Obtained once per instance; both the restore-item query and the history lookup take its
	 * writable database.
	 */
	private DatabaseHelper databaseHelper = DatabaseProvider.getDatabaseHelper(false);

	/**
	 * True when the activity is launched with pc_connection. The archive is then read from
	 * pcAppPath instead of the history entry, and onCreate posts a relaunch notification.
	 */
	boolean pcConnection = false;

	/**
	 * Assigned only in the PC-connection branch of onCreate; used as the archive path when
	 * pcConnection is true.
	 */
	private String pcAppPath;
	/**
	 * Optional archive files passed as serializable extras; if either one is set, getBackupFile
	 * skips the storage lookup.
	 */
	private File appDataFile = null;
	private File mediaFile = null;

	/**
	 * Always true, so the base class handles this screen as a dialog.
	 */
	@Override
	protected boolean isDialogActivity() {
		return true;
	}
	/**
	 * Asks StorageUtil for the archive by storage type and name only when both intent-supplied
	 * files are null; otherwise it returns appDataFile as is.
	 */
	private File getBackupFile(int archiveType, String fileName) {
		if (appDataFile == null && mediaFile == null) {
			return StorageUtil.getArchiveFile(archiveType, fileName);
		}

		return appDataFile;
	}
	/**
	 * Builds the whole dialog in one pass: it reads the extras, may post the PC-connection
	 * notification, wires both buttons, derives the restore patterns and renders one section per
	 * data kind. The database query and the archive read also run here, on the calling thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sync_account_confirm_dialog);

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");

		appDataFile = (File)intent.getSerializableExtra("backup_app_data_file");
		mediaFile   = (File)intent.getSerializableExtra("backup_media_file");
		pcConnection = intent.getBooleanExtra("pc_connection", false);

		if (pcConnection) {
			try {
				// PC接続をしていた場合もavaが停止するため、再起動できるように設定
				Intent activityintent = new Intent(getApplicationContext(),
						CsSyncAccountRestoreConfirmDialogActivity.class);
				// SINGLE_TOP makes the notification's PendingIntent reuse an instance of this
				// activity already at the top, rather than stacking a second dialog.
				activityintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				PendingIntent pendingintent = PendingIntent.getActivity(
						getApplicationContext(), 0, activityintent, 0);

				String packageName = this.getApplication()
						.getApplicationInfo().name;
				CharSequence text = this.getResources().getText(
						R.string.app_name);

				PreferenceUtil.showNotification(getApplicationContext(),
						5, packageName, (String) text, pendingintent);
				// pcAppPath is read after showNotification inside the same try, so an exception
				// there leaves it null. The later new File(pcAppPath) then throws, which
				// getRestorePatterns catches and logs.
				pcAppPath = intent.getStringExtra("pc_app_path");

			} catch (Exception e) {
				// 処理なし
			}
		}
		// Header and body rows are inflated through a JSDialogTheme wrapper, so their styling
		// comes from that theme and not from the activity's default.
		LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
				mContext, R.style.JSDialogTheme));

		Button bNo = (Button) findViewById(R.id.sync_account_no_restore);
		bNo.setOnClickListener(new SyncAccountNoRestoreClickListener(this));

		Button bYes = (Button) findViewById(R.id.sync_account_restore);
		bYes.setOnClickListener(new SyncAccountRestoreClickListener(this));

		// Counts pattern-3 entries per account name, split into contacts (dataType 1) and calendar
		// (every other dataType).
		Map<String, Integer> contactMap = new HashMap<String, Integer>();
		Map<String, Integer> calendarMap = new HashMap<String, Integer>();
		// Holds every account registered on the device, of any type; containsAccount matches
		// against it by name only.
		List<Account> systemAccountList = new ArrayList<Account>();

		// 端末に設定されているアカウントの取得
		Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();

		if (accounts != null) {
			for (Account account : accounts) {
				systemAccountList.add(account);
			}
		}

		// Only pattern 3 is counted. For example, three contact patterns and one calendar pattern
		// for the same account give contactMap {name→3} and calendarMap {name→1}, which shows as
		// one row in each section.
		for (RestorePatternDto restorePattern : getRestorePatterns(systemAccountList)) {

			if (restorePattern.pattern == 3) {
				String key = restorePattern.accountName;
				if (restorePattern.dataType == 1) {
					if (contactMap.containsKey(key)) {
						// The boxed count is unboxed, incremented and put back. The map keeps one
						// entry per account name, so repeated patterns for an account merge into
						// one row.
						int value = contactMap.get(key);
						contactMap.put(key, ++value);
					} else {
						contactMap.put(key, 1);
					}
				} else {
					if (calendarMap.containsKey(key)) {
						int value = calendarMap.get(key);
						calendarMap.put(key, ++value);
					} else {

						calendarMap.put(key, 1);
					}
				}
			}
		}

		LinearLayout mListLayout = (LinearLayout) findViewById(R.id.sync_account_confirm_body);

		// A section (a header plus one row per account) is added only when its map is non-empty.
		// When both maps are empty, nothing is added to the body.
		if (contactMap.size() != 0) {
			View header = inflater.inflate(R.layout.sync_account_confirm_dialog_item_header, null);
			TextView title = (TextView) header.findViewWithTag("title");
			title.setText(getString(R.string.label_system_app_contact));

			mListLayout.addView(header);

			// HashMap iteration order is unspecified, so account rows appear in no particular
			// order.
			Iterator<Map.Entry<String, Integer>> iter = contactMap.entrySet()
					.iterator();
			while (iter.hasNext()) {

				Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
				View view = inflater.inflate(R.layout.sync_account_confirm_dialog_item_body, null);

				TextView account = (TextView) view.findViewWithTag("account");
				TextView count = (TextView) view.findViewWithTag("count");

				account.setText(entry.getKey());
				// The pattern count for the account is passed as the format argument of
				// format_row_count.
				count.setText(getString(R.string.format_row_count, entry.getValue()));

				mListLayout.addView(view);
			}
		}

		// Same layout as the contacts section, filled from calendarMap under the calendar label.
		if (calendarMap.size() != 0) {
			View header = inflater.inflate(R.layout.sync_account_confirm_dialog_item_header, null);
			TextView title = (TextView) header.findViewWithTag("title");
			title.setText(getString(R.string.label_system_app_calendar));

			mListLayout.addView(header);

			Iterator<Map.Entry<String, Integer>> iter = calendarMap.entrySet()
					.iterator();
			while (iter.hasNext()) {

				Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iter.next();
				View view = inflater.inflate(R.layout.sync_account_confirm_dialog_item_body, null);

				TextView account = (TextView) view.findViewWithTag("account");
				TextView count = (TextView) view.findViewWithTag("count");

				account.setText(entry.getKey());
				count.setText(getString(R.string.format_row_count, entry.getValue()));

				mListLayout.addView(view);
			}

		}

	}
	/**
	 * 復元データから対象のアカウントを抽出
	 *
	 * @return 復元対象として存在するデータのアカウント
	 */
	private List<RestorePatternDto> getRestorePatterns(List<Account> systemAccountList) {

		// The list returned to onCreate. It gains entries only when a selected standard-app
		// contact or calendar row has a nonzero count and extraction from the archive gets that
		// far.
		List<RestorePatternDto> restorePatterns = new ArrayList<RestorePatternDto>();

		boolean hasContactData = false;
		boolean hasCalendarData = false;
		MergeCursor cursor = null;

		try {

			// Column order of the merged cursor: 0 _id, 1 group_type, 2 data_type, 3 row_type, 4
			// selected, 5 display_name, 6 data_count, 7 size, 8 error. The indexes read below
			// depend on this order.
			cursor = queryRestoreItems(databaseHelper.getWritableDatabase());

			if (cursor.moveToFirst()) {

				int groupType;
				int dataType;
				boolean selected;
				int dataCount;
				do {
					// Section header rows carry data_type 0, and rows from tables other than
					// t_restore_standard_app_data carry a group_type other than 1. So only
					// standard app data rows can satisfy the two tests below.
					groupType = cursor.getInt(1);
					dataType = cursor.getInt(2);

					// 初期アプリの連絡先
					if (groupType == 1 && dataType == 1) {

						// Only a selected value of exactly 1 counts as chosen. A data_count of 0
						// means nothing to restore, so such a row does not cause the archive to be
						// opened.
						selected = cursor.getInt(4) == 1;
						dataCount = cursor.getInt(6);

						if (selected) {
							if (dataCount != 0) {
								hasContactData = true;
							}
						}
					}

					// 初期アプリのカレンダー
					if (groupType == 1 && dataType == 9) {

						selected = cursor.getInt(4) == 1;
						dataCount = cursor.getInt(6);

						if (selected) {
							if (dataCount != 0) {
								hasCalendarData = true;
							}
						}
					}
				} while (cursor.moveToNext());
			}

			// When neither contacts nor calendar is selected with data, the archive is not opened
			// and an empty list is returned.
			if (hasContactData || hasCalendarData) {
				restorePatterns = new ArrayList<RestorePatternDto>();
				try {

					// findHistory returns null when no row has this uid. In the non-PC branch the
					// dereference below then throws, and the catch logs it, leaving the list
					// empty.
					HistoryDto history = findHistory(
							databaseHelper.getWritableDatabase(), uid);

					RestoreProcessor restoreProcessor = new RestoreProcessor();
					File file = null;
					if (pcConnection) {
						// PC接続の場合はアプリのパスを設定する
						file = new File(pcAppPath);
					} else {
						// fileNames is colon-separated and only its first entry names the archive;
						// for example "a.bak:b.bak" resolves to "a.bak".
						file = getBackupFile(history.storageType,
								history.fileNames.split(":")[0]);

					}
					// The archive is opened with the application-wide archive key. The inner
					// finally closes it even when extraction throws.
					BackupArchive archive = BackupArchive.open(mContext, file, BackupApplication.archiveKey);

					try {
						if (hasContactData) {
							restorePatterns.addAll(restoreProcessor
									.extractContactPatterns(archive));
						}
						if (hasCalendarData) {
							restorePatterns.addAll(restoreProcessor.extractCalendarPatterns(archive));
						}
					} finally {
						archive.close();
					}
				} catch (Exception e) {
					// Any failure in the history lookup, archive opening or extraction is only
					// logged. Patterns already added stay in the list and are still classified
					// below.
					Log.e("CsSyncAcRsCfmDgActivity", "", e);
				}

				// バックアップデータ中のアカウント情報と現在アカウント情報から復元パターンを決定
				for (RestorePatternDto restorePattern : restorePatterns) {
					String accountType = restorePattern.accountType;
					String account = restorePattern.accountName;
					// dataType 1 means contacts; every other value is treated as calendar by the
					// helper methods.
					boolean data = restorePattern.dataType == 1;

					// Decision order: a syncable account type that fails isGoogleAccount gives 4.
					// Otherwise, an account name absent from the device gives 1, and a present
					// account that fails isGoogleAccount gives 2. A present account that passes
					// gives 4 with sync on, or 3 with sync off. For example, such an account with
					// contacts auto-sync off yields 3, the only value onCreate lists.
					if (isAccountSupported(data, accountType, account) && !isGoogleAccount(accountType, account)) {
							restorePattern.pattern = 4;
					} else {
						boolean isExists = containsAccount(systemAccountList, account);

						if (isExists) {
							if (isGoogleAccount(accountType, account)) {

								boolean sync = isSyncEnabled(data, account,
										accountType);

								if (sync) {
									restorePattern.pattern = 4;
								} else {
									restorePattern.pattern = 3;
								}
							} else {
								restorePattern.pattern = 2;
							}
						} else {
							restorePattern.pattern = 1;
						}
					}
				}
			}

		} finally {
			// Closing the MergeCursor also closes every sub-cursor it was built from.
			if (cursor != null) {
				cursor.close();
			}
		}

		// Empty when no contact or calendar data is selected with a nonzero count.
		return restorePatterns;
	}

	/**
	 * Asks SyncAccountHelper whether the account type is syncable for the contacts or calendar
	 * authority. The calendar authority is "calendar" below API 8 and "com.android.calendar" from
	 * API 8 on; the API 14 and API 8 branches make the same call. A new helper is built on every
	 * call.
	 */
	private boolean isAccountSupported(boolean data, String accountType, String account) {

		SyncAccountHelper accountUtil = null;

		if (data) { // data is contact.
			accountUtil = new SyncAccountHelper(getApplicationContext());
			return accountUtil.isSyncable(
					"com.android.contacts", accountType);

		} else { // data is calendar.
			if (14 <= Build.VERSION.SDK_INT) {
				accountUtil = new SyncAccountHelper(getApplicationContext());
				return accountUtil
						.isSyncable("com.android.calendar", accountType);
			} else if (8 <= Build.VERSION.SDK_INT) {
				accountUtil = new SyncAccountHelper(getApplicationContext());
				return accountUtil
						.isSyncable("com.android.calendar", accountType);
			} else {
				accountUtil = new SyncAccountHelper(getApplicationContext());
				return accountUtil
						.isSyncable("calendar", accountType);
			}
		}
	}

	/**
	 * List中にソース中のアカウント情報と同じものが含まれているか
	 *
	 * @return true: 含まれている
	 */
	private boolean containsAccount(List<Account> accountList, String accountName) {

		// Only names are compared, so a device account with the same name but a different type
		// still counts as present. A null or empty list returns false.
		if (accountList == null) {
			return false;
		}
		if (accountList.size() == 0) {
			return false;
		}

		for (Account account : accountList) {
			if (account.name.equals(accountName)) {
				return true;
			}
		}
		return false;

	}
	/**
	 * Googleアカウントか
	 */
	private boolean isGoogleAccount(String accountType, String accountName) {

		// Both tests must hold: the type must end with com.google and the name with the gmail.com
		// suffix. An account of that type whose name has any other domain therefore returns false,
		// and so does an empty or null type or name.
		return !TextUtils.isEmpty(accountType) && accountType.endsWith("com.google") && !TextUtils.isEmpty(accountName)
				&& accountName.endsWith("@gmail.com");
	}
	/**
	 * システムのアカウント同期がオンか
	 *
	 * @param data   　true: コンタクト false: カレンダー
	 */
	private boolean isSyncEnabled(boolean data, String accountName,
			String accountType) {

		// True only when the global master sync switch is on and automatic sync is on for this
		// account and authority. With master sync off, every account returns false.
		if (data) { // data is contact.
			Account account = new Account(accountName, accountType);

			boolean result = ContentResolver.getMasterSyncAutomatically()
					&& ContentResolver.getSyncAutomatically(account,
					ContactsContract.AUTHORITY);

			return result;
		} else { // data is calendar.
			// CalendarContract is referenced only from API 14 up; lower levels pass the authority
			// string directly, which is "calendar" below API 8.
			if (14 <= Build.VERSION.SDK_INT) {
				Account account = new Account(accountName, accountType);

				boolean result = ContentResolver
						.getMasterSyncAutomatically()
						&& ContentResolver
						.getSyncAutomatically(
								account,
								CalendarContract.AUTHORITY);
				return result;

			} else if (8 <= Build.VERSION.SDK_INT) {
				Account account = new Account(accountName, accountType);

				boolean result = ContentResolver
						.getMasterSyncAutomatically()
						&& ContentResolver
						.getSyncAutomatically(
								account,
								"com.android.calendar");
				return result;
			} else {
				Account account = new Account(accountName, accountType);

				boolean result = ContentResolver
						.getMasterSyncAutomatically()
						&& ContentResolver
						.getSyncAutomatically(
								account,
								"calendar");
				return result;
			}
		}
	}

	/**
	 * 復元対象データの一覧を参照します。<br>
	 * <br>
	 * アプリケーションデータ、ユーザーアプリ、画像、音声、動画、ドキュメントデータをUNIONして、キーやカラム精度を統一します。
	 */
	protected MergeCursor queryRestoreItems(SQLiteDatabase db) {
		// Each source table gets its own variable so the finally block can close the empty ones.
		// Cursors with rows go into the returned MergeCursor and are closed when the caller closes
		// it.
		Cursor restoreStandardAppDataCursor = null;
		Cursor restoreUserAppDataCursor = null;
		Cursor restoreUserApplicationCursor = null;
		Cursor restoreImageCursor = null;
		Cursor restoreAudioCursor = null;
		Cursor restoreVideoCursor = null;
		Cursor restoreDocumentCursor = null;
		try {

			List<Cursor> cursors = new ArrayList<Cursor>();
			MatrixCursor groupRow = null;

			// Every sub-query and header row uses this nine-column shape so MergeCursor can stack
			// them; a column a table lacks is filled with null.
			String[] columns = new String[] { "_id", "group_type", "data_type",
					"row_type", "selected", "display_name", "data_count",
					"size", "error" };

			// 各データ行は row_type=2、グループ見出し行は row_type=1

			// アプリケーションデータ・初期アプリ
			StringBuilder sql = new StringBuilder();
			// The only section whose data_type comes from its table. group_type is the literal 1
			// and row_type the literal 2.
			sql.append("SELECT ")
					.append(RestoreStandardAppDataTable.IdColumn.name)
					.append(", ")
					.append(1)
					.append(", ")
					.append(RestoreStandardAppDataTable.DataTypeColumn.name)
					.append(", ")
					.append(2)
					.append(", ")
					.append(RestoreStandardAppDataTable.SelectedColumn.name)
					.append(", ")
					.append(RestoreStandardAppDataTable.DisplayNameColumn.name)
					.append(", ")
					.append(RestoreStandardAppDataTable.DataCountColumn.name)
					.append(", null ,")
					.append(RestoreStandardAppDataTable.ErrorColumn.name)
					.append("  FROM t_restore_standard_app_data ")
					.append("ORDER BY ")
					.append(RestoreStandardAppDataTable.IdColumn.name);

			restoreStandardAppDataCursor = db.rawQuery(sql.toString(), null);
			try {
				// A header row is added only when the table has rows, so an empty table adds
				// nothing. Each header has _id 1, the section's group_type, data_type 0, row_type
				// 1, selected 1 and a label, with the last three columns null.
				if (0 < restoreStandardAppDataCursor.getCount()) {
					groupRow = new MatrixCursor(columns);
					groupRow.addRow(new Object[] {
							1,
							1, 0,
							1, 1,
							getString(R.string.label_system_app_data),
							null, null, null });
					cursors.add(groupRow);
					cursors.add(restoreStandardAppDataCursor);
				}
			} finally {
				if (groupRow != null) {
					groupRow.close();
				}
			}
			// アプリケーションデータ・ユーザーアプリ
			sql = new StringBuilder();
			// group_type 6 with a constant data_type 0; data_count comes from the table and size
			// is null.
			sql.append("SELECT ")
					.append(RestoreUserAppDataTable.IdColumn.name)
					.append(", ")
					.append(6)
					.append(", ")
					.append("0")
					.append(" ,")
					.append(2)
					.append(", ")
					.append(RestoreUserAppDataTable.SelectedColumn.name)
					.append(", ")
					.append(RestoreUserAppDataTable.DisplayNameColumn.name)
					.append(", ")
					.append(RestoreUserAppDataTable.DataCountColumn)
					.append(", null, ")
					.append(RestoreUserAppDataTable.ErrorColumn.name)
					.append("  FROM t_restore_user_app_data ")
					.append("ORDER BY ")
					.append(RestoreUserAppDataTable.IdColumn.name);
			restoreUserAppDataCursor = db.rawQuery(sql.toString(), null);
			groupRow = null;
			try {
				if (0 < restoreUserAppDataCursor.getCount()) {
					groupRow = new MatrixCursor(columns);
					groupRow.addRow(new Object[] {
							1,
							6, 0,
							1, 1,
							getString(R.string.label_user_app_data),
							null, null, null });
					cursors.add(groupRow);
					cursors.add(restoreUserAppDataCursor);

				}
			} finally {
				if (groupRow != null) {
					groupRow.close();
				}
			}
			// ユーザーアプリ・アプリ本体
			sql = new StringBuilder();
			// group_type 2. Here data_count is null and size comes from the table.
			sql.append("SELECT ")
					.append(RestoreUserApplicationTable.IdColumn.name)
					.append(", ")
					.append(2)
					.append(", ")
					.append("0")
					.append(" ,")
					.append(2)
					.append(", ")
					.append(RestoreUserApplicationTable.SelectedColumn.name)
					.append(", ")
					.append(RestoreUserApplicationTable.DisplayNameColumn.name)
					.append(", null, ")
					.append(RestoreUserApplicationTable.SizeColumn.name)
					.append(", ")
					.append(RestoreUserApplicationTable.ErrorColumn.name)
					.append("  FROM t_restore_user_application ")
					.append("ORDER BY ")
					.append(RestoreUserApplicationTable.IdColumn.name);
			restoreUserApplicationCursor = db.rawQuery(sql.toString(), null);
			groupRow = null;
			try {
				if (0 < restoreUserApplicationCursor.getCount()) {
					groupRow = new MatrixCursor(columns);
					groupRow.addRow(new Object[] {
							1,
							2, 0,
							1, 1,
							getString(R.string.label_user_application),
							null, null, null });
					cursors.add(groupRow);
					cursors.add(restoreUserApplicationCursor);
				}
			} finally {
				if (groupRow != null) {
					groupRow.close();
				}
			}

			// 画像
			sql = new StringBuilder();
			// Images, audio, video and documents use the same shape as user applications, with
			// group_type 3, 4, 5 and 7 respectively.
			sql.append("SELECT ").append(RestoreImageTable.IdColumn.name)
					.append(", ").append(3)
					.append(", ").append("0").append(" ,")
					.append(2).append(", ")
					.append(RestoreImageTable.SelectedColumn.name).append(", ")
					.append(RestoreImageTable.DisplayNameColumn.name)
					.append(", null, ").append(RestoreImageTable.SizeColumn.name)
					.append(",")
					.append(RestoreImageTable.ErrorColumn.name)
					.append("  FROM t_restore_image ").append("ORDER BY ")
					.append(RestoreImageTable.IdColumn.name);

			restoreImageCursor = db.rawQuery(sql.toString(), null);
			groupRow = null;
			try {
				if (0 < restoreImageCursor.getCount()) {
					groupRow = new MatrixCursor(columns);
					groupRow.addRow(new Object[] {
							1,
							3, 0,
							1, 1,
							getString(R.string.label_image_data),
							null, null, null });
					cursors.add(groupRow);
					cursors.add(restoreImageCursor);
				}
			} finally {
				if (groupRow != null) {
					groupRow.close();
				}
			}
			// 音声
			sql = new StringBuilder();
			sql.append("SELECT ").append(RestoreAudioTable.IdColumn.name)
					.append(", ").append(4)
					.append(", ").append("0").append(" ,")
					.append(2).append(", ")
					.append(RestoreAudioTable.SelectedColumn.name).append(", ")
					.append(RestoreAudioTable.DisplayNameColumn.name)
					.append(", null, ").append(RestoreAudioTable.SizeColumn.name)
					.append(", ")
					.append(RestoreAudioTable.ErrorColumn.name)
					.append("  FROM t_restore_audio ").append("ORDER BY ")
					.append(RestoreAudioTable.IdColumn.name);
			restoreAudioCursor = db.rawQuery(sql.toString(), null);
			groupRow = null;

			try {
				if (0 < restoreAudioCursor.getCount()) {
					groupRow = new MatrixCursor(columns);
					groupRow.addRow(new Object[] {
							1,
							4, 0,
							1, 1,
							getString(R.string.label_audio_data),
							null, null, null });
					cursors.add(groupRow);
					cursors.add(restoreAudioCursor);
				}
			} finally {
				if (groupRow != null) {
					groupRow.close();
				}
			}
			// 動画
			sql = new StringBuilder();
			sql.append("SELECT ").append(RestoreVideoTable.IdColumn.name)
					.append(", ").append(5)
					.append(", ").append("0").append(" ,")
					.append(2).append(", ")
					.append(RestoreVideoTable.SelectedColumn.name).append(", ")
					.append(RestoreVideoTable.DisplayNameColumn.name)
					.append(", null, ").append(RestoreVideoTable.SizeColumn.name)
					.append(", ")
					.append(RestoreVideoTable.ErrorColumn.name)
					.append("  FROM t_restore_video ").append("ORDER BY ")
					.append(RestoreVideoTable.IdColumn.name);
			restoreVideoCursor = db.rawQuery(sql.toString(), null);
			groupRow = null;
			try {
				if (0 < restoreVideoCursor.getCount()) {
					groupRow = new MatrixCursor(columns);
					groupRow.addRow(new Object[] {
							1,
							5, 0,
							1, 1,
							getString(R.string.label_video_data),
							null, null, null });
					cursors.add(groupRow);
					cursors.add(restoreVideoCursor);
				}
			} finally {
				if (groupRow != null) {
					groupRow.close();
				}
			}
			// ドキュメント
			sql = new StringBuilder();
			sql.append("SELECT ").append(RestoreDocumentTable.IdColumn.name)
					.append(", ")
					.append(7)
					.append(", ").append("0").append(" ,")
					.append(2).append(", ")
					.append(RestoreDocumentTable.SelectedColumn.name)
					.append(", ")
					.append(RestoreDocumentTable.DisplayNameColumn.name)
					.append(", null, ")
					.append(RestoreDocumentTable.SizeColumn.name).append(", ")
					.append(RestoreDocumentTable.ErrorColumn.name)
					.append("  FROM t_restore_document ").append("ORDER BY ")
					.append(RestoreDocumentTable.IdColumn.name);
			restoreDocumentCursor = db.rawQuery(sql.toString(), null);
			groupRow = null;
			try {
				if (0 < restoreDocumentCursor.getCount()) {
					groupRow = new MatrixCursor(columns);
					groupRow.addRow(new Object[] {
							1,
							7, 0,
							1, 1,
							getString(R.string.label_document_data),
							null, null, null });
					cursors.add(groupRow);
					cursors.add(restoreDocumentCursor);
				}
			} finally {
				if (groupRow != null) {
					groupRow.close();
				}
			}

			// Sections appear in the order they were added (standard app data, user app data, user
			// applications, images, audio, video, documents), and rows within each are ordered by
			// id.
			MergeCursor restoreItemCursor = new MergeCursor(cursors
					.toArray(new Cursor[0]));

			return restoreItemCursor;
		} finally {
			// getCount is read again here. A cursor that has rows is left open because it belongs
			// to the returned MergeCursor.
			if (restoreStandardAppDataCursor != null
					&& restoreStandardAppDataCursor.getCount() == 0) {
				restoreStandardAppDataCursor.close();
			}
			if (restoreUserAppDataCursor != null
					&& restoreUserAppDataCursor.getCount() == 0) {
				restoreUserAppDataCursor.close();
			}
			if (restoreUserApplicationCursor != null
					&& restoreUserApplicationCursor.getCount() == 0) {
				restoreUserApplicationCursor.close();
			}

			if (restoreImageCursor != null && restoreImageCursor.getCount() == 0) {
				restoreImageCursor.close();
			}
			if (restoreAudioCursor != null && restoreAudioCursor.getCount() == 0) {
				restoreAudioCursor.close();
			}
			if (restoreVideoCursor != null && restoreVideoCursor.getCount() == 0) {
				restoreVideoCursor.close();
			}
			if (restoreDocumentCursor != null
					&& restoreDocumentCursor.getCount() == 0) {
				restoreDocumentCursor.close();
			}

		}
	}

	/**
	 * UIDから履歴を取得します。
	 */
	private HistoryDto findHistory(SQLiteDatabase db, String uid) {
		Cursor cursor = null;
		try {

			String selection = HistoryTable.HistoryUidColumn.name + " = ?";
			// uid is passed as a bound selection argument, so its value is never spliced into the
			// SQL text.
			String[] selectionArgs = new String[] { uid };

			cursor = db
					.query(
							"t_history",
							new String[] { HistoryTable.HistoryIdColumn.name,
									HistoryTable.HistoryUidColumn.name,
									HistoryTable.HistoryStorageTypeColumn.name,
									HistoryTable.HistoryLevelColumn.name,
									HistoryTable.HistorySizeColumn.name,
									HistoryTable.HistoryFileSizeColumn.name,
									HistoryTable.HistoryStartTimeColumn.name,
									HistoryTable.HistoryElapsedTimeColumn.name,
									HistoryTable.HistoryStatusColumn.name,
									HistoryTable.HistoryMessageColumn.name,
									HistoryTable.HistoryExtraColumn.name },
							selection, selectionArgs, null, null, null);

			HistoryDto historyDto = null;
			// Only the first matching row is read, positionally through the projection. With no
			// match the method returns null.
			if (cursor.moveToFirst()) {
				historyDto = new HistoryDto();
				int column = 0;
				historyDto.id = cursor.getLong(column++);
				historyDto.uid = cursor.getString(column++);
				historyDto.storageType = cursor.getInt(column++);
				historyDto.level = cursor.getInt(column++);
				historyDto.fileNames = cursor.getString(column++);
				historyDto.fileSize = cursor.getLong(column++);
				historyDto.startTime = cursor.getLong(column++);
				historyDto.elapsedTime = cursor.getLong(column++);
				historyDto.status = cursor.getInt(column++);
				historyDto.message = cursor.getString(column++);
			}
			cursor.close();
			return historyDto;
		} catch (RuntimeException e) {
			if (cursor != null) {
				cursor.close();
			}
			throw e;
		}
	}
}
