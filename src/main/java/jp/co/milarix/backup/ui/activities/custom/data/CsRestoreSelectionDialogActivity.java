/*
 * Builds a restore-selection dialog for one backup history entry. It reads the entry's restore
 * tables into groups of selectable items, draws them as expandable rows and lets the user tick
 * groups or items. onCreate reads the intent extras and picks the database helper, then
 * loadSelections fills selectionGroupMap, whose order is the drawing order, and
 * renderSelectionList creates or reuses tagged views. Click listeners change checkState and
 * redraw; media groups are edited in a folder-list activity whose result comes back through
 * onActivityResult. The decision button writes the choices in one transaction and returns the
 * ignoredMedia bits. The browse buttons go through openBackupBrowser, which builds HTML from the
 * archive and asks for the password again when the zip cannot be read.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import jp.co.milarix.backup.ui.activities.BaseActivity;
import java.util.ArrayList;
import java.io.Serializable;
import android.os.Parcelable;
import android.os.Parcel;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.columns.RestoreBackupMediaFileColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.MetaFileColumns;
import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.columns.RestoreDocumentColumns;
import jp.co.milarix.backup.columns.RestoreImageColumns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.process.dataaccess.def.quatefen.QuatefenSummaryCreator;
import jp.co.milarix.backup.ui.activities.BackupDataBrowseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.dialog.PasswdDialog;
import jp.co.milarix.backup.ui.widget.JSDialogTitle;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.HtmlDataOutput;
import jp.co.milarix.backup.util.LocalZipSource;
import java.util.zip.ZipException;
import jp.co.milarix.backup.util.StorageUtil;

/**
 * カスタム用復元対象選択画面。
 */
public class CsRestoreSelectionDialogActivity extends CustomBaseActivity {
	/** メッセージダイアログID(データサイズオーバー) */
	private static final int MESSAGE_SIZE_OVER = 43;
	/** メッセージダイアログID(復元対象 全アイテム未選択) */
	private static final int MESSAGE_NOT_SELECT_DATA = 57;
	/** メッセージダイアログID(データ参照用ＨＴＭＬ作成失敗) */
	private static final int MESSAGE_FAILED_CREATE_HTML = 76;

	/** アクティビティリクエストコード(詳細リスト画面) */
	private static final int REQUEST_CODE_DETAIL = 4;

	/** Intent駆動時拡張パラメータ(EasyTransferフラグ) */
	private static final String EXT_EASY_TRANSFER = "extraEasyTransfer";
	/** Intent駆動時拡張パラメータ(バックアップ履歴UID) */
	private static final String EXT_UID = "uid";
	/** Intent駆動時拡張パラメータ(メディア除外フラグ) */
	private static final String EXTRA_IGNORE_MEDIA = "CsRestoreSelectionDialogActivity.extra.EXTRA_IGNORE_MEDIA";
	/** バンドル値名称(保存領域別選択データ) */
	private static final String BKEY_SELECTION_GROUP_MAP = "mSelectionGroupMap";
	/** バンドル値名称(復元対象ファイル名) */
	private static final String BKEY_FILENAME = "mFileName";
	/** バンドル値名称(保存領域種類) */
	private static final String BKEY_STORAGE_TYPE = "mStorageType";
	/** バンドル値名称(復元対象アプリデータファイル) */
	private static final String BKEY_APPDATA_FILE = "mAppFile";
	/** バンドル値名称(復元対象メディアデータファイル) */
	private static final String BKEY_MEDIA_FILE = "mMediaFile";
	/** バンドル値名称(バックアップ履歴UID) */
	private static final String BKEY_UID = "mUid";

	/** 保存領域別選択データ */
	HashMap<Integer, SelectionGroup> selectionGroupMap;
	/** 復元対象ファイル名 */
	String fileName;
	/** 保存領域種類 */
	int storageType;
	/** 復元対象アプリデータファイル */
	private File appDataFile = null;
	/** 復元対象メディアデータファイル */
	private File mediaFile = null;
	/** DatabaseHelperオブジェクト */
	private DatabaseHelper databaseHelper;
	/** Intent駆動時拡張パラメータ(バックアップ履歴UID) */
	private String uid;
	/** Intent駆動時拡張パラメータ(EasyTransferフラグ) */
	private boolean easyTransfer;
	/** Intent駆動時拡張パラメータ(メディア除外フラグ) */
	BitSet ignoredMedia;

	/** 決定ボタン */
	private Button decisionButton;
	/** キャンセルボタン */
	private Button cancelButton;

	/**
	 * コンストラクタ
	 */
	public CsRestoreSelectionDialogActivity() {
	}

	/**
	 * The order inside onCreate matters: uid, the files and ignoredMedia must be read and
	 * databaseHelper assigned before loadSelections, because it queries with uid and reads
	 * ignoredMedia. loadSelections must also run before renderSelectionList, which walks
	 * selectionGroupMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_restore_selection_dialog);

		Intent intent = getIntent();
		uid = intent.getStringExtra(EXT_UID);
		// Both files may be absent from the intent; while both are null, getAppDataFile and
		// getMediaFile fall back to AppUtil paths built from storageType and fileName.
		appDataFile = (File) intent.getSerializableExtra("backup_app_data_file");
		mediaFile = (File) intent.getSerializableExtra("backup_media_file");
		// Bits 0 to 3 stand for the image, audio, video and document groups; a set bit makes
		// loadSelections start that group unchecked, and saveSelections writes the bits back.
		ignoredMedia = (BitSet) intent.getSerializableExtra(EXTRA_IGNORE_MEDIA);

		// キャンセルボタン
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));

        easyTransfer = intent.getBooleanExtra(EXT_EASY_TRANSFER, false);
        if (easyTransfer) {
            JSDialogTitle titleView = (JSDialogTitle) findViewById(R.id.title);
            titleView.setText(R.string.title_easy_restore_items);
        }

		// easyTransfer selects which helper is used, and every query and update in this screen
		// then goes to that helper's database.
		databaseHelper = DatabaseProvider.getHelper(easyTransfer);

		// 決定ボタン
		decisionButton = (Button) findViewById(R.id.btn_decision);
		decisionButton.setOnClickListener(new DecisionClickListener(this));

		// When loadSelections ends early (no history row, oversized file, database error) the map
		// exists but may be empty, so the render that follows draws nothing instead of failing.
		loadSelections();
		renderSelectionList();
	}

	/**
	 * 選択一覧情報を更新します。
	 */
	protected void loadSelections() {
		// If the database cannot be opened, an empty map is left so renderSelectionList still has
		// something to iterate.
		SQLiteDatabase db = null;
		try {
			db = databaseHelper.getReadableDatabase();
		} catch (Exception e) {
			Log.e("CsRestoreSelDgActivity", "", e);
			if (selectionGroupMap == null) selectionGroupMap = new LinkedHashMap<Integer, SelectionGroup>();

			return;
		}

		// A LinkedHashMap keeps insertion order, so the groups are drawn as put below: standard
		// app data, user app data, then image, audio, video and document. On a reload the same map
		// is cleared and refilled.
		if (selectionGroupMap == null) selectionGroupMap = new LinkedHashMap<Integer, SelectionGroup>();
		else selectionGroupMap.clear();

		// Only two of the selected columns are used below: index 1 (storage type) and index 3
		// (file name).
		Cursor cursor = db.query("t_history",
				new String[]{HistoryColumns._ID.name, HistoryColumns.STORAGE_TYPE.name, HistoryColumns.BACKUP_TYPE.name,
				HistoryColumns.FILE_NAME.name, HistoryColumns.FILE_SIZE.name,
				HistoryColumns.START_DATETIME.name, HistoryColumns.ELAPSED_TIME.name, HistoryColumns.RESULT_FLAG.name,
				HistoryColumns.RESULT_MESSAGE.name},
				HistoryColumns.UID.name + " = ?",
				new String[]{uid}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				storageType = cursor.getInt(1);
				// Only the part before the first colon is kept; for example "a.zip:b" gives
				// "a.zip", and a value with no colon is kept whole.
				fileName = cursor.getString(3).split(":")[0];

			} else {
				// With no history row for uid, the result is RESULT_FIRST_USER + 1 (2) and the map
				// stays empty.
				setResult(RESULT_FIRST_USER + 1);
				finish();

				return;
			}
		} finally {
			cursor.close();
		}

