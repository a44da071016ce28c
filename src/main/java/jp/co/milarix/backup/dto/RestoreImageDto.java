package jp.co.milarix.backup.dto;

/**
 * 復元画像DTOクラスです。
 *
 */
public class RestoreImageDto {

    /** ID */
    public long id;

    /** 画像ファイル名 */
    public String displayName;

    /** サイズ */
    public long size;

    /** エントリー名 */
    public String entryName;

    /** エントリーフラグ */
    public int entryExists;

    /** 選択フラグ */
    public int selectedFlag;

}
