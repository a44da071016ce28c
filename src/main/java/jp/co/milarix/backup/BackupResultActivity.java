/*
 * Shows the outcome of one finished backup, identified by the "uid" extra. onCreate reads the uid,
 * and then loadBackupResult reads the matching t_history row into the header views and the
 * t_history_detail rows into MyEntry3Adapter. The order matters because the detail filter depends
 * on the backup type read from the history row. Closing through the button or the back key first
 * removes the notification with id 1.
 */
package jp.co.milarix.backup;

import android.app.NotificationManager;
import android.content.Context;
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

import java.util.ArrayList;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;

public class BackupResultActivity extends AbstractActivity {

	private static final String TAG = BackupResultActivity.class.getSimpleName();
	private BackupDbOpenHelper mDbHelper;
	private Button mBtnClose;
	private ListView mLstList;
	private String mUid;
	private MyEntry3Adapter mAdapter;
	/**
	 * 0 until loadHistory runs; after that it holds BACKUP_TYPE from the history row and steers
	 * the detail filter.
	 */
	private int mBackupType;
	private ResourceHelper mResourceHelper;
	
	public BackupResultActivity() {
		mDbHelper = BackupDbOpenHelper.getInstance("internal");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mResourceHelper = new ResourceHelper(this);
		
		setContentView(R.layout.backup_result);

		mBtnClose = (Button)findViewById(R.id.btnClose);
		mBtnClose.setOnClickListener(mOnClickListener);

		mLstList = (ListView)findViewById(R.id.list);
		// The adapter is attached empty; loadHistoryDetail fills it later in this same onCreate.
		mAdapter = new MyEntry3Adapter(this, getLayoutInflater());
		mLstList.setAdapter(mAdapter);
		
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}
		mUid = extras.getString("uid");
		// Without a uid there is no history row to show, so the screen fails at once.
		if (mUid == null) {
			throw new RuntimeException("uid is null.");
		}
		
