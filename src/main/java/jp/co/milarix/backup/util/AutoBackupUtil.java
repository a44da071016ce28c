/*
 * Maintains automatic backups in the local SQLite database: creating one through BackupWriter,
 * re-filling a backup's image, audio, video and document rows from LocalMediaHelper's lists,
 * pruning other backups of type 1, renaming, and computing the next run from a recurrence rule.
 * deleteBackup drives the four save helpers and then rebuildGroupStates, which regroups the same
 * LocalMediaHelper lists into folders and records one selection state per folder. saveSchedule
 * ties the pieces together: it stores the schedule row, prunes backups, writes upload preferences,
 * then broadcasts to AutoUploadStarterReceiver and starts ScheduleService. Nested types carry
 * upload settings read from default preferences and schedule data.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.util.List;
import java.util.TimeZone;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupAudioDao;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dao.DocumentDao;
import jp.co.milarix.backup.dao.ImageDao;
import jp.co.milarix.backup.dao.VideoDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.receiver.AutoUploadStarterReceiver;
import jp.co.milarix.backup.columns.BackupGroupStateColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.schema.CalendarSchedule;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionChild;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionGrandChild;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionParent;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.recurrence.RecurrenceIterator;
import jp.co.milarix.recurrence.RecurrenceRules;

/**
 * 自動バックアップ関係の共通処理。
 *
 */
public class AutoBackupUtil {
	/**
	 * Tag for all log output from the static methods below.
	 */
	private static final String TAG = AutoBackupUtil.class.getSimpleName();
	
	/**
	 * バックアップIDからタイプと名前のペアを取得する。
	 */
	public static Pair<Integer, String> getBackupInfo(SQLiteDatabase db, Long backupId) {
		// A missing row raises IllegalStateException instead of returning null, so callers never
		// receive a null pair.
		BackupDto dto = BackupDao.findById(db, backupId);
		if (dto == null) {
			throw new IllegalStateException("backupId=" + backupId);
		}
		
		// The pair holds storageType first and fileName second.
		return new Pair<Integer, String>(dto.storageType, dto.fileName);
	}
	
