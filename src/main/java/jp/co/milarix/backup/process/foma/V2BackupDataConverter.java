package jp.co.milarix.backup.process.foma;

import java.io.File;
import java.io.IOException;

import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ListenableInputStream;

/**
 * バックアップ用のデータに変換するインターフェース．
 */
public interface V2BackupDataConverter {

	/**
	 * {@code content}をバックアップ用データに変換する．
	 * @param content 変換元データ
	 * @throws IOException ファイル読み込みの失敗時
	 * @throws VException パース時のエラー
	 */
	void convert(File content) throws IOException, VException;
	
	/** 変換処理をキャンセルする */
	void cancel();
	
	/**
	 * Extends the stream listener so that one callback receives both read progress and per-entry
	 * notices.
	 */
	interface ConverterCallback extends ListenableInputStream.InputStreamListener {
		/**
		 * データ1件分（スケジュールとか，電話帳とか）が処理されたことを通知する．
		 */
		void entryProcessed();
	}
}
