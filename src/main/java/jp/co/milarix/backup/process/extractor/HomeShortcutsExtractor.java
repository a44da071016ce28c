package jp.co.milarix.backup.process.extractor;

/**
 * ホーム画面のショートカット情報を抽出します。
 *
 */
public interface HomeShortcutsExtractor extends CountableExtractor {
}
