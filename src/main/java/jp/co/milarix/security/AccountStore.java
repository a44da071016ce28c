/*
 * Keeps locally entered account credentials in an SQLite table, unique by account type and login
 * id, and lists the device's Google account names. Static helpers create the table and insert,
 * query, update or delete rows on a database the caller supplies. getGoogleAccounts uses
 * AccountManager on SDK 5 and later, or GLoginServiceHelper otherwise. Both paths report a name
 * array to a Handler.Callback as a Message.
 */
package jp.co.milarix.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.accounts.Account;
import com.google.android.accounts.AccountManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.gauth.GLoginActionResult;
import jp.co.milarix.gauth.GLoginServiceHelper;

public abstract class AccountStore {
	private SQLiteOpenHelper mDbHelper;

	protected static final int RESULT_CANCELED = 0;
	protected static final int RESULT_OK = 1;

	public AccountStore(SQLiteOpenHelper helper) {
		mDbHelper = helper;
	}

	public static final void createStore(SQLiteDatabase db) {
		// Because of the UNIQUE pair, a second insert with the same account type and login id
		// fails, and create then returns -1.
		db.execSQL("CREATE TABLE " + AccountsColumns.TABLE_NAME + " (" +
				AccountsColumns._ID.name + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				AccountsColumns.ACCOUNT_TYPE.name +" TEXT NOT NULL," +
				AccountsColumns.LOGIN_ID.name + " TEXT NOT NULL," +
				AccountsColumns.PASSWD.name + " TEXT," +
				AccountsColumns.EMAIL.name + " TEXT," +
				AccountsColumns.URL.name + " TEXT," +
				AccountsColumns.TAG.name + " TEXT," +
				"UNIQUE(" + AccountsColumns.ACCOUNT_TYPE.name + ", " + AccountsColumns.LOGIN_ID.name + "))");
	}
	
