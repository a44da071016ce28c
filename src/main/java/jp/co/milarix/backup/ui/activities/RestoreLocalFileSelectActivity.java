/*
 * Lets the user pick one local backup archive from a list loaded in the background, and returns
 * that archive and its history to the caller. Tapping an archive with no history runs
 * CheckBackupTask to import its metadata. That task asks for a password through
 * ConfirmPasswordDialogActivity when needed, then selects the archive if it is restorable. Closing
 * through finish runs RestoreTask on the selected archive, which sets the result and closes for
 * real via super.finish. The file list lives in the data binding, and tempRestoreInfo carries the
 * pending archive across the password dialog and activity recreation.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.HistoryDetailDao;
import jp.co.milarix.backup.databinding.LocalFileSelectItemBinding;
import jp.co.milarix.backup.databinding.RestoreLocalFileSelectBinding;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity;
import jp.co.milarix.backup.util.LocalStorageFileInfo;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.backup.util.ResourceLabelProvider;
import jp.co.milarix.backup.util.ZipFilePair;
import jp.co.milarix.common.async.AsyncResult;

public class RestoreLocalFileSelectActivity extends BaseDialogActivity2
		implements BaseDialogActivity2.DialogResultListener {
	
	/**
	 * Only the array's length is used, which is 11; getContentsSummary compares the count of
	 * system app details against it.
	 */
	private static final int itemKindCount = new int[] {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
	}.length;
	
	private final InternalBackupDatabase dbHelper;
	private RestoreLocalFileSelectBinding binding;
	/**
	 * Starts false, so the first load passes false as makeTempFile; once reloadFileList runs,
	 * every later load passes true.
	 */
	private boolean reloadRequested;
	/**
	 * Non-null only while a password dialog is pending. It is saved in onSaveInstanceState so the
	 * retry still knows its archive if the activity is recreated meanwhile.
	 */
	private RestoreMenuUtil.TempRestoreInfo tempRestoreInfo;
	
	/**
	 * Shows the list of local archive entries; the static helpers take every input as an argument
	 * and need no adapter instance.
	 */
	public static class FileListAdapter extends BaseAdapter {
		
		private final List<LocalStorageFileInfo> files;
		private final LayoutInflater inflater;
		
		private FileListAdapter(Context context, List<LocalStorageFileInfo> files) {
			this.files = files;
			this.inflater = LayoutInflater.from(context);
		}
		
		public static FileListAdapter create(Context context, List<LocalStorageFileInfo> files) {
			return new FileListAdapter(context, files);
		}
		
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return getFileInfo(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public LocalStorageFileInfo getFileInfo(int position) {
			return files.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LocalFileSelectItemBinding binding;
			// A recycled row already has a binding attached from an earlier inflate by this
			// adapter, so it is fetched rather than inflated again.
			if (convertView == null) {
				binding = LocalFileSelectItemBinding.inflate(inflater, parent, false);
			} else {
				binding = DataBindingUtil.getBinding(convertView);
			}
			
			binding.setFileInfo(getFileInfo(position));
			return binding.getRoot();
		}
		
		/**
		 * The order of checks matters: a selected entry always shows the on icon. A non-selected
		 * entry with history that cannot be restored shows the disabled icon. Every other entry,
		 * including one with no history yet, shows the off icon.
		 */
		public static Drawable getCheckIcon(Context context, boolean selected, boolean hasHistory, boolean restorable) {
			if (selected) {
				return ContextCompat.getDrawable(context, R.drawable.chk_on_normal_blue);
			} else if (hasHistory && !restorable) {
				return ContextCompat.getDrawable(context, R.drawable.chk_disable_normal_blue);
			} else {
				return ContextCompat.getDrawable(context, R.drawable.chk_off_normal_blue);
			}
		}
		
		public static String getStorageTypeLabel(Context context, HistoryDto history) {
			try {
				// without a history the SD card storage type (1) is assumed
				int storageType = (history == null ? 1 : history.storageType);
				return (new ResourceLabelProvider(context)).getStorageTypeLabel(storageType);
			} catch (RuntimeException e) {
				// If the label lookup throws, for example for an unknown storage type, the SD card
				// label is shown instead of failing the row.
				return context.getString(R.string.label_storage_type_sdcard);
			}
		}
		
		/**
		 * A null history gives the no-get label. A history with resultFlag 0 gives a comma list of
		 * contents. Any other flag gives the no-restore-contents label. Both lists must be
		 * non-null when resultFlag is 0.
		 */
		public static String getContentsSummary(Context context, HistoryDto history, List<HistoryDetailDto> systemAppHistoryDetails, List<HistoryDetailDto> usrdataHistoryDetails) {
			if (history == null) {
				return context.getString(R.string.label_no_get);
				
			} else if (history.resultFlag == 0) {
				
				ResourceLabelProvider labelProvider = new ResourceLabelProvider(context);
				StringBuilder contentSummary = new StringBuilder();
				
				// The size check counts every detail, including those with status 2. When it
				// matches, the single system app label replaces the itemised labels and user data
				// labels are still appended.
				if (systemAppHistoryDetails.size() == RestoreLocalFileSelectActivity.itemKindCount) {
					contentSummary.append(context.getString(R.string.label_system_app_data));
					
				} else {
					// For example, two system details with labels A and B, plus one user data
					// detail C, give "A, B, C".
					for (HistoryDetailDto systemAppHistoryDetail : systemAppHistoryDetails) {
						// details with status 2 are left out of the summary
						if (systemAppHistoryDetail.resultFlag == 2) {
							continue;
						}
						
						if (contentSummary.length() > 0) {
							contentSummary.append(", ");
						}
						contentSummary.append(labelProvider.getSystemAppLabel(systemAppHistoryDetail.dataType));
					}
				}
				
				for (HistoryDetailDto usrdataHistoryDetail : usrdataHistoryDetails) {
					if (contentSummary.length() > 0) {
						contentSummary.append(", ");
					}
					contentSummary.append(labelProvider.getDataTypeLabel(usrdataHistoryDetail.dataGroupType));
				}
				
				return contentSummary.toString();
				
			} else {
				return context.getString(R.string.label_no_restore_contents);
			}
		}
	}
	
	/**
	 * Clears the list and shows a wait dialog, loads the entries in the background, then binds the
	 * result and dismisses the dialog.
	 */
	private class LoadFileListTask extends RestoreMenuUtil.LocalStorageLoader {

		public LoadFileListTask(boolean makeTempFile) {
			super(RestoreLocalFileSelectActivity.this.context, dbHelper, makeTempFile);
		}

		@Override
		protected void onPreExecute() {
			binding.setFiles(null);
			showFragmentDialog(R.string.message_please_simple_wait);
		}
		
		@Override
		protected void onPostExecute(ArrayList<LocalStorageFileInfo> result) {
			showFiles(result);
		}
		
		protected void showFiles(ArrayList<LocalStorageFileInfo> files) {
			binding.setFiles(files);
			dismissDialogFragment();
		}
	}
	
	/**
	 * Imports one archive's metadata to fill in its history without leaving the screen.
	 */
	private class CheckBackupTask extends RestoreMenuUtil.BackupFileImporter {
		
		private final boolean fromLocalFile;
		private final ZipFilePair zipFilePair;
		
		private CheckBackupTask(LocalStorageFileInfo selectedFile, String zipFilePassword) {
			super(RestoreLocalFileSelectActivity.this.context, dbHelper, selectedFile.getZipFile().getFile(), zipFilePassword);
			this.zipFilePair = selectedFile.getZipFile();
			this.fromLocalFile = true;
		}
		
		/**
		 * Used for the password retry; the archive is read from tempRestoreInfo at construction,
		 * so that field can be cleared right after the task is started.
		 */
		private CheckBackupTask(RestoreMenuUtil.TempRestoreInfo tempRestoreInfo, String zipFilePassword) {
			super(RestoreLocalFileSelectActivity.this.context, dbHelper, tempRestoreInfo.getZipFiles().getFile(), zipFilePassword);
			this.zipFilePair = tempRestoreInfo.getZipFiles();
			this.fromLocalFile = false;
		}
		
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_simple_wait);
		}
		
		@Override
		protected void onPostExecute(AsyncResult<Integer,BackupMetadata,HistoryDto> result) {
			handleResult(result);
		}
		
		/**
		 * Result codes: 1 updates the list, 2 shows the broken zip dialog, 3 asks for a password,
		 * and 4 shows the invalid backup dialog. Any other code throws.
		 */
		protected void handleResult(AsyncResult<Integer, BackupMetadata, HistoryDto> taskResult) {
			int resultCode = taskResult.first.intValue();
			switch (resultCode) {
			case 1: {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				HistoryDto history = taskResult.third;
				
				List<LocalStorageFileInfo> files = binding.getFiles();
				LocalStorageFileInfo updatedFileInfo = null;
				// The archive is matched by ZipFilePair equality, and only the first match is
				// updated with the new history and its details read from the database.
				for (LocalStorageFileInfo file : files) {
					if (zipFilePair.equals(file.getZipFile())) {
						file.updateHistory(history, HistoryDetailDao.findHistoryDetails(db, history.uid));
						updatedFileInfo = file;
						break;
					}
				}
				
				// Moving the selection by clearing the old entry first keeps at most one entry
				// selected. An archive that turns out not to be restorable is updated but left
				// unselected.
				if (updatedFileInfo != null && updatedFileInfo.isRestorable()) {
					LocalStorageFileInfo oldFileInfo = findSelectedFile(files);
					if (oldFileInfo != null) {
						oldFileInfo.setSelected(false);
					}
					updatedFileInfo.setSelected(true);
				}
				
				dismissDialogFragment();
				
				break;
			}

			case 2: {
				showMessage(73);
				dismissDialogFragment();
				break;
			}

			case 3: {
				// a password is needed; the check is retried in onActivityResult (request 5)
				tempRestoreInfo = new RestoreMenuUtil.TempRestoreInfo(zipFilePair, null);
				
				Intent intent = new Intent(RestoreLocalFileSelectActivity.this.context,
						ConfirmPasswordDialogActivity.class);
				// Tells the password dialog whether the attempt came from the list (1) or from a
				// retry (2).
				intent.putExtra("extra_trial", (fromLocalFile ? 1 : 2));
				intent.putExtra("extra_file_name", zipFilePair.getFile().getName());
				startActivityForResult(intent, 5);
				dismissDialogFragment();
				break;
			}

			case 4: {
				showMessage(133);
				dismissDialogFragment();
				break;
			}
			
			default: {
				throw new IllegalStateException("taskResult=" + resultCode);
			}

			}
		}
	}
	
	/**
	 * Imports the chosen archive for restoring; on success it returns the archive pair and history
	 * as the activity result.
	 */
	private class RestoreTask extends RestoreMenuUtil.BackupFileImporter {
		
		private final boolean fromLocalFile;
		private final ZipFilePair zipFilePair;
		
		private RestoreTask(LocalStorageFileInfo selectedFile, String zipFilePassword) {
			super(RestoreLocalFileSelectActivity.this.context, dbHelper, selectedFile.getZipFile().getFile(), zipFilePassword);
			this.zipFilePair = selectedFile.getZipFile();
			this.fromLocalFile = true;
		}
		
		private RestoreTask(RestoreMenuUtil.TempRestoreInfo tempRestoreInfo, String zipFilePassword) {
			super(RestoreLocalFileSelectActivity.this.context, dbHelper, tempRestoreInfo.getZipFiles().getFile(), zipFilePassword);
			this.zipFilePair = tempRestoreInfo.getZipFiles();
			this.fromLocalFile = false;
		}
		
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_simple_wait);
		}
		
		@Override
		protected void onPostExecute(AsyncResult<Integer,BackupMetadata,HistoryDto> result) {
			handleResult(result);
		}
		
		protected void handleResult(AsyncResult<Integer, BackupMetadata, HistoryDto> taskResult) {
			int resultCode = taskResult.first.intValue();
			switch (resultCode) {
			case 1: {
				Intent intent = new Intent();
				intent.putExtra("EXTRA_ZIP_FILE_PAIR", zipFilePair);
				intent.putExtra("EXTRA_HISTORY", taskResult.third);
				// RESULT_OK with both extras is the success result; super.finish is used because
				// this class's finish would start another RestoreTask.
				setResult(RESULT_OK, intent);
				
				RestoreLocalFileSelectActivity.super.finish();
				
				break;
			}
			
			case 2: {
				showMessage(73);
				RestoreLocalFileSelectActivity.super.finish();
				break;
			}
			
			case 3: {
				// a password is needed; the restore is retried in onActivityResult (request 6)
				tempRestoreInfo = new RestoreMenuUtil.TempRestoreInfo(zipFilePair, null);
				
				Intent intent = new Intent(RestoreLocalFileSelectActivity.this.context,
						ConfirmPasswordDialogActivity.class);
				intent.putExtra("extra_trial", (fromLocalFile ? 1 : 2));
				intent.putExtra("extra_file_name", zipFilePair.getFile().getName());
				startActivityForResult(intent, 6);
				dismissDialogFragment();
				break;
			}
			
			case 4: {
				// Closes without setting a result here, so the caller gets whatever result was set
				// before.
				RestoreLocalFileSelectActivity.super.finish();
				break;
			}
			
			default: {
				throw new IllegalStateException("taskResult=" + resultCode);
			}

			}
		}
	}
	
	/**
	 * The database helper is fetched once per instance and shared by every task this activity
	 * starts.
	 */
	public RestoreLocalFileSelectActivity() {
		dbHelper = InternalBackupDatabase.getDatabase(false);
		reloadRequested = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		binding = DataBindingUtil.setContentView(this, R.layout.restore_local_file_select_activity);
		binding.setActivity(this);
		
		setupToolbar(R.string.title_restore_file_select, true);
		
		// On a fresh start the list is loaded. After recreation the saved list is reused, and it
		// is reloaded only if it was not saved, for example because loading had not finished.
		if (savedInstanceState == null) {
			loadFileList();
			
		} else {
			ArrayList<LocalStorageFileInfo> files = savedInstanceState.getParcelableArrayList("localStorageFileInfoList");
			
			if (files == null) {
				loadFileList();
				
			} else {
				binding.setFiles(files);
			}
			
			tempRestoreInfo = savedInstanceState.getParcelable("tempRestoreInfo");
		}
		
		binding.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				List<LocalStorageFileInfo> files = binding.getFiles();
				LocalStorageFileInfo selectedFile = files.get(position);
				
				// The first tap on an entry with no history only checks it, using the
				// application's archive password. Tapping an entry that is already selected, or
				// one that cannot be restored, does nothing.
				if (!selectedFile.hasHistory()) {
					new CheckBackupTask(selectedFile, BackupApplication.archivePassword).execute();
					
				} else if (selectedFile.isRestorable() && !selectedFile.isSelected()) {
					LocalStorageFileInfo oldFileInfo = findSelectedFile(files);
					if (oldFileInfo != null) {
						oldFileInfo.setSelected(false);
					}
					selectedFile.setSelected(true);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5 retries the check and request 6 retries the restore, each with the password
		// the dialog returns. If the retry again needs a password, a new dialog opens.
		switch (requestCode) {
		case 5: {
			if (resultCode == RESULT_OK) {
				String zipFilePassword = data.getStringExtra("extra_password");
				new CheckBackupTask(tempRestoreInfo, zipFilePassword).execute();
			}
			// Clearing after execute is fine, because the task's constructor has already copied
			// the archive out of tempRestoreInfo.
			tempRestoreInfo = null;
			break;
		}
		
		case 6: {
			if (resultCode == RESULT_OK) {
				String zipFilePassword = data.getStringExtra("extra_password");
				new RestoreTask(tempRestoreInfo, zipFilePassword).execute();
			} else {
				// Cancelling the password dialog during a restore closes the screen without
				// restoring.
				super.finish();
			}
			tempRestoreInfo = null;
			break;
		}
		
		default: {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		}
	}
	
	/**
	 * Marks every later load as a reload before starting one.
	 */
	public void reloadFileList() {
		reloadRequested = true;
		loadFileList();
	}
	
	public void closeActivity() {
		finish();
	}
	
	/**
	 * Both error dialogs cannot be cancelled and offer only a negative button; other ids fall back
	 * to the base class.
	 */
	@Override
	protected DialogParams createDialogParams(int messageId, Bundle extra) {
		switch (messageId) {
		case 73: {
			DialogParams dialogParams = new DialogParams();
			dialogParams.setCancelable(false);
			dialogParams.setTitleResId(R.string.title_error);
			dialogParams.setMessageResId(R.string.message_zip_file_broken);
			dialogParams.setNegativeButtonResId(R.string.button_back);
			return dialogParams;
		}
		
		case 133: {
			DialogParams dialogParams = new DialogParams();
			dialogParams.setCancelable(false);
			dialogParams.setTitleResId(R.string.title_error);
			dialogParams.setMessageResId(R.string.message_invalid_backup_file);
			dialogParams.setNegativeButtonResId(R.string.button_close);
			return dialogParams;
		}
		
		default:
			return super.createDialogParams(messageId, extra);
		}
	}
	
	@Override
	public void onPositiveResult(int messageId) {
		
	}

	@Override
	public void onNegativeResult(int messageId) {
		
	}
	
	/**
	 * Closing is intercepted: if the list is loaded and an entry is selected, a restore runs
	 * first, and RestoreTask closes the activity when it ends. With no list it closes at once.
	 * With a list but no selection it returns RESULT_OK with an empty intent.
	 */
	@Override
	public void finish() {
		List<LocalStorageFileInfo> files = binding.getFiles();
		if (files == null) {
			super.finish();
			return;
		}
		
		LocalStorageFileInfo selectedFile = findSelectedFile(files);
		if (selectedFile == null) {
			setResult(RESULT_OK, new Intent());
			super.finish();
			
		} else {
			new RestoreTask(selectedFile, BackupApplication.archivePassword).execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list may be null while loading, which onCreate handles by reloading.
		outState.putParcelableArrayList("localStorageFileInfoList", binding.getFiles());
		outState.putParcelable("tempRestoreInfo", tempRestoreInfo);
	}

	private void loadFileList() {
		new LoadFileListTask(reloadRequested).execute();
	}
	
	/**
	 * Returns the first selected entry, or null when none is selected; an empty list also gives
	 * null.
	 */
	private static LocalStorageFileInfo findSelectedFile(List<LocalStorageFileInfo> files) {
		for (LocalStorageFileInfo file : files) {
			if (file.isSelected()) {
				return file;
			}
		}
		return null;
	}

}
