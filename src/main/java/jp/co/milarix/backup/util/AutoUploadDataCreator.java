/*
 * Records files for automatic upload as rows under a single t_backup entry. The constructor first
 * finds or creates that entry, keeping its id in preferences so later instances reuse it, and
 * every row written afterwards is keyed by that id. addAutoUploadTarget has the file
 * media-scanned, then in the scan callback picks a register method by mediaType. That method looks
 * the file up in the media store and inserts, updates or deletes its row in the matching
 * t_backup_image, audio, video or document table. Each register method runs its lookup and write
 * in its own database transaction.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupDocumentColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.repository.BackupAudioRepository;
import jp.co.milarix.backup.repository.BackupDocumentRepository;
import jp.co.milarix.backup.repository.BackupImageRepository;
import jp.co.milarix.backup.repository.BackupRepository;
import jp.co.milarix.backup.repository.BackupVideoRepository;
import jp.co.milarix.backup.ui.activities.js3.JS3AutoModel;
import jp.co.milarix.util.MediaUtil;
import jp.co.milarix.util.StringUtil;

/**
 * 自動アップロードデータ作成。
 */
public class AutoUploadDataCreator {
	private static final String TAG = "AutoUploadDataCreator";

	private final Context mContext;
	private final SQLiteDatabase mDb;
	/**
	 * Chooses where the backup id is kept (JS3AutoModel or AutoUploadUtil preferences) and which
	 * storage type a newly created t_backup row gets.
	 */
	private final boolean mIsEasyAutoUpload;
	/**
	 * Set once in the constructor, so every row this instance inserts, updates or deletes belongs
	 * to the same t_backup entry.
	 */
	private final long mAutoUploadBackupId;

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param db
	 *            データベース
	 * @param isEasyAutoUpload
	 *            かんたん自動バックアップの自動アップロードの場合は true、
	 *            通常の自動バックアップの場合は false
	 * @throws SQLException
	 *             DB のエラー
	 */
	public AutoUploadDataCreator(Context context, SQLiteDatabase db,
			boolean isEasyAutoUpload) throws SQLException, RuntimeException {
		this.mContext = context;
		this.mDb = db;
		this.mIsEasyAutoUpload = isEasyAutoUpload;
		// Runs last because createAutoUploadBackupData reads mContext, mDb and mIsEasyAutoUpload,
		// so construction itself may write a t_backup row and a preference.
		this.mAutoUploadBackupId = createAutoUploadBackupData();
	}

	/**
	 * 対象ファイルの指定。
	 * 
	 * @param file
	 *            対象
	 * @param mediaType
	 *            対象のタイプ（1: 画像、2: 音声、3: 動画、4: 文書）
	 */
	public void addAutoUploadTarget(final File file, final int mediaType) {
		Log.d(TAG, "addAutoUploadTarget(file=" + file + ", mediaType=" + mediaType);

		// メディアスキャン完了後、タイプに応じて
		// t_backup_image / t_backup_audio / t_backup_video /
		// t_backup_document に登録する。
		MediaUtil.scanMedia(mContext, file, false, new MediaUtil.OnScanCompletedListener() {
			@Override
			public void onScanCompleted() {

				switch (mediaType) {
				case 1:
					registerImage(file);
					break;

				case 2:
					registerAudio(file);
					break;

				case 3:
					registerVideo(file);
					break;

				case 4:
					registerDocument11(file);
					break;

				default:
					throw new IllegalArgumentException(
							"Illegal mediaType(" + mediaType + ")");
				}
			}
		});
	}

