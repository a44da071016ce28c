/*
 * Shows the items recorded for one backup as an expandable checklist grouped by group type, and
 * saves every checkbox change to the backup database. The cursor given to the constructor supplies
 * the group rows. For each group, getChildrenCursor reads the type from column 1 and queryChildren
 * selects that type's table rows for mBackupId, reshaped into one shared column layout that
 * bindChildView reads by position. Each header shows selected and total counts from countChildren.
 * Checkbox listeners run updateRow or updateGroup on an AsyncTask and then post to
 * mRowUpdatedHandler, which refreshes the list on the handler's thread so counts and checks are
 * read again from the database. mHeaderSelectedMap keeps each header's check state between binds,
 * because no table column stores it.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.AppIconUtils;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;
import jp.co.milarix.util.SoftCache;

/**
 * As a CursorTreeAdapter, the constructor's cursor gives the top level and getChildrenCursor gives
 * each group's children; both levels inflate the same row layout and differ only in how the two
 * bind methods fill it.
 */
public class ExpandableBackupSelectionAdapter extends CursorTreeAdapter {
	/** ログのタグ */
	private static final String tag = ExpandableBackupSelectionAdapter.class
			.getSimpleName();
	
	/** 全アイテム数のindex */
	private static final int INDEX_COUNT_ALL = 0;
	
	/** 選択済みアイテム数のindex */
	private static final int INDEX_COUNT_SELECTED = 1;
	
	/** 選択済みマップ */
	protected final Map<Integer, Boolean> mHeaderSelectedMap = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
	
	/** データベース */
	protected final SQLiteDatabase mDb;
	
	/** コンテキスト */
	protected final Context mContext;

	/** LayoutInflater */
	protected final LayoutInflater mInflater;

	/** バックアップ先 */
	protected final int mStorageType;
	
	/** 背景色 */
	protected final int mBackgroundColor;
	
	/** バックアップID */
	protected final long mBackupId;
	
