/*
 * Adds a key and value string pair on top of BaseDto's fields.
 */
package jp.co.milarix.backup.dto;

public class ExtendedDto extends BaseDto {

	public String key;

	public String value;

}
