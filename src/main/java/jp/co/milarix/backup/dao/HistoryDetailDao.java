/*
 * Reads the per-data-type rows of t_history_detail for one uid, using column names from
 * DataBackupResults, and maps them by position onto HistoryDetailDto.
 */
package jp.co.milarix.backup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.schema.DataBackupResults;

public class HistoryDetailDao {

	/**
	 * Returns all detail rows with the given uid in no set order. An unknown uid gives an empty
	 * list, and the cursor is closed in finally.
	 */
	public static List<HistoryDetailDto> findHistoryDetails(SQLiteDatabase db, String uid) {
		Cursor c = db.query("t_history_detail", new String[] {
				DataBackupResults.ID.name,
				DataBackupResults.UID.name,
				DataBackupResults.DATA_GROUP_TYPE.name,
				DataBackupResults.DATA_TYPE.name,
				DataBackupResults.DATA_COUNT.name,
				DataBackupResults.DATA_SIZE.name,
				DataBackupResults.RESULT_FLAG.name,
				DataBackupResults.RESULT_MESSAGE.name
		}, DataBackupResults.UID.name + "=?", new String[] { uid }, null, null, null);
		List<HistoryDetailDto> contents = new ArrayList<HistoryDetailDto>();
		try {
			while (c.moveToNext()) {
				HistoryDetailDto content = new HistoryDetailDto();
				// Indexes 0 to 7 match the projection order, so the projection and these reads
				// must be edited together.
				content.id = c.getLong(0);
				content.uid = c.getString(1);
				content.dataGroupType = c.getInt(2);
				content.dataType = c.getInt(3);
				content.dataCount = c.getInt(4);
				content.dataSize = c.getLong(5);
				content.resultFlag = c.getInt(6);
				content.resultMessage = c.getString(7);
				contents.add(content);
			}
		} finally {
			c.close();
		}
		return contents;
	}
}
