/*
 * Backs up contacts into the temporary database in three passes called by extract. Groups go into
 * contact_groups and contacts into contacts. Raw contacts go into raw_contacts, and each raw
 * contact's Data rows are copied into contact_data right after it. A row is kept only if
 * isDocomoBackupTargetAccount accepts its account type. Raw contacts must also survive queryRaws,
 * which keeps only deleted = 0 rows and drops those whose structured-name row has DATA1 to DATA6
 * all null; a contact is kept only when an accepted raw contact points at it. Groups and raw
 * contacts also get a 1/0 syncable flag, and the four mapping factory methods let subclasses
 * change how cursor rows become ContentValues.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.DataColumns;
import jp.co.milarix.backup.process.media.columns.ContactDataColumns;
import jp.co.milarix.backup.process.media.columns.GroupsColumns;
import jp.co.milarix.backup.process.media.columns.ContactsColumns;
import jp.co.milarix.backup.process.media.columns.RawContactsColumns;
import jp.co.milarix.backup.process.columns.BaseCursorMapping;
import jp.co.milarix.backup.process.columns.TaskRowColumns;
import jp.co.milarix.backup.process.columns.SmsRowColumns;
import jp.co.milarix.backup.process.columns.SettingRowColumns;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.common.SyncAccountHelper;
import jp.co.milarix.common.ColumnMappedCursor;

/**
 * 連絡先のバックアップを行うコントローラ。
 * 
 * 
 */
