/*
 * Shows a list of backup destinations and returns the user's choice to the calling activity
 * through setResult. The destinations are local storages, online services and the most recent
 * online destination from the backup history. onCreate turns each type from
 * StorageHelper.getStorageTypes into one of three entry kinds. A click on an entry does one of
 * three things: it finishes at once, it logs in to Google first, or it opens the matching account
 * activity, whose result onActivityResult passes on. mStorageType is set by the click and read
 * when the result intent is built, so the click must come before any result is produced.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.accounts.Account;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.HistoryAccountColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.gauth.AuthManager;
import jp.co.milarix.gauth.AuthManagerFactory;
import jp.co.milarix.gauth.GLoginActionResult;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.security.AccountsColumns;

public class BackupStorageSelectionActivity extends AbstractActivity {

	private static final String TAG = BackupStorageSelectionActivity.class.getSimpleName();
	
	/**
	 * Ids for the managed dialogs shown through showDialog and built lazily in onCreateDialog.
	 */
	private static final int DIALOG_STORAGE_NOT_WRITABLE = 1;
	private static final int DIALOG_STORAGE_UNAVALABLE = 2;
	/**
	 * Column position of the login id in rows returned by AccountStore.get.
	 */
	private static final int LOGIN_ID_INDEX = 2;
	/**
	 * Request codes for the account activities; onActivityResult forwards only results that carry
	 * one of these.
	 */
	protected static final int REQUEST_DROPBOX = 1;
	protected static final int REQUEST_SUGARSYNC = 2;
	protected static final int REQUEST_GOOGLE = 3;

	/**
	 * The history entry built for type 3; the Google account callback reads it to remove it from
	 * the adapter.
	 */
	private LastEntry mLastEntry;

	private ResourceHelper mResHelper;
	
	private Bundle mDialogArgs = new Bundle();
	
	/**
	 * Account lookups for online entries read from this helper, while getLastEntry opens its own
	 * database instance.
	 */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");

	private ListView lstList;
	
	/**
	 * Boxed so it stays null until an entry has been clicked.
	 */
	private Integer mStorageType;
	
	private MyEntryAdapter2 mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_storage_selection);
		
		mResHelper = new ResourceHelper(this);
		
		mAdapter = new MyEntryAdapter2(this, getLayoutInflater());
		lstList = findViewById(R.id.lstStorage);
		lstList.setAdapter(mAdapter);
		lstList.setOnItemClickListener(mOnItemClickListener);
		
		//
		//	ストレージリストを作成
		//
		List<Integer> storageTypes = StorageHelper.getStorageTypes();
		// A type is listed only when its root directory exists and is writable; type 3 skips that
		// check because it comes from the history table, not a directory.
		for(int storageType : storageTypes) {
			
			Log.d("storageType", String.valueOf(storageType));
			// 3 は書き込み可否を確認しない
			if(storageType == 3 || (AppUtil.getRootDirectoryOf(storageType) != null && AppUtil.getRootDirectoryOf(storageType).canWrite())) {

			String storageTypeName = mResHelper.getStorageTypeName(storageType);
			String storageName = mResHelper.getStorageName(storageType);
			
			switch(storageType) {
			case 1:
			{
				// A null result means the external directory is unavailable, so no entry is added
				// for type 1; type 6 below works the same way.
				StorageInfo info = StorageUtil.getExternalInfo();
				if(info != null) {
					LocalEntry localEntry = new
							LocalEntry(storageType, storageName, 
							storageTypeName, info.availableSize, info.totalSize);
					mAdapter.add(localEntry);
				}
				break;
			}
			case 2:
			{
				// Type 2 is rejected with an exception, which stops onCreate.
				throw new RuntimeException("Not supported!");
			}
			case 6:
			{
				StorageInfo info = StorageUtil.getFixedExternalInfo();
				if(info != null) {
					LocalEntry sdcard0entry = new 
							LocalEntry(storageType, storageName, 
							storageTypeName, info.availableSize, info.totalSize);
					mAdapter.add(sdcard0entry);
				}
				break;
			}
			case 3:
			{
				// getLastEntry returns null when there is no history row for types 4, 5 or 7, so
				// nothing is added.
				LastEntry lastEntry = getLastEntry();
				mLastEntry = lastEntry;
				
				//アカウント整合性チェック
				if(lastEntry != null && 
						lastEntry.storageTypeName.equals("GoogleDocs")){
					final List<String> listAccounts = new ArrayList<String>();
					// The handler receives a String array of account names in msg.obj; if none
					// equals the history login id, the history entry is taken out of the adapter.
					AccountStore.getGoogleAccounts(this, new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							
							for(String account : (String[]) msg.obj){
								listAccounts.add(account);
							}
							
							boolean accountFlg = false;
							for(String name : listAccounts){
								if(name.equals(mLastEntry.loginId)){
									accountFlg = true;
									break;
								}
							}
							
							//	履歴上は前回行と今回の事前操作情報が不一致
							if(!accountFlg){
								mAdapter.remove(mLastEntry);
							}
							return false;
						}
					});
				}
				
				// The entry is added after the account check has been registered, so the
				// callback's remove works on this same object.
				if(lastEntry != null) mAdapter.add(lastEntry);
				break;
			}
			// Lists one entry per stored account of this service, using its login id. When none is
			// stored, it adds a single entry with a null login id, so the service can still be
			// chosen and set up.
			case 4:
			{
				int accountType = mResHelper.getAccountTypeOf(storageType);
				String accountTypeName = mResHelper.getAccountTypeNameOf(accountType);
				Cursor c = AccountStore.get(mDbHelper.getReadableDatabase(), accountTypeName);
				try {
					while(c.moveToNext()) {
						OnlineEntry dropboxEntry = new 
								OnlineEntry(4,storageName,storageTypeName,
								c.getString(LOGIN_ID_INDEX));
						mAdapter.add(dropboxEntry);
					}
					if(c.getCount() == 0) {
						OnlineEntry dropboxEntry = new 
								OnlineEntry(4,storageName,storageTypeName,null);
						mAdapter.add(dropboxEntry);
					}
				} finally {
					c.close();
				}
				break;
			}
			// Same pattern as type 4, for storage type 5.
			case 5:
			{
				int accountType = mResHelper.getAccountTypeOf(storageType);
				String accountTypeName = mResHelper.getAccountTypeNameOf(accountType);
				Cursor c = AccountStore.get(mDbHelper.getReadableDatabase(), accountTypeName);
				try {
					while(c.moveToNext()) {
						OnlineEntry dropboxEntry = new 
								OnlineEntry(5,storageName,storageTypeName, 
								c.getString(LOGIN_ID_INDEX));
						mAdapter.add(dropboxEntry);
					}
					if(c.getCount() == 0) {
						OnlineEntry dropboxEntry = new 
								OnlineEntry(5,storageName,storageTypeName, 
								null);
						mAdapter.add(dropboxEntry);
					}
				} finally {
					c.close();
				}
				break;
			}
			// Same pattern as type 4, for storage type 7.
			case 7:{
				int accountType = mResHelper.getAccountTypeOf(storageType);
				String accountTypeName = mResHelper.getAccountTypeNameOf(accountType);
				Cursor c = AccountStore.get(mDbHelper.getReadableDatabase(), accountTypeName);
				try {
					while(c.moveToNext()) {
						OnlineEntry dropboxEntry = new 
								OnlineEntry(7,storageName,storageTypeName,
								c.getString(LOGIN_ID_INDEX));
						mAdapter.add(dropboxEntry);
					}
					if(c.getCount() == 0) {
						OnlineEntry dropboxEntry = new 
								OnlineEntry(7,storageName,storageTypeName,
								null);
						mAdapter.add(dropboxEntry);
					}
				} finally {
					c.close();
				}
				break;
			}
			default:
				break;
			}}
		}
		
		//
		//	外部ストレージチェック
		//
		boolean localStorageAvailable = false;
		// Only types 1 and 6 count as local storage; online and history entries don't prevent the
		// warning below.
		for(int i=0;i<mAdapter.getCount();i++) {
			MyEntry2 e = mAdapter.getItem(i);
			switch(e.storageType) {
			case 1:
			case 6:
				localStorageAvailable = true;
				break;
			default:
				break;
			}
		}
		// With no local entry, this dialog's OK button closes the activity.
		if(!localStorageAvailable) {
			showDialog(DIALOG_STORAGE_UNAVALABLE);
		}
	}

	/**
	 * Returns the destination of the newest history row whose storage type is 4, 5 or 7, or null
	 * when there is none. The password is taken from the first stored account of the same account
	 * type.
	 */
	private LastEntry getLastEntry() {
		SQLiteDatabase db = InternalBackupDatabase.getInstance("internal").getReadableDatabase();
		String[] projection = {
				HistoryColumns.STORAGE_TYPE.name,
				HistoryAccountColumns.LOGIN_ID.name
		};
		// The three placeholders are bound in order to the selectionArgs values 4, 5 and 7.
		String selection = HistoryColumns.STORAGE_TYPE.name + " IN (?, ?, ?)";
		String[] selectionArgs = {
				String.valueOf(4),
				String.valueOf(5),
				String.valueOf(7)
		};
		// Ordering by start time descending with limit "1" keeps only the most recent backup.
		Cursor c = new HistoryAccountColumns(db.query(
				"t_history_account a INNER JOIN t_history h ON (a." + HistoryAccountColumns.UID.name + "=h." + HistoryColumns.UID + ")",
				projection, selection, selectionArgs, null, null,
				HistoryColumns.START_DATETIME.name + " DESC",
				"1"));
		try {
			// An empty history yields null, and onCreate then adds no history entry.
			if (!c.moveToNext()) {
				return null;
			}
			int storageType = c.getInt(0);
			String storageTypeName = mResHelper.getStorageTypeName(storageType);
			String storageName = mResHelper.getStorageName(storageType);
			String loginId = c.getString(1);
			int accountType = mResHelper.getAccountTypeOf(storageType);
			String accountTypeName = mResHelper.getAccountTypeNameOf(accountType);
			String passwd = null;
			// When no account of that type is stored, passwd stays null; the click handler then
			// treats the entry like an online one and asks for the account.
			Cursor cc = AccountStore.get(db, accountTypeName);
			try {
				if (cc.moveToFirst()) {
					passwd = cc.getString(cc.getColumnIndex(AccountsColumns.PASSWD.name));
				}
			} finally {
				cc.close();
			}
			return new LastEntry(
					storageType, storageTypeName, storageName, loginId, passwd
			);
		} finally {
			c.close();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch(id) {
		// Only dismisses, so the user can pick another entry.
		case DIALOG_STORAGE_NOT_WRITABLE:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.title_confirm)
				.setMessage(R.string.message_storage_not_writable)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_STORAGE_NOT_WRITABLE);
					}
				})
				.create();
			break;
		// Also finishes, because without local storage nothing can be chosen.
		case DIALOG_STORAGE_UNAVALABLE:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.title_confirm)
				.setMessage(R.string.message_available_storage_not_found)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_STORAGE_UNAVALABLE);
						finish();
					}
				})
				.create();
			break;
		default:
			throw new RuntimeException("id is not found. [" + id + "]");
		}
		return dialog;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			MyEntry2 entry = mAdapter.getItem(position);
			
			//ローカルストレージ(1, 6)は書き込み可否を確認
			switch(entry.storageType) {
			// Writability is checked again at click time because a local root may have become
			// unwritable since the list was built.
			case 1:
			case 6:
				File storageRoot = AppUtil.getRootDirectoryOf(entry.storageType);
				if(storageRoot == null || !storageRoot.canWrite()){
					showDialog(DIALOG_STORAGE_NOT_WRITABLE);
					return;
				}
				break;
				default:
					break;
			}

			// Stored in the field so setStorageTypeAndFinish and onActivityResult can add it to
			// the result intent.
			mStorageType = entry.storageType;
			// A history entry is used directly when it is type 7, or when a password is stored for
			// it. Otherwise it falls into the online branch below.
			if(entry.storageGroup == MyEntry2.ENTRY_TYPE_LAST && (
			   mStorageType == 7 || !TextUtils.isEmpty(entry.passwd))) {
				// Types other than 7 return the stored login id and password at once.
				if(mStorageType != 7){
					setStorageTypeAndFinish(entry.loginId, entry.passwd);
				}else{
					// Type 7 logs in to the history Google account first and returns the stored
					// credentials only after authResult reports RESULT_OK.
					final AuthManager auth = AuthManagerFactory.getAuthManager(
							BackupStorageSelectionActivity.this, null, false, 
							"writely");
					final String accountName = entry.loginId, accountPass = entry.passwd;
					GLoginActionResult action = new GLoginActionResult() {
						@Override
						public void run() {
							// A failed first step sets RESULT_FIRST_USER but doesn't finish, so
							// the list stays on screen.
							if(resultCode == RESULT_OK && auth != null) {
								Bundle bundle = getExtras();
								if(!auth.authResult(new GLoginActionResult() {
									@Override
									public void run() {
										if (resultCode == RESULT_OK) {
											setStorageTypeAndFinish(accountName, accountPass);
										}
									}
								}, resultCode, bundle)) {
								}
							} else {
								Intent data = new Intent();
								setResult(RESULT_FIRST_USER, data);
							}
						}
					};
					auth.doLogin(action, new Account(accountName, "com.google"));
				}
			} else if(entry.storageGroup == MyEntry2.ENTRY_TYPE_ONLINE || 
					  entry.storageGroup == MyEntry2.ENTRY_TYPE_LAST) {
				
				mDialogArgs.putString("loginId", entry.loginId);
				Intent intent = null;
				int requestCode = -1;
				// Types 4, 5 and 7 open the Dropbox, SugarSync and Google account activities
				// respectively; any other type in this branch throws.
				if(mStorageType == 4) {
					intent = new Intent(BackupStorageSelectionActivity.this, DropboxAccountActivity.class);
					requestCode = REQUEST_DROPBOX;
				} else if(mStorageType == 5) {
					intent = new Intent(BackupStorageSelectionActivity.this, SugarsyncAccountActivity.class);
					requestCode = REQUEST_SUGARSYNC;
				} else if(mStorageType == 7){
					intent = new Intent(BackupStorageSelectionActivity.this, GoogleAccountActivity.class);
					requestCode = REQUEST_GOOGLE;
				} else {
					throw new RuntimeException(String.format("unknown storage type - %s", mStorageType));
				}
				startActivityForResult(intent, requestCode);
			} else {
				// Local entries return only the storage type.
				setStorageTypeAndFinish();
			}
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed account activities leave this activity open with no result set.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case REQUEST_DROPBOX: 
			case REQUEST_SUGARSYNC: 
			case REQUEST_GOOGLE:
			{
				Intent myResult = new Intent();
				myResult.putExtra("storage_type", mStorageType);
				populateAccountResult(data, myResult);
				setResult(RESULT_OK, myResult);
				finish();
				break;
			}
			}
		}
	}

	private void populateAccountResult(Intent data, Intent result) {
		// Copies login_id and passwd only when the account activity supplied them, so a missing
		// key stays missing in the result.
		Bundle extras = data.getExtras();
		if(extras != null) {
			String key = "login_id";
			if(extras.containsKey(key)) {
				result.putExtra(key, extras.getString(key));
			}
			key = "passwd";
			if(extras.containsKey(key)) {
				result.putExtra(key, extras.getString(key));
			}
		}
	}

	private void setStorageTypeAndFinish() {
		Intent intent = new Intent();
		intent.putExtra("storage_type", mStorageType);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Used when credentials are already known; null values are still written as extras.
	 */
	private void setStorageTypeAndFinish(String loginId, String passwd) {
		Intent intent = new Intent();
		intent.putExtra("storage_type", mStorageType);
		intent.putExtra("login_id", loginId);
		intent.putExtra("passwd", passwd);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Each entry kind supplies its own layout and binding, so the adapter only decides whether a
	 * recycled view can be reused.
	 */
	class MyEntryAdapter2 extends ArrayAdapter<MyEntry2> {

		private LayoutInflater mInflater;
		
		public MyEntryAdapter2(Context context, LayoutInflater inflater) {
			super(context, android.R.id.text1);
			mInflater = inflater;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyEntry2 entry = getItem(position);
			View view = convertView;
			if(view == null) {
				view = entry.getView(mInflater, parent);
				view.setTag(entry.storageType);
			} else {
				// A recycled view whose tag differs from the entry's storage group is replaced by
				// a freshly inflated one before binding.
				if(!new Integer(view.getTag().toString()).equals(entry.storageGroup)) {
					view = entry.getView(mInflater, parent);
					view.setTag(entry.storageGroup);
				}
			}
			entry.bindView(view);
			return view;
		}
	}
	
	/**
	 * storageGroup decides how a click is handled: local entries finish at once, online entries
	 * open an account activity, and history entries may reuse stored credentials.
	 */
	abstract class MyEntry2 {
		public static final int ENTRY_TYPE_LOCAL = 1;
		public static final int ENTRY_TYPE_ONLINE = 2;
		public static final int ENTRY_TYPE_LAST = 3;
		
		public int storageType;
		public String storageTypeName;
		public String storageName;
		public String loginId;
		/**
		 * Only set by LastEntry; other entries leave it null.
		 */
		public String passwd;
		public int storageGroup;
		
		public abstract void bindView(View v);
		public abstract View getView(LayoutInflater inflater, ViewGroup parent);
	}
	
	
	public class LastEntry extends MyEntry2 {
		public LastEntry(int storageType, String storageTypeName, String storageName, String loginId, 
				String passwd) {
			super();
			this.storageGroup = ENTRY_TYPE_LAST;
			this.storageType = storageType;
			this.storageTypeName = storageTypeName;
			this.storageName = storageName;
			this.loginId = loginId;
			this.passwd = passwd;
		}
		
		@Override
		public void bindView(View v) {
			TextView txtStorageTypeName = v.findViewById(R.id.txtStorageTypeName);
			txtStorageTypeName.setText(storageTypeName); 
			
			TextView txtStorageName = v.findViewById(R.id.txtStorageName);
			txtStorageName.setText(storageName);
		}
		
		@Override
		public View getView(LayoutInflater inflater, ViewGroup parent) {
			return inflater.inflate(R.layout.backup_storage_selection_last, parent, false);
		}
	}
	
	/**
	 * Holds byte counts taken from StorageInfo.
	 */
	public class LocalEntry extends MyEntry2 {
		public long usedSize;
		public long totalSize;
		
		public LocalEntry(int storageType, String storageTypeName, 
				String storageName, long availableSize, long totalSize) {
			super();
			
			this.storageGroup = ENTRY_TYPE_LOCAL;
			
			this.storageType = storageType;
			this.storageTypeName = storageTypeName;
			this.storageName = storageName;
			// Used space is derived, for example total 8,000,000,000 and available 2,000,000,000
			// give 6,000,000,000.
			this.usedSize = totalSize - availableSize;
			this.totalSize = totalSize;
		}

		@Override
		public void bindView(View v) {
			TextView txtStorageName = v.findViewById(R.id.txtStorageName);
			txtStorageName.setText(storageName);

			TextView txtUsedSize = v.findViewById(R.id.txtUsedSize);
			txtUsedSize.setText(AppUtil.formatFileSize(usedSize));

			TextView txtTotalSize = v.findViewById(R.id.txtTotalSize);
			txtTotalSize.setText(AppUtil.formatFileSize(totalSize));

			// With the numbers above, 6e9 / 8e9 * 100 gives 75; the cast truncates, so 74.9 shows
			// as 74.
			int percent = (int)((double)usedSize / totalSize * 100D);
			
			ProgressBar pbUsed = v.findViewById(R.id.pbUsed);
			pbUsed.setMax(100);
			pbUsed.setProgress(percent);
		}
		
		@Override
		public View getView(LayoutInflater inflater, ViewGroup parent) {
			return inflater.inflate(R.layout.backup_storage_selection_local, parent, false);
		}
	}
	
	public class OnlineEntry extends MyEntry2 {
		public OnlineEntry(int storageType, String storageTypeName, String storageName, 
				String loginId) {
			super();
			
			this.storageGroup = ENTRY_TYPE_ONLINE;
			
			this.storageType = storageType;
			this.storageTypeName = storageTypeName;
			this.storageName = storageName;
			this.loginId = loginId;
		}

		@Override
		public void bindView(View v) {
			TextView txtStorageTypeName = v.findViewById(R.id.txtStorageTypeName);
			txtStorageTypeName.setText(storageTypeName); 
			
			TextView txtStorageName = v.findViewById(R.id.txtStorageName);
			txtStorageName.setText(storageName);

			TextView txtLoginId = v.findViewById(R.id.login_id);
			Button btnSetAccount = v.findViewById(R.id.set_account);
			
			// A null login id marks a service with no stored account and shows the "not set"
			// message.
			if(loginId == null) {
				txtLoginId.setText(R.string.message_no_set);
			} else {
				txtLoginId.setText(
						getString(R.string.format_paren, loginId));
			}
			
			// The button is tagged with its entry but hidden, so in this list the account is
			// chosen only through the row click.
			btnSetAccount.setTag(this);
			btnSetAccount.setVisibility(View.GONE);
		}
		
		@Override
		public View getView(LayoutInflater inflater, ViewGroup parent) {
			return inflater.inflate(R.layout.backup_storage_selection_online, parent, false);
		}
	}
	
	
	/**
	 * Each method multiplies block counts by block size as longs, so sizes above the int range,
	 * such as 1,000,000 blocks of 4096 bytes, don't overflow.
	 */
	static class StorageUtil {
		public static StorageInfo getInternalInfo() {
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs stat = new StatFs(path);
			long availableBlocks = stat.getAvailableBlocks();
			long totalBlocks = stat.getBlockCount();
			long blockSize = stat.getBlockSize();
			StorageInfo info = new StorageInfo();
			info.availableSize = availableBlocks * blockSize;
			info.totalSize = totalBlocks * blockSize;
			return info;
		}

		public static StorageInfo getExternalInfo() {
			File f = StorageHelper.getExternalDir();
			// A missing directory gives null instead of an exception, and onCreate then skips that
			// type.
			if (f == null) {
				return null;
			}
			String path = f.getPath();
			StatFs stat = new StatFs(path);
			long availableBlocks = stat.getAvailableBlocks();
			long totalBlocks = stat.getBlockCount();
			long blockSize = stat.getBlockSize();
			StorageInfo info = new StorageInfo();
			info.availableSize = availableBlocks * blockSize;
			info.totalSize = totalBlocks * blockSize;
			return info;
		}
		
		public static StorageInfo getFixedExternalInfo() {
			File f = StorageHelper.getFixedExternalDir();
			if (f == null) {
				return null;
			}
			String path = f.getPath();
			StatFs stat = new StatFs(path);
			long availableBlocks = stat.getAvailableBlocks();
			long totalBlocks = stat.getBlockCount();
			long blockSize = stat.getBlockSize();
			StorageInfo info = new StorageInfo();
			info.availableSize = availableBlocks * blockSize;
			info.totalSize = totalBlocks * blockSize;
			return info;
		}
	}
	
	/**
	 * Sizes are in bytes.
	 */
	static class StorageInfo {
		public long availableSize;
		public long totalSize;
	}
}
