/*
 * Public-field holder for one data type's group, count and size, linked to a meta file id.
 */
package jp.co.milarix.backup.dto;

public class MetaDetailDto {

    public long id;

    /** メタファイルID */
    public long metaFileId;

    /** データタイプ */
    public int dataType;

    /** データグループタイプ */
    public int dataGroupType;

    /** データ件数 */
    public int dataCount;

    /** データサイズ */
    public long dataSize;

}
