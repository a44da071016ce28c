/*
 * Lists backup sets from the history database and from scanned backup files, and lets the user
 * delete the selected ones. A LoadTask scans storage with LocalBackupFileScanner, joins the
 * history tables into BackupEntry rows, merges in the scanned files and shows them newest first. A
 * DeleteTask removes each selected entry's two zip files and their hash files, then reports a
 * count of failures. Both tasks are only created in dialog and click callbacks; onResume starts
 * whichever is waiting, giving a pending delete priority over a pending load. The adapter, the
 * selection flags on each entry and the delete counters are shared between the tasks and the
 * dialogs.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.LocalBackupFileScanner;
import jp.co.milarix.backup.LocalBackupFileScanner.ScanEntry;
import jp.co.milarix.backup.LocalBackupFileScanner.ZipFilePair2;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.DeleteBackupDataBinding;
import jp.co.milarix.backup.databinding.ItemDeleteBackupDataBinding;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.schema.DataBackupResults;
import jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.BackupFileFinder;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.ResourceLabelProvider;
import jp.co.milarix.backup.util.StorageUtil;

public class DeleteBackupDataActivity extends BaseDialogActivity2
	implements LocalBackupFileScanner.PasswordListener, BaseDialogActivity2.DialogResultListener {

	/**
	 * One row of the list: a history record or a scanned backup. appFile and mediaFile stay null
	 * for history rows found at their default paths, and the default path is then rebuilt from
	 * userId and packageName when needed. entryType 3 marks a row built from a scan result, not
	 * from the history tables.
	 */
	private static class BackupEntry {
		public String historyId;
		public int entryType;
		public int userId;
		public String packageName;
		private File appFile = null;
		private File mediaFile = null;
		public long size;
		public long modifiedTime;
		public List<ContentEntry> appContents = new ArrayList<ContentEntry>();
		public List<ContentEntry> mediaContents = new ArrayList<ContentEntry>();
		public boolean selected;
		private boolean selectable;
	}

	/**
	 * One detail row of a history record: type decides whether it goes to appContents (value 2) or
	 * mediaContents, appId selects a system-app label and kind 2 hides it from the contents text.
	 */
	private static class ContentEntry {
		private int type;
		private int appId;
		private int kind;

		public ContentEntry(int type, int appId, int kind) {
			this.type = type;
			this.appId = appId;
			this.kind = kind;
		}
	}

	private BackupItemAdapter adapter;
	private final InternalBackupDatabase databaseManager = BackupDbOpenHelper.getDatabase(false);
	private DeleteBackupDataBinding binding;
	/**
	 * Read by the item-click handler: while it is false, a manual tap clears the
	 * delete-all-except-latest checkbox.
	 */
	private boolean ignoreCheckEvents = false;
	/**
	 * Makes sure the storage-label error dialog (44) appears at most once, even though getView
	 * runs for many rows.
	 */
	private boolean storageErrorShown = false;

	private LoadTask loadTask;
	private DeleteTask deleteTask;
	private LocalBackupFileScanner scanner;
	/**
	 * Callback from the scanner waiting for a password; set in requestPassword and answered in
	 * onActivityResult or cancelled in onDestroy.
	 */
	private LocalBackupFileScanner.PasswordListener.PasswordCallback passwordRequest = null;
	/**
	 * Once true, loads scan every backup location found by BackupFileFinder instead of the default
	 * backup directory only.
	 */
	private boolean scanAllStorage = false;
	private int totalCount;
	private int deletedCount;
	private int failedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト設定
		binding = DataBindingUtil.setContentView(this, R.layout.delete_backup_data_activity);
		binding.setActivity(this);

		// Checking the box deselects row 0, the newest entry after sorting, and selects every
		// other selectable row; unchecking leaves the selection as it is.
		binding.deleteAllExceptLatestCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked && adapter != null && adapter.getCount() >= 1) {
							// 最新以外選択
							ignoreCheckEvents = false;
							adapter.getItem(0).selected = false;
							for (int ii = 1; ii < adapter.getCount(); ii++) {
								BackupEntry entry = adapter.getItem(ii);
								if (entry.selectable) {
									entry.selected = true;
								}
							}
							adapter.notifyDataSetChanged();
							ignoreCheckEvents = false;
						}
					}
				});

		setupToolbar(R.string.word_data_delete, true);

		// Created but not executed here; onResume starts it.
		loadTask = new LoadTask();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs before onRestoreInstanceState, so a scanner saved in the instance state replaces
		// this one.
		scanner = new LocalBackupFileScanner(DeleteBackupDataActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// バックアップ保存先の空き領域取得
		File[] devices;
		// A location that exists but reports -1 for both sizes stops the screen with dialog 1,
		// whose OK button finishes the activity; no load or delete is started then.
		if (BackupUtils.hasExternalStorage()) {
			devices = new File[] { BackupUtils.getJsbackupDataDir(1),
					BackupUtils.getJsbackupDataDir(6) };
		} else {
			devices = new File[] { BackupUtils.getJsbackupDataDir(1) };
		}
		for (File device : devices) {
			if (device.exists()) {
				Pair<Long, Long> storageSize = StorageUtil.getStorageSizes(device);
				if (storageSize.first == -1L && storageSize.second == -1L) {
					showMessage(1);
					return;
				}
			}
		}

		// 削除＆履歴取得タスクを開始
		if (deleteTask != null && !deleteTask.running) {
			deleteTask.execute((Void) null);
		} else if (loadTask != null && !loadTask.loading) {
			loadTask.execute((BackupEntry) null);
		} else if (loadTask == null) {
			loadTask = new LoadTask();
			loadTask.execute((BackupEntry) null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling the scanner and the outstanding password callback releases anything waiting
		// on a prompt that can no longer be answered.
		if (scanner != null) {
			scanner.cancel();
			scanner = null;
		}
		if (passwordRequest != null) {
			try {
				passwordRequest.onCancel();
				passwordRequest = null;
			} catch (Exception e1) {
				// ignore
			}
		}
	}

	public void toggleAllChecked() {
		binding.deleteAllExceptLatestCheck.setChecked(!binding.deleteAllExceptLatestCheck
				.isChecked());
	}

	/**
	 * Sets scanAllStorage even when a load is already running, so the next load widens its scan; a
	 * new load starts only when none exists.
	 */
	public void startLoading() {
		scanAllStorage = true;

		if (loadTask == null) {
			loadTask = new LoadTask();
			loadTask.execute((BackupEntry) null);
		}
	}

	/**
	 * Shows the delete confirmation (22) only if at least one row is selected; otherwise message
	 * 23 says nothing is selected.
	 */
	public void confirmDelete() {
		boolean selected = false;
		if (adapter != null) {
			for (int ii = 0; ii < adapter.getCount(); ii++) {
				if (adapter.getItem(ii).selected) {
					selected = true;
					break;
				}
			}
		}

		if (selected) {
			showInformationDialog(22);
		} else {
			showMessage(23);
		}
	}

	@Override
	protected DialogParams getMessageDialogParams(int id) {
		DialogParams params;
		switch (id) {
		case 1:
			params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_confirm);
			params.setMessageResId(R.string.message_available_storage_not_found);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		case 69:
			params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_restart_application_error);
			params.setPositiveButtonResId(android.R.string.ok);
			return params;
		case 44:
			params = new DialogParams();
			params.setTitleResId(R.string.title_caution);
			params.setCancelable(false);
			params.setMessageResId(R.string.message_mismatch);
			params.setPositiveButtonResId(android.R.string.ok);
			return params;
		case 23:
			params = new DialogParams();
			params.setTitleResId(R.string.title_confirm);
			params.setMessageResId(R.string.message_delete_backup_not_selected);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_close);
			return params;
		case 24:
			params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_storage_not_writable);
			params.setCancelable(true);
			params.setPositiveButtonResId(android.R.string.ok);
			return params;
		default:
			return super.getMessageDialogParams(id);
		}
	}

	@Override
	protected DialogParams getInformationDialogParams(int id) {
		DialogParams params;
		switch (id) {
		case 22:
			params = new DialogParams();
			params.setMessageResId(R.string.message_confirm_delete_backup);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.word_delete);
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		case 26:
			params = new DialogParams();
			params.setCancelable(false);
			params.setMessageResId(R.string.message_delete_backup_success);
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		case 25:
			params = new DialogParams();
			params.setCancelable(false);
			params.setMessageResId(R.string.message_delete_backup_failed);
			params.setSecondMessage(getString(R.string.format_count_of_total_count, failedCount,
					totalCount));
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		default:
			return super.getInformationDialogParams(id);
		}
	}

	@Override
	public void onPositiveResult(int id) {
		switch (id) {
		case 1:
			finish();
			break;
		case 44:
			finish();
		case 69:
			finish();
			break;
		// Checks each distinct userId's storage directory once; a single missing or unwritable
		// directory blocks the whole delete with message 24. On success the DeleteTask is only
		// created, and onResume executes it.
		case 22:
			boolean writable = true;
			List<Integer> checkedUsers = new ArrayList<Integer>();
			// 選択したアイテムのストレージが書き込み可能かチェック
			for (int ii = 0; ii < adapter.getCount(); ii++) {
				BackupEntry entry = adapter.getItem(ii);
				if (entry.selected && !checkedUsers.contains(entry.userId)) {
					File dir = BackupUtils.getStorageDir(entry.userId);
					if (dir == null || !dir.canWrite()) {
						writable = false;
						break;
					}
					checkedUsers.add(entry.userId);
				}
			}
			if (writable) {
				if (deleteTask == null) {
					deleteTask = new DeleteTask();
				}
			} else {
				showMessage(24);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeResult(int id) {
		switch (id) {
		case 22:
			break;
		case 25:
			// After a partial failure the list is reloaded by a LoadTask that onResume starts;
			// after full success (26) the screen closes.
			if (loadTask == null) {
				loadTask = new LoadTask();
			}
			break;
		case 26:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void requestPassword(PasswordCallback callback) {
		if (callback != null) {
			passwordRequest = callback;
			int trial = passwordRequest.getAttempt();
			String fileName = passwordRequest.getFile().getName();
			Intent passwordIntent = new Intent(context, ConfirmPasswordDialogActivity.class);
			passwordIntent.putExtra("extra_trial", trial);
			passwordIntent.putExtra("extra_file_name", fileName);
			startActivityForResult(passwordIntent, 5);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// passwordRequest must already be set by requestPassword.
		case 5:
			// OK passes the entered password to the scanner's callback; any other result cancels
			// it.
			if (resultCode == RESULT_OK) {
				String password = data.getExtras().getString("extra_password");
				passwordRequest.onPassword(password);
			} else {
				passwordRequest.onCancel();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// バックアップデータ項目アダプター
	private class BackupItemAdapter extends ArrayAdapter<BackupEntry> {

		/**
		 * Formats the modified time as a numeric date with time for each row.
		 */
		private final int dateFormatFlags = DateUtils.FORMAT_NUMERIC_DATE
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;

		private final int contentTypeCount;
		private ResourceLabelProvider labelFormatter;

		public BackupItemAdapter(Context context, List<BackupEntry> list) {
			super(context, android.R.layout.simple_list_item_1, list == null ? new ArrayList<BackupEntry>()
					: list);

			// システムアプリデータの種類数
			{
				int[] contentTypes = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
				contentTypeCount = contentTypes.length;
			}

			labelFormatter = new ResourceLabelProvider(context);
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows outside the allowed storage area are disabled, so they can't be clicked and are
			// drawn grey.
			return getItem(position).selectable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ItemDeleteBackupDataBinding binding;
			// A recycled row keeps its binding in the view tag, so inflation happens only for new
			// views.
			if (convertView == null) {
				binding = ItemDeleteBackupDataBinding.inflate(getLayoutInflater(), parent, false);
				view = binding.getRoot();
				view.setTag(binding);
			} else {
				view = convertView;
				binding = (ItemDeleteBackupDataBinding) view.getTag();
			}

			BackupEntry entry = getItem(position);

			binding.creationTimeView.setText(getString(R.string.label_file_creation_time)
					+ getString(R.string.word_separator_backup_item_info)
					+ DateUtils.formatDateTime(context, entry.modifiedTime, dateFormatFlags));

			StringBuilder builder = new StringBuilder();
			// Scanned rows (entryType 3) have no detail rows and show a fixed label. For other
			// rows the app contents are listed, skipping kind 2, then the media types. An empty
			// result gets the no-restore-contents label, and the contents label and separator are
			// prepended afterwards.
			if (entry.entryType == 3) {
				builder.append(getString(R.string.label_no_get));
			} else {
				if (entry.appContents.size() == this.contentTypeCount) {
					builder.append(getString(R.string.label_system_app_data));
				} else {
					for (ContentEntry e : entry.appContents) {
						if (e.kind == 2) {
							continue;
						}
						if (builder.length() > 0) {
							builder.append(", ");
						}
						builder.append(labelFormatter.getSystemAppLabel(e.appId));
					}
				}
				for (ContentEntry e : entry.mediaContents) {
					if (builder.length() > 0) {
						builder.append(", ");
					}
					builder.append(labelFormatter.getDataTypeLabel(e.type));
				}
				if (builder.length() == 0) {
					builder.append(getString(R.string.label_no_restore_contents));
				}
			}
			builder.insert(0, getString(R.string.word_separator_backup_item_info));
			builder.insert(0, getString(R.string.label_contents));
			binding.contentsView.setText(builder.toString());
			// If the storage label can't be produced for this userId, the row is shown without it
			// and dialog 44 appears once; its OK button finishes the activity.
			try {
				binding.locationView.setText(getString(R.string.label_save_location)
						+ getString(R.string.word_separator_backup_item_info)
						+ labelFormatter.getStorageTypeLabel(entry.userId));
			} catch (Exception e) {
				if (!storageErrorShown) {
					storageErrorShown = true;
					showMessage(44);
				}
			}
			binding.fileView.setText(getString(R.string.label_file)
					+ getString(R.string.word_separator_backup_item_info)
					+ String.format("%s (%s)", entry.packageName, BackupUtils
							.formatFileSize(entry.size)));

			if (isEnabled(position)) {
				if (entry.selected) {
					binding.checkView.setImageResource(R.drawable.chk_on_normal_blue);
				} else {
					binding.checkView.setImageResource(R.drawable.chk_off_normal_blue);
				}
				binding.contentsView.setTextColor(ContextCompat.getColor(context,
						R.color.custom_mode_text_color));
				binding.locationView.setTextColor(ContextCompat.getColor(context,
						R.color.custom_mode_text_color));
				binding.fileView.setTextColor(ContextCompat.getColor(context,
						R.color.custom_mode_text_color));
			} else {
				binding.checkView.setImageResource(R.drawable.chk_disable_normal_blue);
				binding.contentsView.setTextColor(Color.GRAY);
				binding.locationView.setTextColor(Color.GRAY);
				binding.fileView.setTextColor(Color.GRAY);
			}

			return view;
		}

	}

	// バックアップデータアイテムのタスク
	private class LoadTask extends AsyncTask<BackupEntry, Void, Pair<Boolean, List<BackupEntry>>> {

		private boolean loading = false;
		private BackupEntry selectedItem = null;
		/**
		 * Selected rows keyed by package name without any ":" suffix, so that the selection
		 * survives the list being rebuilt.
		 */
		private Map<String, BackupEntry> selectedKeys = new HashMap<String, BackupEntry>();

		@Override
		protected void onPreExecute() {
			selectedItem = null;
			selectedKeys.clear();
			loading = true;
			// The wait dialog stays up until a successful load dismisses it; on failure dialog 69
			// is shown instead.
			showTitledFragmentDialog(R.string.title_getting_histories, R.string.message_wait);

			BackupItemAdapter adapter = null;
			ListView listView = (ListView) findViewById(R.id.lv_delete);
			if (listView != null) {
				adapter = (BackupItemAdapter) listView.getAdapter();
			}
			if (adapter != null) {
				for (int ii = 0; ii < adapter.getCount(); ii++) {
					BackupEntry entry = adapter.getItem(ii);
					if (entry.selected) {
						selectedKeys.put(entry.packageName.split(":")[0], entry);
					}
				}
			}
		}

		@Override
		protected Pair<Boolean, List<BackupEntry>> doInBackground(BackupEntry... values) {

			// Executing with (BackupEntry) null passes a one-element array holding null, so
			// selectedItem is null for a plain reload.
			selectedItem = (values != null && values.length > 0) ? values[0] : null;

			Pair<List<ScanEntry>, File[]> files;
			try {
				files = scanFiles(selectedItem);
			} catch (NullPointerException e) {
				return new Pair<Boolean, List<BackupEntry>>(false, null);
			}
			return new Pair<Boolean, List<BackupEntry>>(true, buildItems(files));
		}

		@Override
		protected void onPostExecute(Pair<Boolean, List<BackupEntry>> result) {
			if (result.first) {
				List<BackupEntry> entries = result.second;
				if (entries == null) {
					entries = new ArrayList<BackupEntry>();
				}

				// Rows are reselected if their name was selected before the load or, when a row
				// triggered the load, if it matches that row's name. Rows already selected by the
				// build keep their flag.
				boolean selectingAll = selectedItem != null;
				if (selectingAll || selectedKeys.size() > 0) {
					for (BackupEntry entry : entries) {
						if (entry.selected) {
							continue;
						}
						String fqn = entry.packageName.split(":")[0];
						if (selectedKeys.containsKey(fqn)) {
							entry.selected = true;
						} else if (selectingAll && selectedItem.packageName.equals(fqn)) {
							entry.selected = true;
						}
					}
				}

				// Selectability is computed after the selection is restored, so a restored row on
				// a disallowed location stays selected while it is disabled.
				Map<String, String> storageRoots = findStorageRoots(context);
				for (BackupEntry entry : entries) {
					entry.selectable = isAllowedOnStorage(storageRoots, entry);
				}

				showItems(entries);

				dismissDialogFragment();
				// Clearing the task lets startLoading, item clicks and dialog 25 create a new one;
				// on failure it stays set and loading stays true, so onResume does not restart it.
				loadTask = null;

			} else {
				showMessage(69);
			}
		}

		private Pair<List<ScanEntry>, File[]> scanFiles(BackupEntry selectedItem) {
			List<ScanEntry> result = null;

			final SQLiteDatabase db = databaseManager.getReadableDatabase();
			final File backupDir = BackupUtils.getJsbackupDataDir(1);
			// The scanner is read once into a local; if it is null the result is an empty scan
			// with an empty file array.
			final LocalBackupFileScanner s = scanner;

			result = new ArrayList<ScanEntry>();
			File[] allZipFiles = new File[] {};

			if (s != null) {
				if (selectedItem != null) {
					// A row without recorded files is matched by backup name against every regular
					// file in the default backup directory; otherwise its own app and media files
					// are scanned. These scans may call requestPassword.
					if (this.selectedItem.appFile == null && this.selectedItem.mediaFile == null) {
						String nameMatched = selectedItem.packageName;
						for (File f : backupDir.listFiles()) {
							if (f.isFile() && nameMatched.equals(BackupUtils.getBackupName(f))) {
								s.scan(context, f, db, 1);
							}
						}
					} else {
						if (this.selectedItem.appFile != null) {
							s.scan(context, this.selectedItem.appFile, db, 1);
						}
						if (this.selectedItem.mediaFile != null) {
							s.scan(context, this.selectedItem.mediaFile, db, 1);
						}
					}
				}

				// Only a full-storage scan fills allZipFiles, which buildItems uses to find
				// history files that are missing from their default paths.
				if (scanAllStorage) {
					allZipFiles = BackupFileFinder.getInstance().findBackupFiles(getApplicationContext());
					result.addAll(s.scanZipFiles(context, allZipFiles, db));
				} else {
					result.addAll(s.scanZipFiles(DeleteBackupDataActivity.this,
							new File[] { backupDir }, db));
				}
			}

			return new Pair<List<ScanEntry>, File[]>(result, allZipFiles);
		}

		private List<BackupEntry> buildItems(Pair<List<ScanEntry>, File[]> files) {
			List<BackupEntry> mergedItems = new ArrayList<BackupEntry>();

			// History joined with its detail rows on UID, so each history record yields one cursor
			// row per detail row.
			String table = "";
			table += "t_history h";
			table += " INNER JOIN t_history_detail d";
			table += " ON h." + BackupJobWithAccount.UID.name;
			table += " = " + "d." + DataBackupResults.UID.name;

			final String[] cols = new String[] { "h." + BackupJobWithAccount.UID.name,
				"h." + BackupJobWithAccount.STORAGE_TYPE.name,
				"h." + BackupJobWithAccount.FILE_NAME.name,
				"h." + BackupJobWithAccount.FILE_SIZE.name,
				"h." + BackupJobWithAccount.START_DATETIME.name,
				"h." + BackupJobWithAccount.RESULT_FLAG.name,
				"d." + DataBackupResults.DATA_GROUP_TYPE.name, "d." + DataBackupResults.DATA_TYPE.name,
				"d." + DataBackupResults.RESULT_FLAG.name, };

			// 新しい順からアイテムを作成
			String sortOrder = "h." + BackupJobWithAccount.START_DATETIME.name + " DESC,h."
					+ BackupJobWithAccount.UID.name + " ASC";
			final SQLiteDatabase db = databaseManager.getReadableDatabase();
			final Cursor cur = db.query(table, cols, null, null, null, null, sortOrder);
			try {
				if (cur.moveToFirst()) {
					while (true) {
						// While external storage is not mounted, each row is skipped without
						// creating an entry.
						if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
							String fqn = cur.getString(2).split(":")[0];
							File appData = BackupUtils.getAppDataZipFile(cur.getInt(1), fqn);
							File mediaData = BackupUtils.getMediaZipFile(cur.getInt(1), fqn);
							boolean exists = false;
							ZipFilePair2 entryFiles = new ZipFilePair2();
							// When neither default-path zip exists, a full-storage scan may still
							// supply files by backup name: a name ending in _app_data.zip becomes
							// the app file and any other match the main file. Without a match the
							// row is skipped, and the next row of the same record is checked
							// again.
							if (!appData.exists() && !mediaData.exists()) {
								if (scanAllStorage) {
									for (File f : files.second) {
										if (fqn.equals(BackupUtils.getBackupName(f))) {
											if (f.getName().endsWith("_app_data.zip")) {
												entryFiles.appDataFile = f;
											} else {
												entryFiles.mainFile = f;
											}
											exists = true;
										}
									}
								}
							} else {
								exists = true;
							}
							if (!exists) {
								if (!cur.moveToNext()) {
									break;
								}
								continue;
							}

							BackupEntry item = new BackupEntry();
							item.historyId = cur.getString(0);
							item.userId = cur.getInt(1);
							item.packageName = cur.getString(2).split(":")[0];
							item.size = cur.getLong(3);
							item.modifiedTime = cur.getLong(4);
							item.entryType = cur.getInt(5);
							// Consumes every detail row of this history record; it stops with the
							// cursor on the next record's first row or past the end.
							do {
								ContentEntry content;
								content = new ContentEntry(cur.getInt(6), cur.getInt(7),
										cur.getInt(8));
								if (content.type == 2) {
									item.appContents.add(content);
								} else {
									item.mediaContents.add(content);
								}

							} while (cur.moveToNext() && item.historyId.equals(cur.getString(0)));

							item.appFile = entryFiles.appDataFile;
							item.mediaFile = entryFiles.mainFile;
							mergedItems.add(item);

							// Past the end means all rows are consumed; otherwise the outer loop
							// continues on the row the grouping loop stopped at, without moving
							// again.
							if (cur.isAfterLast()) {
								break;
							}

						} else {
							if (!cur.moveToNext()) {
								break;
							}
						}
					}
				}
			} finally {
				cur.close();
			}

			// Each scan result becomes a type-3 row on userId 1. Its size is the sum of both
			// files' lengths, and its time comes from the app file, or from the main file if there
			// is no app file.
			for (ScanEntry entry : files.first) {
				BackupEntry item = new BackupEntry();
				item.historyId = entry.uuid;
				item.userId = 1;
				item.packageName = entry.backupId;
				item.size = (entry.files.appDataFile != null ? entry.files.appDataFile.length() : 0)
						+ (entry.files.mainFile != null ? entry.files.mainFile.length() : 0);
				item.modifiedTime = (entry.files.appDataFile != null ? entry.files.appDataFile
						: entry.files.mainFile).lastModified();
				item.entryType = 3;
				item.appFile = entry.files.appDataFile;
				item.mediaFile = entry.files.mainFile;
				mergedItems.add(item);
			}
			Collections.sort(mergedItems, new Comparator<BackupEntry>() {

				// Orders by modifiedTime descending, for example 2000 before 1000. Equal times
				// fall back to a case-insensitive historyId comparison, so "a1" comes before "B2".
				public int compare(BackupEntry object1, BackupEntry object2) {
					long d = object2.modifiedTime - object1.modifiedTime;
					if (d > 0) {
						return +1;
					} else if (d < 0) {
						return -1;
					} else {
						return object1.historyId.compareToIgnoreCase(object2.historyId);
					}
				}
			});

			return mergedItems;
		}

		private void showItems(List<BackupEntry> entries) {
			adapter = new BackupItemAdapter(context, entries);
			binding.deleteListView.setAdapter(adapter);
			binding.deleteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BackupEntry entry = adapter.getItem(position);

					if (!entry.selectable) {
						return;
					}

					// Tapping toggles the row and clears the all-except-latest box. Selecting a
					// scanned row starts a load that scans its files and selects its related rows,
					// unless another load is already running.
					entry.selected = !entry.selected;
					if (binding.deleteAllExceptLatestCheck.isChecked() && !ignoreCheckEvents) {
						binding.deleteAllExceptLatestCheck.setChecked(false);
					}
					if (entry.selected && entry.entryType == 3) {
						if (loadTask == null) {
							loadTask = new LoadTask();
							loadTask.execute(entry);
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
		}

	}

	// データ削除処理
	private class DeleteTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created with the task on the main thread, so the posted runnables update the progress
		 * views there.
		 */
		private Handler handler = new Handler();
		private JSDialogFragment progressDialog;
		private ProgressBar progressBar;
		private ArrayAdapter<String> completedAdapter;
		private boolean running = false;

		protected void onPreExecute() {
			running = true;
			JSDialogFragment.Builder dialogBuilder = new JSDialogFragment.Builder();
			View progressView = layoutInflater.inflate(R.layout.dialog_delete_progress, null);
			progressBar = (ProgressBar) progressView.findViewById(R.id.pb_status);

			ListView listView = (ListView) progressView.findViewById(R.id.lv_delete_completed);
			completedAdapter = new ArrayAdapter<String>(context, R.layout.dialog_delete_progress_row);
			listView.setAdapter(completedAdapter);

			Button button = (Button) progressView.findViewById(R.id.btn_cancel);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel(false) does not interrupt the current deletion; the loop stops at its
					// next isCancelled check, and onCancelled then replaces onPostExecute.
					deleteTask.cancel(false);
				}
			});
			dialogBuilder.setContentView(progressView);
			dialogBuilder.setCancelable(false);
			progressDialog = dialogBuilder.build();
			progressDialog.showDialog(getSupportFragmentManager(), "DeleteBackupData", true);

			failedCount = 0;
			deletedCount = 0;
		}

		@Override
		protected Void doInBackground(Void... values) {
			List<BackupEntry> entries;
			entries = new ArrayList<BackupEntry>();
			int ii;
			// The targets are collected once from the selection flags at the moment the task runs;
			// later changes to the list don't affect this run.
			for (ii = 0; ii < adapter.getCount(); ii++) {
				if (adapter.getItem(ii).selected) {
					entries.add(adapter.getItem(ii));
				}
			}

			final List<BackupEntry> targets = entries;
			handler.post(new Runnable() {

				@Override
				public void run() {
					// totalCount is written on the main thread, where the dialogs that read it
					// also run.
					totalCount = targets.size();
					progressBar.setMax(totalCount);
				}
			});

			for (ii = 0; ii < targets.size(); ii++) {
				if (this.isCancelled()) {
					return null;
				}
				// A deleteFiles failure counts the entry as failed and moves on; the progress bar
				// advances for both deleted and failed entries.
				try {
					final BackupEntry entry = targets.get(ii);
					deleteFiles(entry);
					deletedCount++;
					handler.post(new Runnable() {

						@Override
						public void run() {
							completedAdapter.add(entry.packageName);
						}
					});

				} catch (RuntimeException e) {
					failedCount++;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						progressBar.incrementProgressBy(1);

					}
				});
			}

			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			if (progressDialog != null) {
				progressDialog.onDismiss(progressDialog.getDialog());
			}
			// Entries not reached before cancelling count as failed: with 5 targets and 2 deleted,
			// failedCount becomes 3 and dialog 25 reports 3 of 5.
			failedCount = totalCount - deletedCount;
			if (failedCount > 0) {
				showInformationDialog(25);
			} else {
				showInformationDialog(26);
			}
			deleteTask = null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.onDismiss(progressDialog.getDialog());
			}
			if (failedCount > 0) {
				showInformationDialog(25);
			} else {
				showInformationDialog(26);
			}
			deleteTask = null;
		}

		/**
		 * Deletes the app zip, then the media zip, each with its hash file, falling back to the
		 * default paths when the entry has no recorded file. If a file still exists afterwards the
		 * entry fails, and a failed app file means the media file is not tried. The failure is
		 * rethrown unchecked with a localized message and counted by doInBackground.
		 */
		private void deleteFiles(BackupEntry entry) {
			try {
				File file;
				file = (entry.appFile == null) ? BackupUtils.getAppDataZipFile(entry.userId,
						entry.packageName) : entry.appFile;
				if (file != null && file.canRead()) {
					if (!file.delete()) {
						Log.w("DeleteBackupData", "failed to delete file : " + file.getAbsolutePath());
					}
					FileHashUtil.deleteHashFile(file);
				}
				if (file.exists()) {
					throw new IOException("could not delete app file(" + file + ")");
				}

				file = (entry.mediaFile == null) ? BackupUtils.getMediaZipFile(entry.userId,
						entry.packageName) : entry.mediaFile;
				if (file != null && file.canRead()) {
					if (!file.delete()) {
						Log.w("DeleteBackupData", "failed to delete file : " + file.getAbsolutePath());
					}
					FileHashUtil.deleteHashFile(file);
				}
				if (file.exists()) {
					throw new IOException("could not delete media file(" + file + ")");
				}
			} catch (IOException e) {
				throw new RuntimeException(getString(R.string.message_failed_to_delete));
			}
		}

	}

	/**
	 * Maps the root of each secondary storage volume to the directory one level above the app's
	 * external files dir on it. For an entry R/a/b/c/d, dir becomes R/a/b/c and root R. The
	 * primary external storage is left out, and below API 19 the map is empty.
	 */
	private static Map<String, String> findStorageRoots(Context context) {
		Map<String, String> roots = new HashMap<String, String>();
		if (Build.VERSION.SDK_INT >= 19) {
			final File externalDir = Environment.getExternalStorageDirectory();

			for (File dir : StorageUtil.getExternalFilesDirs(context)) {
				if (dir != null) {
					dir = dir.getParentFile();
					File root = dir.getParentFile().getParentFile().getParentFile();
					if (!externalDir.equals(root)) {
						roots.put(root.getPath(), dir.getPath());
					}
				}
			}
		}
		return roots;
	}

	/**
	 * An entry is disallowed only if its file lies under a secondary volume root but outside the
	 * app-specific directory mapped to that root. The app file is checked when it exists,
	 * otherwise the media file; with no secondary roots every entry is allowed.
	 */
	private static boolean isAllowedOnStorage(Map<String, String> storageRoots, BackupEntry entry) {
		if (storageRoots.isEmpty()) {
			return true;
		}

		File jsbFile = (entry.appFile == null) ? BackupUtils.getAppDataZipFile(entry.userId,
				entry.packageName) : entry.appFile;
		File apkFile = (entry.mediaFile == null) ? BackupUtils.getMediaZipFile(entry.userId,
				entry.packageName) : entry.mediaFile;

		for (Map.Entry<String, String> root : storageRoots.entrySet()) {
			if (jsbFile == null || !jsbFile.exists()) {
				if (apkFile != null && apkFile.exists()
						&& apkFile.getAbsolutePath().startsWith(root.getKey())) {
					if (!apkFile.getAbsolutePath().startsWith(root.getValue())) {
						return false;
					}
				}
				continue;
			}
			if (jsbFile.getAbsolutePath().startsWith(root.getKey())) {
				if (!jsbFile.getAbsolutePath().startsWith(root.getValue())) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Bundle myState = new Bundle();
		// The scanner is saved under a key derived from the class name and restored by
		// onRestoreInstanceState.
		myState.putParcelable("scanner", scanner);
		outState.putBundle(this.getClass().getName().concat(".myState"), myState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Bundle myState = savedInstanceState.getBundle(this.getClass().getName().concat(".myState"));
		if (myState != null) {
			scanner = myState.getParcelable("scanner");
		}
	}

}
