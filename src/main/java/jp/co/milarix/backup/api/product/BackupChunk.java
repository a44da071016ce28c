package jp.co.milarix.backup.api.product;

import jp.co.milarix.backup.api.js3.dto.BackupMediaFileDto;

/**
 * バックアップしたメディアファイル1件の情報。
 * <p>
 * JS3 APIの backupMediaFile リソースと同じ項目を持つため、{@link BackupMediaFileDto} の項目をそのまま使います。
 */
public class BackupChunk extends BackupMediaFileDto {

    /** タイトル */
    public String title;
    /** 説明 */
    public String description;
    /** 元のファイル名 */
    public String originalName;
    /** 位置情報（JSON） */
    public String gpsInfo;
    /** アーティスト */
    public String artist;
    /** アルバム */
    public String album;
    /** ジャンル */
    public String genre;
    /** 作曲者 */
    public String composer;
    /** カメラメーカー */
    public String cameraMaker;
    /** カメラ機種 */
    public String cameraModel;
    /** コメント */
    public String comment;
    /** タグ */
    public String tag;
    /** 評価 */
    public Integer rating;
    /** 撮影日時（Unix時間・ミリ秒） */
    public Long takenAt;
}
