package jp.co.milarix.recurrence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;

/**
 * 繰り返し登録の持ち主に要求する処理インタフェース。
 */
public interface RecurrenceDef {
	/**
	 * ソースレコードから指定期間中の繰り返し項目を取得するためのイテレータを構築する。
	 * @param src ソースとなるレコード
	 * @param startMills 起点日時、これ以前の繰り返し算出をしない
	 * @param endMills 終端日時、これ以後の繰り返し算出をしない
	 * @return イテレータ
	 * @throws ParseException
	 */
	public PrimitiveDateIterator factDateIterator(Cursor src, long startMills, long endMills)
			throws ParseException;
	
	/**
	 * 繰り返し登録の持ち主に問い合わせを行う。
	 * @param db 利用するDBインスタンス
	 * @param startMills 開始日時、これ以前の繰り返し照会をしない
	 * @param endMills 終端日時、これ以後の繰り返し照会をしない
	 * @return 繰り返し情報がカバーする複数行からなるカーソル
	 */
	public Cursor querySource(SQLiteDatabase db, long startMills, long endMills);
	/**
	 * querySource()で得られたCursorから
	 * 開始日時を取得する。
	 * @param source querySource()で得られたCursor
	 * @return 開始日時(ms)
	 */
	public long getDtStart(Cursor source);
	
	/**
	 * querySource()で得られたCursorから
	 * 終了日時を取得する。
	 * @param source querySource()で得られたCursor
	 * @return 終了日時(ms)
	 */
	public long getDtEnd(Cursor source);
	
	/**
	 * querySource()で得られたCursorから
	 * IDを取得する。
	 * @param source querySource()で得られたCursor
	 * @return ID
	 */
	public long getId(Cursor source);
	
	/**
	 * 繰り返し項目の参照区分を提供する。
	 * @return 繰り返し項目の参照元テーブルを特定するための分類コード
	 */
	public int getRefKind();
	
	/**
	 * 元ソースを参照するためのキー値を提供する。
	 * @return もとソースが示す行のキー値
	 */
	public long getRefId(Cursor src);
}
