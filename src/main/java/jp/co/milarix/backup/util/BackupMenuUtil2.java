/*
 * Carries a backup's selection from the menu into the database: it records item counts for
 * standard and plugin app data, per-file rows for images, audio, video and documents, and
 * per-folder group states. Media selections are held in the shared MediaListCache. The apply*State
 * methods change either the cached flags or the app-data tables according to a
 * BackupDataSelectState, and the save*Records and rebuildGroupStates methods then write the cache
 * out under a backup id. The group states that rebuildGroupStates writes are read back by
 * loadGroupStates, so that files which are new since a base backup follow a fully excluded
 * folder's choice. Each of the three AsyncTask subclasses runs one of these sequences off the UI
 * thread and passes an integer result code to an abstract callback.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.schema.DocumentItem;
import jp.co.milarix.backup.schema.FolderBackup;
import jp.co.milarix.backup.schema.ImageItem;
import jp.co.milarix.backup.schema.MediaBackupItems;
import jp.co.milarix.backup.schema.MusicItem;
import jp.co.milarix.backup.schema.ReceiverItem;
import jp.co.milarix.backup.dao.BackupAudioDao;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dao.DocumentDao;
import jp.co.milarix.backup.dao.ImageDao;
import jp.co.milarix.backup.dao.StandardAppDataDao;
import jp.co.milarix.backup.dao.UserAppDataDao;
import jp.co.milarix.backup.dao.VideoDao;
import jp.co.milarix.backup.domain.file.BackupFile;
import jp.co.milarix.backup.domain.file.BackupFileSet;
import jp.co.milarix.backup.domain.file.FileEntrySet;
import jp.co.milarix.backup.domain.usecase.backup.BackupFileCollector;
import jp.co.milarix.backup.dto.BackupAudioDto;
import jp.co.milarix.backup.dto.BackupDocumentDto;
import jp.co.milarix.backup.dto.BackupImageDto;
import jp.co.milarix.backup.dto.BackupVideoDto;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.plugin.PluginContext;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.ApkExtractor;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.CountableExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorFactory;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MediaExtractor;
import jp.co.milarix.backup.process.extractor.MmsExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserAppDataPluginExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionChild;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionGrandChild;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionParent;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.common.StringUtils;

/**
 * Every method of the outer class is static and it keeps no fields; the state it works on lives in
 * MediaListCache and in the SQLiteDatabase each caller passes in.
 */
public class BackupMenuUtil2 {
	/**
	 * Inserts a backup-history row stamped with the current time, the default locale string and 1
	 * or 0 for whether external storage is present, and returns what BackupDao.insert returns; the
	 * constant 2 and the trailing null are passed through unchanged.
	 */
	public static long addBackupHistory(Context context, SQLiteDatabase db, int backupType, String backupName, int backupTypes) {
		return BackupDao.insert(db, backupType, 2,
				backupName, backupTypes, System.currentTimeMillis(),
				Locale.getDefault().toString(), BackupUtils.hasExternalStorage() ? 1 : 0, null);
	}
	
	/**
	 * Writes one t_backup_standard_app_data row per data-type code in the array below, in array
	 * order, so one call adds twelve rows for backupId. Each row carries the label from
	 * ResourceLabelProvider, the count reported by the extractor, and selectedFlag when an
	 * extractor could be created.
	 */
	public static void saveDataTypeCounts(Context context, SQLiteDatabase db, long backupId, int selectedFlag) {
		// Code 11 sits after 3, so rows are inserted in this order rather than in numeric order.
		// Every code here has a case below, so the default branch is reached only if a code is
		// added here without a matching case.
		int[] dataTypes = new int[] {1, 2, 3, 11, 4, 5, 6, 7, 8, 9, 10, 12};
		ResourceLabelProvider labelProvider = new ResourceLabelProvider(context);
		
		for (int dataType : dataTypes) {
			CountableExtractor extractor = null;
			switch (dataType) {
			case 1:
				extractor = ExtractorFactory.create(context, ContactsExtractor.class);
				break;
			case 2:
				extractor = ExtractorFactory.create(context, CallLogsExtractor.class);
				break;
			case 3:
				extractor = ExtractorFactory.create(context, SmsExtractor.class);
				break;
			case 11:
				extractor = ExtractorFactory.create(context, MmsExtractor.class);
				break;
			case 4:
				extractor = ExtractorFactory.create(context, BookmarksExtractor.class);
				break;
			case 5:
				extractor = ExtractorFactory.create(context, SettingsSystemExtractor.class);
				break;
			case 6:
				extractor = ExtractorFactory.create(context, HomeShortcutsExtractor.class);
				break;
			case 7:
				extractor = ExtractorFactory.create(context, AlarmsExtractor.class);
				break;
			case 8:
				extractor = ExtractorFactory.create(context, UserDictionaryExtractor.class);
				break;
			case 10:
				extractor = ExtractorFactory.create(context, MusicPlaylistsExtractor.class);
				// The playlist extractor is cast to MediaExtractor so its volume can be set to
				// "external" before count() runs; the null check keeps the cast away from a
				// creation that returned nothing.
				if (extractor != null) {
					MediaExtractor me = (MediaExtractor)extractor;
					me.setVolume("external");
				}
				break;
			case 9:
				extractor = ExtractorFactory.create(context, CalendarsExtractor.class);
				break;
			case 12:
				extractor = ExtractorFactory.create(context, ApkExtractor.class);
				break;
			default:
				throw new IllegalArgumentException("invalid dataType . [" + dataType + "]");
			}
			
			// The label is looked up even when no extractor exists, so a failed row still carries
			// a display name.
			String displayName = labelProvider.getSystemAppLabel(dataType);
			long count;
			int resultFlag;
			int flag;
			// A null extractor becomes a row with count 0, flag 0 and result flag 1. The queries
			// elsewhere that filter on resultFlag = 0 therefore never copy or count such a row.
			if (extractor != null) {
				count = extractor.count(context);
				flag = selectedFlag;
				resultFlag = 0;
			} else {
				// 抽出できないデータは未選択・失敗として登録する
				count = 0;
				resultFlag = 1;
				flag = 0;
			}
			StandardAppDataDao.insert(db, backupId, dataType, flag, displayName, count, resultFlag);
		}
	}

