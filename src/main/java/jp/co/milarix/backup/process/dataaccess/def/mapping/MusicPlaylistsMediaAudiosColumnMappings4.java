/*
 * Reuses the audio media column table unchanged for playlist audio rows, adding only a constructor
 * that forwards the cursor and direction.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

public class MusicPlaylistsMediaAudiosColumnMappings4 extends MediaAudiosColumnMappings4 {
    public MusicPlaylistsMediaAudiosColumnMappings4(Cursor c, int direction) {
        super(c, direction);
    }
}
