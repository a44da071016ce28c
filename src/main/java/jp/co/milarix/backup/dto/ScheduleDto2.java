package jp.co.milarix.backup.dto;

/**
 * Plain holder for a schedule entry's title, repeat, color, priority and status.
 */
public class ScheduleDto2 {

	public long id;

	public String title;

	public int repeat;

	public int color;

	public int priority;

	public int status;

}