	private long createAutoUploadBackupData() throws SQLException {
		long backupId;
		// 自動アップロード用の t_backup がまだ登録されていなかったら登録する
		if (this.mIsEasyAutoUpload) {
			// かんたん自動バックアップの自動アップロード
			backupId = JS3AutoModel.getEasyAutoUploadBackupId(mContext);

		} else {
			// 通常の自動バックアップ
			backupId = AutoUploadUtil.getAutoUploadBackupId(mContext);
		}
		// -1 means no id is stored: AutoUploadUtil.getAutoUploadBackupId defaults to it and
		// AutoUploadUtil2.resetAutoUpload writes it. Any other value is reused as is, without
		// checking that the t_backup row still exists.
		if (backupId == -1) {
			// The insert and the saving of its id share one transaction. If saving throws, for
			// example PreferenceCommitFailedException from AutoUploadUtil.setAutoUploadBackupId,
			// setTransactionSuccessful is skipped and the new row is rolled back, so the next
			// construction tries again.
			mDb.beginTransaction();
			try {
				// Easy mode stores storage type 12 and normal mode 14; the other insert arguments
				// are fixed values plus the current time and the default locale.
				int storageType = this.mIsEasyAutoUpload ? 12 : 14;
				backupId = BackupRepository.insert(mDb, storageType,
						2, "", 0, System.currentTimeMillis(),
						Locale.getDefault().toString(), 1, null);
				if (this.mIsEasyAutoUpload) {
					// かんたん自動バックアップの自動アップロード
					JS3AutoModel.setEasyAutoUploadBackupId(mContext, backupId);
				} else {
					// 通常の自動バックアップ
					AutoUploadUtil.setAutoUploadBackupId(mContext, backupId);
				}

				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
		return backupId;
	}

	/**
	 * Returns the id of the row in tableName whose backup-id column equals backupId and whose path
	 * column equals file.getPath(), or null when there is none; if several rows match, the first
	 * one returned wins. The path is compared as an exact string, so the same file reached through
	 * a differently written path gets a separate row.
	 */
	private Long getRegisteredId(SQLiteDatabase db, String tableName, String idFieldName,
			String backupIdFieldName, String pathFieldName, long backupId, File file) {
		Cursor c = null;

		try {
			c = db.query(tableName,
					new String[] {idFieldName},
					backupIdFieldName + " = ? and " + pathFieldName + " = ?",
					new String[] {Long.toString(backupId), file.getPath()},
					null, null, null);

			if (!c.moveToFirst()) return null;

			return c.getLong(0);
		} finally {
			// The cursor is closed on every path, including the early null return.
			if (c != null) c.close();
		}
	}

	/**
	 * Brings the image row for file in line with the file: an existing row is deleted if the file
	 * is now 0 bytes and otherwise updated with fresh media-store values. With no row, a 0-byte
	 * file is only logged and a non-empty file is inserted. Nothing is written when the media
	 * store has no entry for the file.
	 */
	private void registerImage(final File file) {
		MediaStoreImage image = MediaStoreImage.getImage(mContext, file);
		if (image != null) {
			mDb.beginTransaction();
			// Lookup and write share this transaction, so an exception between them skips
			// setTransactionSuccessful and endTransaction rolls the change back.
			try {
				Long id = getRegisteredId(mDb, "t_backup_image",
						BackupImageColumns._ID.name,
						BackupImageColumns.BACKUP_ID.name,
						BackupImageColumns.IMAGE_PATH.name,
						mAutoUploadBackupId, file);

				if (id != null) {
					// A file emptied since it was recorded loses its row, so a 0-byte file is not
					// left registered for upload.
					if (file.length() == 0) {
						BackupImageRepository.deleteById(mDb, id);
					} else {
						BackupImageRepository.updateById(mDb, id,
								mAutoUploadBackupId, "external",
								image.getId(), 1,
								image.getDisplayName(), image.getSize(),
								image.getTitle(), image.getData());
					}
				} else {
					if (file.length() == 0) {
						Log.d(TAG,"don't upload " + file.length() + "byte file");
					} else {
						BackupImageRepository.insert(mDb, mAutoUploadBackupId,
								"external", image.getId(),
								1, image.getDisplayName(),
								image.getSize(), image.getTitle(),
								image.getData());
					}
				}

				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
	}

	/**
	 * Same four-way handling as registerImage, against t_backup_audio, also storing album and
	 * artist.
	 */
	private void registerAudio(final File file) {
		MediaStoreAudio audio = MediaStoreAudio.getAudio(mContext, file);
		if (audio != null) {
			mDb.beginTransaction();
			try {
				Long id = getRegisteredId(mDb, "t_backup_audio",
						BackupAudioColumns._ID.name,
						BackupAudioColumns.BACKUP_ID.name,
						BackupAudioColumns.AUDIO_PATH.name,
						mAutoUploadBackupId, file);
				if (id != null) {
					if (file.length() == 0) {
						BackupAudioRepository.deleteById(mDb, id);
					} else {
						BackupAudioRepository.updateById(mDb, id,
								mAutoUploadBackupId, "external",
								audio.getId(), 1,
								audio.getTitle(), audio.getSize(),
								audio.getTitle(), audio.getAlbum(),
								audio.getArtist(), audio.getData());
					}
				} else {
					if (file.length() == 0) {
						Log.d(TAG,"don't upload " + file.length() + "byte file");
					} else {
						BackupAudioRepository.insert(mDb, mAutoUploadBackupId,
								"external", audio.getId(),
								1, audio.getTitle(),
								audio.getSize(), audio.getTitle(),
								audio.getAlbum(), audio.getArtist(),
								audio.getData());
					}
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
	}

	/**
	 * Same four-way handling as registerImage, against t_backup_video, also storing album, artist
	 * and category.
	 */
	private void registerVideo(final File file) {
		MediaStoreVideo video = MediaStoreVideo.getVideo(mContext, file);
		if (video != null) {
			mDb.beginTransaction();
			try {
				Long id = getRegisteredId(mDb, "t_backup_video",
						BackupVideoColumns._ID.name,
						BackupVideoColumns.BACKUP_ID.name,
						BackupVideoColumns.VIDEO_PATH.name,
						mAutoUploadBackupId, file);
				if (id != null) {
					if (file.length() == 0) {
						BackupVideoRepository.deleteById(mDb, id);
					} else {
						BackupVideoRepository.updateById(mDb, id,
								mAutoUploadBackupId, "external",
								video.getId(), 1,
								video.getDisplayName(), video.getSize(),
								video.getTitle(), video.getAlbum(),
								video.getArtist(), video.getCategory(),
								video.getData());
					}
				} else {
					if (file.length() == 0) {
						Log.d(TAG,"don't upload " + file.length() + "byte file");
					} else {
						BackupVideoRepository.insert(mDb, mAutoUploadBackupId,
								"external", video.getId(),
								1,
								video.getDisplayName(),
								video.getSize(), video.getTitle(),
								video.getAlbum(), video.getArtist(),
								video.getCategory(), video.getData());
					}
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
	}

	/**
	 * Same four-way handling against t_backup_document, using MediaStoreDocument11; display name
	 * and title pass through StringUtil.nullToEmpty, so null media-store values are stored as
	 * empty strings.
	 */
	private void registerDocument11(final File file) {
		MediaStoreDocument11 document = MediaStoreDocument11
				.getDocument(mContext, file);
		if (document != null) {
			mDb.beginTransaction();
			try {
				Long id = getRegisteredId(mDb, "t_backup_document",
						BackupDocumentColumns._ID.name,
						BackupDocumentColumns.BACKUP_ID.name,
						BackupDocumentColumns.DOCUMENT_PATH.name,
						mAutoUploadBackupId, file);
				if (id != null) {
					if (file.length() == 0) {
						BackupDocumentRepository.deleteById(mDb, id);
					} else {
						BackupDocumentRepository.updateById(mDb, id,
								mAutoUploadBackupId, "external",
								document.getId(), 1,
								StringUtil.nullToEmpty(document.getDisplayName()),
								document.getSize(),
								StringUtil.nullToEmpty(document.getTitle()),
								document.getData());
					}
				} else {
					if (file.length() == 0) {
						Log.d(TAG,"don't upload " + file.length() + "byte file");
					} else {
						BackupDocumentRepository.insert(mDb, mAutoUploadBackupId,
								"external", document.getId(),
								1,
								StringUtil.nullToEmpty(document.getDisplayName()),
								document.getSize(),
								StringUtil.nullToEmpty(document.getTitle()),
								document.getData());
					}
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
	}

	@SuppressWarnings("unused")
	private void registerDocument(final File file) {
		if (!file.exists()) return;
		if (file.isFile()) {
			mDb.beginTransaction();
			try {
				Long id = getRegisteredId(mDb, "t_backup_document",
						BackupDocumentColumns._ID.name,
						BackupDocumentColumns.BACKUP_ID.name,
						BackupDocumentColumns.DOCUMENT_PATH.name,
						mAutoUploadBackupId, file);
				if (id != null) {
					if (file.length() == 0) {
						BackupDocumentRepository.deleteById(mDb, id);
					} else {
						// The title is the file name up to its last dot, for example
						// report.final.pdf gives report.final; it fills both name fields.
						String title = file.getName().substring(0,
								file.getName().lastIndexOf('.'));
						BackupDocumentRepository.updateById(mDb, id,
								mAutoUploadBackupId, "external",
								0L, 1, title,
								file.length(), title, file.getPath());
					}
				} else {
					if (file.length() == 0) {
						Log.d(TAG,"don't upload 0byte file");
					} else {
						String title = file.getName().substring(0,
								file.getName().lastIndexOf('.'));
						BackupDocumentRepository.insert(mDb, mAutoUploadBackupId,
								"external", 0L,
								1, title,
								file.length(), title, file.getPath());
					}
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
	}

}
