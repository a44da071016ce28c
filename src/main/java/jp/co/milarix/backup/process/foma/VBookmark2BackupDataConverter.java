/*
 * Reads a bookmark file, lets VParser drive the inherited interpreter callbacks, and writes each
 * finished VBKM entry as one row of the bookmarks table in the operation's temporary database.
 * convert opens the stream and the parser calls back into this object.
 * VBookmarkInterpreter.doEndEntry then hands the built entry to entryInterpreted, which runs
 * insertBookmark inside a transaction before notifying the callback. cancel is forwarded to the
 * same parser.
 */
package jp.co.milarix.backup.process.foma;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.process.dataaccess.def.local.BookmarksBackupColumns;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ListenableInputStream;

/**
 * ブックマークをバックアップ用のデータに変換するクラス．
 */
public class VBookmark2BackupDataConverter extends VBookmarkInterpreter implements V2BackupDataConverter {

	private static final String tag = VBookmark2BackupDataConverter.class.getSimpleName();
	
	/** パーサ */
	protected final VParser mParser;
	/** 操作 */
	protected final OperationContext mContext;
	/** 通知受け先 */
	protected final ConverterCallback mCallback;

	/** 現在のID */
	protected long mSeq;
	
	/**
	 * @param opContext 操作
	 */
	public VBookmark2BackupDataConverter(OperationContext opContext, String defaultCharset, ConverterCallback callback) {
		super(defaultCharset);
		
		this.mParser = new VParser();
		this.mContext = opContext;
		this.mCallback = callback;
	}

	/** {@inheritDoc} */
	@Override
	public void convert(File vFile) throws IOException, VException {
		InputStream in = new BufferedInputStream(
				new ListenableInputStream(new FileInputStream(vFile), mCallback, 5 * 1024L));
		try {
			this.mParser.parse(in, this);
		} finally {
			in.close();
		}
	}

	/**
	 * 指定された情報を解釈し，バックアップ用に変換するメソッド．
	 * @param entry 解釈後のエントリ
	 */
	@Override
	protected void entryInterpreted(final VEntry entry) {
		final SQLiteDatabase db = this.mContext.getTemporaryDatabase();
		db.beginTransaction();
		try {
			insertBookmark(db, entry);
			
			db.setTransactionSuccessful();
			// The callback is notified only after the insert succeeded; if insertOrThrow throws,
			// the transaction rolls back in finally and the exception skips this call.
			this.mCallback.entryProcessed();
			
		} finally {
			db.endTransaction();
		}
	}

	protected ContentValues insertBookmark(final SQLiteDatabase db, final VEntry entry) {
		ContentValues cv;
		cv = new ContentValues();

		// The counter starts at 0 and is never reset, so ids run 1, 2, 3 across every entry and
		// every file converted by this instance; it advances even if the insert then fails.
		cv.put(BookmarksBackupColumns._ID.name, ++this.mSeq);
		cv.put(BookmarksBackupColumns.BOOKMARK.name, 1);
		cv.put(BookmarksBackupColumns.TITLE.name, entry.getHeadStringValue("TITLE"));
		cv.put(BookmarksBackupColumns.URL.name, entry.getHeadStringValue("URL"));
		cv.put(BookmarksBackupColumns.BACKUP_ID.name, this.mContext.getBackupId());
		
		db.insertOrThrow("bookmarks", null, cv);
		return cv;
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * {@link VParser#cancel()}を呼び出す．
	 * @see VParser#cancel()
	 */
	@Override
	public void cancel() {
		this.mParser.cancel();
	}

	
}
