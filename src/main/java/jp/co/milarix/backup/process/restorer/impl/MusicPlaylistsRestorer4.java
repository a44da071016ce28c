/*
 * Restores backed-up music playlists and their members from the temporary database into
 * MediaStore. Each playlist is inserted on its saved volume, and its new id is taken from the last
 * path segment of the returned uri. Each member is then re-linked to an audio id on this device.
 * The media_data_map rows written while restoring audio for the same backup id are tried first.
 * Otherwise the saved path is resolved under the current storage roots and the file is looked up
 * in the media store. Members that stay unresolved or land on another volume are skipped.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;

import java.io.File;
import java.util.SortedMap;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.dataaccess.def.MediaKey;
import jp.co.milarix.backup.process.launcher.shortcut.PlaylistContract;
import jp.co.milarix.backup.process.data.columns.PlaylistMembersContract;
import jp.co.milarix.backup.process.media.columns.binding.PlaylistsMappedCursor;
import jp.co.milarix.backup.process.media.columns.MediaMappingColumns;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistMembersTable;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsTable;
import jp.co.milarix.backup.process.restorer.MusicPlaylistsRestorer;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.CursorHelper;
import jp.co.milarix.common.FileStateUtil;

public class MusicPlaylistsRestorer4 extends AbstractRestorer implements MusicPlaylistsRestorer {
	
	/**
	 * Storage roots are read once, when the restorer is created, and used to map saved paths onto
	 * this device.
	 */
	protected SortedMap<Integer, String> mPathsByStorageType = StorageUtil.getStorageRoots();

	@Override
	public void restore(RestoreContext task) {

		// Existing external playlists are removed one by one, members before the playlist row;
		// deletedBeforeRestore is signalled even if a delete throws.
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				Cursor c = task.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI, new String[] {
							Playlists._ID
						}, null, null, null);
				try {
					while (c.moveToNext()) {
						task.getContentResolver().delete(Playlists.Members.getContentUri("external", c.getLong(0)), null, null);
						task.getContentResolver().delete(Playlists.EXTERNAL_CONTENT_URI, "_id = ?", new String[] { String.valueOf(c.getLong(0)) });
					}
				} finally {
					c.close();
				}
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}
		
		Cursor c = query(task);
		try {
			task.getProgressCallback().started(c.getCount());
			
			PlaylistsMappedCursor binder = new PlaylistsMappedCursor(c, 2);
			ContentValues values = new ContentValues();
			while (binder.moveToNext()) {
				
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					// Returning skips finished(), but the finally block still closes the cursor.
					return;
				}
				
				try {

					values.clear();
					binder.fillValues(values);
					String volume = binder.getString(binder.getColumnIndex(MusicPlaylistsTable.volumeColumn.name));
					// The backed-up id is read before removeTransient edits values; restoreMembers
					// uses it to find this playlist's saved members.
					Long backupPlaylistId = values.getAsLong(PlaylistContract.ID.name);

					binder.removeTransient(values);
					Uri result = task.getContentResolver().insert(Playlists.getContentUri(volume), values);
					logDebug(values);
					logDebug(result);
					
					if (result != null) {
						Long newPlaylistId = Long.parseLong(result.getLastPathSegment());
						restoreMembers(task, volume, backupPlaylistId, newPlaylistId);
					} else {
						// A refused playlist insert is reported as an error, and its members are
						// not restored, but the loop continues.
						task.getProgressCallback().errored((Exception) null);
					}

				} catch (RuntimeException e) {

					// 例外が発生した場合エラーとして記録しスローする。
					
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;

				} finally {
					task.getProgressCallback().processed();
				}
				
			}
			
		} finally {
			c.close();
		}
		
		task.getProgressCallback().finished();
		
	}
	
	private Cursor query(RestoreContext task) {
		return task.getTemporaryDatabase().query(
				"music_playlists", 
				null, 
				MusicPlaylistsTable.BACKUP_ID.name + " = ?", 
				new String[] { 
					task.getBackupId().toString()
				}, 
				null,
				null, 
				MusicPlaylistsTable.keyColumns);
	}
	
	/**
	 * playOrder starts at 0 and advances only for members that reach the insert: saved members A,
	 * B, C with B unresolved get orders 0 and 1.
	 */
	protected void restoreMembers(RestoreContext task, String volume, Long playlistId, Long newPlaylistId) {
		
		Cursor members = task.getTemporaryDatabase().query(
				"music_playlist_members", 
				null,
				MusicPlaylistMembersTable.BACKUP_ID.name + " = ? AND " + 
					MusicPlaylistMembersTable.playlistIdColumn.name + " = ?", 
				new String[] {
					task.getBackupId().toString(), 
					playlistId.toString()
				}, 
				null,
				null,
				MusicPlaylistMembersTable.keyColumns);
		try {

			MusicPlaylistMembersTable binder = new MusicPlaylistMembersTable(members);
			ContentValues values = new ContentValues();
			ContentValues contentValues = new ContentValues();
			int playOrder = 0;
			while (binder.moveToNext()) {
				
				values.clear();
				binder.fillValues(values);
				
				MediaKey oldMedia = new MediaKey(
						values.getAsString(MusicPlaylistMembersTable.volumeColumn.name),
						values.getAsLong(MusicPlaylistMembersTable.mediaIdColumn.name));
				// 同時に復元した音楽ファイルの対応表から優先して解決し
				// 見つからない場合は以下の方法で解決
				MediaKey newMedia = toRestoredKey(task, oldMedia); // Once
				if (newMedia == null) {
					String backupAudioPath = values.getAsString(MusicPlaylistMembersTable.pathColumn.name);
					String relativePath = backupAudioPath;
					// The saved path is mapped through the external storage paths recorded in the
					// backup metadata and this device's roots, and the media id is found by the
					// resulting absolute path.
					File restoreFile = BackupUtils.resolveRestorePath(task.getMetadata().getExternalStoragePaths(), relativePath, mPathsByStorageType);
					Long mediaId = FileStateUtil.findMediaId(task, restoreFile.getAbsolutePath());
					if (mediaId != null) {
						newMedia = new MediaKey(
								values.getAsString(MusicPlaylistMembersTable.volumeColumn.name),
								mediaId);
						logInfo("media resolved by the path and current media store. %s -> %s", oldMedia, newMedia);
					}
				} else {
					logInfo("media resolved by simultaneous restoring audio mapping. %s -> %s", oldMedia, newMedia);
				}
				// The member must be on the playlist's volume, because the members URI pairs
				// newMedia.volumeName with newPlaylistId.
				if (newMedia == null || !volume.equals(newMedia.volumeName)) {
					logWarn("cannot resolve audio file - %s", values);
					continue;
				}
				
				contentValues.clear();
				contentValues.put(PlaylistMembersContract.PLAYLIST_ID.name, newPlaylistId);
				contentValues.put(PlaylistMembersContract.AUDIO_ID.name, newMedia.id);
				contentValues.put(PlaylistMembersContract.PLAY_ORDER.name, playOrder++);

				Uri result = task.getContentResolver().insert(Playlists.Members.getContentUri(newMedia.volumeName, newPlaylistId), contentValues);
				logDebug(contentValues);
				logDebug(result);
				
				// A refused member is logged and reported, and the remaining members are still
				// inserted.
				if (result == null) {
					logWarn("insertion rejected - %s", values);
					task.getProgressCallback().errored((Exception) null);
				}

			}
			
		} finally {
			members.close();
		}
		
	}
	
	/**
	 * Returns the restore volume and id from the first media_data_map row matching this backup id,
	 * TYPE_AUDIO and the backed-up volume and id, or null if no such row exists.
	 */
	protected MediaKey toRestoredKey(RestoreContext task, MediaKey backupKey) {
		Cursor c = task.getTemporaryDatabase().query(
				"media_data_map", 
				null,
				MediaMappingColumns.BACKUP_ID.name + " = ? AND " + 
					MediaMappingColumns.mediaType.name + " = ? AND " + 
					MediaMappingColumns.backupVolume.name + " = ? AND " + 
					MediaMappingColumns.backupMediaId.name + " = ?",
				new String[] {
					task.getBackupId().toString(), 
					MediaMappingColumns.TYPE_AUDIO.toString(),
					backupKey.volumeName,
					backupKey.id.toString() 
				}, 
				null,
				null,
				null);
		try {
			
			if (c.moveToNext()) {
				ContentValues values = new MediaMappingColumns(c).toContentValues();
				return new MediaKey(
						values.getAsString(MediaMappingColumns.restoreVolume.name),
						values.getAsLong(MediaMappingColumns.restoreMediaId.name));
			} else {
				return null;
			}
			
		} finally {
			c.close();
		}
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, Playlists.EXTERNAL_CONTENT_URI);
	}
	
	@Override
	public int count(RestoreContext task) {
		Cursor c = query(task);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
	
}
