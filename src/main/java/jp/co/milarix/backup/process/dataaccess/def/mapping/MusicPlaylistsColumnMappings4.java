/*
 * Supplies six column pairs for playlist rows to the ColumnMappings base, which gets the cursor
 * and direction straight from the constructor.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MusicPlaylistsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.MusicPlaylistsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MusicPlaylistsColumnMappings4 extends ColumnMappings {
    /**
     * The null-source volume-name pair and the _ID pair pass true as the third argument; the
     * _DATA, NAME and two date pairs do not. Keeping the volume-name entry first keeps it first in
     * the array that getMappings returns.
     */
    static final ColumnMapping[] MAPPINGS = {
            // the volume name has no source column
            new ColumnMapping(null, MusicPlaylistsBackupColumns.VOLUME_NAME, true),
            new ColumnMapping(MusicPlaylistsColumns4._ID, MusicPlaylistsBackupColumns._ID, true),
            new ColumnMapping(MusicPlaylistsColumns4._DATA, MusicPlaylistsBackupColumns._DATA),
            new ColumnMapping(MusicPlaylistsColumns4.NAME, MusicPlaylistsBackupColumns.NAME),
            new ColumnMapping(MusicPlaylistsColumns4.DATE_ADDED, MusicPlaylistsBackupColumns.DATE_ADDED),
            new ColumnMapping(MusicPlaylistsColumns4.DATE_MODIFIED, MusicPlaylistsBackupColumns.DATE_MODIFIED),
    };
    
    public MusicPlaylistsColumnMappings4(Cursor c, int direction) {
        super(c, direction);
    }

    @Override
    public ColumnMapping[] getMappings() {
        // Same static array for every instance.
        return MAPPINGS;
    }
}
