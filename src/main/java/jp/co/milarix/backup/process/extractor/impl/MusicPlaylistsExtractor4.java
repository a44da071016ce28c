/*
 * Copies the playlists of the volume given to setVolume into music_playlists. For each playlist it
 * then copies the members, in play order, into music_playlist_members, along with each member's
 * resolved file path. For each member it also copies the first matching audio media row for that
 * path into music_playlists_media_audios. Every row is tagged with the backup id and the volume
 * name, and progress counts playlists only. getAudioMediaFullProjection lets a subclass choose
 * which audio columns are read.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.PlaylistContract;
import jp.co.milarix.backup.process.media.columns.binding.AudioMappedCursor;
import jp.co.milarix.backup.process.media.columns.binding.PlaylistMembersMappedCursor;
import jp.co.milarix.backup.process.media.columns.binding.PlaylistsMappedCursor;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistMembersTable;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsMediaAudiosTable;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsTable;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.common.CursorHelper;
import jp.co.milarix.common.FileStateUtil;

/**
 * プレイリスト情報を抽出します。
 */
public class MusicPlaylistsExtractor4 extends AbstractExtractor
        implements MusicPlaylistsExtractor {
    /**
     * This volume is used by every query and written into each row; it is set only through
     * setVolume, so that call must come before extract or count.
     */
    protected String mVolumeName;
    @Override
    public void extract(BackupContext operation) {
        Cursor cursor = queryLists(operation);

        try {
            operation.getProgressCallback().started(cursor.getCount());
            PlaylistsMappedCursor cursorMapper = new PlaylistsMappedCursor(cursor, 1);
            ContentValues values = new ContentValues();
            while (cursorMapper.moveToNext()) {
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }
                try {
                    values.clear();
                    cursorMapper.fillValues(values);
                    // Putting these after fillValues means they replace any same-named values the
                    // mapper wrote.
                    values.put(MusicPlaylistsTable.volumeColumn.name, mVolumeName);
                    values.put(MusicPlaylistsTable.BACKUP_ID.name, operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow(
                    		"music_playlists",
                            null,
                            values);

                    // audioId holds the playlist's own id, read back from the filled values, and
                    // it selects which playlist's members are copied.
                    Long audioId = values.getAsLong(PlaylistContract.ID.name);

                    extractMembers(operation, audioId);
                } finally {
                    // processed() runs in finally, so a playlist whose insert or member copy
                    // throws still advances progress once.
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
        Cursor c = operation.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri(
                        mVolumeName, id.longValue()),
                        null,
           null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        try {
            PlaylistMembersMappedCursor cursorMapper = new PlaylistMembersMappedCursor(c, 1);
            // This is the index of the DATA column, or -1 when the members cursor has none; it is
            // used only when a member has no media id.
            int index = c.getColumnIndex(MediaStore.MediaColumns.DATA);
            ContentValues values = new ContentValues();
            while (cursorMapper.moveToNext()) {
                values.clear();
                cursorMapper.fillValues(values);

                Long audioId = values.getAsLong(MusicPlaylistMembersTable.mediaIdColumn.name);
                String media;
                // A member with no media id falls back to its own DATA column; a member with an id
                // gets its path from FileStateUtil.findMediaPath on the same volume.
                if (audioId == null) {
                    if (index >= 0) {
                        media = c.getString(index);
                    } else {
                        media = null;
                    }
                } else {
                    media = FileStateUtil.findMediaPath(
                            operation,
                            mVolumeName,
                            audioId.longValue());
                }

                // A member whose path cannot be found is skipped entirely: neither a member row
                // nor an audio row is written for it.
                if (media != null) {
	                values.put(MusicPlaylistMembersTable.pathColumn.name, media);
	                values.put(MusicPlaylistMembersTable.volumeColumn.name, mVolumeName);
	                values.put(MusicPlaylistMembersTable.BACKUP_ID.name, operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow(
                    		"music_playlist_members",
                            null,
                            values);

                    // The audio record is saved once per member, so a track that appears in
                    // several playlists, or twice in one, is inserted once for each occurrence.
                    saveMediaRecord(operation, media);
                }
            }
        } finally {
            c.close();
        }
    }

    protected ContentValues saveMediaRecord(BackupContext operation, String data) {
        Uri uri = MediaStore.Audio.Media.getContentUri(mVolumeName);
        // Selects the audio rows whose DATA exactly equals the member path, using the projection
        // from getAudioMediaFullProjection.
        Cursor cursor = operation.getContentResolver().query(
                uri, getAudioMediaFullProjection(),
                MediaStore.MediaColumns.DATA + " = ?", new String[] {
                    data
                }, null);
        try {
            AudioMappedCursor binder = new AudioMappedCursor(cursor,
                    1);
            // Only the first matching row is inserted and returned; when nothing matches, nothing
            // is written and null is returned.
            while (binder.moveToNext()) {
                ContentValues values = binder.toContentValues();
                values.put(
                        MusicPlaylistsMediaAudiosTable.BACKUP_ID.name,
                        operation.getBackupId());
                values.put(
                        MusicPlaylistsMediaAudiosTable.volumeName.name,
                        mVolumeName);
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
     * Playlists are listed in ascending _ID order on the current volume.
     */
    protected Cursor queryLists(Context context) {
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Playlists.getContentUri(mVolumeName),
                null, null, null, MediaStore.Audio.Playlists._ID);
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
        // Availability is tested against the external playlists URI, whatever mVolumeName is.
        return CursorHelper.isQueryable(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void setVolume(String volumeName) {
        this.mVolumeName = volumeName;
    }

    protected String[] getAudioMediaFullProjection() {
        // A null projection asks the provider for all columns.
        return null;
    }
}
