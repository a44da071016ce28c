/*
 * Shows a confirmation dialog before contacts and calendar data tied to accounts is restored, and
 * sends the user's choice back to the calling activity as a restore pattern in the result intent.
 * On creation it reads the backup UID and lists the device's accounts. It then asks
 * getSyncAccountDataList for every contacts and calendar entry in the backup zip, each tagged with
 * a pattern from 1 to 4. That method scans the merged selection cursor from getRestoreCursor,
 * finds the zip through getHistory, and picks each pattern with the account checks isSyncAccount,
 * isRegistDevice, isGoogleAccount and isSynchronizing. Only entries marked 3 are counted per
 * account name and shown under a contacts heading or a calendar heading.
 */
package jp.co.milarix.backup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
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
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.columns.RestoreImageColumns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserApplicationColumns;
import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.util.AccountUtilAPI5;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

/**
 * 同期アカウントデータの復元確認ダイアログ
 *
 */
public class CsSyncAccountRestoreConfirmDialogActivity extends BaseCustomModeActivity {



	/** バックアップファイルUID */
	private String mUid;

	/**
	 * Returning true tells the base class to treat this activity as a dialog.
	 */
	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	/**
	 * Fetched once in the constructor; getRestoreCursor and getHistory both read through its
	 * writable database.
	 */
	private BackupDbOpenHelper mDbHelper;

	/**
	 * 復元方法
	 */
	public static final String EXTRA_RESTORE_PATTERN = "restore_pattern";

    private static final String TAG = CsSyncAccountRestoreConfirmDialogActivity.class.getSimpleName();


	/**
	 * コンストラクタ
	 *
	 */
	public CsSyncAccountRestoreConfirmDialogActivity() {
		mDbHelper = BackupDbOpenHelper.getInstance("internal");
	}

