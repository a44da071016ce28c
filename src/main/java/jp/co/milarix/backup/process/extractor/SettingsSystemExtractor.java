package jp.co.milarix.backup.process.extractor;

/**
 * システム設定を抽出します。
 *
 */
public interface SettingsSystemExtractor extends CountableExtractor {
}
