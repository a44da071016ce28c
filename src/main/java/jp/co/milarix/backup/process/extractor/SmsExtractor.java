package jp.co.milarix.backup.process.extractor;

/**
 * SMSを抽出します。
 *
 */
public interface SmsExtractor extends CountableExtractor {
}
