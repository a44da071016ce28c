/*
 * Describes the four numeric columns of a playlist member row as the device provider returns it,
 * so the ColumnDefinitions base can work with a cursor over that table. Each instance wraps one
 * cursor, while the column list is fixed and static.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * プレイリストメンバーカラム定義(端末のプロバイダ側).
 */
public class MusicPlaylistMembersColumns4 extends ColumnDefinitions {
    public static final ColumnDefinition _ID = new ColumnDefinition("_id",
            ColumnType.Long);
    public static final ColumnDefinition AUDIO_ID = new ColumnDefinition("audio_id",
            ColumnType.Long);
    public static final ColumnDefinition PLAYLIST_ID = new ColumnDefinition("playlist_id",
            ColumnType.Long);
    public static final ColumnDefinition PLAY_ORDER = new ColumnDefinition("play_order",
            ColumnType.Integer);
    /**
     * Returned as-is by getDefinitions and shared by all instances.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID, AUDIO_ID, PLAYLIST_ID, PLAY_ORDER };

    public MusicPlaylistMembersColumns4(Cursor cursor) {
        super(cursor);
    }

    /**
     * Does not read the cursor given to the constructor, so every instance reports the same four
     * columns whatever that cursor holds.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
