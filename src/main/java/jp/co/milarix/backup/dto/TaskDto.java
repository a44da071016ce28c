package jp.co.milarix.backup.dto;

/**
 * Plain holder for a task's title, memo, completion, due date and priority.
 */
public class TaskDto {

	public long id;

	public String title;

	public String memo;

	public int completed;

	public long dueDate;

	public int priority;

}
