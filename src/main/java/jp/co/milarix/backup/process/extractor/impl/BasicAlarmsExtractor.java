/*
 * Copies alarms from a cursor supplied by a subclass into the temporary database's alarms table,
 * converting each row into the backup format on the way. Subclasses provide query and toColumns.
 * extract walks the AlarmColumns view, fills the raw values, passes them through
 * convertToBackupData and inserts the result with the backup id. It reports started with the row
 * count, one processed per row, then finished. count and isAvailable run the same query and close
 * the cursor.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.launcher.shortcut.AlarmColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;

public abstract class BasicAlarmsExtractor extends AbstractExtractor
		implements AlarmsExtractor {

	// 曜日ビットとバックアップ側の繰り返しフラグの対応
	static final int[][] sDayMaps = new int[][] {
		new int[] { 1, 16777216 },
		new int[] { 2, 1048576 },
		new int[] { 4, 65536 },
		new int[] { 8, 4096 },
		new int[] { 16, 256 },
		new int[] { 32, 16 },
		new int[] { 64, 268435456 },
	};

	@Override
	public void extract(BackupContext op) {
		Cursor c = query(op);
		try {
			op.getProgressCallback().started(c.getCount());
			AlarmColumns alarms = toColumns(c);
			
			// avalues holds the raw source columns and values the converted row; both are reused
			// and cleared for each alarm.
			ContentValues avalues = new ContentValues();
			ContentValues values = new ContentValues();
			while (alarms.moveToNext()) {
				if (op.isCancelRequested()) {
					op.getProgressCallback().canceled();
					return;
				}
				
                // processed sits in finally, so each row is counted once even when the insert
                // throws and the outer catch then reports errored.
                try {
    				avalues.clear();
    				alarms.fillContentValues(avalues);
    				values.clear();
    				convertToBackupData(avalues, values);
    				values.put(AlarmsTable.BACKUP_ID.name,op.getBackupId());
    				op.getTemporaryDatabase().insertOrThrow(
    					"alarms",
    					null,
    					values
    				);
                } finally {
				    op.getProgressCallback().processed();
                }
			}
		}catch(RuntimeException e){
			op.getProgressCallback().errored(e);
			logError(e);
			throw e;
		}finally{
			// The cursor is closed on every exit, including cancel and exceptions.
			c.close();
		}
		op.getProgressCallback().finished();
	}
	
	protected void convertToBackupData(ContentValues avalues,ContentValues values) {
        values.put(AlarmsTable.ACTIVE.name,avalues.getAsInteger(AlarmColumns.ENABLED.name));
        // Example: hour 7 and minutes 30 give 7*100+30 = 730. A missing hour or minutes value
        // fails on unboxing with NullPointerException, which ends extraction through extract's
        // catch.
        values.put(AlarmsTable.ALARM_TIME.name,
        		avalues.getAsInteger(AlarmColumns.HOUR.name)*100 +
        		avalues.getAsInteger(AlarmColumns.MINUTES.name));
        values.put(AlarmsTable.REPEAT_TYPE.name,
        		toRepeattype(avalues.getAsInteger(AlarmColumns.DAYS_OF_WEEK.name)));
        String alarmUri = avalues.getAsString(AlarmColumns.ALERT.name);
        // The alert URI is stored URL-encoded as UTF-8 only when non-empty; otherwise the row has
        // no ALARM_URI value.
        if (!TextUtils.isEmpty(alarmUri)) {
        	try {
                values.put(AlarmsTable.ALARM_URI.name, URLEncoder.encode(alarmUri,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8でエンコードできない訳が無い
                throw new RuntimeException(e);
            }
        }
        // ALARM_SOUND is 2 for vibrate with an alert URI, 1 for vibrate without one, and 0 when
        // vibrate is off.
        if(avalues.getAsInteger(AlarmColumns.VIBRATE.name) != 0){
        	if(!TextUtils.isEmpty(alarmUri))
        		values.put(AlarmsTable.ALARM_SOUND.name,2);
        	else
        		values.put(AlarmsTable.ALARM_SOUND.name,1);
        }else{
        	values.put(AlarmsTable.ALARM_SOUND.name,0);
        }
        values.put(AlarmsTable.NAME.name,avalues.getAsString(AlarmColumns.MESSAGE.name));
	}
	
	public Integer toRepeattype(Integer avalue){
		// A null or zero days value means no repeat and returns 0 without the base bits.
		if(avalue == null || avalue.intValue()==0)
			return 0;
		int value = 0;
		// Every repeating alarm gets base bits 0x5, then the backup flag of each map entry whose
		// day bit AlarmColumns.hasFlag reports; if it reports bits 1 and 2, the result is 0x5 |
		// 16777216 | 1048576 = 17825797.
		value |= 0x00000005;
		for(int[] map : sDayMaps){
			if(AlarmColumns.hasFlag(avalue.intValue(), map[0])){
				value |= map[1];
			}
		}
		return value;
	}
	
	/**
	 * Returns the source cursor; count and isAvailable treat null as no data.
	 */
	protected abstract Cursor query(Context c);
	
	/**
	 * Wraps the cursor so extract can read alarm fields row by row.
	 */
	protected abstract AlarmColumns toColumns(Cursor c);

	@Override
	public int count(Context context) {
		Cursor c = query(context);
		// A null cursor counts as zero alarms.
		if(c==null)return 0;
		try{
			return c.getCount();
		}finally{
			c.close();
		}
	}

	@Override
	public boolean isAvailable(Context context) {
	    Cursor c = query(context);
	    // Only the presence of a cursor is checked, so an empty one still means available;
	    // exceptions from query are not caught here.
	    if (c != null) {
	        c.close();
	        return true;
	    } else {
	        return false;
	    }
	}

}
