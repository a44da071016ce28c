/*
 * Records, for each image file restored to the device, which backed-up media row it came from, so
 * later steps can turn old image ids into new ones. saveRestoringMapping reads the old id and
 * volume from the temporary database's media_images table. It then finds the new id through
 * MediaStore on the volume the restore path lies on and writes both into media_data_map.
 * querySelectedEntry supplies the selected image entries, and isAvailable checks the external
 * images URI through CursorHelper.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.dataaccess.def.MediaKey;
import jp.co.milarix.backup.process.media.columns.MediaImageColumns;
import jp.co.milarix.backup.process.media.columns.MediaMappingColumns;
import jp.co.milarix.backup.process.restorer.MediaImagesRestorer;
import jp.co.milarix.backup.schema.FileEntryTable;
import jp.co.milarix.common.CursorHelper;

public class MediaImagesRestorer4 extends AbstractMediaRestorer4 implements MediaImagesRestorer {

	/**
	 * Both lookups must find a row: if the backup row or the MediaStore row is missing, the method
	 * returns without writing a mapping. insertOrThrow raises an SQLException if the map row
	 * cannot be stored.
	 */
	@Override
	protected void saveRestoringMapping(RestoreContext task, String backupPath, String restorePath) {
		
		final MediaKey backupKey;
		final MediaKey restoreKey;
		
		Cursor c = task.getTemporaryDatabase().query(
				"media_images", 
				new String[] {
					MediaImageColumns.idColumn.name,
					MediaImageColumns.volumeNameColumn.name,
				}, 
				MediaImageColumns.BACKUP_ID.name + " = ?" + " AND " + MediaImageColumns.dataColumn.name + " = ?", 
				new String[] { 
					task.getBackupId().toString(),
					backupPath,
				}, 
				null,
				null,
				null);
		try {
			if (c.moveToNext()) {
				// The projection lists id first and volume second, so column 1 is the volume name
				// and column 0 the id.
				backupKey = new MediaKey(
						c.getString(1),
						c.getLong(0));
				
			} else {
				return;
			}
		} finally {
			c.close();
		}

		// The restored row is looked up on the volume derived from restorePath, and that same name
		// becomes restoreKey's volume.
		final String volumeName = getVolumeByPath(restorePath);
		
		c = task.getContentResolver().query(
				Media.getContentUri(volumeName),
				new String[] {
						MediaImageColumns.idColumn.name
				}, 
				MediaImageColumns.dataColumn.name + " = ?", 
				new String[] {
						restorePath
				}, 
				null);
		try {
			if (c.moveToNext()) {
				restoreKey = new MediaKey(
						volumeName,
						c.getLong(0));
			} else {
				return;
			}
		} finally {
			c.close();
		}
		
		ContentValues values = new ContentValues();
		values.put(MediaMappingColumns.BACKUP_ID.name, task.getBackupId());
		values.put(MediaMappingColumns.mediaType.name, MediaMappingColumns.TYPE_IMAGE);
		values.put(MediaMappingColumns.backupVolume.name, backupKey.volumeName);
		values.put(MediaMappingColumns.backupMediaId.name, backupKey.id);
		values.put(MediaMappingColumns.backupLocation.name, backupPath);
		values.put(MediaMappingColumns.restoreVolume.name, restoreKey.volumeName);
		values.put(MediaMappingColumns.restoreMediaId.name, restoreKey.id);
		values.put(MediaMappingColumns.restoreLocation.name, restorePath);
		// media_data_map holds rows for several media types, so readers filter by backup id and
		// media type, as the playlist restorer does for audio.
		task.getTemporaryDatabase().insertOrThrow("media_data_map", null, values);
	}

	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, Media.EXTERNAL_CONTENT_URI);
	}

	/**
	 * Returns entryName, displayName and size, in that order, for t_restore_image rows whose
	 * selected flag equals the string "1".
	 */
	@Override
	protected Cursor querySelectedEntry(RestoreContext task) {
		return task.getInternalDatabase().query(
				"t_restore_image", 
				new String[] {
					FileEntryTable.entryName.name,
					FileEntryTable.displayName.name,
					FileEntryTable.size.name,
				}, 
				FileEntryTable.selectedFlag.name + " = ?", 
				new String[] {
					String.valueOf(1)
				}, 
				null,
				null, 
				null);
	}

	@Override
	protected String getMediaTypeName() {
		return "image";
	}
}