		// The two archives are opened only to set the searchable flags of groups and items; the
		// browser reopens the app archive on its own in openBackupBrowser.
		LocalZipSource archiveArchive = null, mediaArchive = null;
		try {
			File appDataFile = getAppDataFile(storageType, fileName);
			if (appDataFile != null && appDataFile.canRead()) {
				// 4l * 1024 * 1024 * 1024 is 4294967296 bytes. A larger file returns before any
				// group is added, and the size-over dialog's OK button closes the screen with
				// RESULT_CANCELED.
				if (appDataFile.length() > 4l * 1024 * 1024 * 1024) {
					showMessageDialog(MESSAGE_SIZE_OVER);
					return;
				}
				// openZip uses the shared BackupApplication.archivePassword; if it throws, the
				// catch below logs it and the archives that are still null make the later
				// searchable checks false.
				archiveArchive = HtmlDataOutput.openZip(mContext, appDataFile, BackupApplication.archivePassword);
			}
			File mediaFile = getMediaFile(storageType, fileName);
			if (mediaFile != null && mediaFile.canRead()) {
				if (mediaFile.length() > 4l * 1024 * 1024 * 1024) {
					showMessageDialog(MESSAGE_SIZE_OVER);
					return;
				}
				mediaArchive = HtmlDataOutput.openZip(mContext, mediaFile, BackupApplication.archivePassword);
			}
		} catch (Exception e) {
			Log.e("CsRestoreSelDgActivity", "", e);
			// Only mediaArchive is reset here; archiveArchive keeps whatever was opened before the
			// exception, so app items can still be searchable when just the media file failed.
			mediaArchive = null;
		}

		// Group type 1 with flag 2 holds the standard app data. Its rows are read by position: 0
		// id, 1 type id, 2 name, 3 size, 4 selected flag.
		SelectionGroup group = new SelectionGroup();

		group.id = "1";
		group.type = 1;
		group.flag = 2;
		group.checkState = 1;
		group.title = getString(R.string.label_system_app_data);
		// itemCount and totalSize stay 0 for the two app groups; their selection counts come from
		// their items list instead.
		group.itemCount = 0;

		selectionGroupMap.put(group.type, group);

		Cursor c = db.query("t_restore_standard_app_data", null, null, null, null, null, null);
		try {
			if (c.moveToFirst()) {
				do {
					SelectionItem item = new SelectionItem();

					item.id = c.getString(0);
					item.type = 1;
					item.flag = 2;
					item.typeId = c.getString(1);
					item.checkState = c.getInt(4);
					item.name = c.getString(2);
					// For app items this value is later displayed by renderItemRow through
					// format_row_count, as a count and not as a byte size.
					item.storedSize = c.getInt(3);
					item.size = item.storedSize;

					// typeId must hold an integer string here, because it is parsed to choose the
					// summary entry path for this data type.
					String path = AppUtil.getSummaryEntryPath(item.flag, Integer.parseInt(item.typeId));
					// When no path exists, searchable keeps its default false; otherwise the item
					// can be browsed only if the opened app archive contains that entry.
					if (path != null)
						item.searchable = (archiveArchive != null && archiveArchive.hasEntry(path));

					// The get by item.type finds the group put just above, since the map key and
					// item.type are both set from the same literal.
					selectionGroupMap.get(item.type).items.add(item);
				} while (c.moveToNext());
			}
		}finally {
			c.close();
		}

		// Group type 6 with flag 64 holds the user app data; columns are 0 id, 1 name, 2 size, 3
		// selected flag, 5 package name.
		group = new SelectionGroup();

		group.id = "1";
		group.type = 6;
		group.flag = 64;
		group.checkState = 1;
		group.title = getString(R.string.label_user_app_data);
		group.itemCount = 0;

		selectionGroupMap.put(group.type, group);

