/*
 * Request that picks a media category through fileType; the three lowercase category strings are
 * given as constants.
 */
package jp.co.milarix.backup.pc.structs;

/**
 * ファイルメタデータ取得パラメータ
 */
public class GetMetadataParam extends BaseRequestHeader {
	public String fileType;
	
	public static final String FILE_TYPE_PICTURE = "picture";
	public static final String FILE_TYPE_VIDEO = "video";
	public static final String FILE_TYPE_MUSIC = "music";
}
