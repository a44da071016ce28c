package jp.co.milarix.backup.process.restorer;

/**
 * 通話履歴の復元
 */
public interface CallLogsRestorer extends CountingRestorer {
}
