/*
 * Adds an image's file path and folder path to the shared media fields; the folder path can be set
 * but not read here.
 */
package jp.co.milarix.backup.util;

/**
 * 端末上の画像1件の情報（OnMemoryLocalMedia が保持する一覧の要素）。
 */
public class ImageInfo extends LocalMediaInfo {
	private String imagePath;
	private String imageFolderPath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageFolderPath(String imageFolderPath) {
		this.imageFolderPath = imageFolderPath;
	}
}
