/*
 * Edits the single backup schedule row in t_backup_schedule and shows the backup settings it
 * points to. onCreate picks the row from the "backupEventId" extra or else the lowest _ID row.
 * loadBackupSchedule fills the frequency spinner, weekday boxes and day and time buttons from that
 * row's dtstart and rrule, and loadBackup shows the linked t_backup entry. mDtStart and
 * mEventRecurrence are shared by the dialogs and by save, which turns the UI into a recurrence
 * rule, writes the row in a transaction and then starts ScheduleService. A backup picked in
 * BackupMenuActivity is held in mNewBackupId, which takes precedence over mBackupId wherever an id
 * is chosen.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.BackupAccountColumns;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupScheduleColumns;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.dialog.NumberPickDialog;
import jp.co.milarix.backup.ui.dialog.TimeEditDialog;

/**
 * Returns RESULT_OK on save; the back key and the cancel button run cancel() before finishing.
 */
public class ScheduleActivity extends AbstractActivity {

	private static final String TAG = "ScheduleActivity";

	/**
	 * Recurrence codes, not spinner positions: they are written into mEventRecurrence.freq and
	 * looked up against a parsed rule's freq, and mRecurrenceIndexes maps each spinner position to
	 * one of them.
	 */
	private static final int DOES_NOT_REPEAT = 0;
	private static final int REPEATS_DAILY = 4;
	private static final int REPEATS_WEEKLY = 5;
	private static final int REPEATS_MONTHLY = 6;
	
	/**
	 * Request code for BackupMenuActivity; onActivityResult reads "backup_id" only for this code.
	 */
	private static final int REQUEST_BACKUP = 1;
	
	/**
	 * Ids for the managed showDialog/onCreateDialog/onPrepareDialog cycle.
	 */
	private static final int DIALOG_PICK_TIME = 1;
	private static final int DIALOG_PICK_DAY = 2;
	private static final int DIALOG_ERROR_TIME = 3;

	private BackupDbOpenHelper mDbHelper;

	/**
	 * Read from the "default_settings" preference after each backup pick; passed to
	 * AppUtil.deleteBackupTables by save and cancel.
	 */
	private Long mPrefBackupId;
	/**
	 * Backup id stored in the loaded schedule row; null when no row exists.
	 */
	private Long mBackupId;
	/**
	 * Id returned by the backup setup screen in this session; when set it replaces mBackupId in
	 * the saved row, the display and the next setup call.
	 */
	private Long mNewBackupId;
	/**
	 * _ID of the schedule row being edited; null makes save insert a new row instead of updating.
	 */
	private Long mBackupEventId;

	/**
	 * Start time in milliseconds, never null after loadBackupSchedule; the time and day dialogs
	 * change its hour, minute and month day in place.
	 */
	private Long mDtStart;

	private EventRecurrence mEventRecurrence;
	/**
	 * Spinner position to recurrence code, filled in the order of the repeats string array.
	 */
	private ArrayList<Integer> mRecurrenceIndexes;

	private LinearLayout mLlyGroupWeek;
	private LinearLayout mLlyGroupMonthly;
	private LinearLayout mLlyGroupTime;
	private LinearLayout mLlyGroupBackup;
	private LinearLayout mLlyGroupBackupInfo;

	private Spinner mSpnFreq;
	/**
	 * Sunday first, so index i equals Time.weekDay; getValuesFromUi indexes by weekDay and
	 * updateRecurrence passes i to timeDay2Day.
	 */
	private CheckBox[] mChkWeeks;
	private Button mBtnMonthDay;
	private Button mBtnTimeOffset;
	private Button mBtnSetup;
	private Button mBtnSave;
	private Button mBtnCancel;

	private TextView mTxtBackupTypeName;
	private TextView mTxtStorageName;
	private TextView mTxtStorageTypeName;
	private TextView mTxtBackupPasswd;

	/**
	 * True from creation of the time dialog until it is set or cancelled, so
	 * onConfigurationChanged knows to rebuild it.
	 */
	private boolean isShowingTimeDialog = false;

