/*
 * Restore unit for a group of CountableRestorer objects. Their combined count is taken once at
 * construction and becomes the provisional total. Remaining work is the number of unprocessed
 * items times a per-item weight of one.
 */
package jp.co.milarix.backup.logic.restore;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.CountableRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;

/**
 * システムアプリリストア処理単位。
 *
 */
public class SystemAppRestoreUnit extends RestoreUnit {

	/**
	 * 1単位処理量。
	 * 件数のみ。
	 */
	private final long mRemainingTimePerCase = 1;
	
	/**
	 * バックアップ種類。
	 */
	private final int mDataType;
	
	/**
	 * リストアクラス。
	 */
	private final CountableRestorer[] mRestorers;
	
	public SystemAppRestoreUnit(RestoreContext context, int dataType, String name, CountableRestorer... restorers) {
		// The entry type is fixed at 2, whatever dataType is; dataType is kept separately for
		// getDataType.
		super(2, name, getTempTotal(context, restorers));
		mDataType = dataType;
		mRestorers = restorers;
	}
	
	/**
	 * 仮処理対象件数合計。実際処理対象件数と合わない可能性あり。（コンストラクタのみに使用され）
	 * @param context 実行コンテキスト
	 * @param restorers リストアクラス
	 * @return 仮処理対象件数合計
	 */
	private static int getTempTotal(RestoreContext context, CountableRestorer[] restorers) {
		int tempTotal = 0;
		for (CountableRestorer r : restorers) {
			// Null entries in the varargs array are skipped and add nothing to the total.
			if (r != null) {
				tempTotal += r.count(context);
			}
		}
		return tempTotal;
	}

	/**
	 * バックアップ種類を取得します。
	 * @return バックアップ種類
	 */
	public int getDataType() {
		return mDataType;
	}

	/**
	 * リストアクラスを取得します。
	 * @return リストアクラス
	 */
	public Restorer[] getRestorers() {
		return mRestorers;
	}

	@Override
	public long getRemainingWork() {
		return (mTotal - mProcessed) * mRemainingTimePerCase;
	}

}
