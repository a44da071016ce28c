/*
 * Lets the user delete backups from the device storage. Each onResume checks the storages, then a
 * ScanBackupFilesTask lists the backups in the background. The list holds history rows whose files
 * still exist, plus files found by the LocalBackupFileScanner, which may ask for a password
 * through onBackupFileSelected. The sorted list feeds DeleteListAdapter. Delete asks for
 * confirmation, then DeleteBackupFilesTask removes the targets picked by getDeleteTargets and
 * reports the outcome in a dialog that closes the screen. onPause cancels the scanner and any
 * pending password request, so every resume starts a new scan unless a delete task is waiting to
 * run.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupFileInfo;
import jp.co.milarix.backup.BackupFileSelectionListener;
import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.LocalBackupFileScanner;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.BackupFileFinder;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.backup.util.StorageUtils;
import jp.co.milarix.backup.util.FinishActivityDialogListener;

public class CsDeleteMenuActivity extends CustomBaseActivity 
	implements BackupFileSelectionListener
{
  private Button backButton;
  private Button scanAgainButton;
  private Button deleteButton;
  ListView deleteListView;
  private LinearLayout deleteAllExceptLatestLayout;
  CheckBox deleteAllExceptLatestCheckBox;
  
	DeleteListAdapter deleteListAdapter;
  /**
   * An AsyncTask runs only once, so a task that has run is replaced, never run again; its started
   * flag tells onResume which case it is in.
   */
  ScanBackupFilesTask scanTask;
  /**
   * Created when deletion is confirmed, and set back to null once it finishes.
   */
  DeleteBackupFilesTask deleteTask;
  LocalBackupFileScanner backupFileScanner;
  /**
   * Always the non-JS3 database, whatever mode the app is in.
   */
  DatabaseHelper storageHelper = DatabaseProvider.getHelper(false);

	JSDialogFragment firstDialog;
  JSDialogFragment confirmPasswordDialog;
	/**
	 * totalCount and deletedCount are set by the delete task and shown in dialog 29.
	 */
	int totalCount;
	int selectedCount;
	int deletedCount;
	boolean isDeleteInProgress = false;
	boolean isCancelled = false;
	/**
	 * The scanned file waiting for a password; cleared once the password is submitted or
	 * cancelled, and cancelled in onPause.
	 */
	BackupFileInfo pendingFile = null;
	boolean isScanComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_delete_menu);
		
		deleteAllExceptLatestCheckBox = (CheckBox) findViewById(R.id.chk_delete_all_except_latest);
		// A checked box disables the list, because the targets then come from the box rather than
		// from the picks.
		deleteAllExceptLatestCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				deleteListView.setEnabled(!isChecked);
			}
		});
		deleteAllExceptLatestLayout = (LinearLayout) findViewById(R.id.ll_delete_all_except_latest);
		deleteAllExceptLatestLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The surrounding layout toggles the box as well; it sets the list state here too,
				// not only through the box's listener.
				boolean isChecked = !deleteAllExceptLatestCheckBox.isChecked();
				deleteListView.setEnabled(!isChecked);
				deleteAllExceptLatestCheckBox.setChecked(isChecked);
			}
		});
		deleteListView = (ListView)findViewById(R.id.lv_delete);

		scanAgainButton = (Button) findViewById(R.id.btn_scan_all_folders_again);
		scanAgainButton.setOnClickListener(new ScanAgainClickListener(this));

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				CsDeleteMenuActivity.this.finish();
			}
		});
		
		deleteButton = (Button)findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		
		// Created now but run only in onResume.
		scanTask = new ScanBackupFilesTask(CsDeleteMenuActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		File[] deviceStorages;
		// Storage 6 is checked only when it is among the storage types; storage 1 is always
		// checked.
		if (StorageUtils.getStorageTypes().contains(6)) {
			deviceStorages = 
					new File[] { StorageUtil.getStorageDirectory(1), 
					StorageUtil.getStorageDirectory(6) };
		} else {
			deviceStorages = new File[] { StorageUtil.getStorageDirectory(1) };
		}
		
		// Any existing storage whose two sizes both come back as -1 stops here with dialog 1,
		// whose OK closes the screen; storages that do not exist are skipped.
		for (File fStorage : deviceStorages) {
			if (fStorage.exists() == true) {
				Pair<Long, Long> spaces = StorageUtil.getStorageSizes(fStorage);
				if (spaces.first == -1 && spaces.second == -1) {
					showMessageDialog(1);
					return;
				}
			}
		}
		
		// A new scanner is made on each resume; onPause cancels it.
		backupFileScanner = new LocalBackupFileScanner(this);
		// A delete task that was made but has not run yet comes first. Otherwise the scan made in
		// onCreate runs once, and after that a new scan is made each time.
		if (deleteTask != null && !deleteTask.started) {
			deleteTask.execute((Void)null);
		} else if (scanTask != null && !scanTask.started) {
			scanTask.execute((DeleteTaskParams)null);
		} else {
			scanTask = new ScanBackupFilesTask(CsDeleteMenuActivity.this);
			scanTask.execute((DeleteTaskParams)null);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (backupFileScanner != null) {
			backupFileScanner.cancel();
			backupFileScanner = null;
		}
		
		// Any exception from cancelling is ignored, so onPause always goes on to close the
		// password dialog.
		if (pendingFile != null) {
		  try {
		    pendingFile.cancel();
		    pendingFile = null;
		  } catch (Exception e) {
		  }
		}
		
    // The password dialog is closed too, because its request was cancelled above.
    if (confirmPasswordDialog != null) {
      confirmPasswordDialog.onDismiss(confirmPasswordDialog.getDialogInterface());
    }
	}
	
	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		MessageDialog dialog = null;
		switch (id) {
			// Dialogs 1 and 58 close the screen on OK, 28 and 27 only close themselves, and 125
			// goes to the restart listener.
			case 1: {
				dialog = new MessageDialog();
				dialog.setCancelable(false);
				dialog.setTitle(R.string.title_confirm);
				dialog.setMessage(R.string.message_available_storage_not_found);
				dialog.setPositiveButton(R.string.button_ok,
						new OnDialogButtonClickListener() {
							@Override
							public void onClick() {
								finish();
							}
						});
				break;
			}
			case 28: {
				dialog = new MessageDialog();
				dialog.setTitle(R.string.title_error);
				dialog.setMessage(R.string.message_storage_not_writable);
				dialog.setCancelable(true);
				dialog.setPositiveButton(android.R.string.ok, null);
				break;
			}
			case 125: {
				dialog = new MessageDialog();
				dialog.setCancelable(false);
				dialog.setTitle(R.string.title_error);
				dialog.setMessage(R.string.message_restart_application_error);
				dialog.setPositiveButton(android.R.string.ok,
						new RestartApplicationClickListener(this));
				break;
			}
			case 27: {
				dialog = new MessageDialog();
				dialog.setTitle(R.string.title_confirm);
				dialog.setMessage(R.string.message_delete_backup_not_selected);
				dialog.setCancelable(true);
				dialog.setPositiveButton(R.string.button_close,null);
				break;
			}
			case 58: {
				dialog = new MessageDialog();
				dialog.setTitle(R.string.title_caution);
				dialog.setCancelable(false);
				dialog.setMessage(R.string.message_mismatch);
				dialog.setPositiveButton(android.R.string.ok,
						new OnDialogButtonClickListener() {
							@Override
							public void onClick() {
								finish();
							}
				});
				break;
			}
			default:
				dialog = super.onCreateMessageDialog(id, args);
			}
			return dialog;
	}	
	
	@Override
	protected MessageDialog onCreateInformationDialog(int id, Bundle args) {
		MessageDialog dialog = null;
		switch (id) {
			// Dialog 26 confirms and starts deletion; 30 reports success and 29 failure with the
			// deleted and total counts, and both close the screen.
			case 26:{
				dialog = new MessageDialog();
				dialog.setMessage(R.string.message_confirm_delete_backup);
				dialog.setCancelable(true);
				dialog.setPositiveButton(R.string.word_delete,
						new ConfirmDeleteClickListener(this));
				dialog.setNegativeButton(R.string.button_close,null);
				break;
			}
			case 30: {
  			dialog = new MessageDialog();
  			dialog.setCancelable(true);
  			// The second call wins, so dialog 30 cannot be cancelled.
  			dialog.setCancelable(false);
  			dialog.setMessage(R.string.message_delete_backup_success);
  			dialog.setNegativeButton(R.string.button_close,
  					new OnDialogButtonClickListener() {
  						@Override
  						public void onClick() {
  							finish();
  						}
  			});
  			break;
			}
			case 29: {
        dialog = new MessageDialog();
        dialog.setCancelable(false);
        dialog.setMessage(R.string.message_delete_backup_failed);
        // Counts come from the last delete task; for example, 2 of 3.
        dialog.setSubMessage(getString(
          R.string.format_count_of_total_count, 
          deletedCount, totalCount
          ));
        dialog.setNegativeButton(R.string.button_close,
            new OnDialogButtonClickListener() {
              @Override
              public void onClick() {
                finish();
              }
        });
        break;
      }
			default:
				dialog = super.onCreateInformationDialog(id, args);
				break;
		}
		return dialog;
	}

  @Override
  public void onBackupFileSelected(BackupFileInfo file) {
    // A null file is ignored and no dialog opens.
    if (file == null) {
      return;
    }
    
    pendingFile = file;
    final DialogBuilder builder = new DialogBuilder();
    builder.setCancelable(false);
    final View layout = mInflater.inflate(R.layout.dialog_confirm_password, null);
    final TextView errorMessageView = (TextView) layout.findViewById(R.id.txt_error_message);
    final TextView fileNameView = (TextView) layout.findViewById(R.id.txt_file_name);
    final EditText passwordEdit = (EditText) layout.findViewById(R.id.edt_password);
    final Button okButton = (Button) layout.findViewById(R.id.btn_ok);
    final Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
    builder.setView(layout);
    
    confirmPasswordDialog = builder.create();
    
    // The error line appears only from the second attempt on, that is, after a password was
    // already tried.
    if (pendingFile.getAttemptCount() <= 1) {
      errorMessageView.setVisibility(View.GONE);
    } else {
      errorMessageView.setVisibility(View.VISIBLE);
    }
    
    fileNameView.setText(
      getString(R.string.label_filename) +
      getString(R.string.word_separator_backup_item_info) +
      pendingFile.getFile().getName()
    );
    
    passwordEdit.addTextChangedListener(new TextWatcher() {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // OK stays disabled while the field is empty.
        okButton.setEnabled(passwordEdit.length() > 0);
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      
      @Override
      public void afterTextChanged(Editable s) {
      }
      
    });
    
    okButton.setEnabled(false);
    okButton.setOnClickListener(new PasswordOkClickListener(this, passwordEdit));
    
    cancelButton.setOnClickListener(new PasswordCancelClickListener(this));
    
    confirmPasswordDialog.show(getSupportFragmentManager(), "CsDeleteMenuActivity", true);
  }

  /**
   * Maps each external storage root other than the primary one to this app's directory on it, from
   * API 19 on; earlier versions get an empty map.
   */
  static Map<String, String> getExternalStorageMap(Context context) {
    Map<String, String> map = new HashMap<String, String>();
    if (Build.VERSION.SDK_INT >= 19) {
      File primaryStorage = Environment.getExternalStorageDirectory();
      
      for (File externalStorage : StorageUtil.getExternalFilesDirs(context)) {
        if (externalStorage != null) {
          File externalStorageDirectory = externalStorage.getParentFile();
          // The root is three levels above the app directory; for example,
          // /storage/X/Android/data/pkg/files gives the directory /storage/X/Android/data/pkg and
          // the root /storage/X.
          File externalStorageRoot = externalStorageDirectory.getParentFile().getParentFile().getParentFile();
          
          if (!primaryStorage.equals(externalStorageRoot)) {
            map.put(externalStorageRoot.getPath(), externalStorageDirectory.getPath());
          }
        }
      }
    }
    return map;
  }
  
  /**
   * True unless the backup lies on a secondary storage but outside this app's directory there;
   * with an empty map every item counts as in place. A file missing from the params is rebuilt
   * from the storage type and file name.
   */
  static boolean isInSameStorage(Map<String, String> externalStorageMap, DeleteTaskParams deleteTaskParams) {
    boolean containsFailedFile = false;
    
    if (!externalStorageMap.isEmpty()) {
      File js3File;
      
      if (deleteTaskParams.primaryFile == null) {
        js3File = BackupUtils.getMediaZipFile(deleteTaskParams.storageType, deleteTaskParams.fileName);
      } else {
        js3File = deleteTaskParams.primaryFile;
      }
      
      File js4File;
      
      if (deleteTaskParams.secondaryFile == null) {
        js4File = BackupUtils.getAppDataZipFile(deleteTaskParams.storageType, deleteTaskParams.fileName);
      } else {
        js4File = deleteTaskParams.secondaryFile;
      }
      
      for (Map.Entry<String, String> storage : externalStorageMap.entrySet()) {
        // Only the first file is checked when it exists; the app data file is checked only when
        // the first is missing. For example, /storage/X/Backup/a.zip starts with the key
        // /storage/X but not with /storage/X/Android/data/pkg, so the item is marked not
        // selectable.
        if (js3File != null && js3File.exists()) {
          if (js3File.getAbsolutePath().startsWith(storage.getKey())) {
            if (!js3File.getAbsolutePath().startsWith(storage.getValue())) {
              containsFailedFile = true;
              break;
            }
          }
        } else if (js4File != null && js4File.exists()) {
          if (js4File.getAbsolutePath().startsWith(storage.getKey())) {
            if (!js4File.getAbsolutePath().startsWith(storage.getValue())) {
              containsFailedFile = true;
              break;
            }
          }
        }
      }
    }
    
    return !containsFailedFile;
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    final Bundle state = new Bundle();
    // The scanner is saved as a Parcelable inside a bundle keyed by the class name.
    state.putParcelable("mScanner", backupFileScanner);
    outState.putBundle(getClass().getName().concat(".myState"), state);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    final Bundle state = savedInstanceState.getBundle(getClass().getName().concat(".myState"));
    if (state != null) {
      backupFileScanner = state.getParcelable("mScanner");
    }
  }

  /**
   * A backup on the storage: its history (or scanned) id, storage, name, size and time, its files
   * (the media / main file and the app data file), and whether it is chosen and may be deleted.
   */
  static final class DeleteTaskParams {
    /**
     * Uid from the history row or from the scanner; the sort also uses it to break ties.
     */
    String historyId;
    int storageType;
    String fileName;
    long size;
    long modifiedTime;
    File primaryFile;
    File secondaryFile;
    boolean selected;
    /**
     * False for files on a secondary storage outside the app directory; such rows are disabled and
     * never become delete targets.
     */
    boolean selectable = true;
  }

  /**
   * Lists the backups: the histories whose files are still there, and the backup files found by
   * the scanner that no history knows (this app's data directory, or every storage after "scan
   * all folders"), newest first.
   */
  static final class ScanBackupFilesTask extends AsyncTask<DeleteTaskParams, Void, List<DeleteTaskParams>> {
    private final CsDeleteMenuActivity activity;
    /**
     * Set in onPreExecute, so onResume can tell a new task from one that has run.
     */
    boolean started;
    /**
     * Set only by the scan-again button; it scans every folder BackupFileFinder returns instead of
     * only the app data directory on storage 1.
     */
    boolean scanAll;

    ScanBackupFilesTask(CsDeleteMenuActivity activity) {
      this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
      started = true;
      activity.isScanComplete = false;
    }

    @Override
    protected List<DeleteTaskParams> doInBackground(DeleteTaskParams... params) {
      List<DeleteTaskParams> items = new ArrayList<DeleteTaskParams>();
      SQLiteDatabase db = activity.storageHelper.getReadableDatabase();
      Cursor cur = db.query("t_history", new String[] { BackupJobWithAccount.UID.name,
          BackupJobWithAccount.STORAGE_TYPE.name, BackupJobWithAccount.FILE_NAME.name,
          BackupJobWithAccount.FILE_SIZE.name, BackupJobWithAccount.START_DATETIME.name },
          null, null, null, null, null);
      try {
        while (cur.moveToNext()) {
          // Only the first of the ":"-joined names is used, and rows with no name are skipped.
          String name = cur.getString(2) == null ? null : cur.getString(2).split(":")[0];
          if (name == null) {
            continue;
          }
          DeleteTaskParams item = new DeleteTaskParams();
          item.historyId = cur.getString(0);
          item.storageType = cur.getInt(1);
          item.fileName = name;
          item.size = cur.getLong(3);
          item.modifiedTime = cur.getLong(4);
          item.primaryFile = BackupUtils.getMediaZipFile(item.storageType, name);
          item.secondaryFile = BackupUtils.getAppDataZipFile(item.storageType, name);
          // A history row is listed while either of its files exists.
          if ((item.primaryFile != null && item.primaryFile.exists())
              || (item.secondaryFile != null && item.secondaryFile.exists())) {
            items.add(item);
          }
        }
      } finally {
        cur.close();
      }
      // Read once here; if onPause has already set it to null, only history rows are listed.
      LocalBackupFileScanner scanner = activity.backupFileScanner;
      if (scanner != null) {
        File[] targets = scanAll
            ? BackupFileFinder.getInstance().findBackupFiles(activity.getApplicationContext())
            : new File[] { BackupUtils.getJsbackupDataDir(1) };
        for (LocalBackupFileScanner.ScanEntry entry : scanner.scanZipFiles(activity, targets, db)) {
          DeleteTaskParams item = new DeleteTaskParams();
          item.historyId = entry.uuid;
          // Scanned files are always recorded as storage 1.
          item.storageType = 1;
          item.fileName = entry.backupId;
          item.primaryFile = entry.files.mainFile;
          item.secondaryFile = entry.files.appDataFile;
          // The size adds the lengths of both files. The time comes from the app data file when
          // there is one, otherwise from the main file.
          item.size = (item.primaryFile != null ? item.primaryFile.length() : 0)
              + (item.secondaryFile != null ? item.secondaryFile.length() : 0);
          item.modifiedTime = (item.secondaryFile != null ? item.secondaryFile : item.primaryFile).lastModified();
          items.add(item);
        }
      }
      Map<String, String> externalStorageMap = getExternalStorageMap(activity);
      for (DeleteTaskParams item : items) {
        item.selectable = isInSameStorage(externalStorageMap, item);
      }
      // Newest first; equal times fall back to the id, ignoring case, so "abc" comes before "ABD".
      // This order lets getDeleteTargets treat index 0 as the latest.
      Collections.sort(items, new Comparator<DeleteTaskParams>() {
        @Override
        public int compare(DeleteTaskParams a, DeleteTaskParams b) {
          if (a.modifiedTime != b.modifiedTime) {
            return a.modifiedTime < b.modifiedTime ? 1 : -1;
          }
          return a.historyId.compareToIgnoreCase(b.historyId);
        }
      });
      return items;
    }

    @Override
    protected void onPostExecute(List<DeleteTaskParams> items) {
      activity.isScanComplete = true;
      // The new adapter replaces any earlier one, so picks made before a rescan are lost.
      activity.deleteListAdapter = new DeleteListAdapter(activity, items);
      activity.deleteListView.setAdapter(activity.deleteListAdapter);
      activity.deleteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          DeleteTaskParams item = activity.deleteListAdapter.getItem(position);
          // The pick is kept in the item rather than in the ListView, which is the data
          // getDeleteTargets reads.
          item.selected = !item.selected;
          activity.deleteListAdapter.notifyDataSetChanged();
        }
      });
    }
  }

  /** Each backup with its name, time and size, and its box. */
  static final class DeleteListAdapter extends ArrayAdapter<DeleteTaskParams> {
    private final CsDeleteMenuActivity activity;

    DeleteListAdapter(CsDeleteMenuActivity activity, List<DeleteTaskParams> items) {
      super(activity, android.R.layout.simple_list_item_multiple_choice, items);
      this.activity = activity;
    }

    @Override
    public boolean isEnabled(int position) {
      // Rows that cannot be deleted are disabled, so the list ignores clicks on them.
      return getItem(position).selectable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
      DeleteTaskParams item = getItem(position);
      row.setText(item.fileName + "\n"
          + DateUtils.formatDateTime(activity, item.modifiedTime, DateUtils.FORMAT_NUMERIC_DATE
              | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)
          + " (" + BackupUtils.formatFileSize(item.size) + ")");
      row.setChecked(item.selected);
      row.setEnabled(item.selectable);
      return row;
    }
  }

  /**
   * The backups to delete: every one but the newest while "all except the latest" is checked,
   * otherwise those chosen.
   */
  final List<DeleteTaskParams> getDeleteTargets() {
    List<DeleteTaskParams> targets = new ArrayList<DeleteTaskParams>();
    if (deleteListAdapter == null) {
      return targets;
    }
    for (int i = 0; i < deleteListAdapter.getCount(); i++) {
      DeleteTaskParams item = deleteListAdapter.getItem(i);
      // With the box checked, every row after index 0 is a target (for 3 rows, the 2 older ones);
      // otherwise the picked rows are. In both cases, rows that are not selectable are skipped.
      boolean chosen = deleteAllExceptLatestCheckBox.isChecked() ? i > 0 : item.selected;
      if (chosen && item.selectable) {
        targets.add(item);
      }
    }
    return targets;
  }

  /** Deletes the backups' files and their hash files; the outcome shows as 30, or 29 with the count. */
  static final class DeleteBackupFilesTask extends AsyncTask<Void, Void, Void> {
    private final CsDeleteMenuActivity activity;
    private final List<DeleteTaskParams> targets;
    boolean started;

    DeleteBackupFilesTask(CsDeleteMenuActivity activity) {
      this.activity = activity;
      // Targets are fixed when the task is made on confirmation; later changes to the list do not
      // affect it.
      this.targets = activity.getDeleteTargets();
    }

    @Override
    protected void onPreExecute() {
      started = true;
      activity.isDeleteInProgress = true;
      activity.totalCount = targets.size();
      activity.selectedCount = targets.size();
      activity.deletedCount = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
      for (DeleteTaskParams item : targets) {
        // The non-short-circuit & tries both files even when the first fails; a backup counts as
        // deleted only when both files are gone.
        if (delete(item.secondaryFile) & delete(item.primaryFile)) {
          activity.deletedCount++;
        }
      }
      return null;
    }

    /** True when the file is gone afterwards (a missing file counts as deleted). */
    private boolean delete(File file) {
      if (file == null || !file.exists()) {
        return true;
      }
      if (!file.delete()) {
        Log.w("CsDeleteMenuActivity", "failed to delete " + file);
      }
      // The hash file is removed even when deleting the file itself failed.
      FileHashUtil.deleteHashFile(file);
      return !file.exists();
    }

    @Override
    protected void onPostExecute(Void result) {
      activity.isDeleteInProgress = false;
      activity.deleteTask = null;
      // Any shortfall, such as 2 of 3 deleted, shows 29; otherwise 30 is shown.
      activity.showInformationDialog(activity.deletedCount < activity.totalCount ? 29 : 30, null);
    }
  }

  /** Scans every storage's folders again. */
  static final class ScanAgainClickListener implements View.OnClickListener {
    private final CsDeleteMenuActivity activity;

    ScanAgainClickListener(CsDeleteMenuActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // A new task is made each time, since an AsyncTask that has run cannot run again.
      activity.scanTask = new ScanBackupFilesTask(activity);
      activity.scanTask.scanAll = true;
      activity.scanTask.execute((DeleteTaskParams) null);
    }
  }

  /** Delete: nothing to delete shows 27, otherwise the confirmation 26. */
  static final class DeleteClickListener implements View.OnClickListener {
    private final CsDeleteMenuActivity activity;

    DeleteClickListener(CsDeleteMenuActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      if (activity.getDeleteTargets().isEmpty()) {
        activity.showMessageDialog(27);
      } else {
        activity.showInformationDialog(26, null);
      }
    }
  }

  static final class ConfirmDeleteClickListener implements OnDialogButtonClickListener {
    private final CsDeleteMenuActivity activity;

    ConfirmDeleteClickListener(CsDeleteMenuActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick() {
      activity.deleteTask = new DeleteBackupFilesTask(activity);
      activity.deleteTask.execute((Void) null);
    }
  }

  static final class RestartApplicationClickListener extends FinishActivityDialogListener {
    RestartApplicationClickListener(CsDeleteMenuActivity activity) {
      super(activity);
    }
  }

  /** OK: the scan goes on with the password typed. */
  static final class PasswordOkClickListener implements View.OnClickListener {
    private final CsDeleteMenuActivity activity;
    private final EditText passwordEdit;

    PasswordOkClickListener(CsDeleteMenuActivity activity, EditText passwordEdit) {
      this.activity = activity;
      this.passwordEdit = passwordEdit;
    }

    @Override
    public void onClick(View v) {
      if (activity.pendingFile != null) {
        // The password goes to the waiting file, and pendingFile is cleared so that onPause does
        // not cancel it afterwards.
        activity.pendingFile.submit(passwordEdit.getText().toString());
        activity.pendingFile = null;
      }
      activity.confirmPasswordDialog.onDismiss(activity.confirmPasswordDialog.getDialogInterface());
    }
  }

  /** Cancel: the scan skips the file. */
  static final class PasswordCancelClickListener implements View.OnClickListener {
    private final CsDeleteMenuActivity activity;

    PasswordCancelClickListener(CsDeleteMenuActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      if (activity.pendingFile != null) {
        activity.pendingFile.cancel();
        activity.pendingFile = null;
      }
      activity.confirmPasswordDialog.onDismiss(activity.confirmPasswordDialog.getDialogInterface());
    }
  }
}
