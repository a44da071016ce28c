/*
 * Adds a chat file's path and folder path to the shared media fields; the folder path can be set
 * but not read here.
 */
package jp.co.milarix.backup.util;

/**
 * 端末上のLINEのトーク履歴ファイル1件の情報（OnMemoryLocalMedia が保持する一覧の要素）。
 */
public class LineInfo extends LocalMediaInfo {
	private String linePath;
	private String lineFolderPath;

	public String getLinePath() {
		return linePath;
	}

	public void setLinePath(String linePath) {
		this.linePath = linePath;
	}

	public void setLineFolderPath(String lineFolderPath) {
		this.lineFolderPath = lineFolderPath;
	}
}
