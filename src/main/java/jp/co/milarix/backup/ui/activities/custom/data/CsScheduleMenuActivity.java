/*
 * Runs the screen that edits the periodic backup schedule: an on/off switch plus rows for storage
 * location, backup data, interval and time, password, file name and advanced options. onCreate
 * wires each row, then LoadScheduleTask runs on the handler, after a media scan if the preference
 * asks for one. loadSchedule reads the stored schedule and starts StorageChangedTask or
 * ScheduleSettingsLoadTask, which build the working backup record (backupId) and the upload
 * settings, then call refreshViews. Row buttons open dialog activities whose results come back in
 * onActivityResult and overwrite the shared fields. Saving runs FirstBackgroundThread's checks and
 * then SecondBackgroundThread's write; switching off and saving calls deleteSchedule instead.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.columns.BackupCloudStoragePriorityColumns;
import jp.co.milarix.backup.receiver.AutoUploadStarterReceiver;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CsIntervalTimeSettingDialogActivity;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.AutoBackupScheduleUtil;
import jp.co.milarix.backup.util.AutoBackupUtil;
import jp.co.milarix.backup.util.AutoBackupUtil.ScheduleRecurrence;
import jp.co.milarix.backup.util.AutoBackupUtil.UploadSettings;
import jp.co.milarix.backup.util.AutoUploadUtil.AutoUploadConfig;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.LocalMediaHelper;
import jp.co.milarix.backup.util.BackupDataTitles;
import jp.co.milarix.backup.util.BackupDatabaseNameResolver;
import jp.co.milarix.backup.util.BackupScheduleHelper;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.DismissDialogClickListener;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.util.PreferenceUtil;

public class CsScheduleMenuActivity extends CustomBaseActivity {

	/**
	 * The six row buttons start disabled in onCreate; refreshMenuState enables them together when
	 * the switch is checked and disables them together otherwise.
	 */
	private Button targetButton;
	private TextView targetMessage;
	Button intervalButton;
	private TextView intervalMessage;
	private Button passwordButton;
	TextView passwordMessage;
	private Button filenameButton;
	private Button advancedButton;
	private Button cancelButton;
	private Button settingButton;

	/**
	 * Starts false, so dispatchKeyEvent swallows the back key until ScheduleLoadedTask sets it. It
	 * is also kept across recreation in the saved instance state.
	 */
	boolean backKeyEnabled;

	/**
	 * Created during construction, so it posts to the thread that builds the activity.
	 * LoadScheduleTask, ScheduleLoadedTask and the media-scan task all run through it, after the
	 * current UI work ends.
	 */
	Handler handler = new Handler();
	/**
	 * Registered only by runAfterMediaScan when the media-scan preference is on, which is why
	 * onDestroy wraps the unregister call in a try.
	 */
	private MediaScanReceiver mediaScanReceiver = new MediaScanReceiver(this);

	DatabaseHelper databaseHelper = DatabaseProvider.getDatabaseHelper(false);

	/**
	 * Read from the launch extras. When present it replaces prevBackupId in loadSchedule, so the
	 * screen opens switched on with that record's selection copied.
	 */
	Long suggestAutoUploadBackupId;
	/**
	 * Read from the launch extras. It turns the switch on when no schedule exists, and
	 * loadScheduleFromDatabase then forces a weekly schedule on today's weekday.
	 */
	private boolean autoBackupConductor;
	
	  
	/**
	 * A ToggleButton below API 14 and a reflected Switch otherwise. Its checked state decides both
	 * refreshMenuState and what SettingButtonListener does.
	 */
	CompoundButton backupSwitch;
	/**
	 * Written on the UI thread either by refreshViews or, for storage type 14, by
	 * CloudStorageSummaryUpdater after the background query.
	 */
	TextView storageMessage;
	private Button storageButton;
	
	/**
	 * 選択状態の各種パラメータ.
	 */

	Long backupEventId;
	/**
	 * The backup record that the stored schedule points to, or the suggested record.
	 * ScheduleSettingsLoadTask copies its selection into a new working record.
	 */
	Long prevBackupId;
	/**
	 * The working record built by StorageChangedTask. It stays null until that task succeeds, and
	 * while it is null SettingButtonListener ignores taps and LoadScheduleTask is free to load.
	 */
	Long backupId;
	/**
	 * Set to 1 by default in loadSchedule, read from the stored backup otherwise, and replaced by
	 * the location dialog's result (request 2).
	 */
	int storageType;
	/**
	 * updateIntervalText shows 4 as daily, 5 as weekly and 6 as monthly; any other value shows
	 * only the time of day.
	 */
	int freq;
	/**
	 * Day values as updateIntervalText maps them: 65536 is shown as Sunday and each following day
	 * doubles the value, up to 4194304 for Saturday.
	 */
	int[] daysOfWeek;
	int monthDay;
	/**
	 * The time of day in 24-hour form, taken from the stored start time or picked at random, and
	 * sent to the interval dialog as strings.
	 */
	int hour;
	int minute;
	/**
	 * An empty string means no password; refreshViews and PasswordDecisionListener choose the "not
	 * input" label in that case.
	 */
	String password;
	/**
	 * Defaults to the schedule backup label. SecondBackgroundThread ignores it for storage type 14
	 * and always uses that label there.
	 */
	String fileName;
	/**
	 * Holds Boolean objects rather than primitives, so null can mean that a media kind or auto
	 * upload is not offered, which normalizeAutoUploadConfig and the interval text depend on.
	 */
	AutoUploadConfig autoUploadConfig;
	/**
	 * Loaded for the current storage type by StorageChangedTask and changed by the advanced dialog
	 * (request 63); updateAdvancedSettingText can also clear its autoUploadEnabled flag.
	 */
	UploadSettings advancedSetting;

	/** パスワードダミー文字列表示中ならtrue */
	boolean isShownDummyPassword;

	/** 画面表示中ならtrue */
	boolean isActiveWindow;

	/** 表示中の確認ダイアログ */
	JSDialogFragment confirmDialog = null;

	JSDialogFragment activeDialog = null;
	
	/**
	 * A value of -1 means no tutorial request. refreshViews uses the value once, to open the
	 * location dialog, and then resets it.
	 */
	private int tutorialStorageType = -1;
	
