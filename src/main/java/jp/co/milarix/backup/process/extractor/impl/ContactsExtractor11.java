/*
 * Copies the device's contact groups, aggregate contacts, raw contacts and each raw contact's data
 * rows from the Contacts provider into the backup's temporary database, and tags every copied row
 * with the backup id. extract runs the groups, contacts and raw contacts passes in that order, and
 * the raw pass copies a raw contact's data rows right after inserting that raw contact. Progress
 * is counted in raw contacts only: count supplies the total for started, and extractRaw reports
 * one processed per raw contact. Group and raw contact rows also get a 0/1 syncable flag, and when
 * the destination is 3 a Google account whose sync is off is cleared from them.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.DataColumns;
import jp.co.milarix.backup.process.columns.ExtendedCursorMapping;
import jp.co.milarix.backup.process.columns.ExtendedGroupRowColumns;
import jp.co.milarix.backup.process.columns.SmsRowColumns;
import jp.co.milarix.backup.process.columns.TaskRowColumns;
import jp.co.milarix.backup.process.media.columns.ContactDataColumns;
import jp.co.milarix.backup.process.media.columns.ContactsColumns;
import jp.co.milarix.backup.process.media.columns.GroupsColumns;
import jp.co.milarix.backup.process.media.columns.RawContactsColumns;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.SyncAccountHelper;

/**
 * 個別処理”コンタクト”のバックアップ処理です。
 */
public class ContactsExtractor11 extends AbstractExtractor implements ContactsExtractor {
    /**
     * Built anew at the start of each extract from that BackupContext; the groups and raw passes
     * use it for the per-row syncable check, so those passes must not run before extract sets it.
     */
    private SyncAccountHelper mAccountUtil;
	
    /**
     * Each to*Mapping helper picks the column mapping for one provider table; fillValues on the
     * result copies the current row into a ContentValues that is then inserted as it is.
     */
    private ColumnMappedCursor toContactsMapping(Cursor source){
        return new ExtendedGroupRowColumns(source, 1);
    }

    private ColumnMappedCursor toRawContactsMapping(Cursor source){
        return new ExtendedCursorMapping(source, 1);
    }

    @Override
    public void extract(BackupContext backup) {
        
        this.mAccountUtil = new SyncAccountHelper(backup);
        
        // started gets the number of non-deleted raw contacts, which matches the one processed
        // call extractRaw makes per raw contact; the groups and contacts passes add no progress.
        backup.getProgressCallback().started(count(backup));
        
        boolean success = false;
        try{
            extractGroups(backup);
            extractContacts(backup);
            extractRaw(backup);
            // success is also set when extractRaw stopped on a cancel, so finished still follows
            // canceled in that case.
            success = true;
        } catch(RuntimeException e) {
        	// Any runtime failure, such as a failed insert in one of the passes, is reported and
        	// logged, then rethrown; success stays false, so finished is not called.
        	backup.getProgressCallback().errored(e);
            logError(e);
            throw e;
        } finally {
            if (success) {
                backup.getProgressCallback().finished();
            }
        }
    }
    
