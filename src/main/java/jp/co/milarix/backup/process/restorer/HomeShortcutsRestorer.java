package jp.co.milarix.backup.process.restorer;

/**
 * ホーム画面ショートカットの復元
 */
public interface HomeShortcutsRestorer extends CountingRestorer {
}
