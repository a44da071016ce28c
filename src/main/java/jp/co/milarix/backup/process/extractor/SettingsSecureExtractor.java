package jp.co.milarix.backup.process.extractor;

/**
 * セキュア設定を抽出します。
 *
 */
public interface SettingsSecureExtractor extends CountableExtractor {
}
