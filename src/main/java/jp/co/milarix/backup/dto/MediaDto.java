/*
 * Plain holder for a media item's path, dimensions, orientation, size, type, duration and title.
 */
package jp.co.milarix.backup.dto;

public class MediaDto {

	public long id;

	public String path;

	public int width;

	public int height;

	public int orientation;

	public long size;

	public String mimeType;

	public int duration;

	public String title;

}
