/*
 * Plain holder for a note's title, content, order, type and flag.
 */
package jp.co.milarix.backup.dto;

public class NoteDto {

	public long id;

	public String title;

	public String content;

	public int order;

	public int type;

	public int flag;

}
