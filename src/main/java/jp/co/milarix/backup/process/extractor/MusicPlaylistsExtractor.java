package jp.co.milarix.backup.process.extractor;

/**
 * 音声プレイリスト情報を抽出します。
 *
 */
public interface MusicPlaylistsExtractor extends CountableExtractor, MediaExtractor {
}
