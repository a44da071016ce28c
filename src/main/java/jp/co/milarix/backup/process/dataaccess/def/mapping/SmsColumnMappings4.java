/*
 * Declares the fixed column table that pairs each SMS provider column from SmsColumns4 with its
 * SmsBackupColumns counterpart, for use by the ColumnMappings base class. The constructor only
 * hands the cursor and direction to the base. getMappings returns the shared static array, so
 * every instance works from the same seventeen pairs.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.SmsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.SmsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class SmsColumnMappings4 extends ColumnMappings {

	/**
	 * Six pairs (_ID, THREAD_ID, LOCKED, ERROR_CODE, SEEN, DELETABLE) pass true as a third
	 * argument, and ColumnMapping decides what that does. The array is static and its elements can
	 * be replaced, so changing one changes the mapping for every instance.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[]{
		new ColumnMapping(SmsColumns4._ID, SmsBackupColumns._ID, true),
		new ColumnMapping(SmsColumns4.THREAD_ID, SmsBackupColumns.THREAD_ID, true),
		new ColumnMapping(SmsColumns4.ADDRESS, SmsBackupColumns.ADDRESS),
		new ColumnMapping(SmsColumns4.PERSON, SmsBackupColumns.PERSON),
		new ColumnMapping(SmsColumns4.DATE, SmsBackupColumns.DATE),
		new ColumnMapping(SmsColumns4.PROTOCOL, SmsBackupColumns.PROTOCOL),
		new ColumnMapping(SmsColumns4.READ, SmsBackupColumns.READ),
		new ColumnMapping(SmsColumns4.STATUS, SmsBackupColumns.STATUS),
		new ColumnMapping(SmsColumns4.TYPE, SmsBackupColumns.TYPE),
		new ColumnMapping(SmsColumns4.REPLY_PATH_PRESENT, SmsBackupColumns.REPLY_PATH_PRESENT),
		new ColumnMapping(SmsColumns4.SUBJECT, SmsBackupColumns.SUBJECT),
		new ColumnMapping(SmsColumns4.BODY, SmsBackupColumns.BODY),
		new ColumnMapping(SmsColumns4.SERVICE_CENTER, SmsBackupColumns.SERVICE_CENTER),
		new ColumnMapping(SmsColumns4.LOCKED, SmsBackupColumns.LOCKED, true),
		new ColumnMapping(SmsColumns4.ERROR_CODE, SmsBackupColumns.ERROR_CODE, true),
		new ColumnMapping(SmsColumns4.SEEN, SmsBackupColumns.SEEN, true),
		new ColumnMapping(SmsColumns4.DELETABLE, SmsBackupColumns.DELETABLE, true),
	};

	public SmsColumnMappings4(Cursor cursor, int direction) {
		super(cursor, direction);
	}

	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}
}
