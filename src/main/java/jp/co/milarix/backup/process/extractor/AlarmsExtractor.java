package jp.co.milarix.backup.process.extractor;

/**
 * アラーム情報を抽出します。
 *
 */
public interface AlarmsExtractor extends CountableExtractor {
}
