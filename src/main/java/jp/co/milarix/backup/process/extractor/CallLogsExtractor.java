package jp.co.milarix.backup.process.extractor;

/**
 * 通話履歴情報を抽出します。
 *
 */
public interface CallLogsExtractor extends CountableExtractor {
}
