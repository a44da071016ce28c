/*
 * Restores backed-up MMS messages from the temporary database into the telephony provider, one
 * message at a time. For each pdu row it gathers the addr and part rows with the same backed-up
 * message id, trims every row to the columns the provider reports, and resolves a thread on this
 * device from the recipients. It then inserts the pdu and inserts the addr and part rows under the
 * id the provider assigned. Attachment bytes are copied from the backup source into each inserted
 * part, and progress, cancellation and errors go to the task's progress callback.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.MmsContract;
import jp.co.milarix.backup.process.media.columns.binding.MmsAddrMappedCursor;
import jp.co.milarix.backup.process.media.columns.binding.MmsMappedCursor;
import jp.co.milarix.backup.process.media.columns.binding.MmsPartMappedCursor;
import jp.co.milarix.backup.process.media.columns.MmsAddrTable;
import jp.co.milarix.backup.process.media.columns.MmsPartTable;
import jp.co.milarix.backup.process.media.columns.MmsTable;
import jp.co.milarix.backup.process.restorer.MmsRestorer;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;
import jp.co.milarix.common.CursorHelper;

import net.lingala.zip4j.exception.ZipException;

public class MmsRestorer4 extends AbstractRestorer implements MmsRestorer {

	private static final String TAG = "MmsRestorer4";

	/**
	 * When delete-before-restore is set, every message under MmsContract.CONTENT_URI is removed
	 * first; deletedBeforeRestore is signalled in the finally block even if the delete throws.
	 */
	@Override
	public void restore(RestoreContext task) {
		
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				task.getContentResolver().delete(MmsContract.CONTENT_URI, null, null);
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}

		restoreMms(task);
	}
	
	/**
	 * All pdu rows are converted to ContentValues up front and then processed one by one. Checked
	 * exceptions from part restoration bypass the inner RuntimeException handler, so the outer
	 * catch wraps, logs and reports them. RuntimeExceptions are reported inside the loop and only
	 * rethrown by the outer catch.
	 */
	protected void restoreMms(RestoreContext task) {
		final Cursor c = query(task);
		try {
			// processed() runs in the inner finally, so each message counts once toward this
			// total, including those skipped by continue.
			task.getProgressCallback().started(c.getCount());
			// 動的にBackupIdにて全件raw_idを回して一件ずつ処理を行う
			ArrayList<ContentValues> valuesArray = exactRestoreData(task, 
					new MmsMappedCursor(c, 2),
					MmsContract.CONTENT_URI);

			for (int i = 0; i < valuesArray.size(); i++) {
				// Cancellation is checked only between messages, and the method returns without
				// calling finished().
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					c.close();
					return;
				}
				try {					
					MMSRestoreItem item = new MMSRestoreItem();
					ContentValues values = valuesArray.get(i);
					item.pduValue = values;
					// The backed-up _id must be read here because restorePdu removes _id from
					// pduValue; it is the msg_id linking the addr and part rows.
					item.raw_id = item.pduValue.getAsString("_id");
					logDebug(item.pduValue);
					// raw_idよりaddrを取得し
					// 復元Backup時に同様のProcessを処理を行う
					// backupId, msg_idが一致するaddrValueを取得
					Cursor c_addr = task.getTemporaryDatabase().query(
							"mms_addr", 
							null, 
							MmsAddrTable.BACKUP_ID.name + " = ? AND " + MmsAddrTable.msgId.name + " = ? ", 
							new String[] { 
								task.getBackupId().toString(),
								item.raw_id
							}, 
							null,
							null, 
							MmsAddrTable.sortOrder);
					try {
						ArrayList<ContentValues> addr_values = exactRestoreData(task, 
								new MmsAddrMappedCursor(c_addr, 2),
								Uri.parse(MessageFormat.format("content://mms/{0}/addr", "0")));
						item.addrList =getRecipientList(addr_values);
						item.addrValue = addr_values;
					} finally {
						if (c_addr != null) {
							c_addr.close();
						}
					}

					// raw_idよりpartを取得し
					// 復元Backup時に同様のProcessを処理を行う
					// backupId, msg_idが一致するpartを取得
					Cursor c_part = task.getTemporaryDatabase().query(
							"mms_part", 
							null, 
							MmsPartTable.BACKUP_ID.name + " = ? AND " +
							MmsPartTable.msgId.name + " = ? ", 
							new String[] { 
								task.getBackupId().toString(),
								item.raw_id
							}, 
							null,
							null, 
							MmsAddrTable.sortOrder);
					try {
						ArrayList<ContentValues> part_values = exactRestoreData(task, 
								new MmsPartMappedCursor(c_part, 2),
								Uri.parse(MessageFormat.format("content://mms/part/{0}", "0")));
						item.partValue = part_values;
					} finally {
						if (c_part != null) {
							c_part.close();
						}
					}
					
					item.thread_id = getThreadID(task, item); // Once
					item.real_id = restorePdu(task, item.pduValue, item.thread_id); // Once
					if ("".equals(item.real_id)) {
						// The message was not inserted, so it has no id for its addr and part rows.
						task.getProgressCallback().errored((Exception) null);
						continue;
					}
					logDebug("pdu data: " + item.real_id + " have been restored");
					// Addr and part rows are re-keyed to real_id, so they can only be inserted
					// after the pdu insert succeeds.
					restoreAddr(task, item.addrValue, item.real_id); // Lots
					logDebug("addr data:" + item.real_id + " have been restored");
					restorePartsandAttaches(task, item.partValue, item.real_id); // Lots
					logDebug("part data: " + item.real_id + " have been restored");
					
				} catch (RuntimeException e) {
					
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;

				} finally {
					task.getProgressCallback().processed();
				}
			}
			c.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			RuntimeException re = new RuntimeException(e);
			logError(re);
			task.getProgressCallback().errored(re);
			throw re;
		}
		task.getProgressCallback().finished();
	}
	
    /**
     * Selects every pdu row of the current backup id in MmsTable.sortOrder; count uses the same
     * query, so its result equals the progress total.
     */
    private Cursor query(RestoreContext task) {
    	return task.getTemporaryDatabase().query(
				"mms", 
				null, 
				MmsTable.BACKUP_ID.name + " = ?", 
				new String[] { 
					task.getBackupId().toString()
				}, 
				null,
				null, 
				MmsTable.sortOrder);
	}
	
    /**
     * Collects the address of each row whose type is 151 into a comma list and splits it;
     * String.split drops trailing empty strings, so "a,b," gives {"a","b"}, while no matches give
     * one empty string.
     */
    private String[] getRecipientList(ArrayList<ContentValues> addVal){
    	String addstr = "";
    	for (int i = 0; i < addVal.size(); i++) {
    		ContentValues mappedVal = addVal.get(i);
    		if ("151".equals(mappedVal.getAsString("type"))) {
    			addstr += mappedVal.getAsString("address") + ",";
    		}
		}
    	return addstr.split(",");
    }
    
    private String getThreadID(RestoreContext task, MMSRestoreItem mmsValue){
    	String addstr = "";
    	for (int i = 0; i < mmsValue.addrList.length; i++) {
    		addstr += "recipient=" + mmsValue.addrList[i];
    		addstr += "&";
    	}
    	Uri res = Uri.parse("content://mms-sms/threadID?" + addstr.substring(0, addstr.length() - 1));
    	ContentResolver cr = task.getContentResolver();
    	
    	Cursor c_thread= cr.query(
    		res, 
	    	new String[] { 
			"_id"
	    	}, 
	    	null, 
	    	null, 
	    	null);
    	
    	if(c_thread == null){
    		return null;
    	}
    	try{
    		c_thread.moveToFirst();
    		return c_thread.getString(0);
    	}finally{
    		c_thread.close();
    	}
    	
    }
    
    /**
     * Changes the passed values: the backed-up _id is dropped so the provider assigns a new one,
     * and thread_id is replaced with the thread resolved on this device. Returns the new _id read
     * back from the inserted uri, or "" if the insert is refused or that query gives no cursor.
     */
    private String restorePdu(RestoreContext task, ContentValues mmsValue, String threadID){
    	String ret = "";
    	mmsValue.remove("_id");
    	mmsValue.remove("thread_id");
    	mmsValue.put("thread_id", threadID);

    	Uri res = task.getContentResolver().insert(MmsContract.CONTENT_URI, mmsValue);
    	if(res == null){
    		return "";
    	}
    	Cursor c = task.getContentResolver().query(
    			res,
    			new String[] {"_id"},
    			null, null,	null);
    	if(c == null){
    		return "";
    	}
    	
    	try{
    		c.moveToFirst();
    		ret = c.getString(0);
    	}finally{
    		c.close();
    	}
    	
    	return ret;
    }
    
    /**
     * msgID is passed to MessageFormat as a String, so it appears unchanged in the uri, without
     * the digit grouping a numeric argument would get.
     */
    private void restoreAddr(RestoreContext task, ArrayList<ContentValues> addrValue, String msgID){
    	for (int i = 0; i < addrValue.size(); i++) {
    		ContentValues mappedVal = addrValue.get(i);
			mappedVal.remove("_id");
    		mappedVal.remove("msg_id");
    		mappedVal.put("msg_id", msgID);
    		task.getContentResolver().insert(Uri.parse(MessageFormat.format("content://mms/{0}/addr", msgID)), mappedVal);
		}
    }
    
    private void restorePartsandAttaches(RestoreContext task, ArrayList<ContentValues> partValue, String msgID) throws IOException, ZipException{
    	
    	for (int i = 0; i < partValue.size(); i++) {
			ContentValues mappedVal = partValue.get(i);
			mappedVal.remove("_id");
    		mappedVal.remove("msg_id");

    		String _attach = null;
    		if(!"application/smil".equals(mappedVal.getAsString("ct"))){
    			_attach = mappedVal.getAsString("_data");
    		}

    		Uri realId = task.getContentResolver().insert(Uri.parse(MessageFormat.format("content://mms/{0}/part", msgID)), mappedVal);
    		if(realId == null){
    			mappedVal.remove("_data");
    			realId = task.getContentResolver().insert(Uri.parse(MessageFormat.format("content://mms/{0}/part", msgID)), mappedVal);
    		}
    		if(_attach != null){
    			final String ZIP_PARTPATH = "data/mms_attach/";
    			// The parts directory prefix is replaced with data/mms_attach/, e.g.
    			// /data/data/com.android.providers.telephony/app_parts/PART_1 becomes
    			// data/mms_attach/PART_1.
    			doUploadFile(task, ZIP_PARTPATH + "" + _attach.substring("/data/data/com.android.providers.telephony/app_parts/".length(), _attach.length()), realId);
    		}
		}
    }
    
	/**
	 * raw_id is the backed-up _id and real_id the id assigned on insert; the value lists hold the
	 * trimmed pdu, addr and part rows.
	 */
	private class MMSRestoreItem {
		String raw_id;
		String real_id;
		ContentValues pduValue;
		ArrayList<ContentValues> addrValue;
		ArrayList<ContentValues> partValue;
		String thread_id;
		String[] addrList;
	}
	
    /**
     * Copies the file at path from the backup source into the stream the provider opens for uri,
     * 256 bytes at a time until read returns -1. A missing source or target is logged and
     * rethrown, and failures while closing the input are ignored.
     */
    private void doUploadFile(RestoreContext task, String path, Uri uri) throws IOException, ZipException{
        InputStream fin = null;
        try {
        	try{
                fin = task.getAppSource().getLocalSource(path);
                if (fin == null) {
                    throw new FileNotFoundException(path);
                }
    		}catch (FileNotFoundException e) {
    			logError("MMS not saved FileNotFoundException");
    			throw e;
    		}
            try {
                OutputStream out = task.getContentResolver().openOutputStream(uri);                
                try {
                    byte byt[] = new byte[256];
                    for (int n = fin.read(byt); n >= 0; n = fin.read(byt)) {
                        out.write(byt, 0, n);
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (FileNotFoundException e) {
            	logError("MMS not saved FileNotFoundException");
                throw e;
            }
        } finally {
        	if (fin != null) {
        		try {
        			fin.close();
        		} catch (IOException e) {
        			// ignore this exception.
        		}
			}
        }
    }
	
	/**
	 * Queries uri only for its column names, then turns each row of c into ContentValues. For each
	 * mapped column whose pair has a non-null second, the value is dropped if the target lacks
	 * that column or the value is an empty string. A value of exactly <BR> becomes the two
	 * characters backslash and n. Rows keep cursor order.
	 */
	@SuppressWarnings("null")
	private ArrayList<ContentValues> exactRestoreData(RestoreContext task, 
			ColumnMappedCursor c, Uri uri) {
		Cursor res = null;
		final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		ContentValues values = null;
		try {
			// 復旧対象テーブルに存在しているColumns
			res = task
					.getContentResolver()
					.query(uri,	null, null, null, null);

			// 復旧対象テーブルのColumns
			String[] columnNames = res.getColumnNames();
			// Backupテーブルに存在している項目を復旧するcolumnNamesに存在している項目のみに変更
			String key = null;
			while (c.moveToNext()) {
				values = new ContentValues();
				c.fillValues(values);
				for (ColumnPair pair : c.getColumns()) {
					if (pair.second == null)
						continue;
					key = pair.second.name;
					// 復旧対象テーブルに存在していない項目をcontentValuesから除く
					boolean isRemove = true;
					for (String columnName : columnNames) {
						if (pair.second.name.equals(columnName)) {
							isRemove = false;
						}
					}
					// 空文字の項目もcontentValuesから除く
					if (values.containsKey(key)
							&& values.getAsString(key) != null
							&& values.getAsString(key).equals("")) {
						isRemove = true;
					}
					if (isRemove) {
						values.remove(pair.second.name);
					} else if (values.containsKey(pair.second.name)
							&& values.getAsString(pair.second.name) != null
							&& values.getAsString(pair.second.name).equals("<BR>")) {
						values.put(pair.second.name, "\\n");
					}
				}
				rows.add(values);				
			}
		} finally {
			if (res != null) {
				res.close();
			}
		}
		return rows;
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
        return CursorHelper.isQueryable(task, MmsContract.CONTENT_URI);
	}

	@Override
	public int count(RestoreContext task) {
		Cursor c = query(task);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
