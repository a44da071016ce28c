package jp.co.milarix.backup.process.extractor;

/**
 * 画像ファイルを抽出します。
 *
 */
public interface MediaImagesExtractor extends MediaExtractor {
}
