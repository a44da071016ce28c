/*
 * Plain holder for a memo's text, tag, link, timestamps, priority and folder links.
 */
package jp.co.milarix.backup.dto;

public class MemoDto {

	public long id;

	public String title;

	public String content;

	public String tag;

	public String link;

	public long modifiedAt;

	public int priority;

	public Long folderId;

	public long parentId;

}
