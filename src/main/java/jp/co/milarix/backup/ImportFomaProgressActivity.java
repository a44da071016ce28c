/*
 * Imports feature-phone data files (contacts, schedules, bookmarks and mails) whose file sets
 * arrive as intent extras, showing one progress row per category. onCreate builds an Importer for
 * each non-empty category and hands them all to a single ImporterTask, which first clears the
 * temporary database and then runs each importer in turn through start, loadData, loadDataFinished
 * and restoreLoadedData, checking for cancellation between steps and calling terminate after any
 * importer that was started. The shared FomaImportContext carries the cancel flag, the databases
 * and the current progress callback, which each importer swaps in and out. The cancel button or
 * back key stops the task, and when the task ends a posted runnable replaces the cancel button
 * with the close button. Closing sets the activity result and, if any mails were converted, shows
 * an information dialog before finishing.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.accounts.Account;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import jp.co.milarix.backup.process.dataaccess.def.local.AppDataPackager;
import jp.co.milarix.backup.process.foma.V2BackupDataConverter;
import jp.co.milarix.backup.process.foma.VBookmark2BackupDataConverter;
import jp.co.milarix.backup.process.foma.VCalendar2BackupDataConverter;
import jp.co.milarix.backup.process.foma.VCard2BackupDataConverter;
import jp.co.milarix.backup.process.foma.VMessage2BackupDataConverter;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

public class ImportFomaProgressActivity extends BaseCustomModeActivity implements View.OnClickListener {
	private static final String tag = ImportFomaProgressActivity.class.getSimpleName();
	/**
	 * Extra keys are prefixed with the class name; the four file-set extras hold Serializable
	 * Set<File> values, the calendar extra a Parcelable ContentValues, and the account extras
	 * plain strings.
	 */
	public static final String EXTRA_CALENDAR = ImportFomaProgressActivity.class.getName() + ".EXTRA_CALENDAR";
	public static final String EXTRA_CONTACTS_ACCOUNT_TYPE = ImportFomaProgressActivity.class.getName() + ".EXTRA_CONTACTS_ACCOUNT_TYPE";
	public static final String EXTRA_CONTACTS_ACCOUNT_NAME = ImportFomaProgressActivity.class.getName() + ".EXTRA_CONTACTS_ACCOUNT_NAME";
	public static final String EXTRA_CONTACTS = ImportFomaProgressActivity.class.getName() + ".EXTRA_CONTACTS";
	public static final String EXTRA_SCHEDULES = ImportFomaProgressActivity.class.getName() + ".EXTRA_SCHEDULES";
	public static final String EXTRA_BOOKMARKS = ImportFomaProgressActivity.class.getName() + ".EXTRA_BOOKMARKS";
	public static final String EXTRA_MAILS = ImportFomaProgressActivity.class.getName() + ".EXTRA_MAILS";
	
	private static final int DIALOG_CONFIRM_CANCEL = 1;
	private static final int DIALOG_NAVIGATE_MAIL_IMPORT = 2;

	/**
	 * Created on the UI thread with the activity, so runnables posted from doInBackground run on
	 * the UI thread and can touch views.
	 */
	private final Handler mHandler = new Handler();

	private FomaImportContext mContext;

	private Button mBtnCancel;
	private Button mBtnClose;
	private TextView mTxtMessage;
	private LinearLayout mLinRowContainer;
	
	/**
	 * One task instance per activity; an AsyncTask can be executed only once, so each activity
	 * instance runs the import once.
	 */
	private final ImporterTask mImportTask = new ImporterTask();

	private MailConverterCallback mMailConverterCallback;
	/**
	 * Incremented by MailConverterCallback during conversion on the background thread and read by
	 * close() on the UI thread.
	 */
	private int mMailsConverted;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_foma_progress);
		findViews();
		mContext = new FomaImportContext(this);
		
		mBtnCancel.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);

		// Kept hidden until the task ends and prepareClose swaps the two buttons.
		mBtnClose.setVisibility(View.INVISIBLE);
		
		Importer[] importers = createImporters();
		for (Importer importer : importers) {
			mLinRowContainer.addView(importer.getProgressUI());
		}
		mImportTask.execute(importers);
	}
	
	private ImportFomaProgressRow createRow(String title) {
		ImportFomaProgressRow row = (ImportFomaProgressRow)getLayoutInflater().inflate(
				R.layout.import_foma_progress_row, mLinRowContainer, false);
		row.setTitle(title);
		return row;
	}

	/**
	 * Disables the button first so a second tap cannot repeat the request, then flags the shared
	 * context before cancelling the task and the running converter.
	 */
	private void cancel() {
		mBtnCancel.setEnabled(false);
		mBtnCancel.setText(R.string.button_canceling);
		mContext.requestCancel();
		mImportTask.cancel();
	}
	
	private void prepareClose() {
		mBtnCancel.setVisibility(View.INVISIBLE);
		mBtnClose.setVisibility(View.VISIBLE);
	}
	
	private void close() {
		// The result is RESULT_CANCELED only when the task was cancelled; otherwise RESULT_OK,
		// even if some importers reported errors.
		setResult(mImportTask.isCancelled() ? RESULT_CANCELED : RESULT_OK);
		
		if (mMailsConverted > 0) {
			showDialog(DIALOG_NAVIGATE_MAIL_IMPORT);
		} else {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			cancel();
			break;
		case R.id.close:
			close();
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Until the close button is visible and enabled, back is always consumed: it opens
				// the confirm dialog only if no cancel was requested yet, so pressing back after
				// cancelling does nothing. Once the close button shows, back behaves like pressing
				// it.
				if (!(mBtnClose.getVisibility() == View.VISIBLE && mBtnClose.isEnabled())) {
					if (!mImportTask.isCancelled() && !mContext.isCancelRequested()) {
						showDialog(DIALOG_CONFIRM_CANCEL);
					}
					return true;
				}
				close();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CONFIRM_CANCEL:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.title_confirm)
			.setMessage(R.string.message_confirm_cancel_import)
			.setPositiveButton(R.string.button_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							cancel();
						}
					})
			.setNegativeButton(R.string.button_no, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).create();
			break;
		case DIALOG_NAVIGATE_MAIL_IMPORT:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.title_information)
			.setMessage(R.string.message_import_mail)
			.setCancelable(false)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			// The dialog is not cancelable, so only the OK button dismisses it, and dismissal
			// finishes the activity; this is the path close() takes when mails were converted.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 連絡先ファイル一覧を返します。
	 * @return 連絡先ファイル一覧
	 */
	@SuppressWarnings("unchecked")
	private Set<File> getContactsDataFiles() {
		return (Set<File>)getIntent().getSerializableExtra(EXTRA_CONTACTS);
	}

	/**
	 * スケジュールファイル一覧を返します。
	 * @return スケジュールファイル一覧
	 */
	@SuppressWarnings("unchecked")
	private Set<File> getSchedulesDataFiles() {
		return (Set<File>)getIntent().getSerializableExtra(EXTRA_SCHEDULES);
	}
	
	/**
	 * ブックマークファイル一覧を返します。
	 * @return ブックマークファイル一覧
	 */
	@SuppressWarnings("unchecked")
	private Set<File> getBookmarksDataFiles() {
		return (Set<File>)getIntent().getSerializableExtra(EXTRA_BOOKMARKS);
	}

	/**
	 * メールファイル一覧を返します。
	 * @return メールファイル一覧
	 */
	@SuppressWarnings("unchecked")
	private Set<File> getMailsDataFiles() {
		return (Set<File>)getIntent().getSerializableExtra(EXTRA_MAILS);
	}
	
	/**
	 * 連絡先の保存先アカウントを返します。
	 * @return 連絡先の保存先アカウント
	 */
	private Account getContactsAccount() {
		String type = getIntent().getStringExtra(EXTRA_CONTACTS_ACCOUNT_TYPE);
		String name = getIntent().getStringExtra(EXTRA_CONTACTS_ACCOUNT_NAME);
		// Both type and name must be non-empty; otherwise null is returned and passed on to the
		// contacts resolver as the target account.
		if (!TextUtils.isEmpty(type) &&!TextUtils.isEmpty(name)) {
			return new Account(name, type);
		} else {
			return null;
		}
	}

	/**
	 * スケジュールの保存先カレンダーを返します。
	 * @return スケジュールの保存先カレンダー
	 */
	private ContentValues getCalendar() {
		return getIntent().getParcelableExtra(EXTRA_CALENDAR);
	}
	
	private Importer[] createImporters() {
		final ArrayList<Importer> importers = new ArrayList<Importer>();
		Set<File> dataFiles;

		// A category is added only when its file set is present and non-empty; the order here
		// (contacts, schedules, bookmarks, mails) is the order the task runs them in.
		dataFiles = getContactsDataFiles();
		if (dataFiles != null && !dataFiles.isEmpty()) {
			ContactsRestorer restorer = RestorerManager.getRestorer(mContext, ContactsRestorer.class);
			restorer.setAccountResolver(new ContactsRestorer.AccountResolver() {
				// The account is read once when the resolver is created, and the original account
				// from the data is ignored, so every imported contact goes to this one account.
				final Account mAccount = getContactsAccount();
				@Override
				public Account resolveAccount(RestoreContext context,
						Account original) {
					return mAccount;
				}
			});

			ImportFomaProgressRow row = createRow(getString(R.string.label_foma_contacts));
			importers.add(new BasicImporter(
					new VCard2BackupDataConverter(mContext, "SHIFT_JIS", row),
					restorer, row, dataFiles));
		}
		
		dataFiles = getSchedulesDataFiles();
		if (dataFiles != null && !dataFiles.isEmpty()) {
			CalendarsRestorer restorer = RestorerManager.getRestorer(mContext, CalendarsRestorer.class);
			restorer.setCalendarResolver(new CalendarsRestorer.CalendarResolver() {
				// Like the contacts resolver, every schedule goes to the single calendar from the
				// intent, whatever calendar ids or accounts the source data names.
				final ContentValues mCalendar = getCalendar();
				@Override
				public ContentValues resolveCalendar(
						RestoreContext context,
						String originalCalendarId,
						String originalSyncAccount,
						String originalSyncAccountType,
						String originalOwnerAccount) {
					return mCalendar;
				}
			});
			
			ImportFomaProgressRow row = createRow(getString(R.string.label_foma_schedules));
			importers.add(new BasicImporter(
					new VCalendar2BackupDataConverter(mContext, "SHIFT_JIS", row),
					restorer, row,
					dataFiles));
		}
		
		dataFiles = getBookmarksDataFiles();
		if (dataFiles != null && !dataFiles.isEmpty()) {
			ImportFomaProgressRow row = createRow(getString(R.string.label_foma_bookmarks));
			importers.add(new BasicImporter(
					new VBookmark2BackupDataConverter(mContext, "SHIFT_JIS", row),
					RestorerManager.getRestorer(mContext, BookmarksRestorer.class), row,
					dataFiles));
		}
		
		dataFiles = getMailsDataFiles();
		if (dataFiles != null && !dataFiles.isEmpty()) {
			ImportFomaProgressRow row = createRow(getString(R.string.label_foma_mails));
			// Mails are only converted, never restored here: the row is told there is no restore
			// phase, and the overrides below skip setting the context callback, restoring and
			// removing the callback. Progress instead flows through MailConverterCallback, which
			// also counts converted entries.
			row.setHasRestoreProcess(false);
			mMailConverterCallback = new MailConverterCallback(row);

			Integer spModeMailVersion = AppUtil.getSpModeMailVersionCode(getApplicationContext());
			Importer importer = new BasicImporter(
					new VMessage2BackupDataConverter(null, "SHIFT-JIS", mMailConverterCallback, spModeMailVersion), 
					null,
					row,
					dataFiles) {

				@Override
				public void start() {
				}

				@Override
				public void loadDataFinished() {
					// With no restore step, loading completion is the row's final state, so it is
					// marked here.
					mRow.finishLoading();
				}

				@Override
				public void restoreLoadedData() throws Exception {
				}
				
				@Override
				public void terminate() {
				}
			};
			importers.add(importer);
		}

		return importers.toArray(new Importer[0]);
	}
	
	private void findViews() {
		mTxtMessage = (TextView)findViewById(R.id.message);
		mLinRowContainer = (LinearLayout)findViewById(R.id.row_container);
		mBtnCancel = (Button)findViewById(R.id.cancel);
		mBtnClose = (Button)findViewById(R.id.close);
	}
	
	private class FomaImportContext extends RestoreContext {
		/**
		 * Loaded from the internal database when the context is constructed in onCreate, and
		 * served unchanged to every restorer.
		 */
		final BackupMetadata mMetadata = BackupMetadata.createFromDatabase(getApplicationContext(), BackupDbOpenHelper.getInstance("internal").getReadableDatabase());
		public FomaImportContext(Context context) {
			super(context);
		}

		@Override
		public SQLiteDatabase getTemporaryDatabase() {
			return BackupDbOpenHelper.getInstance("backupdata").getWritableDatabase();
		}
		
		@Override
		public SQLiteDatabase getInternalDatabase() {
			return null;
		}

		@Override
		public BackupMetadata getMetadata() {
			return mMetadata;
		}

		@Override
		public Long getBackupId() {
			return -99L;
		}
		
		/**
		 * Progress reports from restorers go to the row set here; removeCallback resets to the
		 * null implementation so reports made between importers are dropped.
		 */
		public void setCallback(ProgressCallback callback) {
			mCallback = callback;
		}
		
		public void removeCallback() {
			mCallback = ProgressCallback.NullImpl.instance;
		}

		@Override
		public ZipArchiveAccess getAppSource() {
			return null;
		}

		@Override
		public ZipArchiveAccess getMediaSource() {
			return null;
		}
	}
	
	/**
	 * The task calls these in order start, loadData, loadDataFinished, restoreLoadedData, then
	 * terminate; canceled or error replace the remaining steps, and cancel may be called from
	 * another thread while loadData runs.
	 */
	private interface Importer {
		void start();
		void loadData() throws Exception;
		void loadDataFinished();
		void restoreLoadedData() throws Exception;
		void canceled();
		void cancel();
		void error(Exception e);
		void terminate();
		ProgressRow getProgressUI();
	}
	
	private class BasicImporter implements Importer {
		final V2BackupDataConverter mConverter;
		final Restorer mRestorer;
		final ImportFomaProgressRow mRow;
		final Set<File> mDataFiles;
		
		public BasicImporter(V2BackupDataConverter converter, Restorer restorer,
				ImportFomaProgressRow row, Set<File> dataFiles) {
			mConverter = converter;
			mRestorer = restorer;
			mRow = row;
			mDataFiles = dataFiles;
		}

		@Override
		public ProgressRow getProgressUI() {
			return mRow;
		}

		@Override
		public void start() {
			mContext.setCallback(mRow);
		}

		@Override
		public void loadData() throws Exception {
			long size = 0;
			// Total size is the sum of file lengths, e.g. files of 1000 and 500 bytes give
			// startLoading(1500), so the converter's read callbacks can be shown against it.
			for (File dataFile : mDataFiles) {
				size += dataFile.length();
			}
			mRow.startLoading(size);
			for (File dataFile : mDataFiles) {
				try {
					mConverter.convert(dataFile);
				} catch (Exception e) {
					// A failing file is logged and the loop moves on to the next file; subclasses
					// may rethrow to fail the whole importer instead.
					handleConversionError(dataFile, e);
				}
			}
		}

		protected void handleConversionError(File dataFile, Exception thrown) throws Exception {
			Log.e(tag, String.format("failed to load FOMA data file - %s", dataFile.getAbsolutePath()), thrown);
		}

		@Override
		public void loadDataFinished() {
		}

		@Override
		public void restoreLoadedData() throws Exception {
			mRestorer.restore(mContext);
		}

		@Override
		public void cancel() {
			// Only the converter is told to stop; a restore already in progress is stopped through
			// the context's cancel flag set in cancel().
			mConverter.cancel();
		}

		@Override
		public void canceled() {
			mRow.importCanceled();
		}

		@Override
		public void error(Exception e) {
			mRow.importError();
		}

		@Override
		public void terminate() {
			mContext.removeCallback();
		}

	}
	
	private class ImporterTask extends AsyncTask<Importer, Void, Exception> {
		Importer mCurrentImporter;
		@Override
		protected void onPreExecute() {
			mTxtMessage.setText(R.string.message_importing_foma_data);
		}

		@Override
		protected Exception doInBackground(Importer... importers) {
			try {
				// Clears leftover temporary data before any importer writes into the temporary
				// database.
				new AppDataPackager().deleteTemporary(mContext.getTemporaryDatabase());
				for (Importer importer : importers) {
					mCurrentImporter = importer;
					// Cancellation is checked before start, before loading and before restoring; a
					// skipped importer is marked canceled, and later importers are all marked
					// canceled in turn.
					if (isCancelled()) {
						importer.canceled();
						continue;
					}
					importer.start();
					try {
						if (isCancelled()) {
							importer.canceled();
							continue;
						}
						importer.loadData();
						importer.loadDataFinished();
						if (isCancelled()) {
							importer.canceled();
							continue;
						}
						importer.restoreLoadedData();
					} catch (Exception e) {
						importer.error(e);
					} finally {
						importer.terminate();
					}
				}
			} catch (Exception e) {
				// Reached only for failures outside the per-importer try, such as clearing the
				// temporary data; the remaining importers are then not run.
				return e;
			} finally {
				// Posted in finally so the status message and close button appear whether the loop
				// completed, was cancelled or threw.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isCancelled()) {
							mTxtMessage.setText(R.string.message_foma_data_import_canceled);
						} else {
							mTxtMessage.setText(R.string.message_foma_data_import_finished);
						}
						prepareClose();
					}
				});
			}
			return null;
		}
		
		void cancel() {
			// Runs on a new thread; cancel(false) only sets the cancelled flag without
			// interrupting, and the current converter is then asked to stop so a long file
			// conversion ends early.
			new Thread() {
				@Override
				public void run() {
					ImporterTask.this.cancel(false);
					if (mCurrentImporter != null) {
						mCurrentImporter.cancel();
					}
				}
			}.start();
		}

		@Override
		protected void onPostExecute(Exception result) {
			// AsyncTask calls this only when the task was not cancelled, so an error from a
			// cancelled run is not logged here.
			if (result != null) {
				Log.e(tag, "failed to import FOMA data.", result);
			}
		}

		@Override
		protected void onCancelled() {
			
		}
		
	}

	/**
	 * メール変換の進捗を進捗行へ中継し、変換件数を数える
	 **/
	private class MailConverterCallback implements V2BackupDataConverter.ConverterCallback {

		/**
		 * The wrapped callback is the mail progress row, which receives every event unchanged.
		 */
		final V2BackupDataConverter.ConverterCallback mCallback;
		
		MailConverterCallback(V2BackupDataConverter.ConverterCallback callback) {
			mCallback = callback;
		}
		
		@Override
		public void read(long read) {
			mCallback.read(read);
		}

		@Override
		public void closed() {
			mCallback.closed();
		}

		@Override
		public void entryProcessed() {
			mCallback.entryProcessed();
			// Counted after forwarding; a count above zero makes close() show the mail import
			// dialog before finishing.
			mMailsConverted++;
		}
		
	}
}
