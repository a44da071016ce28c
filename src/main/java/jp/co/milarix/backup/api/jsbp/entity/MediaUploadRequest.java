package jp.co.milarix.backup.api.jsbp.entity;

/**
 * JSBPへ登録するメディア1件の情報。
 * <p>
 * {@link jp.co.milarix.backup.api.jsbp.JSBPModel#buildUploadRequest} が組み立て、
 * createMediaData で送る。
 */
public class MediaUploadRequest {

    /** ファイルサイズ */
    public long fileSize;
    /** キー */
    public String key;
    /** 端末の機種名 */
    public String deviceModel;
    /** ローカルのファイルパス */
    public String filePath;
    /** メディアの種類（8: 画像） */
    public int mediaType;
    /** コンテンツID */
    public long contentId;
    /** 撮影日時（Unix時間・ミリ秒） */
    public long takenAt;
    /** ファイルサイズ */
    public long fileLength;
    /** MIMEタイプ */
    public String mimeType;
    /** ファイル名 */
    public String fileName;
    /** 位置情報（JSON） */
    public String geoInfo;
}
