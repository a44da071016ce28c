package jp.co.milarix.backup.process.restorer;

/**
 * オーディオの復元
 */
public interface MediaAudiosRestorer extends Restorer {
}
