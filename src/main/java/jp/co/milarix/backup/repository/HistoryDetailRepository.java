/*
 * Reads the rows of t_history_detail that carry a given uid into HistoryDetailDto objects, one per
 * row and in no set order. Its eight columns are a subset of those in t_history_detail2, without
 * the restore and skip counts.
 */
package jp.co.milarix.backup.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.dto.HistoryDetailDto;

public class HistoryDetailRepository {
	public static List<HistoryDetailDto> listByUid(SQLiteDatabase db, String uid) {
		Cursor cursor = db.query(
				"t_history_detail",
				new String[] {
					HistoryDetailColumns._ID.name,
					HistoryDetailColumns.UID.name,
					HistoryDetailColumns.DATA_GROUP_TYPE.name,
					HistoryDetailColumns.DATA_TYPE.name,
					HistoryDetailColumns.DATA_COUNT.name,
					HistoryDetailColumns.DATA_SIZE.name,
					HistoryDetailColumns.RESULT_FLAG.name,
					HistoryDetailColumns.RESULT_MESSAGE.name
				},
				HistoryDetailColumns.UID.name + "=?",
				new String[] { uid },
				null, null, null);
		
		List<HistoryDetailDto> returned = new ArrayList<HistoryDetailDto>();
		try {
			while (cursor.moveToNext()) {
				HistoryDetailDto dto = new HistoryDetailDto();
				returned.add(dto);
				
				// Positional reads follow the projection order, from index 0 for _ID to 7 for
				// RESULT_MESSAGE, so both lists must change together. The cursor is closed in
				// finally even if a getter throws, and an unmatched uid yields an empty list
				// rather than null.
				int index = 0;
				dto.id = cursor.getLong(index++);
				dto.uid = cursor.getString(index++);
				dto.dataGroupType = cursor.getInt(index++);
				dto.dataType = cursor.getInt(index++);
				dto.dataCount = cursor.getInt(index++);
				dto.dataSize = cursor.getLong(index++);
				dto.resultFlag = cursor.getInt(index++);
				dto.resultMessage = cursor.getString(index++);
			}
		} finally {
			cursor.close();
		}
		return returned;
	}
}
