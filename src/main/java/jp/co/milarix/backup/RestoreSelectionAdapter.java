/*
 * CursorAdapter for the restore selection list. Each cursor row is either a group header (row type
 * 1) or a data entry, and is read by the fixed column indexes declared below. bindView styles the
 * row and shows a count or a size depending on group type. It also wires the checkbox so that a
 * toggle writes selected_flag on a background AsyncTask, updating either one row or every existing
 * entry in the group's table. Header checked states live in headerSelectedMap and default to true;
 * after each write, a Handler requeries the cursor so the list redraws from the database.
 */
package jp.co.milarix.backup;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;

/**
 * リストア対象選択画面で使用するアダプター。
 *
 */
public class RestoreSelectionAdapter extends CursorAdapter {

	public static final String TAG = RestoreSelectionAdapter.class.getSimpleName();
	
	/**
	 * Result codes sent to rowUpdatedHandler; an exception in the task sends 2, which
	 * handleMessage handles the same way as NG.
	 */
	private static final int UPDATE_RESULT_OK = 0;
	private static final int UPDATE_RESULT_NG = 1;

	private LayoutInflater mInflater;

	/* テーブル結合のカラムの順序に依存 */
	public static final int COLUMN_INDEX_ID = 0;
	public static final int COLUMN_INDEX_GROUP_TYPE = 1;
	public static final int COLUMN_INDEX_DATA_TYPE = 2;
	public static final int COLUMN_INDEX_ROW_TYPE = 3;
	public static final int COLUMN_INDEX_SELECTED = 4;
	public static final int COLUMN_INDEX_DISPLAY_NAME = 5;
	public static final int COLUMN_INDEX_DATA_COUNT = 6;
	public static final int COLUMN_INDEX_SIZE = 7;
	public static final int COLUMN_INDEX_ENTRY_EXISTS = 8;
	
	/**
	 * Header checkbox state per group type, where a missing key means all selected; it is a
	 * ConcurrentHashMap because AsyncTask workers write it while bindView reads it on the UI
	 * thread.
	 */
	private final Map<Integer, Boolean> headerSelectedMap = new ConcurrentHashMap<Integer, Boolean>();
	private DrawStyle mStyle;
	private Context context;
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");
	private SQLiteDatabase db;
	private int mBackgroundColor;

	public RestoreSelectionAdapter(Context context, Cursor c, LayoutInflater inflater) {
		super(context, c);
		this.context = context;
		// A writable database is opened once per adapter and reused by updateRow and updateGroup
		// from the background tasks.
		this.db = mDbHelper.getWritableDatabase();
		mInflater = inflater;
		mStyle = DrawStyleUtil.getCurrentStyle(context);
		mBackgroundColor = DrawStyleUtil.getCurrentStyle(this.context).back_color;
	}
	
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		View spacer = view.findViewById(R.id.spacer);
		final CheckBox c = (CheckBox) view.findViewById(R.id.chkSelect);
		final TextView tvOption = (TextView) view.findViewById(R.id.txtOption);
		final TextView txtTitle = (TextView) view.findViewById(R.id.title);

		final int id = cursor.getInt(COLUMN_INDEX_ID);
		final int groupType = cursor.getInt(COLUMN_INDEX_GROUP_TYPE);
		final int dataType = cursor.getInt(COLUMN_INDEX_DATA_TYPE);
		final int rowType = cursor.getInt(COLUMN_INDEX_ROW_TYPE);
		final boolean dataSelected = cursor.getInt(COLUMN_INDEX_SELECTED) == 1 ? true : false;
		String displayName = cursor.getString(COLUMN_INDEX_DISPLAY_NAME);
		final boolean entryExists = cursor.getInt(COLUMN_INDEX_ENTRY_EXISTS) == 1 ? true : false;
		
		// Set first so a recycled row that showed the unsupported-device error color starts with
		// the normal color.
		tvOption.setTextColor(mStyle.text_color);