	public static final void upgradeStore(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * ローカルアカウント情報テーブルを取得する.<p>
	 * @param db
	 * @param accountType
	 * @return
	 */
	public static Cursor get(SQLiteDatabase db, String accountType){
		// Rows are ordered by _id; the caller must close the returned cursor.
		String where = AccountsColumns.ACCOUNT_TYPE.name+"=?";
		String[] whereArgs = new String[]{ accountType };
		return db.query(
				AccountsColumns.TABLE_NAME, null, 
				where, whereArgs, null, null, 
				AccountsColumns._ID.name);
	}
	public static List<ContentValues> getAsValues(SQLiteDatabase db, String accountType){
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		Cursor c = get(db, accountType);
		// Each row is copied into its own ContentValues, and the cursor is closed even if copying
		// throws; no match yields an empty list.
		try{
			AccountsColumns query = new AccountsColumns(c);
			while(query.moveToNext()){
				result.add(query.getCurrentRecord());
			}
		}finally{
			c.close();
		}
		return result;
	}

	/**
	 *Google アカウント名の一覧をcallbackへ通知する
	 *@param context
	 *@param callback アカウント名の配列をMessage.objで受け取るコールバック
	 */
	public static void getGoogleAccounts(final Context context, final Handler.Callback callback) {
		final String accountType = "com.google";
		final List<String> result = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= 5) {
			Account[] accounts = AccountManager.get(context).getAccountsByType(accountType);
			for (Account account : accounts) {
				ContentValues values = new ContentValues();
				values.put("name", account.name);
				values.put("type", account.type);
				result.add(account.name);
			}
			
			// Delivery is asynchronous, on the main looper. what is Activity.RESULT_OK (-1), not
			// this class's RESULT_OK, and obj is a String array, empty when the device has no
			// Google accounts.
			if(null != callback){
				Handler h = new Handler(context.getMainLooper(), callback);
				Message m = new Message();
				m.what = Activity.RESULT_OK;
				m.obj = result.toArray(new String[result.size()]);
				h.sendMessage(m);
			}
		}else{
			// run() reads resultCode and extras from the result object and reports at most the
			// first account name. Result codes other than OK and CANCELED send nothing to the
			// callback.
			GLoginActionResult callbackProc = new GLoginActionResult() {
				@Override
				public void run() {
					if (resultCode == Activity.RESULT_OK) {
						String[] accounts = extras.getStringArray("accounts");
						if (accounts != null && accounts.length > 0 && accounts[0] != null) {
							ContentValues values = new ContentValues();
							values.put("name", accounts[0]);
							
							result.add(accounts[0]);
						}
						if(null != callback){
							// Handler(callback) binds to the looper of the thread running run(),
							// so that thread must have one, or the constructor throws.
							Handler h = new Handler(callback);
							Message m = new Message();
							m.what = Activity.RESULT_OK;
							m.obj = result.toArray(new String[result.size()]);
							h.sendMessage(m);
						}
					} else if (resultCode == Activity.RESULT_CANCELED) {
						// Showing the alert needs a context that can host a dialog; the callback
						// then gets Activity.RESULT_CANCELED and an empty array.
						new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.title_authorize_failed)
								.setMessage(R.string.message_authorize_failed_account)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
						if(null != callback){
							Handler h = new Handler(callback);
							Message m = new Message();
							m.what = Activity.RESULT_CANCELED;
							m.obj = new String[0];
							h.sendMessage(m);
						}
					}
				}
			};
			GLoginServiceHelper.getAccount(context, callbackProc, false, true);
		}
	}

	/**
	 * Only type, login id and password are written, so email, url and tag stay null; returns the
	 * new row id, or -1 on failure.
	 */
	public static long create(SQLiteDatabase db, String accountType, String account, String password){
		ContentValues values = new ContentValues();
		values.put(AccountsColumns.ACCOUNT_TYPE.name, accountType);
		values.put(AccountsColumns.LOGIN_ID.name, account);
		values.put(AccountsColumns.PASSWD.name, password);
		return  db.insert(AccountsColumns.TABLE_NAME, null, values);
	}

	/**
	 * Filters on account type only, so every row of that type gets this login id and password;
	 * returns the number of rows changed.
	 */
	public static int update(SQLiteDatabase db, String accountType, String account, String password){
		String where = AccountsColumns.ACCOUNT_TYPE.name+"=?";
		String[] whereArgs = new String[]{accountType};
		ContentValues values = new ContentValues();
		values.put(AccountsColumns.ACCOUNT_TYPE.name, accountType);
		values.put(AccountsColumns.LOGIN_ID.name, account);
		values.put(AccountsColumns.PASSWD.name, password);
		return db.update(AccountsColumns.TABLE_NAME, values, where, whereArgs);
	}

	public static int delete(SQLiteDatabase db, String accountType, String loginId){
		final StringBuilder where = new StringBuilder();
		ArrayList<String> whereArgs = new ArrayList<String>();

		// Each non-empty argument adds one clause and one bind value, and AND goes only before a
		// second clause, so placeholders and whereArgs stay aligned.
		if (!TextUtils.isEmpty(accountType)) {
			if (!TextUtils.isEmpty(where)) where.append(" AND ");
			where.append(AccountsColumns.ACCOUNT_TYPE + " = ?");
			whereArgs.add(accountType);
		}
		if (!TextUtils.isEmpty(loginId)) {
			if (!TextUtils.isEmpty(where)) where.append(" AND ");
			where.append(AccountsColumns.LOGIN_ID + " = ?");
			whereArgs.add(loginId);
		}
		return db.delete(
				AccountsColumns.TABLE_NAME, 
				where.toString(), 
				whereArgs.toArray(new String[0]));
	}
	
	/**
	 * A null login id drops that filter, so the whole type is targeted.
	 */
	public static int delete(SQLiteDatabase db, String accountType){
		return delete(db, accountType, null);
	}

	/**
	 * With both filters null, no clause is added and the WHERE text stays empty.
	 */
	public static int delete(SQLiteDatabase db){
		return delete(db, null);
	}
}
