package jp.co.milarix.backup.process.extractor;

/**
 * カレンダー情報を抽出します。
 *
 */
public interface CalendarsExtractor extends CountableExtractor {
}
