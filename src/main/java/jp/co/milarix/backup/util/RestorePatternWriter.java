/*
 * Stores restore patterns: rewrite empties the table and inserts the given list, and updateFlag
 * marks one history entry. The inserts run in one transaction, so a failure while inserting leaves
 * none of them in the table.
 */
package jp.co.milarix.backup.util;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.milarix.backup.dao.RestorePatternDao;
import jp.co.milarix.backup.dto.RestorePatternDto;

/**
 * リストアパターンを更新する機能。
 */
public class RestorePatternWriter {
    public static void rewrite(SQLiteDatabase db, ArrayList<RestorePatternDto> dtos) {
        // 一旦全削除する。
        RestorePatternDao.deleteAll(db);
        // 再登録する。
        db.beginTransaction();
        try {
            // A null list only clears the table.
            if (dtos != null) {
                for (RestorePatternDto dto : dtos) {
                    RestorePatternDao.insert(db, dto.id, dto.calendarId, dto.type,
                            dto.restorePattern, dto.restorePatternUserConfirmResult, dto.accountType, dto.accountName);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * 指定された履歴のフラグをステータス3に更新する<br>
     */
    public static void updateFlag(int iHistoryId, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // The update is committed only when it returns without throwing, and an exception ends
            // the transaction unmarked.
            RestorePatternDao.updateFlagById(db, 3, iHistoryId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
