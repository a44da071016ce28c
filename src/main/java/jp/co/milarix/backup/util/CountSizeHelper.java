/*
 * Computes how many items a backup covers and how many bytes they take, for user applications,
 * images, audio, video and documents. Each public per-category method branches on backupType: the
 * value 1 measures what is on the device now, through the package manager, MediaStore or
 * DocumentEnumerator. Any other value sums the rows with selected_flag = 1 for that backup in this
 * app's own tables. Every database read goes through the one readable SQLiteDatabase opened in the
 * constructor, which is also handed to BackupSizeCalculator for the whole-backup total.
 */
package jp.co.milarix.backup.util;

import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupDocumentColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;

public class CountSizeHelper {
	/**
	 * Volume name handed to DocumentEnumerator when documents are counted on the device.
	 */
	private static final String VOLUME_EXTERNAL = "external";
	private BackupDbOpenHelper mDbHelper;
	private ContextWrapper contextWrapper;
	/**
	 * Opened once in the constructor and shared by every FromDB query, by getSelectionCount and by
	 * getBackupSize.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Mutable pair; a fresh instance starts at count 0 and size 0, and methods return it unchanged
	 * when nothing is found.
	 */
	public static class CountSizeDto {
		public int count;
		public long size;
	}
	
	public CountSizeHelper(ContextWrapper contextWrapper) {
		this.mDbHelper = BackupDbOpenHelper.getInstance("internal");
		this.contextWrapper = contextWrapper;
		// Fetching the handle here lets all later queries reuse it instead of asking the helper
		// each time.
		db = mDbHelper.getReadableDatabase();
	}
	
	/**
	 * Estimated size of the whole backup: the same total as BackupSizeCalculator.totalSize, over
	 * this helper's database.
	 */
	public long getBackupSize(int backupType, Long backupId) {
		// A new calculator is built on each call, reusing this helper's context and database
		// handle.
		return new BackupSizeCalculator(contextWrapper, db).totalSize(backupType, backupId);
	}

	/**
	 * Does no lookup: it multiplies a fixed per-entry byte figure for dataType 1 to 11 by
	 * selectionCount. For example, dataType 3 with 5 selections gives 136 * 5 = 680. The long
	 * literals make the product long, so a large int selectionCount does not overflow int. Any
	 * other dataType throws a RuntimeException that names the value.
	 */
	public long calculateSystemAppDataSize(int dataType, int selectionCount) {
	    switch(dataType) {
        case 1:
            return 4895L * selectionCount;
        case 2:
            return 65L * selectionCount;
        case 3:
            return 136L * selectionCount;
        case 4:
            return 98L * selectionCount;
        case 5:
            return 60L * selectionCount;
        case 6:
            return 246L * selectionCount;
        case 7:
            return 147L * selectionCount;
        case 8:
            return 42L * selectionCount;
        case 9:
            return 1000L * selectionCount;
        case 10:
            return 58L * selectionCount;
        case 11:
            return 1183L * selectionCount;
        default:
            throw new RuntimeException("invalid dataType . ["+dataType+"]");
	    }
	}
	
	/**
	 * ユーザーアプリケーション数およびサイズを取得します。
	 * @param backupId バックアップID
	 * @param backupType バックアップタイプ
	 * @return CountSizeDto
	 */
	public CountSizeDto getUserApplicationCountSize(long backupId, int backupType) {
		CountSizeDto countSizeDto = new CountSizeDto();

		// Any backupType other than 1, including 0 or a negative value, takes the database path.
		if(backupType == 1) {
			// 端末のデータからバックアップを作成する場合
			countSizeDto = getUserApplicationCountAndSize();
		} else {
			// 保存されたデータからバックアップを作成する場合
			countSizeDto = getUserApplicationCountFromDB(backupId);
		}
		return countSizeDto;
	}
	
