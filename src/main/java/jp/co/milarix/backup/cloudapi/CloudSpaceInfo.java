package jp.co.milarix.backup.cloudapi;

/**
 * クラウドのストレージ容量。
 */
public class CloudSpaceInfo {

	/**
	 * 総容量(バイト)
	 */
	private final long mTotalBytes;

	/**
	 * 使用済み容量(バイト)
	 */
	private final long mUsedBytes;

	/**
	 * コンストラクタ
	 * @param totalBytes 総容量(バイト)
	 * @param usedBytes 使用済み容量(バイト)
	 */
	public CloudSpaceInfo(long totalBytes, long usedBytes) {
		mTotalBytes = totalBytes;
		mUsedBytes = usedBytes;
	}

	/**
	 * 総容量を返します。
	 * @return 総容量(バイト)
	 */
	public long getTotalBytes() {
		return mTotalBytes;
	}

	/**
	 * 使用済み容量を返します。
	 * @return 使用済み容量(バイト)
	 */
	public long getUsedBytes() {
		return mUsedBytes;
	}

	/**
	 * 空き容量を返します。
	 * @return 空き容量(バイト)
	 */
	public long getAvailableBytes() {
		return mTotalBytes - mUsedBytes;
	}

}
