/*
 * Plain holder for calendar fields; nullable wrappers allow absent values.
 */
package jp.co.milarix.backup.dto;

public class CalendarDto {

	public long id;

	public String name;

	public String description;

	public Integer color;

	public String timezone;

	public Integer visibility;

	public Long parentId;

}
