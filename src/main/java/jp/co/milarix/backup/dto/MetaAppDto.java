/*
 * Public-field holder for one app's icon, name, package, size and version, linked to a meta file
 * id.
 */
package jp.co.milarix.backup.dto;

public class MetaAppDto {

    public long id;

    /** メタファイルID */
    public long metaFileId;

    /** アプリアイコン */
    public String appIcon;

    /** アプリ名 */
    public String appName;

    /** パッケージ名 */
    public String packageName;

    /** アプリサイズ */
    public long appSize;

    /** アプリバージョン名 */
    public String appVersion;

}
