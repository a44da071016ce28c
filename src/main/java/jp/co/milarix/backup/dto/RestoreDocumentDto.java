package jp.co.milarix.backup.dto;

/**
 * 復元ドキュメントDTOクラスです。
 *
 */
public class RestoreDocumentDto {

    /** ID */
    public long id;

    /** ドキュメントファイル名 */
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
