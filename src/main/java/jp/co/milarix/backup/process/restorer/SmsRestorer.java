package jp.co.milarix.backup.process.restorer;

/**
 * SMSの復元
 */
public interface SmsRestorer extends CountingRestorer {
}
