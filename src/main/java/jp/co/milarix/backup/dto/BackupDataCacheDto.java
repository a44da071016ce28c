/*
 * Plain mutable record holding a count for a data group type and group type pair.
 */
package jp.co.milarix.backup.dto;

public class BackupDataCacheDto {

    public long id;
    public int dataGroupType;
    public int groupType;
    public int count;

}
