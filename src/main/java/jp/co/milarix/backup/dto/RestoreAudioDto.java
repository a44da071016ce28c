package jp.co.milarix.backup.dto;

/**
 * 復元オーディオDTOクラスです。
 *
 */
public class RestoreAudioDto {

    /** ID */
    public long id;

    /** オーディオファイル名 */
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