	/** 行の更新が完了した後の処理 */
	protected final Handler mRowUpdatedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 0 is sent after an update that returned zero or more rows, and triggers the
			// refresh; 1 (negative count) and 2 (exception) only log. The no-argument Handler
			// binds to the looper of the thread that builds the adapter, so the refresh runs there
			// and not on the AsyncTask worker thread.
			if (msg.what == 0) {
				// Passing true makes CursorTreeAdapter release its cached child cursors, so
				// expanded groups query their rows again and show the new selected flags.
				notifyDataSetChanged(true);
			} else {
				Log.e(tag, "error occured.");
			}
		}
	};

	/** アプリのアイコンのキャッシュ */
	private final SoftCache<String, Drawable> mAppIconCache = new SoftCache<String, Drawable>() {
		@Override
		protected Drawable load(Context context, String packageName) {
			// A null package name gives null, and bindChildView then leaves the icon hidden.
			return packageName == null ? null : AppIconUtils
					.getAppIcon(context, packageName);
		}
	};
	
	/** 画像のキャッシュ */
	private final SoftCache<String, Drawable> mImageCache = new SoftCache<String, Drawable>() {
		@Override
		protected Drawable load(Context context, String imagePath) {
			// A missing or unreadable file gives null instead of an exception, so the row shows no
			// thumbnail.
			return (imagePath == null || !new File(imagePath).canRead()) ? null
					: AppIconUtils.resizeFromPath(context, imagePath);
		}
	};
	
	/** スタイル。主に色を処理する */
	protected final DrawStyle mStyle;
	
	/** 
	 * DBのコネクションはコンストラクタで一度取得し、使いまわします。
	 * 
	 * @param context コンテキスト
	 * @param cursor カーソル。
	 * @param inflater {@link LayoutInflater}
	 * @param storageType バックアップ先
	 * @param backupId バックアップID
	 */
	public ExpandableBackupSelectionAdapter(Context context, Cursor cursor,
			LayoutInflater inflater, int storageType, long backupId) {
		
		super(cursor, context);
		
		this.mContext = context;
		this.mInflater = inflater;
		this.mStorageType = storageType;
		this.mStyle = DrawStyleUtil.getCurrentStyle(context);
		// The child background is fixed here at construction, while header colors are read from
		// mStyle on every bind.
		this.mBackgroundColor = DrawStyleUtil.getCurrentStyle(mContext).backgroundColor;
		// This one writable handle is kept for the adapter's lifetime. Queries use it on the
		// binding thread, and updates use it on AsyncTask worker threads.
		this.mDb = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
		this.mDb.setLockingEnabled(false);
		this.mBackupId = backupId;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Column 1 holds the group type that queryChildren and getTableName switch on. An unknown
		// type makes queryChildren return null, so that group has no children.
		int groupType = groupCursor.getInt(1);
		return queryChildren(mDb, mBackupId, groupType);
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		
		View viewSpacer = view.findViewById(R.id.spacer);
		ImageView imgImage = (ImageView) view.findViewById(R.id.image);
		CheckBox chkSelection = (CheckBox) view.findViewById(R.id.selection);
		TextView txtTitle = (TextView) view.findViewById(R.id.title);
		TextView txtSize = (TextView) view.findViewById(R.id.size);
		
		final int groupType = cursor.getInt(1);
		// Group rows are read at the same positions as child rows: column 1 for the type and
		// column 4 for the title.
		String title = cursor.getString(4).trim();
		
		txtTitle.setText(title);
		
		view.setBackgroundColor(mStyle.titleHeaderBackColor);
		txtTitle.setTextColor(mStyle.titleHeaderTextColor);
		txtSize.setTextColor(mStyle.titleHeaderTextColor);

		Cursor countCursor = countChildren(groupType);
		try {
			if (countCursor.moveToFirst()) {
				String counterFormat = mContext.getString(R.string.label_backup_selection_counter);
				
				// For example, if 3 of 10 rows have selected_flag 1, the counter format receives 3
				// first and then 10.
				txtSize.setText(String.format(counterFormat, 
						countCursor.getInt(INDEX_COUNT_SELECTED), 
						countCursor.getInt(INDEX_COUNT_ALL)));
			} else {
				txtSize.setText(null);
			}
			
			countCursor.close();
		} catch (Exception e) {
			// The cursor is closed on both paths. If the counter text throws while it is being
			// built, the exception is dropped and the size text keeps its previous value.
			countCursor.close();
		}
		
		// Headers never show an icon.
		imgImage.setVisibility(View.GONE);
		
		chkSelection.setEnabled(true);
		// Rows are recycled, so the old listener is removed before the stored state is set.
		// Otherwise the rebind itself would fire a database update.
		chkSelection.setOnCheckedChangeListener(null);
		
		Boolean selected = mHeaderSelectedMap.get(groupType);
		// On the first bind of a group type, false is recorded, so a header starts unchecked
		// however many of its children are already selected.
		if (selected == null) {
			mHeaderSelectedMap.put(groupType, false);
			selected = false;
		}
		chkSelection.setChecked(selected);
		
		chkSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				final boolean myChecked = isChecked;
				
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... aParams) {
						try {
							// Runs off the UI thread because it updates every matching row of the
							// group's table for this backup.
							int updatedCount = updateGroup(groupType, myChecked);
							
							// Recorded before the refresh message is posted, so the rebind that
							// follows finds the new header state. It is skipped if updateGroup
							// throws.
							mHeaderSelectedMap.put(groupType, myChecked);
							
							// update returns the number of rows changed, so a group with no
							// matching rows still counts as success and refreshes.
							if (updatedCount > -1) {
								mRowUpdatedHandler.sendEmptyMessage(0);
							} else {
								mRowUpdatedHandler.sendEmptyMessage(1);
							}
				        } catch (Exception e) {
				        	mRowUpdatedHandler.sendEmptyMessage(2);
				        }
						
						return null;
					}
				}.execute();
			}
		});
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		
		int colorError = mStyle.errorColor;
		int colorNoError = mStyle.textColor;
		
		View viewSpacer = view.findViewById(R.id.spacer);
		ImageView imgImage = (ImageView) view.findViewById(R.id.image);
		
		final CheckBox chkSelection = (CheckBox) view.findViewById(R.id.selection);
		
		TextView txtTitle = (TextView) view.findViewById(R.id.title);
		TextView txtSize = (TextView) view.findViewById(R.id.size);
		
		// 列: 0=ID, 1=グループタイプ, 3=選択フラグ, 4=表示名, 5=結果フラグ, 6=パッケージ名/パス, 8=件数/サイズ
		final int id = cursor.getInt(0);
		final int groupType = cursor.getInt(1);
		// queryChildren fills column 5 from the real result flag only for type 1 and with a
		// literal 0 for the other types, so only type 1 rows can reach the error branch.
		boolean hasError = cursor.getInt(5) != 0;
		String title = cursor.getString(4).trim();
		
		txtTitle.setText(title);
		
		view.setBackgroundColor(mBackgroundColor);
		txtTitle.setTextColor(mStyle.textColor);
		txtSize.setTextColor(mStyle.textColor);
		
		viewSpacer.setVisibility(View.VISIBLE);
		txtSize.setVisibility(View.VISIBLE);

		// Types 1 and 6 show column 8 as a row count. Types 2 to 5 format it as a file size. Each
		// case first hides the image, so a recycled view never keeps a stale icon when the lookup
		// returns null.
		switch (groupType) {
			case 1:
				imgImage.setVisibility(View.GONE);
				
				// A type 1 row with a nonzero result flag is disabled and shows label_cannot_get.
				// updateGroup also leaves these rows out, so checking the header never selects
				// them.
				if (hasError) {
					chkSelection.setEnabled(false);
					txtSize.setTextColor(colorError);
					txtSize.setText(R.string.label_cannot_get);
				} else {
					chkSelection.setEnabled(true);
					txtSize.setTextColor(colorNoError);
					txtSize.setText(context.getString(R.string.format_row_count, 
							cursor.getInt(8)));	
				}
				
				break;
			case 2: {
				imgImage.setVisibility(View.GONE);
				
				// For type 2, column 6 holds the package name used as the icon cache key.
				String packageName = cursor.getString(6);
				Drawable iconDrawable = mAppIconCache.get(context, packageName);
				if (iconDrawable != null) {
					imgImage.setVisibility(View.VISIBLE);
					imgImage.setImageDrawable(iconDrawable);
				}
				
				chkSelection.setEnabled(true);
				txtSize.setTextColor(colorNoError);
				txtSize.setText(context.getString(R.string.format_row_size, 
						AppUtil.formatFileSize(cursor.getLong(8))));
				
				break;
			}
			case 3: {
				imgImage.setVisibility(View.GONE);
				
				// For type 3, column 6 holds the image path used as the thumbnail cache key.
				String imagePath = cursor.getString(6);
				Drawable iconDrawable = mImageCache.get(context, imagePath);
				
				if (iconDrawable != null) {
					imgImage.setImageDrawable(iconDrawable);
					imgImage.setVisibility(View.VISIBLE);
				}
				
				chkSelection.setEnabled(true);
				txtSize.setTextColor(colorNoError);
				txtSize.setText(context.getString(R.string.format_row_size, 
						AppUtil.formatFileSize(cursor.getLong(8))));
				
				break;
			}
			case 4:
				imgImage.setVisibility(View.GONE);
				
				chkSelection.setEnabled(true);
				txtSize.setTextColor(colorNoError);
				txtSize.setText(context.getString(R.string.format_row_size, 
						AppUtil.formatFileSize(cursor.getLong(8))));
				
				break;
			case 5:
				imgImage.setVisibility(View.GONE);
				
				chkSelection.setEnabled(true);
				txtSize.setTextColor(colorNoError);
				txtSize.setText(context.getString(R.string.format_row_size, 
						AppUtil.formatFileSize(cursor.getLong(8))));
				
				break;
				
			case 6:	
				imgImage.setVisibility(View.GONE);
				
				chkSelection.setEnabled(true);
				txtSize.setTextColor(colorNoError);
				txtSize.setText(context.getString(R.string.format_row_count, 
						cursor.getInt(8)));
				
				break;
				
			default:
				// Any type outside 1 to 6 fails immediately instead of binding a row with the
				// wrong columns.
				throw new RuntimeException("invalid group type");
		}
		
		chkSelection.setOnCheckedChangeListener(null);
		
		int selectedFlag = cursor.getInt(3);
		// The row is checked only when selected_flag is exactly 1. Any other value shows it
		// unchecked.
		chkSelection.setChecked(selectedFlag == 1);		
		
		chkSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				final boolean myChecked = isChecked;
				
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... aParams) {
						try {
							// id is the row's _id from column 0, so only this one row in the
							// group's table changes.
							int updatedCount = updateRow(groupType, id, myChecked);
							
							// Unchecking any child clears the header's stored state, so the header
							// shows unchecked after the refresh. Checking a child never sets it,
							// even when every child ends up selected.
							if (!myChecked) {
								mHeaderSelectedMap.put(groupType, false);
							}
		
							if (updatedCount > -1) {
								mRowUpdatedHandler.sendEmptyMessage(0);
							} else {
								mRowUpdatedHandler.sendEmptyMessage(1);
							}
				        } catch (Exception e) {
				        	mRowUpdatedHandler.sendEmptyMessage(2);
				        }
						
						return null;
					}
				}.execute();
			}
		});
	}

	/**
	 * 行を更新します。
	 */
	protected int updateRow(int groupType, long rowId, boolean isChecked) {
		// getTableName throws for an unknown type, and the caller's catch turns that into message
		// 2. A rowId that matches nothing returns 0.
		String tableName = getTableName(groupType);
		
		ContentValues cv = new ContentValues();
		cv.put("selected_flag", isChecked ? 1 : 0);
		
		return this.mDb.update(tableName, cv, 
				"_id = ?", new String[] {Long.toString(rowId)});
	}

	/**
	 * グループを更新します。
	 */
	protected int updateGroup(int groupType, boolean isChecked) {
		String tableName = getTableName(groupType);
		
		ContentValues cv = new ContentValues();
		cv.put("selected_flag", isChecked ? 1 : 0);
		
		String where;
		
		ArrayList<String> args = new ArrayList<>();
		
		// Type 1 limits the update to rows whose result flag is 0, the rows bindChildView enables.
		// For backup 7 the arguments are "0" and "7". Every other type updates all rows with that
		// backup_id, and its only argument is "7".
		if (groupType == 1) {
			where = BackupStandardAppDataColumns.RESULT_FLAG.name + " = ?" +
					" and " + "backup_id" + " = ?";
			
			args.add(Integer.toString(0));
			args.add(Long.toString(this.mBackupId));
		} else {
			where = "backup_id = ?";
			
			args.add(Long.toString(this.mBackupId));
		}
							
		// Returns the number of rows changed, which the listener compares with -1.
		return this.mDb.update(tableName, cv, where, args.toArray(new String[0]));
	}

	/**
	 * 関連付けられたグループの子を選択します。
	 * 
	 * @param db データベース
	 * @param backupId バックアップID
	 * @param groupType グループタイプ
	 * @return 子のカーソル。不明なグループタイプの場合はnull
	 */
	public static Cursor queryChildren(SQLiteDatabase db, long backupId, int groupType) {
		// Stays null for a type outside 1 to 6, which CursorTreeAdapter treats as a group without
		// children.
		Cursor cursor = null;
		
		switch (groupType) {
			case 1:
				// Every branch returns the same nine columns in the same order: _id, the type as a
				// literal, a literal 2, the selected flag, the display name, the result flag or 0,
				// the package name or path or '', the data type or '', and the count or size.
				// bindChildView reads them by position, so a new type must keep this order.
				cursor = db.rawQuery("SELECT " + BackupStandardAppDataColumns._ID.name + ", 1, 2, "
							+ BackupStandardAppDataColumns.SELECTED_FLAG.name + ", "
							+ BackupStandardAppDataColumns.DISPLAY_NAME.name + ", "
							+ BackupStandardAppDataColumns.RESULT_FLAG.name + ", "
							+ "'', " 
							+ BackupStandardAppDataColumns.DATA_TYPE.name + ", " 
							+ BackupStandardAppDataColumns.COUNT.name
						+ " FROM t_backup_standard_app_data"
						+ " WHERE " + BackupStandardAppDataColumns.BACKUP_ID.name + " = " + backupId 
						+ "  ORDER BY " + BackupStandardAppDataColumns._ID.name, null);
	
				break;
			case 2:
				cursor = db.rawQuery("SELECT " + BackupUserApplicationColumns._ID.name + ", 2, 2, "
							+ BackupUserApplicationColumns.SELECTED_FLAG.name + ", "
							+ BackupUserApplicationColumns.DISPLAY_NAME.name + ", "
							+ "0, " 
							+ BackupUserApplicationColumns.PACKAGE_NAME.name + ", "
							+ "'', "
							+ BackupUserApplicationColumns.FILE_SIZE.name
							+ " FROM t_backup_user_application"
							+ " WHERE " + BackupUserApplicationColumns.BACKUP_ID.name + " = " + backupId 
							+ "  ORDER BY " + BackupUserApplicationColumns._ID.name, null);
		
				break;
			case 3:
				cursor = db.rawQuery("SELECT " + BackupImageColumns._ID.name + ", 3, 2, "
							+ BackupImageColumns.SELECTED_FLAG.name + ", "
							+ BackupImageColumns.DISPLAY_NAME.name + ", "
							+ "0, " 
							+ BackupImageColumns.IMAGE_PATH.name + ", "
							+ "'', " 
							+ BackupImageColumns.SIZE.name
						+ " FROM t_backup_image"
						+ " WHERE " + BackupImageColumns.BACKUP_ID.name + " = " + backupId 
						+ "  ORDER BY " + BackupImageColumns._ID.name, null);
				break;
			case 4:
				cursor = db.rawQuery("SELECT " + BackupAudioColumns._ID.name + ", 4, 2, "
							+ BackupAudioColumns.SELECTED_FLAG.name + ", "
							+ BackupAudioColumns.DISPLAY_NAME.name + ", "
							+ "0, "
							+ "'',"
							+"'', " 
							+ BackupAudioColumns.SIZE.name
						+ " FROM t_backup_audio"
						+ " WHERE " + BackupAudioColumns.BACKUP_ID.name + " = " + backupId 
						+ "  ORDER BY " + BackupAudioColumns._ID.name, null);
				break;
			case 5:
				cursor = db.rawQuery("SELECT " + BackupVideoColumns._ID.name + ", 5, 2, "
							+ BackupVideoColumns.SELECTED_FLAG.name + ", "
							+ BackupVideoColumns.DISPLAY_NAME.name + ", "
							+ "0 ,"
							+ "'',"
							+ "'', " 
							+ BackupVideoColumns.SIZE.name
						+ " FROM t_backup_video"
						+ " WHERE " + BackupVideoColumns.BACKUP_ID.name + " = " + backupId 
						+ "  ORDER BY " + BackupVideoColumns._ID.name, null);
				break;
				
			case 6:
				cursor = db.rawQuery("SELECT " + BackupUserAppDataColumns._ID.name + ", 6, 2, "
							+ BackupUserAppDataColumns.SELECTED_FLAG.name + ", "
							+ BackupUserAppDataColumns.DISPLAY_NAME.name + ", "
							+ "0, " 
							+ BackupUserAppDataColumns.PACKAGE_NAME.name + ", "
							+ "'', " 
							+ BackupUserAppDataColumns.COUNT.name
						+ " FROM t_backup_user_app_data"
						+ " WHERE " + BackupUserAppDataColumns.BACKUP_ID.name + " = " + backupId 
						+ "  ORDER BY " + BackupUserAppDataColumns._ID.name, null);
				break;
		}
		
		return cursor;
	}

	/**
	 * 指定されたグループに含まれる子の件数を数えます。
	 * 
	 * @param groupType
	 * @return 0番目の列に全体の件数、1番目の列に選択済みの件数が入ったカーソル
	 */
	private Cursor countChildren(int groupType) {
		// SUM(1) counts rows, and the CASE counts rows whose selected_flag equals the bound "1".
		// For flags 1, 0, 1, 1 the result is 4 and 3. For type 1, the total includes rows with a
		// nonzero result flag.
		String sql = "SELECT SUM(1), SUM(CASE selected_flag WHEN ? THEN 1 ELSE 0 END) " +
						"FROM " + getTableName(groupType) + 
						" WHERE backup_id = ?";
				
		String[] selectionArgs = new String[] {
				String.valueOf(1),
				String.valueOf(mBackupId)
		};
		
		return this.mDb.rawQuery(sql, selectionArgs);
	}

	/**
	 * Maps a group type to its table for updateRow, updateGroup and countChildren. queryChildren
	 * writes the same table names inline, so both places must agree.
	 */
	private String getTableName(int groupType) {
		String tableName;
		
		switch (groupType) {
			case 1:
				tableName = "t_backup_standard_app_data";
				break;
			case 2:
				tableName = "t_backup_user_application";
				break;
			case 3:
				tableName = "t_backup_image";
				break;
			case 4:
				tableName = "t_backup_audio";
				break;
			case 5:
				tableName = "t_backup_video";
				break;
			case 6:
				tableName = "t_backup_user_app_data";
				break;
			default:
				throw new RuntimeException("invalid group type");
		}
		
		return tableName;
	}

	@Override
	public View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		// Headers and children share this layout. The bind methods tell them apart through colors,
		// icon visibility and the enabled state of the checkbox.
		return mInflater.inflate(R.layout.expandable_backup_selection_row, parent, false);
	}

	@Override
	public View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		// Same inflation as newGroupView. Passing false for attachToRoot lets the list attach the
		// row itself.
		return mInflater.inflate(R.layout.expandable_backup_selection_row, parent, false);
	}
}
