/*
 * Imports FOMA contacts, schedules, bookmarks and mails from file sets passed in the launching
 * intent, with one progress row for each kind of data. onCreate binds the views, creates the
 * shared ImportController, builds one worker for each non-empty file set, adds each worker's row
 * to the container and hands the worker array to ImportProgressTask. Cancel asks both the
 * controller and the task to stop. Once the close button is visible, closing sets RESULT_OK or
 * RESULT_CANCELED, depending on whether the task was cancelled. When pendingMailCount is above
 * zero, a mail notice dialog is shown instead of finishing at once.
 */
package jp.co.milarix.backup.ui.activities.foma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.foma.BookmarkConverter;
import jp.co.milarix.backup.process.foma.ContactsConverter;
import jp.co.milarix.backup.process.foma.MailConverter;
import jp.co.milarix.backup.process.foma.ScheduleConverter;
import jp.co.milarix.backup.process.restorer.BookmarkRestorer;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.StorageUtil;

public class ImportFomaProgressActivity extends CustomBaseActivity implements View.OnClickListener {
    static final String TAG = ImportFomaProgressActivity.class.getSimpleName();

    /**
     * この Intent 中の {@link ContentValues}
     */
    public static final String EXTRA_CALENDAR = ImportFomaProgressActivity.class.getName()
            + ".EXTRA_CALENDAR";

    /**
     * この Intent 中の {@link String}
     */
    public static final String EXTRA_CONTACTS_ACCOUNT_TYPE = ImportFomaProgressActivity.class
            .getName() + ".EXTRA_CONTACTS_ACCOUNT_TYPE";

    /**
     * この Intent 中の {@link String}
     */
    public static final String EXTRA_CONTACTS_ACCOUNT_NAME = ImportFomaProgressActivity.class
            .getName() + ".EXTRA_CONTACTS_ACCOUNT_NAME";

    /**
     * The value is a Serializable Set<File> read by getContactFiles. A missing or empty set means
     * no contacts worker is created; the same rule holds for the three extras below.
     */
    public static final String EXTRA_CONTACTS = ImportFomaProgressActivity.class.getName()
            + ".EXTRA_CONTACTS";

    public static final String EXTRA_SCHEDULES = ImportFomaProgressActivity.class.getName()
            + ".EXTRA_SCHEDULES";

    public static final String EXTRA_BOOKMARKS = ImportFomaProgressActivity.class.getName()
            + ".EXTRA_BOOKMARKS";

    public static final String EXTRA_MAILS = ImportFomaProgressActivity.class.getName()
            + ".EXTRA_MAILS";

    /**
     * メールの進捗を報告する
     */
    private MailProgressReporter mailProcess;

    /**
     * インポートを行うコントローラ
     */
    ImportController importer;

    TextView messageView;

    /**
     * {@link ImportFomaProgressRow} を追加するコンテナ
     */
    private LinearLayout rowContainer;

    private Button cancelButton;

    private Button closeButton;

    /**
     * It is created as a field during construction, so it is bound to the looper of the thread
     * that constructs the activity.
     */
    final Handler handler = new Handler();

    /**
     * 他スレッドで処理を行う Task
     */
    private final ImportProgressTask task = new ImportProgressTask(this);

