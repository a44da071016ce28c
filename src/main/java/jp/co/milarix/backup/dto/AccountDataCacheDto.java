/*
 * Plain mutable record of an account's storage type and capacity figures.
 */
package jp.co.milarix.backup.dto;

public class AccountDataCacheDto {

    public long id;
    public String accountName;
    public int storageType;
    public long totalCapacity;
    public long usedCapacity;
}
