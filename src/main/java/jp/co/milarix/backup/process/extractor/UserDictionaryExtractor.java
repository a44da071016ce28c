package jp.co.milarix.backup.process.extractor;

/**
 * ユーザー辞書情報を抽出します。
 *
 */
public interface UserDictionaryExtractor extends CountableExtractor {
}