public class ContactsExtractorDocomoBackup5 extends AbstractExtractor
    implements ContactsExtractor {
	
    private static final String TAG = "ContactsExtDcmBackup5";
    
    /** アカウント情報ユーティリティ */
    protected SyncAccountHelper mAccountUtil;

    /**
     * {@inheritDoc}
     */
    @Override
    public void extract(BackupContext context) {
        // アカウント情報ユーティリティ生成
        if(mAccountUtil == null) {
            // mAccountUtil is created once and then reused; extractGroups and
            // isDocomoBackupTargetAccount call it without a null check, so extract, count or
            // getAvailableContactIdList must have created it first.
            mAccountUtil = new SyncAccountHelper(context);
        }
    	
        // 処理個数セット
        context.getProgressCallback().started(count(context));
        
        // The progress total comes from count, which repeats queryRaws and the account filter, so
        // it equals the raw contacts extractRaw will insert. Only extractRaw reports processed and
        // checks for cancellation, so a cancel leaves groups and contacts complete but
        // raw_contacts partial.
        try {
            // グループ
            extractGroups(context);
            
            // コンタクト
            extractContacts(context);
            
            // RAWコンタクト
            extractRaw(context);
        } catch(RuntimeException e) {
            // Only RuntimeExceptions are caught; the query and insert calls in these passes throw
            // nothing checked.
            context.getProgressCallback().errored(e);
            logError(e);
            throw e;
        }
        
        context.getProgressCallback().finished();
    }
    
    /**
     * グループ情報を抽出する。
     * @param context コンテキスト。
     */
    protected void extractGroups(BackupContext context) {
        // Every group is read in _ID order; filtering by account type happens in Java, not in the
        // query.
        Cursor groups = context.getContentResolver().query(
                Groups.CONTENT_URI, 
                null,
                null,
                null,
                Groups._ID);
        try {
            ColumnMappedCursor mapping = toGroupsMapping(groups);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // バックアップ対象かどうかチェック
                values.clear();
                mapping.fillValues(values);
            	String accountType = values.getAsString(GroupsColumns.ACCOUNT_TYPE.name);
            	// A rejected group is not inserted at all.
            	if(!isDocomoBackupTargetAccount(accountType)) {
            		continue;
            	}
            	
            	// フラグ値セット
            	if(mAccountUtil.isSyncable("com.android.contacts", accountType)) {
            		values.put(GroupsColumns.JSBACKUP_IS_SYNCABLE.name, 1);
            	} else {
            		values.put(GroupsColumns.JSBACKUP_IS_SYNCABLE.name, 0);
            	}
            	
                // コンテントバリューセット
                values.put(GroupsColumns.BACKUP_ID.name, context.getBackupId());

                // 登録
                context.getTemporaryDatabase().insertOrThrow("contact_groups", null, values);
            }
        } finally {
            groups.close();
        }
	}
    
    /**
     * {@link Groups}テーブルのカーソルから扱いやすくする{@link ColumnMappedCursor}を取得する。
     * 
     * @param groups Groupsテーブルのカーソル。
     * @return ContactGroupsCursorMapping。
     */
    protected ColumnMappedCursor toGroupsMapping(Cursor groups) {
        return new SmsRowColumns(groups, 0x01);
    }

	/**
     * コンタクト情報を抽出する。
     * @param context コンテキスト。
     */
    protected void extractContacts(BackupContext context) {
        // バックアップ対象のコンタクトIDリスト取得
        List<Long> rawCotactIdList = getAvailableContactIdList(context);

        // The allowed ids come from a separate full queryRaws pass. The list holds one entry per
        // accepted raw contact, so an id can repeat, and contains() scans it linearly for each
        // contact row.
        Cursor contacts = context.getContentResolver().query(
                Contacts.CONTENT_URI, 
                null, 
                null,
                null, 
                Contacts._ID);
        try {
            ColumnMappedCursor mapping = toContactsMapping(contacts);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // バックアップ対象かどうかチェック
                values.clear();
                mapping.fillValues(values);
                Long contactId = values.getAsLong(ContactsColumns._ID.name);
                // contains compares Long values with equals, so ids match by value. A contact
                // whose raw contacts were all deleted, nameless or rejected by account type is
                // skipped.
                if(!rawCotactIdList.contains(contactId)) {
                	continue;
                }

                // Rawデータから未対象とすべきコンタクトは除外
                // →Rawデータにて実施済み

                // コンテントバリューセット
                values.put(ContactsColumns.BACKUP_ID.name, context.getBackupId());

                // 登録
                context.getTemporaryDatabase().insertOrThrow("contacts", null, values);
            }
        } finally {
            contacts.close();
        }
    }
    
    /**
     * {@link Contacts}テーブルのカーソルから扱いやすくする{@link ColumnMappedCursor}を取得する。
     * 
     * @param contacts Contactsテーブルのカーソル。
     * @return ContactsCursorMapping。
     */
    protected ColumnMappedCursor toContactsMapping(Cursor contacts) {
        return new SettingRowColumns(contacts, 0x01);
    }
    
    /**
     * Rawデータを抽出する。
     * @param context コンテキスト。
     */
    protected void extractRaw(BackupContext context) {
        // queryRaws has already removed deleted and nameless raw contacts; this loop applies the
        // account filter on top.
        Cursor rawContacts = queryRaws(context);
        try {
            ColumnMappedCursor mapping = toRawContactsMapping(rawContacts);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // Checked before each row, so rows already written, including their contact_data
                // rows, stay in the temporary tables after a cancel.
                if (context.isCancelRequested()) {
                    context.getProgressCallback().canceled();
                    return;
                }
                boolean isSuccess = false;
                try {
                    // バックアップ対象かどうかチェック
                    values.clear();
                    mapping.fillValues(values);
                	String accountType = values.getAsString(RawContactsColumns.accountType.name);
                	if(!isDocomoBackupTargetAccount(accountType)) {
                		// The continue runs the finally with isSuccess false, so a rejected raw
                		// contact is not reported as processed, matching count, which skips it
                		// too.
                		continue;
                	}

                	// フラグ値セット
                	if(mAccountUtil.isSyncable("com.android.contacts", accountType)) {
                		values.put(RawContactsColumns.jsbackupIsSyncable.name, 1);
                	} else {
                		values.put(RawContactsColumns.jsbackupIsSyncable.name, 0);
                	}

                	// ID 取得
                    Long rawContactId = values.getAsLong(RawContactsColumns.id.name);
                	
                    // コンテントバリューセット
                    values.put(RawContactsColumns.BACKUP_ID.name, context.getBackupId());

                    // 登録
                    context.getTemporaryDatabase().insertOrThrow("raw_contacts", null, values);

                    // 関連情報抽出
                    extractData(context, rawContactId);
                    // Reached only after the raw_contacts insert and extractData both succeed; if
                    // extractData throws, the raw contact row stays written without its data rows
                    // and without a processed call.
                    isSuccess = true;
                } finally {
                    if (isSuccess) {
                        context.getProgressCallback().processed();
                    }
                }
            }
        } finally {
            rawContacts.close();
        }
    }
    
    /**
     * {@link RawContacts}テーブルのカーソルから扱いやすくする{@link ColumnMappedCursor}を取得する。
     * 
     * @param rawContacts RawContactsテーブルのカーソル。
     * @return RawContactsCursorMapping。
     */
    protected ColumnMappedCursor toRawContactsMapping(Cursor rawContacts) {
        return new BaseCursorMapping(rawContacts, 0x01);
    }
    
    /**
     * コンタクト関連情報を抽出する。
     * @param context コンテキスト。
     * @param rawContactId 対象RawコンタクトID。
     */
    protected void extractData(BackupContext context, Long rawContactId) {
    	// Selects the Data rows of one raw contact through a bound argument, in _ID order; every
    	// such row is copied with no further filtering.
    	Cursor contactData = context.getContentResolver().query(
                 Data.CONTENT_URI, 
                 null,
                 DataColumns.RAW_CONTACT_ID.name + " = ?",
                 new String[] { rawContactId.toString() },
                 Data._ID);
         try {
             ColumnMappedCursor mapping = toContactDataMapping(contactData);
             ContentValues values = new ContentValues();
             while (mapping.moveToNext()) {
                 values.clear();
                 mapping.fillValues(values);
                 
                 // コンテントバリューセット
                 values.put(ContactDataColumns.BACKUP_ID.name, context.getBackupId());

                 // 登録
                 context.getTemporaryDatabase().insertOrThrow("contact_data", null, values);
             }
         } finally {
             contactData.close();
         }
    }
    
    /**
     * {@link Data}テーブルのカーソルから扱いやすくする{@link ColumnMappedCursor}を取得する。
     * 
     * @param data Dataテーブルのカーソル。
     * @return ContactDataCursorMapping。
     */
    protected ColumnMappedCursor toContactDataMapping(Cursor data) {
        return new TaskRowColumns(data, 0x01);
    }
    
    /**
     * RAWコンタクト情報を取得するCursorを取得する。
     * @param context {@link BackupContext}。
     * @return RawコンタクトのCursor。
     */
    protected Cursor queryRaws(Context context) {
    	// Raw contact ids, kept as strings so they can be used directly as selection arguments,
    	// whose structured-name row is entirely empty.
    	List<String> nameRawContactsIDList = new ArrayList<String>();

    	// 氏名なしのコンタクトを抽出
        Cursor rawContacts = null;
        try {
	        // Matches Data rows of the structured-name MIME type whose DATA1 to DATA6 are all
	        // null. RAW_CONTACT_ID is column 0 of the projection, and the loop below relies on
	        // that position.
	        rawContacts = context.getContentResolver().query(
	                ContactsContract.Data.CONTENT_URI, 
	                new String[] {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data._ID, 
	                		ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, 
	                		ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6}, 
	                ContactsContract.Data.MIMETYPE + " = ? and " + ContactsContract.Data.DATA1 + " is null"
	                 + " and " + ContactsContract.Data.DATA2 + " is null"
		 			 + " and " + ContactsContract.Data.DATA3 + " is null"
		 			 + " and " + ContactsContract.Data.DATA4 + " is null"
		 			 + " and " + ContactsContract.Data.DATA5 + " is null"
		 			 + " and " + ContactsContract.Data.DATA6 + " is null",
	                new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
	                ContactsContract.Data._ID);
	        // Each match is logged at error level with its seven column names and values, and then
	        // its raw contact id is collected; two such rows for one raw contact add the id twice,
	        // which only repeats a clause below.
	        while (rawContacts.moveToNext()) {
	        	String msg = "";
	        	msg += rawContacts.getColumnName(0) + " : " + rawContacts.getString(0) + " ";
	        	msg += rawContacts.getColumnName(1) + " : " + rawContacts.getString(1) + " ";
	        	msg += rawContacts.getColumnName(2) + " : " + rawContacts.getString(2) + " ";
	        	msg += rawContacts.getColumnName(3) + " : " + rawContacts.getString(3) + " ";
	        	msg += rawContacts.getColumnName(4) + " : " + rawContacts.getString(4) + " ";
	        	msg += rawContacts.getColumnName(5) + " : " + rawContacts.getString(5) + " ";
	        	msg += rawContacts.getColumnName(6) + " : " + rawContacts.getString(6) + " ";
	        	Log.e(TAG, msg);
	                
	        	nameRawContactsIDList.add(rawContacts.getString(0));
	        }
        } finally {
            if (rawContacts != null) {
                rawContacts.close();
            }
        }

        // 氏名なしのコンタクトを対象外にする
        Cursor outRawContacts = null;
        // With nothing to exclude, only the deleted = 0 condition is applied.
        if(nameRawContactsIDList.size() == 0) {
		    // 全削除フラグが無効のコンタクト
		    outRawContacts = context.getContentResolver().query(
		                ContactsContract.RawContacts.CONTENT_URI, 
		                null,
		                ContactsContract.RawContacts.DELETED + " = ?",
		                new String[] { "0" },
		                ContactsContract.RawContacts._ID);
        } else {
        	// 上記抽出コンタクトの中で対象外以外のもの
        	String strQuery = ContactsContract.RawContacts.DELETED + " = ? ";
        	// One "_id <> ?" clause is appended per collected id, while the id itself goes only
        	// into the argument list. E.g. ids 5 and 9 give "deleted = ?  and _id <> ?  and _id <>
        	// ? " with arguments 0, 5, 9.
        	for(String rawID : nameRawContactsIDList) {
        		strQuery += " and " + ContactsContract.RawContacts._ID + " <> ? ";
        	}
        	List<String> argList = new ArrayList<String>();
        	// The first argument binds the deleted placeholder, so the ids must follow in the same
        	// order as their clauses.
        	argList.add("0");
        	for(String rawID : nameRawContactsIDList) {
        		argList.add(rawID);
        	}
        	String[] args = argList.toArray(new String[0]);
		    outRawContacts = context.getContentResolver().query(
		                ContactsContract.RawContacts.CONTENT_URI, 
		                null,
		                strQuery,
		                args,
		                ContactsContract.RawContacts._ID);
        }

        // The caller owns the returned cursor and must close it.
        return outRawContacts;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int count(Context context) {
    	// 氏名なしのコンタクトは除外
    	Cursor rawContacts = queryRaws(context);

    	// アカウント情報ユーティリティ生成
        if(mAccountUtil == null) {
            // queryRaws needs no account helper but the filter below does, so the helper is
            // created here when count is called before extract.
            mAccountUtil = new SyncAccountHelper(context);
        }

        // Counts raw contacts that survive both queryRaws and the account filter, the same rule
        // extractRaw applies, so the total matches the processed calls when no insert fails.
        int cnt = 0;
        try {
        	// レコード分回す
        	ColumnMappedCursor mapping = toRawContactsMapping(rawContacts);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // バックアップ対象かどうかチェック
                values.clear();
                mapping.fillValues(values);
            	String accountType = values.getAsString(RawContactsColumns.accountType.name);
            	if(!isDocomoBackupTargetAccount(accountType)) {
            		continue;
            	}
            	
            	++cnt;
            }
        } finally {
            rawContacts.close();
        }
        
    	return cnt;
    }
    
    /**
     * RAW情報のコンタクトIDリストを取得する。
     * @param context コンテキスト。
     * @return コンタクトIDリスト。
     */
    private List<Long> getAvailableContactIdList(BackupContext context) {
    	// Collects the contact id of every accepted raw contact in raw contact _ID order,
    	// duplicates included, for extractContacts to match against.
    	List<Long> rawContactsIDList = new ArrayList<Long>();

    	// 氏名なしのコンタクトは除外
    	Cursor rawContacts = queryRaws(context);

    	// アカウント情報ユーティリティ生成
        if(mAccountUtil == null) {
            mAccountUtil = new SyncAccountHelper(context);
        }

        try {
        	// レコード分回す
        	ColumnMappedCursor mapping = toRawContactsMapping(rawContacts);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                // バックアップ対象かどうかチェック
                values.clear();
                mapping.fillValues(values);
            	String accountType = values.getAsString(RawContactsColumns.accountType.name);
            	if(!isDocomoBackupTargetAccount(accountType)) {
            		continue;
            	}
            	
            	// バックアップ対象のコンタクトIDをリスト
            	rawContactsIDList.add(values.getAsLong(RawContactsColumns.contactId.name));
            }
        } finally {
            rawContacts.close();
        }
        return rawContactsIDList;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable(Context context) {
        try {
            // Uses queryRaws, so this check also runs the nameless-name query and its logging; any
            // exception yields false.
            Cursor cursor = queryRaws(context);
            boolean ret = cursor != null;
            if (cursor != null) {
                cursor.close();
            }
            return ret;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * DOCOMOバックアップ対象のアカウントかどうかを判断する。
     * @param account アカウント種別。
     * @return 判定結果。
     */
    private boolean isDocomoBackupTargetAccount(String account) {
    	// The empty check comes first, so isSyncable is never called with a null or empty
    	// type.
    	if(account == null || account.length() == 0) {
        	// ローカルデータは対象
    		Log.d(TAG, "accountType:" + account + " is DocomoBackupTargetAccount");
    		return true;
    	}
    	// A non-empty type that does not sync contacts is treated as local data and kept.
    	if(!mAccountUtil.isSyncable("com.android.contacts", account)) {
        	// ローカルデータは対象
    		Log.d(TAG, "accountType:" + account + " is DocomoBackupTargetAccount");
    		return true;
    	}
    	// Gmail アカウントは対象
    	if("com.google".equals(account)) {
    		// Reached only for types that do sync contacts; com.google is the one such type kept,
    		// and every other syncable type falls through to false.
    		Log.d(TAG, "accountType:" + account + " is DocomoBackupTargetAccount");
    		return true;
    	}
		Log.d(TAG, "accountType:" + account + " is not DocomoBackupTargetAccount");
    	return false;
    }
    
}
