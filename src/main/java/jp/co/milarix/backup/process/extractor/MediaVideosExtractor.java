package jp.co.milarix.backup.process.extractor;

/**
 * 動画ファイルを抽出します。
 *
 */
public interface MediaVideosExtractor extends MediaExtractor {
}