		// 行種別 1 はタイトル行
		if (rowType == 1) {
			view.setBackgroundColor(mStyle.title_header_back_color);
			txtTitle.setTextColor(mStyle.title_header_text_color);
			spacer.setVisibility(View.GONE);
			txtTitle.setText(displayName);
			tvOption.setText("");
			tvOption.setVisibility(View.GONE);
		} else {
			// 列の背景色を設定
			view.setBackgroundColor(mBackgroundColor);
			txtTitle.setTextColor(mStyle.text_color);
			spacer.setVisibility(View.VISIBLE);
			txtTitle.setText(displayName);
			tvOption.setVisibility(View.VISIBLE);
			// Groups 1 and 6 show the data count and groups 2 to 5 show the formatted size; any
			// other group type throws, matching the range getTableName accepts.
			switch (groupType) {
			case 1:
				tvOption.setText(context.getString(R.string.format_row_count, 
						cursor.getInt(COLUMN_INDEX_DATA_COUNT)));
				break;
			case 2:
				tvOption.setText(context.getString(R.string.format_row_size, 
						AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
				break;
			case 3:
				tvOption.setText(context.getString(R.string.format_row_size, 
						AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
				break;
			case 4:
				tvOption.setText(context.getString(R.string.format_row_size, 
						AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
				break;
			case 5:
				tvOption.setText(context.getString(R.string.format_row_size, 
						AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
				break;
			case 6:
				tvOption.setText(context.getString(R.string.format_row_count, 
						cursor.getInt(COLUMN_INDEX_DATA_COUNT)));
				break;
			default:
				throw new RuntimeException("invalid group type");
			}
		}

		@SuppressLint("HandlerLeak")
		final Handler rowUpdatedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0/*NOT ERROR*/) {
					getCursor().requery();
				} else {
					Log.e(TAG, "error occured.");
					getCursor().requery();
				}
			}
		};
		
		// チェックボックスの操作 
		c.setOnCheckedChangeListener(null);
		
		// Re-enabled first because a recycled view may have been disabled for a missing file or an
		// unsupported type; the old listener was already removed, so setChecked below starts no
		// write.
		c.setEnabled(true);
		if (rowType == 1) {
			// The first bind of a header stores true, so a group starts fully checked until its
			// header is toggled.
			Boolean headerSelected = headerSelectedMap.get(groupType);
			// 全選択
			if (headerSelected == null) {
				headerSelectedMap.put(Integer.valueOf(groupType), true);
				headerSelected = true;
			}
			c.setChecked(headerSelected);
		} else {
			c.setChecked(dataSelected);
			// ファイルが存在しない場合、チェックボックスを無効にする。
			c.setEnabled(entryExists);
		}
		c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final boolean myChecked = isChecked;
				
				 // The database write runs off the UI thread; isChecked is copied into a final
				 // local so the anonymous task can read it.
				 new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							int ret;
							if (rowType == 1) {
								// A header toggle sets selected_flag on every row of the group's
								// table that has entry_exists=1, then records the new header
								// state.
								ret = updateGroup(groupType, myChecked);
								// ヘッダー状態のマップはスレッド間で共有される
								headerSelectedMap.put(Integer.valueOf(groupType), myChecked);
							} else {
								ret = updateRow(groupType, id, myChecked);
								// ヘッダー状態のマップはスレッド間で共有される
								if (myChecked == false) {
									headerSelectedMap.put(Integer.valueOf(groupType), false);
								}
							}
							// db.update returns the number of affected rows, so 0 rows still
							// counts as OK; only a negative value sends NG.
							if (ret > -1) {
								rowUpdatedHandler.sendEmptyMessage(UPDATE_RESULT_OK);
							} else {
								rowUpdatedHandler.sendEmptyMessage(UPDATE_RESULT_NG);
							}
						} catch (Exception e) {
							Log.e(TAG, "update failed.", e);
							rowUpdatedHandler.sendEmptyMessage(2);
						}
						return null;
					}
				}.execute();
			}
		});
		// Only data rows of group 1 are checked here; this runs after the listener is attached, so
		// if the box was checked, setChecked(false) fires it and writes selected_flag 0 for that
		// row.
		if (rowType != 1 && groupType == 1){
			try {
				if ((dataType == 7 && isAlermNotSupport()) 
						|| (dataType == 1 && isContactNotSupport())) {
					c.setEnabled(false);
					c.setChecked(false);
					tvOption.setText(R.string.message_uncorrespondence);
					tvOption.setTextColor(mStyle.error_color);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * アラームがサポートされていない機種ならtrue 
	 * @return 
	 */ 
	private boolean isAlermNotSupport() { 
		// Exact string comparison of Build.MODEL against a fixed list of models.
		return "SH-12C".equals(Build.MODEL) || "SH-13C".equals(Build.MODEL) ||  "SBM003SH".equals(Build.MODEL)|| "INFOBAR A01".equals(Build.MODEL); 
	} 
	/** 
	 * 連絡先がサポートされていない機種ならtrue 
	 * @return 
	 */ 
	private boolean isContactNotSupport() { 
		return "SH-12C".equals(Build.MODEL);
	} 


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.restore_selection_row, parent, false);
	}

	/**
	 * 
	 * @param groupType
	 *            データグループタイプ
	 * @param id
	 *            ID
	 * @param selected
	 *            選択フラグ
	 * @return 更新行数 -1の場合エラー
	 */
	protected int updateRow(int groupType, long id, boolean selected) {
		// Updates only the row whose _id matches, in the table for the group; getTableName throws
		// for an unknown group.
		String tableName = getTableName(groupType);
		ContentValues cv = new ContentValues();
		cv.put("selected_flag", selected ? 1 : 0);
		int ret = db.update(tableName, cv, "_id = ?", new String[] { Long.toString(id) });
		return ret;
	}

	/**
	 * 
	 * @param groupType
	 *            データグループタイプ
	 * @param selected
	 *            選択フラグ
	 * @return 更新行数 -1の場合エラー
	 */
	protected int updateGroup(int groupType, boolean selected) {
		String tableName = getTableName(groupType);
		ContentValues cv = new ContentValues();
		cv.put("selected_flag", selected ? 1 : 0);
		// Rows whose entry_exists is not 1 keep their flag, matching the disabled checkboxes shown
		// for entries whose file is missing.
		int ret = db.update(tableName, cv, "entry_exists=1", null);
		return ret;
	}

	/**
	 * Maps group types 1 to 6 to their restore tables; any other value throws, and inside the
	 * AsyncTask the catch turns that into an error message.
	 */
	private String getTableName(int groupType) {
		String tableName;
		switch (groupType) {
		case 1:
			tableName = "t_restore_standard_app_data";
			break;
		case 2:
			tableName = "t_restore_user_application";
			break;
		case 3:
			tableName = "t_restore_image";
			break;
		case 4:
			tableName = "t_restore_audio";
			break;
		case 5:
			tableName = "t_restore_video";
			break;
		case 6:
			tableName = "t_restore_user_app_data";
			break;
		default:
			throw new RuntimeException("invalid group type. : " + groupType);
		}
		return tableName;
	}
}
