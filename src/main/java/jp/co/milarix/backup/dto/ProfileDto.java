/*
 * Plain holder for a profile's name, number, update time, type and count.
 */
package jp.co.milarix.backup.dto;

public class ProfileDto {

	public long id;

	public String name;

	public String number;

	public long updatedAt;

	public int type;

	public int count;

}