	public ScheduleActivity() {
		super();
		mDbHelper = BackupDbOpenHelper.getInstance("internal");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		
		Bundle args = getIntent().getExtras();
		// An explicit event id edits that row; otherwise the lowest _ID row is edited, so a new
		// row is inserted only while the table is empty.
		if (args != null && args.containsKey( "backupEventId")){
			mBackupEventId = args.getLong("backupEventId");
		}else{
			// 編集時でない場合
			
			// 設定済のスケジュール情報の1レコード目を取得する
			mBackupEventId = null;
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			String[] PROJECTION = new String[] {
					BackupScheduleColumns._ID.name,
			};
			Cursor c = db.query(
					"t_backup_schedule", PROJECTION,
					null, null, null, null, BackupScheduleColumns._ID.name, "1");
			try {
				if (c.moveToFirst()){
					mBackupEventId = c.getLong(0);
				}
			}finally{
				c.close();
			}
		}
		
		// groups
		mLlyGroupWeek = (LinearLayout) findViewById(R.id.group_week);
		mLlyGroupMonthly = (LinearLayout) findViewById(R.id.group_month);
		mLlyGroupTime = (LinearLayout) findViewById(R.id.group_time);
		mLlyGroupBackup = (LinearLayout) findViewById(R.id.group_backup);
		mLlyGroupBackupInfo = (LinearLayout) findViewById(R.id.group_backup_info);

		// schedule settings
		mSpnFreq = (Spinner) findViewById(R.id.freq);
		mChkWeeks = new CheckBox[] {
				(CheckBox) findViewById(R.id.su),
				(CheckBox) findViewById(R.id.mo),
				(CheckBox) findViewById(R.id.tu),
				(CheckBox) findViewById(R.id.we),
				(CheckBox) findViewById(R.id.th),
				(CheckBox) findViewById(R.id.fr),
				(CheckBox) findViewById(R.id.sa),
		};
		// The save button depends on the weekday boxes, since a weekly schedule needs at least one
		// day.
		CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				updateButtons();
			}
		};
		for (CheckBox chkWeek : mChkWeeks) {
			chkWeek.setOnCheckedChangeListener(checkedListener);
		}
		mBtnMonthDay = (Button) findViewById(R.id.month_day);
		mBtnMonthDay.setOnClickListener(mOnClickListener);
		mBtnTimeOffset = (Button) findViewById(R.id.time_offset);
		mBtnTimeOffset.setOnClickListener(mOnClickListener);

		// backup settings
		mBtnSetup = (Button) findViewById(R.id.setup);
		mBtnSetup.setOnClickListener(mOnClickListener);
		mBtnSave = (Button) findViewById(R.id.save);
		mBtnSave.setOnClickListener(mOnClickListener);
		mBtnCancel = (Button) findViewById(R.id.cancel);
		mBtnCancel.setOnClickListener(mOnClickListener);
		
		//TextView
		mTxtBackupTypeName = (TextView) findViewById(R.id.backup_type);
		mTxtStorageName = (TextView) findViewById(R.id.storage);
		mTxtStorageTypeName = (TextView) findViewById(R.id.storage_type);
		mTxtBackupPasswd = (TextView) findViewById(R.id.passwd);

		// load event
		loadBackupSchedule();
		
		// load backup(initial)
		if (mBackupId != null) {
			loadBackup();
		}
		
		// Attached after loadBackupSchedule has set the initial selection; group visibility is set
		// only through changeFreq from this callback.
		mSpnFreq.setOnItemSelectedListener(mOnItemSelected);

		updateButtons();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing extra or a negative id is ignored, leaving the previous backup choice in
		// place.
		if (resultCode == RESULT_OK){
			switch (requestCode){
			case REQUEST_BACKUP :
				long backupId = -1;
				if (data != null){
					backupId = data.getLongExtra("backup_id", -1);
				}
				if (backupId>=0){
					// Stored before updateButtons and loadBackup, since both prefer mNewBackupId.
					mNewBackupId = backupId;
					updateButtons();
					loadBackup();
					// デフォルト設定のバックアップIDを取得
					mPrefBackupId = Util.getPref(ScheduleActivity.this).getLong("default_settings",-1);
				}
				break;
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.milarix.AbstractActivity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		// Each dialog is built once per id and reused; onPrepareDialog refreshes its values before
		// every show.
		switch (id) {
		case DIALOG_PICK_TIME:
			TimeEditDialog timeDialog = new TimeEditDialog(this,
					mOnTimeSetListener, R.style.JSDialogTheme);
			// Removing instead of dismissing means the next show builds a fresh dialog and sets
			// the flag again.
			timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_PICK_TIME);
					isShowingTimeDialog = false;
				}
			});
			isShowingTimeDialog = true;
			result = timeDialog;
			break;
		case DIALOG_PICK_DAY:
			Time time = new Time();
			time.set(mDtStart);
			NumberPickDialog numberDialog = new NumberPickDialog(this);
			numberDialog.setTitle(getString(R.string.message_enter_date));
			// The picker allows 1 to 31 whatever the month of mDtStart.
			numberDialog.setMinValue(1);
			numberDialog.setMaxValue(31);
			numberDialog.setCurrent(time.monthDay);
			numberDialog.setOnNumberPickListener(mOnNumberPickListener);
			result = numberDialog;
			break;
		case DIALOG_ERROR_TIME:
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.title_error)
			.setMessage(R.string.message_error_pick_time)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the error reopens the time picker so the user can enter both
					// fields again.
					showDialog(DIALOG_PICK_TIME);
				}
			})
			.create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.milarix.AbstractActivity#onPrepareDialog(int,
	 * android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Reused dialogs would otherwise show the values from their last showing, so they are
		// reset from mDtStart here.
		switch (id) {
		case DIALOG_PICK_TIME:
			Time time = new Time();
			time.set(mDtStart);
			((TimeEditDialog) dialog).setTime(String.valueOf(time.hour),
					String.valueOf(time.minute));
			break;
		case DIALOG_PICK_DAY:
			Time time2 = new Time();
			time2.set(mDtStart);
			((NumberPickDialog) dialog).setCurrent(time2.monthDay);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back discards any backup picked in this session before finishing; the key is not passed
		// on to super in this case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	// 時刻ダイアログ表示中であれば作り直す
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Removing then showing forces onCreateDialog to build the time dialog again for the new
		// configuration.
		if (isShowingTimeDialog) {
			removeDialog(DIALOG_PICK_TIME);
			showDialog(DIALOG_PICK_TIME);
		}
		super.onConfigurationChanged(newConfig);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any id not listed throws, so a new button given this listener needs its own case.
			switch (v.getId()) {
			case R.id.month_day:
				showDialog(DIALOG_PICK_DAY);
				break;
			case R.id.time_offset:
				showDialog(DIALOG_PICK_TIME);
				break;
			case R.id.setup:
				startBackupActivity();
				break;
			case R.id.save:
				// The row is written and ScheduleService started before the result is set.
				save();
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.cancel:
				cancel();
				finish();
				break;

			case R.id.delete:
				new AlertDialog.Builder(ScheduleActivity.this)
						.setTitle("削除確認")
						.setMessage("本当に削除しますか？")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										delete();
										finish();
									}
								})
						.setNegativeButton(android.R.string.no, null).create()
						.show();
				break;
			default:
				throw new RuntimeException("id is not found. [" + v.getId()
						+ "]");
			}
		}
	};

	private TimeEditDialog.OnTimeSetListener mOnTimeSetListener = new TimeEditDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimeEditDialog view, String hourOfDay,
				String minute) {
			// Both fields must be non-empty; otherwise the error dialog is shown and the time
			// dialog stays open.
			if (!TextUtils.isEmpty(hourOfDay) && !TextUtils.isEmpty(minute)) {
				// Only hour and minute change; the date in mDtStart is kept, so "3" and "15" turn
				// a start of any day at 02:40 into 03:15 on that same day.
				Time time = new Time();
				time.set(mDtStart);
				time.hour = Integer.parseInt(hourOfDay);
				time.minute = Integer.parseInt(minute);
				mDtStart = time.toMillis(false);
				Log.d(TAG, String.format("Change dtstart %s",
						new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
								.format(new Date(mDtStart))));
				mBtnTimeOffset
						.setText(DateFormat.getTimeFormat(ScheduleActivity.this)
								.format(new Date(mDtStart)));
				removeDialog(DIALOG_PICK_TIME);
				isShowingTimeDialog = false;
			}else{
				showDialog(DIALOG_ERROR_TIME);
			}
		}
	};

	private AdapterView.OnItemSelectedListener mOnItemSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			changeFreq();
			updateButtons();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// 月の日付を選択したとき
	private NumberPickDialog.OnNumberPickListener mOnNumberPickListener = new NumberPickDialog.OnNumberPickListener() {
		@Override
		public void onNumberPick(NumberPickDialog dialog, Integer num) {
			// Replaces only the day of month, keeping the time of mDtStart; the button text shows
			// the number as picked.
			Time time = new Time();
			time.set(mDtStart);
			time.monthDay = num;
			mBtnMonthDay.setText(String.valueOf(num));
			mDtStart = time.toMillis(false);
			// Dismissed rather than removed, so the same dialog is reused and onPrepareDialog
			// resets its current value.
			dismissDialog(DIALOG_PICK_DAY);
		}
	};

	/**
	 * Shows the linked backup's type, storage and whether it has a password; mNewBackupId wins
	 * over mBackupId, and 0 is queried when neither is set.
	 */
	private void loadBackup() {
		long backupId = 0;
		if (mBackupId != null) {
			backupId = mBackupId;
		}
		if (mNewBackupId != null) {
			backupId = mNewBackupId;
		}
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		int mBackupType = 0;
		int mStorageType = 0;
		String mBackupPasswd = null;

		String[] BACKUP_PROJECTION = new String[] {
				BackupColumns.BAKCKUP_TYPE.name,
				BackupColumns.STORAGE_TYPE.name,
				BackupColumns.PASSWORD.name
		};
		// The id is appended as a numeric literal to the selection, with no bound arguments.
		String SELECTION = BackupColumns._ID.name + "=" + backupId;
		Cursor c = db.query("t_backup", BACKUP_PROJECTION, SELECTION, null, null,
				null, null);
		try {
			// With no matching row both types stay 0 and the password stays null, so the screen
			// shows the names for type 0 and "without".
			if (c.moveToFirst()) {
				mBackupType = c.getInt(0);
				mStorageType = c.getInt(1);
				mBackupPasswd = c.getString(2);
			}
		} finally {
			c.close();
		}
		
		String mLoginId = null;
		// For storage types 4, 5 and 7 the login id is also read from t_backup_account and shown
		// in parentheses after the storage type name.
		switch (mStorageType) {
		case 4:
		case 5:
		case 7:
			// アカウントを持つストレージ
			String[] ACCOUNT_PROJECTION = new String[] {
					BackupAccountColumns.LOGIN_ID.name,
			};
			String ACCOUNT_SELECTION = BackupAccountColumns.BACKUP_ID.name + "=" + backupId;
			c = db.query("t_backup_account", ACCOUNT_PROJECTION, ACCOUNT_SELECTION,
					null, null, null, null);
			try {
				if (c.moveToFirst()) {
					mLoginId = c.getString(0);
				}
			} finally {
				c.close();
			}
			break;
		}

		String storageTypeName;
		String backupTypeName;
		String storageName;
		
		ResourceHelper rh = new ResourceHelper(ScheduleActivity.this);
		backupTypeName = rh.getBackupTypeName(mBackupType);
		storageName = rh.getStorageName(mStorageType);
		storageTypeName = rh.getStorageTypeName(mStorageType);

		Log.d("TEST",
				new StringBuilder().append(storageName).append(":")
						.append(storageTypeName).append("(").append(mLoginId)
						.append(") パスワード")
						.append(mBackupPasswd == null ? "なし" : "あり")
						.toString());
		
		mTxtBackupTypeName.setText(backupTypeName);
		mTxtStorageName.setText(storageName);
		switch (mStorageType) {
		case 4:
		case 5:
		case 7:
			mTxtStorageTypeName
					.setText(storageTypeName
							+ getString(R.string.format_paren, mLoginId));
			break;
		default:
			mTxtStorageTypeName.setText(storageTypeName);
			break;
		}
		// Only the presence of a password is shown, never its value.
		mTxtBackupPasswd.setText(mBackupPasswd == null ? getString(R.string.word_without):getString(R.string.word_with));
	}

	/**
	 * スケジュールの情報を反映する
	 */
	private void loadBackupSchedule() {
		// Builds the frequency choices, parses the edited row's dtstart and rrule into the
		// widgets, and gives a new schedule a default start time.
		Resources resources = getResources();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		ArrayList<String> repeatArray = new ArrayList<String>(0);
		ArrayList<Integer> recurrenceIndexes = new ArrayList<Integer>(0);

		// Cache the repeats strings
		String[] repeats = resources.getStringArray(R.array.repeats);
		int[] indexes = new int[] { DOES_NOT_REPEAT, REPEATS_DAILY,
				REPEATS_WEEKLY, REPEATS_MONTHLY };
		int size = repeats.length;
		// Runs over the string array's length while indexes has four entries, so the repeats array
		// must list its items in the order of indexes.
		for (int i = 0; i < size; i++) {
			repeatArray.add(repeats[i]);
			recurrenceIndexes.add(indexes[i]);
		}
		mRecurrenceIndexes = recurrenceIndexes;

		mEventRecurrence = new EventRecurrence();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, repeatArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpnFreq.setAdapter(adapter);

		// デフォルト表示設定
		int position = 0; // DOES_NOT_REPEAT
		
		if (mBackupEventId != null) {
			String[] columns = new String[] {
					BackupScheduleColumns._ID.name,
					BackupScheduleColumns.BACKUP_ID.name,
					BackupScheduleColumns.DTSTART.name,
					BackupScheduleColumns.RRULE.name,
			};
			String selection = BackupScheduleColumns._ID + "=" + mBackupEventId;
			Cursor c = db.query("t_backup_schedule", columns, selection, null, null,
					null, null);
			try {
				Time time = new Time();
				if (c.moveToFirst()) {
					mBackupId = c.getLong(1);
					mDtStart = c.getLong(2);
					time.set(mDtStart);
					String rrule = c.getString(3);
					// Rows with a null rrule leave mEventRecurrence as freshly constructed; a rule
					// is parsed only when present.
					if (rrule != null) {
						mEventRecurrence.setStartDate(time);
						mEventRecurrence.parse(rrule);
					}
				}
			} finally {
				c.close();
			}
			position = mRecurrenceIndexes.indexOf(mEventRecurrence.freq);
		} 
		
		mSpnFreq.setSelection(position);

		for (int i = 0; i < mChkWeeks.length; i++) {
			mChkWeeks[i].setChecked(false);
		}
		for (int i = 0; i < mEventRecurrence.bydayCount; i++) {
			// day2CalendarDay gives a 1-based day starting at Sunday, so d - 1 is the checkbox
			// index.
			int d = EventRecurrence.day2CalendarDay(mEventRecurrence.byday[i]);
			mChkWeeks[d - 1].setChecked(true);
		}

		Time time = new Time();
		// With no stored start, today at a random time from 02:00 to 04:58 is used: nextInt(3)
		// gives hour 2 to 4 and nextInt(59) gives minute 0 to 58.
		if (mDtStart != null) {
			time.set(mDtStart);
		}else{
			Random rand = new Random(System.currentTimeMillis());
			time.setToNow();
			time.hour=2+rand.nextInt(3); //2〜4時
			time.minute=rand.nextInt(59); // 0〜58
			mDtStart=time.toMillis(false);
		}
		// The month day button shows the stored day only for a monthly rule; for other frequencies
		// it shows today's day.
		if (mEventRecurrence.freq == REPEATS_MONTHLY) {
			time.set(mDtStart);
		} else {
			time.setToNow();
		}

		mBtnMonthDay.setText(String.valueOf(time.monthDay));
		mBtnTimeOffset.setText(DateFormat.getTimeFormat(this).format(
				new Date(mDtStart)));
	}

	/**
	 * Opens backup setup with "scheduleFlag" set to 1 and, when one is known, the current backup
	 * id, new id first; the result comes back in onActivityResult.
	 */
	private void startBackupActivity() {
		Intent i = new Intent(this, BackupMenuActivity.class);
		i.putExtra("scheduleFlag", 1);
		Long backupId = mBackupId;
		if (mNewBackupId != null) {
			backupId = mNewBackupId;
		}
		if (backupId != null) {
			i.putExtra("backup_id", backupId);
		}
		startActivityForResult(i,REQUEST_BACKUP);
	}

	/**
	 * Values are built from the UI before the transaction; the schedule write and the backup table
	 * cleanup commit or roll back together.
	 */
	private void save() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = getValuesFromUi();
		db.beginTransaction();
		try {
			if (mBackupEventId != null) {
				String whereClause = BackupScheduleColumns._ID.name + "="
						+ mBackupEventId;
				db.update("t_backup_schedule", values, whereClause, null);
			} else {
				db.insert("t_backup_schedule", null, values);
			}

			// Cleanup runs only when this row already had a backup and another was picked in this
			// session.
			if (mBackupId != null && mNewBackupId != null) {
				// 一時的なバックアップ設定を削除する
				AppUtil.deleteBackupTables(db, mNewBackupId, mPrefBackupId);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		// スケジュールサービスを起動
		startService(new Intent(this,ScheduleService.class));
	}

	/**
	 * Runs only when a backup was picked in this session; it falls back to mPrefBackupId as the id
	 * when the row had no backup.
	 */
	private void cancel() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (mNewBackupId != null) {// 新規のバックアップなので削除する
				// バックアップ設定関連の情報を削除する
				AppUtil.deleteBackupTables(db, mBackupId != null ? mBackupId : mPrefBackupId, mPrefBackupId);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void delete() {
		// 削除 ... 実装が必要
	}

	/**
	 * 画面からの情報を登録用に整形する
	 * 
	 * @return
	 */
	private ContentValues getValuesFromUi() {
		// UIからdtStartを計算
		Time time = new Time();
		time.set(mDtStart);
		
		// 0秒とする
		time.second=0;

		int freq = mRecurrenceIndexes.get(mSpnFreq
				.getSelectedItemPosition());
		// The rule is built from mDtStart before the daily or weekly date changes below, so a
		// monthly rule uses the picked month day.
		String rrule = updateRecurrence(freq);
		Log.d(TAG, "New rrule: " + rrule);

		// Daily moves the start date to today, keeping the picked hour and minute.
		if (freq == REPEATS_DAILY) { // 毎日
			int h = time.hour;
			int m = time.minute;
			time.setToNow();
			time.hour = h;
			time.minute = m;
			time.second = 0;
		} else
		if (freq == REPEATS_WEEKLY) { // 毎週
			// Steps one day at a time until the weekday is checked: a Thursday start (weekDay 4)
			// with only Monday checked advances four times, Fri, Sat, Sun, Mon. It terminates only
			// when some box is checked, which updateButtons requires before save is enabled.
			while (!mChkWeeks[time.weekDay].isChecked()) {
				time.monthDay++;
				// normalize recomputes weekDay for the next test and returns the new millis, which
				// become mDtStart.
				mDtStart = time.normalize(false);
			}
		}

		ContentValues values = new ContentValues();
		Long backupId = mBackupId;
		// A backup picked in this session replaces the row's previous backup id.
		if (mNewBackupId != null) {
			backupId = mNewBackupId;
		}
		values.put(BackupScheduleColumns.BACKUP_ID.name, backupId);
		values.put(BackupScheduleColumns.DTSTART.name, time.toMillis(false));
		values.put(BackupScheduleColumns.RRULE.name, rrule);

		Log.d(TAG, "dtstart: " + new Date(time.toMillis(false)));

		return values;
	}

	/**
	 * Save stays disabled with no backup id, and for a weekly schedule with no weekday checked.
	 */
	private void updateButtons() {
		if (mBackupId == null && mNewBackupId == null) {
			mBtnSave.setEnabled(false);
		} else {
			int freq = mRecurrenceIndexes.get(mSpnFreq
					.getSelectedItemPosition());
			if (freq == REPEATS_WEEKLY && !isAnyWeekChecked()) {
				mBtnSave.setEnabled(false);
			} else {
				mBtnSave.setEnabled(true);
			}
		}
	}

	private boolean isAnyWeekChecked() {
		boolean result = false;
		for (CheckBox check : mChkWeeks) {
			if (check.isChecked()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 繰り返し規則を更新する
	 * 
	 * @param freq
	 *            繰り返さない(0) 毎日(4) 毎週(5) 毎月(6)
	 * @return 作成したrruleを返す。繰り返さない場合はnull
	 */
	@SuppressWarnings("incomplete-switch")
	private String updateRecurrence(int freq) {
		switch (freq) {
		case DOES_NOT_REPEAT:
			// No rule is stored for a one-off schedule, and mEventRecurrence is left untouched.
			return null;
		case REPEATS_DAILY:
			// Daily clears the weekday, month-day and set-position lists that a previously parsed
			// rule might carry.
			mEventRecurrence.freq = freq;
			mEventRecurrence.interval = 1;

			mEventRecurrence.bydayCount = 0;
			mEventRecurrence.byday = null;

			mEventRecurrence.bymonthdayCount = 0;
			mEventRecurrence.bymonthday = null;

			mEventRecurrence.bysetposCount = 0;
			mEventRecurrence.bysetpos = null;
			break;
		
		case REPEATS_WEEKLY:
			mEventRecurrence.freq = freq;
			mEventRecurrence.interval = 1;

			ArrayList<Integer> bydayList = new ArrayList<Integer>();
			// Each checked box from Sunday to Saturday adds one weekday, with a zero ordinal in
			// bydayNum.
			for (int i = 0; i < 7; i++) {
				if (mChkWeeks[i].isChecked()) {
					bydayList.add(EventRecurrence.timeDay2Day(i));
				}
			}
			int count = bydayList.size();
			int[] bydays = new int[count];
			int[] bydaysNum = new int[count];
			for (int i = 0; i < count; i++) {
				bydays[i] = bydayList.get(i);
				bydaysNum[i] = 0;
			}
			mEventRecurrence.byday = bydays;
			mEventRecurrence.bydayNum = bydaysNum;
			mEventRecurrence.bydayCount = count;

			mEventRecurrence.bymonthdayCount = 0;
			mEventRecurrence.bysetposCount = 0;
			break;

		case REPEATS_MONTHLY:
			Time time = new Time();
			time.set(mDtStart);

			mEventRecurrence.freq = freq;
			mEventRecurrence.bydayCount = 0;

			// Days before 28 give one month day. From 28 on, the rule lists 28 up to the picked
			// day with set position -1, choosing the last of those that exists: day 30 gives {28,
			// 29, 30}, so February's run falls on the 28th and April's on the 30th.
			int monthday = time.monthDay;
			int count1;
			if (monthday < 28) { // １度の設定のみ
				count1 = 1;
			} else { // 最終日から日を計算
				count1 = monthday - 28 + 1;
			}
			// A set position is needed only when more than one month day is listed; day 28 gives
			// the single value 28 and no set position.
			int count2 = (count1 == 1 ? 0 : 1);

			mEventRecurrence.bydayCount = 0;
			mEventRecurrence.bymonthdayCount = count1;
			mEventRecurrence.bysetposCount = count2;

			int[] bymonthdays = new int[count1];
			int[] bysetpos = new int[count2];

			for (int i = 0; i < count1; i++) {
				bymonthdays[i] = count1 == 1 ? monthday : i + 28;
			}

			if (count2 > 0) {
				bysetpos[0] = -1;
			}

			mEventRecurrence.bymonthday = bymonthdays;
			mEventRecurrence.bysetpos = bysetpos;
			break;
		}
		// Week start follows the default locale's first day of week.
		mEventRecurrence.wkst = EventRecurrence.calendarDay2Day(Calendar
				.getInstance().getFirstDayOfWeek());
		return mEventRecurrence.toString();
	}

	/**
	 * Shows the weekday or month-day group for the selected frequency and hides the time and
	 * backup groups for a one-off schedule.
	 */
	private void changeFreq() {
		int freq = mRecurrenceIndexes.get(mSpnFreq.getSelectedItemPosition());

		boolean isWeekly = (freq == REPEATS_WEEKLY);
		boolean isMonthly = (freq == REPEATS_MONTHLY);

		mLlyGroupWeek.setVisibility(isWeekly ? View.VISIBLE : View.GONE);
		mLlyGroupMonthly.setVisibility(isMonthly ? View.VISIBLE : View.GONE);

		// 繰り返す
		int position = mSpnFreq.getSelectedItemPosition();
		// Relies on position 0 being the non-repeating entry, as in the order of indexes in
		// loadBackupSchedule.
		boolean isRepeat = (position > DOES_NOT_REPEAT);
		mLlyGroupTime.setVisibility(isRepeat ? View.VISIBLE : View.GONE);
		mLlyGroupBackup.setVisibility(isRepeat ? View.VISIBLE : View.GONE);

		// Switching to monthly shows the month day of mDtStart, which loadBackupSchedule may have
		// set to today's day.
		if (isMonthly) {
			Time time = new Time();
			time.set(mDtStart);
			mBtnMonthDay.setText(String.valueOf(time.monthDay));
		}
	}
}
