/*
 * Plain holder for a bookmark entry, including its folder, path and parent links.
 */
package jp.co.milarix.backup.dto;

public class BookmarkDto {

	public long id;

	public int type;

	public String title;

	public String url;

	public String extra;

	public Long folderId;

	public String path;

	public long parentId;

	public long createdAt;

}
