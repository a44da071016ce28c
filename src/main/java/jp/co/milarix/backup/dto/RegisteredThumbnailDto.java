package jp.co.milarix.backup.dto;

/**
 * サムネイル登録済み情報DTO
 *
 */
public class RegisteredThumbnailDto {

	/**
	 * ID
	 */
	public long _id;

	/**
	 * ファイル名
	 */
	public String fileName;

	/**
	 * ファイルサイズ
	 */
	public long fileSize;

	/**
	 * 保存先ファイルパス
	 */
	public String localPath;
}
