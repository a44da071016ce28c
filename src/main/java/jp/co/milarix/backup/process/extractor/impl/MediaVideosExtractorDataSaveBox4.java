/*
 * Backs up the targeted videos of one volume. extract takes the rows that queryTargetPath selects,
 * and for each readable file saveMediaRecord finds its MediaStore video row by path. That row is
 * inserted, with the backup id and volume, into the temporary media_videos table. The stored row
 * is then queried back by backup id, volume and media id, and the file is copied into the dated
 * video folder. mVolumeName and mOperationDate, set by the parent, pick the volume and the folder;
 * progress callbacks report start, skips, each processed row, cancel, error and finish.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.Columns;
import jp.co.milarix.backup.process.media.columns.VideoColumns;
import jp.co.milarix.backup.process.media.columns.binding.VideoMappedCursor;
import jp.co.milarix.backup.process.extractor.MediaVideosExtractor;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.util.MediaQueryUtils;
import jp.co.milarix.util.AddressFormatter;

/**
 * Copies each targeted video into multimedia/<operation date>/video, keeping its file name
 * (numbered when an earlier copy took it), and stores its media row in the temporary media_videos
 * table.
 */
public class MediaVideosExtractorDataSaveBox4 extends AbstractMediaExtractor implements
		MediaVideosExtractor {

	@Override
	public boolean isAvailable(Context context) {
		return MediaQueryUtils.isAvailable(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	protected Cursor queryTargetPath(BackupContext context) {
		// Selects only this backup's rows for the current volume with backup_flag = 1, in path
		// order.
		return context.getInternalDatabase().query(
				"t_backup_video",
				null,
				Columns.Video.backup_id.name + " = ? AND "
						+ Columns.Video.volume_name.name + " = ? AND "
						+ Columns.Video.backup_flag.name + " = ?",
				new String[] { context.getBackupId().toString(),
						mVolumeName, String.valueOf(1) }, null,
				null, Columns.Video.column_data.name);
	}

	/**
	 * Returns null when no MediaStore video has exactly this path, which extract treats as a skip;
	 * insertOrThrow raises an exception on a failed insert instead of returning -1.
	 */
	@Override
	protected ContentValues saveMediaRecord(BackupContext context, String path) {
		ContentValues values = null;
		Cursor c = context.getContentResolver().query(
				MediaStore.Video.Media.getContentUri(mVolumeName), null,
				MediaStore.Video.Media.DATA + " = ?",
				new String[] { path }, null);
		try {
			VideoMappedCursor mediasCursor = new VideoMappedCursor(c, 1);
			if (!mediasCursor.moveToNext()) { // ないことある
				return values;
			}
			values = mediasCursor.toContentValues();
			
			values.put(VideoColumns.BACKUP_ID.name, context.getBackupId());
			values.put(VideoColumns.VOLUME_NAME.name, mVolumeName);
			context.getTemporaryDatabase().insertOrThrow("media_videos", null, values);
		} finally {
			// Runs on the early null return too, so the provider cursor is closed on both paths.
			c.close();
		}
		return values;
	}

	@Override
	protected String getMediaTypeName() {
		return "video";
	}

	@Override
	public void extract(BackupContext context) {

		Cursor targetCursor = null;
		Cursor additionalCursor = null;
		
		// The folders are created up front, before any row is read, so a run with no targets still
		// leaves them in place.
		File backupFolder = new File(new File(StorageUtil.getStorageDirectory(1), "com.ixvano.android.sdcardbackup"), "manual");
		if(!backupFolder.exists()){
			backupFolder.mkdirs();
		}
		
		File videoBackupFolder = new File(new File(new File(backupFolder, "multimedia"), mOperationDate), "video");
		if(!videoBackupFolder.exists()){
			videoBackupFolder.mkdirs();
		}
		
		try {
			
			targetCursor = queryTargetPath(context);
			// The count includes rows that are later skipped; processed() runs in the inner
			// finally for those too, so the two tallies agree on a completed run.
			context.getProgressCallback().started(targetCursor.getCount());
			
			while (targetCursor.moveToNext()) {

				if (context.isCancelRequested()) {
					context.getProgressCallback().canceled();
					return;
				}

				File targetFile = null;
				try {
					// Index 11 is where t_backup_video holds the file path, so this read depends
					// on that table's column order.
					String path = targetCursor.getString(11);
					File sourceFile = new File(path);
					// The copy keeps the source name; all copies go into one flat folder, so a name
					// an earlier copy took gets _1, _2 ... before its extension.
					targetFile = IoUtils.uniqueFile(new File(videoBackupFolder, sourceFile.getName()));

					if (!sourceFile.exists() || !sourceFile.canRead()) {
						context.getProgressCallback().skipped(path);
						continue;
					}

					// 専用テーブルにデータを登録
					ContentValues mediaRecord = saveMediaRecord(context, path);
					if (mediaRecord == null) {
						context.getProgressCallback().skipped(path);
						continue;
					}

					// 登録されたレコードを問い合わせ
					if (additionalCursor != null) {
						additionalCursor.close();
						additionalCursor = null;
					}
					additionalCursor = context.getTemporaryDatabase().query(
							"media_videos",
							null,
							VideoColumns.BACKUP_ID.name + " = ? AND "
									+ VideoColumns.VOLUME_NAME.name + " = ? AND "
									+ VideoColumns.ID.name + " = ?",
							new String[] {
									mediaRecord.getAsString(VideoColumns.BACKUP_ID.name),
									mediaRecord.getAsString(VideoColumns.VOLUME_NAME.name),
									mediaRecord.getAsString(VideoColumns.ID.name)},
							null, null, null);

					// Copying last means that rows skipped earlier never get a file in the folder.
					AddressFormatter.copy(sourceFile, targetFile);

				} catch (Exception e) {
					// Removes a partial copy, then rethrows so the outer catch reports errored and
					// wraps the error in a RuntimeException; finished() is not called in that
					// case.
					logError(e);
					if(targetFile!=null&&targetFile.exists()){
						targetFile.delete();
					}
					throw e;
				} finally {
					context.getProgressCallback().processed();
				}
			}
		} catch (Exception e) {
			context.getProgressCallback().errored(e);
			logError(e);
			throw new RuntimeException(e);
		} finally{
			if(targetCursor!=null){
				targetCursor.close();
			}
			if(additionalCursor!=null){
				additionalCursor.close();
			}
		}
		context.getProgressCallback().finished();
	}
}
