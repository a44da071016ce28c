package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.columns.NoteRowColumns;
import jp.co.milarix.backup.process.media.columns.CallLogBaseColumns;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;

/**
 * 電話帳の履歴をバックアップします。
 */
public class CallLogsExtractor4 extends AbstractExtractor implements
		CallLogsExtractor {
	@Override
	public void extract(BackupContext operation) {
		// The progress total is the cursor's row count, and each row reports progress even if its
		// insert fails. A cancel returns after onCancel without onFinish. Runtime failures report
		// onError and are rethrown.
		Cursor cursor = query(operation);
		try {
			operation.getProgressCallback().started(cursor.getCount());
			NoteRowColumns mapped = new NoteRowColumns(cursor, 1);
			ContentValues values = new ContentValues();
			while(mapped.moveToNext()) {
				if (operation.isCancelRequested()) {
					operation.getProgressCallback().canceled();
					return;
				}
				try {
					values.clear();
					mapped.fillValues(values);
					
					values.put(CallLogBaseColumns.BACKUP_ID.name, operation.getBackupId());
					
					operation.getTemporaryDatabase().insertOrThrow("calllog", null, values);
				} finally {
					operation.getProgressCallback().processed();
				}
			}
		} catch(RuntimeException e) {
			operation.getProgressCallback().errored(e);
			logError(e);
			throw e;
		} finally {
			cursor.close();
		}
		operation.getProgressCallback().finished();
	}
	
	/**
	 * Rows are read in _id order, and count() uses this same query.
	 */
	protected Cursor query(Context context) {
		return context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "_id");
	}
	
	@Override
	public int count(Context context) {
		Cursor cursor = query(context);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean isAvailable(Context context) {
		// Available when the query returns a cursor without throwing.
		try {
			Cursor c = query(context);
			boolean b = c != null;
			if (c != null) c.close();
			return b;
		} catch (Exception e) {
			return false;
		}
	}

}
