/*
 * Guides the user through importing detected backup data into the phone, either all four kinds at
 * once or one kind at a time. On start, a background task detects contacts, schedules, bookmarks
 * and mails, stores each result on its button as an ImportRequest, and enables the buttons that
 * have files. A click starts a fresh intent for ImportFomaProgressActivity. A chain of selection
 * screens (files, then a phone account and/or a calendar) then adds extras to that intent in
 * onActivityResult, with each step chosen by the last clicked button. The chain ends in a
 * confirmation dialog that launches the progress screen, and a successful import closes this one.
 * The intent and the clicked button survive recreation through the saved state.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.process.foma.FomaDataDetector;
import jp.co.milarix.backup.process.foma.FomaDataFiles;

public class ImportFomaActivity extends AbstractActivity implements
        View.OnClickListener {
    private static final String tag = ImportFomaActivity.class
            .getSimpleName();

    /**
     * These are request codes for startActivityForResult. The dialog ids below are a separate
     * numbering, so the equal values do not clash.
     */
    private static final int REQUEST_PROGRESS = 1;
    private static final int REQUEST_ACCOUNT = 2;
    private static final int REQUEST_CALENDAR = 3;
    private static final int REQUEST_FILE = 4;

    private static final int DIALOG_DETECTING = 1;
    private static final int DIALOG_START_IMPORT = 2;
    private static final int DIALOG_CALENDAR_NOT_FOUND = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_foma);
        findViews();

        mBtnImportAll.setOnClickListener(this);
        mBtnImportContacts.setOnClickListener(this);
        mBtnImportSchedules.setOnClickListener(this);
        mBtnImportBookmarks.setOnClickListener(this);
        mBtnImportMails.setOnClickListener(this);
        // A selection screen may answer a recreated activity, so the flow state is restored.
        if (savedInstanceState != null) {
            mIntentForImport = savedInstanceState.getParcelable("intent_for_import");
            // A missing key gives View.NO_ID, for which findViewById returns null. Button tags are
            // not saved; they are refilled by the detection started below.
            mLatestClicked = findViewById(savedInstanceState.getInt("latest_clicked", View.NO_ID));
        }

        // Detection runs on every creation, including after rotation. It tags each button before
        // onPostExecute reads those tags.
        new DetectFomaTask().execute((Void[]) null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("intent_for_import", mIntentForImport);
        if (mLatestClicked != null) {
            outState.putInt("latest_clicked", mLatestClicked.getId());
        }
    }

    private void findViews() {
        mBtnImportAll = (Button) findViewById(R.id.foma_import_all);
        mBtnImportContacts = (Button) findViewById(R.id.foma_import_contacts);
        mBtnImportSchedules = (Button) findViewById(R.id.foma_import_schedules);
        mBtnImportBookmarks = (Button) findViewById(R.id.foma_import_bookmarks);
        mBtnImportMails = (Button) findViewById(R.id.foma_import_mails);
        mTxtMessageImportAll = (TextView) findViewById(R.id.message_import_all);

        // The import-all button is left out because it carries no ImportRequest tag, and both
        // importAll and onPostExecute read the tags of these four buttons.
        mIndividualButtons = new Button[] { mBtnImportContacts,
                mBtnImportSchedules, mBtnImportBookmarks, mBtnImportMails };
    }

    /**
     * showDialog caches the dialog built for each id. The listeners therefore read
     * mIntentForImport when clicked instead of capturing it, so a cached confirm dialog still
     * launches the latest intent.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog created = null;
        switch (id) {
        case DIALOG_DETECTING:
            ProgressDialog progress = new ProgressDialog(this);
            created = progress;
            // The dialog cannot be cancelled, so the user waits on it until onPostExecute
            // dismisses it.
            progress.setCancelable(false);
            progress.setTitle(R.string.title_searching_foma_data);
            progress.setMessage(getString(R.string.message_wait));
            break;

        case DIALOG_START_IMPORT:
            if (mIntentForImport != null) {
                created = new AlertDialog.Builder(this)
                        .setTitle(R.string.title_confirm)
                        .setMessage(R.string.message_start_import)
                        .setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // The progress screen answers with REQUEST_PROGRESS, and a
                                        // RESULT_OK there closes this activity.
                                        startActivityForResult(
                                                mIntentForImport, REQUEST_PROGRESS);
                                    }
                                })
                        .setNegativeButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            }
            // without an import intent, falls through to the calendar-not-found dialog

        case DIALOG_CALENDAR_NOT_FOUND:
            created = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_confirm)
                    .setMessage(R.string.message_import_calendar_not_found)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    // This goes ahead without a calendar: the confirm dialog
                                    // starts the import with no EXTRA_CALENDAR in the intent.
                                    showDialog(DIALOG_START_IMPORT);
                                }
                            })
                    .setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create();
            break;

        default:
            created = super.onCreateDialog(id);
            break;
        }
        return created;
    }

    private Button mBtnImportAll;
    private Button mBtnImportContacts;
    private Button mBtnImportSchedules;
    private Button mBtnImportBookmarks;
    private Button mBtnImportMails;
    private TextView mTxtMessageImportAll;
    private Button[] mIndividualButtons;
    /**
     * The intent is built anew on each click and filled step by step in onActivityResult. Only the
     * confirm dialog sends it.
     */
    private Intent mIntentForImport;

    @Override
    public void onClick(View v) {
        // Replacing the intent here drops any extras left over from an earlier, unfinished choice.
        mIntentForImport = createIntentForImport();
        mLatestClicked = v;
        switch (v.getId()) {
        case R.id.foma_import_contacts:
        case R.id.foma_import_schedules:
        case R.id.foma_import_bookmarks:
        case R.id.foma_import_mails:
            startSelectFile((Button) v);
            break;
        case R.id.foma_import_all:
            importAll();
            break;
        }
    }

    private void importAll() {
        // DetectFomaTask set each button's tag. The LUMPS files for all four kinds go into the
        // intent, copied into HashSets so they can be put as Serializable extras.
        for (Button button : mIndividualButtons) {
            ImportRequest request = (ImportRequest) button.getTag();
            mIntentForImport.putExtra(request.extraKey, new HashSet<File>(
                    request.dataFiles
                            .getFiles(FomaDataFiles.FomaBackupType.LUMPS)));
        }
        // Account selection is only offered from API level 5 (ECLAIR). On older systems, contacts
        // go in without an account and the flow continues straight to the calendar.
        if (Build.VERSION_CODES.ECLAIR <= Build.VERSION.SDK_INT) {
            startSelectAccount();
        } else {
            startSelectCalendar();
        }
    }

    /**
     * This field decides, in onActivityResult, which extra a file selection fills and whether the
     * account step leads on to the calendar or to confirmation.
     */
    private View mLatestClicked;

    private Intent createIntentForImport() {
        return new Intent(this, ImportFomaProgressActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_FILE:
            if (resultCode == RESULT_OK) {
                // The selection screen returns its files as a Set. Copying them into a HashSet
                // gives a Serializable type for the import intent.
                @SuppressWarnings("unchecked")
                HashSet<File> selections = new HashSet<File>(
                        (Set<File>) data
                                .getSerializableExtra(SelectFomaDataActivity.EXTRA_SELECTED_FILES));

                // mLatestClicked is the button whose file screen is answering. After recreation it
                // was restored from the saved id.
                switch (mLatestClicked.getId()) {
                case R.id.foma_import_bookmarks:
                    mIntentForImport.putExtra(
                            ImportFomaProgressActivity.EXTRA_BOOKMARKS,
                            selections);
                    showDialog(DIALOG_START_IMPORT);
                    break;
                case R.id.foma_import_mails:
                    mIntentForImport.putExtra(
                            ImportFomaProgressActivity.EXTRA_MAILS, selections);
                    showDialog(DIALOG_START_IMPORT);
                    break;
                case R.id.foma_import_contacts:
                    mIntentForImport.putExtra(
                            ImportFomaProgressActivity.EXTRA_CONTACTS,
                            selections);
                    // Contacts also need a target account on API 5 and later. Bookmarks and mails
                    // need nothing more, and schedules always need a calendar.
                    if (Build.VERSION_CODES.ECLAIR <= Build.VERSION.SDK_INT) {
                        startSelectAccount();
                    } else {
                        showDialog(DIALOG_START_IMPORT);
                    }
                    break;
                case R.id.foma_import_schedules:
                    mIntentForImport.putExtra(
                            ImportFomaProgressActivity.EXTRA_SCHEDULES,
                            selections);
                    startSelectCalendar();
                    break;
                }
            }
            break;
        case REQUEST_ACCOUNT:
            if (resultCode == RESULT_OK) {
                mIntentForImport.putExtra(
                        ImportFomaProgressActivity.EXTRA_CONTACTS_ACCOUNT_TYPE,
                        data.getStringExtra(SelectPhoneAccountActivity.EXTRA_SELECTED_ACCOUNT_TYPE));
                mIntentForImport.putExtra(
                		ImportFomaProgressActivity.EXTRA_CONTACTS_ACCOUNT_NAME,
                		data.getStringExtra(SelectPhoneAccountActivity.EXTRA_SELECTED_ACCOUNT_NAME));
                // For import-all, the account step comes first and the calendar follows. For a
                // single contacts import, the account is the last step.
                if (mLatestClicked == mBtnImportAll) {
                    startSelectCalendar();
                } else {
                    showDialog(DIALOG_START_IMPORT);
                }
            }
            break;
        case REQUEST_CALENDAR:
            if (resultCode == RESULT_OK) {
                Parcelable selected = data
                        .getParcelableExtra(SelectCalendarActivity.EXTRA_SELECTED_CALENDAR);
                // A null calendar leads to a dialog whose OK still proceeds to confirmation,
                // without a calendar.
                if (selected != null) {
                    mIntentForImport.putExtra(
                            ImportFomaProgressActivity.EXTRA_CALENDAR,
                            selected);
                    showDialog(DIALOG_START_IMPORT);
                } else {
                    showDialog(DIALOG_CALENDAR_NOT_FOUND);
                }
            }
            break;
        case REQUEST_PROGRESS:
            // Any other result leaves this screen open so the user can choose again.
            if (resultCode == RESULT_OK) {
                finish();
            }
            break;
        }
    }

    /**
     * This is stored as a button's tag: the extra key it fills in the import intent, and the files
     * detected for that kind.
     */
    private class ImportRequest {
        final String extraKey;
        final FomaDataFiles dataFiles;

        public ImportRequest(String extraKey, FomaDataFiles dataFiles) {
            this.extraKey = extraKey;
            this.dataFiles = dataFiles;
        }
    }

    private void startSelectFile(Button trigger) {
        ImportRequest request = (ImportRequest) trigger.getTag();
        Intent intent = new Intent(this, SelectFomaDataActivity.class);
        // The selection screen receives the whole detected set and answers with the chosen subset
        // under EXTRA_SELECTED_FILES.
        intent.putExtra(SelectFomaDataActivity.EXTRA_FILES,
                request.dataFiles);
        startActivityForResult(intent, REQUEST_FILE);
    }

    private void startSelectCalendar() {
        Intent intent = new Intent(this, SelectCalendarActivity.class);
        intent.putExtra(SelectCalendarActivity.EXTRA_MESSAGE,
                getString(R.string.message_select_calendar_for_schedules));
        startActivityForResult(intent, REQUEST_CALENDAR);
    }

    private void startSelectAccount() {
        Intent intent = new Intent(this, SelectPhoneAccountActivity.class);
        intent.putExtra(SelectPhoneAccountActivity.EXTRA_MESSAGE,
                getString(R.string.message_select_account_for_contacts));
        startActivityForResult(intent, REQUEST_ACCOUNT);
    }

    private class DetectFomaTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_DETECTING);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The detector uses the application context. The four detect calls run one after
            // another off the main thread.
            FomaDataDetector detector = new FomaDataDetector(
                    getApplicationContext());
            FomaDataFiles files;

            files = detector.detectContacts(false);
            mBtnImportContacts.setTag(new ImportRequest(
                    ImportFomaProgressActivity.EXTRA_CONTACTS, files));

            files = detector.detectSchedules(false);
            mBtnImportSchedules.setTag(new ImportRequest(
                    ImportFomaProgressActivity.EXTRA_SCHEDULES, files));

            files = detector.detectBookmarks(false);
            mBtnImportBookmarks.setTag(new ImportRequest(
                    ImportFomaProgressActivity.EXTRA_BOOKMARKS, files));

            files = detector.detectMails(false);
            mBtnImportMails.setTag(new ImportRequest(
                    ImportFomaProgressActivity.EXTRA_MAILS, files));

            // An empty or null label means nothing was found for the bulk import, and
            // onPostExecute then disables the import-all button.
            return detector.generateDetectionLabel(FomaDataFiles.FomaBackupType.LUMPS);
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen destroyed meanwhile (turned) has dropped its managed dialogs, so
            // dismissDialog would throw; its new instance runs a detection of its own.
            if (isDestroyed()) {
                return;
            }
            if (TextUtils.isEmpty(result)) {
                mBtnImportAll.setEnabled(false);
                mTxtMessageImportAll.setText(R.string.label_not_detected);
            } else {
                mBtnImportAll.setEnabled(true);
                mTxtMessageImportAll.setText(getString(
                        R.string.label_foma_import_all, result));
            }

            // Each individual button is enabled only if its kind has files, whether or not the
            // bulk label was empty.
            for (Button it : mIndividualButtons) {
                ImportRequest request = (ImportRequest) it
                        .getTag();
                it.setEnabled(request.dataFiles.hasAnyFiles());
            }

            // The progress dialog is dismissed last, after every button's state has been set.
            dismissDialog(DIALOG_DETECTING);
        }
    }
}
