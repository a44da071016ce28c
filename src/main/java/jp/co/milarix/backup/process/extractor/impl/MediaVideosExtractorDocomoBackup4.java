/*
 * Backs up every video flagged for the current backup as a numbered .sdb file copy plus a matching
 * .xml metadata file in a dated folder on storage. extract reads the flagged paths from the
 * internal database through queryTargetPath, and for each readable file saveMediaRecord copies its
 * MediaStore row into the temporary media_videos table. extract then reads that row back and
 * passes it to writeXml. Progress is reported through the context's callback, and the inherited
 * mVolumeName and mOperationDate select the volume and the folder name.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.Columns;
import jp.co.milarix.backup.process.media.columns.VideoColumns;
import jp.co.milarix.backup.process.media.columns.binding.VideoMappedCursor;
import jp.co.milarix.backup.process.extractor.MediaVideosExtractor;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.MediaQueryUtils;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.common.IoUtils;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MediaVideosExtractorDocomoBackup4 extends
		AbstractMediaExtractorDocomoBackup implements MediaVideosExtractor {
	
	@Override
	protected Cursor queryTargetPath(BackupContext context) {
        // Only rows for this backup id and volume whose backup flag is 1 are selected, ordered by
        // the column_data column, so the numbering in extract follows that order.
        return context.getInternalDatabase().query("t_backup_video", null,
                Columns.Video.backup_id.name + " = ? AND " + Columns.Video.volume_name.name + " = ? AND " + Columns.Video.backup_flag.name + " = ?",
                new String[]{context.getBackupId().toString(), mVolumeName, String.valueOf(1)}, null, null, Columns.Video.column_data.name);
	}

	@Override
	protected ContentValues saveMediaRecord(BackupContext context, String targetPath) {
		// The lookup is by exact file path; when nothing matches, null is returned and extract
		// counts the row as skipped.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.getContentUri(mVolumeName), null,
				MediaStore.Video.Media.DATA + " = ?",
				new String[]{targetPath},
				null);
		try {
			VideoMappedCursor wrapper = new VideoMappedCursor(cursor, 1);
			// Only the first matching MediaStore row is stored, even if several rows share the
			// path.
			if (wrapper.moveToNext()) {
				ContentValues cv = wrapper.toContentValues();
				cv.put(VideoColumns.BACKUP_ID.name, context.getBackupId());
				cv.put(VideoColumns.VOLUME_NAME.name, mVolumeName);
				
				// insertOrThrow lets a failed insert reach extract's per-row catch. The returned
				// values carry the backup id, volume and id that extract uses to find this same
				// row again.
				context.getTemporaryDatabase().insertOrThrow("media_videos", null, cv);
				return cv;
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	protected String getMediaTypeName() {
		return "video";
	}

	@Override
	public boolean isAvailable(Context context) {
		return MediaQueryUtils
				.isAvailable(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	public void extract(BackupContext context) {
		Cursor videoCursor = null;
		Cursor mediaVideosCursor = null;
		// Output goes to <storage>/<app folder>/manual/multimedia/<operation date>/video.
		File extStoreRoot = new File(StorageUtil.getStorageDirectory(1),
				"com.ixvano.android.sdcardbackup");
		File backupRoot = new File(extStoreRoot, "manual");
		if (!backupRoot.exists()) {
			backupRoot.mkdirs();
		}
		File baseDir = new File(new File(backupRoot, "multimedia"),
				mOperationDate);
		File videoDir = new File(baseDir, "video");
		if (!videoDir.exists()) {
			videoDir.mkdirs();
		}
		try {
			videoCursor = queryTargetPath(context);
			context.getProgressCallback().started(videoCursor.getCount());
			// i counts every row, skipped ones included, so file names follow row position: if row
			// 2 is skipped, no 2.sdb or 2.xml exists and the next pair is 3.sdb and 3.xml.
			for (int i = 1; videoCursor.moveToNext(); i++) {
				// Cancelling returns before finished() is called; the outer finally still closes
				// both cursors.
				if (context.isCancelRequested()) {
					context.getProgressCallback().canceled();
					return;
				}
				File fromFile = null;
				File sdbFile = null;
				File xmlFile = null;
				try {
					// column 11 holds the source file path
					String path = videoCursor.getString(11);
					fromFile = new File(path);
					sdbFile = new File(videoDir, String.valueOf(i) + ".sdb");
					xmlFile = new File(videoDir, String.valueOf(i) + ".xml");
					
					if (fromFile.exists() && fromFile.canRead()) {
						ContentValues cv = saveMediaRecord(context, path);
						if (cv == null) {
							context.getProgressCallback().skipped(path);
							continue;
						}
						// The previous row's cursor is closed before a new one is opened, so at
						// most one is open at a time.
						if (mediaVideosCursor != null) {
							mediaVideosCursor.close();
							mediaVideosCursor = null;
						}
						mediaVideosCursor = context.getTemporaryDatabase().query(
								"media_videos", null,
								VideoColumns.BACKUP_ID.name + " = ? AND " + VideoColumns.VOLUME_NAME.name + " = ? AND " + VideoColumns.ID.name + " = ?",
								new String[] {
									cv.getAsString(VideoColumns.BACKUP_ID.name),
									cv.getAsString(VideoColumns.VOLUME_NAME.name),
									cv.getAsString(VideoColumns.ID.name),
								}, null, null, null);
						
						// This wraps the queried row so that writeXml reads it by the column names
						// in VideoColumns.COLUMNS.
						ColumnDefinitions mediaVolumesCusor = new ColumnDefinitions(
								mediaVideosCursor) {
							@Override
							public ColumnDefinition[] getDefinitions() {
								return VideoColumns.COLUMNS;
							}
						};
						// The file is copied before the XML is written, so a failure in writeXml
						// leaves an .sdb file for the catch below to remove.
						IoUtils.copyFile(fromFile, sdbFile);
						writeXml(mediaVolumesCusor, xmlFile);
					} else {
						context.getProgressCallback().skipped(path);
					}
				} catch (Exception e) {
					// The partial outputs of this row are removed before rethrowing. The outer
					// catch then reports errored and ends the whole run with a RuntimeException.
					logError(e);
					if (sdbFile != null && sdbFile.exists()) {
						sdbFile.delete();
					}
					if (xmlFile != null && xmlFile.exists()) {
						xmlFile.delete();
					}
					throw e;
				} finally {
					// This runs once per row whether the row was copied, skipped or failed, so the
					// progress count can reach the setMax total.
					context.getProgressCallback().processed();
				}
			}
		} catch (Exception e) {
			context.getProgressCallback().errored(e);
			logError(e);
			throw new RuntimeException(e);
		} finally {
			if (videoCursor != null) {
				videoCursor.close();
			}
			if (mediaVideosCursor != null) {
				mediaVideosCursor.close();
			}
		}
		// This is reached only when every row was handled without a cancel or an exception.
		context.getProgressCallback().finished();
	}

	private void writeXml(ColumnDefinitions source, File file)
			throws IOException, XmlPullParserException {
		// With no matching row, no XML file is created, although the .sdb copy already exists.
		if (source.getCount() == 0) {
			return;
		}
		FileWriter fw = new FileWriter(file);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlSerializer serializer = factory.newSerializer();
		serializer.setOutput(fw);
		serializer.setFeature(
				"http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "video");
		// Rows lacking a mime type or a path are left out, so the result can be a video element
		// with no children.
		while (source.moveToNext()) {
			String mime = getValue(source, VideoColumns.MIME_TYPE.name);
			String data = getValue(source, VideoColumns.DATA.name);
			if (mime.length() == 0 || data.length() == 0) {
				continue;
			}
			// write video_columns
			serializer.startTag("", "video_columns");
			{
				String category = getValue(source, VideoColumns.CATEGORY.name);
				serializer.attribute("", "category", category);

				String description = getValue(source, VideoColumns.DESCRIPTION.name);
				serializer.attribute("", "description", description);

				// is_private, latitude and longitude are written as 0, 0.0 and 0.0 when empty.
				// Other attributes are written as read, even when empty.
				if (getValue(source, VideoColumns.IS_PRIVATE.name).length() == 0) {
					serializer.attribute("", "is_private",
							String.valueOf(0));
				} else {
					String isPrivate = getValue(source, VideoColumns.IS_PRIVATE.name);
					serializer.attribute("", "is_private", isPrivate);
				}

				String language = getValue(source, VideoColumns.LANGUAGE.name);
				serializer.attribute("", "language", language);

				if (getValue(source, VideoColumns.LATITUDE.name).length() == 0) {
					serializer.attribute("", "latitude",
							String.valueOf(0f));
				} else {
					String latitude = getValue(source, VideoColumns.LATITUDE.name);
					serializer
							.attribute("", "latitude", latitude);
				}

				if (getValue(source, VideoColumns.LONGITUDE.name).length() == 0) {
					serializer.attribute("", "longitude",
							String.valueOf(0f));
				} else {
					String longitude = getValue(source, VideoColumns.LONGITUDE.name);
					serializer.attribute("", "longitude", longitude);
				}

				String resolution = getValue(source, VideoColumns.RESOLUTION.name);
				serializer.attribute("", "resolution", resolution);
				
				String tags = getValue(source, VideoColumns.TAGS.name);
				serializer.attribute("", "tags", tags);
			}
			serializer.endTag("", "video_columns");
			
			// write media_columns
			serializer.startTag("", "media_columns");
			{
				// Both values here were already checked to be non-empty above.
				serializer.attribute("", "data", data);

				String mimeType = mime;
				serializer.attribute("", "mime_type", mimeType);
			}
			serializer.endTag("", "media_columns");
		}
		serializer.endTag("", "video");
		serializer.endDocument();
		// The writer is closed after endDocument, which writes out the closing tags.
		fw.close();
	}

}
