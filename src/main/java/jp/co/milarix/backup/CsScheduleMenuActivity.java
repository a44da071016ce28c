/*
 * Lets the user set up, view or cancel the automatic scheduled backup, which is kept as a schedule
 * row in t_backup_schedule that points at one t_backup record and its selection rows. When a
 * schedule is already saved, onCreate only loads it and shows it with the edit buttons turned off.
 * With no schedule, or after cancel, an optional media scan runs first. afterMediaScanProcess then
 * deletes the other schedule-flagged backups and builds a new record on a background task, merging
 * the previous selections when a previous backup is known. Confirming can pass through consent,
 * index-account setup, online-storage authentication and a Wi-Fi warning, each returning through
 * onActivityResult. It ends in updateBackupFileName and save, which store the schedule and start
 * ScheduleService.
 */
package jp.co.milarix.backup;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import jp.co.milarix.backup.api.GoogleDocsApi;
import jp.co.milarix.backup.api.SugarSyncApi;
import jp.co.milarix.backup.columns.BackupAccountColumns;
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupGroupStateColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupScheduleColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.plugin.PluginManager;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.CountableExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MediaExtractor;
import jp.co.milarix.backup.process.extractor.MmsExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserAppDataExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.StringUtil;
import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.ui.activities.CommonCloudCertificationActivity;
import jp.co.milarix.backup.ui.activities.custom.CsIndexAccountSettingDialogActivity;
import jp.co.milarix.backup.ui.activities.ConsentAgreementActivity;
import jp.co.milarix.backup.ui.activities.custom.CsStorageSelectionDialogActivity;

/**
 * おまかせバックアップ メニュー画面
 *
 */
public class CsScheduleMenuActivity extends BaseCustomModeActivity {

    private static final String TAG = "CsScheduleMenuActivity";

    /**
     * Bundle key for the value a message dialog shows: the rejected character for dialog 12, and
     * the rejected or existing file name for dialogs 13 and 14. onCreateMessageDialog reads it
     * back with the matching getter, a char for 12 and a string for the others.
     */
    private static final String KEY_DIALOG_PARAM = "dialog_param";

    /**
     * Placeholder put into both password fields when a password is already held, so the real
     * password is never placed in the dialog. Focusing a field or pressing the reset button clears
     * the placeholder and lets the user type a new password.
     */
    private static final String DUMMY_PASSWORD = "password";

    /** バックアップタイプ */
    private final Integer mBackupType = 2;

    /** バックアップ先名 */
    private TextView mTxtStorageName;

    /** データベース ヘルパー */
    private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");

    // メンバ変数ここから---------------------------------------------------------------------------------------
    /** バックアップID */
    private Long mBackupId;
    /** 前回バックアップID */
    private Long mPrevBackupId;
    /** 新規バックアップID */
    private Long mNewBackupId;
    private Long mPrefBackupId;
    /** バックアップイベントID */
    private Long mBackupEventId;
    /** 前回バックアップ先メディア種別 */
    private int mPrevStorageType;
    /** 開始日時 */
    private Long mDtStart;
    /** 開催頻度 */
    private int mFreq;
    /** 週間設定 */
    private int[] mDaysOfWeek;
    /** ファイル名 */
    private String mFileName;

    /** 繰り返し設定オブジェクト */
    private EventRecurrence mEventRecurrence;

    // メンバ変数ここまで---------------------------------------------------------------------------------------
    private TextView mTxtTarget;
    private TextView mTxtIntervalAndTimeOfDayName;
    private TextView mTxtFileName;
    private TextView mTxtPasswordStatus;
    /**
     * The five row buttons that showDisplay enables only while no schedule is saved. Once a
     * schedule exists they are turned off, so the only change left is to cancel it.
     */
    private Button mBtnStorage;
    private Button mBtnItem;
    private Button mBtnTimeSpan;
    private Button mBtnPassword;
    private Button mBtnFileName;
    private Button mBtnCancel;

    /** アクティブウィンドウフラグ */
    private boolean mIsActiveWindow;

    /** ResourceHelper */
    private ResourceHelper mResourceHelper;

    /** バックアップ先メディア種別 */
    private int mStorageType;
    /**
     * Created together with the activity on the main thread. Worker threads that wait for
     * mIsActiveWindow post AsyncTask starts and dialog displays through it, because those must run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();
    /** パスワード */
    private String mPassword;

    /**
     * One receiver reused for every scan. startScanMedia stores the continuation in it and
     * registers it. It unregisters itself when the scan finishes, and onPause also unregisters it.
     */
    private MyReceiver mScanFinishReceiver = new MyReceiver();

    /**
     * Spinner created by MyReceiver when the scanner starts. afterMediaScanProcess closes it when
     * it is still showing.
     */
    private JSDialogFragment mMediaScanningDialog = null;

    private Button mBtnback;
    private Button mBtnDecision;

    /**
     * Shared by the three backup-info tasks, and each one creates it only while it is null. The
     * spinner opened by CreateBackupInfoFromPrevTask therefore stays up through
     * MergePrevSelectionTask, which closes it and resets the field to null.
     */
    private JSDialogFragment mProgressDialog = null;
    /**
     * True while the password fields hold DUMMY_PASSWORD rather than typed text. While it is true,
     * the decide button clears the fields instead of accepting a password.
     */
    private boolean mIsShownDummyPassword;

