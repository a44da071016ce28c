package jp.co.milarix.backup.api.product;

import jp.co.milarix.backup.api.js3.dto.BackupMediaFileDto;

/**
 * バックアップしたメディアファイル1件の情報。
 * <p>
 * JS3 APIの backupMediaFile リソースと同じ項目を持つため、{@link BackupMediaFileDto} の項目をそのまま使います。
 */
public class BackupChunk extends BackupMediaFileDto {
}
