package jp.co.milarix.backup.dto;

/**
 * 復元動画DTOクラスです。
 *
 */
public class RestoreVideoDto {

    /** ID */
    public long id;

    /** 動画ファイル名 */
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
