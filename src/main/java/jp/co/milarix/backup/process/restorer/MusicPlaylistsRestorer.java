package jp.co.milarix.backup.process.restorer;

/**
 * プレイリスト復元処理
 */
public interface MusicPlaylistsRestorer extends CountingRestorer {
}
