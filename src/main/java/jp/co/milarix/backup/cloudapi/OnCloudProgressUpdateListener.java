package jp.co.milarix.backup.cloudapi;

/**
 * クラウドとの転送の途中経過を受け取るリスナー。
 */
public interface OnCloudProgressUpdateListener {

	/**
	 * 転送の途中経過を通知します。
	 * @param processedSize 転送済みのバイト数
	 * @param totalSize 全体のバイト数(不明の場合は0)
	 */
	void onProgressUpdate(long processedSize, long totalSize);

}
