package jp.co.milarix.backup.process.restorer;

/**
 * アラームの復元
 */
public interface AlarmsRestorer extends CountingRestorer {
}
