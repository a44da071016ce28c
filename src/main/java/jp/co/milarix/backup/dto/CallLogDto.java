/*
 * Plain holder for a call log entry's type, duration and new flag.
 */
package jp.co.milarix.backup.dto;

public class CallLogDto {

	public long id;

	public int type;

	public int duration;

	public int isNew;

}