	/**
	 * Builds fresh standard-app rows for backupId with every extractable type selected. It then
	 * copies each selection flag from the base backup's successful rows onto the new row with the
	 * same data type. Types that are absent or failed in the base keep flag 1. Both steps share
	 * one transaction, so an exception rolls back the inserted rows as well as the copied flags.
	 */
	private static void updateStandardAppSelection(Context context, SQLiteDatabase db, long backupId, long baseBackupId) {
		db.beginTransaction();
		try {
			// 標準アプリデータ
			saveDataTypeCounts(context, db, backupId, 1);
			Cursor cursor = null;
			try {
				cursor = db.query("t_backup_standard_app_data", null, BackupCategory.backupId.name
						+ " = ? and " + BackupCategory.resultFlag.name + " = ? ",
						new String[] { String.valueOf(baseBackupId), String.valueOf(0) }, null, null, null);
				while (cursor.moveToNext()) {
					// Columns are read by position (2 for data type, 3 for selected flag) because
					// the query selects all columns, so this depends on the table's column order.
					int dataType = cursor.getInt(2);
					int selectedFlag = cursor.getInt(3);
					ContentValues values = new ContentValues();
					values.put(BackupCategory.selectedFlag.name, selectedFlag);

					// Only rows of the new backup are updated. A data type that exists in the base
					// but was not inserted above matches no row and has no effect.
					db.update("t_backup_standard_app_data", values, BackupCategory.backupId.name + " = ? and "
							+ BackupCategory.dataType.name + " = ? ", new String[] { String.valueOf(backupId),
							String.valueOf(dataType) });
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Asks PluginContext.queryStartReceivers for plugins and inserts a t_backup_user_app_data row,
	 * with result flag 0 and the given selection flag, for each plugin whose extractor can be
	 * created and reports a positive count. Plugins with no extractor, or with a count of zero or
	 * less, get no row at all; standard app data instead records such failures.
	 */
	public static void saveUserAppCounts(Context context, SQLiteDatabase db, long backupId, int selectPackageFlag) {
		PackageManager packageManager = context.getPackageManager();

		PluginContext pluginContext = new PluginContext(context);
		List<ResolveInfo> plugins = pluginContext.queryStartReceivers();
		for (ResolveInfo plugin : plugins) {
			String packageName = plugin.activityInfo.packageName;
			String receiver = plugin.activityInfo.name;
			// The row's display name is the application's label from PackageManager, not the
			// receiver class name stored beside it.
			String displayName = plugin.activityInfo.applicationInfo.loadLabel(packageManager).toString();

			UserAppDataPluginExtractor extractor = ExtractorFactory.create(context,
					UserAppDataPluginExtractor.class, packageName);
			if (extractor != null) {
				// The package name is set on the extractor as well as passed to the factory,
				// before count() is asked for.
				extractor.setPackageName(packageName);
				long count = extractor.count(context);
				if (0 < count) {
					UserAppDataDao.insert(db, backupId, packageName, receiver, selectPackageFlag,
							displayName, count, 0);
				}
			}
		}
	}

	/**
	 * Same two-step scheme as updateStandardAppSelection: it inserts selected rows for every
	 * plugin that has data, then copies each flag from the base backup's successful rows, matched
	 * by package name, all in one transaction.
	 */
	private static void updateUserAppSelection(Context context, SQLiteDatabase db, long backupId, long baseBackupId) {
		db.beginTransaction();
		try {
			// ユーザアプリデータ
			saveUserAppCounts(context, db, backupId, 1);
			Cursor cursor = null;
			try {
				cursor = db.query("t_backup_user_app_data", null, ReceiverItem.backupId.name
						+ " = ? and " + ReceiverItem.resultFlag.name + " = ? ",
						new String[] { String.valueOf(baseBackupId), String.valueOf(0) }, null, null, null);
				while (cursor.moveToNext()) {
					// The selected flag is read by position 4 while the package name is looked up
					// by column name; the position depends on the table's column order.
					int selectedFlag = cursor.getInt(4);
					ContentValues values = new ContentValues();
					values.put(ReceiverItem.selectedFlag.name, selectedFlag);

					db.update("t_backup_user_app_data", values, ReceiverItem.backupId.name + " = ? and "
							+ ReceiverItem.packageName.name + " = ? ",
							new String[] { String.valueOf(backupId),
							cursor.getString(cursor.getColumnIndex(ReceiverItem.packageName.name)) });
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Restores per-file image selection from a base backup with a merge join. The images are
	 * freshly listed with 1 as the selection argument, and the base backup's t_backup_image rows
	 * are walked beside them in ascending path order. The walk matches items correctly only if
	 * listImages returns them sorted by getName in the same order the query's "asc" sorts paths.
	 */
	private static void applyImageSelection(Context context, SQLiteDatabase db, long baseBackupId) {
		ArrayList<BackupItemInfo> imageList = MediaListCache.listImages(context, 1);
		Cursor cursor = null;
		try {
			cursor = db.query("t_backup_image", null,
					ImageItem.backupId.name + " = ? ",
					new String[] {String.valueOf(baseBackupId)},
					null, null, ImageItem.imagePath.name + " asc");
			// Group type 3 is the value rebuildGroupStates gives image groups, so this map holds
			// the folder states saved with the base backup for images.
			HashMap<String, Integer> grpstates = loadGroupStates(db, baseBackupId, 3);
			int i = 0;
			// If the base backup has no image rows, the merge is skipped and every item goes to
			// the trailing loop, where only the group-state rule applies.
			if (cursor.moveToNext()) {
				while (i < imageList.size()) {
					// Worked example: list a, b, d against rows b, c, d. a < b marks a as new and
					// applies the group rule; b = b copies the stored flag; d > c advances only
					// the cursor; then d = d copies the flag.
					int c = imageList.get(i).getName().compareTo(cursor.getString(cursor.getColumnIndex(ImageItem.imagePath.name)));
					if (c == 0) {
						imageList.get(i).setRowType(
							cursor.getInt(cursor.getColumnIndex(ImageItem.selectedFlag.name)));
						i++;
						if (!cursor.moveToNext()) {
							break;
						}
					} else if (c < 1) {
						//new item
						Integer state = grpstates.get(imageList.get(i).getDetails());
						// A new file gets flag 0 only when its group, keyed by getDetails, was
						// saved with state 2, the all-excluded state. In every other case it keeps
						// the flag it was listed with.
						if (state != null && state == 2) {
							imageList.get(i).setRowType(0);
						}
						i++;
					} else {
						//removed item
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
			}
			// Items left after the cursor ran out, or all items when there were no rows, are new
			// relative to the base backup and get only the group rule.
			for (; i < imageList.size(); i++) {
				//new item
				Integer state = grpstates.get(imageList.get(i).getDetails());
				if (state != null && state == 2) {
					imageList.get(i).setRowType(0);
				}
			}
			// The merged list replaces the cache, so later calls to saveImageRecords and
			// rebuildGroupStates see these flags.
			MediaListCache.setImages(imageList);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The same merge as applyImageSelection, applied to videos. Items are matched by getFileId
	 * against the video path column, the flag is kept through setErrorCode, and groups use type 5
	 * keyed by getRemoteUrl.
	 */
	private static void applyVideoSelection(Context context, SQLiteDatabase db, long baseBackupId) {
		ArrayList<UploadTaskInfo> videoList = MediaListCache.listVideos(context, 1);
		Cursor cursor = null;
		try {
			cursor = db.query("t_backup_video", null,
					MediaBackupItems.BACKUP_ID.name + " = ? ",
					new String[] {String.valueOf(baseBackupId)},
					null, null, MediaBackupItems.VIDEO_PATH.name + " asc");
			HashMap<String, Integer> grpstates = loadGroupStates(db, baseBackupId, 5);
			int i = 0;
			if (cursor.moveToNext()) {
				while (i < videoList.size()) {
					// String order of getFileId must match the query's ascending path order for
					// the merge to pair items and rows.
					int c = videoList.get(i).getFileId().compareTo(cursor.getString(cursor.getColumnIndex(MediaBackupItems.VIDEO_PATH.name)));
					if (c == 0) {
						videoList.get(i).setErrorCode(
							cursor.getInt(cursor.getColumnIndex(MediaBackupItems.SELECTED_FLAG.name)));
						i++;
						if (!cursor.moveToNext()) {
							break;
						}
					} else if (c < 1) {
						//new item
						Integer state = grpstates.get(videoList.get(i).getRemoteUrl());
						// A video not found in the base backup gets flag 0 only if its
						// getRemoteUrl group was stored as all-excluded (2).
						if (state != null && state == 2) {
							videoList.get(i).setErrorCode(0);
						}
						i++;
					} else {
						//removed item
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
			}
			for (; i < videoList.size(); i++) {
				//new item
				Integer state = grpstates.get(videoList.get(i).getRemoteUrl());
				if (state != null && state == 2) {
					videoList.get(i).setErrorCode(0);
				}
			}
			MediaListCache.setVideos(videoList);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Audio version of the merge. Items are matched by getFileId, the flag is kept through
	 * setErrorCode, and groups use type 4 keyed by getRemoteFolder, which is also the key
	 * rebuildGroupStates stores for audio groups.
	 */
	private static void applyAudioSelection(Context context, SQLiteDatabase db, long baseBackupId) {
		ArrayList<UploadTaskState> audioList = MediaListCache.listAudio(context, 1);
		Cursor cursor = null;
		try {
			cursor = db.query("t_backup_audio", null,
					MusicItem.backupId.name + " = ? ",
					new String[] {String.valueOf(baseBackupId)},
					null, null, MusicItem.audioPath.name + " asc");
			HashMap<String, Integer> grpstates = loadGroupStates(db, baseBackupId, 4);
			int i = 0;
			if (cursor.moveToNext()) {
				while (i < audioList.size()) {
					int c = audioList.get(i).getFileId().compareTo(cursor.getString(cursor.getColumnIndex(MusicItem.audioPath.name)));
					if (c == 0) {
						audioList.get(i).setErrorCode(
							cursor.getInt(cursor.getColumnIndex(MusicItem.selectedFlag.name)));
						i++;
						if (!cursor.moveToNext()) {
							break;
						}
					} else if (c < 1) {
						//new item
						Integer state = grpstates.get(audioList.get(i).getRemoteFolder());
						// A new audio file is cleared only when its remote-folder group was saved
						// as state 2; otherwise its listed flag stays.
						if (state != null && state == 2) {
							audioList.get(i).setErrorCode(0);
						}
						i++;
					} else {
						//removed item
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
			}
			for (; i < audioList.size(); i++) {
				//new item
				Integer state = grpstates.get(audioList.get(i).getRemoteFolder());
				if (state != null && state == 2) {
					audioList.get(i).setErrorCode(0);
				}
			}
			MediaListCache.setAudio(audioList);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Document version of the merge. Items are matched by getPath against the document path
	 * column, the flag is kept through setStatus, and groups use type 7 keyed by getParentPath.
	 */
	private static void applyDocumentSelection(Context context, SQLiteDatabase db, long baseBackupId) {
		ArrayList<DocumentInfo> documentList = MediaListCache.listDocuments(context, 1);
		Cursor cursor = null;
		try {
			cursor = db.query("t_backup_document", null,
					DocumentItem.backupId.name + " = ? ",
					new String[] {String.valueOf(baseBackupId)},
					null, null, DocumentItem.documentPath.name + " asc");
			HashMap<String, Integer> grpstates = loadGroupStates(db, baseBackupId, 7);
			int i = 0;
			if (cursor.moveToNext()) {
				while (i < documentList.size()) {
					int c = documentList.get(i).getPath().compareTo(cursor.getString(cursor.getColumnIndex(DocumentItem.documentPath.name)));
					if (c == 0) {
						documentList.get(i).setStatus(
							cursor.getInt(cursor.getColumnIndex(DocumentItem.selectedFlag.name)));
						i++;
						if (!cursor.moveToNext()) {
							break;
						}
					} else if (c < 1) {
						//new item
						Integer state = grpstates.get(documentList.get(i).getParentPath());
						// A new document is cleared only when its parent-path group was saved as
						// state 2.
						if (state != null && state == 2) {
							documentList.get(i).setStatus(0);
						}
						i++;
					} else {
						//removed item
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
			}
			for (; i < documentList.size(); i++) {
				//new item
				Integer state = grpstates.get(documentList.get(i).getParentPath());
				if (state != null && state == 2) {
					documentList.get(i).setStatus(0);
				}
			}
			MediaListCache.setDocuments(documentList);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns a map from folder path to state for one backup and group type, or an empty map when
	 * none are stored. If two rows share a path, the later row read wins because put overwrites.
	 * The states are the 1, 2 or 3 written by rebuildGroupStates.
	 */
	private static HashMap<String, Integer> loadGroupStates(
			SQLiteDatabase db, long baseBackupId, int groupType) {
		Cursor cursor = null;
		try {
			cursor = db.query("t_backup_group_state", null, 
				FolderBackup.backupId.name+" = ? and "+FolderBackup.groupType.name+" = ?", 
				new String[]{String.valueOf(baseBackupId), String.valueOf(groupType)}, null, null, null);
			HashMap<String, Integer> grpstates = new HashMap<String, Integer>();
			while (cursor.moveToNext()) {
				grpstates.put(cursor.getString(cursor.getColumnIndex(FolderBackup.folderPath.name)),
						cursor.getInt(cursor.getColumnIndex(FolderBackup.state.name)));
			}
			return grpstates;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Inserts one t_backup_image row per cached image under backupId on the "external" volume.
	 * Each row carries the image's row id, its row type (which applyImageSelection fills from the
	 * selected-flag column), the created-at value, the summary and the path. The image cache must
	 * be loaded before this is called.
	 */
	public static void saveImageRecords(SQLiteDatabase db, long backupId) {
		for (BackupItemInfo image : MediaListCache.getImages()) {
			String displayName = image.getLabel();
			String path = image.getName();
			String fname = MediaListCache.pickFileName(displayName, path);
			// TextUtils.isEmpty treats null and "" alike, so an image whose file name cannot be
			// picked is skipped without a row.
			if (TextUtils.isEmpty(fname)) {
				continue;
			}
			
			ImageDao.insert(db, backupId, "external", image.getRowId(), image.getRowType(),
					fname, image.getCreatedAt(), image.getSummary(), path);
		}
	}
	
	/**
	 * Audio counterpart of saveImageRecords. It passes getUploadState, getErrorCode (the value the
	 * apply methods use as the selection flag), the size, hash, remote name and remote folder
	 * along with the name and path.
	 */
	public static void saveAudioRecords(SQLiteDatabase db, long backupId) {
		for (UploadTaskState audio : MediaListCache.getAudio()) {
			String displayName = audio.getFilePath();
			String path = audio.getFileId();
			String fname = MediaListCache.pickFileName(displayName, path);
			if (TextUtils.isEmpty(fname)) {
				continue;
			}
			
			BackupAudioDao.insert(db, backupId, "external", audio.getUploadState(), audio.getErrorCode(),
					fname, audio.getFileSize(), audio.getFileHash(), audio.getRemoteName(), audio.getRemoteFolder(), path);
		}
	}
	
	/**
	 * Video counterpart: like audio, the selection flag travels in getErrorCode, and the remote
	 * folder, name and owner are stored with each row.
	 */
	public static void saveVideoRecords(SQLiteDatabase db, long backupId) {
		for (UploadTaskInfo video : MediaListCache.getVideos()) {
			String displayName = video.getFilePath();
			String path = video.getFileId();
			String fname = MediaListCache.pickFileName(displayName, path);
			if (TextUtils.isEmpty(fname)) {
				continue;
			}
			
			VideoDao.insert(db, backupId, "external", video.getUploadState(), video.getErrorCode(),
					fname, video.getFileSize(), video.getFileHash(),
					video.getRemoteFolder(), video.getRemoteName(), video.getRemoteOwner(), path);
		}
	}
	
	/**
	 * Document counterpart. The value handed to pickFileName as the display name is getMimeType,
	 * and both the file name and MIME type pass through StringUtils.nullToEmpty before the insert.
	 */
	public static void saveDocumentRecords(SQLiteDatabase db, long backupId) {
		for (DocumentInfo document : MediaListCache.getDocuments()) {
			String displayName = document.getMimeType();
			String path = document.getPath();
			String fname = MediaListCache.pickFileName(displayName, path);
			if (TextUtils.isEmpty(fname)) {
				continue;
			}
			
			DocumentDao.insert(db, backupId, "external", document.getKind(), document.getStatus(),
					StringUtils.nullToEmpty(fname), document.getLastModified(), StringUtils.nullToEmpty(document.getMimeType()),
					path);
		}
	}

	/**
	 * Recomputes per-folder selection summaries for a backup from the four media caches. It
	 * deletes the backup's old group-state rows, builds one parent per media type, and sorts every
	 * cached item into a child group: the parent directory for images, video and documents, and
	 * the remote folder for audio. It then writes one row per group. Because it reads the caches,
	 * it has to run after they hold the final flags; both tasks here call it right after the
	 * save*Records calls.
	 */
	public static void rebuildGroupStates(Context context, SQLiteDatabase db, long backupId) {
		// 既存のグループ状態一覧を削除、再構築する
		db.delete("t_backup_group_state", FolderBackup.backupId.name + " = ?",
				new String[] { String.valueOf(backupId) });
		
		// Each MatrixCursor gets exactly one row describing a media type (group types 3, 4, 5 and
		// 7), which is copied field by field into a SelectionParent with selected 0 and count 0.
		String[] columns = new String[]{"_id", 
				"group_type", 
				"row_type", 
				"selected", 
				"display_name",
				"resultFlag", 
				"etc1", 
				"etc2", 
				"size"};
		MatrixCursor pictureCursor = new MatrixCursor(columns);
		MatrixCursor audioCursor = new MatrixCursor(columns);
		MatrixCursor videoCursor = new MatrixCursor(columns);
		MatrixCursor documentCursor = new MatrixCursor(columns);
		// The parents stay null unless their cursor row is read successfully inside the try block
		// below.
		SelectionParent pictureParent = null;
		SelectionParent audioParent = null;
		SelectionParent videoParent = null;
		SelectionParent documentParent = null;
		try {
			pictureCursor.addRow(new Object[] {1, 3,
					1, 0,
					context.getString(R.string.label_image_data), 0, null, null, 0});
			audioCursor.addRow(new Object[] {1, 4,
					1, 0,
					context.getString(R.string.label_audio_data), 0, null, null, 0});
			videoCursor.addRow(new Object[] {1, 5,
					1, 0,
					context.getString(R.string.label_video_data), 0, null, null, 0});
			documentCursor.addRow(new Object[] {1, 7,
					1, 0,
					context.getString(R.string.label_document_data), 0, null, null, 0});

			if(pictureCursor.moveToFirst()) {
				pictureParent = new SelectionParent();
				pictureParent.id = pictureCursor.getString(0);
				pictureParent.groupType = pictureCursor.getInt(1);
				pictureParent.rowType = pictureCursor.getString(2);
				pictureParent.selected = pictureCursor.getInt(3);
				pictureParent.displayName = pictureCursor.getString(4);
				pictureParent.resultFlag = pictureCursor.getInt(5);
				pictureParent.etc1 = pictureCursor.getString(6);
				pictureParent.etc2 = pictureCursor.getString(7);
				pictureParent.count = pictureCursor.getInt(8);
			}

			if(audioCursor.moveToFirst()) {
				audioParent = new SelectionParent();
				audioParent.id = audioCursor.getString(0);
				audioParent.groupType = audioCursor.getInt(1);
				audioParent.rowType = audioCursor.getString(2);
				audioParent.selected = audioCursor.getInt(3);
				audioParent.displayName = audioCursor.getString(4);
				audioParent.resultFlag = audioCursor.getInt(5);
				audioParent.etc1 = audioCursor.getString(6);
				audioParent.etc2 = audioCursor.getString(7);
				audioParent.count = audioCursor.getInt(8);
			}

			if(videoCursor.moveToFirst()) {
				videoParent = new SelectionParent();
				videoParent.id = videoCursor.getString(0);
				videoParent.groupType = videoCursor.getInt(1);
				videoParent.rowType = videoCursor.getString(2);
				videoParent.selected = videoCursor.getInt(3);
				videoParent.displayName = videoCursor.getString(4);
				videoParent.resultFlag = videoCursor.getInt(5);
				videoParent.etc1 = videoCursor.getString(6);
				videoParent.etc2 = videoCursor.getString(7);
				videoParent.count = videoCursor.getInt(8);
			}

			if(documentCursor.moveToFirst()) {
				documentParent = new SelectionParent();
				documentParent.id = documentCursor.getString(0);
				documentParent.groupType = documentCursor.getInt(1);
				documentParent.rowType = documentCursor.getString(2);
				documentParent.selected = documentCursor.getInt(3);
				documentParent.displayName = documentCursor.getString(4);
				documentParent.resultFlag = documentCursor.getInt(5);
				documentParent.etc1 = documentCursor.getString(6);
				documentParent.etc2 = documentCursor.getString(7);
				documentParent.count = documentCursor.getInt(8);
			}
		} catch (Exception e) {
			// 失敗した場合は以降のグループを null のままにする
		} finally {
			// The cursors only serve to fill the parents and are closed before any grouping
			// starts.
			pictureCursor.close();
			audioCursor.close();
			videoCursor.close();
			documentCursor.close();
		}

		ArrayList<BackupItemInfo> imageList = MediaListCache.getImages();
		BackupItemInfo item;
		// Child ids count from 1 separately for each media type, so they are unique only within
		// one type.
		int imageCount = 1;
		for (int i = 0; i < imageList.size(); i++) {
			item = imageList.get(i);
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(imageCount++);
			child.groupType = 3;
			child.rowType = String.valueOf(2);
			child.selected = item.getRowType();
			child.displayName = item.getLabel();
			child.resultFlag = 0;
			child.path = item.getName();
			child.mediaId = Integer.toString(item.getRowId());
			
			// The created-at value, narrowed to int, is used as both the child's count and size,
			// and it is what adds to the group's and the parent's size below.
			child.count = (int) item.getCreatedAt();
			child.size = child.count;
			// Groups are found by a linear scan, so sorting n items into g folders costs about n
			// times g path comparisons.
			List<SelectionChild> grpLst = pictureParent.children;
			if (grpLst.size() != 0) {
				boolean checkType = false;
				for (SelectionChild grp : grpLst) {
					// Example: /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg share the parent
					// /sdcard/DCIM; the first creates that group, and the second finds it here and
					// raises its count to 2.
					File f = new File(child.path);
					// A path with no parent directory matches no group and, in the branch below,
					// creates none, so it is left out of the group-state rows.
					if (f.getParentFile() != null) {
						if (f.getParentFile().getAbsolutePath().equals(grp.path)) {
							grp.size += child.size;
							grp.count++;
							pictureParent.size += child.size;
							pictureParent.count++;
							grp.grandChildren.add(new SelectionGrandChild(child));
							checkType = true;
							break;
						}
					}
				}
				// No existing group matched, so a new one is created for this parent directory.
				// Its id comes from the object's hashCode and its display name is the directory's
				// last segment.
				if (!checkType) {
					File f = new File(child.path);
					if (f.getParentFile() != null) {
						SelectionChild selectChild = new SelectionChild();
						selectChild.id = String.valueOf(selectChild.hashCode());
						selectChild.groupType = child.groupType;
						selectChild.path = f.getParentFile().getAbsolutePath();
						selectChild.displayName = f.getParentFile().getName();
						selectChild.folderPath = f.getParentFile().getAbsolutePath();
						grpLst.add(selectChild);
						selectChild.size += child.size;
						selectChild.count++;
						pictureParent.size += child.size;
						pictureParent.count++;
						selectChild.grandChildren.add(new SelectionGrandChild(child));
					}
				}
			} else {
				// First item of this type: there is nothing to scan yet, so the group is created
				// the same way as above.
				File f = new File(child.path);
				if (f.getParentFile() != null) {
					SelectionChild selectChild = new SelectionChild();
					selectChild.id = String.valueOf(selectChild.hashCode());
					selectChild.groupType = child.groupType;
					selectChild.path = f.getParentFile().getAbsolutePath();
					selectChild.displayName = f.getParentFile().getName();
					selectChild.folderPath = f.getParentFile().getAbsolutePath();
					grpLst.add(selectChild);
					selectChild.size += child.size;
					selectChild.count++;
					pictureParent.size += child.size;
					pictureParent.count++;
					selectChild.grandChildren.add(new SelectionGrandChild(child));
				}
			}
		}

		ArrayList<UploadTaskState> audioList = MediaListCache.getAudio();
		int audioCount = 1;
		for (int i = 0; i < audioList.size(); i++) {
			UploadTaskState item2 = audioList.get(i);
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(audioCount++);
			child.groupType = 4;
			child.rowType = String.valueOf(2);
			// The audio child's selected value is getErrorCode, the field the audio apply methods
			// use as the flag.
			child.selected = item2.getErrorCode();
			child.displayName = item2.getFilePath();
			child.resultFlag = 0;
			child.path = item2.getFileId();
			child.mediaId = Integer.toString(item2.getUploadState());
			child.groupKey = item2.getRemoteFolder();
			
			child.count = (int) item2.getFileSize();
			child.size = child.count;
			
			// 音声はフォルダではなくグループキーでまとめる
			List<SelectionChild> grpLst = audioParent.children;
			if (grpLst.size() != 0) {
				boolean checkType = false;
				for (SelectionChild grp : grpLst) {
					if (child.groupKey != null) {
						if (child.groupKey.equals(grp.path)) {
							grp.grandChildren.add(new SelectionGrandChild(child));
							grp.size += child.size;
							grp.count++;
							audioParent.size += child.size;
							audioParent.count++;
							checkType = true;
							break;
						}
					}
				}
				if (!checkType) {
					if (child.groupKey != null) {

						SelectionChild selectChild = new SelectionChild();
						selectChild.id = String.valueOf(selectChild.hashCode());
						selectChild.groupType = child.groupType;
						// For audio the group key serves as path, display name and folder path
						// alike, so the stored folder path is the remote-folder string that
						// applyAudioSelection looks up.
						selectChild.path = child.groupKey;
						selectChild.displayName = selectChild.path;
						selectChild.folderPath = selectChild.path;
						grpLst.add(selectChild);
						selectChild.size += child.size;
						selectChild.count++;
						audioParent.size += child.size;
						audioParent.count++;
						selectChild.grandChildren.add(new SelectionGrandChild(child));
					}
				}
			} else if (child.groupKey != null) {
				SelectionChild selectChild = new SelectionChild();
				selectChild.id = String.valueOf(selectChild.hashCode());
				selectChild.groupType = child.groupType;
				selectChild.path = child.groupKey;
				selectChild.displayName = selectChild.path;
				selectChild.folderPath = selectChild.path;
				grpLst.add(selectChild);
				selectChild.size += child.size;
				selectChild.count++;
				audioParent.size += child.size;
				audioParent.count++;
				selectChild.grandChildren.add(new SelectionGrandChild(child));
			}
		}

		// Video grouping follows the image loop, with the file size narrowed to int as count and
		// size and the upload state as the media id.
		ArrayList<UploadTaskInfo> videoList = MediaListCache.getVideos();
		int videoCount = 1;
		for (int i = 0; i < videoList.size(); i++) {
			UploadTaskInfo item2 = videoList.get(i);
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(videoCount++);
			child.groupType = 5;
			child.rowType = String.valueOf(2);
			child.selected = item2.getErrorCode();
			child.displayName = item2.getFilePath();
			child.resultFlag = 0;
			child.path = item2.getFileId();
			child.mediaId = Integer.toString(item2.getUploadState());
			
			child.count = (int) item2.getFileSize();
			child.size = child.count;
			List<SelectionChild> grpLst = videoParent.children;
			if (grpLst.size() != 0) {
				boolean checkType = false;
				for (SelectionChild grp : grpLst) {
					File f = new File(child.path);
					if (f.getParentFile() != null) {
						if (f.getParentFile().getAbsolutePath().equals(grp.path)) {
							grp.size += child.size;
							grp.count++;
							videoParent.size += child.size;
							videoParent.count++;
							grp.grandChildren.add(new SelectionGrandChild(child));
							checkType = true;
							break;
						}
					}
				}
				if (!checkType) {
					File f = new File(child.path);
					if (f.getParentFile() != null) {
						SelectionChild selectChild = new SelectionChild();
						selectChild.id = String.valueOf(selectChild.hashCode());
						selectChild.groupType = child.groupType;
						selectChild.path = f.getParentFile().getAbsolutePath();
						selectChild.displayName = f.getParentFile().getName();
						selectChild.folderPath = f.getParentFile().getAbsolutePath();
						grpLst.add(selectChild);
						selectChild.size += child.size;
						selectChild.count++;
						videoParent.size += child.size;
						videoParent.count++;
						selectChild.grandChildren.add(new SelectionGrandChild(child));
					}
				}
			} else {
				File f = new File(child.path);
				if (f.getParentFile() != null) {
					SelectionChild selectChild = new SelectionChild();
					selectChild.id = String.valueOf(selectChild.hashCode());
					selectChild.groupType = child.groupType;
					selectChild.path = f.getParentFile().getAbsolutePath();
					selectChild.displayName = f.getParentFile().getName();
					selectChild.folderPath = f.getParentFile().getAbsolutePath();
					grpLst.add(selectChild);
					selectChild.size += child.size;
					selectChild.count++;
					videoParent.size += child.size;
					videoParent.count++;
					selectChild.grandChildren.add(new SelectionGrandChild(child));
				}
			}
		}

		// Document grouping follows the image loop; the last-modified value narrowed to int serves
		// as count and size, and the kind becomes the media id.
		ArrayList<DocumentInfo> documentList = MediaListCache.getDocuments();
		int documentCount = 1;
		for (int i = 0; i < documentList.size(); i++) {
			DocumentInfo item2 = documentList.get(i);
			SelectionChild child = new SelectionChild();
			child.id = String.valueOf(documentCount++);
			child.groupType = 7;
			child.rowType = String.valueOf(2);
			child.selected = item2.getStatus();
			child.displayName = item2.getMimeType();
			child.resultFlag = 0;
			child.path = item2.getPath();
			child.mediaId = Integer.toString(item2.getKind());
			
			child.count = (int) item2.getLastModified();
			child.size = child.count;

			List<SelectionChild> grpLst = documentParent.children;
			if (grpLst.size() != 0) {
				boolean checkType = false;
				for (SelectionChild grp : grpLst) {
					File f = new File(child.path);
					if (f.getParentFile() != null) {
						if (f.getParentFile().getAbsolutePath().equals(grp.path)) {
							grp.size += child.size;
							grp.count++;
							documentParent.size += child.size;
							documentParent.count++;
							grp.grandChildren.add(new SelectionGrandChild(child));
							checkType = true;
							break;
						}
					}
				}
				if (!checkType) {
					File f = new File(child.path);
					if (f.getParentFile() != null) {
						SelectionChild selectChild = new SelectionChild();
						selectChild.id = String.valueOf(selectChild.hashCode());
						selectChild.groupType = child.groupType;
						selectChild.path = f.getParentFile().getAbsolutePath();
						selectChild.displayName = f.getParentFile().getName();
						selectChild.folderPath = f.getParentFile().getAbsolutePath();
						grpLst.add(selectChild);
						selectChild.size += child.size;
						selectChild.count++;
						documentParent.size += child.size;
						documentParent.count++;
						selectChild.grandChildren.add(new SelectionGrandChild(child));
					}
				}
			} else {
				File f = new File(child.path);
				if (f.getParentFile() != null) {
					SelectionChild selectChild = new SelectionChild();
					selectChild.id = String.valueOf(selectChild.hashCode());
					selectChild.groupType = child.groupType;
					selectChild.path = f.getParentFile().getAbsolutePath();
					selectChild.displayName = f.getParentFile().getName();
					selectChild.folderPath = f.getParentFile().getAbsolutePath();
					grpLst.add(selectChild);
					selectChild.size += child.size;
					selectChild.count++;
					documentParent.size += child.size;
					documentParent.count++;
					selectChild.grandChildren.add(new SelectionGrandChild(child));
				}
			}
		}
		
		// Writes one row per picture group with the folder path, group type 3 and a state taken
		// from its children. isAllIncluded is checked before isAllExcluded, so if both held the
		// row would get 1.
		for (SelectionChild group : pictureParent.children) {
			ContentValues value = new ContentValues();
			value.put(FolderBackup.backupId.name, backupId);
			value.put(FolderBackup.folderPath.name, group.folderPath);
			Log.d("BackupMenuUtil2", (group.folderPath != null ? group.folderPath : ""));
			value.put(FolderBackup.groupType.name, group.groupType);
			
			if (group.isAllIncluded()) {
				value.put(FolderBackup.state.name, 1);
			} else if (group.isAllExcluded()) {
				// State 2 is the value the apply*Selection methods test when they decide the flag
				// of a file that is new since this backup.
				value.put(FolderBackup.state.name, 2);
			} else {
				value.put(FolderBackup.state.name, 3);
			}
			Log.d("BackupMenuUtil2", "BackupGroupState = "+value.getAsString(FolderBackup.state.name));
			db.insert("t_backup_group_state", null, value);
		}
		
		// Audio groups are written the same way, with group type 4 and the remote folder as the
		// path.
		for (SelectionChild group : audioParent.children) {
			ContentValues value = new ContentValues();
			value.put(FolderBackup.backupId.name, backupId);
			value.put(FolderBackup.folderPath.name, group.folderPath);
			Log.d("BackupMenuUtil2", (group.folderPath != null ? group.folderPath : ""));
			value.put(FolderBackup.groupType.name, group.groupType);
			
			if (group.isAllIncluded()) {
				value.put(FolderBackup.state.name, 1);
			} else if (group.isAllExcluded()) {
				value.put(FolderBackup.state.name, 2);
			} else {
				value.put(FolderBackup.state.name, 3);
			}
			Log.d("BackupMenuUtil2", "BackupGroupState = "+value.getAsString(FolderBackup.state.name));
			db.insert("t_backup_group_state", null, value);
		}
		
		// Video groups are written with group type 5 and their parent directory as the path.
		for (SelectionChild group : videoParent.children) {
			ContentValues value = new ContentValues();
			value.put(FolderBackup.backupId.name, backupId);
			value.put(FolderBackup.folderPath.name, group.folderPath);
			Log.d("BackupMenuUtil2", (group.folderPath != null ? group.folderPath : ""));
			value.put(FolderBackup.groupType.name, group.groupType);
			
			if (group.isAllIncluded()) {
				value.put(FolderBackup.state.name, 1);
			} else if (group.isAllExcluded()) {
				value.put(FolderBackup.state.name, 2);
			} else {
				value.put(FolderBackup.state.name, 3);
			}
			Log.d("BackupMenuUtil2", "BackupGroupState = "+value.getAsString(FolderBackup.state.name));
			db.insert("t_backup_group_state", null, value);
		}
		
		// Document groups are written with group type 7 and their parent directory as the path.
		for (SelectionChild group : documentParent.children) {
			ContentValues value = new ContentValues();
			value.put(FolderBackup.backupId.name, backupId);
			value.put(FolderBackup.folderPath.name, group.folderPath);
			Log.d("BackupMenuUtil2", (group.folderPath != null ? group.folderPath : ""));
			value.put(FolderBackup.groupType.name, group.groupType);
			
			if (group.isAllIncluded()) {
				value.put(FolderBackup.state.name, 1);
			} else if (group.isAllExcluded()) {
				value.put(FolderBackup.state.name, 2);
			} else {
				value.put(FolderBackup.state.name, 3);
			}
			Log.d("BackupMenuUtil2", "BackupGroupState = "+value.getAsString(FolderBackup.state.name));
			db.insert("t_backup_group_state", null, value);
		}
	}

	/**
	 * 標準アプリデータの選択状態を適用する。
	 *
	 * @param context       コンテキスト
	 * @param db            DBのインスタンス
	 * @param backupId      適用先のバックアップ履歴ID
	 * @param baseBackupId  適用元のバックアップ履歴ID
	 * @param displayState  標準アプリデータの選択状態
	 * @return 新しい標準アプリデータの選択状態
	 */
	public static BackupDataSelectState applyStandardAppState(Context context,
	                                                          SQLiteDatabase db,
	                                                          long backupId,
	                                                          Long baseBackupId,
	                                                          BackupDataSelectState displayState) {
		// A skipped state leaves the tables untouched and returns null, which SelectionApplyTask
		// reads as "keep the stored state".
		if (displayState.isSkipped()) {
			return null;
		}

		// Type 0 maps to selection flag 1 and type 1 to flag 0, matching getSelectionStatus, where
		// 0 is all selected and 1 is none. Type 2, the partly selected case, is accepted only with
		// action 3 and copies flags from the base backup.
		int newType = displayState.getType();

		int action = displayState.getAction();
		switch (newType) {
		case 0:
		case 1:
			int selectedFlag = 0;
			if (newType == 0) {
				selectedFlag = 1;
			}
			// Action 3 creates the rows afresh through saveDataTypeCounts with the chosen flag.
			// Any other action only rewrites the flag on this backup's existing successful rows,
			// so failed rows (resultFlag 1) keep flag 0.
			if (action == 3) {
				saveDataTypeCounts(context, db, backupId, selectedFlag);
			} else {
				ContentValues values = new ContentValues();
				values.put(BackupCategory.selectedFlag.name, selectedFlag);
				db.update("t_backup_standard_app_data", values,
						BackupCategory.backupId.name + " = ? AND " +
								BackupCategory.resultFlag.name + " = ?",
						new String[] { Long.toString(backupId), Integer.toString(0) });
			}
			break;
		case 2:
			switch (action) {
			case 3:
				// baseBackupId is unboxed from Long here, so it must not be null when type 2 is
				// applied.
				updateStandardAppSelection(context, db, backupId, baseBackupId);
				break;
			default:
				throw new IllegalStateException(String.valueOf(displayState));
			}
			break;
		default:
			throw new IllegalStateException(String.valueOf(displayState));
		}

		// The returned state is built with the new type for both constructor arguments.
		return new BackupDataSelectState(newType, newType);
	}

	/**
	 * 画像データの選択状態を適用する。
	 *
	 * @param context       コンテキスト
	 * @param db            DBのインスタンス
	 * @param baseBackupId  適用元のバックアップ履歴ID
	 * @param displayState  画像データの選択状態
	 * @return 新しい画像データの選択状態
	 */
	public static BackupDataSelectState applyImageState(Context context,
	                                                    SQLiteDatabase db,
	                                                    Long baseBackupId,
	                                                    BackupDataSelectState displayState) {
		// The cache check comes before the skip check, so even a skipped state throws
		// OnMemoryLocalMediaFreedException when the image cache is gone, unless action 3 is set,
		// because that action lists the images again.
		if (displayState.getAction() != 3 &&
				MediaListCache.getImages() == null) {
			// メディアキャッシュがなくなんらかのロードが必要。
			throw new OnMemoryLocalMediaFreedException();
		}

		if (displayState.isSkipped()) {
			return null;
		}

		int newType = displayState.getType();

		int action = displayState.getAction();
		switch (newType) {
		case 0:
		case 1:
			int selectedFlag = 0;
			if (newType == 0) {
				selectedFlag = 1;
			}
			// Action 3 lists the images again with the chosen flag and replaces the cache; other
			// actions rewrite the flag on every cached image in place.
			if (action == 3) {
				MediaListCache.setImages(MediaListCache.listImages(context, selectedFlag));
			} else {
				for (BackupItemInfo image : MediaListCache.getImages()) {
					image.setRowType(selectedFlag);
				}
			}
			break;
		case 2:
			switch (action) {
			case 3:
				// applyImageSelection lists the images itself, so a missing cache does not matter
				// on this path.
				applyImageSelection(context, db, baseBackupId);
				break;
			default:
				throw new IllegalStateException(String.valueOf(displayState));
			}
			break;
		default:
			throw new IllegalStateException(String.valueOf(displayState));
		}

		return new BackupDataSelectState(newType, newType);
	}

	/**
	 * 動画データの選択状態を適用する。
	 *
	 * @param context       コンテキスト
	 * @param db            DBのインスタンス
	 * @param baseBackupId  適用元のバックアップ履歴ID
	 * @param displayState  動画データの選択状態
	 * @return 新しい動画データの選択状態
	 */
	public static BackupDataSelectState applyVideoState(Context context,
	                                                    SQLiteDatabase db,
	                                                    Long baseBackupId,
	                                                    BackupDataSelectState displayState) {
		// Same order of checks as applyImageState, applied to the video cache.
		if (displayState.getAction() != 3 &&
				MediaListCache.getVideos() == null) {
			// メディアキャッシュがなくなんらかのロードが必要。
			throw new OnMemoryLocalMediaFreedException();
		}

		if (displayState.isSkipped()) {
			return null;
		}

		int newType = displayState.getType();

		int action = displayState.getAction();
		switch (newType) {
		case 0:
		case 1:
			int selectedFlag = 0;
			if (newType == 0) {
				selectedFlag = 1;
			}
			if (action == 3) {
				MediaListCache.setVideos(MediaListCache.listVideos(context, selectedFlag));
			} else {
				// For videos the error-code field carries the selection flag, as in
				// applyVideoSelection and saveVideoRecords.
				for (UploadTaskInfo video : MediaListCache.getVideos()) {
					video.setErrorCode(selectedFlag);
				}
			}
			break;
		case 2:
			switch (action) {
			case 3:
				applyVideoSelection(context, db, baseBackupId);
				break;
			default:
				throw new IllegalStateException(String.valueOf(displayState));
			}
			break;
		default:
			throw new IllegalStateException(String.valueOf(displayState));
		}

		return new BackupDataSelectState(newType, newType);
	}

	/**
	 * 音声データの選択状態を適用する。
	 *
	 * @param context       コンテキスト
	 * @param db            DBのインスタンス
	 * @param baseBackupId  適用元のバックアップ履歴ID
	 * @param displayState  音声データの選択状態
	 * @return 新しい音声データの選択状態
	 */
	public static BackupDataSelectState applyAudioState(Context context,
	                                                    SQLiteDatabase db,
	                                                    Long baseBackupId,
	                                                    BackupDataSelectState displayState) {
		// Same order of checks as applyImageState, applied to the audio cache.
		if (displayState.getAction() != 3 &&
				MediaListCache.getAudio() == null) {
			// メディアキャッシュがなくなんらかのロードが必要。
			throw new OnMemoryLocalMediaFreedException();
		}

		if (displayState.isSkipped()) {
			return null;
		}

		int newType = displayState.getType();

		int action = displayState.getAction();
		switch (newType) {
		case 0:
		case 1:
			int selectedFlag = 0;
			if (newType == 0) {
				selectedFlag = 1;
			}
			if (action == 3) {
				MediaListCache.setAudio(MediaListCache.listAudio(context, selectedFlag));
			} else {
				// For audio the error-code field carries the selection flag, which
				// saveAudioRecords and rebuildGroupStates read back.
				for (UploadTaskState audio : MediaListCache.getAudio()) {
					audio.setErrorCode(selectedFlag);
				}
			}
			break;
		case 2:
			switch (action) {
			case 3:
				applyAudioSelection(context, db, baseBackupId);
				break;
			default:
				throw new IllegalStateException(String.valueOf(displayState));
			}
			break;
		default:
			throw new IllegalStateException(String.valueOf(displayState));
		}

		return new BackupDataSelectState(newType, newType);
	}

	/**
	 * 文書データの選択状態を適用する。
	 *
	 * @param context       コンテキスト
	 * @param db            DBのインスタンス
	 * @param baseBackupId  適用元のバックアップ履歴ID
	 * @param displayState  文書データの選択状態
	 * @return 新しい文書データの選択状態
	 */
	public static BackupDataSelectState applyDocumentState(Context context,
	                                                       SQLiteDatabase db,
	                                                       Long baseBackupId,
	                                                       BackupDataSelectState displayState) {
		// Same order of checks as applyImageState, applied to the document cache.
		if (displayState.getAction() != 3 &&
			MediaListCache.getDocuments() == null) {
			// メディアキャッシュがなくなんらかのロードが必要。
			throw new OnMemoryLocalMediaFreedException();
		}

		if (displayState.isSkipped()) {
			return null;
		}

		int newType = displayState.getType();

		int action = displayState.getAction();
		switch (newType) {
		case 0:
		case 1:
			int selectedFlag = 0;
			if (newType == 0) {
				selectedFlag = 1;
			}
			if (action == 3) {
				MediaListCache.setDocuments(MediaListCache.listDocuments(context, selectedFlag));
			} else {
				// For documents the status field carries the selection flag.
				for (DocumentInfo document : MediaListCache.getDocuments()) {
					document.setStatus(selectedFlag);
				}
			}
			break;
		case 2:
			switch (action) {
			case 3:
				applyDocumentSelection(context, db, baseBackupId);
				break;
			default:
				throw new IllegalStateException(String.valueOf(displayState));
			}
			break;
		default:
			throw new IllegalStateException(String.valueOf(displayState));
		}

		return new BackupDataSelectState(newType, newType);
	}

	/**
	 * ユーザーアプリデータの選択状態を適用する。
	 *
	 * @param context       コンテキスト
	 * @param db            DBのインスタンス
	 * @param backupId      適用先のバックアップ履歴ID
	 * @param baseBackupId  適用元のバックアップ履歴ID
	 * @param displayState  ユーザーアプリデータの選択状態
	 * @return 新しいユーザーアプリデータの選択状態
	 */
	public static BackupDataSelectState applyUserAppState(Context context,
	                                                      SQLiteDatabase db,
	                                                      long backupId,
	                                                      Long baseBackupId,
	                                                      BackupDataSelectState displayState) {
		// Same rules as applyStandardAppState, but for plugin app data: action 3 creates rows
		// again for plugins that report data, other actions rewrite flags on successful rows, and
		// type 2 copies flags by package name from the base backup.
		if (displayState.isSkipped()) {
			return null;
		}

		int newType = displayState.getType();

		int action = displayState.getAction();
		switch (newType) {
		case 0:
		case 1:
			int selectedFlag = 0;
			if (newType == 0) {
				selectedFlag = 1;
			}
			if (action == 3) {
				saveUserAppCounts(context, db, backupId, selectedFlag);
			} else {
				ContentValues values = new ContentValues();
				values.put(ReceiverItem.selectedFlag.name, selectedFlag);
				db.update("t_backup_user_app_data", values,
						ReceiverItem.backupId.name + " = ? AND " +
								ReceiverItem.resultFlag.name + " = ?",
						new String[] { Long.toString(backupId), Integer.toString(0) });
			}
			break;
		case 2:
			switch (action) {
			case 3:
				updateUserAppSelection(context, db, backupId, baseBackupId);
				break;
			default:
				throw new IllegalStateException(String.valueOf(displayState));
			}
			break;
		default:
			throw new IllegalStateException(String.valueOf(displayState));
		}

		return new BackupDataSelectState(newType, newType);
	}

	/**
	 * ストレージ内の状態に応じて選択状態を取得する。
	 *
	 * @param db            DBのインスタンス
	 * @param dataType      データ種別
	 * @param backupId      バックアップ履歴ID
	 * @return 全選択の場合は0、未選択の場合は1、一部選択の場合は2
	 */
	public static int getSelectionStatus(SQLiteDatabase db, int dataType, long backupId) {
		// Collects which selection flags appear in one category of a backup. Codes 2 and 64 read
		// the app-data tables directly, limited to successful rows; codes 8, 32, 16 and 128 go
		// through the image, video, audio and document DAOs. Flags other than 0 and 1 are ignored.
		boolean hasSelectedData = false;
		boolean hasNonSelectedData = false;

		Cursor cursor = null;
		try {
			// An unknown code runs no query and leaves both flags false.
			switch (dataType) {
			case 2:
				cursor = db.query("t_backup_standard_app_data", null, BackupCategory.backupId.name + "=? and "
						+ BackupCategory.resultFlag.name + "=? ",
						new String[] {String.valueOf(backupId), String.valueOf(0)}, null, null, null);
				while (cursor.moveToNext()) {
					int selectedFlag = cursor.getInt(cursor.getColumnIndex(
							BackupCategory.selectedFlag.name));
					if (selectedFlag == 1) {
						hasSelectedData = true;
					} else if (selectedFlag == 0) {
						hasNonSelectedData = true;
					}
				}
				break;
			case 64:
				cursor = db.query("t_backup_user_app_data", null, ReceiverItem.backupId.name + "=? and "
						+ ReceiverItem.resultFlag.name + "=? ",
						new String[] {String.valueOf(backupId), String.valueOf(0)}, null, null, null);
				while (cursor.moveToNext()) {
					int selectedFlag = cursor.getInt(cursor.getColumnIndex(
							ReceiverItem.selectedFlag.name));
					if (selectedFlag == 1) {
						hasSelectedData = true;
					} else if (selectedFlag == 0) {
						hasNonSelectedData = true;
					}
				}
				break;
			case 8:
				for (BackupImageDto image : ImageDao.findByBackupId(db, backupId)) {
					if (image.selectedFlag == 1) {
						hasSelectedData = true;
					} else if (image.selectedFlag == 0) {
						hasNonSelectedData = true;
					}
				}
				break;
			case 32:
				for (BackupVideoDto video : VideoDao.findByBackupId(db, backupId)) {
					if (video.selectedFlag == 1) {
						hasSelectedData = true;
					} else if (video.selectedFlag == 0) {
						hasNonSelectedData = true;
					}
				}
				break;
			case 16:
				for (BackupAudioDto audio : BackupAudioDao.queryByParent(db, backupId)) {
					if (audio.selectedFlag == 1) {
						hasSelectedData = true;
					} else if (audio.selectedFlag == 0) {
						hasNonSelectedData = true;
					}
				}
				break;
			case 128:
				for (BackupDocumentDto document : DocumentDao.findByBackupId(db, backupId)) {
					if (document.selectedFlag == 1) {
						hasSelectedData = true;
					} else if (document.selectedFlag == 0) {
						hasNonSelectedData = true;
					}
				}
				break;
			default:
				break;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Example: flags 1, 1, 0 set both markers, so the result is 2. An empty category or an
		// unknown code sets neither and falls to the last branch, returning 0 just as when all are
		// selected.
		if (hasSelectedData && !hasNonSelectedData) {
			return 0;
		} else if (hasSelectedData && hasNonSelectedData) {
			return 2;
		} else if (!hasSelectedData && hasNonSelectedData) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * クラウド情報をロードするタスク。
	 */
	public static abstract class CloudInfoLoadTask extends AsyncTask<Void, Void, ArrayList<CloudInfo>> {
		/**
		 * The context and database are kept for loadCloudInfos, which runs on the background
		 * thread.
		 */
		private final Context context;
		private final SQLiteDatabase db;

		protected CloudInfoLoadTask(Context context, SQLiteDatabase db) {
			this.context = context;
			this.db = db;
		}

		/**
		 * クラウド情報をロードする。
		 *
		 * @return ロードした情報
		 */
		protected ArrayList<CloudInfo> loadCloudInfos(Void... params) {
			// A failed auth fetch makes the result null, and that null reaches onCloudInfosLoaded
			// unchanged, so implementations have to accept it.
			try {
				MultiCloudUtil2.fetchAuthPreferences(context, false);
			} catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
				// 認証情報の取得に失敗した場合は null を返す。
				return null;
			}

			ArrayList<CloudInfo> cloudInfos = new ArrayList<CloudInfo>();
			// Entries keep the order that queryOrderByPriority returns, one CloudInfo per stored
			// service type and account name. An empty table gives an empty list rather than null.
			List<BackupCloudStoragePriorityDto> priorityList = BackupCloudStoragePriorityDao.queryOrderByPriority(db);
			for (BackupCloudStoragePriorityDto priority : priorityList) {
				cloudInfos.add(new CloudInfo(priority.serviceType, priority.accountName));
			}

			return cloudInfos;
		}

		/**
		 * クラウド情報のロードが終わった時に呼び出される。
		 *
		 * @param cloudInfos ロードした情報
		 */
		protected abstract void onCloudInfosLoaded(ArrayList<CloudInfo> cloudInfos);

		/**
		 * Runs on the background thread; onPostExecute then passes the result to the subclass on
		 * the UI thread.
		 */
		@Override
		protected ArrayList<CloudInfo> doInBackground(Void... params) {
			return loadCloudInfos(params);
		}

		@Override
		protected void onPostExecute(ArrayList<CloudInfo> result) {
			onCloudInfosLoaded(result);
		}
	}


	/**
	 * バックアップ内容をもとにスケジュールを作成するタスク。
	 */
	public static abstract class BackupExecutionTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Supplies the source backup id, the storage path and the mode that runBackup reads.
		 */
		protected final OnMemoryBackupInfo backupInfo;

		private final SQLiteDatabase db;
		private final Context context;

		/**
		 * インスタンスを生成します。
		 *
		 * @param context コンテキスト
		 * @param db DBのインスタンス
		 * @param newBackupInfo 新しいバックアップ実行内容
		 */
		protected BackupExecutionTask(Context context,
		                              SQLiteDatabase db,
		                              OnMemoryBackupInfo newBackupInfo) {
			this.context = context;
			this.db = db;
			this.backupInfo = newBackupInfo;
		}

		/**
		 * Creates a scheduled backup from the current selection in one transaction. A new backup
		 * row is made, app-data flags are copied from the backup being edited, media records and
		 * group states are rewritten from the caches under the new id, and the schedule is saved.
		 * On a RuntimeException it calls CrashReporter.recordException, rolls back because
		 * setTransactionSuccessful was never reached, and returns 2; otherwise it returns 1.
		 */
		protected Integer runBackup(Void... params) {
			db.beginTransaction();
			try {
				String storage = backupInfo.getPath();
				
				int backupType = backupInfo.getMode();

				// スケジュールの基本情報を作成する。
				int[] daysOfWeek = { EventRecurrence.calendarDay2Day(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) };
				Time time = new Time();
				time.setToNow();
				int dayOfMonth = time.monthDay;
				// The run time is randomised: hourOfDay is 2, 3 or 4 and minute is 0 to 58,
				// because nextInt returns values below its bound.
				Random random = new Random(System.currentTimeMillis());
				int hourOfDay = 2 + random.nextInt(3);
				int minute = random.nextInt(59);
				
				// バックアップテーブルを作成
				Long baseBackupId = AutoBackupUtil.createBackup(context, db, backupType);
				// The sync methods only update rows that already exist for the new backup and
				// insert nothing, so types or packages missing there keep whatever createBackup
				// left.
				syncStandardAppSelection(db, backupInfo.getBackupId(), baseBackupId);
				syncUserAppSelection(db, backupInfo.getBackupId(), baseBackupId);
				
                // スケジュールの情報を構築
				AutoUploadUtil.AutoUploadConfig scheduleType = AutoUploadUtil.AutoUploadConfig.getInitializedConfig(backupType);
				AutoBackupUtil.UploadSettings uploadSettings = AutoBackupUtil.UploadSettings.loadSettings(
						context, backupType);

		    	// Media records for the new id are deleted first, so the saved rows below are the
		    	// only ones for that id.
		    	ImageDao.deleteByBackupId(db, baseBackupId);
		    	BackupAudioDao.deleteByParent(db, baseBackupId);
		    	VideoDao.deleteByBackupId(db, baseBackupId);
		    	DocumentDao.deleteByBackupId(db, baseBackupId);

				BackupMenuUtil2.saveImageRecords(db, baseBackupId);
				BackupMenuUtil2.saveAudioRecords(db, baseBackupId);
				BackupMenuUtil2.saveVideoRecords(db, baseBackupId);
				BackupMenuUtil2.saveDocumentRecords(db, baseBackupId);
				// Group states are rebuilt after the records so both come from the same cache
				// contents.
				BackupMenuUtil2.rebuildGroupStates(context, db, baseBackupId);
				
				// The new backup is renamed to the localised schedule label before the schedule is
				// saved with the computed day, hour and minute and the constant 5.
				String backupName = context.getString(R.string.word_schedule_backup);
				AutoBackupUtil.renameBackup(db, baseBackupId, backupName);

				// スケジュールの作成
				AutoBackupUtil.saveSchedule(context, db, null, baseBackupId,
						storage, scheduleType, 5,
						daysOfWeek, hourOfDay, minute, dayOfMonth,
						uploadSettings);
				db.setTransactionSuccessful();
				
			} catch (RuntimeException e) {
				CrashReporter.recordException(e);
				return 2;
				
			} finally {
				db.endTransaction();
			}
			return 1;
		}
		
		/**
		 * Copies selection flags from the source backup's successful rows (baseRowId) to the rows
		 * with the same data type under rowId. The projection lists only the two needed columns,
		 * so positions 0 and 1 are fixed by this query.
		 */
		private void syncStandardAppSelection(SQLiteDatabase db, long baseRowId, long rowId) {
			Cursor parentCursor = db.query("t_backup_standard_app_data", new String[] {BackupCategory.dataType.name, BackupCategory.selectedFlag.name}, BackupCategory.backupId.name
					+ " = ? and " + BackupCategory.resultFlag.name + " = ? ",
					new String[] { String.valueOf(baseRowId), String.valueOf(0) }, null, null, null);
			try {
				while (parentCursor.moveToNext()) {
					int dataType = parentCursor.getInt(0);
					int selectedFlag = parentCursor.getInt(1);
					ContentValues values = new ContentValues();
					values.put(BackupCategory.selectedFlag.name, selectedFlag);
					
					db.update("t_backup_standard_app_data", values, BackupCategory.backupId.name + " = ? and "
							+ BackupCategory.dataType.name + " = ? ", new String[] { String.valueOf(rowId),
							String.valueOf(dataType) });
				}
			} finally {
				parentCursor.close();
			}
		}
		
		/**
		 * Copies selection flags from the source backup's successful plugin rows to the rows with
		 * the same package name under rowId; the positions 0 and 1 come from this projection.
		 */
		private void syncUserAppSelection(SQLiteDatabase db, long baseRowId, long rowId) {
			Cursor parentCursor = db.query("t_backup_user_app_data", new String[] {ReceiverItem.selectedFlag.name, ReceiverItem.packageName.name}, ReceiverItem.backupId.name
					+ " = ? and " + ReceiverItem.resultFlag.name + " = ? ",
					new String[] { String.valueOf(baseRowId), String.valueOf(0) }, null, null, null);
			try {
				while (parentCursor.moveToNext()) {
					int selectedFlag = parentCursor.getInt(0);
					ContentValues values = new ContentValues();
					values.put(ReceiverItem.selectedFlag.name, selectedFlag);
					
					db.update("t_backup_user_app_data", values, ReceiverItem.backupId.name
							+ " = ? and " + ReceiverItem.packageName.name + " = ? ", new String[] { String.valueOf(rowId),
							parentCursor.getString(1) });
				}
			} finally {
				parentCursor.close();
			}
		}
		
		/**
		 * 処理が終わった時に呼び出される。
		 */
		protected abstract void onBackupFinished(Integer resultCode);

		/**
		 * Runs runBackup on the background thread; onPostExecute passes its code to
		 * onBackupFinished on the UI thread.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			return runBackup(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onBackupFinished(result);
		}
	}

	/**
	 * バックアップの容量をチェックするタスク。
	 */
	public static abstract class CapacityCheckTask extends AsyncTask<Void, Void, Integer> {

		private final Context context;
		private final SQLiteDatabase db;
		/**
		 * Supplies the backup id, mode and name that checkCapacity saves and checks.
		 */
		protected final OnMemoryBackupInfo backupInfo;

		/**
		 * インスタンスを生成します。
		 *
		 * @param context コンテキスト
		 * @param db DBのインスタンス
		 * @param backupInfo 新しいバックアップ実行内容
		 */
		protected CapacityCheckTask(Context context,
		                            SQLiteDatabase db,
		                            OnMemoryBackupInfo backupInfo) {
			this.context = context;
			this.db = db;
			this.backupInfo = backupInfo;
		}

		/**
		 * 容量をチェックする。
		 *
		 * @param params チェックのための値
		 * @return チェック結果
		 */
		protected Integer checkCapacity(Void... params) {
			// Saves the edited backup and checks that it fits, returning 1 when it does. The other
			// codes are: 2 for an empty estimate, 3 for over 4 GiB, 4 when the destination reports
			// zero, 5 when the destination is too small, 8 when cloud auth fails, 7 when file
			// collection fails, 9 when no cloud service is stored, 10 when a quota cannot be read,
			// 6 when the summed quota is too small, and 11 for any RuntimeException.
			try {
				// バックアップテーブル更新
				long rowId = backupInfo.getBackupId();
				int backupType = backupInfo.getMode();
				String backupName = backupInfo.getName();
				
				// This transaction commits before any check runs, so the status, name, media
				// records and group states stay saved even when a later check returns an error
				// code.
				db.beginTransaction();
				try {
					BackupDao.updateStatus(db, rowId, backupType);
					BackupDao.updateName(db, rowId, backupName);

			    	ImageDao.deleteByBackupId(db, rowId);
			    	BackupAudioDao.deleteByParent(db, rowId);
			    	VideoDao.deleteByBackupId(db, rowId);
			    	DocumentDao.deleteByBackupId(db, rowId);

					BackupMenuUtil2.saveImageRecords(db, rowId);
					BackupMenuUtil2.saveAudioRecords(db, rowId);
					BackupMenuUtil2.saveVideoRecords(db, rowId);
					BackupMenuUtil2.saveDocumentRecords(db, rowId);
					BackupMenuUtil2.rebuildGroupStates(context, db, rowId);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				// 容量チェック
				BackupSizeCalculator sizeCalculator = new BackupSizeCalculator(context, db);
				// The estimate is taken with 2 as its first argument; a zero result is treated as
				// an empty backup and stops the check with 2.
				long jsonSize = sizeCalculator.totalSize(2, Long.valueOf(rowId));
				// empty backup未対応
				if (jsonSize == 0) {
					return 2;
				}
				// totalSize starts as the estimate. The limit below is 4L*1024*1024*1024 =
				// 4294967296 bytes, computed in long so the product does not overflow int.
				long totalSize = jsonSize;
				
				// For type 14 the estimate is replaced by calculateTotalSize, and media file sizes
				// are only added further down, so the 4 GiB test sees just the app-data part for
				// that type.
				if (backupType == 14) {
					totalSize = calculateTotalSize(context, db, rowId);
				}
				
				// 4GBを超える場合はエラー
				if (totalSize > 4L*1024*1024*1024) {
					return 3;
				}

				// 保存先の容量チェック
				long storageSize = StorageUtil.getStorageSizes(BackupUtils.getStorageDir(backupType)).second;

		        // The second value of getStorageSizes is the one compared. Zero gives 4 before the
		        // comparison, and a total equal to it already fails with 5 because the test is >=.
		        if (storageSize == 0) {
		        	return 4;
		        }
		        
		        if (totalSize >= storageSize) {
		        	return 5;
		        }
		        
		        if (backupType == 14) {
	                try {
						// Only type 14 goes on to the cloud checks. Auth preferences are fetched
						// with true before files are collected, and a failure returns 8.
						MultiCloudUtil2.fetchAuthPreferences(context, true);
					} catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
						// 認証情報の取得に失敗した場合はエラーとする。
						return 8;
					}
					List<BackupFile> verifiedImageFiles;
					List<BackupFile> verifiedAudioFiles;
					List<BackupFile> verifiedVideoFiles;
					List<BackupFile> verifiedDocumentFiles;
					try {
						// Files are grouped by type and passed through BackupFileCollector for
						// this backup with the current image compression setting; an IOException
						// there returns 7.
						FileEntrySet fileEntrySet = CloudBackupUtil.groupFilesByType(context);
						BackupFileSet verifiedFileSet = BackupFileCollector.collect(
								context, db, rowId, fileEntrySet,
								ImageCompressUtil.isCompressionEnabled(context));
						verifiedImageFiles = verifiedFileSet.getImages();
						verifiedAudioFiles = verifiedFileSet.getAudios();
						verifiedVideoFiles = verifiedFileSet.getVideos();
						verifiedDocumentFiles = verifiedFileSet.getDocuments();
					} catch (IOException e) {
			        	return 7;
					}
					long fileSize = 0;
					// Images count only when they neither need a rename nor are already completed,
					// while every collected audio, video and document file counts its full length.
					for (BackupFile fileInfo : verifiedImageFiles) {
						if (!fileInfo.getNeedsRename() && !fileInfo.getCompleted()) {
							fileSize += fileInfo.getFile().length();
						}
					}
					for (BackupFile fileInfo : verifiedAudioFiles) {
						fileSize += fileInfo.getFile().length();
					}
					for (BackupFile fileInfo : verifiedVideoFiles) {
						fileSize += fileInfo.getFile().length();
					}
					for (BackupFile fileInfo : verifiedDocumentFiles) {
						fileSize += fileInfo.getFile().length();
					}
					// Example: a 1 GB app-data estimate plus 2 GB of files gives a 3 GB total to
					// compare with the summed quota.
					totalSize += fileSize; //画像、音声、動画、文書のファイルサイズと合計

			        List<BackupCloudStoragePriorityDto> cloudInfos = BackupCloudStoragePriorityDao.queryOrderByPriority(db);
			        
			        if (cloudInfos.isEmpty()) {
			        	return 9;
			        }
			        
			        long usableSize = 0;
			        
			        // Quotas of all stored services are added up, skipping zero or negative ones,
			        // and one null quota stops the check with 10. Example: quotas of 3 GB and -1
			        // sum to 3 GB, so a 3 GB total still fails with 6 because the test is >=.
			        for (BackupCloudStoragePriorityDto cloudInfo : cloudInfos) {
						Long remainingQuota = CloudServiceUtil.getRemainingQuota(context,
								cloudInfo.serviceId);
						if (remainingQuota == null) { // SocketErrorなど状態取得失敗。
							return 10;
						} else if (0 < remainingQuota){
							usableSize += remainingQuota;
						}
			        }
			        
					if (totalSize >= usableSize) {
			        	return 6;
					}
		        }

				return 1;
			} catch (RuntimeException e) {
				CrashReporter.recordException(e);
				return 11;
			}
		}
		
		/**
		 * Estimates app-data size from selected rows only. Each standard-app row adds estimateSize
		 * for its data type and count (positions 1 and 4), and each plugin row adds its count
		 * times 128, the constant selected as the seventh column. Failed standard rows are stored
		 * with flag 0, so the selectedFlag filter also leaves them out.
		 */
		private static long calculateTotalSize(Context context, SQLiteDatabase db, long backupId) {
			BackupSizeCalculator sizeCalculator = new BackupSizeCalculator(context, db);
			long totalSize = 0;
			
			// 標準アプリデータのサイズ取得
			Cursor catCursor = null;
			try {
				catCursor = db.query("t_backup_standard_app_data",
						new String[] {BackupCategory.rowId.name,
								BackupCategory.dataType.name,
								BackupCategory.selectedFlag.name,
								BackupCategory.displayName.name,
								BackupCategory.count.name,
								BackupCategory.resultFlag.name},
						BackupCategory.backupId.name + " = ? AND " +
								BackupCategory.selectedFlag.name + " = ?",
						new String[] {Long.toString(backupId), Integer.toString(1)},
						null, null, null);
				for (boolean hasNext = catCursor.moveToFirst(); hasNext; hasNext = catCursor.moveToNext()) {
		        	totalSize += sizeCalculator.estimateSize(catCursor.getInt(1), catCursor.getInt(4));
		        }
			} finally {
				if (catCursor != null) {
					catCursor.close();
				}
			}
			
			// アプリ一覧のサイズ取得
			Cursor rcvCursor = null;
			try {
				rcvCursor = db.query("t_backup_user_app_data",
						new String[] {ReceiverItem.rowId.name,
								ReceiverItem.backupId.name,
								ReceiverItem.selectedFlag.name,
								ReceiverItem.packageName.name,
								ReceiverItem.count.name,
								ReceiverItem.resultFlag.name, "128"},
						ReceiverItem.backupId.name + " = ? AND " +
								ReceiverItem.selectedFlag.name + " = ?",
						new String[] {Long.toString(backupId), Integer.toString(1)},
						null, null, null);
				for (boolean hasNext = rcvCursor.moveToFirst(); hasNext; hasNext = rcvCursor.moveToNext()) {
		        	// Example: plugin rows with counts 10 and 5 add 1280 and 640, giving 1920.
		        	totalSize += (long) (rcvCursor.getInt(4) * rcvCursor.getInt(6));
		        }
			} finally {
				if (rcvCursor != null) {
					rcvCursor.close();
				}
			}
			
			return totalSize;
		}

		protected abstract void onCapacityChecked(Integer resultCode);

		@Override
		protected Integer doInBackground(Void... params) {
			return checkCapacity(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onCapacityChecked(result);
		}
		
	}

	/**
	 * ユーザーの選択内容を反映するタスク。
	 */
	public static abstract class SelectionApplyTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * The database is also visible to subclasses; applySelections opens and ends its
		 * transaction.
		 */
		protected final SQLiteDatabase db;
		protected final OnMemoryBackupInfo backupInfo;
		private final Context context;

		/**
		 * インスタンスを生成します。
		 *
		 * @param context コンテキスト
		 * @param db DBのインスタンス
		 * @param newBackupInfo 新しいバックアップ実行内容
		 */
		protected SelectionApplyTask(Context context,
		                             SQLiteDatabase db,
		                             OnMemoryBackupInfo newBackupInfo) {
			this.context = context;
			this.db = db;
			this.backupInfo = newBackupInfo;
		}

		/**
		 * Applies the six pending selection states to the backup being edited: app data first,
		 * inside a transaction marked successful before the media steps, then the four media
		 * caches. The value from getStartTime serves as the base backup id for every restore.
		 */
		protected Integer applySelections(Void... params) {
			long destBackupId = backupInfo.getBackupId();
			Long baseBackupId = backupInfo.getStartTime();

			db.beginTransaction();
			try {
				// アプリデータの選択状態をトランザクション内で更新する。
				BackupDataSelectState newStandardAppState = applyStandardAppState(context,
						db,
						destBackupId,
						baseBackupId,
						backupInfo.getState1());
				BackupDataSelectState newUserAppState = applyUserAppState(context,
						db,
						destBackupId,
						baseBackupId,
						backupInfo.getState6());
				// Marking success here means the app-data updates commit at endTransaction even if
				// a media step later throws.
				db.setTransactionSuccessful();

				// A null result means the state was skipped, so the stored state is left as it
				// was.
				if (newStandardAppState != null) {
					backupInfo.setState1(newStandardAppState);
				}
				if (newUserAppState != null) {
					backupInfo.setState6(newUserAppState);
				}

				// メディアの選択状態をそれぞれの適用メソッドで更新する。
				BackupDataSelectState newImageState = applyImageState(context,
						db,
						baseBackupId,
						backupInfo.getState2());
				// A freed media cache makes an apply method throw
				// OnMemoryLocalMediaFreedException, a RuntimeException, so the task returns 2 with
				// the app-data states already updated in backupInfo and committed.
				if (newImageState != null) {
					backupInfo.setState2(newImageState);
				}

				BackupDataSelectState newVideoState = applyVideoState(context,
						db,
						baseBackupId,
						backupInfo.getState3());
				if (newVideoState != null) {
					backupInfo.setState3(newVideoState);
				}

				BackupDataSelectState newAudioState = applyAudioState(context,
						db,
						baseBackupId,
						backupInfo.getState4());
				if (newAudioState != null) {
					backupInfo.setState4(newAudioState);
				}

				BackupDataSelectState newDocumentState = applyDocumentState(context,
						db,
						baseBackupId,
						backupInfo.getState5());
				if (newDocumentState != null) {
					backupInfo.setState5(newDocumentState);
				}
				
				// 1 means every step ran. 2 is returned after CrashReporter.recordException for
				// any RuntimeException, and endTransaction runs in both cases.
				return 1;
			} catch (RuntimeException e) {
				CrashReporter.recordException(e);
				return 2;
			} finally {
				db.endTransaction();
			}
		}

		protected abstract void onSelectionsApplied(Integer resultCode);

		/**
		 * Runs applySelections on the background thread; onPostExecute passes its code to
		 * onSelectionsApplied.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			return applySelections(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSelectionsApplied(result);
		}
	}
	/**
	 * Thrown when a media cache that an apply*State call needs is null. Being unchecked, it
	 * reaches the RuntimeException handler in SelectionApplyTask.
	 */
	public static class OnMemoryLocalMediaFreedException extends RuntimeException {
	}
}
