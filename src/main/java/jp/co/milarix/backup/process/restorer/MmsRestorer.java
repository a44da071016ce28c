package jp.co.milarix.backup.process.restorer;

/**
 * MMSの復元
 */
public interface MmsRestorer extends CountingRestorer {
}
