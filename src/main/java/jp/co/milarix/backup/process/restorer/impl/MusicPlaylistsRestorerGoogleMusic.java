/*
 * Restores music playlists from the backup's temporary database into the playlist provider behind
 * PlaylistTable.PLAYLISTS_URI. restore can first delete every existing playlist. It then inserts
 * each backed-up playlist by name and passes both the exported id and the newly assigned id to
 * restoreMembers. Each member's media is resolved in order: first through the media_data_map rows
 * (toRestoredKey), then by its backed-up path against the current media store. The resolved media
 * id is then mapped to a Google Music audio id (toGoogleMusicAudioId) before the member is
 * inserted. The progress callback counts playlists only, not members.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.SortedMap;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.dataaccess.def.GoogleMusicAudioColumns;
import jp.co.milarix.backup.process.dataaccess.def.GoogleMusicPlaylistMembersColumns;
import jp.co.milarix.backup.process.dataaccess.def.MediaKey;
import jp.co.milarix.backup.process.launcher.shortcut.PlaylistTable;
import jp.co.milarix.backup.process.media.columns.MediaMappingColumns;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistMembersTable;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsTable;
import jp.co.milarix.backup.process.restorer.MusicPlaylistsRestorer;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.FileStateUtil;
import jp.co.milarix.common.MappedCursor;

public class MusicPlaylistsRestorerGoogleMusic extends AbstractRestorer implements MusicPlaylistsRestorer {

	/**
	 * ストレージタイプ毎のパス。
	 */
	protected SortedMap<Integer, String> mPathsByStorageType = StorageUtil.getStorageRoots();

	@Override
	public void restore(RestoreContext task) {
		// Each existing playlist id is queried and deleted through its own item URI. The finally
		// reports deletedBeforeRestore even if the query or a delete throws.
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				Cursor cur = task.getContentResolver().query(PlaylistTable.PLAYLISTS_URI, new String[]{PlaylistTable.ID_COLUMN.name}, null, null, null);
				try {
					while (cur.moveToNext()) {
						task.getContentResolver().delete(Uri.withAppendedPath(PlaylistTable.PLAYLISTS_URI, String.valueOf(cur.getLong(0))), null, null);
					}
				} finally {
					cur.close();
				}
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}

		Cursor cur = query(task);
		try {
			// The total comes from the same query that count uses, and processed runs once per row
			// in the finally below, so the totals match unless the restore is canceled.
			task.getProgressCallback().started(cur.getCount());

			ContentValues values = new ContentValues();
			while (cur.moveToNext()) {
				// Cancellation is checked before each playlist; returning here skips finished,
				// while the outer finally still closes the cursor.
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				try {
					values.clear();
					// The exported playlist's volume is kept so that members resolving to media on
					// another volume can be skipped in restoreMembers.
					String volume = cur.getString(cur.getColumnIndex(MusicPlaylistsTable.volumeColumn.name));
					Long playlistId = cur.getLong(cur.getColumnIndex(MusicPlaylistsTable.idColumn.name));
					// Only the name is copied; the provider assigns the new playlist id.
					values.put(PlaylistTable.NAME_COLUMN.name, cur.getString(cur.getColumnIndex(PlaylistTable.NAME_COLUMN.name)));

					Uri restored = task.getContentResolver().insert(PlaylistTable.PLAYLISTS_URI, values);
					logDebug(values);
					logDebug(restored);
					if (restored != null) {
						// The new id is the last path segment of the returned URI, e.g. a URI
						// ending in /42 gives 42. A non-numeric segment throws
						// NumberFormatException, which the catch below rethrows.
						restoreMembers(task, volume, playlistId, Long.parseLong(restored.getLastPathSegment()));
					} else {
						// A rejected insert is reported with a null exception, and that playlist's
						// members are not restored.
						task.getProgressCallback().errored((Exception) null);
					}

				} catch (RuntimeException e) {
					// Any runtime failure is logged and reported, then rethrown, ending the whole
					// restore without finished. The finally still counts the row first.
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;
				} finally {
					task.getProgressCallback().processed();
				}
			}

		} finally {
			cur.close();
		}

		task.getProgressCallback().finished();
	}

	/**
	 * Selects every playlist row of the current backup id, ordered by the key columns; restore and
	 * count both use it.
	 */
	private Cursor query(RestoreContext task) {
		return task.getTemporaryDatabase().query(
				"music_playlists",
				null,
				MusicPlaylistsTable.backupIdColumn.name + " = ?",
				new String[] {
					task.getBackupId().toString()
				},
				null,
				null,
				MusicPlaylistsTable.keyColumns
				);
	}

	/**
	 * Reads the members of one exported playlist for this backup, ordered by key columns, and
	 * inserts them into the restored playlist. A member is logged and skipped with no error
	 * callback when it can't be resolved, sits on a different volume than the playlist, or has no
	 * Google Music audio id. Only an insert the provider rejects is reported as an error.
	 */
	protected void restoreMembers(RestoreContext task, String volume, Long exportedPlaylistId, Long restoredPlaylistId) {
		Cursor mems = task.getTemporaryDatabase().query(
				"music_playlist_members",
				null,
				MusicPlaylistMembersTable.backupIdColumn.name
				+ " = ? AND "
				+ MusicPlaylistMembersTable.playlistIdColumn.name
				+ " = ?",
				new String[] {
					task.getBackupId().toString(),
					exportedPlaylistId.toString()
				},
				null,
				null,
				MusicPlaylistMembersTable.keyColumns
				);
		try {
			MusicPlaylistMembersTable mapping = new MusicPlaylistMembersTable(mems);
			ContentValues member = new ContentValues();
			ContentValues values = new ContentValues();
			while (mapping.moveToNext()) {
				member.clear();
				mapping.fillValues(member);

				MediaKey key = new MediaKey(
						member.getAsString(MusicPlaylistMembersTable.volumeColumn.name),
						member.getAsLong(MusicPlaylistMembersTable.mediaIdColumn.name)
						);

				// First choice: the mapping written for audio restored in the same run, which
				// gives both the restored volume and the restored id.
				MediaKey restored = toRestoredKey(task, key);
				if (restored != null) {
					logInfo("media resolved by simultaneous restoring audio mapping. %s -> %s", key, restored);
				} else {
					// Fallback: the backed-up path is resolved to this device's restore path, and
					// the current media store is searched for it. The member's own backed-up
					// volume is reused for the key.
					String path = member.getAsString(MusicPlaylistMembersTable.pathColumn.name);
					Long id = FileStateUtil.findMediaId(task, BackupUtils.resolveRestorePath(
							task.getMetadata().getExternalStoragePaths(), path, mPathsByStorageType).getAbsolutePath());
					if (id != null) {
						restored = new MediaKey(
								member.getAsString(MusicPlaylistMembersTable.volumeColumn.name),
								id
								);
						logInfo("media resolved by the path and current media store. %s -> %s", key, restored);
					}
				}
				if (restored == null) {
					logWarn("cannot resolve audio file - %s", member);
					continue;
				}
				// A member is restored only when its media ends up on the same volume as the
				// exported playlist.
				if (!volume.equals(restored.volumeName)) {
					logWarn("cannot resolve audio file - %s", member);
					continue;
				}
				values.clear();
				// The playlist members table takes the Google Music audio id, not the media store
				// id, so the id must be translated first.
				Long audioId = toGoogleMusicAudioId(task, restored.id);
				if (audioId == null) {
					logWarn("cannot get audio_id of GoogleMusic.");
					continue;
				}
				values.put(GoogleMusicPlaylistMembersColumns.AUDIO_ID.name, audioId);
				Uri uri = task.getContentResolver().insert(PlaylistTable.getMembersUri(restoredPlaylistId), values);
				logDebug(values);
				logDebug(uri);
				if (uri == null) {
					logWarn("insertion rejected - %s", member);
					task.getProgressCallback().errored((Exception) null);
				}

			}

		} finally {
			mems.close();
		}
	}

	/**
	 * GoogleMusic のaudio_idを取得します。
	 */
	protected Long toGoogleMusicAudioId(RestoreContext backupTask, long mediaId) {
		// Returns the _ID of the first Google Music audio row whose SOURCEID equals the media id,
		// or null when no row matches. No sort order is given, so if several rows match, the
		// provider's order decides which one is used.
		Cursor cursor = backupTask.getContentResolver().query(
				GoogleMusicAudioColumns.CONTENT_URI,
				new String[] {
					GoogleMusicAudioColumns._ID.name,
				},
				GoogleMusicAudioColumns.SOURCEID
				+ " = ?",
				new String[] {
					String.valueOf(mediaId)
				},
				null
				);
		try {
			if (cursor.moveToFirst()) {
				return Long.valueOf(cursor.getLong(0));
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * メディアマッピングから復元後のキーを取得します。
	 */
	protected MediaKey toRestoredKey(RestoreContext backupTask, MediaKey key) {
		// Looks up the audio mapping row for this backup, backed-up volume and backed-up media id.
		// It returns the restore volume and restore media id of the first match, or null when
		// there is none.
		Cursor mapping = backupTask.getTemporaryDatabase().query(
				"media_data_map",
				null,
				MediaMappingColumns.backupIdColumn.name
				+ " = ? AND "
				+ MediaMappingColumns.mediaType.name
				+ " = ? AND "
				+ MediaMappingColumns.backupVolume.name
				+ " = ? AND "
				+ MediaMappingColumns.backupMediaId.name
				+ " = ?",
				new String[] {
						backupTask.getBackupId().toString(),
						MediaMappingColumns.TYPE_AUDIO.toString(),
						key.volumeName,
						key.id.toString()
				},
				null,
				null,
				null
				);
		try {
			if (mapping.moveToNext()) {
				ContentValues newMapped = new MediaMappingColumns(mapping).toContentValues();
				return new MediaKey(
						newMapped.getAsString(MediaMappingColumns.restoreVolume.name),
						newMapped.getAsLong(MediaMappingColumns.restoreMediaId.name)
						);
			} else {
				return null;
			}
		} finally {
			mapping.close();
		}
	}

	/**
	 * Available only when querying the playlists URI with PlaylistTable's columns returns a
	 * cursor; a null cursor or any exception gives false.
	 */
	@Override
	public boolean isAvailable(RestoreContext task) {
		try {
			Cursor cursor = task.getContentResolver().query(
					PlaylistTable.PLAYLISTS_URI, MappedCursor.getColumnNames(PlaylistTable.COLUMNS), null, null, null);
			boolean result = cursor != null;
			if (cursor != null) {
				cursor.close();
			}
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses the same query as restore, so the count matches the total passed to started.
	 */
	@Override
	public int count(RestoreContext task) {
		Cursor cur = query(task);
		try {
			return cur.getCount();
		} finally {
			cur.close();
		}
	}

}
