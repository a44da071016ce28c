/*
 * Base class holding the counters shared by the restore units: a data entry type, a display name,
 * a target total, and separate tallies for processed, skipped, erred, duplicate-skipped and
 * virus-skipped items. Callers bump one tally per item through the no-argument methods. Subclasses
 * turn those tallies into a remaining-work figure through getRemainingWork. started replaces the
 * total and resets every tally, so counts made before it are lost.
 */
package jp.co.milarix.backup.logic.restore;

/**
 * リストア処理単位。
 *
 */
public abstract class RestoreUnit {

	/**
	 * バックアップデータの種類。
	 */
	final protected int mDataEntryType;
	
	/**
	 * バックアップデータ名。（画面表示用）
	 */
	protected String mDataName;
	
	/**
	 * 処理対象件数合計。
	 */
	protected int mTotal;
	
	/**
	 * 処理完了件数合計。
	 */
	protected int mProcessed = 0;
	
	/**
	 * 処理スキップ件数合計。
	 */
	protected int mSkipped = 0;
	
	/**
	 * エラー件数合計。
	 */
	protected int mErred = 0;

	/**
	 * 重複データなどのスキップ件数合計
	 */
	protected int mSkippedDuplicate = 0;
	/**
	 * vitus判定スキップ
	 */
	protected int mSkippedDatasaveboxVirus = 0;
	
	/**
	 * The total passed here can be provisional; started overwrites it later.
	 */
	protected RestoreUnit (int dataEntryType, String dataName, int total) {
		mDataEntryType = dataEntryType;
		mDataName = dataName;
		mTotal = total;
	}
	
	/**
	 * バックアップデータ種類を返します。（画面表示用）
	 * @return バックアップデータ種類
	 */
	public final int getDataEntryType() {
		return mDataEntryType;
	}
	
	/**
	 * バックアップデータ名を返します。（画面表示用）
	 * @return バックアップデータ名
	 */
	public String getDataName() {
		return mDataName;
	}
	
	/**
	 * 処理対象件数合計を返します。
	 * @return 処理対象件数合計
	 */
	public int getTotal() {
		return mTotal;
	}
	
	/**
	 * This overwrites mTotal and zeroes all five tallies, so calling it again mid-restore discards
	 * progress already counted.
	 */
	public void started(int total){
		mTotal = total;
		mProcessed = 0;
		mSkipped = 0;
		mErred = 0;
		mSkippedDuplicate = 0;
		mSkippedDatasaveboxVirus = 0;
	}
	
	/**
	 * 処理完了件数合計を返します。
	 * @return 処理完了件数合計
	 */
	public int getProcessed() {
		return mProcessed;
	}
	
	/**
	 * 処理完了件数をカウントアップします。
	 */
	public void processed() {
		this.mProcessed++;
	}
	
	/**
	 * 処理スキップ件数合計を返します。
	 * @return 処理スキップ件数合計
	 */
	public int getSkipped() {
		return mSkipped;
	}
	
	/**
	 * 処理スキップ件数をカウントアップします。
	 */
	public void skipped() {
		this.mSkipped++;
	}
	
	/**
	 * エラー件数合計を返します。
	 * @return エラー件数合計
	 */
	public int getErred() {
		return mErred;
	}
	
	/**
	 * エラー件数合計をカウントアップします。
	 */
	public void erred() {
		this.mErred++;
	}

	/**
	 * 重複データなどのスキップ件数合計を返します。
	 * @return 重複データなどによるスキップ件数合計
	 */
	public int getSkippedDuplicate() {
		return mSkippedDuplicate;
	}
	
	/**
	 * 重複データなどによるスキップ件数をカウントアップします。
	 */
	public void skippedDuplicate() {
		this.mSkippedDuplicate++;
	}
	
	/**
	 * vitus判定スキップ件数合計を返します。
	 * @return vitus判定スキップ件数合計
	 */
	public int getSkippedDatasaveboxVirus() {
		return mSkippedDatasaveboxVirus;
	}
	
	/**
	 * vitus判定スキップ件数合計をカウントアップします。
	 */
	public void skippedDatasaveboxVirus() {
		this.mSkippedDatasaveboxVirus++;
	}
	
	/**
	 * 当該類のリストア処理量残りを取得します。
	 * @return リストア処理量残り
	 */
	public abstract long getRemainingWork();
}