    /**
     * Wires each menu row and the bottom buttons, then reads the saved schedule. When a schedule
     * exists, the screen shows it as it is. Otherwise the stored settings are rebuilt into a fresh
     * backup record after the optional media scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_schedule_menu);

        mResourceHelper = new ResourceHelper(mContext);

        // Each menu row is an included layout whose title, message and button children are found
        // by tag rather than by id, so every row layout must carry these three tags.
        View vwStorage = findViewById(R.id.menu_item_storage);
        TextView txtStorageTitle =  (TextView)vwStorage.findViewWithTag("title");
        mTxtStorageName =  (TextView)vwStorage.findViewWithTag("message");
        mBtnStorage = (Button) vwStorage.findViewWithTag("button");
        txtStorageTitle.setText(R.string.word_storage);
        mBtnStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination picker receives the current type and returns the chosen one
                // under storage_type with request code 2. That result rebuilds the backup info for
                // the new destination.
                Intent intent = new Intent(mContext, CsStorageSelectionDialogActivity.class);
                intent.putExtra("key_mode", "schedule");
                intent.putExtra("storage_type", mStorageType);
                startActivityForResult(intent, 2);
            }
        });

        View vwTarget = findViewById(R.id.menu_item_target);
        TextView txtTargetTitle = (TextView)vwTarget.findViewWithTag("title");
        mTxtTarget = (TextView)vwTarget.findViewWithTag("message");
        mBtnItem = (Button) vwTarget.findViewWithTag("button");
        txtTargetTitle.setText(R.string.word_target);
        mBtnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target picker edits the selection rows of mBackupId. Request code 3 only
                // redraws the screen afterwards, because the rows are already changed in the
                // database.
                Intent intent = new Intent(mContext, CsBackupSelectionDialogActivity.class);
                intent.putExtra("key_mode", "schedule");
                intent.putExtra("backup_id", mBackupId);
                startActivityForResult(intent, 3);
            }
        });

        View vwIntervalAndTimeOfDay = findViewById(R.id.menu_item_interval_and_time_of_day);
        TextView txtIntervalAndTimeOfDayTitle = (TextView)vwIntervalAndTimeOfDay.findViewWithTag("title");
        mTxtIntervalAndTimeOfDayName = (TextView)vwIntervalAndTimeOfDay.findViewWithTag("message");
        mBtnTimeSpan = (Button) vwIntervalAndTimeOfDay.findViewWithTag("button");
        txtIntervalAndTimeOfDayTitle.setText(R.string.label_interval_and_time_of_day);
        mBtnTimeSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Splits mDtStart into hour, minute and day of month for the interval dialog. The
                // answer comes back on request code 7 and is merged into the same date.
                Time time = new Time();

                time.set(mDtStart);

                Intent intent = new Intent(mContext,CsIntervalTimeSettingDialogActivity.class);

                intent.putExtra("CsIntervalTimeSettingDialogActivity.extra.FREQE",mFreq);
                // Hour and minute are sent as strings and parsed back with Integer.parseInt in
                // onActivityResult. The dialog must therefore return them as numeric strings, or
                // the parse throws.
                intent.putExtra("CsIntervalTimeSettingDialogActivity.extra.HOUR",String.valueOf(time.hour));
                intent.putExtra("CsIntervalTimeSettingDialogActivity.extra.MINUTE",String.valueOf(time.minute));
                intent.putExtra("CsIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK",mDaysOfWeek);
                intent.putExtra("CsIntervalTimeSettingDialogActivity.extra.MONTH_DAY",time.monthDay);

                startActivityForResult(intent, 7);

            }
        });

        View vwPassword = findViewById(R.id.menu_item_password);
        TextView txtPasswordTitle = (TextView)vwPassword.findViewWithTag("title");
        mTxtPasswordStatus = (TextView)vwPassword.findViewWithTag("message");
        mTxtPasswordStatus.setText(R.string.label_password_not_input);
        mBtnPassword = (Button) vwPassword.findViewWithTag("button");
        txtPasswordTitle.setText(R.string.word_passwd);
        mBtnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputPasswordDialog();
            }
        });
        View vwFileName = findViewById(R.id.menu_item_filename);
        TextView txtFileNameTitle = (TextView)vwFileName.findViewWithTag("title");
        mBtnFileName = (Button) vwFileName.findViewWithTag("button");
        mTxtFileName = (TextView)vwFileName.findViewWithTag("message");
        // Default file name. loadSavedBackupSetting overwrites it when a previous backup exists,
        // and so does the file name dialog.
        mFileName = getString(R.string.word_schedule);
        txtFileNameTitle.setText(getString(R.string.word_filename));
        mBtnFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputFileNameDialog();
            }
        });

        mBtnback = (Button) findViewById(R.id.btn_back);
        mBtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnDecision = (Button) findViewById(R.id.btn_setting);
        mBtnDecision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // With the history server preference on there is no consent step. Online storage
                // goes to the authentication task, and any other storage saves at once and returns
                // RESULT_OK.
                if (isUseHistoryServer()) {
                    if (AppUtil.isOnlineStorageType(mStorageType)) {
                        // Authenticate
                        OnlineStorageAuthenticateConfirmTask task =
                                new OnlineStorageAuthenticateConfirmTask();
                        task.execute(new Void[] {null});
                    } else {
                        updateBackupFileName();
                        save();
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // Without the history server, consent is asked once: on the first confirm
                    // while no index account type exists. The first_backp flag is cleared before
                    // the screen starts, so backing out of it does not bring it back. Consent
                    // returns on request code 5.
                    SharedPreferences pref = Util.getPref(mContext);

                    if (pref.getBoolean("first_backp", true) &&
                            (null == AppUtil.getCurrentIndexAccountType(mContext))) {
                        pref.edit().putBoolean("first_backp", false).commit();
                        // Consent Agreement
                        Intent intent = new Intent(mContext, ConsentAgreementActivity.class);
                        intent.addFlags(541196288);
                        intent.putExtra("type", "history_server");
                        startActivityForResult(intent, 5);
                    } else if (AppUtil.isOnlineStorageType(mStorageType)) {
                        // Authenticate
                        OnlineStorageAuthenticateConfirmTask task =
                                new OnlineStorageAuthenticateConfirmTask();
                        task.execute(new Void[] {null});
                    } else {
                        updateBackupFileName();
                        save();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });

        // Cancel deletes the saved schedule and its password, then runs the same scan-and-rebuild
        // path as a fresh start. The screen then comes back in edit mode with a new backup record.
        mBtnCancel = (Button) findViewById(R.id.btn_reset);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancel();
                startScanMedia(new Runnable() {
                    @Override
                    public void run() {
                        afterMediaScanProcess();
                    }
                });
            }
        });

        // mPrevBackupId starts at the -1 sentinel. loadBackupSchedule replaces it with the
        // schedule's backup id only when a schedule row is found, so -1 afterwards means no saved
        // schedule.
        mBackupEventId = getSavedBackupEventId();
        mPrevBackupId = Long.valueOf(-1);

        // 設定済みバックアップスケジュール
        loadBackupSchedule();
        // No saved schedule: the destination starts as storage type 1, and new backup info is
        // built after the optional media scan.
        if (mPrevBackupId == -1) {

            // 必ず最新情報から取得する。
            mStorageType = 1;

            startScanMedia(new Runnable() {
                @Override
                public void run() {
                    afterMediaScanProcess();
                }
            });
        } else {
            // 前回バックアップの保存設定情報
            loadSavedBackupSetting();

            // 設定済みバックアップスケジュール
            loadBackupSchedule();
            // A saved schedule is only displayed. No backup-info task runs here, so mBackupId
            // stays null, and showDisplay labels the targets from mPrevBackupId.
            mStorageType = mPrevStorageType;
            showDisplay();
        }
    }

    /**
     * Refreshes all row texts and switches between two modes. Edit mode applies while no schedule
     * id is held: edits are enabled, decide is shown and cancel hidden, the password status comes
     * from mPassword, and the targets come from mBackupId. Display mode turns edits off, shows
     * only cancel, and takes the password status from the stored schedule password and the targets
     * from mPrevBackupId.
     */
    private void showDisplay() {
        mTxtStorageName.setText(mResourceHelper.getStorageTypeName(mStorageType));
        setTxtIntervalAndTimeOfDayName();
        mTxtFileName.setText(mFileName);
        if(mBackupEventId == null) {
            mBtnStorage.setEnabled(true);
            mBtnItem.setEnabled(true);
            mBtnTimeSpan.setEnabled(true);
            mBtnPassword.setEnabled(true);
            mBtnFileName.setEnabled(true);
            mBtnDecision.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.GONE);
            if(StringUtil.isEmpty(mPassword)) {
                mTxtPasswordStatus.setText(R.string.label_password_not_input);
            } else {
                mTxtPasswordStatus.setText(R.string.label_password_already_input);
            }

            mTxtTarget.setText(getSelectedGroupLabel(mBackupId));

        } else {
            mBtnStorage.setEnabled(false);
            mBtnItem.setEnabled(false);
            mBtnTimeSpan.setEnabled(false);
            mBtnPassword.setEnabled(false);
            mBtnFileName.setEnabled(false);
            mBtnDecision.setVisibility(View.GONE);
            mBtnCancel.setVisibility(View.VISIBLE);
            if(StringUtil.isEmpty(AppUtil.getSchedulePassword(mContext))) {
                mTxtPasswordStatus.setText(R.string.label_password_not_input);
            } else {
                mTxtPasswordStatus.setText(R.string.label_password_already_input);
            }
            mTxtTarget.setText(getSelectedGroupLabel(mPrevBackupId));
        }
    }

    /**
     * 保存済みバックアップイベントIDを取得する
     * @return
     */
    private Long getSavedBackupEventId() {
        Long rtn = null;

        Bundle extras = getIntent().getExtras();
        // An id passed in the intent under backupEventId wins. Otherwise t_backup_schedule is
        // queried ordered by _ID with limit 1, so the lowest id is taken when several rows exist.
        // The result is null when the table is empty.
        if (extras != null && extras.containsKey("backupEventId")) {
            rtn = extras.getLong("backupEventId");
        } else {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            final String[] PROJECTION = {
                    BackupScheduleColumns._ID.name
            };

            Cursor c;
            c = db.query("t_backup_schedule",
                    PROJECTION, null, null, null, null, BackupScheduleColumns._ID.name, "1");
            try {
                if (c.moveToFirst()) {

                    // バックアップイベントIDを取得
                    rtn = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return rtn;
    }

    /**
     * メディアスキャン後の処理
     */
    private void afterMediaScanProcess() {
        // Runs after the media scan, or through a posted runnable when scanning is off. It
        // re-reads the schedule to refresh mPrevBackupId, then calls deleteOld. deleteOld keeps
        // only the backup whose id is mPrevBackupId, so this order matters: with -1, every
        // schedule-flagged backup is removed before a new one is built.
        mBackupEventId = getSavedBackupEventId();
        mPrevBackupId = Long.valueOf(-1);
        // 設定済みバックアップスケジュールの情報を取得
        loadBackupSchedule();

        // 前回データ以外のスケジュール用データを削除
        deleteOld();

        if (mMediaScanningDialog != null && mMediaScanningDialog.getDialog() != null) {
            mMediaScanningDialog.onDismiss(mMediaScanningDialog.getDialog());
        }

        // Rebuilding from the previous backup needs both a previous backup id and a previous
        // storage type other than 0, which is the int field's default before any load. Otherwise a
        // new record is built for storage type 1.
        if ((mPrevBackupId != -1) && (mPrevStorageType != 0)) {
            // 前回バックアップの保存設定情報
            loadSavedBackupSetting();
            mStorageType = mPrevStorageType;

            CreateBackupInfoFromPrevTask task = new CreateBackupInfoFromPrevTask();
            // The true argument reaches createBackupInfo as mediaFile. It makes createBackupInfo
            // enumerate external images, audio and video from the media store.
            task.execute(true);
        } else {
            mStorageType = 1;

            CreateBackupInfoTask task = new CreateBackupInfoTask();
            task.execute(true);
        }
    }

    /**
     * Dispatches on the request codes this screen uses: 2 storage, 3 targets, 7 interval, 5
     * consent, 13 index account and 12 cloud certification. Codes 5, 13 and 12 continue the
     * confirm chain started by the decide button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {

        case 2:
            if (resultCode == RESULT_OK) {
                // 古いバックアップのデータは削除する
                deleteOld();

                // deleteOld has just removed the schedule backups other than mPrevBackupId. A
                // missing storage_type extra gives 0.
                mStorageType = data.getIntExtra("storage_type", 0);

                if(mPrevBackupId == -1) {

                    // バックアップ情報作成
                    final CreateBackupInfoTask task = new CreateBackupInfoTask();
                    // This result can arrive before onResume sets mIsActiveWindow, so a worker
                    // thread polls every 100 ms until the window is active. It then posts execute
                    // to the main handler, keeping the AsyncTask start and its progress dialog on
                    // the UI thread of a resumed activity.
                    Thread th = new Thread() {
                       @Override
                       public void run() {
                           while (!mIsActiveWindow) {
                               try {
                                   Thread.sleep(100);
                               } catch (InterruptedException e) {
                                   // do nothing.
                               }
                           }
                           mHandler.post(new Runnable() {
                               @Override
                               public void run() {
                                   task.execute(true);
                               }
                           });
                       }
                    };
                    th.start();
                } else {
                    // The new destination is also written into mPrevStorageType, because
                    // CreateBackupInfoFromPrevTask builds the record from that field rather than
                    // from mStorageType.
                    mPrevStorageType = mStorageType;

                    // バックアップ情報作成
                    final CreateBackupInfoFromPrevTask task = new CreateBackupInfoFromPrevTask();
                    Thread th = new Thread() {
                       @Override
                       public void run() {
                           while (!mIsActiveWindow) {
                               try {
                                   Thread.sleep(100);
                               } catch (InterruptedException e) {
                                   // do nothing.
                               }
                           }
                           mHandler.post(new Runnable() {
                               @Override
                               public void run() {
                                   task.execute(true);
                               }
                           });
                       }
                    };
                    th.start();
                }
            }
            break;

        case 3:

            if (resultCode == RESULT_OK) {
               showDisplay();
            }

            break;

        case 7:
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                // Frequency and weekdays are taken as returned. The hour, minute and day of month
                // are written into mDtStart's own year and month. Example: mDtStart at 3:15 on the
                // 10th, with results 2, 30 and 28, becomes 2:30 on the 28th of the same month.
                mFreq = extras.getInt("CsIntervalTimeSettingDialogActivity.extra.FREQE");
                mDaysOfWeek = extras.getIntArray("CsIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK");

                Time time = new Time();
                time.set(mDtStart);
                time.hour = Integer.parseInt(extras.getString("CsIntervalTimeSettingDialogActivity.extra.HOUR"));
                time.minute =Integer.parseInt(extras.getString("CsIntervalTimeSettingDialogActivity.extra.MINUTE"));
                time.monthDay = extras.getInt("CsIntervalTimeSettingDialogActivity.extra.MONTH_DAY");
                mDtStart = time.toMillis(false);

                setTxtIntervalAndTimeOfDayName();
            }

            break;
        case 5:
            // Consent accepted: the index account setting comes next on request code 13. Any other
            // result continues confirming without it, authenticating online storage or saving
            // other storage at once.
            if (RESULT_OK == resultCode) {
                // IndexServerAccountSetting
                Intent intent = new Intent(mContext, CsIndexAccountSettingDialogActivity.class);
                startActivityForResult(intent, 13);
            } else {
                if (AppUtil.isOnlineStorageType(mStorageType)) {
                    // Authenticate
                    final OnlineStorageAuthenticateConfirmTask task =
                            new OnlineStorageAuthenticateConfirmTask();
                    Thread th = new Thread() {
                       @Override
                       public void run() {
                           while (!mIsActiveWindow) {
                               try {
                                   Thread.sleep(100);
                               } catch (InterruptedException e) {
                                   // do nothing.
                               }
                           }
                           mHandler.post(new Runnable() {
                               @Override
                               public void run() {
                                   task.execute(new Void[] {null});
                               }
                           });
                       }
                    };
                    th.start();
                } else {
                    updateBackupFileName();
                    save();
                    setResult(RESULT_OK);
                    finish();
                }
            }
            break;
        case 13:
            // A successful account setting turns on use_indexserver, which insertBackup later
            // writes into the record's index server bits. Whatever the result, confirmation then
            // continues the same way as after consent is declined.
            if (RESULT_OK == resultCode) {
                SharedPreferences pref = Util.getPref(mContext);
                pref.edit().putBoolean("use_indexserver", true).commit();
            }
            if (AppUtil.isOnlineStorageType(mStorageType)) {
                // Authenticate
                final OnlineStorageAuthenticateConfirmTask task =
                        new OnlineStorageAuthenticateConfirmTask();
                Thread th = new Thread() {
                   @Override
                   public void run() {
                       while (!mIsActiveWindow) {
                           try {
                               Thread.sleep(100);
                           } catch (InterruptedException e) {
                               // do nothing.
                           }
                       }
                       mHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               task.execute(new Void[] {null});
                           }
                       });
                   }
                };
                th.start();
            } else {
                updateBackupFileName();
                save();
                setResult(RESULT_OK);
                finish();
            }
            break;
        case 12:
            switch (resultCode) {
            // Certification succeeded: the Wi-Fi warning comes first when any media file is
            // selected, otherwise the screen saves and closes. Any other result leaves the screen
            // open without saving.
            case RESULT_OK:
                if (isSelectedMediaFile()) {
                    showWiFiCheckDialog();
                } else {
                    updateBackupFileName();
                    save();
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back calls cancel, which clears the stored schedule password and starts
        // ScheduleService. A saved schedule on display, with the cancel button visible, is left
        // untouched. Either way the activity finishes and the key counts as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mBtnCancel.getVisibility() != View.VISIBLE) {
                cancel();
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 設定済みバックアップスケジュールの情報を取得
     */
    private void loadBackupSchedule() {
        // Loads schedule mBackupEventId into mPrevBackupId, mDtStart and a fresh mEventRecurrence.
        // From these it derives mFreq, which is DAILY when the rule gives no frequency. It also
        // derives mDaysOfWeek: the rule's byday for weekly, otherwise Sunday only. Without a
        // stored start it picks a random early-morning time today.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        mEventRecurrence = new EventRecurrence();
        if(mBackupEventId != null) {
            final String[] PROJECTION = {
                    BackupScheduleColumns._ID.name,
                    BackupScheduleColumns.BACKUP_ID.name,
                    BackupScheduleColumns.DTSTART.name,
                    BackupScheduleColumns.RRULE.name
            };
            // The id is concatenated into the selection. It is a Long, so only its decimal digits
            // appear in the SQL.
            String SELECTION = BackupScheduleColumns._ID + "=" + mBackupEventId;

            Cursor c;
            c = db.query("t_backup_schedule",
                    PROJECTION, SELECTION, null, null, null, null);
            try {
                if (c.moveToFirst()) {
                    mPrevBackupId = c.getLong(1);

                    mDtStart = c.getLong(2);

                    String rrule = c.getString(3);
                    if(rrule != null) {

                        // イベント繰り返し設定オブジェクト生成
                        mEventRecurrence.parse(rrule);
                    }
                }
            } finally {
                c.close();
            }
        }
        // A freq of 0 means no rule was parsed: either no schedule row exists or its rrule is
        // null.
        if(mEventRecurrence.freq != 0) {
            mFreq = mEventRecurrence.freq;
        } else {
            mFreq = EventRecurrence.DAILY;
        }

        if(mFreq == EventRecurrence.WEEKLY) {
            mDaysOfWeek = mEventRecurrence.byday;
        } else {
            mDaysOfWeek = new int[] {EventRecurrence.SU};
        }

        Time time = new Time();
        if(mDtStart != null) {
            time.set(mDtStart);
        } else {
            // Seeded with the clock and applied to today's date. Example: the draws 1 and 30 give
            // 3:30 today.
            Random rand = new Random(System.currentTimeMillis());
            time.setToNow();
            time.hour = rand.nextInt(3) + 2;    // 2:00-4:58
            time.minute = rand.nextInt(59);
            mDtStart = time.toMillis(false);
        }

        if(mEventRecurrence.freq == EventRecurrence.MONTHLY) {
            time.set(mDtStart);
        } else {
            time.setToNow();
        }
    }

    /**
     * データ保存
     */
    private void save() {
        // Stores the schedule inside one transaction: it updates the existing row when an id is
        // held, otherwise it inserts one. When mBackupId and mNewBackupId are both set, it also
        // deletes backup tables through AppUtil. ScheduleService is started only after the commit.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values=getContentValues();

        db.beginTransaction();
        try {

            if (mBackupEventId != null) {
                // 設定済みスケジュールあり
                String whereClause = BackupScheduleColumns._ID.name + "=" + mBackupEventId;
                db.update("t_backup_schedule", values, whereClause, null);
            } else {
                // 設定済みスケジュールなし
                db.insert("t_backup_schedule", null, values);
            }
            if (mBackupId != null && mNewBackupId != null) {
                AppUtil.deleteBackupTables(db, mNewBackupId, mPrefBackupId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // パスワード保存
        if (!StringUtil.isEmpty(mPassword)) {
            // Reached only with a nonempty mPassword. An empty one leaves any stored schedule
            // password as it is.
            AppUtil.putSchedulePassword(mContext, mPassword);
        }

        // サービス再起動
        startService(new Intent(mContext, ScheduleService.class));
    }

    /**
     * ContentValuesを取得する
     * @return
     */
    private ContentValues getContentValues() {
        // Builds the schedule row from the backup id, the recurrence string and a start time. For
        // all frequencies the start is moved to the current date at mDtStart's hour and minute
        // with seconds cleared. Weekly then moves forward to a selected weekday, and monthly puts
        // back the chosen day of the month.
        Time time = new Time();
        time.set(mDtStart);
        time.second = 0;
        // Runs before the weekly loop below rewrites mDtStart, so the rule, including the day of
        // month for monthly rules, comes from the value chosen in the dialog.
        String rrule = updateRecurrence();
        Log.d(TAG, "New rrule: " + rrule);
        if (mFreq == EventRecurrence.DAILY) {
            int hour = time.hour;
            int minute = time.minute;
            time.setToNow();
            time.hour = hour;
            time.minute = minute;
            time.second = 0;
        } else {
            if (mFreq == EventRecurrence.WEEKLY ) {
                Log.d(TAG, "Weekly Reference date Change BEFORE: " + new Date(time.toMillis(false)));
                int hour = time.hour;
                int minute = time.minute;
                time.setToNow();
                time.hour = hour;
                time.minute = minute;
                time.second = 0;
                Log.d(TAG, "Weekly Reference date Change AFTER: " + new Date(time.toMillis(false)));
                // Steps one day at a time from today until the weekday is in mDaysOfWeek. The
                // weekday is converted by timeDay2Day to the constants that array uses. Example:
                // today Thursday with days {MO} moves four steps to Monday, and each normalized
                // step is stored in mDtStart. mDaysOfWeek must hold at least one day for the loop
                // to end.
                while (!isContainsWeekday(EventRecurrence.timeDay2Day(time.weekDay), mDaysOfWeek)) {
                    time.monthDay++;
                    mDtStart = time.normalize(false);
                }
            }else if(mFreq == EventRecurrence.MONTHLY) {
                Log.d(TAG, "Monthly Reference date Change BEFORE: " + new Date(time.toMillis(false)));
                // Keeps the chosen day of month but takes the current year and month, so the
                // stored start may lie earlier in this month than now.
                int dayOfMonth = time.monthDay;
                int hour = time.hour;
                int minute = time.minute;
                time.setToNow();
                time.monthDay = dayOfMonth;
                time.hour = hour;
                time.minute = minute;
                time.second = 0;
                Log.d(TAG, "Monthly Reference date Change AFTER: " + new Date(time.toMillis(false)));
            }
        }
        ContentValues values = new ContentValues();
        // mNewBackupId takes precedence over mBackupId as the backup the schedule points to.
        Long backupId = mBackupId;
        if(mNewBackupId != null) {
            backupId = mNewBackupId;
        }
        values.put(BackupScheduleColumns.BACKUP_ID.name, backupId);
        values.put(BackupScheduleColumns.DTSTART.name, time.toMillis(false));
        values.put(BackupScheduleColumns.RRULE.name, rrule);
        Log.d(TAG, "dtstart: " + new Date(time.toMillis(false)));
        return values;
    }

    // 当日が設定された曜日の配列に含まれているか
    private boolean isContainsWeekday(int weekday, int[] weekdayArray) {
        // Linear search through the array. An empty array gives false.
        boolean rtnFlag = false;
        for(int w : weekdayArray) {
            if(w == weekday) {
                rtnFlag = true;
                break;
            }
         }
        return rtnFlag;
    }

    /**
     * 繰り返しデータの編集
     */
    private String updateRecurrence() {
        // Rewrites mEventRecurrence for mFreq and returns its string form. Fields that do not
        // belong to the chosen frequency have their counts set to 0, so they are not written. The
        // week start is taken from the default locale's first day of the week.
        switch(mFreq) {
        case EventRecurrence.DAILY:
            mEventRecurrence.freq = EventRecurrence.DAILY;
            mEventRecurrence.interval = 1;
            mEventRecurrence.bydayCount = 0;
            mEventRecurrence.byday = null;
            mEventRecurrence.bymonthdayCount = 0;
            mEventRecurrence.bymonthday = null;
            mEventRecurrence.bysetposCount = 0;
            mEventRecurrence.bysetpos = null;
            break;
        case EventRecurrence.WEEKLY:
            mEventRecurrence.freq = EventRecurrence.WEEKLY;
            mEventRecurrence.interval = 1;
            // Weekly rules use every selected day with a zero ordinal, one entry per day. A new
            // Java int array is already zero-filled, so the loop only makes this explicit.
            int length = mDaysOfWeek.length;
            int[] bydayNum = new int[length];
            for(int j = 0; j < length; j++) {
                bydayNum[j] = 0;
            }
            mEventRecurrence.byday = mDaysOfWeek;
            mEventRecurrence.bydayNum = bydayNum;
            mEventRecurrence.bydayCount = length;
            mEventRecurrence.bymonthdayCount = 0;
            mEventRecurrence.bysetposCount = 0;
            break;
        case EventRecurrence.MONTHLY:
            Time time = new Time();
            time.set(mDtStart);
            mEventRecurrence.freq = EventRecurrence.MONTHLY;

            mEventRecurrence.bydayCount = 0;

            // Worked cases. Day 15 gives count 1, bymonthday {15} and no bysetpos. Day 28 also
            // gives count 1, so {28}. Day 31 gives count 4, bymonthday {28,29,30,31} and bysetpos
            // {-1}, so in a 28-day February the last listed day present, the 28th, is used.
            int monthDay = time.monthDay;
            // 28日以降は28日から指定日までを列挙し、その月の最後に該当する日を選ぶ
            int monthDayCount = monthDay < 28 ? 1 : monthDay - 28 + 1;
            int bysetposCount = monthDayCount == 1 ? 0 : 1;
            mEventRecurrence.bydayCount = 0;
            mEventRecurrence.bymonthdayCount = monthDayCount;
            mEventRecurrence.bysetposCount = bysetposCount;
            int[] bymonthday = new int[monthDayCount];
            int[] bysetpos = new int[bysetposCount];
            for(int k = 0; k < monthDayCount; k++) {
                bymonthday[k] = monthDayCount == 1 ? monthDay : k + 28;
            }
            if(bysetposCount > 0) {
                bysetpos[0] = -1;
            }
            mEventRecurrence.bymonthday = bymonthday;
            mEventRecurrence.bysetpos = bysetpos;
            break;
        }
        // getFirstDayOfWeek depends on the default locale, for example Sunday or Monday.
        // calendarDay2Day converts it to the recurrence day constants.
        mEventRecurrence.wkst = EventRecurrence.calendarDay2Day(Calendar.getInstance().getFirstDayOfWeek());

        return mEventRecurrence.toString();
    }

    /**
     * 設定を破棄する
     */
    private void cancel() {
        // With a schedule loaded, the delete has no where clause, so every row in
        // t_backup_schedule goes. The backup records stay until deleteOld. The held password is
        // emptied and the stored one cleared even when no schedule was loaded.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (mBackupEventId != null) {
            db.delete("t_backup_schedule", null, null);
        }

        mBackupEventId = null;
        AppUtil.clearSchedulePassword(mContext);
        mPassword = "";
        startService(new Intent(mContext, ScheduleService.class));
    }

    /**
     * 頻度・時間帯テキスト設定
     */
    private void setTxtIntervalAndTimeOfDayName() {
        // Produces a two-line label. The first line is the frequency: daily; weekly with
        // comma-joined long day names in mDaysOfWeek order; or monthly with the day of month. The
        // second line is mDtStart's time in the user's 12 or 24 hour format. Example: weekly {MO,
        // FR} at 2:30 shows the weekly label, the separator and the two names, then 2:30.
        StringBuilder sb = new StringBuilder();
        switch(mFreq) {
        case EventRecurrence.DAILY:
            sb.append(getString(R.string.label_daily));
            break;
        case EventRecurrence.WEEKLY:
            for(int i = 0; i < mDaysOfWeek.length; i++) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                switch(mDaysOfWeek[i]) {
                case EventRecurrence.SU:
                    sb.append(getString(R.string.word_su_long));
                    break;
                case EventRecurrence.MO:
                    sb.append(getString(R.string.word_mo_long));
                    break;
                case EventRecurrence.TU:
                    sb.append(getString(R.string.word_tu_long));
                    break;
                case EventRecurrence.WE:
                    sb.append(getString(R.string.word_we_long));
                    break;
                case EventRecurrence.TH:
                    sb.append(getString(R.string.word_th_long));
                    break;
                case EventRecurrence.FR:
                    sb.append(getString(R.string.word_fr_long));
                    break;
                case EventRecurrence.SA:
                    sb.append(getString(R.string.word_sa_long));
                    break;
                }
            }
            // The label and separator are inserted at the front only after the loop, so the loop's
            // length check sees only day names when it decides on a comma.
            sb.insert(0, getString(R.string.word_separator));
            sb.insert(0, getString(R.string.label_weekly));
            break;
        case EventRecurrence.MONTHLY:
            sb.append(getString(R.string.label_monthly));
            sb.append(getString(R.string.word_separator));
            Time time = new Time();
            time.set(mDtStart);
            sb.append(time.monthDay);
            sb.append(getString(R.string.word_days));
            break;
        }
        sb.append("\n");
        sb.append(DateFormat.getTimeFormat(mContext).format(new Date(mDtStart)));
        mTxtIntervalAndTimeOfDayName.setText(sb.toString());
    }

    /**
     * With pref_do_media_scan off, which is the default, the continuation is only posted to the
     * handler. It therefore still runs after onCreate or the click handler returns, by which point
     * the fields set there are in place.
     */
    private void startScanMedia(Runnable finishRunnable) {
    	// 設定でメディアスキャンをスキップするかどうかを決定
    	if(!Util.getPref(mContext).getBoolean("pref_do_media_scan", false)) {
    		mHandler.post(finishRunnable);
    		return;
    	}

        // The receiver listens for scanner start and finish on file URIs. An ACTION_MEDIA_MOUNTED
        // broadcast for external storage then asks for the rescan, and the receiver runs the
        // continuation on finish.
        mScanFinishReceiver.cont = finishRunnable;
        // メディア領域に更新をかけてもらう
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");
        registerReceiver(mScanFinishReceiver, intentFilter);

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                .parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /**
     * 前回バックアップの保存設定情報を読み込む
     */
    private void loadSavedBackupSetting() {
        // Reads the storage type and file name of t_backup row mPrevBackupId into mPrevStorageType
        // and mFileName. When no row matches, both keep their values. Any error is logged and the
        // cursor closed, so callers go on with the old values.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        final String[] BACKUP_PROJECTION = {
                BackupColumns.STORAGE_TYPE.name,
                BackupColumns.PASSWORD.name,
                BackupColumns.BAKCKUP_TYPE.name,
                BackupColumns.FILE_NAME.name
        };

        final String SELECTION = BackupColumns._ID.name + " = " + mPrevBackupId;

        Cursor c;

        c = db.query("t_backup", BACKUP_PROJECTION, SELECTION, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                // 前回の保存先情報を保持
                mPrevStorageType = c.getInt(0);

                this.mFileName = c.getString(3);
            }

            // カーソルを閉じる
            try {
                c.close();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }catch(Exception e) {
            Log.e(TAG, "", e);
            // カーソルを閉じる
            try {
                c.close();
            } catch (Exception e2) {
                //エラーがある場合は無視する。
            }
        }
    }

    /**
     * Runs on an AsyncTask worker thread and returns the new backup id. The t_backup row is
     * inserted before the transaction begins, so it remains even when a later step throws. The
     * transaction then adds the standard rows, the plugin rows and, when mediaFile is true, the
     * media rows.
     */
    private Long createBackupInfo(int storageType, int backupType, boolean mediaFile) {
        // 指定の保存先に対して各アプリ、データの選択情報を作成。

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // バックアップレコード作成
        Long backupId = insertBackup(db, storageType, backupType, null);

        db.beginTransaction();
        try {

        // Passed to extractors that are only asked to count. Its databases, ids, metadata and
        // destinations are null.
        final BackupContext dummyContext = getDummyContext();

        // Types 1 to 11 each get exactly one row. The call order sets the insert order, with 11
        // right after 3. A throw here aborts the whole transaction.
        insertSystemApplication(db, backupId, 1, false, dummyContext);
        insertSystemApplication(db, backupId, 2, false, dummyContext);
        insertSystemApplication(db, backupId, 3, false, dummyContext);
        insertSystemApplication(db, backupId, 11, false, dummyContext);
        insertSystemApplication(db, backupId, 4, false, dummyContext);
        insertSystemApplication(db, backupId, 5, false, dummyContext);
        insertSystemApplication(db, backupId, 6, false, dummyContext);
        insertSystemApplication(db, backupId, 7, false, dummyContext);
        insertSystemApplication(db, backupId, 8, false, dummyContext);
        insertSystemApplication(db, backupId, 9, false, dummyContext);
        insertSystemApplication(db, backupId, 10, false, dummyContext);

        final PluginManager plugin;
        // Failures while listing plugins or inserting their rows are logged and skipped. The
        // backup info is then still created, possibly with fewer or no user-app rows.
        try {
        	plugin = new PluginManager(this);
        	for(final ResolveInfo info : plugin.queryPluginPackages()) {
        		insertUserAppData(db, backupId, false, dummyContext, plugin, info);
            }
        }catch(final Exception e) {
            Log.e(TAG, "FAILED TO ACCESS BACKUP PLUGIN.", e);
        }
        if(mediaFile) {
            // 外部ストレージの画像
            insertImage(db, backupId, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "external");
            // 外部ストレージの音声
            insertAudio(db, backupId, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    "external");
            // 外部ストレージの動画
            insertVideo(db, backupId, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    "external");
        }

        // For storage types 4, 5 and 7 without Wi-Fi, the media rows are kept but deselected.
        if(notConnectedToWifiForOnlineStorage()){
            // 画像・音声・動画の選択を解除する
            updateMediaSelectionOFF(backupId);
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return backupId;
    }

    /**
     * 空のバックアップレコードを作成します。
     */
    private long insertBackup(SQLiteDatabase db, int storageType, int backupType, String password) {
        // Schedule flag 1 marks the record as scheduled, which is how deleteOld finds records it
        // may remove. The password column is null for every call in this class.
        ContentValues cv = new ContentValues();
        cv.put(BackupColumns.STORAGE_TYPE.name, storageType);
        cv.put(BackupColumns.BAKCKUP_TYPE.name, backupType);
        cv.put(BackupColumns.SCHEDULE_FLAG.name, 1);
        cv.put(BackupColumns.CREATED_DATETIME.name, System.currentTimeMillis());
        cv.put(BackupColumns.LOCALE.name, Locale.getDefault().toString());
        cv.put(BackupColumns.PASSWORD.name, password);
        // Bit set: 1 when use_indexserver is on and 2 when send_indexdata is on, so both give 3
        // and neither gives 0.
        int useIndexServer = 0x00;
        SharedPreferences pref = Util.getPref(mContext);
        if (pref.getBoolean("use_indexserver", false)) {
            useIndexServer |= 1;
        }
        if (pref.getBoolean("send_indexdata", false)) {
            useIndexServer |= 2;
        }
        cv.put(BackupColumns.USE_INDEX_SERVER.name, useIndexServer);

        long backupId = db.insert("t_backup", null, cv);
        if (backupId < 0) {
            throw new RuntimeException(getString(R.string.message_failed_to_create_backup_record));
        }

        return backupId;
    }

    /**
     * BackupContext with null accessors, a no-op MMS part size setter, and Integer.MIN_VALUE as
     * its operation type and destination. It is used only by createBackupInfo.
     */
    private BackupContext getDummyContext() {
        return new BackupContext(this) {

            @Override
            public SQLiteDatabase getInternalDatabase() {
                return null;
            }

            @Override
            public SQLiteDatabase getTemporaryDatabase() {
                return null;
            }

            @Override
            public Long getBackupId() {
                return null;
            }

            @Override
            public BackupMetadata getMetadata() {
                return null;
            }

            @Override
            public BackupDestination getMediaDestination() {
                return null;
            }

            @Override
            public BackupDestination getAppDestination() {
                return null;
            }

            @Override
            public void setBackupMmsPartSize(final long backupMmsPartSize) {
            }

            @Override
            public Long getBackupMmsPartSize() {
                return null;
            }

            @Override
            public int getOperationType() {
                return Integer.MIN_VALUE;
            }
            @Override
            public int getDestination() {
                return Integer.MIN_VALUE;
            }
        };
    }

    /**
     * Maps dataType to its extractor and inserts one t_backup_standard_app_data row for it. A
     * missing extractor gives count 0, selected 0 and result flag 1. A present one gives selected
     * 1 and result flag 0 whatever the count, even 0. Unknown types and failed inserts throw.
     */
    private void insertSystemApplication(SQLiteDatabase db, long backupId, int dataType, boolean isFullBackUp, BackupContext context) {
        long count = 0;
        CountableExtractor extractor;
        switch (dataType) {
        case 1:
            extractor = ExtractorManager.getExtractor(context, ContactsExtractor.class);
            break;
        case 2:
            extractor = ExtractorManager.getExtractor(context, CallLogsExtractor.class);
            break;
        case 3:
            extractor = ExtractorManager.getExtractor(context, SmsExtractor.class);
            break;
        case 4:
            extractor = ExtractorManager.getExtractor(context, BookmarksExtractor.class);
            break;
        case 5:
            extractor = ExtractorManager.getExtractor(context, SettingsSystemExtractor.class);
            break;
        case 6:
            extractor = ExtractorManager.getExtractor(context, HomeShortcutsExtractor.class);
            break;
        case 7:
            extractor = ExtractorManager.getExtractor(context, AlarmsExtractor.class);
            break;
        case 8:
            extractor = ExtractorManager.getExtractor(context, UserDictionaryExtractor.class);
            break;
        case 9:
            extractor = ExtractorManager.getExtractor(context, CalendarsExtractor.class);
            break;
        case 10:
            extractor = ExtractorManager.getExtractor(context, MusicPlaylistsExtractor.class);
            // The cast to MediaExtractor comes after the null check, and sets the playlist
            // extractor to the external volume before counting.
            if (extractor != null) {
                ((MediaExtractor) extractor).setVolume("external");
            }
            break;
        case 11:
            extractor = ExtractorManager.getExtractor(context, MmsExtractor.class);
            break;

        default:
            throw new RuntimeException("invalid dataType . [" + dataType + "]");
        }

        boolean isExistExtractor = false;
        if (extractor != null) {
            count = extractor.count(context);
            isExistExtractor = true;
        }

        // The row is selected exactly when an extractor exists. getSelectedGroupLabel relies on
        // this pairing to find unselected rows that could be backed up.
        int selected = 1;
        if (!isExistExtractor) {
            selected = 0;
        }

        ContentValues cv = new ContentValues();
        cv.put(BackupStandardAppDataColumns.BACKUP_ID.name, backupId);
        cv.put(BackupStandardAppDataColumns.DATA_TYPE.name, dataType);
        cv.put(BackupStandardAppDataColumns.SELECTED_FLAG.name, selected);
        cv.put(BackupStandardAppDataColumns.DISPLAY_NAME.name, mResourceHelper.getSystemAppName(dataType));
        cv.put(BackupStandardAppDataColumns.COUNT.name, count);
        cv.put(BackupStandardAppDataColumns.RESULT_FLAG.name,
                isExistExtractor ? 0 : 1);
        if (db.insert("t_backup_standard_app_data", null, cv) < 0) {
            throw new RuntimeException();
        }
    }

    /**
     * Only a plugin whose extractor reports more than zero items gets a row, selected by default.
     * A count above zero requires an extractor, so every inserted row has result flag 0.
     */
    private void insertUserAppData(final SQLiteDatabase db, final long backupId, boolean isFullBackUp, BackupContext context, PluginManager pm, ResolveInfo info) {
        String pkgName = info.activityInfo.packageName;
        String receiverName = info.activityInfo.name;
        String displayName = info.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();

        final UserAppDataExtractor extractor = ExtractorManager.getExtractor(context, UserAppDataExtractor.class, pkgName);
        final boolean isExistExtractor = extractor != null;

        long count = 0;
        if (isExistExtractor) {
            extractor.setPackageName(pkgName);
            count = extractor.count(context);
        }

        if (count> 0) {
            int selected = 1;
            ContentValues cv = new ContentValues();
            cv.put(BackupUserAppDataColumns.BACKUP_ID.name, backupId);
            cv.put(BackupUserAppDataColumns.PACKAGE_NAME.name, pkgName);
            cv.put(BackupUserAppDataColumns.RECEIVER_NAME.name, receiverName);
            cv.put(BackupUserAppDataColumns.SELECTED_FLAG.name, selected);
            cv.put(BackupUserAppDataColumns.DISPLAY_NAME.name, displayName);
            cv.put(BackupUserAppDataColumns.COUNT.name, count);
            cv.put(BackupUserAppDataColumns.RESULT_FLAG.name,
                    isExistExtractor ? 0 : 1);
            if (db.insert("t_backup_user_app_data", null, cv) < 0) {
                throw new RuntimeException();
            }
        }
    }

    /**
     * Copies each media store row into t_backup_image as selected, recording the record id,
     * display name, size, title and path. Any exception, including a failed insert or a null
     * cursor, is logged and ends the copy with the rows inserted so far. It is not passed on to
     * createBackupInfo's transaction.
     */
    private void insertImage(SQLiteDatabase db, long backupId, Uri uri, String volumeName) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[] {
                            "_id", "_display_name", "_size", "title", "_data" },
                            null, null, null);
            for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put(BackupImageColumns.BACKUP_ID.name, backupId);
                cv.put(BackupImageColumns.VOLUME_NAME.name, volumeName);
                cv.put(BackupImageColumns.RECORD_ID.name, cursor.getInt(0));
                cv.put(BackupImageColumns.SELECTED_FLAG.name, 1);
                cv.put(BackupImageColumns.DISPLAY_NAME.name, cursor.getString(1));
                cv.put(BackupImageColumns.SIZE.name, cursor.getLong(2));
                cv.put(BackupImageColumns.TITLE.name, cursor.getString(3));
                cv.put(BackupImageColumns.IMAGE_PATH.name, cursor.getString(4));
                if(db.insert("t_backup_image", null, cv)<0){
                    throw new RuntimeException();
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception e2) {
                }
            }
        }
    }

    /**
     * The title column is queried twice: index 1 fills the display name and index 3 the title. An
     * insert result below 1 counts as failure here. As with images, an error is logged and ends
     * the copy.
     */
    private void insertAudio(SQLiteDatabase db, long backupId, Uri uri, String volumeName) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[] { "_id" ,"title",
                            "_size", "title",
                            "album", "artist",
                            "_data" }, null, null, null);
            for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put(BackupAudioColumns.BACKUP_ID.name, backupId);
                cv.put(BackupAudioColumns.VOLUME_NAME.name, volumeName);
                cv.put(BackupAudioColumns.RECORD_ID.name,  cursor.getInt(0));
                cv.put(BackupAudioColumns.SELECTED_FLAG.name, 1);
                cv.put(BackupAudioColumns.DISPLAY_NAME.name, cursor.getString(1));
                cv.put(BackupAudioColumns.SIZE.name,  cursor.getLong(2));
                cv.put(BackupAudioColumns.TITLE.name, cursor.getString(3));
                cv.put(BackupAudioColumns.ALBUM.name, cursor.getString(4));
                cv.put(BackupAudioColumns.ARTIST.name, cursor.getString(5));
                cv.put(BackupAudioColumns.AUDIO_PATH.name, cursor.getString(6));
                if(db.insert("t_backup_audio",null,cv)<1){
                    throw new RuntimeException();
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception e2) {
                }
            }
        }
    }

    /**
     * Also stores album, artist and category. The indices 0 to 7 follow the projection order. As
     * with images, an error is logged and ends the copy.
     */
    private void insertVideo(SQLiteDatabase db, long backupId, Uri uri, String volumeName) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[] { "_id" , "_display_name",
                        "_size", "title",
                        "album", "artist",
                        "category", "_data" }, null, null, null);
            for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put(BackupVideoColumns.BACKUP_ID.name, backupId);
                cv.put(BackupVideoColumns.VOLUME_NAME.name, volumeName);
                cv.put(BackupVideoColumns.RECORD_ID.name,  cursor.getInt(0));
                cv.put(BackupVideoColumns.SELECTED_FLAG.name, 1);
                cv.put(BackupVideoColumns.DISPLAY_NAME.name, cursor.getString(1));
                cv.put(BackupVideoColumns.SIZE.name,  cursor.getLong(2));
                cv.put(BackupVideoColumns.TITLE.name, cursor.getString(3));
                cv.put(BackupVideoColumns.ALBUM.name, cursor.getString(4));
                cv.put(BackupVideoColumns.ARTIST.name, cursor.getString(5));
                cv.put(BackupVideoColumns.CATEGORY.name, cursor.getString(6));
                cv.put(BackupVideoColumns.VIDEO_PATH.name, cursor.getString(7));
                if(db.insert("t_backup_video",null,cv)<1){
                    throw new RuntimeException();
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception e2) {
                }
            }
        }
    }

    /**
     * Builds the comma-joined summary of what a backup covers. It returns an empty string when
     * nothing is selected, and the text built so far when a query throws.
     */
    private String getSelectedGroupLabel(Long backupId) {
        String retList = "";
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor cursor = db.query("t_backup_standard_app_data",
                    new String[] {
                        BackupStandardAppDataColumns.DATA_TYPE.name
                    },
                    BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ? and "
                            + BackupStandardAppDataColumns.RESULT_FLAG.name + " = ? and "
                            + BackupStandardAppDataColumns.BACKUP_ID.name + " = ? ",
                    new String[] {
                            String.valueOf(0),
                            String.valueOf(0),
                            String.valueOf(backupId)
                    },
                    null, null, null);
            cursor.moveToFirst();
            int unselectedCoutn = cursor.getCount();
            cursor.close();
            // If any standard row is unselected but available (selected 0, result 0), the selected
            // standard types are named one by one. Otherwise group 2's name stands for the whole
            // standard group.
            if(unselectedCoutn != 0) {
                cursor = db.query("t_backup_standard_app_data",
                        new String[] {
                            BackupStandardAppDataColumns.DATA_TYPE.name
                        },
                        BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ? and "
                                + BackupStandardAppDataColumns.BACKUP_ID.name + " = ?",
                        new String[] {
                                String.valueOf(1),
                                String.valueOf(backupId)
                        },
                        BackupStandardAppDataColumns.DATA_TYPE.name, null, null);
                // Grouping by data type gives one name per type, in data type order, even when
                // duplicate rows exist.
                while (cursor.moveToNext()) {
                    if (retList.length() == 0) {
                        retList += mResourceHelper.getSystemAppName(cursor.getInt(0));
                    } else {
                        retList += ", " + mResourceHelper.getSystemAppName(cursor.getInt(0));
                    }
                }
                cursor.close();
            } else {
                if (retList.length() == 0) {
                    retList += mResourceHelper.getDataGroupTypeName(2);
                } else {
                    retList += ", " + mResourceHelper.getDataGroupTypeName(2);
                }
            }

            // Each further group is named when its table holds any selected row for the backup.
            // The groups are 64 for user apps, 8 for images, 16 for audio and 32 for video,
            // appended in that order.
            cursor = db.query("t_backup_user_app_data", null,
                    BackupUserAppDataColumns.SELECTED_FLAG.name + " = ? and "
                            + BackupUserAppDataColumns.BACKUP_ID.name + " = ?",
                    new String[] {
                            String.valueOf(1),
                            String.valueOf(backupId)
                    },
                    null, null, null);
            if (cursor.getCount() != 0) {
                if (retList.length() == 0) {
                    retList += mResourceHelper.getDataGroupTypeName(64);
                } else {
                    retList += ", " + mResourceHelper.getDataGroupTypeName(64);
                }
            }
            cursor.close();

            cursor = db.query("t_backup_image", null,
                    BackupImageColumns.SELECTED_FLAG.name + " = ? and "
                            + BackupVideoColumns.BACKUP_ID.name + " = ?",
                    new String[] {
                            String.valueOf(1),
                            String.valueOf(backupId)
                    },
                    null, null, null);
            if (cursor.getCount() != 0) {
                if (retList.length() == 0) {
                    retList += mResourceHelper.getDataGroupTypeName(8);
                } else {
                    retList += ", " + mResourceHelper.getDataGroupTypeName(8);
                }
            }
            cursor.close();

            cursor = db.query("t_backup_audio", null,
                    BackupAudioColumns.SELECTED_FLAG.name + " = ? and "
                            + BackupVideoColumns.BACKUP_ID.name + " = ?",
                    new String[] {
                            String.valueOf(1),
                            String.valueOf(backupId)
                    },
                    null, null, null);
            if (cursor.getCount() != 0) {
                if (retList.length() == 0) {
                    retList += mResourceHelper.getDataGroupTypeName(16);
                } else {
                    retList += ", " + mResourceHelper.getDataGroupTypeName(16);
                }
            }
            cursor.close();

            cursor = db.query("t_backup_video", null,
                    BackupVideoColumns.SELECTED_FLAG.name + " = ? and "
                            + BackupVideoColumns.BACKUP_ID.name + " = ?",
                    new String[] {
                            String.valueOf(1),
                            String.valueOf(backupId)
                    },
                    null, null, null);
            if (cursor.getCount() != 0) {
                if (retList.length() == 0) {
                    retList += mResourceHelper.getDataGroupTypeName(32);
                } else {
                    retList += ", " + mResourceHelper.getDataGroupTypeName(32);
                }
            }
            cursor.close();

        } catch(final Exception e) {
            Log.e(TAG, "", e);
        }

        return retList;
    }

    /**
     * Clearing the flag holds back the threads waiting to show dialogs or start tasks.
     * Unregistering the receiver means a scan that finishes while paused does not run its
     * continuation. The exception for a receiver that is already unregistered is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsActiveWindow = false;

        if(mScanFinishReceiver != null) {
            try {
                unregisterReceiver(mScanFinishReceiver);
            } catch(final Exception e) {
                // 既に解除されていればやらない
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActiveWindow = true;
    }

    /**
     * 既存のデータ削除
     */
    private void deleteOld() {
        // Removes every schedule-flagged backup other than mPrevBackupId, together with its rows
        // in the account, standard app, user application, user app data, image, audio, video and
        // group state tables. The deletes are not wrapped in a transaction. An error is logged and
        // stops the loop, and what was deleted before it stays deleted.
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDbHelper.getWritableDatabase();
            cursor = db.query("t_backup",
                    new String[] { BackupColumns._ID.name },
                    BackupColumns.SCHEDULE_FLAG.name + "=?",
                    new String[] { Integer
                            .toString(1) }, null,
                    null, null);
            for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
                final long backupId = cursor.getLong(0);
                // mPrevBackupId is unboxed for this comparison, so it must be non-null. The -1
                // sentinel matches no row id, so every row is deleted.
                if (backupId != mPrevBackupId) {
                    // 前回のバックアップと異なるbackupIdは削除
                    final Object[] bindArgs = { backupId };
                    db.execSQL("DELETE FROM t_backup_account"
                            + " where " + BackupAccountColumns.BACKUP_ID.name
                            + " = ?", bindArgs);
                    db.execSQL("DELETE FROM "
                            + "t_backup_standard_app_data"
                            + " where "
                            + BackupStandardAppDataColumns.BACKUP_ID.name
                            + " = ?", bindArgs);
                    db.execSQL("DELETE FROM "
                            + "t_backup_user_application"
                            + " where "
                            + BackupUserApplicationColumns.BACKUP_ID.name
                            + " = ?", bindArgs);
                    db.execSQL("DELETE FROM "
                            + "t_backup_user_app_data" + " where "
                            + BackupUserAppDataColumns.BACKUP_ID.name + " = ?",
                            bindArgs);
                    db.execSQL("DELETE FROM t_backup_image"
                            + " where " + BackupImageColumns.BACKUP_ID.name
                            + " = ?", bindArgs);
                    db.execSQL("DELETE FROM t_backup_audio"
                            + " where " + BackupAudioColumns.BACKUP_ID.name
                            + " = ?", bindArgs);
                    db.execSQL("DELETE FROM t_backup_video"
                            + " where " + BackupVideoColumns.BACKUP_ID.name
                            + " = ?", bindArgs);
                    db.execSQL("DELETE FROM t_backup"
                            + " where " + BackupColumns._ID.name + " = ?",
                            bindArgs);
                    db.execSQL("DELETE FROM t_backup_group_state"
                            + " where " + BackupGroupStateColumns.BACKUP_ID.name + " = ?",
                            bindArgs);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (final Exception e) {
            Log.e(TAG, "", e);
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (final Exception ce) {
                // 何もしない
            }
        }
    }

    /**
     * Started: shows a non-cancelable spinner. Finished: unregisters itself and posts the
     * continuation on the main thread.
     */
    class MyReceiver extends BroadcastReceiver {
        Runnable cont;
        final Object LOCK = new Object();

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
                builder.setSpinnerVisible(true);
                builder.setMessageResId(R.string.title_scan_media)
                        .setCancelable(false);
                mMediaScanningDialog = builder.create();
                mMediaScanningDialog.show(getSupportFragmentManager(), TAG);
            } else if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {

                // ブロードキャストを解除
                try {
                    unregisterReceiver(this);
                } catch(Exception e) {
                    // 既に解除されていればやらない
                }

                // The continuation is taken and cleared under LOCK, so a repeated finish broadcast
                // posts nothing.
                synchronized (LOCK) {
                    if(cont != null) {
                        new Handler().post(cont);
                        cont = null;
                    }
                }

            }
        }
    }

    /**
     * Reads use_indexserver from the default shared preferences. It is false when the key is
     * absent.
     */
    private boolean isUseHistoryServer() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        return p.getBoolean("use_indexserver", false);
    }

    /**
     * ファイル名入力ダイアログ表示処理
     */
    private void showInputFileNameDialog() {
        // Shows the file name dialog. Every rejection closes it and opens a message dialog whose
        // OK button reopens it. A valid nonempty name becomes mFileName and is displayed. An empty
        // name keeps the previous one.
        final View view = mInflater.inflate(R.layout.dialog_filename, null);
        final JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
        builder.setView(view);
        final JSDialogFragment dialog = builder.create();

        ImageButton btnHelp = (ImageButton) view.findViewById(R.id.btn_help);
        final EditText edtFilename  = (EditText) view.findViewById(R.id.edit_filename);
        final Button btnDecision = (Button) view.findViewById(R.id.btn_decision);
        final Button btnClose = (Button) view.findViewById(R.id.btn_close);

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(3);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnDecision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = edtFilename.getText().toString();
                // The leading-dot check runs first and shows dialog 11.
                if(text.length() > 0 && text.charAt(0) == '.') {
                    showMessageDialog(11);
                    dialog.dismiss();
                    return;
                }
                final char[] chars = new char[] { ':', ';', '/', '\\', '|', ',', '*', '?', '"', '<', '>',
                        '\u00A5', '\uFFE5', '@', '^' };
                final char[] texts = text.toCharArray();
                // The outer loop runs over the forbidden characters, so the one reported is the
                // first of this list that the name contains, not the first in the name. Example:
                // a|b:c reports the colon.
                for(final char prefix : chars) {
                    for(final char c: texts) {
                        if(prefix == c) {
                            final Bundle bundle = new Bundle();
                            bundle.putChar(KEY_DIALOG_PARAM, c);
                            showMessageDialog(12, bundle);
                            dialog.dismiss();
                            return;
                        }
                    }
                }
                boolean ok = true;
                // Each location, app and media for mStorageType, must accept a new file named
                // text_dummy. createNewFile returning false or throwing IOException marks the name
                // invalid, and once ok is false the remaining probe is skipped.
                try {
                    for(final File file : new File[] {
                            AppUtil.getLocalAppFile(mStorageType, text + "_dummy"),
                            AppUtil.getLocalMediaFile(mStorageType, text + "_dummy") }) {
                        if(ok) {
                            try {
                                ok = file.createNewFile();
                            } finally {
                                file.delete();
                            }
                        }
                    }
                } catch (final IOException e) {
                    Log.e(TAG, "invalid file name - " + text, e);
                    ok = false;
                }
                if (!ok) {
                    final Bundle bundle = new Bundle();
                    bundle.putString(KEY_DIALOG_PARAM, text);
                    showMessageDialog(14, bundle);
                    dialog.dismiss();
                    return;
                }
                // The empty text passes every check above and reaches this point. It closes the
                // dialog without changing mFileName.
                if(!StringUtil.isEmpty(text)) {
                    mFileName = text;
                    showDisplay();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Returns 0 on success and 1 on failure. Exactly one t_backup row must be updated, or the
     * transaction ends without success and the error is logged. With mBackupId null the condition
     * compares _ID with null, matches no row, and returns 1. Callers in this class go on to save
     * either way.
     */
    private int updateBackupFileName() {
        int ret = 0;
        SQLiteDatabase db = null;
        try {
            db = mDbHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            // Takes the displayed text rather than mFileName. showDisplay keeps the two equal.
            cv.put(BackupColumns.FILE_NAME.name, mTxtFileName.getText().toString());
            int updated = db.update(
                    "t_backup", cv,
                    BackupColumns._ID.name + " = " + mBackupId, null);
            if (updated != 1) {
                throw new RuntimeException("failure updating backup.");
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.e(TAG, e.toString());
            ret = 1;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Runs on the authentication task's worker thread. Type 4 asks Dropbox for account info with
     * the stored token pair, and counts a returned account as authenticated. Types 5 and 7 ask
     * SugarSyncApi and GoogleDocsApi. Other types give false.
     */
    private boolean isAuthenticated(int storageType) {
        boolean ret = false;
        switch (storageType) {
        case 4:
            final AppKeyPair appKeyPair = new AppKeyPair(
                    "YOUR_DROPBOX_APP_KEY",
                    "YOUR_DROPBOX_APP_SECRET");
            AccessTokenPair accessTokenPair = new AccessTokenPair(
                    AppUtil.getAccessTokenDropbox(mContext),
                    AppUtil.getAccessTokenSecretDropbox(mContext));
            final AndroidAuthSession session = new AndroidAuthSession(
                    appKeyPair, Session.AccessType.DROPBOX, accessTokenPair);
            DropboxAPI<AndroidAuthSession> api;
            api = new DropboxAPI<AndroidAuthSession>(session);
            DropboxAPI.Account account = null;
            try {
                // A failed account request is logged and leaves the result false, which sends the
                // user to cloud certification.
                account = api.accountInfo();
                ret = null != account;
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            break;
        case 5:
            SugarSyncApi sugarSyncApi = new SugarSyncApi(mContext);
            ret = sugarSyncApi.isAuthenticated();
            break;
        case 7:
            final GoogleDocsApi googleapi = new GoogleDocsApi();
            ret = googleapi.isAuthenticated(mContext);
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Builds this screen's message dialogs by id. Dialog 9 reopens the password dialog. Dialogs 11
     * to 14 reopen the file name dialog, 11 through reshowInputFileNameDialog and the others
     * directly. Dialogs 44 to 46 only inform. Other ids go to the base class.
     */
    @Override
    protected BaseActivity.Builder onCreateMessageDialog(int dialogID, Bundle bundle) {
        BaseActivity.Builder builder;
        switch (dialogID) {

        case 9:
            builder = new BaseActivity.Builder();
            builder.setTitleResId(R.string.title_passwd_error);
            builder.setMessageResId(R.string.message_wrong_password);
            builder.setPositiveButton(R.string.button_ok, new BaseActivity.OnDialogButtonClickListener() {
                        @Override
                        public void onClick() {
                            reshowInputPasswordDialog();
                        }
                    });

            break;
        case 11:
            builder = new BaseActivity.Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.message_can_not_use_char_title);
            builder.setMessage(getString(
                            R.string.message_can_not_use_char_head, "."));
            builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
                        @Override
                        public void onClick() {
                            reshowInputFileNameDialog();
                        }
                    });
            break;
        case 12:
            builder = new BaseActivity.Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.message_can_not_use_char_title);
            builder.setMessage(getString(
                            R.string.message_can_not_use_char_contain,
                            bundle.getChar(KEY_DIALOG_PARAM)));
            builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
                        @Override
                        public void onClick() {
                            showInputFileNameDialog();
                        }
                    });
            break;
        case 13:
            builder = new BaseActivity.Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.message_already_exists_file_title);
            builder.setMessage(getString(
                            R.string.message_already_exists_file_message,
                            bundle.getString(KEY_DIALOG_PARAM)));
            builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
                        @Override
                        public void onClick() {
                            showInputFileNameDialog();
                        }
                    });
            break;
        case 14:
            builder = new BaseActivity.Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.title_input_filename);
            builder.setMessage(getString(
                            R.string.message_invalid_file_name,
                            bundle.getString(KEY_DIALOG_PARAM)));
            builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
                        @Override
                        public void onClick() {
                            showInputFileNameDialog();
                        }
                    });
            break;
        case 44:
            builder = new BaseActivity.Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.title_backup_size_over);
            builder.setMessageResId(R.string.message_restore_size_over);
            builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
            break;
        // バックアップ先未選択時ダイアログ表示
        case 45:
            builder = new BaseActivity.Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.title_error);
            builder.setMessageResId(R.string.message_no_storage_type);
            builder.setPositiveButton(android.R.string.ok, new BaseActivity.OnDialogButtonClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
            break;
        // SDの容量不足を知らせるダイアログ
        case 46:
            // Dialog 46 measures the destination root when it is built. Its message receives
            // space.second then space.first, both formatted as file sizes.
            File root = AppUtil.getRootDirectoryOf(mStorageType);
            Pair<Long, Long> space = IOUtil.getMediaSize(root);
            builder = new BaseActivity.Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.title_confirm);
            builder.setMessage(getString(R.string.message_sdcard_over_size,
                            AppUtil.formatFileSize(space.second),
                            AppUtil.formatFileSize(space.first)));
            builder.setPositiveButton(R.string.button_close, new BaseActivity.OnDialogButtonClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
            break;
        default:
            builder = super.onCreateMessageDialog(dialogID, bundle);
            break;
        }
        return builder;
    }

    /**
     * Waits on a new thread, polling mIsActiveWindow every 100 ms, then posts the dialog to the
     * main handler. The fragment is thus shown only once the activity is resumed again after the
     * message dialog.
     */
    private void reshowInputFileNameDialog() {
        // ウィンドウがアクティブになるまで待ってからダイアログを再表示する
        Thread th = new Thread() {
            @Override
            public void run() {
                while(!mIsActiveWindow) {
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException ie) {
                        // 処理続行
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInputFileNameDialog();
                    }
                });
            }
        };
        th.start();
    }

    /**
     * Same wait-then-post pattern as for the file name dialog, used after the mismatched-password
     * message.
     */
    private void reshowInputPasswordDialog() {
        // ウィンドウがアクティブになるまで待ってからダイアログを再表示する
        Thread th = new Thread() {
            @Override
            public void run() {
                while(!mIsActiveWindow) {
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException ie) {
                        // 処理続行
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInputPasswordDialog();
                    }
                });
            }
        };
        th.start();
    }

    /**
     * 暗号化パスワード入力ダイアログ表示処理
     */
    private void showInputPasswordDialog() {

        // Shows the password dialog. Nothing is stored here: a confirmed password is only held in
        // mPassword and the status text, and save writes it later.
        final View view = mInflater.inflate(R.layout.dialog_password, null);
        final JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
        builder.setView(view);
        final JSDialogFragment dialog = builder.create();

        // ヘッダのヘルプボタン
        ImageButton btnHelp = (ImageButton) view.findViewById(R.id.btn_help);
        final EditText edtPassword  = (EditText) view.findViewById(R.id.edit_password);
        final EditText edtPasswordConfirm = (EditText) view.findViewById(R.id.edit_password_confirm);
        final Button btnDecision = (Button) view.findViewById(R.id.btn_decision);
        Button btnClose = (Button) view.findViewById(R.id.btn_close);
        // With a password held, both fields show the placeholder and the button reads reset.
        // Otherwise the fields are empty and the button reads decide.
        if(TextUtils.isEmpty(mPassword)) {
            edtPassword.setText("");
            edtPasswordConfirm.setText("");
            btnDecision.setText(R.string.button_decision);
            mIsShownDummyPassword = false;
        } else {
            edtPassword.setText(DUMMY_PASSWORD);
            edtPasswordConfirm.setText(DUMMY_PASSWORD);
            btnDecision.setText(R.string.button_reset);
            mIsShownDummyPassword = true;
        }


        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showHelp(4);
            }
        });

        // Focusing either field while the placeholder is shown clears both fields together, so the
        // user cannot mix placeholder and typed text.
        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && mIsShownDummyPassword) {
                    edtPassword.setText("");
                    edtPasswordConfirm.setText("");
                    mIsShownDummyPassword = false;
                    btnDecision.setText(R.string.button_decision);
                }
            }
        });

        edtPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && mIsShownDummyPassword) {
                    edtPassword.setText("");
                    edtPasswordConfirm.setText("");
                    mIsShownDummyPassword = false;
                    btnDecision.setText(R.string.button_decision);
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.onDismiss(dialog.getDialog());
            }
        });

        btnDecision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the placeholder, the button only clears the fields and stays in the dialog.
                if(mIsShownDummyPassword) {
                    edtPassword.setText("");
                    edtPasswordConfirm.setText("");
                    mIsShownDummyPassword = false;
                    btnDecision.setText(R.string.button_decision);
                } else {
                    final String password = edtPassword.getText().toString();
                    final String passwordConfirm = edtPasswordConfirm.getText().toString();
                    // A mismatch opens dialog 9 and the dialog closes without change. Equal empty
                    // fields clear mPassword, and equal text becomes mPassword.
                    if(!TextUtils.equals(password, passwordConfirm)) {
                        showMessageDialog(9);
                    } else {
                        if(TextUtils.isEmpty(password)) {
                            CsScheduleMenuActivity.this.mPassword = "";
                            mTxtPasswordStatus.setText(R.string.label_password_not_input);
                        } else {
                            CsScheduleMenuActivity.this.mPassword = password;
                            mTxtPasswordStatus.setText(R.string.label_password_already_input);
                        }
                    }
                    dialog.onDismiss(dialog.getDialog());
                }
            }
        } );
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * True only for storage types 4, 5 and 7 while not on Wi-Fi. Every other type gives false.
     */
    private boolean notConnectedToWifiForOnlineStorage(){
        boolean rtnFlag = false;
        switch (mStorageType) {
        case 4:
        case 5:
        case 7:
            if(!Util.isConnectedToWifi(this)) {
                rtnFlag = true;
            }
            break;
        }
        return rtnFlag;
    }

    /**
     * メディア選択OFF処理
     */
    private void updateMediaSelectionOFF(long backupId){
        // Turns the selected flag off on this backup's rows of the three media tables in one transaction.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("selected_flag", 0);
        String[] args = new String[]{ String.valueOf(backupId) };
        db.beginTransaction();
        // A throwing update ends the transaction without success, so none of the three tables
        // change, and the exception is dropped.
        try {
            db.update("t_backup_image", values,
                    BackupImageColumns.BACKUP_ID.name + " = ?", args);
            db.update("t_backup_audio", values,
                    BackupAudioColumns.BACKUP_ID.name + " = ?", args);
            db.update("t_backup_video", values,
                    BackupVideoColumns.BACKUP_ID.name + " = ?", args);
            db.setTransactionSuccessful();
            db.endTransaction();
        }catch (Exception e) {
            db.endTransaction();
        }
    }

    /**
     * Adds up the selected rows of mBackupId in the image, audio and video tables.
     */
    private boolean isSelectedMediaFile(){
        Cursor cursor = null;
        int mediaFileNum = 0;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.query("t_backup_image", null,
                    BackupImageColumns.SELECTED_FLAG.name + " = ? and "
                            + BackupVideoColumns.BACKUP_ID.name + " = ?",
                            new String[] {
                                String.valueOf(1),
                                String.valueOf(mBackupId)},
                                null, null, null);
            if (cursor.getCount() != 0) {
                mediaFileNum += cursor.getCount();
            }
            cursor.close();
            cursor = db.query("t_backup_audio", null,
                    BackupAudioColumns.SELECTED_FLAG.name + " = ? and "
                            + BackupVideoColumns.BACKUP_ID.name + " = ?",
                            new String[] {
                                String.valueOf(1),
                                String.valueOf(mBackupId)},
                                null, null, null);
            if (cursor.getCount() != 0) {
                mediaFileNum += cursor.getCount();
            }
            cursor.close();
            cursor = db.query("t_backup_video", null,
                    BackupVideoColumns.SELECTED_FLAG.name + " = ? and "
                            + BackupVideoColumns.BACKUP_ID.name + " = ?",
                            new String[] {
                                String.valueOf(1),
                                String.valueOf(mBackupId)},
                                null, null, null);
            if (cursor.getCount() != 0) {
                mediaFileNum += cursor.getCount();
            }
            if(cursor != null) {
                cursor.close();
            }
            // True when the sum is above zero. Zero, or any error, gives false.
            if(mediaFileNum != 0) {
                return true;
            }
        }catch (Exception e) {
            if(cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * WiFi接続チェック処理
     */
    private void showWiFiCheckDialog() {
        // Warns that selected media will be backed up on schedule. Negative only closes the
        // warning and leaves the screen open. Positive saves like the other confirm paths and
        // finishes with RESULT_OK.
        final View view = mInflater.inflate(R.layout.dialog_wifi_check, null);
        final JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
        builder.setView(view);
        final JSDialogFragment dialog = builder.create();
        final TextView txtDescription = (TextView)view.findViewById(R.id.txt_description);
        final Button btnNegative = (Button)view.findViewById(R.id.btn_negative);
        final Button btnPositive = (Button)view.findViewById(R.id.btn_positive);

        txtDescription.setText(getString(R.string.message_wifi_schedulebackup_check));
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBackupFileName();
                save();
                setResult(RESULT_OK);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 認証を行う。
     */
    private class OnlineStorageAuthenticateConfirmTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Spinner shown by onPreExecute and closed in onPostExecute. A true result continues the
         * confirm chain: the Wi-Fi warning when media is selected, otherwise save and close. A
         * false result opens CommonCloudCertificationActivity, whose answer returns on request
         * code 12.
         */
        private JSDialogFragment mmProgressDialog = null;

        @Override
        protected void onPreExecute() {
            JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
            builder.setSpinnerVisible(true)
                    .setTitleResId(R.string.title_authorizing).setMessageResId(R.string.message_wait)
                    .setCancelable(false);
            mmProgressDialog =  builder.create();
            mmProgressDialog.show(getSupportFragmentManager(), TAG);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Reads mStorageType on the worker thread. The field is not changed while this spinner
            // blocks the screen.
            return isAuthenticated(mStorageType);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(mmProgressDialog != null) {
                mmProgressDialog.onDismiss(mmProgressDialog.getDialog());
            }
            if(result) {
                if (isSelectedMediaFile()) {
                    showWiFiCheckDialog();
                } else {
                    updateBackupFileName();
                    save();
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                Intent intent = new Intent(mContext, CommonCloudCertificationActivity.class);
                intent.putExtra("storage_type", mStorageType);
                startActivityForResult(intent, 12);
            }
        }
    }

    /**
     * 前回バックアップ情報からバックアップ情報を作成する
     *
     */
    private class CreateBackupInfoFromPrevTask extends AsyncTask<Boolean, Void, Long> {
        /**
         * Builds the new record for mPrevStorageType, then starts MergePrevSelectionTask on
         * success without closing the spinner. The merge task reuses the still non-null
         * mProgressDialog and closes it.
         */
        private static final String TAG = "CreateBackupInfoFromPrevTask";

        @Override
        protected void onPreExecute() {
            if(mProgressDialog == null) {
                JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
                builder.setSpinnerVisible(true)
                        .setMessageResId(R.string.message_extracting_backup_targets)
                        .setCancelable(false);
                mProgressDialog =  builder.create();
                mProgressDialog.show(getSupportFragmentManager(), TAG);
            }
        }

        @Override
        protected Long doInBackground(Boolean... mediaFile) {
            // mediaFile[0] is the first value passed to execute. Every caller in this class passes
            // true.
            return createBackupInfo(mPrevStorageType, mBackupType, mediaFile[0]);
        }

        @Override
        protected void onPostExecute(Long newBackupID) {
            // A null id only closes the spinner and leaves the screen as it was.
            if(newBackupID != null) {
                mBackupId = newBackupID;
                MergePrevSelectionTask task = new MergePrevSelectionTask();
                task.execute();
            } else {
                if(mProgressDialog != null) {
                    mProgressDialog.onDismiss(mProgressDialog.getDialog());
                    mProgressDialog = null;
                }
            }
        }
    }

    /**
     * バックアップ情報を作成する
     *
     */
    private class CreateBackupInfoTask extends AsyncTask<Boolean, Void, Long> {
        /**
         * Builds the new record for mStorageType, closes the spinner and shows the new backup's
         * targets. No previous selections are merged.
         */
        private static final String TAG = "CreateBackupInfoTask";

        @Override
        protected void onPreExecute() {
            if(mProgressDialog == null) {
                JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
                builder.setSpinnerVisible(true)
                        .setMessageResId(R.string.message_extracting_backup_targets)
                        .setCancelable(false);
                mProgressDialog =  builder.create();
                mProgressDialog.show(getSupportFragmentManager(), TAG);
            }
        }

        @Override
        protected Long doInBackground(Boolean... mediaFile) {
            return createBackupInfo(mStorageType, mBackupType, mediaFile[0]);
        }

        @Override
        protected void onPostExecute(Long newBackupID) {
            // The spinner is closed before the id check, so it also goes away when no id was
            // produced.
            if(mProgressDialog != null) {
                mProgressDialog.onDismiss(mProgressDialog.getDialog());
                mProgressDialog = null;
            }
            if(newBackupID != null) {
                mBackupId = newBackupID;
                showDisplay();
            }
        }
    }

    /**
     * Copies the previous backup's choices onto the new mBackupId in one transaction. Standard
     * selections are matched by data type and user-app selections by package name. Group state
     * rows are copied, and media selections are matched by file path. Then, for group types 3, 4
     * and 5 with state 2, files in those folders are deselected in the image, audio and video
     * tables.
     */
    private class MergePrevSelectionTask extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "MergePrevSelectionTask";

        @Override
        protected void onPreExecute() {
            if(mProgressDialog == null) {
                JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
                builder.setSpinnerVisible(true)
                        .setMessageResId(R.string.message_extracting_backup_targets)
                        .setCancelable(false);
                mProgressDialog = builder.create();
                mProgressDialog.show(getSupportFragmentManager(), TAG);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            Cursor cursor;
            // All steps share one transaction, so an exception anywhere leaves the new backup with
            // its default selections.
            db.beginTransaction();
            try {
            // バックアップ対象：システムアプリ
            cursor = db.query("t_backup_standard_app_data", null,
                    BackupStandardAppDataColumns.BACKUP_ID.name + " = ? and "
                            + BackupStandardAppDataColumns.RESULT_FLAG.name + " = ? ",
                            new String[] {
                        String.valueOf(mPrevBackupId),
                        String.valueOf(0) },
                        null, null, null);
            // Only previous rows with result flag 0 are copied. The selected flag is read from
            // column index 3 and the data type from index 2, so these indices depend on the
            // table's column order.
            while (cursor.moveToNext()) {
                values.clear();
                values.put(BackupStandardAppDataColumns.SELECTED_FLAG.name, cursor.getInt(3));
                db.update("t_backup_standard_app_data", values,
                        BackupStandardAppDataColumns.BACKUP_ID.name + " = ? and "
                                + BackupStandardAppDataColumns.DATA_TYPE.name + " = ? ",
                                new String[] {
                                    String.valueOf(mBackupId),
                                    String.valueOf(cursor.getInt(2)) });
            }
            cursor.close();
            // バックアップ対象：ユーザーアプリ
            cursor = db.query("t_backup_user_app_data", null,
                    BackupUserAppDataColumns.BACKUP_ID.name + " = ? and "
                            + BackupUserAppDataColumns.RESULT_FLAG.name + " = ? ",
                            new String[] {
                        String.valueOf(mPrevBackupId),
                        String.valueOf(0) },
                        null, null, null);
            while (cursor.moveToNext()) {
                values.clear();
                // The selected flag is read from column index 4, while the package name is found
                // by column name.
                values.put(BackupUserAppDataColumns.SELECTED_FLAG.name, cursor.getInt(4));
                db.update("t_backup_user_app_data", values,
                        BackupUserAppDataColumns.BACKUP_ID.name + " = ? and "
                                + BackupUserAppDataColumns.PACKAGE_NAME.name + " = ? ",
                        new String[] {
                            String.valueOf(mBackupId),
                            cursor.getString(cursor.getColumnIndex(BackupUserAppDataColumns.PACKAGE_NAME.name)) });
            }
            cursor.close();
            // バックアップ対象(ディレクトリ単位)：グループ状態の引き継ぎ
            cursor = db.query("t_backup_group_state", null,
                    BackupGroupStateColumns.BACKUP_ID.name + " = ? ",
                    new String[] {
                        String.valueOf(mPrevBackupId) },
                        null, null, null);
            // Copies group type, folder path and state from columns 2, 3 and 4. createBackupInfo
            // inserts no group state rows, so the new backup has none to collide with.
            while (cursor.moveToNext()) {
                values.clear();
                values.put(BackupGroupStateColumns.BACKUP_ID.name, mBackupId);
                values.put(BackupGroupStateColumns.GROUP_TYPE.name, cursor.getLong(2));
                values.put(BackupGroupStateColumns.FOLDER_PATH.name, cursor.getString(3));
                values.put(BackupGroupStateColumns.STATE.name, cursor.getInt(4));
                db.insert("t_backup_group_state", null, values);
            }
            cursor.close();
            // バックアップ対象：画像
            Log.d(TAG, "\u524d\u56de\u5024\u306e\u53cd\u6620start");
            // Correlated update: each new-backup image row whose path also exists in the previous
            // backup takes the previous row's selected flag. Rows with new paths keep the default
            // 1. Example: previous backup /a.jpg deselected, new backup /a.jpg and /b.jpg; the
            // result is 0 for a and 1 for b. The ids are inlined as numbers.
            String sql = "";
            sql += "update ";
            sql += " " + "t_backup_image" + " ";
            sql += "set ";
            sql += " " + BackupImageColumns.SELECTED_FLAG.name  + " = ( ";
            sql += "  select ";
            sql += "   " + BackupImageColumns.SELECTED_FLAG.name + " ";
            sql += "  from ";
            sql += "   " + "t_backup_image" + "" + " B ";
            sql += "  where ";
            sql += "   B." + BackupImageColumns.BACKUP_ID.name + " = " + String.valueOf(mPrevBackupId) + " and ";
            sql += "   " + "t_backup_image" + "." + BackupImageColumns.BACKUP_ID.name + " = " + String.valueOf(mBackupId) + " and ";
            sql += "   " + "t_backup_image" + "." + BackupImageColumns.IMAGE_PATH.name + " = B." + BackupImageColumns.IMAGE_PATH.name + " ";
            sql += "  ) ";
            sql += "where exists ";
            sql += " (select ";
            sql += "  1 ";
            sql += " from ";
            sql += "  " + "t_backup_image" + " C ";
            sql += " where ";
            sql += "  " + "t_backup_image" + "." + BackupImageColumns.IMAGE_PATH.name + " = C." + BackupImageColumns.IMAGE_PATH.name + " and ";
            sql += "  " + "t_backup_image" + "." + BackupImageColumns.BACKUP_ID.name + " = " + String.valueOf(mBackupId) + " and ";
            sql += "  C." + BackupImageColumns.BACKUP_ID.name + " = " + String.valueOf(mPrevBackupId) + " ";
            sql += " ) ";
            Log.d(TAG, "sql:" + sql);
            db.execSQL(sql);
            Log.d(TAG, "\u524d\u56de\u5024\u306e\u53cd\u6620end");

            // バックアップ対象(ディレクトリ単位)：画像
            cursor = db.query("t_backup_group_state", null,
                    BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
                            + BackupGroupStateColumns.GROUP_TYPE.name + " = ? and "
                            + BackupGroupStateColumns.STATE.name + " = ? ",
                            new String[] {
                        String.valueOf(mBackupId),
                        String.valueOf(3),
                        String.valueOf(2) },
                        null, null, null);
            // For each state-2 image folder of the new backup, every selected image whose parent
            // directory equals the folder path exactly is deselected. The path is read from column
            // index 8. Files in subfolders are not matched.
            while (cursor.moveToNext()) {
                String dirPath = cursor.getString(3);
                Cursor child = db.query("t_backup_image", null,
                        BackupImageColumns.BACKUP_ID.name + " = ? and "
                                + BackupImageColumns.SELECTED_FLAG.name + " = ? ",
                                new String[] {
                            String.valueOf(mBackupId),
                            String.valueOf(1) },
                            null, null, null);
                while(child.moveToNext()) {
                    // Uses the direct parent only. Example: folder /sdcard/DCIM matches
                    // /sdcard/DCIM/a.jpg but not /sdcard/DCIM/x/b.jpg.
                    File file = new File(child.getString(8));
                    if(dirPath.equals(file.getParentFile().getAbsolutePath())) {

                        values.clear();
                        values.put(BackupImageColumns.SELECTED_FLAG.name, 0);
                        db.update("t_backup_image", values,
                                BackupImageColumns.BACKUP_ID.name + " = ? and "
                                        + BackupImageColumns.IMAGE_PATH.name + " = ? ",
                                        new String[] {
                                            String.valueOf(mBackupId),
                                            String.valueOf(file.getAbsolutePath()) });

                    }
                }
                child.close();
            }
            cursor.close();
            // バックアップ対象：音声
            Log.d(TAG, "\u524d\u56de\u5024\u306e\u53cd\u6620start");
            sql = "";
            sql += "update ";
            sql += " " + "t_backup_audio" + " ";
            sql += "set ";
            sql += " " + BackupAudioColumns.SELECTED_FLAG.name + " = ( ";
            sql += "  select ";
            sql += "   " + BackupAudioColumns.SELECTED_FLAG.name + " ";
            sql += "  from ";
            sql += "   " + "t_backup_audio" + "" + " B ";
            sql += "  where ";
            sql += "   B." + BackupAudioColumns.BACKUP_ID.name + " = " + String.valueOf(mPrevBackupId) + " and ";
            sql += "   " + "t_backup_audio" + "." + BackupAudioColumns.BACKUP_ID.name + " = " + String.valueOf(mBackupId) + " and ";
            sql += "   " + "t_backup_audio" + "." + BackupAudioColumns.AUDIO_PATH.name + " = B." + BackupAudioColumns.AUDIO_PATH.name + " ";
            sql += "  ) ";
            sql += "where exists ";
            sql += " (select ";
            sql += "  1 ";
            sql += " from ";
            sql += "  " + "t_backup_audio" + " C ";
            sql += " where ";
            sql += "  " + "t_backup_audio" + "." + BackupAudioColumns.AUDIO_PATH.name + " = C." + BackupAudioColumns.AUDIO_PATH.name + " and ";
            sql += "  " + "t_backup_audio" + "." + BackupAudioColumns.BACKUP_ID.name + " = " + String.valueOf(mBackupId) + " and ";
            sql += "  C." + BackupAudioColumns.BACKUP_ID.name  + " = " + String.valueOf(mPrevBackupId) + " ";
            sql += " ) ";
            Log.d(TAG, "sql:" + sql);
            db.execSQL(sql);
            Log.d(TAG, "\u524d\u56de\u5024\u306e\u53cd\u6620end");

            // バックアップ対象(ディレクトリ単位)：音声
            cursor = db.query("t_backup_group_state", null,
                    BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
                            + BackupGroupStateColumns.GROUP_TYPE.name + " = ? and "
                            + BackupGroupStateColumns.STATE.name + " = ? ",
                            new String[] {
                        String.valueOf(mBackupId),
                        String.valueOf(4),
                        String.valueOf(2) },
                        null, null, null);
            while (cursor.moveToNext()) {
                String dirPath = cursor.getString(3);
                Cursor child = db.query("t_backup_audio", null,
                        BackupAudioColumns.BACKUP_ID.name + " = ? and "
                                + BackupAudioColumns.SELECTED_FLAG.name + " = ? ",
                                new String[] {
                            String.valueOf(mBackupId),
                            String.valueOf(1) },
                            null, null, null);
                while(child.moveToNext()) {
                    // Same folder rule for audio, with the path read from column index 10 and
                    // group type 4.
                    File file = new File(child.getString(10));
                    if(dirPath.equals(file.getParentFile().getAbsolutePath())) {

                        values.clear();
                        values.put(BackupAudioColumns.SELECTED_FLAG.name, 0);
                        db.update("t_backup_audio", values,
                                BackupAudioColumns.BACKUP_ID.name + " = ? and "
                                        + BackupAudioColumns.AUDIO_PATH.name + " = ? ",
                                        new String[] {
                                            String.valueOf(mBackupId),
                                            String.valueOf(file.getAbsolutePath()) });
                    }
                }
                child.close();
            }
            cursor.close();

            // バックアップ対象：動画
            Log.d(TAG, "\u524d\u56de\u5024\u306e\u53cd\u6620start");
            sql = "";
            sql += "update ";
            sql += " " + "t_backup_video" + " ";
            sql += "set ";
            sql += " " + BackupVideoColumns.SELECTED_FLAG.name + " = ( ";
            sql += "  select ";
            sql += "   " + BackupVideoColumns.SELECTED_FLAG.name + " ";
            sql += "  from ";
            sql += "   " + "t_backup_video" + "" + " B ";
            sql += "  where ";
            sql += "   B." + BackupVideoColumns.BACKUP_ID.name + " = " + String.valueOf(mPrevBackupId) + " and ";
            sql += "   " + "t_backup_video" + "." + BackupVideoColumns.BACKUP_ID.name + " = " + String.valueOf(mBackupId) + " and ";
            sql += "   " + "t_backup_video" + "." + BackupVideoColumns.VIDEO_PATH.name + " = B." + BackupVideoColumns.VIDEO_PATH.name + " ";
            sql += "  ) ";
            sql += "where exists ";
            sql += " (select ";
            sql += "  1 ";
            sql += " from ";
            sql += "  " + "t_backup_video" + " C ";
            sql += " where ";
            sql += "  " + "t_backup_video" + "." + BackupVideoColumns.VIDEO_PATH.name + " = C." + BackupVideoColumns.VIDEO_PATH.name + " and ";
            sql += "  " + "t_backup_video" + "." + BackupVideoColumns.BACKUP_ID.name + " = " + String.valueOf(mBackupId) + " and ";
            sql += "  C." + BackupVideoColumns.BACKUP_ID.name + " = " + String.valueOf(mPrevBackupId) + " ";
            sql += " ) ";
            Log.d(TAG, "sql:" + sql);
            db.execSQL(sql);
            Log.d(TAG, "\u524d\u56de\u5024\u306e\u53cd\u6620end");
            // バックアップ対象(ディレクトリ単位)：動画
            cursor = db.query("t_backup_group_state", null,
                    BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
                            + BackupGroupStateColumns.GROUP_TYPE.name + " = ? and "
                            + BackupGroupStateColumns.STATE.name + " = ? ",
                            new String[] {
                        String.valueOf(mBackupId),
                        String.valueOf(5),
                        String.valueOf(2) },
                        null, null, null);
            while (cursor.moveToNext()) {
                String dirPath = cursor.getString(3);
                Cursor child = db.query("t_backup_video", null,
                        BackupVideoColumns.BACKUP_ID.name + " = ? and "
                                + BackupVideoColumns.SELECTED_FLAG.name + " = ? ",
                        new String[] {
                                String.valueOf(mBackupId),
                                String.valueOf(1) },
                                null, null, null);
                while(child.moveToNext()) {
                    // Same folder rule for video, with the path read from column index 11 and
                    // group type 5.
                    File file = new File(child.getString(11));
                    if(dirPath.equals(file.getParentFile().getAbsolutePath())) {

                        values.clear();
                        values.put(BackupVideoColumns.SELECTED_FLAG.name, 0);
                        db.update("t_backup_video", values,
                                BackupVideoColumns.BACKUP_ID.name + " = ? and "
                                        + BackupVideoColumns.VIDEO_PATH.name + " = ? ",
                                        new String[] {
                                            String.valueOf(mBackupId),
                                            String.valueOf(file.getAbsolutePath()) });
                    }
                }
                child.close();
            }

            cursor.close();
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void newBackupID) {
            if(mProgressDialog != null) {
                mProgressDialog.onDismiss(mProgressDialog.getDialog());
                mProgressDialog = null;
            }

            showDisplay();
        }
    }
}
