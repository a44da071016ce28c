package jp.co.milarix.backup.entity;

/**
 * 復元の進捗画面に表示する情報（項目はバックアップの進捗と同じ）
 */
public class RestoreProgressInfo extends BackupProgressInfo {
}
