/*
 * Provides four source-to-backup column pairs for playlist member rows to the ColumnMappings base,
 * forwarding the cursor and direction unchanged.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MusicPlaylistMembersColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.MusicPlaylistMembersBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.MusicPlaylistsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MusicPlaylistMembersColumnMappings4 extends ColumnMappings {
    /**
     * Every pair in this table passes true as the third argument, while the other tables in this
     * package set it on only some entries or none.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(MusicPlaylistMembersColumns4._ID, MusicPlaylistsBackupColumns._ID, true),
            new ColumnMapping(MusicPlaylistMembersColumns4.PLAYLIST_ID, MusicPlaylistMembersBackupColumns.PLAYLIST_ID, true),
            new ColumnMapping(MusicPlaylistMembersColumns4.AUDIO_ID, MusicPlaylistMembersBackupColumns.AUDIO_ID, true),
            new ColumnMapping(MusicPlaylistMembersColumns4.PLAY_ORDER, MusicPlaylistMembersBackupColumns.PLAY_ORDER, true),
    };
    
    public MusicPlaylistMembersColumnMappings4(Cursor c, int direction) {
        super(c, direction);
    }

    @Override
    public ColumnMapping[] getMappings() {
        // Returns the shared static table for every instance.
        return MAPPINGS;
    }
}