	/**
	 * onCreate
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.sync_account_confirm_dialog);
        Intent intent = getIntent();
        // The UID is later matched against the t_history table in getHistory to find the backup
        // zip to read.
        mUid = intent.getStringExtra("uid");
        // Items are inflated through a wrapper that carries the dialog theme, so headers and rows
        // take that theme's styling and not the activity's.
        final LayoutInflater factory = LayoutInflater.from(new ContextThemeWrapper(mContext, R.style.JSDialogTheme));

        // 復元しないボタン
        Button btnNoRestore = (Button)findViewById(R.id.sync_account_no_restore);
        btnNoRestore.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {

                // 呼び出し元に渡す戻り値を設定
                Intent intent =  new Intent();
                // Pattern 4 is returned when the user declines, the same value
                // getSyncAccountDataList gives to entries it marks as not to be restored.
                intent.putExtra(EXTRA_RESTORE_PATTERN, 4);
                setResult(RESULT_OK, intent);
                finish();

        	}
        } );

        // 復元ボタン
        final Button btnRestore = (Button)findViewById(R.id.sync_account_restore);
        btnRestore.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {

                // 呼び出し元に渡す戻り値を設定
                Intent intent =  new Intent();
                // Pattern 2 is returned when the user accepts; both buttons report RESULT_OK, so
                // the caller must read the extra to tell the two choices apart.
                intent.putExtra(EXTRA_RESTORE_PATTERN, 2);
                setResult(RESULT_OK, intent);
                finish();

        	}
        } );

        // 同じアカウントで登録されている件数を取得する
        final Map<String, Integer> contactsSummary = new HashMap<String, Integer>();
        // Keys are account names and values count pattern-3 entries; since these are HashMaps, the
        // rows built below appear in no fixed order.
        final Map<String, Integer> calendarSummary = new HashMap<String, Integer>();
        List<Account> mAccountList = new ArrayList<Account>();
        //アカウント情報一覧取得
        AccountManager manager = AccountManager.get(this.getApplicationContext());
        // getAccounts lists every account on the device of any type, and isRegistDevice later
        // matches these on name alone.
        Account[] accounts = manager.getAccounts();
        if (accounts != null) {
            for (Account account:accounts) {
            	mAccountList.add(account);
            }
        }
        // Each returned entry already carries its type and its chosen restore pattern.
        List<RestorePatternDto> syncAccountDatas = getSyncAccountDataList(mAccountList);
        for (RestorePatternDto syncData : syncAccountDatas) {
            // Only pattern-3 entries are summarised: those whose account name is registered on the
            // device, is a Google account and does not auto-sync that kind of data.
            if (syncData.restorePattern == 3) {
            	String accountName = syncData.accountName;
            	// Type 1 counts as contacts; any other type is counted under calendar.
            	if (syncData.type == 1) {
            		if (contactsSummary.containsKey(accountName)) {
            			// Example: two contacts entries under the same account name give a count
            			// of 2, shown through format_row_count.
            			contactsSummary.put(accountName, contactsSummary.get(accountName)+1);
            		} else {
            			contactsSummary.put(accountName, 1);
            		}
            	} else {
            		if (calendarSummary.containsKey(accountName)) {
            			calendarSummary.put(accountName, calendarSummary.get(accountName)+1);
            		} else {
            			calendarSummary.put(accountName, 1);
            		}
            	}
            }
        }

        // ダイアログ表示内容を作成
        LinearLayout body = (LinearLayout)findViewById(R.id.sync_account_confirm_body);

        // Each section appears only when at least one of its entries had pattern 3, so with no
        // such entries the dialog shows only the two buttons.
        if (contactsSummary.size() != 0) {
        	// アプリデータ（連絡先）ヘッダを表示する
        	final View contactsHeader = factory.inflate(R.layout.sync_account_confirm_dialog_item_header, null);
        	// Views are found by tag, not by ID, so the item layouts must tag their text views
        	// "title", "account" and "count".
        	TextView contactsHeaderTitle = (TextView)contactsHeader.findViewWithTag("title");
        	contactsHeaderTitle.setText(getString(R.string.label_system_app_contact));
            body.addView(contactsHeader);

            for (Map.Entry<String, Integer> e : contactsSummary.entrySet()) {
            	final View item = factory.inflate(R.layout.sync_account_confirm_dialog_item_body, null);
                TextView account = (TextView)item.findViewWithTag("account");
                TextView count = (TextView)item.findViewWithTag("count");
                account.setText(e.getKey());
                count.setText(getString(R.string.format_row_count, e.getValue()));
                body.addView(item);
            }
        }

        // Mirrors the contacts section, using the same two item layouts with the calendar heading.
        if (calendarSummary.size() != 0) {
        	// アプリデータ（カレンダー）ヘッダを表示する
        	final View calendarHeader = factory.inflate(R.layout.sync_account_confirm_dialog_item_header, null);
        	TextView calendarHeaderTitle = (TextView)calendarHeader.findViewWithTag("title");
        	calendarHeaderTitle.setText(getString(R.string.label_system_app_calendar));
            body.addView(calendarHeader);

            for (Map.Entry<String, Integer> e : calendarSummary.entrySet()) {

            	final View item = factory.inflate(R.layout.sync_account_confirm_dialog_item_body, null);

                TextView account = (TextView)item.findViewWithTag("account");
                TextView count = (TextView)item.findViewWithTag("count");
                account.setText(e.getKey());
                count.setText(getString(R.string.format_row_count, e.getValue()));
                body.addView(item);

            }
        }
    }

	/**
	 * 同期アカウントのデータ一覧を取得し、復元方法を設定する
	 * @param deviceAccountList 端末に登録されたアカウント一覧
	 * @return 復元方法を設定したデータ一覧
	 */
	private List<RestorePatternDto> getSyncAccountDataList(List<Account> deviceAccountList) {
		// 復元可能データ一覧を取得する
		boolean isContactsExists = false;
		boolean isCalendarExists = false;
		// 復元対象データ一覧を取得する
		List<RestorePatternDto> list = null;
        // The merged cursor holds the selection rows of every restore group; only group 1 rows
        // with data type 1 (contacts) or 9 (calendar) are looked at here.
        MergeCursor cursor = getRestoreCursor(mDbHelper.getWritableDatabase());

        if (cursor.moveToFirst()) {
    		do {
                // Indexes follow the column order set in getRestoreCursor: 1 is group_type, 2
                // data_type, 4 the selected flag and 6 data_count.
                int groupType = cursor.getInt(1);
                int dataType = cursor.getInt(2);
                // The group 1 header row has data type 0, so only data rows can pass these checks.
                if (groupType == 1 && dataType == 1) {
                	int exists = cursor.getInt(4);
                	int dataCount = cursor.getInt(6);
        			boolean isExist = false;
        			// Column 4 is the selected flag; only the value 1 counts, and a selected row
        			// still needs a nonzero count.
        			if (exists == 1) {
        				isExist = true;
        			}
        			if (isExist && dataCount != 0) {
        				// 選択されていて、対象件数が 1件以上であれば連絡先データは存在する
        				isContactsExists = true;
                	}
                }
                if ((groupType == 1 && dataType == 9)) {
                	int exists = cursor.getInt(4);
                	int dataCount = cursor.getInt(6);
        			boolean isExist = false;
        			if (exists == 1) {
        				isExist = true;
        			}
        			if (isExist && dataCount != 0) {
        				// 選択されていて、対象件数が 1件以上であればカレンダーのデータは存在する
        				isCalendarExists = true;
                	}
                }
    		} while (cursor.moveToNext());
        }
        // The zip is opened only when at least one of the two kinds is selected with data;
        // otherwise the method returns a null list.
        if (isContactsExists || isCalendarExists) {
	        list = new ArrayList<RestorePatternDto>();
	        // ZIPファイルから復元可能なデータを取得する
	        try {
	        	SQLiteDatabase db = mDbHelper.getWritableDatabase();
	        	// バックアップファイル情報(zip) を取得
	        	HistoryDto historyDto = getHistory(db, mUid);
	            AppDataPackager appPackager = new AppDataPackager();
	        	// 保存先種別とファイル名
	            int storageType = historyDto.storageType;
	            // Only the part of the stored file name before the first colon is used, so
	            // "a.zip:x" gives "a.zip", and a name with no colon is used whole.
	            String publicPath = historyDto.fileName.split(":")[0];
	    	    File file = AppUtil.getLocalAppFile(storageType, publicPath);

		    	// The restore password is read from shared preferences and is null when none was
		    	// saved.
		    	String password = Util.getPref(mContext).getString("restore_password", null);

		    	LocalZipSource zip = LocalZipSource.open(mContext, file, password);

	    	    // Both kinds are read from the same open zip, contacts first, so contacts entries
	    	    // come before calendar entries in the list.
	    	    if (isContactsExists)
	    	    list.addAll(appPackager.getContactsRestorePatternList(zip));
	    	    if (isCalendarExists)
	    	    list.addAll(appPackager.getCalendarRestorePatternList(zip));

				zip.terminate();

	        } catch (Exception e) {
	        	// 例外発生時はログを出力する
	    		Log.e(TAG, "", e);
	        }

	    	// 種別、アカウント単位で復元方法を決定する
	        for (RestorePatternDto data : list) {
	            // 連絡先かどうか
	            boolean isContacts = false;
	            // Type 1 is checked against the contacts authority; every other type is checked
	            // against the calendar authority.
	            if (data.type == 1) {
	            	isContacts = true;
	            }
				String accountType = data.accountType;
				String accountName = data.accountName;
			// A syncable non-Google account gets pattern 4 at once; every Google account, and any
			// non-Google account that is not syncable, goes on to the registration check.
			if (isSyncAccount(isContacts, accountType, accountName) && !isGoogleAccount(accountType, accountName)) {
				data.restorePattern=4;
			} else {

			// Trace: a registered Google account with auto-sync off for this data gets 3 and with
			// it on gets 4; a registered non-Google, non-syncable account gets 2; an account name
			// not on the device gets 1.
			if (isRegistDevice(deviceAccountList, accountName)) {
				//アカウントが登録されている場合
				if (isGoogleAccount(accountType, accountName)) {
					if (isSynchronizing(isContacts, accountName, accountType)) {
						// 既存データと重複があり、且同期対象アカウントの場合は復元対象外
						data.restorePattern=4;
					} else {
						// 既存データと重複があり、且同期対象アカウントではない場合
						data.restorePattern=3;
					}
				} else {
					data.restorePattern=2;
				}
			} else {
				//アカウントが登録されていない場合
				data.restorePattern=1;
			}
			}
        }

        }

        // Closing the MergeCursor also closes each cursor it wraps, including the database cursors
        // that getRestoreCursor kept.
        cursor.close();
		return list;
	}

