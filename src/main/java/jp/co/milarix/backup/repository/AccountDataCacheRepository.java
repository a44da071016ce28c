/*
 * Static helpers over t_account_data_cache, a table of storage accounts with their used and total
 * capacity. insert adds one row, list reads every row back into AccountDataCacheDto objects, and
 * delete empties the table. Each method works on a SQLiteDatabase passed in by the caller and
 * never opens or closes it.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.AccountDataCacheColumns;
import jp.co.milarix.backup.dto.AccountDataCacheDto;

public class AccountDataCacheRepository {
    
    public static long insert(SQLiteDatabase db,
            int storageType,
            String accountName,
            long usedCapacity,
            long totalCapacity) {
        ContentValues values = new ContentValues();
        values.put(AccountDataCacheColumns.STORAGE_TYPE.name, storageType);
        values.put(AccountDataCacheColumns.ACCOUNT_NAME.name, accountName);
        values.put(AccountDataCacheColumns.USED_CAPACITY.name, usedCapacity);
        values.put(AccountDataCacheColumns.TOTAL_CAPACITY.name, totalCapacity);
        // insertOrThrow already throws SQLException on failure; the -1 check turns any -1 result
        // into the same exception, so callers get either a row id or an exception.
        long id = db.insertOrThrow("t_account_data_cache", null, values);
        if (id == -1) {
            throw new SQLException("failed to insert");
        }
        return id;
    }
    
    public static List<AccountDataCacheDto> list(SQLiteDatabase db) {
        // No selection and no order clause: all rows come back in whatever order SQLite yields
        // them, and an empty table gives an empty list.
        Cursor c = db.query("t_account_data_cache", new String[] {
                AccountDataCacheColumns._ID.name,
                AccountDataCacheColumns.STORAGE_TYPE.name,
                AccountDataCacheColumns.ACCOUNT_NAME.name,
                AccountDataCacheColumns.USED_CAPACITY.name,
                AccountDataCacheColumns.TOTAL_CAPACITY.name
                }, null, null, null, null, null);
        List<AccountDataCacheDto> result = new ArrayList<AccountDataCacheDto>();
        try {
            while (c.moveToNext()) {
                AccountDataCacheDto accountDataCacheDto = new AccountDataCacheDto();
                // Indexes 0 to 4 follow the projection order above, so adding or reordering a
                // projected column means changing these reads as well.
                accountDataCacheDto.id = c.getLong(0);
                accountDataCacheDto.storageType = c.getInt(1);
                accountDataCacheDto.accountName = c.getString(2);
                accountDataCacheDto.usedCapacity = c.getLong(3);
                accountDataCacheDto.totalCapacity = c.getLong(4);
                result.add(accountDataCacheDto);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            c.close();
        }
        return result;
    }

    public static int delete(SQLiteDatabase db) {
        // A null where clause removes every row; the count removed is returned.
        return db.delete("t_account_data_cache", null, null);
    }

}
