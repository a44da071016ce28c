/*
 * Backs up the targeted images of one volume. extract reads the target rows that queryTargetPath
 * selects from the internal database. For each readable source file it calls saveMediaRecord,
 * which finds the matching MediaStore row by file path and inserts it into the temporary database,
 * tagged with the backup id and volume. extract then queries that stored row back and copies the
 * file into the dated image folder. mVolumeName and mOperationDate, set by the parent, choose the
 * volume and the folder, and progress callbacks bracket the run.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.process.media.columns.MediaImageColumns;
import jp.co.milarix.backup.process.media.columns.binding.ImageMappedCursor;
import jp.co.milarix.backup.process.extractor.MediaImagesExtractor;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.util.MediaQueryUtils;
import jp.co.milarix.util.AddressFormatter;
import jp.co.milarix.backup.BackupContext;

/**
 * Copies each targeted image into multimedia/<operation date>/image, keeping its file name
 * (numbered when an earlier copy took it), and stores its media row in the temporary media_images
 * table.
 */
public class MediaImagesExtractorDataSaveBox4 extends AbstractMediaExtractor implements
		MediaImagesExtractor {

	@Override
	public boolean isAvailable(Context context) {
		return MediaQueryUtils.isAvailable(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/**
	 * Returns this backup's rows for the current volume whose target flag is 1, ordered by their
	 * sort order; all columns are selected, so extract reads the path by its position.
	 */
	@Override
	protected Cursor queryTargetPath(BackupContext context) {
		return context.getInternalDatabase().query(
				"t_backup_image",
				null,
				BackupImageColumns.BACKUP_ID.name + " = ? AND "
						+ BackupImageColumns.volumeName.name + " = ? AND "
						+ BackupImageColumns.isTarget.name + " = ?",
				new String[] { context.getBackupId().toString(),
						mVolumeName, String.valueOf(1) }, null,
				null, BackupImageColumns.sortOrder.name);
	}

	/**
	 * Returns the inserted values, or null when no MediaStore row has exactly this path;
	 * insertOrThrow makes a failed insert raise an exception instead of being ignored.
	 */
	@Override
	protected ContentValues saveMediaRecord(BackupContext context, String path) {
		ContentValues values = null;
		Cursor c = context.getContentResolver().query(
				MediaStore.Images.Media.getContentUri(mVolumeName), null,
				MediaStore.Images.Media.DATA + " = ?",
				new String[] { path }, null);
		try {
			ImageMappedCursor mediasCursor = new ImageMappedCursor(c, 1);
			if (!mediasCursor.moveToNext()) { // ないことある
				return values;
			}
			values = mediasCursor.toContentValues();
			
			values.put(MediaImageColumns.BACKUP_ID.name, context.getBackupId());
			values.put(MediaImageColumns.volumeName.name, mVolumeName);
			context.getTemporaryDatabase().insertOrThrow("media_images", null, values);
		} finally {
			// Closes the provider cursor on both the found path and the early-return path.
			c.close();
		}
		return values;
	}

	@Override
	protected String getMediaTypeName() {
		return "image";
	}

	@Override
	public void extract(BackupContext context) {

		Cursor targetCursor = null;
		Cursor additionalCursor = null;
		
		// Both folders are created before the loop so that each copy has an existing parent.
		File backupFolder = new File(new File(StorageUtil.getStorageDirectory(1), "com.ixvano.android.sdcardbackup"), "manual");
		if(!backupFolder.exists()){
			backupFolder.mkdirs();
		}
		
		File imageBackupFolder = new File(new File(new File(backupFolder, "multimedia"), mOperationDate), "image");
		if(!imageBackupFolder.exists()){
			imageBackupFolder.mkdirs();
		}
		
		try {
			
			targetCursor = queryTargetPath(context);
			// The total passed here includes rows that are later skipped; each row still reaches
			// processed() through the inner finally, so the processed calls match this count
			// unless the run stops early.
			context.getProgressCallback().started(targetCursor.getCount());
			
			while (targetCursor.moveToNext()) {

				// Cancel is checked once per row; returning here skips finished(), while the outer
				// finally still closes both cursors.
				if (context.isCancelRequested()) {
					context.getProgressCallback().canceled();
					return;
				}

				File targetFile = null;
				try {
					// Index 8 is the position of the path column in t_backup_image, so this read
					// depends on that table's column order.
					String path = targetCursor.getString(8);
					File sourceFile = new File(path);
					// The copy keeps the source name; all copies go into one flat folder, so a name
					// an earlier copy took gets _1, _2 ... before its extension.
					targetFile = IoUtils.uniqueFile(new File(imageBackupFolder, sourceFile.getName()));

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
					}
					additionalCursor = context.getTemporaryDatabase().query(
							"media_images",
							null,
							MediaImageColumns.BACKUP_ID.name + " = ? AND "
									+ MediaImageColumns.volumeName.name + " = ? AND "
									+ MediaImageColumns.mediaId.name + " = ?",
							new String[] {
									mediaRecord.getAsString(MediaImageColumns.BACKUP_ID.name),
									mediaRecord.getAsString(MediaImageColumns.volumeName.name),
									mediaRecord.getAsString(MediaImageColumns.mediaId.name)},
							null, null, null);

					// The copy comes last, so a row that is skipped or fails before this point
					// leaves no file behind.
					AddressFormatter.copy(sourceFile, targetFile);

				} catch (Exception e) {
					// A partial copy is removed before rethrowing, so the outer catch reports
					// errored and ends the run with a RuntimeException.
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