    private void extractGroups(BackupContext backup) {
        // All groups, read in ascending _ID order; the finally block below closes the cursor on
        // every exit path.
        Cursor cursor = backup.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null, null, null, BaseColumns._ID);
        try {
            ColumnMappedCursor mappedCursor = toGroupsMapping(cursor);
            ContentValues values = new ContentValues();
            while (mappedCursor.moveToNext()) {
                // One ContentValues is reused for all rows, so it is cleared first to keep a
                // previous row's keys out of this insert.
                values.clear();
                
        		mappedCursor.fillValues(values);
        		
        		String accountType = values.getAsString(GroupsColumns.ACCOUNT_TYPE.name);
        		String accountName = values.getAsString(GroupsColumns.ACCOUNT_NAME.name);
        		// 移行先が3の場合、同期が無効なGoogleアカウントの情報は外す
        		if (backup.getDestination() == 3 && SyncAccountHelper.isGoogleAccountType(accountType)) {
        			if (!SyncAccountHelper.isSyncEnabled(ContactsContract.AUTHORITY, accountName, accountType)) {
        				values.put(GroupsColumns.ACCOUNT_TYPE.name, (String) null);
        				values.put(GroupsColumns.ACCOUNT_NAME.name, (String) null);
        				// accountType is reset as well, so the syncable flag below is computed for
        				// the cleared account rather than for the original Google one.
        				accountType = null;
        			}
        		}
        		
        		// Stores 1 or 0 in the syncable column, from mAccountUtil's answer for the
        		// contacts authority and this row's account type.
        		if (this.mAccountUtil.isSyncable(ContactsContract.AUTHORITY, accountType)) {
        			values.put(GroupsColumns.JSBACKUP_IS_SYNCABLE.name, 1);
        		} else {
        			values.put(GroupsColumns.JSBACKUP_IS_SYNCABLE.name, 0);
        		}

                values.put(GroupsColumns.BACKUP_ID.name, backup.getBackupId());
                
                backup.getTemporaryDatabase().insertOrThrow("contact_groups", null, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    private ColumnMappedCursor toGroupsMapping(Cursor source) {
        return new SmsRowColumns(source, 1);
    }

    private void extractContacts(BackupContext backup) {
        // Aggregate contacts pass: each row is copied unchanged apart from the backup id, with no
        // account handling, cancel check or progress.
        Cursor cursor = backup.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, BaseColumns._ID);
        try {
            ColumnMappedCursor mappedCursor = toContactsMapping(cursor);
            ContentValues values = new ContentValues();
            while (mappedCursor.moveToNext()) {
                values.clear();
                
            	mappedCursor.fillValues(values);
                values.put(ContactsColumns.BACKUP_ID.name, backup.getBackupId());
                
                backup.getTemporaryDatabase().insertOrThrow("contacts", null, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    private void extractRaw(BackupContext backup) {
        // Only raw contacts whose deleted column is 0, in _ID order; count uses the same query.
        Cursor cursor = queryRawContacts(backup);
        try {
            ColumnMappedCursor mappedCursor = toRawContactsMapping(cursor);
            ContentValues values = new ContentValues();
            while (mappedCursor.moveToNext()) {
            	// Cancel is checked before each raw contact; on cancel it reports canceled and
            	// leaves the loop, and rows inserted so far stay in the temporary database.
            	if (backup.isCancelRequested()) {
            		backup.getProgressCallback().canceled();
            		break;
            	}
            	
            	// The finally block reports processed for every raw contact that is started,
            	// including one whose insert or data pass throws.
            	try {
	                values.clear();
	                
	                mappedCursor.fillValues(values);
	                String accountType = values.getAsString(RawContactsColumns.accountType.name);
	                String accountName = values.getAsString(RawContactsColumns.accountName.name);
	                // 移行先が3の場合、同期が無効なGoogleアカウントの情報は外す
	                if (backup.getDestination() == 3 && SyncAccountHelper.isGoogleAccountType(accountType)) {
	                	if (!SyncAccountHelper.isSyncEnabled(ContactsContract.AUTHORITY, accountName, accountType)) {
	                		values.put(RawContactsColumns.accountType.name, (String) null);
	                		values.put(RawContactsColumns.accountName.name, (String) null);
	                	}
	                }
	                
	                // Unlike the groups pass, the local accountType is not reset above, so this
	                // check uses the account type as read from the provider even when its columns
	                // were cleared.
	                if (this.mAccountUtil.isSyncable(ContactsContract.AUTHORITY, accountType)) {
	                	values.put(RawContactsColumns.jsbackupIsSyncable.name, 1);
	                } else {
	                	values.put(RawContactsColumns.jsbackupIsSyncable.name, 0);
	                }
	                
	                // The id is read from the copied row and, after the insert, selects this raw
	                // contact's data rows.
	                Long rawContactId = values.getAsLong(RawContactsColumns.id.name);
	                values.put(RawContactsColumns.BACKUP_ID.name, backup.getBackupId());
	                
	                backup.getTemporaryDatabase().insertOrThrow("raw_contacts", null, values);
	                
	                // Data rows are copied right after their raw contact, so the temporary tables
	                // fill one raw contact at a time.
	                extractData(backup, rawContactId);
            	} finally {
            		backup.getProgressCallback().processed();
            	}
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void extractData(BackupContext backup, Long rawContactId) {
        // Data rows of one raw contact, matched on the raw contact id bound as a string and read
        // in _ID order.
        Cursor cursor = backup.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                DataColumns.RAW_CONTACT_ID.name + " = ?",
                new String[]{rawContactId.toString()},
                BaseColumns._ID);
        try {
            ColumnMappedCursor mappedCursor = toContactDataMapping(cursor);
            ContentValues values = new ContentValues();
            while (mappedCursor.moveToNext()) {
                values.clear();
                
                mappedCursor.fillValues(values);
                values.put(ContactDataColumns.BACKUP_ID.name, backup.getBackupId());
                
                backup.getTemporaryDatabase().insertOrThrow("contact_data", null, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ColumnMappedCursor toContactDataMapping(Cursor source) {
        return new TaskRowColumns(source, 1);
    }

    private Cursor queryRawContacts(Context context) {
        // Shared by extractRaw, count and isAvailable, so the progress total and the rows
        // processed come from the same selection; deleted is compared with the string argument
        // "0".
        return context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
                "deleted = ?",
                new String[]{"0"},
                BaseColumns._ID);
    }
    
    @Override
    public int count(Context context) {
        Cursor cursor = queryRawContacts(context);
        try {
            // This row count becomes the progress total that extract passes to started.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // Reports false when the query returns null or throws; otherwise the probe cursor is
        // closed and true is returned.
        try {
            Cursor c = queryRawContacts(context);
            if (c == null) return false;
            c.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
