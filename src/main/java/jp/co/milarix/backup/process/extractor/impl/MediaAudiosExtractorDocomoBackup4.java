/*
 * Backs up the audio files selected for this backup and volume into a numbered pair of files per
 * target row, under an app-specific manual/multimedia/<operation date>/audio folder: a byte copy
 * named N.sdb and an XML attribute file named N.xml. For each target path read from
 * t_backup_audio, saveMediaRecord looks the file up in MediaStore, stores that record in the
 * temporary media_audios table and returns it. extract then reads the record back from
 * media_audios and passes it to writeXml. Missing, unreadable or unregistered files are reported
 * as skipped. An error on any file deletes whatever of that file's pair was written and ends the
 * whole run.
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
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.process.media.columns.AudioColumns;
import jp.co.milarix.backup.process.media.columns.binding.AudioMappedCursor;
import jp.co.milarix.backup.process.extractor.MediaAudiosExtractor;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.MediaQueryUtils;
import jp.co.milarix.util.AddressFormatter;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 音声のバックアップを行うコントローラ。
 * 
 * 
 */
public class MediaAudiosExtractorDocomoBackup4 extends AbstractMediaExtractorDocomoBackup
    implements MediaAudiosExtractor {
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Cursor queryTargetPath(BackupContext context) {
        // Target rows are those of this backup id and volume with TARGET_FLAG 1, in ID order; all
        // columns are selected, and extract reads the file path from column index 10.
        return context.getInternalDatabase().query(
                "t_backup_audio",
                null,
                BackupAudioColumns.BACKUP_ID.name + " = ? AND " +
                BackupAudioColumns.VOLUME_NAME.name + " = ? AND " +
                BackupAudioColumns.TARGET_FLAG.name + " = ?",
                new String[] {
                        context.getBackupId().toString(),
                        mVolumeName,
                        String.valueOf(1)
                },
                null,
                null,
                BackupAudioColumns.ID.name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ContentValues saveMediaRecord(BackupContext context, String filePath) {
        // Exact match on the DATA column under the volume's audio URI; only the first matching row
        // is used.
        Cursor media = context.getContentResolver().query(
                MediaStore.Audio.Media.getContentUri(mVolumeName),
                getAudioMediaFullProjection(),
                MediaStore.Audio.Media.DATA + " = ?",
                new String[] { filePath },
                null);
        try {
            AudioMappedCursor mapping = new AudioMappedCursor(media, 0x01);
            if (mapping.moveToNext()) {
                // The backup id and volume are added so that extract can find this exact row again
                // in media_audios.
                ContentValues values = mapping.toContentValues();
                values.put(AudioColumns.BACKUP_ID.name, context.getBackupId());
                values.put(AudioColumns.VOLUME_NAME.name, mVolumeName);
                context.getTemporaryDatabase().insertOrThrow(
                        "media_audios", null, values);
                return values;
            } else {
                // There is no MediaStore row for the path; extract treats null as a skip.
                return null;
            }
        } finally {
            media.close();
        }
    }
    
    /**
     * 読み出す音声ファイルのカラムを取得する。
     * 
     * @return 読み出す音声ファイルのカラム。
     */
    protected String[] getAudioMediaFullProjection() {
        // Null asks for every column; subclasses can narrow it, and isAvailable uses the same
        // projection.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getMediaTypeName() {
        return "audio";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable(Context context) {
        // Checks the external audio URI regardless of mVolumeName.
        return MediaQueryUtils.hasMediaRows(
                context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                getAudioMediaFullProjection());
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    public void extract(BackupContext context) {
        Cursor images = null;
        Cursor mediaCursor = null;
        // The folder chain is created up front, before any target row is read; each mkdirs call
        // also creates any missing parent folders.
        File dirBackUp = new File(new File(StorageUtil.getStorageDirectory(1), "com.ixvano.android.sdcardbackup"), "manual");
        if(!dirBackUp.exists()) {
            dirBackUp.mkdirs();
        }
        File dirMultimedia = new File(dirBackUp, "multimedia");
        File dirOperationDate = new File(dirMultimedia, mOperationDate);
        File dirAudio = new File(dirOperationDate, "audio");
        if(!dirAudio.exists()) {
            dirAudio.mkdirs();
        }
        try {
            
            images = queryTargetPath(context);
            // This cursor holds the audio target rows despite its name. Its full row count is the
            // progress total, and processed fires once per row in the inner finally, skipped rows
            // included, so the two agree.
            context.getProgressCallback().started(images.getCount());
            // i numbers the output pair and advances in the finally for every row, skipped or not,
            // so names follow row position: if the second row is skipped, 1.* and 3.* exist but no
            // 2.*.
            int i = 1;
            while (images.moveToNext()) {
                if(context.isCancelRequested()) {
                    context.getProgressCallback().canceled();
                    // Returns without calling finished; the outer finally still closes both
                    // cursors.
                    return;
                }
                
                File sdbFile = null;
                File xmlFile = null;
                try {
                    String strPath = images.getString(10);
                    File f = new File(strPath);
                    sdbFile = new File(dirAudio, String.valueOf(i) + ".sdb");
                    xmlFile = new File(dirAudio, String.valueOf(i) + ".xml");
                    // A missing or unreadable path is skipped without touching MediaStore or the
                    // temporary database.
                    if(f.exists() && f.canRead()) {
                        //バックアップするファイルはバイナリデータ(*.sdb)と属性ファイル(*.xml)の2つが必須となる。
                        //よって属性ファイルの作成を行う为のDBレコードの取得を行う。
                        ContentValues recordSrc = saveMediaRecord(context, strPath);
                        if (recordSrc == null) {
                            context.getProgressCallback().skipped(strPath);
                            // The continue still runs the finally, so i advances and processed is
                            // reported for this skipped row.
                            continue;
                        }
                        // Only one media_audios cursor stays open at a time; the previous row's
                        // cursor is closed before the new query.
                        if (mediaCursor != null) {
                            mediaCursor.close();
                            mediaCursor = null;
                        }
                        // Looks up the row saveMediaRecord just inserted, using its backup id,
                        // volume and media id; every row sharing those three values is returned,
                        // and writeXml writes one element pair for each.
                        mediaCursor = context.getTemporaryDatabase().query("media_audios", null, AudioColumns.BACKUP_ID.name + " = ? AND " + AudioColumns.VOLUME_NAME.name + " = ? AND "
                                            + AudioColumns.MEDIA_ID.name + " = ?", new String[] { recordSrc.getAsString(AudioColumns.BACKUP_ID.name)
                                            , recordSrc.getAsString(AudioColumns.VOLUME_NAME.name)
                                            , recordSrc.getAsString(AudioColumns.MEDIA_ID.name) }, null, null, null);
                        
                        // The anonymous ColumnDefinitions wraps the cursor with the audio column
                        // definitions so that writeXml can read values by column name.
                        ColumnDefinitions cs = new ColumnDefinitions(mediaCursor) {
                            @Override
                            public ColumnDefinition[] getDefinitions() {
                                return AudioColumns.DEFINITIONS;
                            };
                        };
                        //バイナリデータ(*.sdb)をコピーする。
                        AddressFormatter.copyFile(f, sdbFile);
                        //属性ファイル(*.xml)を出力する。
                        writeXml(cs, xmlFile);
                    } else {
                        context.getProgressCallback().skipped(strPath);
                    }
                } catch(Exception e) {
                    // Logged here and again by the outer catch; the partial pair is deleted before
                    // the exception is rethrown.
                    logError(e);
                    //バックアップ対象の途中でエラーが発生したら作成済みのファイルを削除して処理を終了する。
                    if(sdbFile != null && sdbFile.exists())
                        sdbFile.delete();
                    if(xmlFile != null && xmlFile.exists())
                        xmlFile.delete();
                    // Rethrowing ends the loop, but the finally still advances i and reports
                    // processed for this row.
                    throw e;
                } finally {
                    i++;
                    context.getProgressCallback().processed();
                }
            }
        } catch(Exception e) {
            context.getProgressCallback().errored(e);
            logError(e);
            // Every failure, checked or unchecked, reaches callers wrapped in a new
            // RuntimeException after errored has been reported.
            throw new RuntimeException(e);
        } finally {
            if(images != null) {
                images.close();
            }
            if(mediaCursor != null) {
                mediaCursor.close();
            }
        }
        context.getProgressCallback().finished();
    }
    private void writeXml(ColumnDefinitions audioCs, File xml) throws IOException, XmlPullParserException {

        // With no matching media_audios row, no XML file is created at all, although the .sdb copy
        // already exists.
        if(audioCs.getCount() != 0) {
            FileWriter xmlWriter = new FileWriter(xml);
            try {
                XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
                serializer.setOutput(xmlWriter);
                // Indentation is a serializer feature identified by this URI and only affects how
                // the output is laid out.
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "audio");
                // Each record row produces one audio_columns element and one media_columns
                // element, all inside the single audio root element.
                while (audioCs.moveToNext()) {
                    serializer.startTag("", "audio_columns");
                    // Each flag attribute falls back to "0" when its stored value is empty, so it
                    // is never blank; data and mime_type are written exactly as stored.
                    serializer.attribute("", "is_alarm"       , (getValue(audioCs, AudioColumns.IS_ALARM.name).length() == 0) ? "0" : getValue(audioCs, AudioColumns.IS_ALARM.name));
                    serializer.attribute("", "is_music"       , (getValue(audioCs, AudioColumns.IS_MUSIC.name).length() == 0) ? "0" : getValue(audioCs, AudioColumns.IS_MUSIC.name));
                    serializer.attribute("", "is_notification", (getValue(audioCs, AudioColumns.IS_NOTIFICATION.name).length() == 0) ? "0" : getValue(audioCs, AudioColumns.IS_NOTIFICATION.name));
                    serializer.attribute("", "is_podcast"     , (getValue(audioCs, AudioColumns.IS_PODCAST.name).length() == 0) ? "0" : getValue(audioCs, AudioColumns.IS_PODCAST.name));
                    serializer.attribute("", "is_ringtone"    , (getValue(audioCs, AudioColumns.IS_RINGTONE.name).length() == 0) ? "0" : getValue(audioCs, AudioColumns.IS_RINGTONE.name));
                    serializer.endTag("", "audio_columns");
                    serializer.startTag("", "media_columns");
                    serializer.attribute("", "data", getValue(audioCs, AudioColumns.DATA.name));
                    serializer.attribute("", "mime_type", getValue(audioCs, AudioColumns.MIME_TYPE.name));
                    serializer.endTag("", "media_columns");
                }
                serializer.endTag("", "audio");
                serializer.endDocument();
            } finally {
                // The writer is closed even when serialization throws, before extract's catch
                // deletes the partial file.
                xmlWriter.close();
            }
        }
    }
    
}
