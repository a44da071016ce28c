package jp.co.milarix.backup.process.restorer;

/**
 * 画像の復元
 */
public interface MediaImagesRestorer extends Restorer {
}