		c = null;
		try {
			c = db.query("t_restore_user_app_data", null, null, null, null, null, null);
			if (c.moveToFirst()) {
				do {
					SelectionItem item = new SelectionItem();

					item.id = c.getString(0);
					item.type = 6;
					item.flag = 64;
					item.checkState = c.getInt(3);
					item.name = c.getString(1);
					item.storedSize = c.getInt(2);
					item.size = item.storedSize;
					item.packageName = c.getString(5);

					// If getSummaryEntryPath gives null for flag 64, searchable stays false for
					// every user app item.
					if (AppUtil.getSummaryEntryPath(item.flag, 1) != null) {
						// Only the quatefen package can be browsed. QuatefenBackupReader receives both
						// archives, and either may be null.
						if ("jp.co.milarix.quatefen".equals(item.packageName)) {
							item.searchable = QuatefenSummaryCreator.summaryExists(archiveArchive, mediaArchive);
						} else {
							item.searchable = false;
						}
					}

					selectionGroupMap.get(item.type).items.add(item);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) c.close();
		}

		// Media groups come from one of three sources: storage type 14 reads t_restore_meta_file,
		// easyTransfer reads t_restore_backup_media_file, and otherwise there is one table per
		// media kind. In the first two, the group and all its items take their state from one
		// ignoredMedia bit, so items start uniform.
		if (storageType == 14) {
			group = new SelectionGroup();

			group.id = "1";
			group.type = 3;
			group.flag = 8;
			// A set bit means the group was excluded earlier, so it starts at 0; a clear bit
			// starts it at 1.
			group.checkState = ignoredMedia.get(0) ? 0 : 1;
			group.title = getString(R.string.label_image_data);
			group.itemCount = 0;

			String path = AppUtil.getSummaryEntryPath(group.flag, 0);
			if (path != null)
				group.searchable = (mediaArchive != null && mediaArchive.hasEntry(path));

			selectionGroupMap.put(group.type, group);

			c = null;
			try {
				// Rows are filtered on FILE_TYPE equal to the group flag as a string, here "8";
				// column 0 is the id, 8 the size and 12 the name.
				c = db.query("t_restore_meta_file", null, MetaFileColumns.FILE_TYPE.name + " = ?",
		    		new String[]{Integer.toString(8)}, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

				    	item.id = c.getString(0);
						item.type = 3;
						item.flag = 8;
						item.checkState = ignoredMedia.get(0) ? 0 : 1;
						item.name = c.getString(12);
						item.storedSize = c.getLong(8);
						item.size = item.storedSize;

						// These totals feed getSelectedCount and getSelectedSize only while items
						// is empty. For example, three rows of 100, 200 and 300 bytes give
						// itemCount 3 and totalSize 600.
						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}

			group = new SelectionGroup();

			group.id = "1";
			group.type = 4;
			group.flag = 16;
			group.checkState = ignoredMedia.get(1) ? 0 : 1;
			group.title = getString(R.string.label_audio_data);
			group.itemCount = 0;

			path = AppUtil.getSummaryEntryPath(group.flag, 0);
			if (path != null)
				group.searchable = (mediaArchive != null && mediaArchive.hasEntry(path));

			selectionGroupMap.put(group.type, group);

			c = null;
			try {
				c = db.query("t_restore_meta_file", null, MetaFileColumns.FILE_TYPE.name + " = ?",
			    	new String[]{Integer.toString(16)}, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

						item.id = c.getString(0);
						item.type = 4;
						item.flag = 16;
						item.checkState = ignoredMedia.get(1) ? 0 : 1;
						item.name = c.getString(12);
						item.storedSize = c.getLong(8);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}

			group = new SelectionGroup();

			group.id = "1";
			group.type = 5;
			group.flag = 32;
			group.checkState = ignoredMedia.get(2) ? 0 : 1;
			group.title = getString(R.string.label_video_data);
			group.itemCount = 0;

			path = AppUtil.getSummaryEntryPath(group.flag, 0);
			if (path != null)
				group.searchable = (mediaArchive != null && mediaArchive.hasEntry(path));

			selectionGroupMap.put(group.type, group);

			c = null;
			try {
				c = db.query("t_restore_meta_file", null, MetaFileColumns.FILE_TYPE.name + " = ?",
				    new String[]{Integer.toString(32)}, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

				    	item.id = c.getString(0);
						item.type = 5;
						item.flag = 32;
						item.checkState = ignoredMedia.get(2) ? 0 : 1;
						item.name = c.getString(12);
						item.storedSize = c.getLong(8);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}

			group = new SelectionGroup();

			group.id = "1";
			group.type = 7;
			group.flag = 128;
			group.checkState = ignoredMedia.get(3) ? 0 : 1;
			group.title = getString(R.string.label_document_data);
			group.itemCount = 0;
			// The document group is never browsable, so no summary path is looked up for flag 128.
			group.searchable = false;

			selectionGroupMap.put(group.type, group);

			c = null;
			try {
				c = db.query("t_restore_meta_file", null, MetaFileColumns.FILE_TYPE.name + " = ?",
	        		new String[]{Integer.toString(128)}, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

				    	item.id = c.getString(0);
						item.type = 7;
						item.flag = 128;
						item.checkState = ignoredMedia.get(3) ? 0 : 1;
						item.name = c.getString(12);
						item.storedSize = c.getLong(8);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}
		} else if (easyTransfer) {
			group = new SelectionGroup();

			group.id = "1";
			group.type = 3;
			group.flag = 8;
			group.checkState = ignoredMedia.get(0) ? 0 : 1;
			group.title = getString(R.string.label_image_data);
			group.itemCount = 0;

			String path = AppUtil.getSummaryEntryPath(group.flag, 0);
			if (path != null)
				group.searchable = (mediaArchive != null && mediaArchive.hasEntry(path));

			selectionGroupMap.put(group.type, group);

			c = null;
			try {
				c = db.query("t_restore_backup_media_file", null, RestoreBackupMediaFileColumns.FILE_TYPE.name + " = ?",
		        		new String[]{Integer.toString(8)}, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

				    	item.id = c.getString(0);
						item.type = 3;
						item.flag = 8;
						item.checkState = ignoredMedia.get(0) ? 0 : 1;
						item.name = c.getString(9);
						item.storedSize = c.getLong(5);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}

			group = new SelectionGroup();

			group.id = "1";
			group.type = 4;
			group.flag = 16;
			group.checkState = ignoredMedia.get(1) ? 0 : 1;
			group.title = getString(R.string.label_audio_data);
			group.itemCount = 0;

			path = AppUtil.getSummaryEntryPath(group.flag, 0);
			if (path != null)
				group.searchable = (mediaArchive != null && mediaArchive.hasEntry(path));

			selectionGroupMap.put(group.type, group);

			c = null;
			try {
				c = db.query("t_restore_backup_media_file", null, RestoreBackupMediaFileColumns.FILE_TYPE.name + " = ?",
						new String[]{Integer.toString(16)}, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

						item.id = c.getString(0);
						item.type = 4;
						item.flag = 16;
						item.checkState = ignoredMedia.get(1) ? 0 : 1;
						item.name = c.getString(9);
						item.storedSize = c.getLong(5);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}

			group = new SelectionGroup();

			group.id = "1";
			group.type = 5;
			group.flag = 32;
			group.checkState = ignoredMedia.get(2) ? 0 : 1;
			group.title = getString(R.string.label_video_data);
			group.itemCount = 0;

			path = AppUtil.getSummaryEntryPath(group.flag, 0);
			if (path != null)
				group.searchable = (mediaArchive != null && mediaArchive.hasEntry(path));

			selectionGroupMap.put(group.type, group);

			c = null;
			try {
				c = db.query("t_restore_backup_media_file", null, RestoreBackupMediaFileColumns.FILE_TYPE.name + " = ?",
						new String[]{Integer.toString(32)}, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

						item.id = c.getString(0);
						item.type = 5;
						item.flag = 32;
						item.checkState = ignoredMedia.get(2) ? 0 : 1;
						item.name = c.getString(9);
						item.storedSize = c.getLong(5);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}

			group = new SelectionGroup();

			group.id = "1";
			group.type = 7;
			group.flag = 128;
			group.checkState = ignoredMedia.get(3) ? 0 : 1;
			group.title = getString(R.string.label_document_data);
			group.itemCount = 0;
			group.searchable = false;

			selectionGroupMap.put(group.type, group);

			c = null;
			try {
				c = db.query("t_restore_backup_media_file", null, RestoreBackupMediaFileColumns.FILE_TYPE.name + " = ?",
						new String[]{Integer.toString(128)}, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

						item.id = c.getString(0);
						item.type = 7;
						item.flag = 128;
						item.checkState = ignoredMedia.get(3) ? 0 : 1;
						item.name = c.getString(9);
						item.storedSize = c.getLong(5);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}
		} else {
			// In the remaining case each media row carries its own check state in column 4. Sizes
			// are read with getLong.
			group = new SelectionGroup();

			group.id = "1";
			group.type = 3;
			group.flag = 8;
			// The group starts checked, but renderGroupRow draws its box from the item states, so
			// a group with unchecked rows still shows as partial or empty.
			group.checkState = 1;
			group.title = getString(R.string.label_image_data);
			group.itemCount = 0;
			group.searchable = false;

			selectionGroupMap.put(group.type, group);

			c = null;

			try {
				c = db.query("t_restore_image", null, null, null, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

				    	item.id = c.getString(0);
						item.type = 3;
						item.flag = 8;
						item.checkState = c.getInt(4);
						// The name is the last segment of the stored path; for example
						// "/sdcard/DCIM/a.jpg" gives "a.jpg".
						item.name = (new File(c.getString(2))).getName();
						item.storedSize = c.getLong(3);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}

			group = new SelectionGroup();

			group.id = "1";
			group.type = 4;
			group.flag = 16;
			group.checkState = 1;
			group.title = getString(R.string.label_audio_data);
			group.itemCount = 0;
			group.searchable = false;

			selectionGroupMap.put(group.type, group);

			c = null;

			try {
				c = db.query("t_restore_audio", null, null, null, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

				    	item.id = c.getString(0);
						item.type = 4;
						item.flag = 16;
						item.checkState = c.getInt(4);
						// Unlike the image, video and document tables, the audio name is taken as
						// stored in column 1, not cut from a path.
						item.name = c.getString(1);
						item.storedSize = c.getLong(3);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}

			group = new SelectionGroup();

			group.id = "1";
			group.type = 5;
			group.flag = 32;
			group.checkState = 1;
			group.title = getString(R.string.label_video_data);
			group.itemCount = 0;
			group.searchable = false;

			selectionGroupMap.put(group.type, group);

			c = null;

			try {
				c = db.query("t_restore_video", null, null, null, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

				    	item.id = c.getString(0);
						item.type = 5;
						item.flag = 32;
						item.checkState = c.getInt(4);
						item.name = (new File(c.getString(2))).getName();
						item.storedSize = c.getLong(3);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}

			group = new SelectionGroup();

			group.id = "1";
			group.type = 7;
			group.flag = 128;
			group.checkState = 1;
			group.title = getString(R.string.label_document_data);
			group.itemCount = 0;
			group.searchable = false;

			selectionGroupMap.put(group.type, group);

			c = null;

			try {
				c = db.query("t_restore_document", null, null, null, null, null, null);
				if (c.moveToFirst()) {
					do {
						SelectionItem item = new SelectionItem();

				    	item.id = c.getString(0);
						item.type = 7;
						item.flag = 128;
						item.checkState = c.getInt(4);
						item.name = (new File(c.getString(2))).getName();
						item.storedSize = c.getLong(3);
						item.size = item.storedSize;

						group.itemCount++;
						group.totalSize += item.size;

						selectionGroupMap.get(item.type).items.add(item);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
			}
		}
	}

	/**
	 * 復元対象が１つ以上選択されているかを判定します。
	 * @return １つ以上選択されていればtrue、そうでなければfalse
	 */
	final boolean hasSelectedData() {
		// Adds the selected counts of all groups; one checked item anywhere is enough. Example:
		// two app items and one image checked give 3, so the result is true.
		long count = 0;
		for (Map.Entry<Integer, SelectionGroup> checkEntry : selectionGroupMap.entrySet()) {
    		SelectionGroup checkGroup = checkEntry.getValue();
    		count += checkGroup.getSelectedCount();
		}
		return count > 0;
	}

	/**
	 * 選択情報を保存します。
	 */
	final void saveSelections() {
		// All updates share one transaction, and setTransactionSuccessful is reached only after
		// every row is written, so endTransaction commits them together.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();

		ContentValues cv = new ContentValues();

		for (Map.Entry<Integer, SelectionGroup> groupEntry : selectionGroupMap.entrySet()) {
			int type = groupEntry.getKey();
			SelectionGroup group = groupEntry.getValue();
			List<SelectionItem> items = group.items;

			// For storage types 14 and 12 the media choice is kept as one bit per group instead of
			// per-row updates: bit = (group.checkState == 0). This needs ignoredMedia to be
			// non-null, which DecisionClickListener ensures before calling.
			if (storageType == 14 || storageType == 12) {
				if (type == 3) {
					ignoredMedia.set(0, group.checkState == 0);
					continue;
				} else if (type == 4) {
					ignoredMedia.set(1, group.checkState == 0);
					continue;
				} else if (type == 5) {
					ignoredMedia.set(2, group.checkState == 0);
					continue;
				} else if (type == 7) {
					ignoredMedia.set(3, group.checkState == 0);
					continue;
				}
			}

			// For the remaining groups each item's checkState is written to the SELECTED_FLAG
			// column of the table matching the group type, keyed by the item's id.
			for (SelectionItem item : items) {
				switch (type) {
				case 1:
					// The values are cleared so that only this table's selected-flag column is
					// sent in the update.
					cv.clear();

					cv.put(RestoreStandardAppDataColumns.SELECTED_FLAG.name, item.checkState);

					db.update("t_restore_standard_app_data", cv, RestoreStandardAppDataColumns._ID.name + " = ?",
						new String[]{item.id});
					break;
			    case 6:
					cv.clear();

					cv.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, item.checkState);

					db.update("t_restore_user_app_data", cv, RestoreUserAppDataColumns._ID.name + " = ?",
						new String[]{item.id});
					break;
			    case 3:
					cv.put(RestoreImageColumns.SELECTED_FLAG.name, item.checkState);

					db.update("t_restore_image", cv, RestoreImageColumns._ID.name + " = ?",
						new String[]{item.id});
					break;
			    case 4:
					cv.put(RestoreAudioColumns.SELECTED_FLAG.name, item.checkState);

					db.update("t_restore_audio", cv, RestoreAudioColumns._ID.name + " = ?",
						new String[]{item.id});
					break;
			    case 5:
					cv.put(RestoreVideoColumns.SELECTED_FLAG.name, item.checkState);

					db.update("t_restore_video", cv, RestoreVideoColumns._ID.name + " = ?",
						new String[]{item.id});
					break;
			    case 7:
					cv.put(RestoreDocumentColumns.SELECTED_FLAG.name, item.checkState);

					db.update("t_restore_document", cv, RestoreDocumentColumns._ID.name + " = ?",
						new String[]{item.id});
					break;
				}
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 選択一覧を描画します。
	 */
	private void renderSelectionList() {
    	// Each group row is drawn before its items because renderItemRow looks up the group's
    	// child container by tag. Media items get no rows here; they are chosen in the folder
    	// list. Rows are found again by tag, so calling this again updates views in place.
    	for (Map.Entry<Integer, SelectionGroup> entry : selectionGroupMap.entrySet()) {
    		SelectionGroup group = entry.getValue();
    		List<SelectionItem> items = group.items;

    		renderGroupRow(group);

    		for (SelectionItem item : items) {
    			switch (item.type) {
    			case 3:
    			case 4:
    			case 5:
    			case 7:
    				break;
    			default:
    				renderItemRow(item);
    			}
    		}
    	}
    }

    /**
     * グループ行を描画します。
     * @param group {@link SelectionGroup}オブジェクト
     */
    private void renderGroupRow(SelectionGroup group) {
    	// Every tag carries the group type, so a later render for the same type finds this row's
    	// views and not those of another group.
    	String groupRowTag = "group_row_" + group.type;
    	String plusMinusTag = "plus_minus_" + group.type;
    	String titleTag = "title_" + group.type;
    	String countTag = "count_" + group.type;
    	String checkTag = "check_" + group.type;
    	String childBodyTag = "child_body_" + group.type;
    	String searchTag = "search_" + group.type;

    	LinearLayout body = (LinearLayout) findViewById(R.id.body);
    	LinearLayout row = (LinearLayout) body.findViewWithTag(groupRowTag);

    	ImageView plusMinus;
    	TextView title;
    	TextView count;
    	ImageView check;
    	LinearLayout childBody;
    	ImageButton search;

    	if (row == null) {
    		// The inflated layout uses plain tags such as "plus_minus"; each is renamed to the
    		// typed tag right after inflation so the else branch can find it next time.
    		row = (LinearLayout) mInflater.inflate(R.layout.cs_backup_selection_group_row, null);
    		row.setTag(groupRowTag);

    		plusMinus = (ImageView) row.findViewWithTag("plus_minus");
    		plusMinus.setTag(plusMinusTag);

    		title = (TextView) row.findViewWithTag("title");
    		title.setTag(titleTag);

    		count = (TextView) row.findViewWithTag("count");
    		count.setTag(countTag);

    		check = (ImageView) row.findViewWithTag("check");
    		check.setTag(checkTag);

    		childBody = (LinearLayout) row.findViewWithTag("child_body");
    		childBody.setTag(childBodyTag);

    		search = (ImageButton) row.findViewWithTag("search");
    		search.setTag(searchTag);

    		// Listeners are set on every render, so they always hold the current group object,
    		// including after onRestoreInstanceState replaces the map with deserialized groups.
    		plusMinus.setOnClickListener(new GroupPlusMinusClickListener(this, group));
    		title.setOnClickListener(new GroupTitleClickListener(this, group));
    		check.setOnClickListener(new GroupCheckClickListener(this, group));
    		search.setOnClickListener(new GroupSearchClickListener(this, group));

    		body.addView(row);
    	} else {
    		plusMinus = (ImageView) row.findViewWithTag(plusMinusTag);
    		title = (TextView) row.findViewWithTag(titleTag);
    		count = (TextView) row.findViewWithTag(countTag);
    		check = (ImageView) row.findViewWithTag(checkTag);
    		childBody = (LinearLayout) row.findViewWithTag(childBodyTag);
    		search = (ImageButton) row.findViewWithTag(searchTag);

    		plusMinus.setOnClickListener(new GroupPlusMinusClickListener(this, group));
    		title.setOnClickListener(new GroupTitleClickListener(this, group));
    		check.setOnClickListener(new GroupCheckClickListener(this, group));
    		search.setOnClickListener(new GroupSearchClickListener(this, group));
    	}

    	// The item container is hidden first and made visible again only for an expanded app group
    	// that has items.
    	childBody.setVisibility(View.GONE);

    	// A group with no rows from the database is hidden completely, together with its box and
    	// buttons.
    	if (group.items.size() == 0) {
    		row.setVisibility(View.GONE);
    	} else {
    		row.setVisibility(View.VISIBLE);
    	}

    	// Media groups do not open in place, so their plus/minus icon is left as the layout has
    	// it; app groups show plus or minus from expanded.
    	switch (group.type) {
    	case 3:
    	case 4:
    	case 5:
    	case 7:
    		break;
    	default:
    		plusMinus.setVisibility(View.VISIBLE);

    		if (group.expanded) {
    			plusMinus.setImageResource(R.drawable.btn_minus_normal);

    			if (group.items.size() != 0) {
    				childBody.setVisibility(View.VISIBLE);
    			}
    		} else {
    			plusMinus.setImageResource(R.drawable.btn_plus_normal);
    		}

    		break;
    	}

    	title.setText(group.title);

    	if (group.searchable) {
    		search.setVisibility(View.VISIBLE);
    	} else {
    		// INVISIBLE rather than GONE keeps the button's space, so rows with and without a
    		// browse button stay aligned.
    		search.setVisibility(View.INVISIBLE);
    	}

    	switch (group.type) {
    	case 3:
    	case 4:
    	case 5:
    	case 7:
    		if (group.items.size() != 0) {
    		}

    		// Media groups show the selected count and formatted selected size; for example two of
    		// three images checked at 100 and 200 bytes show 2 and 300 bytes as formatted by
    		// AppUtil.formatFileSize.
    		count.setText(getString(R.string.format_row_count_and_size, group.getSelectedCount(), AppUtil.formatFileSize(group.getSelectedSize())));

    		break;
    	default:
    		count.setVisibility(View.GONE);

    		break;
    	}

    	// This only raises checkState to 1 when every item is checked or prohibited; it never
    	// lowers it here.
    	if (group.isAllChecked()) {
    		group.checkState = 1;
    	}

    	// Three icons are possible: all checked, none checked, or partial. Prohibited items count
    	// as done for "all" but not for "none", so a mix of checked and prohibited items shows the
    	// on icon.
    	if (group.isAllChecked()) {
    		check.setImageResource(R.drawable.chk_on_normal);
    	} else if (group.isNoneChecked()) {
    		check.setImageResource(R.drawable.chk_off_normal);
    	} else {
    		check.setImageResource(R.drawable.ico_part);
    	}
    }

    /**
     * アイテム行を描画します。
     * @param item {@link SelectionItem}オブジェクト
     */
    private void renderItemRow(SelectionItem item) {
    	// Tags carry both type and id, so each item row is unique inside its group's container and
    	// can be found again on the next render.
    	String childRowTag = "child_row_" + item.type + "_" + item.id;
    	String textTag = "text_" + item.type + "_" +item.id;
    	String countTag = "count_" + item.type + "_" +item.id;
    	String checkTag = "check_" + item.type + "_" +item.id;
    	String searchTag = "search_" + item.type + "_" +item.id;

    	LinearLayout body = (LinearLayout) findViewById(R.id.body);
    	LinearLayout groupRow = (LinearLayout) body.findViewWithTag("group_row_" + item.type);
    	// The group row must already exist, which renderSelectionList ensures by drawing the group
    	// first.
    	LinearLayout childBody = (LinearLayout) groupRow.findViewWithTag("child_body_" + item.type);
    	LinearLayout row = (LinearLayout) childBody.findViewWithTag(childRowTag);

    	TextView text;
    	TextView count;
    	ImageView check;
    	ImageButton search;

    	if (row == null) {
    		row = (LinearLayout) mInflater.inflate(R.layout.cs_backup_selection_item_row, null);
    		row.setTag(childRowTag);

    		text = (TextView) row.findViewWithTag("text");
    		text.setTag(textTag);

    		count = (TextView) row.findViewWithTag("count");
    		count.setTag(countTag);

    		check = (ImageView) row.findViewWithTag("check");
    		check.setTag(checkTag);

    		search = (ImageButton) row.findViewWithTag("search");
    		search.setTag(searchTag);

    		row.setOnClickListener(new ItemRowClickListener(this, item));
    		check.setOnClickListener(new ItemCheckClickListener(this, item));
    		search.setOnClickListener(new ItemSearchClickListener(this, item));

    		childBody.addView(row);
    	} else {
    		text = (TextView) row.findViewWithTag(textTag);
    		count = (TextView) row.findViewWithTag(countTag);
    		check = (ImageView) row.findViewWithTag(checkTag);
    		search = (ImageButton) row.findViewWithTag(searchTag);

    		row.setOnClickListener(new ItemRowClickListener(this, item));
    		check.setOnClickListener(new ItemCheckClickListener(this, item));
    		search.setOnClickListener(new ItemSearchClickListener(this, item));
    	}

    	text.setText(item.name);

    	if (item.searchable) {
    		search.setVisibility(View.VISIBLE);
    	} else {
    		// Media items hide the button entirely, while app items keep its space so their names
    		// line up.
    		switch (item.type) {
        	case 3:
        	case 4:
        	case 5:
        	case 7:
        		search.setVisibility(View.GONE);
        		break;
        	default:
        		search.setVisibility(View.INVISIBLE);
    		}
    	}

    	// A non-zero failed value replaces the size with an error label in the style's error
    	// color.
    	if (item.failed == 0) {
    		switch (item.type) {
        	case 3:
        	case 4:
        	case 5:
        	case 7:
        		count.setText(getString(R.string.format_row_size, AppUtil.formatFileSize(item.size)));
        		break;
        	default:
        		// For app items the stored value goes into format_row_count, as a count rather
        		// than a byte size.
        		count.setText(getString(R.string.format_row_count, item.size));
    		}
    	} else {
    		count.setText(getString(R.string.label_could_not_acquires));
    		count.setTextColor(mStyle.errorColor);
    	}

    	if (item.isChecked()) {
    		item.checkState = 1;
    	}

    	// The prohibited icon takes precedence over the checked, unchecked and partial icons.
    	if (item.isProhibited()) {
    		check.setImageResource(R.drawable.chk_prohibition);
    	} else {
    		if (item.isChecked()) {
        		check.setImageResource(R.drawable.chk_on_normal);
        	} else if (item.isUnchecked()) {
        		check.setImageResource(R.drawable.chk_off_normal);
        	} else {
        		check.setImageResource(R.drawable.ico_part);
        	}
    	}

    	// Only image, audio and video items get a thumbnail icon; documents and app items hide it.
    	ImageView thumbnail = (ImageView) row.findViewWithTag("thumbnail");
    	switch (item.type) {
    	case 3:
    		thumbnail.setImageResource(R.drawable.ico_image);
    		thumbnail.setVisibility(View.VISIBLE);
    		break;
    	case 4:
    		thumbnail.setImageResource(R.drawable.ico_audio);
    		thumbnail.setVisibility(View.VISIBLE);
    		break;
    	case 5:
    		thumbnail.setImageResource(R.drawable.ico_video);
    		thumbnail.setVisibility(View.VISIBLE);
    		break;
    	default:
    		thumbnail.setVisibility(View.GONE);
    		break;
    	}
    }

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	/**
	 * バックアップブラウザを開きます。
	 * @param packageName パッケージ名(閲覧対象)
	 * @param type 項目種類
	 * @param typeId システムアプリの種類ID
	 * @param title 閲覧画面のタイトル
	 * @param backupFileName ファイル名
	 * @param wrongPassword 直前のパスワードが間違いならtrue
	 */
	final void openBackupBrowser(final String packageName, final int type, int typeId,
			final String title, String backupFileName, final boolean wrongPassword) {
		// HTML comes from one of two sources: QuatefenSummaryCreator when the checked package
		// matches and the app archive opened, otherwise HtmlDataOutput, which writes a file and
		// returns its path. A ZipException leads to the password dialog; other errors are only
		// logged and nothing is opened.
		String html = null;

		try {
			String password = BackupApplication.archivePassword;
			File backupFile = getAppDataFile(storageType, fileName);
			LocalZipSource backupArchive = null;

			// The archive is opened only for an existing file of at most 4 GiB. Otherwise it stays
			// null and even the quatefen package falls through to HtmlBrowseBuilder.
			if (backupFile != null && backupFile.exists() && backupFile.length() <= 4l * 1024 * 1024 * 1024) {
				backupArchive = HtmlDataOutput.openZip(mContext, backupFile, password);
			}

			if ("jp.co.milarix.quatefen".equals(packageName) && backupArchive != null) {
				QuatefenSummaryCreator reader = QuatefenSummaryCreator.getInstanceForOutputHtml(this, backupArchive);
				// With no reader the method returns silently, and no browser or message is shown.
				if (reader == null) return;
				html = reader.outputHtml(backupFileName, getMediaFile(storageType, fileName), password);
			} else {
				try {
					HtmlDataOutput htmlBrowseBuilder = new HtmlDataOutput(getBaseContext());
					htmlBrowseBuilder.createHtml(backupFileName, password, type, typeId);
					html = htmlBrowseBuilder.getHtmlFilePath();
				} catch (FileNotFoundException e) {
					showMessageDialog(MESSAGE_FAILED_CREATE_HTML);
					Log.d("CsRestoreSelDgActivity", "", e);
					return;
				}
			}
		} catch (ZipException e) {
			// getBackupFile picks the app file, else the media file, else an AppUtil path, so the
			// dialog can name the file whose password is asked.
			File backupFile = getBackupFile(storageType, fileName);

			new PasswdDialog(this, BackupApplication.archivePassword, 2)
					.setHeaderTitle(R.string.title_password_input)
					.setMessage(String.format("%1$s: %2$s", getString(R.string.label_filename), backupFile.getName()))
					.setErrorMessage(wrongPassword ? getString(R.string.message_wrong_password) : null)
					.setOnSetPasswordListener(new PasswordInputListener(this, packageName, type, typeId, title, backupFileName))
					.show();

			return;
		} catch (IOException e) {
			Log.e("CsRestoreSelDgActivity", "", e);
			return;
		} catch (RuntimeException e) {
			Log.e("CsRestoreSelDgActivity", "", e);
			return;
		}

		// By this point html holds either the summary creator's output or the generated file path,
		// and it goes to the browser under "backup_data_html".
		Intent intent = new Intent(mContext, BackupDataBrowseActivity.class);
		intent.putExtra("backup_data_html", html);
		// The quatefen view is titled by the caller; other views identify their data by group type
		// and typeId.
		if ("jp.co.milarix.quatefen".equals(packageName)) {
			intent.putExtra("param_title", title);
		} else {
			intent.putExtra("data_group_type", type);
			intent.putExtra("data_type", typeId);
		}

		startActivity(intent);
	}

    @Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		MessageDialog dialog;

		// Size-over OK ends the screen with RESULT_CANCELED; the not-selected dialog's OK has no
		// listener, so the screen stays; the HTML failure dialog cannot be cancelled and offers
		// continue or terminate. Other ids go to the base class.
		switch (id) {
		case MESSAGE_SIZE_OVER:
			dialog = new MessageDialog();

			dialog.setTitle(R.string.title_restore_size_over);
			dialog.setMessage(R.string.message_restore_size_over_support);
			dialog.setPositiveButton(R.string.button_ok, new SizeOverOkListener(this));

			break;
		case MESSAGE_NOT_SELECT_DATA:
	        dialog = new MessageDialog();

	        dialog.setTitle(R.string.title_caution);
	        dialog.setMessage(R.string.message_restore_not_select_data);
	        dialog.setPositiveButton(R.string.button_ok, null);

	        break;
		case MESSAGE_FAILED_CREATE_HTML:
			dialog = new MessageDialog();

			dialog.setTitle(R.string.title_caution);
			dialog.setMessage(getString(R.string.message_failed_create_html));
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.button_continue, new ContinueListener(this));
			dialog.setNegativeButton(R.string.button_terminate, new TerminateListener(this));

			break;
		default:
			dialog = super.onCreateMessageDialog(id, args);

			break;
		}

		return dialog;
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_DETAIL:
			// Any result other than RESULT_OK leaves the selection as it was.
			if (resultCode == RESULT_OK) {
				SelectionGroupParam param = (SelectionGroupParam) data.getParcelableExtra("child");
				// The folder list returns the group type and the edited children; the default -1
				// matches no map key, so nothing changes.
				int type = data.getIntExtra("group_type", -1);

		    	for (Map.Entry<Integer, SelectionGroup> entry : selectionGroupMap.entrySet()) {
		    		if (entry.getKey() == type) {
		    			SelectionGroup group = entry.getValue();
		    			List<SelectionItem> items = group.items;

		        		for (SelectionItem item : items) {
		        			for (SelectionChildParam child : param.children) {
		        				// Items are matched to children by id, and the inner break stops
		        				// at the first match; items with no matching child keep their
		        				// state.
		        				if (item.id.equals(child.id)) {
		        					item.checkState = child.checkState;

		        					break;
		        				}
		        			}
		        		}

		        		// Only the edited group row is redrawn, which is enough because media
		        		// items have no rows of their own.
		        		renderGroupRow(group);
		    		}
		    	}
			}

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The state goes in a nested bundle keyed by the class name plus ".myState". The map can
		// be stored because SelectionGroup and SelectionItem are Serializable. easyTransfer and
		// ignoredMedia are not stored; onCreate reads them again from the intent.
		Bundle savedInstanceState = new Bundle();

		savedInstanceState.putString(BKEY_FILENAME, fileName);
		savedInstanceState.putSerializable(BKEY_SELECTION_GROUP_MAP, selectionGroupMap);
		savedInstanceState.putInt(BKEY_STORAGE_TYPE, storageType);
		savedInstanceState.putString(BKEY_UID, uid);
		savedInstanceState.putSerializable(BKEY_APPDATA_FILE, appDataFile);
		savedInstanceState.putSerializable(BKEY_MEDIA_FILE, mediaFile);

		outState.putBundle(getClass().getName() + ".myState", savedInstanceState);
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// On recreation onCreate runs first and reloads from the database; this then replaces the
    	// map with the saved one, so choices not yet written survive.
    	super.onRestoreInstanceState(savedInstanceState);

    	Bundle myState = savedInstanceState.getBundle(getClass().getName() + ".myState");
    	if (myState != null) {
    		fileName = myState.getString(BKEY_FILENAME);
    		// The cast is unchecked because getSerializable returns Serializable;
    		// renderSelectionList then updates the rows onCreate already made and binds the
    		// listeners to the restored objects.
    		selectionGroupMap = (HashMap<Integer, SelectionGroup>) myState.getSerializable(BKEY_SELECTION_GROUP_MAP);
    		storageType = myState.getInt(BKEY_STORAGE_TYPE);
    		uid = myState.getString(BKEY_UID);
    		appDataFile = (File) myState.getSerializable(BKEY_APPDATA_FILE);
    		mediaFile = (File) myState.getSerializable(BKEY_MEDIA_FILE);
    		renderSelectionList();
    	}
    }

    /**
	 * バックアップアプリデータファイルを取得します。<br/>
	 * {@link #appDataFile}と{@link #mediaFile}のいずれかが設定されていれば、{@link #appDataFile}が返されます。<br/>
	 * どちらも設定されていなければ、引数で指定された情報から、バックアップファイルを取得します。
	 * @param storageType 保存領域種類
	 * @param fileName ファイル名
	 * @return アプリデータファイル
	 */
	final File getAppDataFile(int storageType, String fileName) {
		// Example: when only mediaFile came in the intent, this returns null, so loadSelections
		// skips the app archive and app items are not browsable.
		return appDataFile == null && mediaFile == null ? AppUtil.getLocalAppFile(storageType, fileName) : appDataFile;
	}

	/**
	 * バックアップメディアデータファイルを取得します。<br/>
	 * {@link #appDataFile}と{@link #mediaFile}のいずれかが設定されていれば、{@link #mediaFile}が返されます。<br/>
	 * どちらも設定されていなければ、引数で指定された情報から、バックアップファイルを取得します。
	 * @param storageType 保存領域種類
	 * @param fileName ファイル名
	 * @return メディアデータファイル
	 */
	final File getMediaFile(int storageType, String fileName) {
		// Example: when only appDataFile came in the intent, this returns null, so no media
		// archive is opened and media groups are not browsable.
		return appDataFile == null && mediaFile == null ? AppUtil.getLocalMediaFile(storageType, fileName) : mediaFile;
	}

	/**
	 * バックアップデータファイルを取得します。<br/>
	 * {@link #appDataFile}が指定されていればそれを、未指定で{@link #mediaFile}が指定されていればそれを返却します。<br/>
	 * どちらも指定されていなければ、引数で指定された情報から、バックアップファイルを取得します。
	 * @param storageType 保存領域種類
	 * @param fileName ファイル名
	 * @return データファイル
	 */
	private File getBackupFile(int storageType, String fileName) {
		return appDataFile == null && mediaFile == null ? AppUtil.getLocalAppOrMediaFile(storageType, fileName) : appDataFile != null ? appDataFile : mediaFile;
	}

	/** A data group of the backup (standard apps, user apps, images ...) and its items. */
	static final class SelectionGroup implements Serializable {
		/**
		 * In loadSelections id is always "1"; type is the map key (1, 3, 4, 5, 6 or 7) and flag is
		 * the value passed to getSummaryEntryPath and, as the type argument, to openBackupBrowser.
		 */
		String id;
		int type;
		int flag;
		/**
		 * 1 means checked and 0 unchecked; other values are not produced by this class.
		 */
		int checkState;
		String title;
		/**
		 * itemCount and totalSize are filled only for media groups; they are used by the selection
		 * getters only while items is empty.
		 */
		int itemCount;
		long totalSize;
		boolean searchable;
		boolean expanded;
		final ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();

		/** The items chosen; a group listed without its items counts as a whole. */
		int getSelectedCount() {
			if (items.isEmpty()) {
				// Example: an app group with no rows and checkState 1 still gives 0, because
				// itemCount stays 0 for app groups.
				return checkState == 1 ? itemCount : 0;
			}
			int count = 0;
			for (SelectionItem item : items) {
				if (item.isChecked()) {
					count++;
				}
			}
			return count;
		}

		long getSelectedSize() {
			// Sums size over checked items; for example checked sizes of 100 and 200 with one
			// unchecked item of 50 give 300.
			if (items.isEmpty()) {
				return checkState == 1 ? totalSize : 0;
			}
			long size = 0;
			for (SelectionItem item : items) {
				if (item.isChecked()) {
					size += item.size;
				}
			}
			return size;
		}

		boolean isAllChecked() {
			if (items.isEmpty()) {
				return checkState == 1;
			}
			for (SelectionItem item : items) {
				// Prohibited items are skipped, so a group whose only unchecked items are
				// prohibited counts as all checked.
				if (!item.isChecked() && !item.isProhibited()) {
					return false;
				}
			}
			return true;
		}

		boolean isNoneChecked() {
			if (items.isEmpty()) {
				return checkState == 0;
			}
			for (SelectionItem item : items) {
				// Prohibited items are never checked, so a group of only prohibited items is both
				// all and none checked; renderGroupRow tests "all" first and shows the on icon.
				if (item.isChecked()) {
					return false;
				}
			}
			return true;
		}

		/** Every item (that may be restored) chosen, or none. */
		void setAllChecked(boolean checked) {
			// The group's own state follows the request even when every item is prohibited.
			checkState = checked ? 1 : 0;
			for (SelectionItem item : items) {
				if (!item.isProhibited()) {
					item.checkState = checkState;
				}
			}
		}
	}

	/** One item of a group: a data type, an app's data, a media file. */
	static final class SelectionItem implements Serializable {
		/**
		 * id is the database row id as text; saveSelections uses it as the update key and
		 * onActivityResult matches folder-list children on it.
		 */
		String id;
		int type;
		int flag;
		/**
		 * Set only for standard app data; null for the other kinds, and ItemSearchClickListener
		 * then uses 1.
		 */
		String typeId;
		int checkState;
		String name;
		/**
		 * Equal to size when loaded; size is what the views and getSelectedSize use.
		 */
		long storedSize;
		long size;
		boolean searchable;
		String packageName;
		/** Not 0 when the item's data could not be read from the backup. */
		int failed;

		boolean isChecked() {
			return checkState == 1;
		}

		boolean isUnchecked() {
			return checkState == 0;
		}

		boolean isProhibited() {
			return failed != 0;
		}
	}

	/** The items of a media group handed to the folder list and back. */
	static final class SelectionGroupParam implements Parcelable {
		final ArrayList<SelectionChildParam> children = new ArrayList<SelectionChildParam>();

		SelectionGroupParam() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// writeTypedList here and readTypedList in CREATOR must stay paired, or the folder
			// list and this screen would read the children wrongly.
			out.writeTypedList(children);
		}

		public static final Parcelable.Creator<SelectionGroupParam> CREATOR = new Parcelable.Creator<SelectionGroupParam>() {
			@Override
			public SelectionGroupParam createFromParcel(Parcel in) {
				SelectionGroupParam param = new SelectionGroupParam();
				in.readTypedList(param.children, SelectionChildParam.CREATOR);
				return param;
			}

			@Override
			public SelectionGroupParam[] newArray(int size) {
				return new SelectionGroupParam[size];
			}
		};
	}

	/** One item of a media group: its id, name, count chosen and state. */
	static final class SelectionChildParam implements Parcelable {
		/**
		 * count is 1 for a checked item and 0 otherwise when GroupTitleClickListener builds the
		 * children.
		 */
		String id;
		String name;
		int count;
		int checkState;

		SelectionChildParam() {
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// writeToParcel and createFromParcel use the same order (id, name, count, checkState);
			// changing one side without the other mixes up the fields.
			out.writeString(id);
			out.writeString(name);
			out.writeInt(count);
			out.writeInt(checkState);
		}

		public static final Parcelable.Creator<SelectionChildParam> CREATOR = new Parcelable.Creator<SelectionChildParam>() {
			@Override
			public SelectionChildParam createFromParcel(Parcel in) {
				SelectionChildParam child = new SelectionChildParam();
				child.id = in.readString();
				child.name = in.readString();
				child.count = in.readInt();
				child.checkState = in.readInt();
				return child;
			}

			@Override
			public SelectionChildParam[] newArray(int size) {
				return new SelectionChildParam[size];
			}
		};
	}

	/** Shows or hides a group's items. */
	static class GroupPlusMinusClickListener implements View.OnClickListener {
		final CsRestoreSelectionDialogActivity activity;
		final SelectionGroup group;

		GroupPlusMinusClickListener(CsRestoreSelectionDialogActivity activity, SelectionGroup group) {
			this.activity = activity;
			this.group = group;
		}

		@Override
		public void onClick(View v) {
			// Toggles expanded and redraws only this group's row. The listeners below reuse its
			// activity and group fields.
			group.expanded = !group.expanded;
			activity.renderGroupRow(group);
		}
	}

	/** A list group opens or closes; a media group's files are chosen in the folder list. */
	static final class GroupTitleClickListener extends GroupPlusMinusClickListener {
		GroupTitleClickListener(CsRestoreSelectionDialogActivity activity, SelectionGroup group) {
			super(activity, group);
		}

		@Override
		public void onClick(View v) {
			switch (group.type) {
			case 3:
			case 4:
			case 5:
			case 7:
				// Each item becomes a child carrying its id, name and state; the folder list's
				// RESULT_OK reply comes back to onActivityResult under REQUEST_CODE_DETAIL.
				SelectionGroupParam param = new SelectionGroupParam();
				for (SelectionItem item : group.items) {
					SelectionChildParam child = new SelectionChildParam();
					child.id = item.id;
					child.name = item.name;
					child.checkState = item.checkState;
					child.count = item.isChecked() ? 1 : 0;
					param.children.add(child);
				}
				Intent intent = new Intent(activity.mContext, CsRestoreFolderListDialogActivity.class);
				intent.putExtra("group_type", group.type);
				intent.putExtra("child", param);
				// With no rows the folder list is asked to disable choosing, since there is
				// nothing to select.
				intent.putExtra("disable_select", group.items.isEmpty());
				activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	/** A group's box: all its items chosen, or none. */
	static final class GroupCheckClickListener extends GroupPlusMinusClickListener {
		GroupCheckClickListener(CsRestoreSelectionDialogActivity activity, SelectionGroup group) {
			super(activity, group);
		}

		@Override
		public void onClick(View v) {
			// A fully checked group becomes unchecked; a partial or empty group becomes fully
			// checked. Example: one of two items checked → both checked. The whole list is redrawn
			// so rows and boxes agree.
			group.setAllChecked(!group.isAllChecked());
			activity.renderSelectionList();
		}
	}

	/** The backup's data of the group in the browser. */
	static final class GroupSearchClickListener extends GroupPlusMinusClickListener {
		GroupSearchClickListener(CsRestoreSelectionDialogActivity activity, SelectionGroup group) {
			super(activity, group);
		}

		@Override
		public void onClick(View v) {
			// With a null package name and typeId 0, openBackupBrowser takes the HtmlDataOutput
			// path.
			activity.openBackupBrowser(null, group.flag, 0, group.title,
					AppUtil.getSummaryEntryPath(group.flag, 0), false);
		}
	}

	/** An item's box (or row): chosen or not, unless it can't be restored. */
	static class ItemCheckClickListener implements View.OnClickListener {
		final CsRestoreSelectionDialogActivity activity;
		final SelectionItem item;

		ItemCheckClickListener(CsRestoreSelectionDialogActivity activity, SelectionItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Clicks on a prohibited item do nothing; otherwise 1 becomes 0 and any other state
			// becomes 1.
			if (!item.isProhibited()) {
				item.checkState = item.isChecked() ? 0 : 1;
				activity.renderSelectionList();
			}
		}
	}

	/**
	 * onClick is inherited, so tapping anywhere on the row toggles the item just as the box does.
	 */
	static final class ItemRowClickListener extends ItemCheckClickListener {
		ItemRowClickListener(CsRestoreSelectionDialogActivity activity, SelectionItem item) {
			super(activity, item);
		}
	}

	/** The backup's data of the item in the browser. */
	static final class ItemSearchClickListener extends ItemCheckClickListener {
		ItemSearchClickListener(CsRestoreSelectionDialogActivity activity, SelectionItem item) {
			super(activity, item);
		}

		@Override
		public void onClick(View v) {
			// For user app items typeId is null, so 1 is used, the same value loadSelections
			// passed to getSummaryEntryPath for flag 64.
			int typeId = item.typeId == null ? 1 : Integer.parseInt(item.typeId);
			activity.openBackupBrowser(item.packageName, item.flag, typeId, item.name,
					AppUtil.getSummaryEntryPath(item.flag, typeId), false);
		}
	}

	/** The choice is kept (something must be chosen, dialog 57) and goes back to the restore menu. */
	static final class DecisionClickListener implements View.OnClickListener {
		private final CsRestoreSelectionDialogActivity activity;

		DecisionClickListener(CsRestoreSelectionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The check comes first, so nothing is written when no item is selected.
			if (!activity.hasSelectedData()) {
				activity.showMessageDialog(MESSAGE_NOT_SELECT_DATA);
				return;
			}
			// saveSelections sets bits in ignoredMedia for storage types 12 and 14, so it must
			// exist before that call; it goes back under the same extra key it came in with.
			if (activity.ignoredMedia == null) {
				activity.ignoredMedia = new BitSet(4);
			}
			activity.saveSelections();
			Intent data = new Intent();
			data.putExtra(EXTRA_IGNORE_MEDIA, activity.ignoredMedia);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}

	static final class CancelClickListener implements View.OnClickListener {
		private final CsRestoreSelectionDialogActivity activity;

		CancelClickListener(CsRestoreSelectionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// No changes are written; edits made on this screen are dropped.
			activity.setResult(RESULT_CANCELED);
			activity.finish();
		}
	}

	/** A dialog's button that closes the screen. */
	static class TerminateListener implements BaseActivity.OnDialogButtonClickListener {
		final CsRestoreSelectionDialogActivity activity;

		TerminateListener(CsRestoreSelectionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			// Used by the HTML-failure dialog's terminate button and, through SizeOverOkListener,
			// by the size-over dialog.
			activity.setResult(RESULT_CANCELED);
			activity.finish();
		}
	}

	/**
	 * Inherits the terminate behavior, so OK on the size-over dialog closes the screen with
	 * RESULT_CANCELED.
	 */
	static final class SizeOverOkListener extends TerminateListener {
		SizeOverOkListener(CsRestoreSelectionDialogActivity activity) {
			super(activity);
		}
	}

	/** The data can't be shown: the choosing goes on. */
	static final class ContinueListener extends TerminateListener {
		ContinueListener(CsRestoreSelectionDialogActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
		}
	}

	/** The archive's password entered again: the browser is tried once more. */
	static final class PasswordInputListener implements PasswdDialog.OnSetPasswordListener {
		private final CsRestoreSelectionDialogActivity activity;
		private final String packageName;
		private final int type;
		private final int typeId;
		private final String title;
		private final String backupFileName;

		PasswordInputListener(CsRestoreSelectionDialogActivity activity, String packageName, int type, int typeId,
				String title, String backupFileName) {
			this.activity = activity;
			this.packageName = packageName;
			this.type = type;
			this.typeId = typeId;
			this.title = title;
			this.backupFileName = backupFileName;
		}

		@Override
		public void onSetPassword(String password, boolean storePassword) {
			// The new password goes into the shared static field, so later openZip calls use it.
			// The retry passes true; if the zip still cannot be read, the dialog returns with the
			// wrong-password message, until a working password is given or the dialog is left.
			BackupApplication.archivePassword = password;
			activity.openBackupBrowser(packageName, type, typeId, title, backupFileName, true);
		}
	}
}
