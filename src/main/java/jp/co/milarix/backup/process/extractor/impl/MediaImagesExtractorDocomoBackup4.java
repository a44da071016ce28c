/*
 * Backs up the targeted images of one volume as numbered pairs: a copy named <n>.sdb and an XML
 * description named <n>.xml, both in the dated image folder. extract walks the target rows and
 * stores each file's MediaStore row in the temporary database through saveMediaRecord. It reads
 * that row back through a ColumnDefinitions view, copies the file, then passes the view to
 * writeXml. The counter n starts at 1 and rises once per target row, skipped rows included, so
 * numbers can have gaps. On an error, both files of the current pair are removed and the run fails
 * with a RuntimeException.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.process.media.columns.MediaImageColumns;
import jp.co.milarix.backup.process.media.columns.binding.ImageMappedCursor;
import jp.co.milarix.backup.process.extractor.MediaImagesExtractor;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.MediaQueryUtils;
import jp.co.milarix.util.AddressFormatter;
import jp.co.milarix.backup.BackupContext;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MediaImagesExtractorDocomoBackup4 extends
		AbstractMediaExtractorDocomoBackup implements MediaImagesExtractor  {
	private static final String TAG = MediaImagesExtractorDocomoBackup4.class.getSimpleName();

	/**
	 * Selects this backup's target rows (flag 1) for the current volume in sort order; extract
	 * reads the path at column index 8, which relies on the table's column order.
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
	 * Returns null when no MediaStore row matches the path exactly. Otherwise it returns the row
	 * plus the backup id and volume, inserted with insertOrThrow so that a failed insert raises an
	 * exception.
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
			c.close();
		}
		return values;
	}

	@Override
	protected String getMediaTypeName() {
		return "image";
	}

	@Override
	public boolean isAvailable(Context context) {
		return MediaQueryUtils.isAvailable(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	public void extract(BackupContext context) {
		Cursor targetCursor = null;
		Cursor additionalCursor = null;
		// Numbers the output pair for the current target row; it is never reset within a run.
		int count = 1;
		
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
			context.getProgressCallback().started(targetCursor.getCount());
			
			while (targetCursor.moveToNext()) {

				if (context.isCancelRequested()) {
					context.getProgressCallback().canceled();
					return;
				}

				File targetFile = null;
				File targetXMLFile = null;
				try {
					String path = targetCursor.getString(8);
					File sourceFile = new File(path);
					// Both names come from count, so the pair for a row always shares one number,
					// unrelated to the source file name.
					targetFile = new File(imageBackupFolder, String.valueOf(count) + ".sdb");
					targetXMLFile = new File(imageBackupFolder, String.valueOf(count) + ".xml");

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
					// Exposes the temporary-table cursor with MediaImageColumns definitions so
					// writeXml can read values by column name.
					ColumnDefinitions cs = new ColumnDefinitions(additionalCursor) {
						@Override
						public ColumnDefinition[] getDefinitions() {
							return MediaImageColumns.definitions;
						}
					};

					// The image is copied before its XML is written; if either step throws, the
					// catch deletes whichever of the two files exists.
					AddressFormatter.copy(sourceFile, targetFile);

					// XML出力
					writeXml(cs, targetXMLFile);

				} catch (Exception e) {
					logError(e);
					if(targetFile!=null&&targetFile.exists()){
						targetFile.delete();
					}
					if(targetXMLFile!=null&&targetXMLFile.exists()){
						targetXMLFile.delete();
					}
					throw e;
				} finally {
					// Closing and clearing the cursor on each row keeps at most one open, and the
					// cleared field stops the outer finally from closing it again.
					if (additionalCursor != null) {
						additionalCursor.close();
						additionalCursor = null;
					}
					// This runs for skipped rows too. For example, if the second of three rows is
					// unreadable, the outputs are 1.sdb/1.xml and 3.sdb/3.xml.
					count++;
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

	/**
	 * Writes one image element that holds, for each row with both a mime type and a data value, an
	 * image_columns element (description, is_private) and a media_columns element (data,
	 * mime_type); with no rows it returns before creating the file.
	 */
	private void writeXml(ColumnDefinitions additionalCursor, File xmlFile) throws IOException, XmlPullParserException {
		if(additionalCursor.getCount() == 0){
			return;
		}
		FileWriter xmlWriter = new FileWriter(xmlFile);
		try {
		XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
		serializer.setOutput(xmlWriter);
		// This standard XmlPull feature makes the serializer emit line breaks and indentation.
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		// Declares UTF-8 and standalone="yes" in the XML header.
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "image");
		while (additionalCursor.moveToNext()) {

			String mimeType = getValue(additionalCursor, MediaImageColumns.mimeType.name);
			String data = getValue(additionalCursor, MediaImageColumns.data.name);

			if(mimeType.length() == 0 || data.length() == 0){
				continue;
			}
			
			serializer.startTag("", "image_columns");
			serializer.attribute("", "description", getValue(additionalCursor, MediaImageColumns.description.name));
			// An empty private flag is written as "0"; any other value is copied as stored, so "1"
			// stays "1".
			boolean isPrivate = getValue(additionalCursor, MediaImageColumns.isPrivate.name).length() == 0 ? false : true;
			serializer.attribute("", "is_private", isPrivate ? getValue(additionalCursor, MediaImageColumns.isPrivate.name) : "0");
			serializer.endTag("", "image_columns");

			serializer.startTag("", "media_columns");
			serializer.attribute("", "data", getValue(additionalCursor, MediaImageColumns.data.name));
			serializer.attribute("", "mime_type", getValue(additionalCursor, MediaImageColumns.mimeType.name));
			serializer.endTag("", "media_columns");
		}
		serializer.endTag("", "image");
		serializer.endDocument();
		} finally {
			// Closes the writer even when serialization throws, so the file handle is not left
			// open.
			xmlWriter.close();
		}
	}
}