	/**
	 * 同期対象アカウントであるかどうか。（設定で同期OFFの可能性の考慮）
	 * @param isContacts データが連絡先かカレンダーかどうか true=連絡先
	 * @param accountType アカウント種別（com.google / com.googlemail 等）
	 * @param accountName アカウント名
	 * @return true:同期対象アカウント / false: 同期対象外アカウント
	 */
	private boolean isSyncAccount(boolean isContacts, String accountType, String accountName) {
		boolean isSync = false;
		if (isContacts) {
			// Only the account type is passed to AccountUtilAPI5, so the account name plays no
			// part in this check.
			if ((new AccountUtilAPI5(getApplicationContext()).isSyncableAccount("com.android.contacts", accountType))) {
				isSync = true;
			}
		} else {
			// The API 14+ branch and the API 8+ branch use the same authority; only devices below
			// API 8 use "calendar".
			if ((14 <= Build.VERSION.SDK_INT)) {
				if ((new AccountUtilAPI5(getApplicationContext()).isSyncableAccount("com.android.calendar", accountType))) {
					isSync = true;
				}
			} else if ((8 <= Build.VERSION.SDK_INT)) {
				if ((new AccountUtilAPI5(getApplicationContext()).isSyncableAccount("com.android.calendar", accountType))) {
					isSync = true;
				}
			} else {
				if ((new AccountUtilAPI5(getApplicationContext()).isSyncableAccount("calendar", accountType))) {
					isSync = true;
				}
			}
		}
		return isSync;
	}