	/**
	 * 指定以外のバックアップを削除する。
	 */
	public static void deleteOtherBackups(SQLiteDatabase db, Long backupId) {
		// The whole loop sits in one try: an exception on any backup stops the loop, leaves the
		// backups not yet reached in place, and is only logged, so the caller never sees it.
		try {
			// Only backups of type 1 are pruned. With a null backupId nothing is skipped, so every
			// type-1 backup is deleted; otherwise the one whose _id equals backupId is kept.
			for (BackupDto dto : BackupDao.findByType(db, 1)) {
				if(backupId != null && dto._id == backupId.longValue()) {
					continue;
				}
				
				// The same one-element array binds the backup id for every raw DELETE below.
				Object[] args = new Object[] { dto._id };
				// Rows keyed by the backup id are removed from the three app-data tables first,
				// then the media rows, then the backup row itself, and the group-state rows last.
				db.execSQL("DELETE FROM t_backup_standard_app_data where " + BackupStandardAppDataColumns.BACKUP_ID.name + " = ?", args);
				db.execSQL("DELETE FROM t_backup_user_application where " + BackupUserApplicationColumns.BACKUP_ID.name + " = ?", args);
				db.execSQL("DELETE FROM t_backup_user_app_data where " + BackupUserAppDataColumns.BACKUP_ID.name + " = ?", args);
				
				ImageDao.deleteByBackupId(db, dto._id);
				BackupAudioDao.deleteByParent(db, dto._id);
				VideoDao.deleteByBackupId(db, dto._id);
				DocumentDao.deleteByBackupId(db, dto._id);
				
				BackupDao.deleteById(db, dto._id);
				db.execSQL("DELETE FROM t_backup_group_state where " + BackupGroupStateColumns.BACKUP_ID.name + " = ?", args);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			// ignore
		}
	}
	
	/**
	 * 自動バックアップを作成する.
	 */
	public static Long createBackup(final Context context, final SQLiteDatabase db, int backupType) {
		// LocalMediaHelper is initialized with the context before BackupWriter runs inside the
		// transaction.
		LocalMediaHelper.initialize(context);
		
		// The transaction commits only if BackupWriter.createBackup returns normally; an exception
		// skips setTransactionSuccessful, so endTransaction rolls everything back and the
		// exception reaches the caller.
		db.beginTransaction();
		try {
			Long ret = BackupWriter.createBackup(db, backupType, 2, null, 1, context, true, true, false);
			db.setTransactionSuccessful();
			return ret;
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 自動バックアップのメディア情報とグループ状態を作り直す.
	 */
	public static void deleteBackup(final Context context, final SQLiteDatabase db, Long backupId) {
		// Everything runs in one transaction: the backup's image, audio, video and document rows
		// are cleared, re-inserted from LocalMediaHelper's current lists, and its group states
		// rebuilt.
		db.beginTransaction();
		try {
			ImageDao.deleteByBackupId(db, backupId);
			BackupAudioDao.deleteByParent(db, backupId);
			VideoDao.deleteByBackupId(db, backupId);
			DocumentDao.deleteByBackupId(db, backupId);
			
			// Each save step catches its own SQLException so a failure in one list still lets the
			// others be written; because the exception is swallowed, the transaction still commits
			// with that list's rows partly or wholly absent.
			try {
				saveStandardApps(db, backupId);
			} catch (SQLException e) {
				// ignore
			}
			
			try {
				saveDocuments(db, backupId);
			} catch (SQLException e) {
				// ignore
			}
			
			try {
				saveUserApplications(db, backupId);
			} catch (SQLException e) {
				// ignore
			}
			
			try {
				saveUserAppData(db, backupId);
			} catch (SQLException e) {
				// ignore
			}
			
			// Unlike the save steps, an exception from rebuildGroupStates is not caught here; it
			// skips setTransactionSuccessful, so the deletions and inserts above are rolled back.
			rebuildGroupStates(context, db, backupId);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Copies each entry of LocalMediaHelper.getImages() into ImageDao under this backup with the
	 * fixed string "external". An entry is written only when resolveDisplayName(label, name) gives
	 * a non-empty result; null or empty results skip it silently, and the resolved value is stored
	 * in place of the label.
	 */
	private static void saveStandardApps(SQLiteDatabase db, long backupId) {
		List<BackupItemInfo> list = LocalMediaHelper.getImages();
		for (BackupItemInfo info : list) {
			String label = info.getLabel();
			String column = info.getName();
			String abstractPath = LocalMediaHelper.resolveDisplayName(label, column);
			if(!TextUtils.isEmpty(abstractPath)) {
				ImageDao.insert(
						db,
						backupId,
						"external",
						info.getRowId(),
						info.getRowType(),
						abstractPath,
						info.getCreatedAt(),
						info.getSummary(),
						column);
			}
		}
		
	}
	
	/**
	 * Same pattern for LocalMediaHelper.getAudios(): file path and file id go through
	 * resolveDisplayName, entries with an empty result are skipped, and the rest go to
	 * BackupAudioDao with upload state, error code, size, hash and remote folder and name.
	 */
	private static void saveUserApplications(SQLiteDatabase db, long backupId) {
		List<UploadTaskState> list = LocalMediaHelper.getAudios();
		for (UploadTaskState state : list) {
			String label = state.getFilePath();
			String column = state.getFileId();
			String abstractPath = LocalMediaHelper.resolveDisplayName(label, column);
			if(!TextUtils.isEmpty(abstractPath)) {
				BackupAudioDao.insert(
						db,
						backupId,
						"external",
						state.getUploadState(),
						state.getErrorCode(),
						abstractPath,
						state.getFileSize(),
						state.getFileHash(),
						state.getRemoteFolder(),
						state.getRemoteName(),
						column);
			}
		}
	}
	
	/**
	 * Same pattern for LocalMediaHelper.getVideos(), with the remote owner passed to VideoDao as
	 * well.
	 */
	private static void saveUserAppData(SQLiteDatabase db, long backupId) {
		List<UploadTaskInfo> list = LocalMediaHelper.getVideos();
		for (UploadTaskInfo info : list) {
			String label = info.getFilePath();
			String column = info.getFileId();
			String abstractPath = LocalMediaHelper.resolveDisplayName(label, column);
			if(!TextUtils.isEmpty(abstractPath)) {
				VideoDao.insert(
						db,
						backupId,
						"external",
						info.getUploadState(),
						info.getErrorCode(),
						abstractPath,
						info.getFileSize(),
						info.getFileHash(),
						info.getRemoteFolder(),
						info.getRemoteName(),
						info.getRemoteOwner(),
						column);
			}
		}
	}
	
	/**
	 * Here the MIME type and path feed resolveDisplayName; the title passes through nullToEmpty,
	 * so a null title is stored as an empty string.
	 */
	private static void saveDocuments(SQLiteDatabase db, long backupId) {
		List<DocumentInfo> list = LocalMediaHelper.getDocuments();
		for (DocumentInfo info : list) {
			String label = info.getMimeType();
			String column = info.getPath();
			String abstractPath = LocalMediaHelper.resolveDisplayName(label, column);
			if(!TextUtils.isEmpty(abstractPath)) {
				DocumentDao.insert(
						db,
						backupId,
						"external",
						info.getKind(),
						info.getStatus(),
						StringUtils.nullToEmpty(abstractPath),
						info.getLastModified(),
						StringUtils.nullToEmpty(info.getTitle()),
						column);
			}
		}
	}
	
	private static void rebuildGroupStates(Context context, SQLiteDatabase db, Long backupId) {
    	// Existing group-state rows for this backup are cleared first, so calling this again
    	// replaces the folder states rather than duplicating them.
    	db.delete("t_backup_group_state", BackupGroupStateColumns.BACKUP_ID.name + " = ?", new String[] { String.valueOf(backupId) });
    	
    	// Column layout shared by the four single-row cursors; the reads below use these positions
    	// by index, so adding or reordering a column means changing every read.
    	String[] columns = new String[] {
    		"_id",
    		"group_type",
    		"row_type",
    		"selected",
    		"display_name",
    		"resultFlag",
    		"etc1",
    		"etc2",
    		"size"
    	};
		// Each category gets its own MatrixCursor holding exactly one parent row; the group_type
		// values 3, 4, 5 and 7 match the groupType given to image, audio, video and document
		// children below.
		MatrixCursor cursorImageParent = new MatrixCursor(columns);
		MatrixCursor cursorAudioParent = new MatrixCursor(columns);
		MatrixCursor cursorVideoParent = new MatrixCursor(columns);
		MatrixCursor cursorDocumentParent = new MatrixCursor(columns);
		
		SelectionParent imageParent = null, audioParent = null, videoParent = null, documentParent = null;
		// Any exception while building or reading the parents is swallowed, and the finally block
		// closes all four cursors whether or not reading succeeded.
		try {
			// Create parent groups.
			cursorImageParent.addRow(new Object[] {
					1,
					3,
					1,
					0,
					context.getString(R.string.label_image_data),
					0,
					null,
					null,
					0
			});
			cursorAudioParent.addRow(new Object[] {
					1,
					4,
					1,
					0,
					context.getString(R.string.label_audio_data),
					0,
					null,
					null,
					0
			});
			cursorVideoParent.addRow(new Object[] {
					1,
					5,
					1,
					0,
					context.getString(R.string.label_video_data),
					0,
					null,
					null,
					0
			});
			cursorDocumentParent.addRow(new Object[] {
					1,
					7,
					1,
					0,
					context.getString(R.string.label_document_data),
					0,
					null,
					null,
					0
			});
			
			// A parent is only set once it has been read completely.
	    	if(cursorImageParent.moveToFirst()) {
	    		// Values are read back by index; MatrixCursor.getString returns the text of the
	    		// stored Integer, so id and rowType become "1", while selected and resultFlag read
	    		// 0 and the etc fields null.
	    		SelectionParent parent = new SelectionParent();
	    		parent.id = cursorImageParent.getString(0);
	    		parent.groupType = cursorImageParent.getInt(1);
	    		parent.rowType = cursorImageParent.getString(2);
	    		parent.selected = cursorImageParent.getInt(3);
	    		parent.displayName = cursorImageParent.getString(4);
	    		parent.resultFlag = cursorImageParent.getInt(5);
	    		parent.etc1 = cursorImageParent.getString(6);
	    		parent.etc2 = cursorImageParent.getString(7);
	    		parent.size = cursorImageParent.getInt(8);
	    		imageParent = parent;
	    	}
	    	if(cursorAudioParent.moveToFirst()) {
	    		SelectionParent parent = new SelectionParent();
	    		parent.id = cursorAudioParent.getString(0);
	    		parent.groupType = cursorAudioParent.getInt(1);
	    		parent.rowType = cursorAudioParent.getString(2);
	    		parent.selected = cursorAudioParent.getInt(3);
	    		parent.displayName = cursorAudioParent.getString(4);
	    		parent.resultFlag = cursorAudioParent.getInt(5);
	    		parent.etc1 = cursorAudioParent.getString(6);
	    		parent.etc2 = cursorAudioParent.getString(7);
	    		parent.size = cursorAudioParent.getInt(8);
	    		audioParent = parent;
	    	}
	    	if(cursorVideoParent.moveToFirst()) {
	    		SelectionParent parent = new SelectionParent();
	    		parent.id = cursorVideoParent.getString(0);
	    		parent.groupType = cursorVideoParent.getInt(1);
	    		parent.rowType = cursorVideoParent.getString(2);
	    		parent.selected = cursorVideoParent.getInt(3);
	    		parent.displayName = cursorVideoParent.getString(4);
	    		parent.resultFlag = cursorVideoParent.getInt(5);
	    		parent.etc1 = cursorVideoParent.getString(6);
	    		parent.etc2 = cursorVideoParent.getString(7);
	    		parent.size = cursorVideoParent.getInt(8);
	    		videoParent = parent;
	    	}
	    	if(cursorDocumentParent.moveToFirst()) {
	    		SelectionParent parent = new SelectionParent();
	    		parent.id = cursorDocumentParent.getString(0);
	    		parent.groupType = cursorDocumentParent.getInt(1);
	    		parent.rowType = cursorDocumentParent.getString(2);
	    		parent.selected = cursorDocumentParent.getInt(3);
	    		parent.displayName = cursorDocumentParent.getString(4);
	    		parent.resultFlag = cursorDocumentParent.getInt(5);
	    		parent.etc1 = cursorDocumentParent.getString(6);
	    		parent.etc2 = cursorDocumentParent.getString(7);
	    		parent.size = cursorDocumentParent.getInt(8);
	    		documentParent = parent;
	    	}
    	} catch (Exception e) {
    		// ignore
    	} finally {
    		cursorImageParent.close();
    		cursorAudioParent.close();
    		cursorVideoParent.close();
    		cursorDocumentParent.close();
    	}
		
		//Create children of parent groups.
		int imageIndex = 1;
		for (BackupItemInfo info : LocalMediaHelper.getImages()) {
			SelectionChild child = new SelectionChild();
			// Child ids count from 1 separately in each category, so they are unique only within
			// that category.
			child.id = String.valueOf(imageIndex++);
			child.groupType = 3;
			child.rowType = String.valueOf(2);
			child.itemType = info.getRowType();
			child.displayName = info.getLabel();
			child.selected = 0;
			child.path = info.getName();
			child.itemId = Integer.toString(info.getRowId());
			// The value from getCreatedAt() is narrowed with an int cast and used as both size and
			// totalSize.
			child.size = (int)info.getCreatedAt();
			child.totalSize = child.size;
			
			List<SelectionChild> list = imageParent.children;
			boolean findFolder = false;
			// Folders are found by a linear scan comparing the item's parent directory with each
			// folder's path; the first match wins, and size counts items while totalSize adds
			// their sizes.
			if(list.size() != 0) {
				for (SelectionChild item : list) {
					File parentFile = new File(child.path);
					if(parentFile.getParentFile() != null && parentFile.getParentFile().getAbsolutePath().equals(item.path)) {
						item.totalSize += child.totalSize;
						item.size += 1;
						imageParent.totalSize += child.totalSize;
						imageParent.size += 1;
						item.grandChildren.add(new SelectionGrandChild(child));
						findFolder = true;
						break;
					}
				}
			}
			
			// No match creates a new folder keyed by the parent's absolute path. A path with no
			// parent directory, such as a bare file name, creates nothing, so that item is counted
			// neither in a folder nor in the parent totals.
			if( !findFolder) {
				File parentFile = new File(child.path);
				if(parentFile.getParentFile() != null) {
					SelectionChild item = new SelectionChild();
					// The folder id is the new object's hashCode as text, not a sequential index.
					item.id = String.valueOf(item.hashCode());
					item.groupType = child.groupType;
					item.path = parentFile.getParentFile().getAbsolutePath();
					item.displayName = parentFile.getParentFile().getName();
					item.folderPath = parentFile.getParentFile().getAbsolutePath();
					item.totalSize += child.totalSize;
					item.size += 1;
					imageParent.totalSize += child.totalSize;
					imageParent.size += 1;
					item.grandChildren.add(new SelectionGrandChild(child));
					list.add(item);
				}
			}
		}
		 
		int audioIndex = 1;
		for (UploadTaskState audio : LocalMediaHelper.getAudios()) {
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(audioIndex++);
			child.groupType = 4;
			child.rowType = String.valueOf(2);
			child.itemType = audio.getErrorCode();
			child.displayName = audio.getFilePath();
			child.selected = 0;
			child.path = audio.getFileId();
			// For audio, itemType comes from getErrorCode(), itemId from getUploadState(), and the
			// remote name becomes groupName, the grouping key.
			child.itemId = Integer.toString(audio.getUploadState());
			child.groupName = audio.getRemoteName();
			child.size = (int) audio.getFileSize();
			child.totalSize = child.size;
			
			// Audio is grouped by remote name, not by directory. An item with a null remote name
			// matches no folder and is counted nowhere.
			List<SelectionChild> list = audioParent.children;
			boolean findFolder = false;
			if(list.size() != 0) {
				for (SelectionChild item : list) {
					if(child.groupName != null && child.groupName.equals(item.path)) {
						item.grandChildren.add(new SelectionGrandChild(child));
						item.totalSize += child.totalSize;
						item.size += 1;
						findFolder = true;
						audioParent.totalSize += child.totalSize;
						audioParent.size += 1;
						break;
					}
				}
			}
			
			// A folder is created only for a non-null remote name; its path, display name and
			// folder path are all set to that name.
			if(child.groupName != null && !findFolder) {
				SelectionChild item = new SelectionChild();
				item.id = String.valueOf(item.hashCode());
				item.groupType = child.groupType;
				item.path = child.groupName;
				item.displayName = item.path;
				item.folderPath = item.path;
				item.totalSize += child.totalSize;
				item.size += 1;
				audioParent.totalSize += child.totalSize;
				audioParent.size += 1;
				item.grandChildren.add(new SelectionGrandChild(child));
				list.add(item);
			}
		}
		
		// Videos use the same directory grouping as images, with the file id as the path and the
		// file size narrowed to int.
		int videoIndex = 1;
		for (UploadTaskInfo video : LocalMediaHelper.getVideos()) {
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(videoIndex++);
			child.groupType = 5;
			child.rowType = String.valueOf(2);
			child.itemType = video.getErrorCode();
			child.displayName = video.getFilePath();
			child.selected = 0;
			child.path = video.getFileId();
			child.itemId = Integer.toString(video.getUploadState());
			child.size = (int) video.getFileSize();
			child.totalSize = child.size;
			
			List<SelectionChild> list = videoParent.children;
			boolean findFolder = false;
			if(list.size() != 0) {
				for (SelectionChild item : list) {
					File parentFile = new File(child.path);
					if(parentFile.getParentFile() != null && parentFile.getParentFile().getAbsolutePath().equals(item.path)) {
						item.totalSize += child.totalSize;
						item.size += 1;
						findFolder = true;
						videoParent.totalSize += child.totalSize;
						videoParent.size += 1;
						item.grandChildren.add(new SelectionGrandChild(child));
						break;
					}
				}
			}
			
			if(!findFolder) {
				File parentFile = new File(child.path);
				if(parentFile.getParentFile() != null) {
					SelectionChild item = new SelectionChild();
					item.id = String.valueOf(item.hashCode());
					item.groupType = child.groupType;
					item.path = parentFile.getParentFile().getAbsolutePath();
					item.displayName = parentFile.getParentFile().getName();
					item.folderPath = parentFile.getParentFile().getAbsolutePath();
					item.totalSize += child.totalSize;
					item.size += 1;
					item.grandChildren.add(new SelectionGrandChild(child));
					videoParent.totalSize += child.totalSize;
					videoParent.size += 1;
					list.add(item);
				}
			}
		}

		// Documents also group by the parent directory of getPath(); itemType comes from
		// getStatus(), itemId from getKind(), and size from getLastModified() narrowed to int.
		int documentIndex = 1;
		for (DocumentInfo document : LocalMediaHelper.getDocuments()) {
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(documentIndex++);
			child.groupType = 7;
			child.rowType = String.valueOf(2);
			child.itemType = document.getStatus();
			child.displayName = document.getMimeType();
			child.selected = 0;
			child.path = document.getPath();
			child.itemId = Integer.toString(document.getKind());
			child.size = (int) document.getLastModified();
			child.totalSize = child.size;
			
			List<SelectionChild> list = documentParent.children;
			boolean findFolder = false;
			if(list.size() != 0) {
				for (SelectionChild item : list) {
					File parentFile = new File(child.path);
					if(parentFile.getParentFile() != null && parentFile.getParentFile().getAbsolutePath().equals(item.path)) {
						item.totalSize += child.totalSize;
						item.size += 1;
						findFolder = true;
						documentParent.totalSize += child.totalSize;
						documentParent.size += 1;
						item.grandChildren.add(new SelectionGrandChild(child));
						break;
					}
				}
			}
			
			if(!findFolder) {
				File parentFile = new File(child.path);
				if(parentFile.getParentFile() != null) {
					SelectionChild item = new SelectionChild();
					item.id = String.valueOf(item.hashCode());
					item.groupType = child.groupType;
					item.path = parentFile.getParentFile().getAbsolutePath();
					item.displayName = parentFile.getParentFile().getName();
					item.folderPath = parentFile.getParentFile().getAbsolutePath();
					item.totalSize += child.totalSize;
					item.size += 1;
					item.grandChildren.add(new SelectionGrandChild(child));
					documentParent.totalSize += child.totalSize;
					documentParent.size += 1;
					list.add(item);
				}
			}
		}
    	
    	// One group-state row is written per folder, never per parent or per item; the parent
    	// totals computed above are not stored.
    	for (SelectionChild child : imageParent.children) {
        	ContentValues values = new ContentValues();
        	values.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
        	values.put(BackupGroupStateColumns.FOLDER_PATH.name, child.folderPath);
        	String log = child.folderPath != null ? child.folderPath : "";
        	Log.d(TAG, log);
        	values.put(BackupGroupStateColumns.GROUP_TYPE.name, child.groupType);
        	// The state is 1 when isAllIncluded() holds, 2 when isAllExcluded() holds, and 3
        	// otherwise; because of the check order, 1 wins if both are true.
        	if (child.isAllIncluded()) {
        		values.put(BackupGroupStateColumns.STATE.name, 1);
        	}
        	else if (child.isAllExcluded()) {
        		values.put(BackupGroupStateColumns.STATE.name, 2);
        	}
        	else {
        		values.put(BackupGroupStateColumns.STATE.name, 3);
        	}
        	Log.d(TAG, "BackupGroupState = " + values.getAsString(BackupGroupStateColumns.STATE.name));
        	db.insert("t_backup_group_state", null, values);
    	}
    	// Audio folders are keyed by remote name, so their stored folderPath is that name rather
    	// than a directory.
    	for (SelectionChild child : audioParent.children) {
        	ContentValues values = new ContentValues();
        	values.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
        	values.put(BackupGroupStateColumns.FOLDER_PATH.name, child.folderPath);
        	String log = child.folderPath != null ? child.folderPath : "";
        	Log.d(TAG, log);
        	values.put(BackupGroupStateColumns.GROUP_TYPE.name, child.groupType);
        	if (child.isAllIncluded()) {
        		values.put(BackupGroupStateColumns.STATE.name, 1);
        	}
        	else if (child.isAllExcluded()) {
        		values.put(BackupGroupStateColumns.STATE.name, 2);
        	}
        	else {
        		values.put(BackupGroupStateColumns.STATE.name, 3);
        	}
        	Log.d(TAG, "BackupGroupState = " + values.getAsString(BackupGroupStateColumns.STATE.name));
        	db.insert("t_backup_group_state", null, values);
    	}
    	for (SelectionChild child : videoParent.children) {
        	ContentValues values = new ContentValues();
        	values.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
        	values.put(BackupGroupStateColumns.FOLDER_PATH.name, child.folderPath);
        	String log = child.folderPath != null ? child.folderPath : "";
        	Log.d(TAG, log);
        	values.put(BackupGroupStateColumns.GROUP_TYPE.name, child.groupType);
        	if (child.isAllIncluded()) {
        		values.put(BackupGroupStateColumns.STATE.name, 1);
        	}
        	else if (child.isAllExcluded()) {
        		values.put(BackupGroupStateColumns.STATE.name, 2);
        	}
        	else {
        		values.put(BackupGroupStateColumns.STATE.name, 3);
        	}
        	Log.d(TAG, "BackupGroupState = " + values.getAsString(BackupGroupStateColumns.STATE.name));
        	db.insert("t_backup_group_state", null, values);
    	}
    	for (SelectionChild child : documentParent.children) {
        	ContentValues values = new ContentValues();
        	values.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
        	values.put(BackupGroupStateColumns.FOLDER_PATH.name, child.folderPath);
        	String log = child.folderPath != null ? child.folderPath : "";
        	Log.d(TAG, log);
        	values.put(BackupGroupStateColumns.GROUP_TYPE.name, child.groupType);
        	if (child.isAllIncluded()) {
        		values.put(BackupGroupStateColumns.STATE.name, 1);
        	}
        	else if (child.isAllExcluded()) {
        		values.put(BackupGroupStateColumns.STATE.name, 2);
        	}
        	else {
        		values.put(BackupGroupStateColumns.STATE.name, 3);
        	}
        	Log.d(TAG, "BackupGroupState = " + values.getAsString(BackupGroupStateColumns.STATE.name));
        	db.insert("t_backup_group_state", null, values);
    	}
	}
	
	/**
	 * バックアップをリネームする。
	 */
	public static void renameBackup(SQLiteDatabase db, Long backupId, String name) {
		// The rename runs in its own transaction.
		db.beginTransaction();
        try {
    		int updateCnt = BackupDao.updateName(db, backupId, name);
    		// A count other than exactly 1 becomes an exception; the catch logs it and
    		// endTransaction then rolls back because setTransactionSuccessful was skipped, so the
    		// caller gets no signal of failure.
    		if (updateCnt != 1) {
    			throw new RuntimeException("failure updating backup.");
    		}
            
            db.setTransactionSuccessful();
            
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
            // ignore
        } finally {
            db.endTransaction();
        }
	}

	
	/**
	 * 指定の次の時間を計算する。
	 * この時点より未来時間のみが対象。
	 */
	public static long computeNextBackupTime(Long pendingBackupId, int scheduleType, int[] days, int targetHour, int targetMin, int targetDay) {
		// Builds the schedule values as saveSchedule does, expands their RRULE from dtStart in the
		// device's default time zone, and returns the first occurrence strictly later than now; an
		// occurrence equal to now is skipped.
		try {
			long now = System.currentTimeMillis();
			ContentValues scheduleValues = AutoBackupScheduleUtil.buildScheduleValues(pendingBackupId, scheduleType, days, targetDay, targetHour, targetMin);
			
			// RRULEの構築。
			long dtime = scheduleValues.getAsLong(CalendarSchedule.dtStart.name);
			String rrule = RecurrenceRules.buildRecurrenceString(scheduleValues.getAsString(CalendarSchedule.rrule.name), null, null, null);
			RecurrenceIterator itr = RecurrenceRules.createIterator(rrule, dtime, 
					TimeZone.getDefault().getID());
			// If the iterator runs out with no occurrence after now, the loop ends and the method
			// throws below.
			while(itr.hasNext()) {
				long date = itr.nextLong();
				if(now < date) {
					return date;
				}
			}
		} catch (ParseException e) {
			// A ParseException from building the rule or iterator is logged and then replaced by
			// the RuntimeException below, so callers see the same exception for a bad rule and for
			// no future occurrence.
			Log.e(TAG, "", e);
		}
		throw new RuntimeException("failed to get nextBackup");
	}
	
	/**
	 * Upload options read from default SharedPreferences; the private constructor means instances
	 * come only from loadSettings.
	 */
	public static class UploadSettings implements Serializable {

		//セーブ先として残す世代数.
		public int saveLimit;
		//Wi-Fi接続中のみアップロード.
		public Boolean uploadOnlyWifi;
		//充電中のみアップロード.
		public Boolean uploadOnlyCharging;
		//ローミング中に転送する.
		public Boolean uploadAlsoRoaming;
		//画像自動アップロード設定.
		public boolean autoUploadEnabled;
		
		private UploadSettings() {			
		}
		
		/**
		 * Network and charging flags are read only for scheduleType 14, defaulting to Wi-Fi-only
		 * on and the other two off. For any other type the three Boolean fields stay null, which
		 * saveSchedule writes as false through Boolean.TRUE.equals.
		 */
		public static UploadSettings loadSettings(Context context, int scheduleType) {
			UploadSettings settings = new UploadSettings();
			
			SharedPreferences pref = ContextUtils.getDefaultPrefs(context);
			

			if (scheduleType == 14){
				settings.uploadOnlyWifi = pref.getBoolean("pref_enable_upload_only_wifi", true);
				settings.uploadOnlyCharging = pref.getBoolean("pref_enable_upload_only_charging", false);
				settings.uploadAlsoRoaming = pref.getBoolean("pref_enable_upload_also_roaming", false);
				// The compression setting is read only on API 19 or later; below that
				// autoUploadEnabled keeps its default false.
				if (Build.VERSION.SDK_INT >= 19){
					settings.autoUploadEnabled = ImageCompressUtil.isCompressionEnabled(context);
				}
			}else {
				settings.uploadOnlyWifi = null;
			}
			// save_limit is stored as a string and parsed for every schedule type, defaulting to 0
			// when absent; Integer.parseInt throws NumberFormatException if the stored text is not
			// a number.
			settings.saveLimit = Integer.parseInt(pref.getString("save_limit", "0"));

			return settings;
		}
		
	}
	
	/**
	 * Immutable holder of a recurrence with start and end values kept as boxed Longs, so either
	 * may be null.
	 */
	public static class ScheduleRecurrence {

		private final Long startMillis;
		private final Long endMillis;
		private final EventRecurrence recurrence;

		public ScheduleRecurrence( Long start,  Long end,
				EventRecurrence mrecurrence) {
			startMillis = start;
			endMillis = end;
			recurrence = mrecurrence;
		}

		public EventRecurrence getRecurrence() {
			return recurrence;
		}

		public Long getEndMillis() {
			return endMillis;
		}

		public Long getStartMillis() {
			return startMillis;
		}
		
	}
	
	/**
	 * A saved backup schedule: the backup it runs, its start and its recurrence. The backup id is
	 * null when no schedule is saved.
	 */
	public static class ScheduleData {

		private final Long backupId;
		private final Long dtstart;
		private final EventRecurrence recurrence;

		public ScheduleData(Long backupId, Long dtstart, EventRecurrence recurrence) {
			this.backupId = backupId;
			this.dtstart = dtstart;
			this.recurrence = recurrence;
		}

		public Long getBackupId() {
			return backupId;
		}
	}

	/**
	 * Order matters: the auto-upload backup id is reset to -1 and AutoUploadStarterReceiver is
	 * notified before the database changes; the schedule and pruning commit in one transaction;
	 * only then are the password, preferences and compression setting written, after which the
	 * receiver gets the restart action and ScheduleService starts in the foreground.
	 */
	public static void saveSchedule(Context context, SQLiteDatabase db, 
			Long delBackupId, Long pendingBackupId, String password,
			AutoUploadUtil.AutoUploadConfig scheduleType, int daily_weekly_monthly, int[] wDays,
			int hour, int minute, int target_day, UploadSettings uploadSettings) {
		AutoUploadUtil.setAutoUploadBackupId(context, -1L);
		
		Intent starter = new Intent(context, AutoUploadStarterReceiver.class);
		context.sendBroadcast(starter);
		db.beginTransaction();
		try {
			// A non-null delBackupId clears every row of t_backup_schedule, not only one tied to
			// that id; with null, the new row is added beside any existing ones.
			if(delBackupId != null) {
				db.delete("t_backup_schedule", null, null);
			}
			
			// deleteOtherBackups swallows its own exceptions, so a failed prune does not stop the
			// schedule insert or the commit; it keeps only the pending backup among type-1
			// backups.
			AutoBackupUtil.deleteOtherBackups(db, pendingBackupId);
			// buildScheduleValues takes type, days, target day, hour, minute in that order, which
			// differs from this method's parameter order.
			ContentValues values = AutoBackupScheduleUtil.buildScheduleValues(pendingBackupId, daily_weekly_monthly, wDays, target_day, hour, minute);
			db.insert("t_backup_schedule", null, values);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// A password that StringUtils.isEmpty reports empty clears the stored schedule password
		// instead of saving it.
		if (StringUtils.isEmpty(password)) {
			BackupUtils.clearSchedulePassword(context);
		} else {
			BackupUtils.setSchedulePassword(context, password);
		}
		
		// Null flags in the config become false through Boolean.TRUE.equals.
		AutoUploadUtil.setAutoUploadPrefs(context, Boolean.TRUE.equals(scheduleType.autoUpload),
				Boolean.TRUE.equals(scheduleType.autoUploadImage), Boolean.TRUE.equals(scheduleType.autoUploadAudio),
				Boolean.TRUE.equals(scheduleType.autoUploadVideo), Boolean.TRUE.equals(scheduleType.autoUploadDocument));
		SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("pref_is_schedule_backup_once_set", true);
		edit.putBoolean("pref_enable_upload_only_wifi", Boolean.TRUE.equals(uploadSettings.uploadOnlyWifi));
		edit.putBoolean("pref_enable_upload_only_charging", Boolean.TRUE.equals(uploadSettings.uploadOnlyCharging));
		edit.putBoolean("pref_enable_upload_also_roaming", Boolean.TRUE.equals(uploadSettings.uploadAlsoRoaming));
		edit.putString("save_limit", String.valueOf(uploadSettings.saveLimit));
		// commit writes synchronously and returns false on failure; that becomes
		// PreferenceCommitFailedException, which stops the compression update, the restart
		// broadcast and the service start, though the database changes above are already
		// committed.
		if(!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
		
		ImageCompressUtil.setCompressionEnabled(context, uploadSettings.autoUploadEnabled);
		
		Intent broadcast = new Intent(context, AutoUploadStarterReceiver.class);
    	broadcast.setAction("jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_RESTART_AUTO_UPLOAD_SETTING");
		context.sendBroadcast(broadcast);
		
		Intent sIntent = new Intent(context, ScheduleService.class);
		// ContextCompat.startForegroundService calls startForegroundService on API 26 and later
		// and startService below that.
		android.support.v4.content.ContextCompat.startForegroundService(context, sIntent);
	}
	
}