		loadBackupResult();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 戻るボタンでは通知を消してから閉じる
			clearNotification();
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}		
	}

	private void loadBackupResult() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		// loadHistory must run first because it sets mBackupType, which loadHistoryDetail reads to
		// build its WHERE clause.
		loadHistory(db, mUid);
		loadHistoryDetail(db, mUid);
	}
	
	private void loadHistory(SQLiteDatabase db, String uid) {
		Cursor cursor = null;
		try {
			cursor = db.query("t_history",
					new String[]{
			    		HistoryColumns._ID.name,				// 0
			    		HistoryColumns.STORAGE_TYPE.name,		// 1
			    		HistoryColumns.BACKUP_TYPE.name,		// 2
			    		HistoryColumns.FILE_NAME.name,			// 3
			    		HistoryColumns.FILE_SIZE.name,			// 4
			    		HistoryColumns.START_DATETIME.name,		// 5
			    		HistoryColumns.ELAPSED_TIME.name,		// 6
			    		HistoryColumns.RESULT_FLAG.name,		// 7
			    		HistoryColumns.RESULT_MESSAGE.name,		// 8
					},
					HistoryColumns.UID.name + " = ?",
					new String[]{uid},
					null,
					null,
					null);
			// A uid with no history row is fatal; if several rows match, only the first is used.
			if (!cursor.moveToFirst()) {
				throw new RuntimeException("history info not found. [" + uid + "]");
			}
			
			TextView tv;
			
			tv = (TextView)findViewById(R.id.txtStorageTypeName);
			tv.setText(mResourceHelper.getStorageTypeName(cursor.getInt(1)));
			
			// Result flag 1 shows the stored message in the error color in place of the file name;
			// any other value shows the file name.
			if (cursor.getInt(7) == 1) {
				tv = (TextView)findViewById(R.id.txtFileName);
				tv.setVisibility(View.GONE);
				tv = (TextView)findViewById(R.id.txtResultMessage);
				tv.setText(cursor.getString(8));
				tv.setTextColor(mStyle.errorColor);
				tv.setVisibility(View.VISIBLE);
			} else {
				tv = (TextView)findViewById(R.id.txtFileName);
				// Only the part before the first colon is shown, so a stored "a.zip:x" displays as
				// "a.zip"; a name without a colon is shown whole.
				tv.setText(cursor.getString(3).split(":")[0]);
				tv = (TextView)findViewById(R.id.txtResultMessage);
				tv.setVisibility(View.GONE);
			}
			
			String backupTypeName = mResourceHelper.getBackupTypeShortName(cursor.getInt(2));
			tv = (TextView)findViewById(R.id.txtBackupTypeName);
			tv.setText(backupTypeName);
			mBackupType = cursor.getInt(2);

			tv = (TextView)findViewById(R.id.txtBackupSize);
			tv.setText(AppUtil.formatFileSize(cursor.getLong(4)));
			
			long startTime = cursor.getLong(5);
			String backupTime = DateUtils.formatDateTime(this, startTime, 145);
			tv = (TextView)findViewById(R.id.txtStartDatetime);
			tv.setText(backupTime);

			tv = (TextView)findViewById(R.id.txtElapsedTime);
			// Elapsed time is stored in milliseconds, but formatElapsedTime takes seconds: 125000
			// becomes 125 and shows as 02:05.
			tv.setText(DateUtils.formatElapsedTime(cursor.getLong(6)/1000));
			
			setHeaderTitle(backupTypeName + getString(R.string.title_backup_result));
		} finally {
			if(cursor != null) {
				// Runs even when the missing-row exception above is thrown, so the cursor is never
				// left open.
				cursor.close();
			}
		}
	}
	
	private void loadHistoryDetail(SQLiteDatabase db, String uid) {
		Cursor cursor = null;
		
		// The clause and its arguments are built together so that each ? has a matching entry:
		// backup type 1 gives one argument, and any other type gives two.
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		where.append(HistoryDetailColumns.UID.name + " = ? ");
		args.add(uid);
		
		// バックアップ種別が 1 以外の場合は結果フラグ 2 の明細を除外する
		if (mBackupType != 1) {
			where.append(" AND " + HistoryDetailColumns.RESULT_FLAG.name + " <> ? ");
			args.add(String.valueOf(2));
		}
		
		try {
			cursor = db.query("t_history_detail",
					new String[]{
			    		HistoryDetailColumns._ID.name,				// 0
			    		HistoryDetailColumns.DATA_GROUP_TYPE.name,	// 1
			    		HistoryDetailColumns.DATA_TYPE.name,		// 2
			    		HistoryDetailColumns.DATA_COUNT.name,		// 3
			    		HistoryDetailColumns.DATA_SIZE.name,		// 4
			    		HistoryDetailColumns.RESULT_FLAG.name,		// 5
			    		HistoryDetailColumns.RESULT_MESSAGE.name,	// 6
					},
					where.toString(),
					args.toArray(new String[0]),
					null,
					null,
					null);
			// Each row becomes one MyEntry3; a NULL DATA_SIZE stays null, so that row later shows
			// only a count.
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
				MyEntry3 entry = new MyEntry3();

				entry.dataGroupType = cursor.getInt(1);
				entry.dataType = cursor.getInt(2);
				entry.count = cursor.getInt(3);
				entry.size = cursor.isNull(4) ? null : cursor.getLong(4);
				entry.resultFlag = cursor.getInt(5);
				entry.resultMessage = cursor.getString(6);
				
				mAdapter.add(entry);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	private void clearNotification() {
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(1);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btnClose:
				clearNotification();
				finish();
				break;
			default:
				throw new RuntimeException("id is not found. [" + id + "]");
			}
		};
	};

	/**
	 * Shows each MyEntry3 as a checkbox label plus a status text; recycled row views are reused,
	 * but their child views are looked up again on every call.
	 */
	class MyEntry3Adapter extends ArrayAdapter<MyEntry3> {
		private LayoutInflater mInflater;
		public MyEntry3Adapter(Context context, LayoutInflater inflater) {
			super(context, android.R.id.text1);
			mInflater = inflater;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyEntry3 entry = getItem(position);
			
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.backup_result_row, parent, false);
			}
			
			CheckBox c = (CheckBox)view.findViewById(R.id.chkSelect);
			// データグループ種別 2 はシステムアプリ名で表示する
			if (entry.dataGroupType == 2) {
				c.setText(mResourceHelper.getSystemAppName(entry.dataType));
			} else {
				c.setText(mResourceHelper.getDataGroupTypeName(entry.dataGroupType));
			}
			// The checkbox only labels the row; disabling it keeps the user from toggling it.
			c.setEnabled(false);
				
			TextView tv = (TextView)view.findViewById(R.id.txtOption);
			// Any nonzero flag counts as a failure and shows the stored message, or a fixed label
			// when none was stored, in the error color. Otherwise the count is shown, with the
			// formatted size added only when size is non-null.
			if (entry.resultFlag != 0) {
				if (entry.resultMessage == null) {
					tv.setText(R.string.label_could_not_acquires);
				} else {
					tv.setText(entry.resultMessage);
				}
				tv.setTextColor(mStyle.errorColor);
			} else {
				if (entry.size == null) {
					tv.setText(getString(R.string.format_row_count, entry.count));
				} else {
					tv.setText(getString(R.string.format_row_count_and_size, entry.count, AppUtil.formatFileSize(entry.size)));
				}
				tv.setTextColor(mStyle.textColor);
			}
			
			return view;
		}
	}
}