	/**
	 * 画像数およびサイズを取得します。
	 * @param backupId バックアップID
	 * @param backupType バックアップタイプ
	 * @return CountSizeDto
	 */
	public CountSizeDto getImageCountSize(long backupId, int backupType) {
		CountSizeDto countSizeDto = new CountSizeDto();
		// Adding into a fresh zero DTO makes the result equal to the MediaStore totals for the
		// external images collection.
		if(backupType == 1) {
			// 端末のデータからバックアップを作成する場合
			CountSizeDto singleImageCountSizeDto = getMediaCountAndSize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);	
			countSizeDto.count += singleImageCountSizeDto.count;
			countSizeDto.size += singleImageCountSizeDto.size;
		} else {
			// 保存されたデータからバックアップを作成する場合
			countSizeDto = getImageCountFromDB(backupId);
		}
		return countSizeDto;
	}

	/**
	 * 音楽数およびサイズを取得します。
	 * @param backupId バックアップID
	 * @param backupType バックアップタイプ
	 * @return CountSizeDto
	 */
	public CountSizeDto getAudioCountSize(long backupId, int backupType) {
		CountSizeDto countSizeDto = new CountSizeDto();
		if(backupType == 1) {
			// 端末のデータからバックアップを作成する場合
			CountSizeDto singleAudioCountSizeDto = getMediaCountAndSize(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			countSizeDto.count += singleAudioCountSizeDto.count;
			countSizeDto.size += singleAudioCountSizeDto.size;
		} else {
			// 保存されたデータからバックアップを作成する場合
			countSizeDto = getAudioCountFromDB(backupId);
		}
		return countSizeDto;
	}
	
	/**
	 * ビデオ数およびサイズを取得します。
	 * @param backupId バックアップID
	 * @param backupType バックアップタイプ
	 * @return CountSizeDto
	 */
	public CountSizeDto getVideoCountSize(long backupId, int backupType) {
		CountSizeDto countSizeDto = new CountSizeDto();
		if(backupType == 1) {
			// 端末のデータからバックアップを作成する場合
			CountSizeDto singleAudioCountSizeDto = getMediaCountAndSize(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			countSizeDto.count += singleAudioCountSizeDto.count;
			countSizeDto.size += singleAudioCountSizeDto.size;
		} else {
			// 保存されたデータからバックアップを作成する場合
			countSizeDto = getVideoCountFromDB(backupId);
		}
		return countSizeDto;
	}

    /**
     * ドキュメント数及びサイズを取得します。
     * @param backupId バックアップID
     * @param backupType バックアップの作成の種類
     * @return CountSizeDto
     */
	public CountSizeDto getDocumentCountSize(long backupId, int backupType) {
		CountSizeDto countSizeDto = new CountSizeDto();
		// DocumentEnumerator returns its own CountAndSize type, so count and size are copied field
		// by field into the DTO this class returns.
		if (backupType == 1) {
			// 端末のデータからバックアップを作成する場合
			BackupSizeCalculator.CountAndSize singleDocumentCountSizeDto = DocumentEnumerator.create()
					.getDocumentCountAndSize(contextWrapper,
							VOLUME_EXTERNAL);
			countSizeDto.count += singleDocumentCountSizeDto.count;
			countSizeDto.size += singleDocumentCountSizeDto.size;
		} else {
			// そうでない場合
			countSizeDto = getDocumentCountFromDB(backupId);
		}
		return countSizeDto;
	}
	/**
	 * ユーザーアプリの件数を取得する
	 * @param backupId バックアップID
	 * @return CountSizeDto カウントと合計サイズのDTO
	 */
	private CountSizeDto getUserApplicationCountFromDB(long backupId) {

		Cursor cursor = null;
		CountSizeDto countSizeDto = new CountSizeDto();
		try {
			String strSql = "";
			// Aggregate query: when no row matches, SQLite still returns one row, with COUNT 0 and
			// SUM NULL.
			strSql += "SELECT COUNT(" + BackupUserApplicationColumns._ID + ") AS CNT, SUM(" + BackupUserApplicationColumns.FILE_SIZE.name + ") AS TOTAL_SIZE ";
			strSql += "FROM t_backup_user_application ";
			strSql += "WHERE " + BackupUserApplicationColumns.BACKUP_ID.name + " = ? ";
			strSql += "AND " + BackupUserApplicationColumns.SELECTED_FLAG.name + " = ? ";

			// Both arguments are bound as strings; the second restricts the totals to rows whose
			// selected flag is 1.
			cursor = db.rawQuery(strSql, new String[] { Long.toString(backupId), Integer.toString(1) });
			if (cursor.moveToFirst()) {
				countSizeDto.count = cursor.getInt(0);
				countSizeDto.size = cursor.getLong(1);
			}
		} finally {
			// Runs in finally, so the cursor is closed even when the query or a read throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return countSizeDto;
	}
	/**
	 * 画像ファイルの合計容量を取得する
	 * @param backupId バックアップID
	 * @return CountSizeDto カウントと合計サイズのDTO
	 */
	private CountSizeDto getImageCountFromDB(long backupId) {
		Cursor cursor = null;

		CountSizeDto countSizeDto = new CountSizeDto();
		try {
			String strSql = "";
			// Same count-and-sum shape as the user-application query, over t_backup_image.
			strSql += "SELECT COUNT(" + BackupImageColumns._ID + ") AS CNT, SUM(" + BackupImageColumns.SIZE + ") AS TOTAL_SIZE ";
			strSql += "FROM t_backup_image ";
			strSql += "WHERE " + BackupImageColumns.BACKUP_ID.name + " = ? ";
			strSql += "AND " + BackupImageColumns.SELECTED_FLAG.name + " = ? ";

			cursor = db.rawQuery(strSql, new String[] { Long.toString(backupId), Integer.toString(1) });
			if (cursor.moveToFirst()) {
				countSizeDto.count = cursor.getInt(0);
				countSizeDto.size = cursor.getLong(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return countSizeDto;
	}
	/**
	 * 音楽ファイルの合計容量を取得する
	 * @param backupId バックアップID
	 * @return CountSizeDto カウントと合計サイズのDTO
	 */
	private CountSizeDto getAudioCountFromDB(long backupId) {
		Cursor cursor = null;

		CountSizeDto countSizeDto = new CountSizeDto();
		try {
			String strSql = "";
			strSql += "SELECT COUNT(" + BackupAudioColumns._ID + ") AS CNT, SUM(" + BackupAudioColumns.SIZE + ") AS TOTAL_SIZE ";
			strSql += "FROM t_backup_audio ";
			strSql += "WHERE " + BackupAudioColumns.BACKUP_ID.name + " = ? ";
			strSql += "AND " + BackupAudioColumns.SELECTED_FLAG.name + " = ? ";

			cursor = db.rawQuery(strSql, new String[] { Long.toString(backupId), Integer.toString(1) });
			if (cursor.moveToFirst()) {
				countSizeDto.count = cursor.getInt(0);
				countSizeDto.size = cursor.getLong(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return countSizeDto;
	}

	/**
	 * 動画ファイルの合計容量を取得する
	 * @param backupId バックアップID
	 * @return CountSizeDto カウントと合計サイズのDTO
	 */
	private CountSizeDto getVideoCountFromDB(long backupId) {
		Cursor cursor = null;

		CountSizeDto countSizeDto = new CountSizeDto();
		try {
			String strSql = "";
			strSql += "SELECT COUNT(" + BackupVideoColumns._ID + ") AS CNT, SUM(" + BackupVideoColumns.SIZE + ") AS TOTAL_SIZE ";
			strSql += "FROM t_backup_video ";
			strSql += "WHERE " + BackupVideoColumns.BACKUP_ID.name + " = ? ";
			strSql += "AND " + BackupVideoColumns.SELECTED_FLAG.name + " = ? ";

			cursor = db.rawQuery(strSql, new String[] { Long.toString(backupId), Integer.toString(1) });
			if (cursor.moveToFirst()) {
				countSizeDto.count = cursor.getInt(0);
				countSizeDto.size = cursor.getLong(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return countSizeDto;
	}

	/**
	 * ドキュメントの件数を取得する
	 * @param backupId バックアップID
	 * @return CountSizeDto
	 */
	private CountSizeDto getDocumentCountFromDB(long backupId) {

		Cursor cursor = null;

		CountSizeDto countSizeDto = new CountSizeDto();
		try {
			String strSql = "";
			strSql += "SELECT COUNT(" + BackupDocumentColumns._ID + ") AS CNT, SUM(" + BackupDocumentColumns.SIZE + ") AS TOTAL_SIZE ";
			strSql += "FROM t_backup_document ";
			strSql += "WHERE " + BackupDocumentColumns.BACKUP_ID.name + " = ? ";
			strSql += "AND " + BackupDocumentColumns.SELECTED_FLAG.name + " = ? ";

			cursor = db.rawQuery(strSql, new String[] { Long.toString(backupId), Integer.toString(1) });
			if (cursor.moveToFirst()) {
				countSizeDto.count = cursor.getInt(0);
				countSizeDto.size = cursor.getLong(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return countSizeDto;

	}

	/**
	 * ユーザーアプリの件数を取得する
	 */
	private CountSizeDto getUserApplicationCountAndSize() {
		CountSizeDto countSizeDto = new CountSizeDto();

		PackageManager pm = contextWrapper.getPackageManager();
		// Each ApplicationInfo adds one to count and its APK length to size. For example, two apps
		// of 3,000,000 and 1,500,000 bytes give count 2 and size 4,500,000.
		List<ApplicationInfo> appList = AppUtil.getInstalledStandardApplications(pm);
		for(ApplicationInfo info : appList) {
			if(info.metaData != null) {
				// Only prints the metadata keys to standard output; it does not change the totals.
				System.out.println(info.metaData.keySet());
			}
			countSizeDto.count++;
			countSizeDto.size += getApkFileSize(info);
		}

		return countSizeDto;
	}

	/**
	 * メディアファイルの件数と合計容量を取得する
	 * @param uri Images.Media、Audio.MediaもしくはVideo.Mediaの外部コンテントのURI
	 * @return CountSizeDto カウントと合計サイズのDTO
	 */
	private CountSizeDto getMediaCountAndSize(Uri uri) {
		Cursor cursor = null;

		CountSizeDto countSizeDto = new CountSizeDto();
		try {
			// Only _id and _size are projected, so index 1 read below is _size; a null selection
			// takes every row of the collection.
			cursor = contextWrapper.getContentResolver().
				query(uri, new String[] { "_id", "_size" }, null, null, null);
			// Despite its name, hasRow is true while the cursor is on a row. An empty result leaves
			// count and size at 0.
			boolean hasRow = cursor.moveToFirst();
			if (hasRow) {
				while (hasRow) {
					countSizeDto.size += cursor.getLong(1);
					hasRow = cursor.moveToNext();
				}
				// count comes from the cursor's row total after the loop, which equals the number
				// of rows whose sizes were added.
				countSizeDto.count = cursor.getCount();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return countSizeDto;
	}

	  /**
     * APKファイルのファイルサイズを返す
     *
     * @param ai パッケージマネージャにて取得可能なアプリケーション情報
     *
     * @return APKファイルのサイズ
     */
    public static long getApkFileSize(ApplicationInfo ai) {
        long siz = 0;

        try {
            File apkFile = new File(ai.publicSourceDir);
            siz = apkFile.length();
        } catch (SecurityException se) {
            siz = 0;
         }

        return siz;
    }
    /**
     * 選択されたレコードの件数を取得
     * @param backupId バックアップID
     * @param backupEntryType バックアップエントリータイプ
     * @return 選択されたレコードの件数
     */
    public int getSelectionCount(Long backupId,int backupEntryType) {
        String tableName = getBackupEntryTypeTableName(backupEntryType);
        // backupId is concatenated into the selection text. A null backupId becomes
        // backup_id=null, which matches no row, so the count is 0.
        Cursor c = db.query(tableName, new String[]{"count(*)"}, "selected_flag=1 AND backup_id=" + backupId, null, null,null,null);
        try {
            // count(*) always yields one row, so the trailing return of 0 is reached only if
            // moveToFirst fails.
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        } finally {
            c.close();
        }
        return 0;
    }

    /**
     * テーブル名の取得
     * @param backupEntryType バックアップ種類
     * @return String 取得されたテーブル名
     */
    protected String getBackupEntryTypeTableName(int backupEntryType) {
        // Entry types are single-bit values from 2 to 128, each mapped to one table. Any other
        // value, including a combination of bits, throws IllegalArgumentException, which reaches
        // callers of getSelectionCount.
        switch(backupEntryType) {
            case 2:
                return "t_backup_standard_app_data";
            case 4:
                return "t_backup_user_application";
            case 8:
                return "t_backup_image";
            case 16:
                return "t_backup_audio";
            case 32:
                return "t_backup_video";
            case 64:
                return "t_backup_user_app_data";
            case 128:
                return "t_backup_document";
        }
        throw new IllegalArgumentException("invalid backup entry type");
    }
}
