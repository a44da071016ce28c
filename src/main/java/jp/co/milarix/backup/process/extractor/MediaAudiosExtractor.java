package jp.co.milarix.backup.process.extractor;

/**
 * 音声ファイルを抽出します。
 *
 */
public interface MediaAudiosExtractor extends MediaExtractor {
}
