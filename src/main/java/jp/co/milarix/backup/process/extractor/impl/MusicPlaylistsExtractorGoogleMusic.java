/*
 * Backs up playlists read through PlaylistTable's playlists URI rather than MediaStore, always on
 * the external volume. Each playlist's id and name go into music_playlists, with the backup time
 * used as its added and modified dates. Its members are then read from PlaylistTable.getMembersUri
 * in play order, and each member's path is resolved with FileStateUtil.findMediaPath. Resolved
 * members go into music_playlist_members, and the matching external audio row is copied into
 * music_playlists_media_audios. Progress, cancel and error handling follow the other extractors,
 * and setVolume is ignored.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.PlaylistContract;
import jp.co.milarix.backup.process.data.columns.PlaylistMembersContract;
import jp.co.milarix.backup.process.launcher.shortcut.PlaylistTable;
import jp.co.milarix.backup.process.media.columns.binding.AudioMappedCursor;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistMembersTable;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsMediaAudiosTable;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsTable;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.common.FileStateUtil;
import jp.co.milarix.common.MappedCursor;

/**
 * プレイリスト情報を抽出します。
 */
public class MusicPlaylistsExtractorGoogleMusic extends AbstractExtractor
        implements MusicPlaylistsExtractor {

    protected final String mVolumeName = "external";

    @Override
    public void extract(BackupContext operation) {
        Cursor cursor = queryLists(operation);

        try {
            operation.getProgressCallback().started(cursor.getCount());
            // PlaylistTable wraps the cursor, and columns are looked up by name on the wrapper
            // rather than bulk-mapped, so only id and name are read.
            PlaylistTable playlistMapper = new PlaylistTable(cursor);
            ContentValues values = new ContentValues();
            while (playlistMapper.moveToNext()) {
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }
                try {
                    values.clear();
                    values.put(MusicPlaylistsTable.idColumn.name,
                            playlistMapper.getString(playlistMapper
                                    .getColumnIndex(PlaylistTable.ID_COLUMN.name)));
                    values.put(MusicPlaylistsTable.nameColumn.name,
                            playlistMapper.getString(playlistMapper
                            .getColumnIndex(PlaylistTable.NAME_COLUMN.name)));
                    // DATE_ADDED and DATE_MODIFIED hold the backup time, not the playlist's own.
                    // The two separate calls can differ by a second.
                    values.put(MusicPlaylistsTable.dateAddedColumn.name, System.currentTimeMillis() / 1000);
                    values.put(MusicPlaylistsTable.dateModifiedColumn.name, System.currentTimeMillis() / 1000);
                    // The volume is fixed to external, whatever any setVolume call asked for.
                    values.put(MusicPlaylistsTable.volumeColumn.name, MediaStore.VOLUME_EXTERNAL);
                    values.put(MusicPlaylistsTable.BACKUP_ID.name, operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow(
                            "music_playlists",
                            null,
                            values);

                    // The playlist id is read back from the values just put, under
                    // PlaylistContract.ID's name, to select that playlist's members.
                    Long audioId = values.getAsLong(PlaylistContract.ID.name);

                    extractMembers(operation, audioId);
                } finally {
                    operation.getProgressCallback().processed();
                }
            }
        } catch (RuntimeException e) {
            operation.getProgressCallback().errored(e);
            logError(e);
            throw e;
        } finally {
            cursor.close();
        }

        operation.getProgressCallback().finished();
    }

    protected void extractMembers(BackupContext operation, Long id) {
        // Only the columns listed in PlaylistMembersContract are requested, and the rows come back
        // ordered by play order.
        Cursor c = operation.getContentResolver().query(
                PlaylistTable.getMembersUri(id.longValue()),
                MappedCursor.getColumnNames(PlaylistMembersContract.COLUMNS) ,
           null, null, PlaylistMembersContract.PLAY_ORDER.name);
        try {
            ContentValues values = new ContentValues();
            while (c.moveToNext()) {
                values.clear();

                Long audioId = c.getLong(c.getColumnIndex(PlaylistMembersContract.AUDIO_ID.name));
                String media;
                if (audioId == null) {
                    media = null;
                } else {
                    // The member's audio id is resolved to a file path on the external volume; a
                    // member with no path is dropped without any row being written.
                    media = FileStateUtil.findMediaPath(
                            operation,
                            MediaStore.VOLUME_EXTERNAL,
                            audioId.longValue());
                }

                if (media != null) {
                    // Each member row is built column by column: member id, the owning playlist id
                    // passed in, audio id, play order, resolved path, volume and backup id.
                    values.put(MusicPlaylistMembersTable.idColumn.name,
                            c.getLong(c.getColumnIndex(PlaylistMembersContract.ID.name)));
                    values.put(MusicPlaylistMembersTable.playlistIdColumn.name, id);
                    values.put(MusicPlaylistMembersTable.mediaIdColumn.name, audioId);
                    values.put(MusicPlaylistMembersTable.playOrderColumn.name,
                            c.getLong(c.getColumnIndex(PlaylistMembersContract.PLAY_ORDER.name)));
                    values.put(MusicPlaylistMembersTable.pathColumn.name, media);
	                values.put(MusicPlaylistMembersTable.volumeColumn.name, MediaStore.VOLUME_EXTERNAL);
	                values.put(MusicPlaylistMembersTable.BACKUP_ID.name, operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow(
                    		"music_playlist_members",
                            null,
                            values);

                    // The audio row is saved once per member occurrence, so a repeated track
                    // produces repeated audio rows.
                    saveMediaRecord(operation, media);
                }
            }
        } finally {
            c.close();
        }
    }

    protected ContentValues saveMediaRecord(BackupContext operation, String data) {
        Uri uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        // All audio columns are requested for the rows whose DATA equals the path; only the first
        // is inserted and returned, and null comes back when none match.
        Cursor cursor = operation.getContentResolver().query(
                uri, null,
                MediaStore.MediaColumns.DATA + " = ?", new String[] {
                    data
                }, null);
        try {
            AudioMappedCursor binder = new AudioMappedCursor(cursor,
                    1);
            while (binder.moveToNext()) {
                ContentValues values = binder.toContentValues();
                values.put(
                        MusicPlaylistsMediaAudiosTable.BACKUP_ID.name,
                        operation.getBackupId());
                values.put(
                        MusicPlaylistsMediaAudiosTable.volumeName.name,
                        MediaStore.VOLUME_EXTERNAL);
                operation.getTemporaryDatabase().insertOrThrow(
                        "music_playlists_media_audios",
                        null,
                        values);

                return values;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Requests the PlaylistTable columns ordered by id; extract, count and isAvailable all go
     * through this query.
     */
    protected Cursor queryLists(Context context) {
        Cursor c = context.getContentResolver().query(
                PlaylistTable.PLAYLISTS_URI,
                MappedCursor.getColumnNames(PlaylistTable.COLUMNS),
                null, null,
                PlaylistTable.ID_COLUMN.name);
        return c;
    }

    @Override
    public int count(Context context) {
        Cursor cursor = queryLists(context);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // Any exception, including one raised by closing a null cursor, is reported as
        // unavailable.
        try {
            Cursor cursor = queryLists(context);
            boolean exists = (cursor != null);
            cursor.close();
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The volume is fixed to external, so the requested volume is ignored.
     */
    @Override
    @Deprecated
    public void setVolume(String volumeName) {
        // do nothing.
    }
}
