/*
 * Supplies the two hooks of BasicAlarmsExtractor for this provider: a query of every column of
 * AlarmClockTable.CONTENT_URI ordered by its ID column, and an AlarmClockTable wrapper over the
 * resulting cursor.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.AlarmClockTable;
import jp.co.milarix.backup.process.launcher.shortcut.AlarmColumns;

/**
 * アラーム抽出手段アラームクロック対応実装。
 * 
 * 
 */
public class AlarmsExtractorAlarmclock extends BasicAlarmsExtractor {
    @Override
    protected Cursor query(Context context)
    {
        // A null projection, selection and arguments ask for all rows and columns;
        // ContentResolver.query can return null, and that is returned unchanged.
        final Cursor cursor = context.getContentResolver().query(AlarmClockTable.CONTENT_URI, null, null, null, AlarmClockTable.ID.name);
        return cursor;
    }//query
    @Override
    protected AlarmColumns toColumns(Cursor cursor)
    {
        return new AlarmClockTable(cursor);
    }//toColumns
}//AlarmsExtractorAlarmclock
