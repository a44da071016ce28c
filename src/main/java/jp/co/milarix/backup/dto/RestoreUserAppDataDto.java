package jp.co.milarix.backup.dto;

/**
 * 復元ユーザーアプリデータDTOクラスです。
 *
 */
public class RestoreUserAppDataDto {

    /** ID */
    public long id;

    /** データ件数 */
    public int dataCount;

    /** マニュフェストパッケージ名 */
    public String packageName;

    /** 表示名 */
    public String displayName;

    /** エントリーフラグ */
    public int entryExists;

    /** 選択フラグ */
    public int selectedFlag;
}
