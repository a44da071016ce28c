package jp.co.milarix.backup.process.restorer;

/**
 * {@link System} 設定の復元
 */
public interface SettingsSystemRestorer extends CountingRestorer {
}
