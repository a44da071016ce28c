package jp.co.milarix.backup.process.restorer;

/**
 * ビデオの復元
 */
public interface MediaVideosRestorer extends Restorer {
}
