package jp.co.milarix.backup.process.extractor.impl;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.columns.ExtendedNoteRowColumns;
import jp.co.milarix.backup.process.media.columns.CallLogColumns;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;

/**
 * For API 19 and later. Each call log row is written twice: as read into calllog_v2, and in V1
 * form into calllog.
 */
@TargetApi(19)
public class CallLogsExtractor19 extends AbstractExtractor implements
		CallLogsExtractor {
	@Override
	public void extract(BackupContext operation) {
		Cursor cursor = query(operation);
		try {
			// One onProgress per row even when an insert fails. A cancel returns after onCancel,
			// skipping onFinish.
			operation.getProgressCallback().started(cursor.getCount());
			ExtendedNoteRowColumns mapped = new ExtendedNoteRowColumns(
					cursor, 1);
			ContentValues values = new ContentValues();
			ContentValues valuesV1 = new ContentValues();
			SQLiteDatabase db = operation.getTemporaryDatabase();
			while(mapped.moveToNext()) {
				if (operation.isCancelRequested()) {
					operation.getProgressCallback().canceled();
					return;
				}
				try {
					values.clear();
					mapped.fillValues(values);
					
					values.put(CallLogColumns.BACKUP_ID.name, operation.getBackupId());
					
					db.insertOrThrow("calllog_v2", null, values);
					
					// V1へコピー
					valuesV1.clear();
					// Copied into a separate set so the downgrade does not alter what went into
					// calllog_v2.
					valuesV1.putAll(values);
					downgradeV2ToV1(valuesV1);
					db.insertOrThrow("calllog", null, valuesV1);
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
	 * Removes presentation. Restricted, unknown and payphone replace the number with -2, -1 and
	 * -3. Any other or null presentation keeps the number.
	 */
	private static void downgradeV2ToV1(ContentValues values) {
		Integer presentation = values.getAsInteger(CallLogColumns.presentation.name);
		values.remove(CallLogColumns.presentation.name);
		if (presentation != null) {
			switch (presentation) {
				case CallLog.Calls.PRESENTATION_RESTRICTED:
					values.put(CallLogColumns.number.name, -2);
					break;
				case CallLog.Calls.PRESENTATION_UNKNOWN:
					values.put(CallLogColumns.number.name, -1);
					break;
				case CallLog.Calls.PRESENTATION_PAYPHONE:
					values.put(CallLogColumns.number.name, -3);
					break;
			}
		}
	}
	
	private Cursor query(Context context) {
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
