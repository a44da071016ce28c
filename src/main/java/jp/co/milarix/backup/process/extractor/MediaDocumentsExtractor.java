package jp.co.milarix.backup.process.extractor;

/**
 * 関連ドキュメントファイルを抽出します。
 *
 */
public interface MediaDocumentsExtractor extends MediaExtractor {
}