/*-------------------------------------------------------------------------*
 * Lifecycle
 *-------------------------------------------------------------------------*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_schedule_menu);

		// Reset before reading extras, so a launch without the extra keeps null and loadSchedule
		// does not override prevBackupId.
		suggestAutoUploadBackupId = null;
		final Bundle args = getIntent().getExtras();
		if (null != args) {
			// containsKey is checked first because Bundle.getLong returns 0 for a missing key, and
			// that 0 would be taken as a record id.
			if (args.containsKey("CsScheduleMenuActivity.extra.EXTRA_SUGGEST_AUTO_UPLOAD_BACKUP_ID")) {
				suggestAutoUploadBackupId = args.getLong("CsScheduleMenuActivity.extra.EXTRA_SUGGEST_AUTO_UPLOAD_BACKUP_ID");
			}
			// A launch without the extra defaults to false.
			autoBackupConductor = args.getBoolean("CsScheduleMenuActivity.extra.EXTRA_AUTO_BACKUP_CONDUCTOR", false);
		}
		

		//オン・オフボタン
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_row_use_periodic_backup);
		// Switch exists from API 14; createSwitchWidget builds it by reflection so older devices
		// never load the class and get a ToggleButton instead.
		if (Build.VERSION.SDK_INT < 14) {
			backupSwitch = new ToggleButton(this);
		} else {
			backupSwitch = createSwitchWidget();
		}
		backupSwitch.setOnCheckedChangeListener(new BackupSwitchListener(this));
		ll.addView(backupSwitch);
		
		//保存場所
		View menuItemStorage = findViewById(R.id.menu_item_storage);
		// Each row is one included layout whose children are found by the tags "title", "message"
		// and "button". Every row layout must carry all three tags, or the lookups return null and
		// the calls that follow fail.
		TextView title = (TextView)menuItemStorage.findViewWithTag("title");
		storageMessage = (TextView)menuItemStorage.findViewWithTag("message");
		storageButton = (Button)menuItemStorage.findViewWithTag("button");
		// Disabled until loadSchedule has decided the switch state and refreshMenuState runs, so
		// the user cannot edit rows before the schedule is loaded.
		storageButton.setEnabled(false);
		title.setText(R.string.label_save_location);
		storageButton.setOnClickListener(new StorageButtonListener(this));
		
		//バックアップ対象
		View menuItemTarget = findViewById(R.id.menu_item_target);
		title = (TextView)menuItemTarget.findViewWithTag("title");
		targetMessage = (TextView)menuItemTarget.findViewWithTag("message");
		targetButton = (Button)menuItemTarget.findViewWithTag("button");
		targetButton.setEnabled(false);
		title.setText(R.string.word_backup_data);
		targetButton.setOnClickListener(new TargetButtonListener(this));

		//間隔と時刻
		View menuItemInterval = findViewById(R.id.menu_item_interval_and_time_of_day);
		title = (TextView)menuItemInterval.findViewWithTag("title");
		intervalMessage = (TextView)menuItemInterval.findViewWithTag("message");
		// updateIntervalText sets HTML built with Html.fromHtml, and LinkMovementMethod lets any
		// links in that text be tapped.
		MovementMethod movementMethod = LinkMovementMethod.getInstance();
		intervalMessage.setMovementMethod(movementMethod);
		intervalButton = (Button)menuItemInterval.findViewWithTag("button");
		intervalButton.setEnabled(false);
		title.setText(R.string.label_interval_and_time_of_day);
		intervalButton.setOnClickListener(new IntervalButtonListener(this));

		//パスワード
		View menuItemPassword = findViewById(R.id.menu_item_password);
		title = (TextView)menuItemPassword.findViewWithTag("title");
		passwordMessage = (TextView)menuItemPassword.findViewWithTag("message");
		passwordMessage.setText(R.string.label_password_not_input);
		passwordButton = (Button)menuItemPassword.findViewWithTag("button");
		passwordButton.setEnabled(false);
		title.setText(R.string.word_restore_passwd);
		passwordButton.setOnClickListener(new PasswordButtonListener(this));

		//ファイル名
		View menuItemFileName = findViewById(R.id.menu_item_filename);
		title = (TextView)menuItemFileName.findViewWithTag("title");
		filenameButton = (Button)menuItemFileName.findViewWithTag("button");
		filenameButton.setEnabled(false);
		// This field is declared further down as package-private so that FilenameDecisionListener
		// can update it directly.
		filenameMessage = (TextView)menuItemFileName.findViewWithTag("message");
		// The default name; loadSchedule overwrites it from the stored backup when a schedule
		// exists.
		fileName = getString(R.string.word_schedule_backup);
		title.setText(getString(R.string.word_filename));
		filenameButton.setOnClickListener(new FilenameButtonListener(this));

		//その他詳細設定
		View menuItemAdvanced = findViewById(R.id.menu_item_advanced);
		title = (TextView)menuItemAdvanced.findViewWithTag("title");
		advancedButton = (Button)menuItemAdvanced.findViewWithTag("button");
		advancedButton.setEnabled(false);
		advancedMessage = (TextView)menuItemAdvanced.findViewWithTag("message");
		title.setText(getString(R.string.word_advanced_option));
		advancedButton.setOnClickListener(new AdvancedButtonListener(this));

		//キャンセルボタン
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CancelButtonListener(this));

		//保存ボタン
		settingButton = (Button)findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(new SettingButtonListener(this));

		//Tutorialからの呼び出し
		if (null != args) {
			// Read after all the rows are wired, so refreshViews sees it; the schedule load that
			// follows is deferred by runAfterMediaScan and therefore runs after onCreate returns.
			tutorialStorageType = args.getInt("key_tutorial_select_storage", -1);
		}
		
		//スケジュール読み込み
		runAfterMediaScan(
				new LoadScheduleTask(this)
				);
	}

	/**
	 * メニューの活性・非活性状態を更新する。
	 */
	/*package scope*/ final void refreshMenuState() {
		// All six buttons follow the switch together. The storage type 14 rule below then
		// overrides only the file name row.
		if (backupSwitch.isChecked()) {
			storageButton.setEnabled(true);
			targetButton.setEnabled(true);
			intervalButton.setEnabled(true);
			passwordButton.setEnabled(true);
			filenameButton.setEnabled(true);
			advancedButton.setEnabled(true);
		} else {
			storageButton.setEnabled(false);
			targetButton.setEnabled(false);
			intervalButton.setEnabled(false);
			passwordButton.setEnabled(false);
			filenameButton.setEnabled(false);
			advancedButton.setEnabled(false);
		}
		// With storage type 14 the name is fixed to the schedule backup label and cannot be
		// edited, which matches the name SecondBackgroundThread writes for that storage.
		if (storageType == 14) {
			filenameMessage.setText(getString(R.string.word_schedule_backup));
			filenameButton.setEnabled(false);
		}
	}


	/**
	 * Package-private because FilenameDecisionListener sets its text after a valid name is
	 * entered.
	 */
	TextView filenameMessage;
	private TextView advancedMessage;

	/**
	 * メニューに表示される文字列を更新する。
	 */
	/*package scope*/ final void refreshViews() {
		
		//保存場所
		if (storageType == 14) {
			//JS Cloud
			new CloudStorageSummaryTask(this)
			.execute(true);
		} else {
			// For storage types other than 14 the title comes from BackupDataTitles. Type 14
			// instead fills the text later from CloudStorageSummaryTask. If the title lookup
			// throws a RuntimeException, the old text stays and message dialog 58 is shown.
			try {
				storageMessage.setText(
						new BackupDataTitles(mContext).getTitle(
								storageType
								)
								);
			} catch (RuntimeException e) {
				//保存場所名を取得できない場合
				showMessageDialog(58);
			}
		}
		
		//バックアップ対象
		targetMessage.setText(
				BackupScheduleHelper.getBackupDataSummary(
						mContext
						, databaseHelper.getReadableDatabase()
						, backupId
						)
				);

		//間隔と時刻
		updateIntervalText();
		
		//パスワード
		if (StringUtils.isEmpty(password)) {
			// Only the emptiness of the stored password is shown; the value itself never reaches
			// the screen.
			passwordMessage.setText(R.string.label_password_not_input);
		} else {
			passwordMessage.setText(R.string.label_password_already_input);
		}
		
		//ファイル名
		filenameMessage.setText(fileName);
		
		//その他詳細設定
		updateAdvancedSettingText();
		
		// Repeated here because the line above has just set filenameMessage to fileName, which
		// would otherwise replace the fixed label for storage type 14. The other branches keep the
		// button in step with the switch.
		if (storageType == 14) {
			filenameMessage.setText(getString(R.string.word_schedule_backup));
			filenameButton.setEnabled(false);
		} else if (backupSwitch.isChecked()) {
			filenameButton.setEnabled(true);
		} else {
			filenameButton.setEnabled(false);
		}
		
		// Because refreshViews runs again after every StorageChangedTask, the request is reset to
		// -1 in both branches so that it acts at most once. When the tutorial asked for storage 1
		// and storage 1 is already selected, no dialog opens.
		if (tutorialStorageType != -1) {
			if (tutorialStorageType == 1 &&
					tutorialStorageType == storageType) {
				tutorialStorageType = -1;
			} else {
				// Opens the location dialog with the current storage preselected and the tutorial
				// value passed on; its result comes back under request 2 like a normal storage
				// change.
				Intent intent = new Intent(
						mContext, CsBackupLocationDialogActivity.class
						);
				intent.putExtra("key_mode", "backup");
				intent.putExtra("storage_type", storageType);
				intent.putExtra("key_tutorial_select_storage", tutorialStorageType);
				startActivityForResult(intent, 2);
				tutorialStorageType = -1;
			}
		}
	}

	/**
	 * スケジュール情報を読み込む。
	 */
	final void loadSchedule() {
		// Runs on the UI thread, posted either directly or by MediaScanReceiver, and does its
		// database reads there.
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Cleared so that only loadScheduleFromDatabase sets it for this load.
		prevBackupId = null;
		// The stored schedule's id. deleteSchedule and SecondBackgroundThread use it; it is a
		// Long, so it can be absent.
		backupEventId = AutoBackupScheduleUtil.findScheduleId(
				db
				);
		loadScheduleFromDatabase(
				db
				, backupEventId
				);
		// Called with the stored schedule's record id before the suggested id replaces it below,
		// so what is passed is always the stored schedule's record.
		AutoBackupScheduleUtil.deleteBackupDataExcept(
				db
				, prevBackupId
				);
		
		if (confirmDialog != null && confirmDialog.getDialogInterface() != null) {
			confirmDialog.onDismiss(confirmDialog.getDialogInterface());
		}
		
		// The suggested record takes the place of the stored one, so the screen opens in the
		// enabled branch with that record's selection.
		if (suggestAutoUploadBackupId != null) {
			prevBackupId = suggestAutoUploadBackupId;
		}
		
		// No record means the screen opens switched off, unless a tutorial or auto-backup launch
		// asked for it on. Each setChecked call also fires BackupSwitchListener; refreshMenuState
		// is called once more here in case the state did not change.
		if (prevBackupId == null) {
			//無効
			backupSwitch.setChecked(false);
			if (tutorialStorageType != -1) {
				backupSwitch.setChecked(true);
			} else if (autoBackupConductor) {
				backupSwitch.setChecked(true);
			}
			refreshMenuState();
			
			//読み込まない場合のデフォルト値を設定
			password = "";
			// The default storage must be set before the task starts, because the task reads
			// storageType both in the background and in onPostExecute.
			storageType = 1;
			// With no previous id the task builds a record from the phone's current data and loads
			// the defaults for storage 1.
			new StorageChangedTask(this)
			.execute();
		} else {
			//有効
			backupSwitch.setChecked(true);
			refreshMenuState();

			// スケジュールがある場合はその設定値を読み込む
			password = BackupUtils.getSchedulePassword(mContext);
			// The pair's first value becomes the storage type and its second the file name of the
			// referenced record.
			Pair<Integer, String> s = AutoBackupUtil.getBackupInfo(db, prevBackupId);
			storageType = s.first;
			fileName = s.second;
			// This subclass passes prevBackupId as the previous id, so the stored selection is
			// copied into the new working record and the stored auto-upload choices are applied.
			new ScheduleSettingsLoadTask(this)
			.execute();
		}
		
		// Posted after the load work, so the back key is enabled once the current UI work ends,
		// even while the background task is still building the record.
		handler.post(new ScheduleLoadedTask(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These request codes match the startActivityForResult calls: 3 for backup data, 2 for
		// storage, 7 for interval and 63 for advanced options.
		switch (requestCode) {
		case 3:
			if (RESULT_OK == resultCode) {
				//バックアップ対象
				normalizeAutoUploadConfig();
				
				refreshViews();
			}
			break;

		case 2:
			if (RESULT_OK == resultCode) {
				//保存場所
				final int oldStorageType = storageType;
				// A result without the extra reads as storage type 0.
				storageType = data.getIntExtra("storage_type", 0);

				// A new storage type builds a fresh record with no previous id, so the current
				// selection is not carried over. The text below is refreshed at once with the old
				// advanced settings and again when the task finishes.
				if (oldStorageType != storageType) {
					new StorageChangedTask(this)
							.execute();
					updateAdvancedSettingText();
				} else {
					// Same storage type 14: only the cloud summary is queried again.
					if (storageType == 14) {
						new CloudStorageSummaryTask(this)
								.execute(true);
					}
				}
			} else if (RESULT_CANCELED == resultCode) {
				// A cancelled result re-queries the cloud summary only when data is returned and
				// its extra_cloud_modify flag is true or missing.
				if (storageType == 14 &&
						data != null) {
					if (data.getBooleanExtra("extra_cloud_modify", true)) {
						new CloudStorageSummaryTask(this)
						.execute(true);
					}
				}
			}
			break;

		case 7:
			if (RESULT_OK == resultCode) {
				final Bundle args = data.getExtras();
				freq = args.getInt("CsIntervalTimeSettingDialogActivity.extra.FREQE");
				daysOfWeek = args.getIntArray("CsIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK");
				// IntervalButtonListener sends hour and minute as strings, so they are parsed back
				// here; a string that is not a number would throw NumberFormatException.
				hour = Integer.parseInt(args.getString("CsIntervalTimeSettingDialogActivity.extra.HOUR"));
				minute = Integer.parseInt(args.getString("CsIntervalTimeSettingDialogActivity.extra.MINUTE"));
				monthDay = args.getInt("CsIntervalTimeSettingDialogActivity.extra.MONTH_DAY");
				
				// IntervalButtonListener puts these values with the Serializable overload of
				// putExtra, because a Boolean object matches Serializable without unboxing. That
				// keeps null, meaning not offered, through the round trip.
				autoUploadConfig.autoUpload = (Boolean)args.getSerializable("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD");
				autoUploadConfig.autoUploadImage = (Boolean)args.getSerializable("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_IMAGE");
				autoUploadConfig.autoUploadAudio = (Boolean)args.getSerializable("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_AUDIO");
				autoUploadConfig.autoUploadVideo = (Boolean)args.getSerializable("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_VIDEO");
				autoUploadConfig.autoUploadDocument = (Boolean)args.getSerializable("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_DOCUMENT");

				updateIntervalText();
			}
			break;
			
		case 63:
			if (RESULT_OK == resultCode) {
				// Read as Serializable so that null survives; updateAdvancedSettingText then shows
				// no Wi-Fi line at all.
				advancedSetting.uploadOnlyWifi = (Boolean)data.getSerializableExtra("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_ENABLE_UPLOAD_ONLY_WIFI");
				// A missing extra reads as 0, which updateAdvancedSettingText shows as no limit.
				advancedSetting.saveLimit = data.getIntExtra("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_GENERATIONS_OF_STANDARD_APPLICATION", 0);
				// The compression choice is stored in autoUploadEnabled, which
				// updateAdvancedSettingText shows as the compression line.
				advancedSetting.autoUploadEnabled = data.getBooleanExtra("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_ENABLE_COMPRESSION", false);
				updateAdvancedSettingText();
			}
			break;

		default:
			break;
		}

		// The base class receives every result after this switch, including the codes handled
		// here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// dispatchKeyEvent runs first and swallows back-key presses while loading, so this only
		// sees them after ScheduleLoadedTask has run. The screen then closes without any result
		// being set here.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return false;	
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * スケジュール情報をデータベースから読み込む。
	 */
	private void loadScheduleFromDatabase(
			final SQLiteDatabase db
			, final Long eventId) {
		// The time of day and the record id are taken from getEndMillis and getStartMillis
		// respectively, as returned by this call.
		ScheduleRecurrence info = AutoBackupScheduleUtil.loadSchedule(
				db
				, eventId
				);
		EventRecurrence schedule = info.getRecurrence();
		Long startTime = info.getEndMillis();
		// This is the record id that loadSchedule treats as null when no schedule exists.
		prevBackupId = info.getStartMillis();

		// An auto-backup launch always gets a weekly schedule, on today's weekday converted by
		// EventRecurrence.calendarDay2Day. A zero freq falls back to 4, which updateIntervalText shows as daily.
		if (autoBackupConductor) {
			freq = 5;
		} else if (schedule.freq != 0) {
			freq = schedule.freq;
		} else {
			freq = 4;
		}

		if (autoBackupConductor) {
			Calendar calendar = Calendar.getInstance();
			int aWeekOfFrame = EventRecurrence.calendarDay2Day(
					calendar.get(Calendar.DAY_OF_WEEK));
			daysOfWeek = new int[] { aWeekOfFrame };
		} else if (freq == 5) {
			daysOfWeek = schedule.byday;
		} else {
			// Daily and monthly schedules still need a day, because the interval dialog receives
			// daysOfWeek; 65536 is the value updateIntervalText shows as Sunday.
			daysOfWeek = new int[] { 65536 };
		}
		
		if (freq == 6) {
			// Reads element bymonthdayCount - 1 of bymonthday, so bymonthdayCount must be at least 1 whenever freq is 6.
			monthDay = schedule.bymonthday[schedule.bymonthdayCount - 1];
		} else {
			// Any frequency other than monthly preloads today's day of the month, so choosing
			// monthly in the dialog starts from today.
			Time calendar = new Time();
			calendar.setToNow();
			monthDay = calendar.monthDay;
		}
		
		// A stored time is split into hour and minute in the device's local time zone.
		if (startTime != null) {
			Time time = new Time();
			time.set(startTime);
			hour = time.hour;
			minute = time.minute;
		} else {
			//未設定の場合は2時〜4時台のランダムな時刻にする
			Random r = new Random(
					System.currentTimeMillis()
					);
			// nextInt(3) gives 0 to 2, so hour is 2, 3 or 4; for example a draw of 1 gives 3.
			hour = 2 + r.nextInt(3);
			// nextInt(59) excludes 59, so minute ranges from 0 to 58. The generator is seeded with
			// the current time.
			minute = r.nextInt(59);
		}
	}


	/**
	 * スケジュールを削除する。
	 */
	final void deleteSchedule() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		if (backupEventId != null) {
			// The null where-clause removes every row of t_backup_schedule, not just the row with
			// backupEventId.
			db.delete("t_backup_schedule", null, null);
		}
		// Cleared in every case, so a later save goes ahead without an event id.
		backupEventId = null;

		// The stored password and the auto-upload settings are reset along with the schedule rows.
		BackupUtils.clearSchedulePassword(mContext);
		AutoUploadUtil2.resetAutoUpload(mContext);
		
		// An explicit broadcast to AutoUploadStarterReceiver, sent after the rows and settings
		// above are already gone.
		final Intent intent = new Intent(
				getApplicationContext(), AutoUploadStarterReceiver.class);
		getApplicationContext().sendBroadcast(intent);
		
		// ScheduleService is started after the rows are deleted, so it runs against the emptied
		// schedule table.
		startService(new Intent(
				mContext
				, ScheduleService.class
				));
	}

	/**
	 * 間隔と時刻の文字列を更新する。
	 */
	private void updateIntervalText() {
		// The text is assembled as HTML and parsed at the end. For example, weekly {131072,
		// 524288} at 3:00 gives the weekly label, the separator, then "Mon, Wed" and the time on
		// the next line.
		final StringBuilder sb = new StringBuilder();
		switch (freq) {
		case 4:
			sb.append(getString(R.string.label_daily));
			break;
		case 5:
			// Each name is prefixed with ", " once something is already in the buffer. A value
			// outside the seven known ones adds only that separator.
			for (int d : daysOfWeek) {
				StringBuilder sub = new StringBuilder();
				if (sb.length() > 0) {
					sub.append(", ");
				}
				// The cases mirror the daysOfWeek field: 65536 for Sunday, doubling up to 4194304
				// for Saturday.
				switch (d) {
				case 65536:
					sub.append(getString(R.string.word_su_long));
					break;
				case 131072:
					sub.append(getString(R.string.word_mo_long));
					break;
				case 262144:
					sub.append(getString(R.string.word_tu_long));
					break;
				case 524288:
					sub.append(getString(R.string.word_we_long));
					break;
				case 1048576:
					sub.append(getString(R.string.word_th_long));
					break;
				case 2097152:
					sub.append(getString(R.string.word_fr_long));
					break;
				case 4194304:
					sub.append(getString(R.string.word_sa_long));
					break;
				}
				sb.append(sub);
			}
			// The weekly label and separator are inserted in front after the loop, because the
			// loop's ", " test relies on the buffer starting out empty.
			sb.insert(
					0
					, getString(R.string.word_separator)
					);
			sb.insert(
					0
					, getString(R.string.label_weekly)
					);
			break;
		// For example monthDay 15 gives the monthly label, the separator, "15" and the days
		// suffix.
		case 6:
			sb.append(getString(R.string.label_monthly));
			sb.append(getString(R.string.word_separator));
			sb.append(monthDay);
			sb.append(getString(R.string.word_days));
			break;
		}
		// Today's date with the chosen hour and minute is used only for formatting;
		// DateFormat.getTimeFormat follows the device's 12- or 24-hour setting.
		Calendar t = Calendar.getInstance();
		t.set(Calendar.HOUR_OF_DAY, hour);
		t.set(Calendar.MINUTE, minute);
		final String timeOfDay = DateFormat.getTimeFormat(mContext).format(t.getTime());

		// 毎月の実行日が28日より後の場合、次回バックアップ日を表示
		if (freq == 6 && 
				28 < monthDay) {
			sb.append("&nbsp;")
			.append(timeOfDay)
			.append("<br>");
			// Computed from backupId and the current interval fields, and shown as a date only.
			final long nextBackupDate = AutoBackupUtil.computeNextBackupTime(backupId, freq, daysOfWeek, hour, minute, monthDay);
			sb.append(getString(R.string.label_next_backup_date, 
					DateUtils.formatDateTime(mContext, nextBackupDate, DateUtils.FORMAT_SHOW_DATE)));
		} else {
			// Every other case puts the time on a new line below the interval label.
			sb.append("<br>")
			.append(timeOfDay);
		}
		
		//オート・アップロードを使用しているか。
		if (Boolean.TRUE.equals(autoUploadConfig.autoUpload)) {
			sb.append("<br>");
			sb.append(getString(R.string.word_auto_upload_target_data));
			sb.append(getString(R.string.word_separator_backup_item_info));
			sb.append(
					AutoUploadUtil2.getAutoUploadTargetString(
							mContext
							, autoUploadConfig.autoUploadImage, autoUploadConfig.autoUploadAudio
							, autoUploadConfig.autoUploadVideo, autoUploadConfig.autoUploadDocument
							)
					);
			sb.append("<br>");
			sb.append(getString(R.string.message_about_auto_upload_target));
		}

		// The text is parsed as HTML, so "<br>" and "&nbsp;" take effect and any markup inside the
		// appended strings is interpreted.
		intervalMessage.setText(
				Html.fromHtml(
						sb.toString()
						)
				);
	}

	/**
	 * メディアスキャンを待ち、完了後処理を実行する。
	 * 
	 * @param task 完了後処理。
	 */
	private void runAfterMediaScan(final Runnable task) {
		final SharedPreferences prefs = PreferenceUtil.getPreferences(mContext);
		// With the preference off, the task is simply posted, so it still runs after onCreate
		// returns.
		if (!prefs.getBoolean("pref_do_media_scan", false)) {
			// 実行しない設定
			handler.post(task);
		} else {
			// The task waits in the receiver until a scan-finished broadcast arrives; until then
			// nothing loads and the back key stays blocked.
			mediaScanReceiver.task = task;
			final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
			filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			// Scanner broadcasts carry a file URI, and an IntentFilter with no data scheme does
			// not match intents that carry data.
			filter.addDataScheme("file");
			registerReceiver(mediaScanReceiver, filter);
			// Announcing the external storage root as mounted is what asks for a scan of it.
			final File external = Environment.getExternalStorageDirectory();
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
					Uri.parse("file://" + external)));
		}
	}

	@Override
	protected MessageDialog onCreateInformationDialog(final int id, final Bundle args) {
		final MessageDialog dialog;
		switch (id) {
		// Shown after the schedule is deleted. It cannot be dismissed, and its close button
		// finishes the screen through MismatchOkListener.
		case 53:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setMessage(R.string.message_release_schedule_backup);
			dialog.setButton(
					R.string.button_close,
					new ReleaseScheduleCloseListener(this));
			break;
		default:
			dialog = super.onCreateInformationDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tracked between resume and pause and kept in the saved instance state.
		isActiveWindow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActiveWindow = true;
	}

	@Override
	protected void onDestroy() {
		// The field is never reset, so the unregister call is always attempted. The try covers the
		// case where the receiver was never registered, for which unregisterReceiver throws
		// IllegalArgumentException.
		if (null != mediaScanReceiver) {
			try {
				unregisterReceiver(mediaScanReceiver);
			} catch (Exception e) {
				// ignore
			}
		}
		// Called on every destroy, including after recreation.
		LocalMediaHelper.dispose();
		super.onDestroy();
	}

	/**
	 * ファイル名の設定ダイアログを表示する。
	 */
	/*package scope*/ final void showFilenameDialog() {
		// The field starts as the layout defines it; it is not filled with the current fileName.
		final View dialogView = mInflater.inflate(R.layout.dialog_filename, null);
		final DialogBuilder builder = new DialogBuilder();
		builder.setView(dialogView);
		
		final JSDialogFragment dialog = builder.build();
		
		final ImageButton help = (ImageButton)dialogView.findViewById(R.id.btn_help);
		// Kept by FilenameDecisionListener, which reads its text when OK is tapped.
		final EditText filename = (EditText)dialogView.findViewById(R.id.edit_filename);
		Button ok = (Button)dialogView.findViewById(R.id.btn_decision);
		Button cancel = (Button)dialogView.findViewById(R.id.btn_close);
		
		help.setOnClickListener(new FilenameHelpListener(this));
		
		cancel.setOnClickListener(new FilenameCloseListener(this, dialog));
		
		ok.setOnClickListener(new FilenameDecisionListener(this, filename, dialog));
		
		dialog.display(
				getSupportFragmentManager(), "CsScheduleMenuActivity", true);
	}
	
	/**
	 * JSクラウドの認証情報が一件以上あるか。
	 */
	/*package scope*/ final boolean hasCloudAuthPreference() {
		// Returns true as soon as one preference has a non-null service id. Any exception while
		// reading is logged and the result stays false.
		boolean res = false;
		try {
			final JsCloudClient client = new JsCloudClient(getApplicationContext());
			final List<AuthPreference> prefs = client.getAuthPreferences(JsCloudServerClient.REFRESH_FLG_EXECUTION, true);
			for (AuthPreference pref : prefs) {
				if (pref.serviceId != null) {
					res = true;
					break;
				}
			}
		} catch (Exception e) {
			Log.e("CsScheduleMenuActivity", "", e);
		}
		return res;
	}

	@Override
	protected MessageDialog onCreateMessageDialog(final int id, final Bundle args) {
		final MessageDialog dialog;
		// Ids 8 and 10 to 13 come from the password and file-name listeners; 47, 49, 117 and 156
		// from FirstBackgroundThread; 73 from StorageChangedTask and SecondBackgroundThread; 119
		// from CloudStorageSummaryTask; 80 from MultiDeviceHowToListener.
		switch (id) {
		case 8:
			dialog = new MessageDialog();
			dialog.setTitle(R.string.title_passwd_error);
			dialog.setMessage(R.string.message_wrong_password);
			dialog.setPositiveButton(R.string.button_ok, new PasswordErrorOkListener(this));
			break;
		
		case 10:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.message_can_not_use_char_title);
			// The disallowed leading character is passed as the literal ".".
			dialog.setMessageText(getString(
					R.string.message_can_not_use_char_head
					, "."));
			dialog.setPositiveButton(
					android.R.string.ok, new CharHeadErrorOkListener(this));
			break;
			
		case 11:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.message_can_not_use_char_title);
			// args must carry the offending character under "dialog_param", as filled in by
			// FilenameDecisionListener's check.
			dialog.setMessageText(getString(
					R.string.message_can_not_use_char_contain
					, args.getChar("dialog_param")));
			dialog.setPositiveButton(android.R.string.ok, 
					new CharContainErrorOkListener(this));
			break;
			
		case 12:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.message_already_exists_file_title);
			// The name being reported comes from "dialog_param" in args.
			dialog.setMessageText(getString(R.string.message_already_exists_file_message, 
					args.getString("dialog_param")));
			dialog.setPositiveButton(android.R.string.ok, 
					new FileExistsOkListener(this));
			break;
			
		case 13:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_input_filename);
			dialog.setMessageText(getString(R.string.message_invalid_file_name, 
					args.getString("dialog_param")));
			dialog.setPositiveButton(android.R.string.ok, 
					new InvalidFileNameOkListener(this));
			break;
			
		case 46:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_backup_size_over);
			dialog.setMessage(R.string.message_restore_size_over);
			dialog.setPositiveButton(android.R.string.ok, new SizeOverOkListener(this));
			break;
			
		case 47:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_no_storage_type);
			dialog.setPositiveButton(android.R.string.ok,
					new NoStorageTypeOkListener(this));
			break;
			
		case 48:
			{
				// Queries the sizes of the current storage's directory and passes the second value
				// of the pair as the first format argument.
				final Pair<Long, Long> size = StorageUtil.getStorageSizes(
						StorageUtil.getStorageDirectory(storageType)
						);
				dialog = new MessageDialog();
				dialog.setDismissible(false);
				dialog.setTitle(R.string.title_confirm);
				dialog.setMessageText(getString(
						R.string.message_sdcard_over_size
						, AppUtil.formatFileSize(size.second.longValue())
						, AppUtil.formatFileSize(size.first.longValue())
						));
				dialog.setPositiveButton(R.string.button_close, new SdcardOverSizeCloseListener(this));
			}
			break;
			
		case 49:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_not_selected);
			dialog.setPositiveButton(android.R.string.ok,
					new NotSelectedOkListener(this));
			break;
			
		case 62:
			{
				final Pair<Long,Long> size = StorageUtil.getStorageSizes(
						StorageUtil.getStorageDirectory(storageType)
						);
				dialog = new MessageDialog();
				dialog.setDismissible(false);
				dialog.setTitle(R.string.title_error);
				dialog.setMessageText(getString(
						R.string.message_storage_may_be_broken
						, AppUtil.formatFileSize(size.second.longValue())
						, AppUtil.formatFileSize(size.first.longValue())
						));
				dialog.setPositiveButton(R.string.button_close, new StorageBrokenCloseListener(this));
			}
			break;
			
		case 73:
			dialog = new MessageDialog();
			dialog.setTitle(R.string.title_caution);
			dialog.setDismissible(false);
			dialog.setMessage(R.string.message_mismatch);
			dialog.setPositiveButton(android.R.string.ok, new MismatchOkListener(this));
			break;

		case 80:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_not_enabled_any_browsers);
			// A null listener leaves the button with no action of its own.
			dialog.setPositiveButton(R.string.button_ok, null);
			break;

		case 117:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_not_selected_auto_upload_target);
			dialog.setPositiveButton(
					android.R.string.ok,
					new AutoUploadTargetErrorOkListener(this));
			break;

		case 122:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(R.string.message_backuptype_no_selected);
			dialog.setPositiveButton(R.string.button_ok, new BackupTypeNotSelectedOkListener(this));
			break;
			
		case 119:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_service_list_failed);
			dialog.setPositiveButton(android.R.string.ok,
					new ServiceListFailedOkListener(this));
			break;		
		
		case 159:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_error);
			// The status code is appended in parentheses; for example a code of 500 gives the
			// service-list failure text followed by "(500)".
			dialog.setMessageText(
					getString(R.string.message_service_list_failed) + 
					"(" + args.getInt("bundle_status_code") + ")");
			dialog.setPositiveButton(android.R.string.ok,
					new ServiceListFailedStatusOkListener(this));
			break;		
			
		case 131:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_information);
			dialog.setMessage(R.string.message_data_save_box_old_account);
			// Uses the dialog's own OK button, which has no listener here.
			dialog.setOkButton(R.string.button_ok);
			break;

		case 156:
			dialog = new MessageDialog();
			dialog.setDismissible(false);
			dialog.setTitle(R.string.title_caution);
			dialog.setMessage(R.string.message_only_primary_external_storage);
			// Execute saves the schedule anyway through startBackgroundTaskTwo; cancel only closes
			// the dialog.
			dialog.setPositiveButton(R.string.button_execute, 
					new PrimaryStorageExecuteListener(this));
			dialog.setCancelButton(R.string.button_cancel);			
			break;
			
		default:
			dialog = super.onCreateMessageDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * バックグランド処理-1。
	 */
	final void startBackgroundTaskOne() {
		// Each call creates and starts a new thread, which reports back to the UI with
		// runOnUiThread.
		new FirstBackgroundThread(
				this
				).start();
	}

	/**
	 * バックグランド処理-2。
	 */
	final void startBackgroundTaskTwo() {
		// Called only after the checks pass, or when the user confirms from dialog 156 or the
		// multi-account dialog.
		new SecondBackgroundThread(
				this
				).start();
	}

	/**
	 * パスワード設定ダイアログを表示する。
	 */
	/*package scope*/ final void showPasswordDialog() {
		final View dialogView = mInflater.inflate(R.layout.dialog_password, null);
		final DialogBuilder builder = new DialogBuilder();
		builder.setView(dialogView);
		
		final JSDialogFragment dialog = builder.build();
		
		final ImageButton help = (ImageButton)dialogView.findViewById(R.id.btn_help);
		final EditText password = (EditText)dialogView.findViewById(R.id.edit_password);
		final EditText passwordConfirm = (EditText)dialogView.findViewById(R.id.edit_password_confirm);
		final Button ok = (Button)dialogView.findViewById(R.id.btn_decision);
		final Button cancel = (Button)dialogView.findViewById(R.id.btn_close);
		
		// 設定状態の読込。
		if (TextUtils.isEmpty(this.password)) {
			password.setText("");
			passwordConfirm.setText("");
			ok.setText(R.string.button_decision);
			isShownDummyPassword = false;
		} else {
			// The text "password" is only a placeholder in both fields; the flag set below tells
			// the focus and decision listeners to clear it rather than save it.
			password.setText("password");
			passwordConfirm.setText("password");
			ok.setText(R.string.button_reset);
			isShownDummyPassword = true;
		}
		
		help.setOnClickListener(new PasswordHelpListener(this));
		
		// Either field gets a listener that clears both fields when it gains focus while the
		// placeholder is shown.
		password.setOnFocusChangeListener(new PasswordFocusListener(this, password, passwordConfirm, ok));
		
		passwordConfirm.setOnFocusChangeListener(new PasswordConfirmFocusListener(this, password, passwordConfirm, ok));
		
		cancel.setOnClickListener(new PasswordCloseListener(this, dialog));
		
		// The button shows reset while the placeholder is up, and PasswordDecisionListener then
		// clears it instead of saving.
		ok.setOnClickListener(new PasswordDecisionListener(this, password, passwordConfirm, ok, dialog));
		
		dialog.display(
				getSupportFragmentManager(), "CsScheduleMenuActivity", true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of the back key is consumed; the release event still goes on to
		// super.
		if (!backKeyEnabled) {
			switch (event.getAction()) {

			case KeyEvent.ACTION_DOWN:
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					return true;
				}
				break;

			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
/*-------------------------------------------------------------------------*
 * Lifecycle-event methods
 *-------------------------------------------------------------------------*/

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// All values sit in one nested bundle whose key is the class name plus ".myState", and the
		// same key is rebuilt in onRestoreInstanceState.
		final String KEY_MY_STATE = getClass().getName().concat(".myState");
		Bundle myState = new Bundle();
		myState.putBoolean("mBackKeyEnabled", backKeyEnabled);
		// Bundle.putLong takes a primitive, so nullable Longs are written only when set; restore
		// tests containsKey and leaves the field alone when the key is missing.
		if (backupEventId != null) {
			myState.putLong("mBackupEventId", backupEventId);
		}
		if (backupId != null) {
			myState.putLong("mBackupId", backupId);
		}
		if (daysOfWeek != null) {
			myState.putIntArray("mDaysOfWeek", daysOfWeek);
		}
		myState.putInt("mMonthDay", monthDay);
		myState.putInt("mHour", hour);
		myState.putInt("mMinute", minute);
		myState.putString("mFileName", fileName);
		myState.putInt("mFreq", freq);
		myState.putBoolean("mIsActiveWindow", isActiveWindow);
		myState.putBoolean("mIsShownDummyPassword", isShownDummyPassword);
		myState.putString("mPassword", password);
		if (prevBackupId != null) {
			myState.putLong("mPrevBackupId", prevBackupId);
		}
		myState.putInt("mStorageType", storageType);
		// These objects and the nullable Long are stored as Serializable, so null values come back
		// as null.
		myState.putSerializable("mAutoUploadConfig", autoUploadConfig);
		myState.putSerializable("mAdvancedSetting", advancedSetting);
		myState.putSerializable("mSuggestAutoUploadBackupId", suggestAutoUploadBackupId);
		myState.putBoolean("mIsAutoBackupConductor", autoBackupConductor);
		// The switch state is saved on its own and re-applied in onRestoreInstanceState.
		myState.putBoolean("mBackupSwitch", backupSwitch.isChecked());
		myState.putInt("mTutorialStorageType", tutorialStorageType);

		outState.putBundle(KEY_MY_STATE, myState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		final String KEY_MY_STATE = getClass().getName().concat(".myState");
		// A bundle from another source that lacks this key is ignored.
		final Bundle myState = savedInstanceState.getBundle(KEY_MY_STATE);
		if (myState != null) {
			backKeyEnabled = myState.getBoolean("mBackKeyEnabled");
			// A key absent from the bundle leaves the field at whatever onCreate set.
			if (myState.containsKey("mBackupEventId")) {
				backupEventId = myState.getLong("mBackupEventId");
			}
			if (myState.containsKey("mBackupId")) {
				backupId = myState.getLong("mBackupId");
			}
			if (myState.containsKey("mDaysOfWeek")) {
				daysOfWeek = myState.getIntArray("mDaysOfWeek");
			}
			monthDay = myState.getInt("mMonthDay");
			hour = myState.getInt("mHour");
			minute = myState.getInt("mMinute");
			fileName = myState.getString("mFileName");
			freq = myState.getInt("mFreq");
			isActiveWindow = myState.getBoolean("mIsActiveWindow");
			isShownDummyPassword = myState.getBoolean("mIsShownDummyPassword");
			password = myState.getString("mPassword");
			if (myState.containsKey("mPrevBackupId")) {
				prevBackupId = myState.getLong("mPrevBackupId");
			}
			storageType = myState.getInt("mStorageType");
			autoUploadConfig = (AutoUploadConfig)myState.getSerializable("mAutoUploadConfig");
			advancedSetting = (UploadSettings)myState.getSerializable("mAdvancedSetting");
			// A null that was saved comes back as null, which keeps the "no suggestion" case.
			suggestAutoUploadBackupId = (Long)myState.getSerializable("mSuggestAutoUploadBackupId");
			autoBackupConductor = myState.getBoolean("mIsAutoBackupConductor");
			// setChecked fires BackupSwitchListener, which restores the buttons' enabled state.
			backupSwitch.setChecked(myState.getBoolean("mBackupSwitch"));
			tutorialStorageType = myState.getInt("mTutorialStorageType");
			// With its working record back, the screen shows it and the loading task leaves it.
			if (backupId != null) {
				refreshViews();
			}
		}
	}

	@SuppressWarnings("unused")
	public static void logInsertFailure(final Exception e) {
		final HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("insert", "failed");
		// Passes the exception to CrashReporter; SecondBackgroundThread calls this when the save
		// fails.
		CrashReporter.recordException(e);
	}
	
	private void normalizeAutoUploadConfig() {
		// For storage type 14 on API 8 and above, each media kind becomes null when the phone has
		// no such media, true when media exists and no choice was made, and keeps the user's
		// choice otherwise.
		if (storageType == 14 &&
		    Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (!LocalMediaHelper.hasImages()) {
				autoUploadConfig.autoUploadImage = null;
			} else if (autoUploadConfig.autoUploadImage == null) {
				autoUploadConfig.autoUploadImage = true;
			}
			if (!LocalMediaHelper.hasAudios()) {
				autoUploadConfig.autoUploadAudio = null;
			} else if (autoUploadConfig.autoUploadAudio == null) {
				autoUploadConfig.autoUploadAudio = true;
			}
			if (!LocalMediaHelper.hasVideos()) {
				autoUploadConfig.autoUploadVideo = null;
			} else if (autoUploadConfig.autoUploadVideo == null) {
				autoUploadConfig.autoUploadVideo = true;
			}
			if (!LocalMediaHelper.hasDocuments()) {
				autoUploadConfig.autoUploadDocument = null;
			} else if (autoUploadConfig.autoUploadDocument == null) {
				autoUploadConfig.autoUploadDocument = true;
			}
			// When no kind is left as true, auto upload is switched off; for example no images and
			// audio set to false gives false.
			if (!Boolean.TRUE.equals(autoUploadConfig.autoUploadImage) &&
					!Boolean.TRUE.equals(autoUploadConfig.autoUploadAudio) &&
					!Boolean.TRUE.equals(autoUploadConfig.autoUploadVideo) &&
					!Boolean.TRUE.equals(autoUploadConfig.autoUploadDocument)) {
				autoUploadConfig.autoUpload = false;
			}
		} else {
			// Other storages do not offer auto upload, so everything becomes null; that hides the
			// auto-upload lines and skips FirstBackgroundThread's check 117.
			autoUploadConfig.autoUpload = null;
			autoUploadConfig.autoUploadImage = null;
			autoUploadConfig.autoUploadAudio = null;
			autoUploadConfig.autoUploadVideo = null;
			autoUploadConfig.autoUploadDocument = null;
		}
	}
	
	private void updateAdvancedSettingText() {
		final StringBuilder text = new StringBuilder();
		// A Wi-Fi line appears only when uploadOnlyWifi is true or false; null adds nothing.
		if (Boolean.TRUE.equals(advancedSetting.uploadOnlyWifi)) {
			text.append(getString(R.string.word_bullet_point));
			text.append(getString(R.string.label_enable_upload_only_wifi));
		} else if (Boolean.FALSE.equals(advancedSetting.uploadOnlyWifi)) {
			text.append(getString(R.string.word_bullet_point));
			text.append(getString(R.string.label_enable_upload_even_if_is_not_wifi));
		}
		// The line break is added only when a Wi-Fi line precedes it, so the text never starts
		// with a blank line.
		if (text.length() > 0) {
			text.append('\n');
		}
		text.append(getString(R.string.word_bullet_point));
		text.append(getString(R.string.label_generations_of_standard_application));
		text.append(getString(R.string.word_separator_backup_item_info));
		// A limit of 0 is shown as unlimited; any other value appears as the number, for example
		// 3.
		if (advancedSetting.saveLimit == 0) {
			text.append(getString(R.string.label_generations_of_standard_application_not_limit));
		} else {
			text.append(advancedSetting.saveLimit);
		}
		
		// The compression line appears only for storage type 14 on API 19 and above.
		if (storageType == 14
			    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			text.append('\n');
			text.append(getString(R.string.word_bullet_point));
			if (advancedSetting.autoUploadEnabled) {
				text.append(getString(R.string.label_do_compression_image_after_backup));
			} else {
				text.append(getString(R.string.label_do_not_compression_image_after_backup));
			}
		} else {
			// Storing false here means this text method also changes the setting: after a switch
			// away from storage 14, the flag saved by SecondBackgroundThread is false.
			advancedSetting.autoUploadEnabled = false;
		}
		advancedMessage.setText(text);
	}
	
	/**
	 * Runs on CloudStorageSummaryTask's background thread and hands the text to the UI thread. Any
	 * failure reaches that task as an exception.
	 */
	private void updateCloudStorageSummary(final boolean createInitialSummary) {
		try {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Every caller in this class passes true, so the tables are always ensured first.
			if (createInitialSummary) {
				BackupDatabaseNameResolver.ensureTables(
						db
						, getApplicationContext()
						);
			}
			final JsCloudClient client = new JsCloudClient(
					getApplicationContext());
			Cursor csCursor = null;
			try {
				final StringBuilder summary = new StringBuilder();
				client.getAuthPreferences(JsCloudServerClient.REFRESH_FLG_EXECUTION, true);
				// Rows are read in order of the priority column, so the first two listed are the
				// two with the lowest priority values.
				csCursor = db.query(
						"t_backup_cloud_storage_priority", null, null, null, null, null
						, BackupCloudStoragePriorityColumns.PRIORITY.name);
				int count = 0;
				while (csCursor.moveToNext()) {
					final Long id = csCursor.getLong(csCursor.getColumnIndex(BackupCloudStoragePriorityColumns.SERVICE_ID.name));
					if (id != null) {
						String userId = BackupDatabaseNameResolver.getServiceSubtitle(
								id, getApplicationContext(), false);
						String serviceId = BackupDatabaseNameResolver.getServiceName(
								id, getApplicationContext());

						// For example five services give two "name(user)" lines and then an "other
						// 3" line.
						if (count < 2) { // 表示は2件分
							if (summary.length() > 0) {
								summary.append("\n");
							}
							summary.append(serviceId);
							// The account in parentheses is left out when the service name equals
							// the jsbackup-format label.
							if (!getString(
									R.string.label_storage_type_data_save_box_jsbackup_format)
									.equals(serviceId)) {
								summary.append("(").append(userId).append(")");
							}
						}
						count++;
					} 
				}
				// The remaining count is shown only when more than two services were found.
				if (count > 2) {
					summary.append("\n");
					summary.append(getString(R.string.label_other_number, count - 2));
				}
				// The TextView may only be changed on the UI thread, so the finished text is
				// posted there.
				runOnUiThread(new CloudStorageSummaryUpdater(
						this
						, summary
						));
			} finally {
				// The cursor is closed whether the loop finishes or throws.
				if (csCursor != null) {
					csCursor.close();
					csCursor = null;
				}
			}
		} catch (Exception e) {
			// 検査例外もそのまま呼び出し元へ送出する
			throw CsScheduleMenuActivity.<RuntimeException>throwUnchecked(e);
		}
	}

	/**
	 * T is inferred as RuntimeException at the call site, and generics are erased, so the cast
	 * does nothing and the original exception, checked or not, is thrown unchanged. The return
	 * type only lets the caller write "throw"; no value is ever returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(final Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	final void showMultiDeviceConfirmDialog() {
		DialogBuilder builder = new DialogBuilder();
		
		View contentView = mInflater.inflate(R.layout.dialog_dbox_multi_device_confirm, null);
		builder.setView(contentView);
		// Not cancelable, so only the two buttons close it.
		builder.setCancelable(false);
		final JSDialogFragment dialog = builder.build();
		
		Button buttonGoToHowto = (Button)contentView.findViewById(R.id.button_how_to);
		// The how-to button closes the dialog and opens the settings page in a browser.
		buttonGoToHowto.setOnClickListener(new MultiDeviceHowToListener(this, dialog));
		
		Button buttonDoNotShow = (Button)contentView.findViewById(R.id.button_not_use);
		// This button only dismisses the dialog.
		buttonDoNotShow.setOnClickListener(new MultiDeviceNotUseListener(this, dialog));
		
		dialog.display(
				getSupportFragmentManager()
				, CsBackupLocationDialogActivity.class.getSimpleName()
				, true);
	}
	
	final void showMultiAccountConfirmDialog() {
		DialogBuilder builder = new DialogBuilder();
		
		View contentView = mInflater.inflate(R.layout.dialog_dbox_multi_account_confirm, null);
		builder.setView(contentView);
		// Not cancelable; previous only dismisses, while continue dismisses and saves.
		builder.setCancelable(false);
		final JSDialogFragment dialog = builder.build();
		
		Button buttonCancel = (Button)contentView.findViewById(R.id.button_previous);
		buttonCancel.setOnClickListener(new MultiAccountPreviousListener(this, dialog));
		
		Button buttonContinue = (Button)contentView.findViewById(R.id.button_continue);
		// Continue goes straight to the save step, skipping the checks that have already passed.
		buttonContinue.setOnClickListener(new MultiAccountContinueListener(this, dialog));
		
		dialog.display(
				getSupportFragmentManager()
				, CsBackupLocationDialogActivity.class.getSimpleName()
				, true);
	}

	@TargetApi(14)
	private CompoundButton createSwitchWidget() {
		// The Holo Light theme wrapper gives the Switch a Holo style whatever theme the activity
		// uses.
		final ContextThemeWrapper CONTEXT_THEME_WRAPPER = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_NoActionBar);
		
		try {
			// Loading the class by name keeps android.widget.Switch out of code that runs below
			// API 14.
			Class<?> clazz = Class.forName("android.widget.Switch");
			Constructor<?> constructor = clazz.getConstructor(Context.class); 
			return (CompoundButton)constructor.newInstance(CONTEXT_THEME_WRAPPER);
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		} catch (NoSuchMethodException e) {
			throw new Error(e);
		} catch (InstantiationException e) {
			throw new Error(e);
		} catch (IllegalAccessException e) {
			throw new Error(e);
		} catch (IllegalArgumentException e) {
			throw new Error(e);
		} catch (InvocationTargetException e) {
			// A failure inside the Switch constructor is unwrapped: an Error or RuntimeException
			// is rethrown as it is, and any other cause is wrapped in an Error.
			Throwable thrown = e.getCause();
			if (thrown instanceof Error) {
				throw (Error)thrown;
			}
			if (thrown instanceof RuntimeException) {
				throw (RuntimeException)thrown;
			}
			throw new Error(thrown);
		}
	}

	@TargetApi(19)
	final boolean hasSinglePrimaryExternalStorage() {		
		// getExternalFilesDirs returns one entry per storage volume, with null for a volume that
		// is not available.
		File[] files = getExternalFilesDirs(null);
		int count = 0;
		for (File f : files) {
			if (f != null) {
				count++;
			}
		}
		// For example an array holding the primary volume and one null gives a count of 1, so the
		// result is true.
		return 1 == count;
	}

	/**
	 * A new working record of the schedule for the current storage, from the phone's data as it is
	 * now, or with the selection of {@code previousId}; its media rows and folder states follow.
	 * Runs off the UI thread.
	 */
	final long buildScheduleRecord(Long previousId) {
		Context context = getApplicationContext();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// The record is created for the current storageType, so that field must be set before the
		// background task starts.
		long id = AutoBackupUtil.createBackup(context, db, storageType);
		// With no previous id the new record's id is returned after deleteBackup has been called
		// on it.
		if (previousId == null) {
			AutoBackupUtil.deleteBackup(context, db, id);
		} else {
			// The copies run in one transaction: if any step throws, setTransactionSuccessful is
			// never reached, endTransaction rolls back, and the exception reaches
			// StorageChangedTask.
			db.beginTransaction();
			try {
				BackupDataSelectState previous = new BackupDataSelectState(2, 3);
				BackupMenuUtil2.applyStandardAppState(context, db, id, previousId, previous);
				BackupMenuUtil2.applyUserAppState(context, db, id, previousId, previous);
				BackupMenuUtil2.applyImageState(context, db, previousId, previous);
				BackupMenuUtil2.applyAudioState(context, db, previousId, previous);
				BackupMenuUtil2.applyVideoState(context, db, previousId, previous);
				BackupMenuUtil2.applyDocumentState(context, db, previousId, previous);
				// Clears the schedule data of the new record after the selection has been copied.
				AutoBackupScheduleUtil.deleteScheduleData(context, db, id);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return id;
	}

	/**
	 * Loads the schedule once the media scan is through, unless the recreated screen got its
	 * working record back.
	 */
	static final class LoadScheduleTask implements Runnable {
		private final CsScheduleMenuActivity activity;

		LoadScheduleTask(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Skipped when the screen is closing, since a scan-finished broadcast can arrive after
			// the user has left.
			if (!activity.isFinishing() && activity.backupId == null) {
				activity.loadSchedule();
			}
		}
	}

	/** Once the schedule is loaded, the back key closes the screen again. */
	static final class ScheduleLoadedTask implements Runnable {
		private final CsScheduleMenuActivity activity;

		ScheduleLoadedTask(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs on the handler after loadSchedule, without waiting for the background task.
			activity.backKeyEnabled = true;
		}
	}

	/**
	 * A new working record for the chosen storage, with the phone's data as it is now, and the
	 * upload settings of that storage.
	 */
	static class StorageChangedTask extends AsyncTask<Void, Void, Long> {
		final CsScheduleMenuActivity activity;

		StorageChangedTask(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		/**
		 * Null means the selection is built from the phone's current data;
		 * ScheduleSettingsLoadTask overrides this to copy the stored one.
		 */
		Long previousId() {
			return null;
		}

		@Override
		protected Long doInBackground(Void... params) {
			try {
				// A RuntimeException is reported and turned into null, which onPostExecute shows
				// as dialog 73.
				return activity.buildScheduleRecord(previousId());
			} catch (RuntimeException e) {
				CrashReporter.recordException(e);
				return null;
			}
		}

		AutoUploadConfig uploadConfig() {
			return AutoUploadConfig.getInitializedConfig(activity.storageType);
		}

		@Override
		protected void onPostExecute(Long id) {
			// Results for a closing screen are dropped.
			if (activity.isFinishing()) {
				return;
			}
			if (id == null) {
				activity.showMessageDialog(73);
				return;
			}
			// backupId is set before refreshViews because the backup data summary reads it.
			activity.backupId = id;
			activity.autoUploadConfig = uploadConfig();
			// The settings are reloaded for whatever storageType is set when the task finishes.
			activity.advancedSetting = UploadSettings.loadSettings(activity.mContext, activity.storageType);
			activity.refreshViews();
		}
	}

	/** The working record with the saved schedule's selection, and its saved upload settings. */
	static final class ScheduleSettingsLoadTask extends StorageChangedTask {
		ScheduleSettingsLoadTask(CsScheduleMenuActivity activity) {
			super(activity);
		}

		@Override
		Long previousId() {
			return activity.prevBackupId;
		}

		@Override
		AutoUploadConfig uploadConfig() {
			// Begins from the defaults for the storage type; the stored choices apply only where
			// that default offers auto upload.
			AutoUploadConfig config = super.uploadConfig();
			Context context = activity.mContext;
			// A media kind that is null in the default stays null; the others take the stored
			// per-kind choice, and autoUpload takes the stored overall choice.
			if (config.autoUpload != null) {
				config.autoUploadImage = config.autoUploadImage == null ? null : AutoUploadUtil2.isAutoUploadImage(context);
				config.autoUploadAudio = config.autoUploadAudio == null ? null : AutoUploadUtil2.isAutoUploadAudio(context);
				config.autoUploadVideo = config.autoUploadVideo == null ? null : AutoUploadUtil2.isAutoUploadVideo(context);
				config.autoUploadDocument = config.autoUploadDocument == null ? null : AutoUploadUtil2.isAutoUploadDocument(context);
				config.autoUpload = AutoUploadUtil2.isAutoUpload(context);
			}
			return config;
		}
	}

	/** The cloud storages backed up to (storage type 14). */
	static final class CloudStorageSummaryTask extends AsyncTask<Boolean, Void, Boolean> {
		private final CsScheduleMenuActivity activity;

		CloudStorageSummaryTask(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Expects one Boolean argument, the createInitialSummary flag; every caller passes
			// true.
			try {
				activity.updateCloudStorageSummary(params[0]);
				return true;
			} catch (Exception e) {
				Log.e("CsScheduleMenuActivity", "", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean done) {
			// Failure shows dialog 119 unless the screen is closing; success needs no work here
			// because the text was already posted.
			if (!done && !activity.isFinishing()) {
				activity.showMessageDialog(119);
			}
		}
	}

	static final class CloudStorageSummaryUpdater implements Runnable {
		private final CsScheduleMenuActivity activity;
		private final CharSequence summary;

		CloudStorageSummaryUpdater(CsScheduleMenuActivity activity, CharSequence summary) {
			this.activity = activity;
			this.summary = summary;
		}

		@Override
		public void run() {
			// Runs on the UI thread through runOnUiThread.
			activity.storageMessage.setText(summary);
		}
	}

	/** Runs the loading task once the media scan has finished. */
	static final class MediaScanReceiver extends BroadcastReceiver {
		private final CsScheduleMenuActivity activity;
		Runnable task;

		MediaScanReceiver(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The started broadcast is ignored. The first finished broadcast posts the task and
			// clears it, so later ones do nothing.
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction()) && task != null) {
				activity.handler.post(task);
				task = null;
			}
		}
	}

	/**
	 * Checks the schedule before it is saved: something is selected (dialog 49), the storage is
	 * there (47), an auto upload has a target (117); on storage type 8 with several storages the
	 * user is told only the primary one is backed up (156).
	 */
	static final class FirstBackgroundThread extends Thread {
		private final CsScheduleMenuActivity activity;

		FirstBackgroundThread(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			final int result;
			String summary = BackupScheduleHelper.getBackupDataSummary(activity.mContext,
					activity.databaseHelper.getReadableDatabase(), activity.backupId);
			// The checks run in order and the first one that fails decides the result; for example
			// an empty selection gives 49 even when the storage is also missing.
			if (summary.length() == 0) {
				result = 49;
			} else if (activity.storageType != 14 && StorageUtil.getStorageDirectory(activity.storageType) == null) {
				result = 47;
			} else if (Boolean.TRUE.equals(activity.autoUploadConfig.autoUpload)
					&& AutoUploadUtil2.getAutoUploadTargetString(activity.mContext, activity.autoUploadConfig.autoUploadImage,
							activity.autoUploadConfig.autoUploadAudio, activity.autoUploadConfig.autoUploadVideo,
							activity.autoUploadConfig.autoUploadDocument).length() == 0) {
				// Enabled auto upload whose target string comes out empty gives 117.
				result = 117;
			} else if (activity.storageType == 8 && Build.VERSION.SDK_INT >= 19
					&& !activity.hasSinglePrimaryExternalStorage()) {
				// Storage type 8 on API 19 and above with more than one available volume gives
				// 156, which still lets the user save.
				result = 156;
			} else {
				result = 0;
			}
			// Dialogs and the next step must start on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result == 0) {
						activity.startBackgroundTaskTwo();
					} else {
						activity.showMessageDialog(result);
					}
				}
			});
		}
	}

	/** Saves the schedule with its record, name and settings, and closes the screen. */
	static final class SecondBackgroundThread extends Thread {
		private final CsScheduleMenuActivity activity;

		SecondBackgroundThread(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			boolean saved = false;
			try {
				SQLiteDatabase db = activity.databaseHelper.getWritableDatabase();
				// The record's name is the fixed label for storage type 14 and the entered
				// fileName otherwise, matching refreshMenuState.
				AutoBackupUtil.renameBackup(db, activity.backupId,
						activity.storageType == 14 ? activity.getString(R.string.word_schedule_backup) : activity.fileName);
				// Every field edited on the screen is passed in, together with backupEventId from
				// loadSchedule.
				AutoBackupUtil.saveSchedule(activity.mContext, db, activity.backupEventId, activity.backupId,
						activity.password, activity.autoUploadConfig, activity.freq, activity.daysOfWeek,
						activity.hour, activity.minute, activity.monthDay, activity.advancedSetting);
				saved = true;
			} catch (RuntimeException e) {
				logInsertFailure(e);
			}
			final boolean done = saved;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (done) {
						// Success sets RESULT_OK for the caller and closes the screen.
						activity.setResult(RESULT_OK);
						activity.finish();
					} else {
						activity.showMessageDialog(73);
					}
				}
			});
		}
	}

	/** On saves the schedule; off releases it. */
	static final class SettingButtonListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;

		SettingButtonListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A tap before the working record exists does nothing.
			if (activity.backupSwitch.isChecked()) {
				if (activity.backupId != null) {
					activity.startBackgroundTaskOne();
				}
			} else {
				// Switched off: the schedule is deleted at once, without any confirmation, and
				// dialog 53 closes the screen.
				activity.deleteSchedule();
				activity.showInformationDialog(53, null);
			}
		}
	}

	static final class BackupSwitchListener implements CompoundButton.OnCheckedChangeListener {
		private final CsScheduleMenuActivity activity;

		BackupSwitchListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the enabled state changes; no settings are touched.
			activity.refreshMenuState();
		}
	}

	static final class CancelButtonListener extends FinishActivityClickListener {
		CancelButtonListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class StorageButtonListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;

		StorageButtonListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Result code 2; no tutorial extra is sent from here.
			Intent intent = new Intent(activity.mContext, CsBackupLocationDialogActivity.class);
			intent.putExtra("key_mode", "backup");
			intent.putExtra("storage_type", activity.storageType);
			activity.startActivityForResult(intent, 2);
		}
	}

	static final class TargetButtonListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;

		TargetButtonListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, jp.co.milarix.backup.CsBackupSelectionDialogActivity.class);
			// backupId is boxed, so it goes through the Serializable overload of putExtra; the
			// result returns as request 3.
			intent.putExtra("backup_id", activity.backupId);
			activity.startActivityForResult(intent, 3);
		}
	}

	static final class IntervalButtonListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;

		IntervalButtonListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String prefix = "CsIntervalTimeSettingDialogActivity.extra.";
			Intent intent = new Intent(activity.mContext, CsIntervalTimeSettingDialogActivity.class);
			// The keys match the ones read back in onActivityResult case 7.
			intent.putExtra(prefix + "FREQE", activity.freq);
			intent.putExtra(prefix + "DAYS_OF_WEEK", activity.daysOfWeek);
			intent.putExtra(prefix + "MONTH_DAY", activity.monthDay);
			// Sent as strings, and parsed with Integer.parseInt when the result returns.
			intent.putExtra(prefix + "HOUR", String.valueOf(activity.hour));
			intent.putExtra(prefix + "MINUTE", String.valueOf(activity.minute));
			// Boolean objects use the Serializable overload, so null travels as null.
			intent.putExtra(prefix + "AUTO_UPLOAD", activity.autoUploadConfig.autoUpload);
			intent.putExtra(prefix + "AUTO_UPLOAD_IMAGE", activity.autoUploadConfig.autoUploadImage);
			intent.putExtra(prefix + "AUTO_UPLOAD_AUDIO", activity.autoUploadConfig.autoUploadAudio);
			intent.putExtra(prefix + "AUTO_UPLOAD_VIDEO", activity.autoUploadConfig.autoUploadVideo);
			intent.putExtra(prefix + "AUTO_UPLOAD_DOCUMENT", activity.autoUploadConfig.autoUploadDocument);
			activity.startActivityForResult(intent, 7);
		}
	}

	static final class PasswordButtonListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;

		PasswordButtonListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showPasswordDialog();
		}
	}

	static final class FilenameButtonListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;

		FilenameButtonListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showFilenameDialog();
		}
	}

	static final class AdvancedButtonListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;

		AdvancedButtonListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The key prefix is this dialog's class name, matching the long keys read in
			// onActivityResult case 63.
			String prefix = CsAdvancedDialogActivity.class.getName();
			Intent intent = new Intent(activity.mContext, CsAdvancedDialogActivity.class);
			intent.putExtra(prefix + ".EXTRA_ENABLE_UPLOAD_ONLY_WIFI", activity.advancedSetting.uploadOnlyWifi);
			intent.putExtra(prefix + ".EXTRA_GENERATIONS_OF_STANDARD_APPLICATION", activity.advancedSetting.saveLimit);
			intent.putExtra(prefix + ".EXTRA_ENABLE_COMPRESSION", activity.advancedSetting.autoUploadEnabled);
			intent.putExtra(prefix + ".EXTRA_STORAGE_TYPE", activity.storageType);
			activity.startActivityForResult(intent, 63);
		}
	}

	static final class PasswordHelpListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;

		PasswordHelpListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showHelp(4);
		}
	}

	static final class FilenameHelpListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;

		FilenameHelpListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showHelp(3);
		}
	}

	/** Focus on a field that shows the placeholder clears both fields for a new password. */
	static class PasswordFocusListener implements View.OnFocusChangeListener {
		final CsScheduleMenuActivity activity;
		final EditText password;
		final EditText confirm;
		private final Button decision;

		PasswordFocusListener(CsScheduleMenuActivity activity, EditText password, EditText confirm, Button decision) {
			this.activity = activity;
			this.password = password;
			this.confirm = confirm;
			this.decision = decision;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus while the placeholder is shown clears the fields, so typed text
			// is never wiped.
			if (hasFocus && activity.isShownDummyPassword) {
				password.setText("");
				confirm.setText("");
				activity.isShownDummyPassword = false;
				decision.setText(R.string.button_decision);
			}
		}
	}

	static final class PasswordConfirmFocusListener extends PasswordFocusListener {
		PasswordConfirmFocusListener(CsScheduleMenuActivity activity, EditText password, EditText confirm, Button decision) {
			super(activity, password, confirm, decision);
		}
	}

	static final class PasswordCloseListener extends DismissDialogClickListener {
		PasswordCloseListener(CsScheduleMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	/** As the backup menu's: the placeholder is cleared, or the agreed password kept (dialog 8 when they differ). */
	static final class PasswordDecisionListener extends PasswordFocusListener implements View.OnClickListener {
		private final JSDialogFragment dialog;

		PasswordDecisionListener(CsScheduleMenuActivity activity, EditText password, EditText confirm,
				Button decision, JSDialogFragment dialog) {
			super(activity, password, confirm, decision);
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// With the placeholder showing, the tap only clears it and keeps the dialog open; the
			// stored password is not changed.
			if (activity.isShownDummyPassword) {
				onFocusChange(v, true);
				return;
			}
			String entered = CsBackupMenuActivity.PasswordDecisionListener.entered(password, confirm);
			if (entered == null) {
				activity.showMessageDialog(8);
			} else {
				// An empty entry is accepted and stored as no password.
				activity.password = entered;
				activity.passwordMessage.setText(entered.length() == 0
						? R.string.label_password_not_input : R.string.label_password_already_input);
			}
			// The dialog closes in both branches; dialog 8's OK opens a fresh password dialog.
			dialog.onDismiss(dialog.getShownDialog());
		}
	}

	static final class FilenameCloseListener extends DismissDialogClickListener {
		FilenameCloseListener(CsScheduleMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	/** The name is checked as the backup menu checks it (dialogs 10 to 13), then kept. */
	static final class FilenameDecisionListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;
		private final EditText filename;
		private final JSDialogFragment dialog;

		FilenameDecisionListener(CsScheduleMenuActivity activity, EditText filename, JSDialogFragment dialog) {
			this.activity = activity;
			this.filename = filename;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The text is read before the dialog is dismissed.
			String name = filename.getText().toString();
			// The dialog closes before the check, and dialogs 10 to 13 reopen a fresh one through
			// their OK listeners.
			dialog.onDismiss(dialog.getShownDialog());
			Bundle params = new Bundle();
			// A non-zero result is a dialog id, and params carries the value that dialog shows.
			int error = CsBackupMenuActivity.FilenameDecisionListener.check(activity.storageType, name, params);
			if (error != 0) {
				activity.showMessageDialog(error, params);
			} else {
				// Only the screen's field and label change; nothing is written until
				// SecondBackgroundThread saves.
				activity.fileName = name;
				activity.filenameMessage.setText(name);
			}
		}
	}

	/** A dialog's button that only closes it. */
	static class CloseOkListener implements BaseActivity.OnDialogButtonClickListener {
		/**
		 * The base no-op button; subclasses override onClick when the button must do more than
		 * close.
		 */
		final CsScheduleMenuActivity activity;

		CloseOkListener(CsScheduleMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
		}
	}

	/** After a wrong password, the password dialog again. */
	static final class PasswordErrorOkListener extends CloseOkListener {
		PasswordErrorOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Opens a new, empty password dialog.
			activity.showPasswordDialog();
		}
	}

	/** After a refused file name, the file name dialog again. */
	static class CharHeadErrorOkListener extends CloseOkListener {
		CharHeadErrorOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Shared by dialogs 10 to 13 through the subclasses below; each opens a new, empty
			// file-name dialog.
			activity.showFilenameDialog();
		}
	}

	static final class CharContainErrorOkListener extends CharHeadErrorOkListener {
		CharContainErrorOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class FileExistsOkListener extends CharHeadErrorOkListener {
		FileExistsOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class InvalidFileNameOkListener extends CharHeadErrorOkListener {
		InvalidFileNameOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	/** A dialog's button that closes the screen. */
	static class MismatchOkListener extends CloseOkListener {
		MismatchOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Dialog 73 and, through ReleaseScheduleCloseListener, dialog 53 both close the
			// screen.
			activity.finish();
		}
	}

	static final class ReleaseScheduleCloseListener extends MismatchOkListener {
		ReleaseScheduleCloseListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	/** Only the primary storage is backed up: the schedule is saved. */
	static final class PrimaryStorageExecuteListener extends CloseOkListener {
		PrimaryStorageExecuteListener(CsScheduleMenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick() {
			// Skips the checks and saves right away.
			activity.startBackgroundTaskTwo();
		}
	}

	static final class SizeOverOkListener extends CloseOkListener {
		SizeOverOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class NoStorageTypeOkListener extends CloseOkListener {
		NoStorageTypeOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class SdcardOverSizeCloseListener extends CloseOkListener {
		SdcardOverSizeCloseListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class NotSelectedOkListener extends CloseOkListener {
		NotSelectedOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class StorageBrokenCloseListener extends CloseOkListener {
		StorageBrokenCloseListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class AutoUploadTargetErrorOkListener extends CloseOkListener {
		AutoUploadTargetErrorOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class BackupTypeNotSelectedOkListener extends CloseOkListener {
		BackupTypeNotSelectedOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class ServiceListFailedOkListener extends CloseOkListener {
		ServiceListFailedOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	static final class ServiceListFailedStatusOkListener extends CloseOkListener {
		ServiceListFailedStatusOkListener(CsScheduleMenuActivity activity) {
			super(activity);
		}
	}

	/** The how-to page of using the data save box from several devices. */
	static final class MultiDeviceHowToListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;
		private final JSDialogFragment dialog;

		MultiDeviceHowToListener(CsScheduleMenuActivity activity, JSDialogFragment dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog closes before the browser is started.
			dialog.onDismiss(dialog.getShownDialog());
			Uri uri = Uri.parse(activity.getString(R.string.data_save_box_cloud_settings_url));
			try {
				// A device with no activity for ACTION_VIEW shows dialog 80.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				activity.showMessageDialog(80);
			}
		}
	}

	static final class MultiDeviceNotUseListener extends DismissDialogClickListener {
		MultiDeviceNotUseListener(CsScheduleMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	static final class MultiAccountPreviousListener extends DismissDialogClickListener {
		MultiAccountPreviousListener(CsScheduleMenuActivity activity, JSDialogFragment dialog) {
			super(dialog);
		}
	}

	static final class MultiAccountContinueListener implements View.OnClickListener {
		private final CsScheduleMenuActivity activity;
		private final JSDialogFragment dialog;

		MultiAccountContinueListener(CsScheduleMenuActivity activity, JSDialogFragment dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Continue closes the dialog and saves.
			dialog.onDismiss(dialog.getShownDialog());
			activity.startBackgroundTaskTwo();
		}
	}
}
