package jp.co.milarix.backup.dto;

/**
 * 復元標準アプリケーションデータDTOクラスです。
 *
 */
public class RestoreStandardAppDataDto {

    /** ID */
    public long id;

    /** データ件数 */
    public int dataCount;

    /** データタイプ */
    public int dataType;

    /** ファイル名 */
    public String displayName;

    /** エントリーフラグ */
    public int entryExists;

    /** 選択フラグ */
    public int selectedFlag;

}