    /**
     * 0 より大きいとき、閉じる前にメールのダイアログを表示する
     */
    int pendingMailCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.import_foma_progress);

        // This must run before the listeners are set and before createWorkers, because createRow
        // inflates rows into rowContainer.
        bindViews();

        // The controller must exist before createWorkers, since every converter and restorer
        // except the mail ones is built from it.
        importer = new ImportController(this, this);

        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // INVISIBLE keeps the button's layout space. The back-key handling below also treats this
        // hidden state as "import still running".
        closeButton.setVisibility(View.INVISIBLE);

        final ImportTaskBase[] workers = createWorkers();

        // Rows are added in worker order: contacts, schedules, bookmarks, then mails, skipping any
        // kind with no files.
        for (final ImportTaskBase worker : workers) {
            rowContainer.addView(worker.getRow());
        }
        task.execute(workers);
    }

    /**
     * layout に従って表示を作る
     */
    private ImportFomaProgressRow createRow(String description) {
        // attachToRoot is false, so the container's layout params apply but the row is only added
        // later, in onCreate.
        final ImportFomaProgressRow row = (ImportFomaProgressRow) getLayoutInflater().inflate(
                R.layout.import_foma_progress_row, rowContainer, false);
        row.setTitle(description);
        return row;
    }

    /**
     * 処理をキャンセル
     */
    final void cancelImport() {
        // The button is disabled first so a second tap cannot request the cancel again while it is
        // in progress.
        cancelButton.setEnabled(false);
        cancelButton.setText(R.string.button_canceling);
        importer.requestCancel();
        task.abort();
    }

    /**
     * ボタンを閉じるに変更
     */
    final void showCloseButton() {
        cancelButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * 処理の終了に伴って閉じる
     */
    private void closeImport() {
        // The result is set before either branch, so it also holds when the activity finishes
        // later through the mail dialog.
        setResult(task.isCancelled() ? RESULT_CANCELED : RESULT_OK);
        if (pendingMailCount > 0) {
            showDialog(DIALOG_MAIL);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            cancelImport();
            break;
        case R.id.close:
            closeImport();
            break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // While close is hidden or disabled, back acts as a cancel request. The confirm
                // dialog appears only when no cancel is already under way, so a back press after
                // confirming does nothing, and the key is consumed either way.
                if (closeButton.getVisibility() != View.VISIBLE || !closeButton.isEnabled()) {
                    if (!task.isCancelled() && !importer.isCancelRequested()) {
                        showDialog(DIALOG_CANCEL_CONFIRM);
                    }
                    return true;
                }
                // With close visible and enabled, back behaves exactly like tapping close.
                closeImport();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * These are managed dialog ids passed to showDialog and built in onCreateDialog.
     */
    private static final int DIALOG_CANCEL_CONFIRM = 1;

    private static final int DIALOG_MAIL = 2;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_CANCEL_CONFIRM:
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.title_confirm)
                    .setMessage(R.string.message_confirm_cancel_import)
                    .setPositiveButton(R.string.button_yes, new CancelImportYesListener(this))
                    .setNegativeButton(R.string.button_no, new CancelImportNoListener(this))
                    .create();
        case DIALOG_MAIL:
            // The dialog is not cancelable, so back cannot dismiss it; leaving runs through the OK
            // listener and the dismiss listener.
            final Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_information)
                    .setMessage(R.string.message_import_mail).setCancelable(false)
                    .setPositiveButton(R.string.button_ok, new MailDoneOkListener(this)).create();
            dialog.setOnDismissListener(new MailDialogDismissListener(this));
            return dialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    @SuppressWarnings("unchecked")
    private Set<File> getContactFiles() {
        // The cast is unchecked because the extra is only declared Serializable. It returns null
        // when the intent lacks it, which createWorkers checks.
        return (Set<File>) getIntent().getSerializableExtra(EXTRA_CONTACTS);
    }

    @SuppressWarnings("unchecked")
    private Set<File> getScheduleFiles() {
        return (Set<File>) getIntent().getSerializableExtra(EXTRA_SCHEDULES);
    }

    @SuppressWarnings("unchecked")
    private Set<File> getBookmarkFiles() {
        return (Set<File>) getIntent().getSerializableExtra(EXTRA_BOOKMARKS);
    }

    @SuppressWarnings("unchecked")
    private Set<File> getMailFiles() {
        return (Set<File>) getIntent().getSerializableExtra(EXTRA_MAILS);
    }

    /**
     * 連絡先のインポートに使うアカウントを返す
     */
    final com.google.android.a.a_2 getContactsAccount() {
        // Both strings are read from the intent.
        final String type = getIntent().getStringExtra(EXTRA_CONTACTS_ACCOUNT_TYPE);

        final String name = getIntent().getStringExtra(EXTRA_CONTACTS_ACCOUNT_NAME);

        // Either value being null or empty gives null, so a type with an empty name yields no
        // account. Note that the constructor takes the name first, then the type.
        return TextUtils.isEmpty(type) || TextUtils.isEmpty(name) ? null
                : new com.google.android.a.a_2(name, type);
    }

    /**
     * 予定のインポートに使う Calendar row を返す
     */
    final ContentValues getCalendarValues() {
        // Returns null when the intent has no calendar extra.
        return (ContentValues) getIntent().getParcelableExtra(EXTRA_CALENDAR);
    }

    /**
     * インポートを行う処理を、対象のデータごとに作る
     */
    private ImportTaskBase[] createWorkers() {
        List<ImportTaskBase> workers = new ArrayList<ImportTaskBase>();
        final Set<File> contactFiles = getContactFiles();
        // On a device whose Build.MODEL is "SH-12C", contacts are never imported, even when
        // contact files were passed.
        if (!"SH-12C".equals(Build.MODEL) && contactFiles != null && !contactFiles.isEmpty()) {
            final ContactsRestorer restorer = RestorerFactory.create(
                    importer, ContactsRestorer.class);
            // The restorer gets its account through AccountResolverListener, while the schedule
            // restorer below gets its calendar through CalendarResolverListener.
            restorer.setAccountResolver(new AccountResolverListener(this));
            final ImportFomaProgressRow row = createRow(getString(R.string.label_foma_contacts));
            workers.add(new ImportTask(this, new ContactsConverter(importer,
                    "SHIFT_JIS", row), restorer, row, contactFiles));
        }

        final Set<File> scheduleFiles = getScheduleFiles();
        if (scheduleFiles != null && !scheduleFiles.isEmpty()) {
            final Restorer restorer = RestorerFactory.create(importer,
                    Restorer.class);
            restorer.setCalendarResolver(new CalendarResolverListener(this));

            final ImportFomaProgressRow row = createRow(getString(R.string.label_foma_schedules));
            workers.add(new ImportTask(this, new ScheduleConverter(importer,
                    "SHIFT_JIS", row),
                    restorer, row, scheduleFiles));
        }

        final Set<File> bookmarkFiles = getBookmarkFiles();
        if (bookmarkFiles != null && !bookmarkFiles.isEmpty()) {
            final ImportFomaProgressRow row = createRow(getString(R.string.label_foma_bookmarks));
            workers.add(new ImportTask(this,
                    new BookmarkConverter(importer, "SHIFT_JIS",
                            row), RestorerFactory.create(importer,
                            BookmarkRestorer.class), row, bookmarkFiles));
        }

        final Set<File> mailFiles = getMailFiles();
        if (mailFiles != null && !mailFiles.isEmpty()) {
            final ImportFomaProgressRow row = createRow(getString(R.string.label_foma_mails));
            // The mail row has no restore step, so its completion is signalled from
            // onConvertFinished and its result shows the converted count.
            row.setHasRestoreProcess(false);
            mailProcess = new MailProgressReporter(this, row);
            // The target year from StorageUtil goes to MailConverter. The mail worker gets a null
            // controller for the converter and a null restorer.
            final Integer targetYear = StorageUtil.getTargetYear(getApplicationContext());
            workers.add(new MailImportTask(this, new MailConverter(null,
                    "SHIFT-JIS", mailProcess, targetYear), null, row, mailFiles));
        }
        // The array may be empty when no set has files; its order matches the rows added in
        // onCreate.
        return workers.toArray(new ImportTaskBase[0]);
    }

    /**
     * UI の入れ物を取得する
     */
    private void bindViews() {
        messageView = (TextView) findViewById(R.id.message);
        rowContainer = (LinearLayout) findViewById(R.id.row_container);
        cancelButton = (Button) findViewById(R.id.cancel);
        closeButton = (Button) findViewById(R.id.close);
    }
}