	/**
	 * アカウントが端末に登録されたアカウントかどうか
	 * @param deviceAccountList 端末に登録されたアカウント一覧
	 * @param accountName アカウント名
	 * @return true: 端末に登録されたアカウント / false: 端末に登録されたアカウントではない
	 */
	@SuppressLint("NewApi")
	private boolean isRegistDevice(List<Account> deviceAccountList, String accountName) {
		// 端末で同一のアカウントかどうか TODO: アカウント種別、アカウント名以外の情報が必要かどうか
		boolean isRegistDevice = false;
		// A null or empty list returns false without any loop.
		if (deviceAccountList == null || deviceAccountList.size() == 0) {
			isRegistDevice = false;
		} else {
			for (Account account : deviceAccountList) {
				// Only names are compared, so an account of another type with the same name still
				// counts as registered; a null accountName never matches.
				if (account.name.equals(accountName)) {
					isRegistDevice = true;
					break;
				}
			}
		}
		return isRegistDevice;
	}

	/**
	 * GoogleAccountかどうか
	 * @param accountType アカウント種別（com.google / com.googlemail 等）
	 * @param accountName アカウント名
	 * @return true: GoogleAccount / false: GoogleAccountではない
	 */
	private boolean isGoogleAccount(String accountType, String accountName) {
		// Both tests match suffixes: the type must end in "com.google" and the name in
		// "@gmail.com", so a type such as "com.googlemail" fails; an empty or null value returns
		// false before endsWith is called.
		if (!TextUtils.isEmpty(accountType) && accountType.endsWith("com.google") && !TextUtils.isEmpty(accountName) && accountName.endsWith("@gmail.com")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 同期対象アカウントかどうか
	 * @param isContacts データが連絡先かカレンダーかどうか true=連絡先
	 * @param accountName アカウント名
	 * @param accountType アカウント種別（com.google / com.googlemail 等）
	 * @return true: 同期対象のアカウント / false: 同期対象ではない
	 */
	@SuppressLint("NewApi")
	private boolean isSynchronizing(boolean isContacts, String accountName, String accountType) {
		// 同期対象アカウントの場合は true
		boolean isSynchronizing = false;
		if (isContacts) {
			Account account = new Account(accountName, accountType);
			// Data counts as synchronizing only when global auto-sync is on and auto-sync is on
			// for this account and authority; if either is off the method returns false.
			if (ContentResolver.getMasterSyncAutomatically()
				&& ContentResolver.getSyncAutomatically(account, "com.android.contacts")) {
				isSynchronizing = true;
			}
		} else {
			// Picks the calendar authority the same way isSyncAccount does: "com.android.calendar"
			// from API 8, "calendar" below it.
			if ((14 <= Build.VERSION.SDK_INT)) {
				Account account = new Account(accountName, accountType);
				if (ContentResolver.getMasterSyncAutomatically()
					&& ContentResolver.getSyncAutomatically(account, "com.android.calendar")) {
					isSynchronizing = true;
				}
			} else if ((8 <= Build.VERSION.SDK_INT)) {
				Account account = new Account(accountName, accountType);
				if (ContentResolver.getMasterSyncAutomatically()
					&& ContentResolver.getSyncAutomatically(account, "com.android.calendar")) {
					isSynchronizing = true;
				}
			} else {
				Account account = new Account(accountName, accountType);
				if (ContentResolver.getMasterSyncAutomatically()
						&& ContentResolver.getSyncAutomatically(account, "calendar")) {
						isSynchronizing = true;
					}
			}
		}
		return isSynchronizing;
	}

    /**
     * 復元対象データ取得
     * @return
     */
    protected MergeCursor getRestoreCursor(SQLiteDatabase db) {

        Cursor curDataSystemApp = null;
        MatrixCursor curHeaderSystemApp = null;
        Cursor curDataUserAppData = null;
        MatrixCursor curHeaderUserAppData = null;
        Cursor curDataUserApp = null;
        MatrixCursor curHeaderUserApp = null;
        Cursor curDataImage = null;
        MatrixCursor curHeaderImage = null;
        Cursor curDataAudio = null;
        MatrixCursor curHeaderAudio = null;
        Cursor curDataVideo = null;
        MatrixCursor curHeaderVideo = null;

        // These names fix the positional layout that every query below follows, nine columns in
        // this order, so index-based reads in getSyncAccountDataList work on every row.
        String[] headerColumns = {
        		"_id",
        		"group_type",
        		"data_type",
        		"row_type",
        		"selected",
        		"display_name",
        		"data_count",
        		"size",
        		"error"};

        // Group types are literals: 1 here, 6 for user app data, 2 for user applications, 3 for
        // images, 4 for audio, 5 for video. Only this query takes data_type from its table; the
        // others fix it at 0. Row type 2 marks data rows, and the ninth column carries
        // ENTRY_EXISTS under the name "error".
        curDataSystemApp = db.rawQuery("SELECT " +
        		RestoreStandardAppDataColumns._ID.name + ", " +
        		"1, " +
        		RestoreStandardAppDataColumns.DATA_TYPE.name + ", " +
        		"2, " +
        		RestoreStandardAppDataColumns.SELECTED_FLAG.name + ", " +
        		RestoreStandardAppDataColumns.DISPLAY_NAME.name + ", " +
        		RestoreStandardAppDataColumns.DATA_COUNT.name + ", " +
        		"null ," +
        		RestoreStandardAppDataColumns.ENTRY_EXISTS.name + "  FROM t_restore_standard_app_data ORDER BY " +
        		RestoreStandardAppDataColumns._ID.name
        		, null);

        curDataUserAppData = db.rawQuery("SELECT " +
        		RestoreUserAppDataColumns._ID.name + ", " +
        		"6, " +
        		"0, " +
        		"2, " +
        		RestoreUserAppDataColumns.SELECTED_FLAG.name + ", " +
        		RestoreUserAppDataColumns.DISPLAY_NAME.name + ", " +
        		RestoreUserAppDataColumns.DATA_COUNT + ", " +
        		"null, " +
        		RestoreUserAppDataColumns.ENTRY_EXISTS.name + "  FROM t_restore_user_app_data ORDER BY " +
        		RestoreUserAppDataColumns._ID.name
        		, null);

        // Application, image, audio and video rows put null in data_count and their SIZE column in
        // size, while both app-data queries do the reverse.
        curDataUserApp = db.rawQuery("SELECT " +
        		RestoreUserApplicationColumns._ID.name + ", " +
        		"2, " +
        		"0, " +
        		"2, " +
        		RestoreUserApplicationColumns.SELECTED_FLAG.name + ", " +
        		RestoreUserApplicationColumns.DISPLAY_NAME.name + ", " +
        		"null, " + RestoreUserApplicationColumns.SIZE.name + ", " +
        		RestoreUserApplicationColumns.ENTRY_EXISTS.name + "  FROM t_restore_user_application ORDER BY " +
        		RestoreUserApplicationColumns._ID.name
        		, null);

        curDataImage = db.rawQuery("SELECT " +
        		RestoreImageColumns._ID.name + ", " +
        		"3, " +
        		"0, " +
        		"2, " +
        		RestoreImageColumns.SELECTED_FLAG.name + ", " +
        		RestoreImageColumns.DISPLAY_NAME.name + ", " +
        		"null, " + RestoreImageColumns.SIZE.name + "," +
        		RestoreImageColumns.ENTRY_EXISTS.name + "  FROM t_restore_image ORDER BY " +
        		RestoreImageColumns._ID.name
        		, null);

        curDataAudio = db.rawQuery("SELECT " +
        		RestoreAudioColumns._ID.name + ", " +
        		"4, " +
        		"0, " +
        		"2, " +
        		RestoreAudioColumns.SELECTED_FLAG.name + ", " +
        		RestoreAudioColumns.DISPLAY_NAME.name + ", " +
        		"null, " + RestoreAudioColumns.SIZE.name + ", " +
        		RestoreAudioColumns.ENTRY_EXISTS.name + "  FROM t_restore_audio ORDER BY " +
        		RestoreAudioColumns._ID.name
        		, null);

        curDataVideo = db.rawQuery("SELECT " +
        		RestoreVideoColumns._ID.name + ", " +
        		"5, " +
        		"0, " +
        		"2, " +
        		RestoreVideoColumns.SELECTED_FLAG.name + ", " +
        		RestoreVideoColumns.DISPLAY_NAME.name + ", " +
        		"null, " + RestoreVideoColumns.SIZE.name + ", " +
        		RestoreVideoColumns.ENTRY_EXISTS.name + "  FROM t_restore_video ORDER BY " +
        		RestoreVideoColumns._ID.name
        		, null);
        // Cursors are merged in a fixed group order: standard app data, user app data, user
        // applications, images, audio, video.
        List<Cursor> cursors = new ArrayList<Cursor>();

        // An empty table adds nothing: its cursor is closed at once and no header is added, so a
        // header appears only above a group that has rows.
        if (curDataSystemApp.getCount() > 0) {
	        curHeaderSystemApp = new MatrixCursor(headerColumns);
	        // Header rows use row type 1 and data type 0, with _id and selected both 1; the
	        // display name is the group label and the other columns are null.
	        curHeaderSystemApp.addRow(new Object[] {
	        		1,
	        		1,
	        		0,
	        		1,
	        		1,
	        		getString(R.string.label_system_app_data),
	        		null,
	        		null,
	        		null,
	        });

        	cursors.add(curHeaderSystemApp);
        	cursors.add(curDataSystemApp);
        } else {
        	curDataSystemApp.close();
        }

        if (curDataUserAppData.getCount() > 0) {
        curHeaderUserAppData = new MatrixCursor(headerColumns);
        curHeaderUserAppData.addRow(new Object[] {
        		1,
        		6,
        		0,
        		1,
        		1,
        		getString(R.string.label_user_app_data),
        		null,
        		null,
        		null,
        });
        cursors.add(curHeaderUserAppData);
        cursors.add(curDataUserAppData);
        } else {
        	curDataUserAppData.close();
        }

        if (curDataUserApp.getCount() > 0) {
	        curHeaderUserApp = new MatrixCursor(headerColumns);
	        curHeaderUserApp.addRow(new Object[] {
	        		1,
	        		2,
	        		0,
	        		1,
	        		1,
	        		getString(R.string.label_user_application),
	        		null,
	        		null,
	        		null,
	        });
	        cursors.add(curHeaderUserApp);
	        cursors.add(curDataUserApp);
        } else {
        	curDataUserApp.close();
        }

        if (curDataImage.getCount() > 0) {
	        curHeaderImage = new MatrixCursor(headerColumns);
	        curHeaderImage.addRow(new Object[] {
	        		1,
	        		3,
	        		0,
	        		1,
	        		1,
	        		getString(R.string.label_image_data),
	        		null,
	        		null,
	        		null,
	        });
	        cursors.add(curHeaderImage);
			cursors.add(curDataImage);
        } else {
        	curDataImage.close();
        }

        if (curDataAudio.getCount() > 0) {
	        curHeaderAudio = new MatrixCursor(headerColumns);
	        curHeaderAudio.addRow(new Object[] {
	        		1,
	        		4,
	        		0,
	        		1,
	        		1,
	        		getString(R.string.label_audio_data),
	        		null,
	        		null,
	        		null,
	        });
	        cursors.add(curHeaderAudio);
			cursors.add(curDataAudio);
        } else {
        	curDataAudio.close();
        }

        if (curDataVideo.getCount() > 0) {
	        curHeaderVideo = new MatrixCursor(headerColumns);
	        curHeaderVideo.addRow(new Object[] {
	        		1,
	        		5,
	        		0,
	        		1,
	        		1,
	        		getString(R.string.label_video_data),
	        		null,
	        		null,
	        		null,
	        });
	        cursors.add(curHeaderVideo);
			cursors.add(curDataVideo);
        } else {
        	curDataVideo.close();
        }

        // If every table is empty, the MergeCursor wraps an empty array and moveToFirst returns
        // false; the caller must close the returned cursor.
        return new MergeCursor(cursors.toArray(new Cursor[] {}));
    }

    /**
     * バックアップ履歴取得
     * @param db データベース
     * @param uid バックアップファイルUID
     * @return バックアップ情報
     */
    private HistoryDto getHistory(SQLiteDatabase db, String uid) {
    	Cursor cursor = null;
    	HistoryDto data = null;
    	try {
    		// The t_history row is matched by UID; only the first match is read, and null is
    		// returned when no row matches.
    		cursor = db.query("t_history", new String[]{
    				HistoryColumns._ID.name,
    				HistoryColumns.UID.name,
    				HistoryColumns.STORAGE_TYPE.name,
    				HistoryColumns.BACKUP_TYPE.name,
    				HistoryColumns.FILE_NAME.name,
    				HistoryColumns.FILE_SIZE.name,
    				HistoryColumns.START_DATETIME.name,
    				HistoryColumns.ELAPSED_TIME.name,
    				HistoryColumns.RESULT_FLAG.name,
    				HistoryColumns.RESULT_MESSAGE.name,
    				HistoryColumns.FILE_EXIST_FLAG.name},
    				HistoryColumns.UID.name + " = ?",
    				new String[]{uid}, null, null, null);
    		if (cursor.moveToFirst()) {
    			data = new HistoryDto();
    			// Values are read by position, in the order of the projection above.
    			data.id = cursor.getLong(0);
    			data.uid = cursor.getString(1);
    			data.storageType = cursor.getInt(2);
    			data.backupType = cursor.getInt(3);
    			data.fileName = cursor.getString(4);
    			data.fileSize = cursor.getLong(5);
    			data.startDatetime = cursor.getLong(6);
    			data.elapsedTime = cursor.getLong(7);
    			data.resultFlag = cursor.getInt(8);
    			data.resultMessage = cursor.getString(9);
    		}
    	} finally {
    		// Closed in finally so the cursor is released even when reading a column throws.
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return data;
    }

}
