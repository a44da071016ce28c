package jp.co.milarix.backup.dto;

/**
 * Plain holder for one file entry's id, type, size, modification time and path.
 */
public class FileEntryDto {

	public long id;
	public int type;
	public long size;
	public long lastModified;
	public String path;

}
