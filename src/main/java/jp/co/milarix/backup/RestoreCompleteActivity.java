/*
 * Shows the result of one restore run, picked by the "uid" intent extra. onCreate removes any
 * saved restore password and builds the layout, then loadBackupResult reads the internal database
 * once. The t_history2 summary row fills the header fields, and each t_history_detail2 row becomes
 * a MyEntry3 in the list adapter. Any detail row whose data type is in Constants.REBOOT_REQUESTER
 * sets mRebootRequested. That flag sends both the Back key and the close button through a
 * non-cancelable reboot dialog before the screen finishes, and finish and onDestroy both cancel
 * notification id 1.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.HistoryColumns2;
import jp.co.milarix.backup.columns.HistoryDetailColumns2;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.util.Util;

public class RestoreCompleteActivity extends AbstractActivity {
	@SuppressWarnings("unused")
	private static final String TAG = RestoreCompleteActivity.class
			.getSimpleName();
	
	/**
	 * Dialog id shared by the showDialog calls and the switch in onCreateDialog.
	 */
	private static final int DIALOG_REBOOT_AND_FINISH = 1;
	/**
	 * uid
	 */
	private String mUid;
	private ListView mLstList;
	private MyEntry3Adapter mAdapter;
	private Button mBtnClose;
	private ResourceHelper mResourceHelper;
	/**
	 * メインデータベースヘルパ。
	 */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");
	/**
	 * Becomes true once any detail row has a data type listed in Constants.REBOOT_REQUESTER, and
	 * nothing here sets it back to false.
	 */
	private boolean mRebootRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The saved restore password is removed before anything else runs; the edit is skipped
		// when the key is absent, and commit writes synchronously.
		SharedPreferences pref = Util.getPref(this);
		if (pref.contains("restore_password")) {
			SharedPreferences.Editor editor = pref.edit();
			editor.remove("restore_password");
			editor.commit();
		}
		
		mResourceHelper = new ResourceHelper(this);
		setContentView(R.layout.restore_complete);
		
		// ボタン
		mBtnClose = (Button) findViewById(R.id.btnClose);
		mBtnClose.setOnClickListener(mOnClickListener);
		
		// リスト
		mLstList = (ListView) findViewById(R.id.list);
		mAdapter = new MyEntry3Adapter(this, getLayoutInflater());
		mLstList.setAdapter(mAdapter);
		
		// A missing extras bundle or uid throws and ends the activity instead of showing an empty
		// result.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}
		mUid = extras.getString("uid");
		if (mUid == null) {
			throw new RuntimeException("uid is null.");
		}
		
		// Must run after setContentView and after the adapter is attached, because it writes into
		// views found by id and adds rows to mAdapter.
		loadBackupResult();
	}
	
	@Override
	protected void onDestroy() {
		// Notification id 1 is cancelled here as well as in finish, so it is also cleared when the
		// activity is destroyed without finish being called.
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same path as the close button: with a reboot pending, the dialog is
		// shown and finishing waits for its OK button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mRebootRequested) {
				showDialog(DIALOG_REBOOT_AND_FINISH);
			} else {
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Only the close button is registered with this listener, so any other view id reaching it
	 * throws.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btnClose:
				if (mRebootRequested) {
					showDialog(DIALOG_REBOOT_AND_FINISH);
				} else {
					finish();
				}
				break;
			default:
				throw new RuntimeException("id is not found. ["+id+"]");
			}
		}
	};
	
	/**
	 * 実行結果を読み込み
	 */
	private void loadBackupResult() {
		// setErrorText runs first, so the partial-error notice is already set if loadHistory later
		// throws for a missing summary row.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		setErrorText(db);
		loadHistory(db, mUid);
		loadHistoryDetail(db, mUid);
	}
	
	private void setErrorText(SQLiteDatabase db) {
		// Only checks that a row exists: if any detail row of this uid has result_flag 1,
		// textView6 gets the partial-error message, otherwise the layout's own text stays.
		Cursor c = db.query(
				"t_history_detail2",
				null,
				"result_flag=? AND " + HistoryDetailColumns2.UID.name + " = ?", new String[] { String.valueOf(1), mUid },
				null, null, null);
		if (c.moveToFirst()) {
			TextView tvError = (TextView) findViewById(R.id.textView6);
			tvError.setText(getString(R.string.message_restore_completed_with_some_errors));
		}
		c.close();
	}
	
	/**
	 * バックアップ情報を読み込む。
	 * @param db
	 * @param uid
	 */
	private void loadHistory(final SQLiteDatabase db, final String uid) {
		// Reads the first t_history2 row for the uid; the projection order fixes the indexes used
		// below (1 storage type, 2 backup type, 3 file name, 4 size, 5 start time, 6 elapsed
		// time).
		Cursor cursor = null;
		try {
			cursor = db.query(
				"t_history2", 
				new String[] {
					HistoryColumns2._ID.name,
					HistoryColumns2.STORAGE_TYPE.name,
					HistoryColumns2.BACKUP_TYPE.name,
					HistoryColumns2.FILE_NAME.name,
					HistoryColumns2.FILE_SIZE.name,
					HistoryColumns2.START_DATETIME.name,
					HistoryColumns2.ELAPSED_TIME.name,
				}, 
				HistoryColumns2.UID.name + " = ?", 
				new String[] { uid }, null, null, null
			);
			// A uid with no summary row is treated as fatal.
			if (cursor.moveToFirst() == false) {
				throw new RuntimeException("history info not found. ["+uid+"]");
			}
			
			// ストレージ種別
			TextView tvStorageType = (TextView) findViewById(R.id.txtStorageTypeName);
			tvStorageType.setText(mResourceHelper.getStorageTypeName(cursor.getInt(1)));
			
			// ファイル名
			TextView tvFileName = (TextView) findViewById(R.id.txtFileName);
			// Only the text before the first ':' is shown, so "a.zip:x" shows "a.zip"; a name
			// without ':' is shown whole.
			tvFileName.setText(cursor.getString(3).split(":")[0]);
			
			// 種別
			TextView tvBackupType = (TextView) findViewById(R.id.txtBackupTypeName);
			tvBackupType.setText(mResourceHelper.getBackupTypeShortName(cursor.getInt(2)));
			
			// ファイルサイズ
			TextView tvBackupSize = (TextView) findViewById(R.id.txtBackupSize);
			tvBackupSize.setText(AppUtil.formatFileSize(cursor.getLong(4)));
			
			// バックアップ日時
			long startTime = cursor.getLong(5);
			// start_datetime is read as epoch milliseconds and shown as a date plus 24-hour time.
			String backupTime = DateUtils.formatDateTime(this, startTime, 
			        DateUtils.FORMAT_24HOUR | 
			        DateUtils.FORMAT_SHOW_DATE | 
			        DateUtils.FORMAT_SHOW_TIME);
			TextView tvStartDatetime = (TextView) findViewById(R.id.txtStartDatetime);
			tvStartDatetime.setText(backupTime);
			
			// 処理時間
			TextView tvElapsedTime = (TextView) findViewById(R.id.txtElapsedTime);
			// Elapsed time is stored in milliseconds but formatElapsedTime takes seconds, so
			// 125000 becomes 125 and shows as 02:05; zero or less hides the whole pane.
			if (0 < cursor.getLong(6)) {
				findViewById(R.id.elapsed_time_pane).setVisibility(View.VISIBLE);
				tvElapsedTime.setText(DateUtils.formatElapsedTime(cursor.getLong(6) / 1000));
			} else {
				findViewById(R.id.elapsed_time_pane).setVisibility(View.GONE);
				tvElapsedTime.setText(null);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * バックアップ詳細情報を読み込む。
	 * @param db
	 * @param uid
	 */
	private void loadHistoryDetail(SQLiteDatabase db, String uid) {
		// Adds one MyEntry3 per detail row of the uid, in cursor order; the projection order fixes
		// indexes 1 to 8 read in the loop.
		Cursor cursor = null;
		try {
			cursor = db.query(
					"t_history_detail2", 
					new String[] {
						HistoryDetailColumns2._ID.name,
						HistoryDetailColumns2.DATA_GROUP_TYPE.name,
						HistoryDetailColumns2.DATA_TYPE.name,
						HistoryDetailColumns2.DATA_COUNT.name,
						HistoryDetailColumns2.DATA_SIZE.name,
						HistoryDetailColumns2.RESTORED_COUNT.name,
						HistoryDetailColumns2.SKIPPED_COUNT.name,
						HistoryDetailColumns2.RESULT_FLAG.name,
						HistoryDetailColumns2.RESULT_MESSAGE.name,
					}, 
					HistoryDetailColumns2.UID.name + " = ?", 
					new String[] { uid }, null, null, null
			);
			for (boolean hasRow = cursor.moveToFirst();hasRow;hasRow = cursor.moveToNext()) {
				MyEntry3 entry = new MyEntry3();
				entry.dataGroupType = cursor.getInt(1);
				entry.dataType = cursor.getInt(2);
				entry.count = cursor.getInt(3);
				entry.processed = cursor.getInt(5);
				entry.skipped = cursor.getInt(6);
				entry.resultFlag = cursor.getInt(7);
				entry.resultMessage = cursor.getString(8);
				mAdapter.add(entry);
				// Once the flag is true the lookup is skipped, so the flag ends up as an OR over
				// all rows.
				if (!mRebootRequested) {
					mRebootRequested = Constants.REBOOT_REQUESTER.contains(entry.dataType);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 通知をクリア
	 */
	private void clearNotification() {
		NotificationManager notificationManager =
		    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}

	/**
	 * Built on the first showDialog call; setCancelable(false) leaves the OK button as the only
	 * way out, and that button finishes the activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REBOOT_AND_FINISH:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_restore_complete)
				.setMessage(R.string.message_reboot_after_restore)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 終了処理。
	 */
	@Override
	public void finish() {
		// Close, Back and the dialog's OK all end here, so the notification is cleared after the
		// base class marks the activity finishing.
		super.finish();
		clearNotification();
	}
	
	/**
	 * MyEntry アダプタ
	 */
	class MyEntry3Adapter extends ArrayAdapter<MyEntry3> {
		private LayoutInflater mInflater;

		public MyEntry3Adapter(Context context, LayoutInflater inflater) {
			super(context, android.R.id.text1);
			mInflater = inflater;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as given, so every state changed below (detail visibility,
			// text, color) is set again on each call.
			MyEntry3 entry = getItem(position);
			View view = convertView;
			if (view == null) {
				// view がないので生成。
				view = mInflater.inflate(R.layout.restore_complete_row, parent, false);
			}
			
			CheckBox c = (CheckBox) view.findViewById(R.id.chkSelect);
			// Group 2 rows are labeled with the system app name for their data type; other groups
			// use the group name.
			if (entry.dataGroupType == 2) {
				c.setText(mResourceHelper.getSystemAppName(entry.dataType));
			} else {
				c.setText(mResourceHelper.getDataGroupTypeName(entry.dataGroupType));
			}
			// The checkbox only serves as a label on this screen, so it is disabled.
			c.setEnabled(false);
			
			TextView tv = (TextView) view.findViewById(R.id.txtOption);
			TextView tvDetail = (TextView) view.findViewById(R.id.txtOptionDetail);
			tvDetail.setVisibility(View.GONE);
			
			// A nonzero result flag shows the stored message, or the generic could-not-acquire
			// label when no message was saved, in the error color.
			if (entry.resultFlag != 0) {
				if (entry.resultMessage == null) {
					// 失敗
					tv.setText(R.string.label_could_not_acquires);
				}
				else {
					tv.setText(entry.resultMessage);
				}
				tv.setTextColor(mStyle.errorColor);
			}
			else {
				// Without a size, the two listed sets of group 2 data types show "processed of
				// total", with a detail line only when skipped is nonzero; every other row uses
				// the three-count format plus a success or failure word.
				if (entry.size == null) {
					// ユーザーアカウント、連絡先
					if(entry.dataGroupType == 2 && 
						(entry.dataType == 1|| 
						entry.dataType == 9)
					){
						// アカウントまたは連絡先だった場合
						tv.setText(getString(R.string.label_sync_account_result, entry.processed, entry.count));
						
						// 1つでもスキップが発生した場合、詳細を出力する。
						if (entry.skipped != 0){
							tvDetail.setVisibility(View.VISIBLE);
							tvDetail.setText(getString(R.string.label_sync_account_result_detail, entry.skipped));
						}
						
					}
					// その他の同期結果を表示するデータ
					else if (entry.dataGroupType == 2 && 
						(entry.dataType == 2 || 
						entry.dataType == 6 || 
						entry.dataType == 7 || 
						entry.dataType == 5)
						)
					{

						tv.setText(getString(R.string.label_sync_account_result, entry.processed, entry.count));
						// 1つでもスキップが発生した場合、詳細を出力する。
						if (entry.skipped != 0){
							tvDetail.setVisibility(View.VISIBLE);
							tvDetail.setText(getString(R.string.label_not_support_restore_item, entry.skipped));
						}
					}
					else {
						String text = RestoreCompleteActivity.this.getString(R.string.format_row_count_3, entry.processed, entry.skipped, entry.count);
						if (entry.resultFlag == 0){
							text += " | " + getString(R.string.word_success);
						}
						else {
							text += " | " + getString(R.string.word_failure);
						}
						tv.setText(text);
					}
				}
				else {
					// With a size, the row shows the total count and the formatted size, followed
					// by the success or failure word.
					String text = RestoreCompleteActivity.this.getString(R.string.format_row_count_and_size, entry.count,
							AppUtil.formatFileSize(entry.size));
					if (entry.resultFlag != 0) {
						text += " | " + getString(R.string.word_failure);
					} else {
						text += " | " + getString(R.string.word_success);
					}
					tv.setText(text);
				}
				// Sets the normal color again, because a recycled view may still have the error
				// color from a failed row.
				tv.setTextColor(mStyle.textColor);
			}

			return view;
		}
	}
}
