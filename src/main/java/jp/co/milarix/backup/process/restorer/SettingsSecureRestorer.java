package jp.co.milarix.backup.process.restorer;

/**
 * {@link Secure} 設定の復元
 */
public interface SettingsSecureRestorer extends CountingRestorer {
}
