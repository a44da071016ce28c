/*
 * Edits a backup schedule: daily, weekly or monthly frequency, the chosen days, the time of day,
 * and optional auto-upload targets. The values arrive as intent extras and go back under the same
 * keys when Setting is pressed. onCreate copies the extras into fields, binds each row to a
 * listener and refreshes the labels; the listeners change fields and call the matching update
 * method. Day-of-week and target choices run in child activities: the listener hides this dialog
 * and starts the child for a result, and onActivityResult shows the dialog again and applies the
 * result. The time uses a managed dialog tracked by dialogShown; the month day uses a number
 * picker.
 */
package jp.co.milarix.backup.ui.activities.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.selector.AutoUploadTargetSelectionDialogActivity;
import jp.co.milarix.backup.ui.activities.selector.DayOfWeekSelectionDialogActivity;
import jp.co.milarix.backup.ui.dialog.TimeEditDialog;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.ui.widget.JSDialogTitle;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import jp.co.milarix.widget.NumberPicker;

/**
 * 間隔・時刻設定ダイアログ
 */
public class CsIntervalTimeSettingDialogActivity extends CustomBaseActivity {
	/**
	 * Managed-dialog id shared by showDialog, removeDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TIME = 2;

	/**
	 * Request codes that onActivityResult uses to tell which child activity returned.
	 */
	static final int REQUEST_DAY_OF_WEEK = 8;
	static final int REQUEST_AUTO_UPLOAD_TARGET = 62;

	/** 日次 */
	CheckBox dailyCheck;
	/** 週次 */
	private CheckBox weeklyCheck;
	/** 月次 */
	CheckBox monthlyCheck;
	/** 週次・選択した曜日 */
	private TextView weeklyLabel;
	/** 月次・選択した日付 */
	private TextView monthlyLabel;
	/** 時刻 */
	private EditText timeEdit;
	/** 自動アップロード ON/OFF */
	private ImageView autoUploadCheck;
	/** アップロードするデータ */
	private TextView autoUploadTarget;
	/** 対象変更ボタン */
	private Button changeTargetButton;
	/** 間隔 */
	int frequency;
	/** 投入した曜日 */
	int[] daysOfWeek;
	/** 月次の日 */
	int monthDay = Integer.MIN_VALUE;
	/** 時( HH ) */
	String hour;
	/** 分( mm ) */
	String minute;

	/**
	 * Kept as Boolean rather than boolean because null has its own meaning: a null autoUpload
	 * hides the whole auto-upload section, and a null target is not offered and stays null when
	 * auto upload is switched on.
	 */
	Boolean autoUpload;
	Boolean autoUploadImage;
	Boolean autoUploadAudio;
	Boolean autoUploadVideo;
	Boolean autoUploadDocument;

	/**
	 * The fragment that Settle and Cancel dismiss; set each time showMonthDayPicker runs.
	 */
	JSDialogFragment dialogFragment;
	/**
	 * True from creation of the time dialog until a time is accepted or the dialog is cancelled;
	 * onConfigurationChanged uses it to rebuild the dialog.
	 */
	boolean dialogShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_interval_and_time_of_day_setting_dialog);

		Bundle params = getIntent().getExtras();
		// Frequency codes used throughout are 4 for daily, 5 for weekly and 6 for monthly; 4 is
		// the default when the extra is absent.
		frequency = getIntent().getIntExtra(
				"CsIntervalTimeSettingDialogActivity.extra.FREQE", 
				4);
		daysOfWeek = getIntent().getIntArrayExtra(
				"CsIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK");
		// Replaces the field's MIN_VALUE initializer, with 1 when the extra is absent.
		monthDay = getIntent().getIntExtra(
				"CsIntervalTimeSettingDialogActivity.extra.MONTH_DAY",
				1);
		hour = getIntent().getStringExtra(
				"CsIntervalTimeSettingDialogActivity.extra.HOUR");
		minute = getIntent().getStringExtra(
				"CsIntervalTimeSettingDialogActivity.extra.MINUTE");
		// Read with getSerializable rather than getBooleanExtra, so a missing or null entry stays
		// null instead of becoming false.
		autoUpload = (Boolean) params.getSerializable(
				"CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD");
		autoUploadImage = (Boolean) params.getSerializable(
				"CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_IMAGE");
		autoUploadAudio = (Boolean) params.getSerializable(
				"CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_AUDIO");
		autoUploadVideo = (Boolean) params.getSerializable(
				"CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_VIDEO");
		autoUploadDocument = (Boolean) params.getSerializable(
				"CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_DOCUMENT");

		((LinearLayout) findViewById(R.id.row_daily))
			.setOnClickListener(new DailyRowListener(this));
		dailyCheck = (CheckBox) findViewById(R.id.chk_daily);

		((LinearLayout) findViewById(R.id.row_weekly))
			.setOnClickListener(new WeeklyRowListener(this));
		weeklyLabel = (TextView) findViewById(R.id.txt_label_weekly);
		weeklyCheck = (CheckBox) findViewById(R.id.chk_weekly);
		// Must come after weeklyLabel is found, because it writes to it.
		updateWeeklyLabel();

		((LinearLayout) findViewById(R.id.row_monthly))
			.setOnClickListener(new MonthlyRowListener(this));
		monthlyLabel = (TextView) findViewById(R.id.txt_label_monthly);
		monthlyCheck = (CheckBox) findViewById(R.id.chk_monthly);
		updateMonthlyLabel();

		timeEdit = (EditText) findViewById(R.id.edit_time_of_day);
		timeEdit.setOnClickListener(new TimeFieldListener(this));
		updateTimeOfDay();

		LinearLayout layoutAutoUpload = 
				(LinearLayout) findViewById(R.id.ll_auto_upload);
		LinearLayout rowAutoUpload = 
				(LinearLayout) findViewById(R.id.row_auto_upload);
		// A null autoUpload hides the section; if the section is shown but all four targets are
		// null, the row is disabled and does not respond to taps.
		if (autoUpload == null) {
			layoutAutoUpload.setVisibility(View.GONE);
		} else {
			layoutAutoUpload.setVisibility(View.VISIBLE);
			if (autoUploadImage == null && autoUploadAudio == null && 
					autoUploadVideo == null && autoUploadDocument == null) {
				rowAutoUpload.setEnabled(false);
			} else {
				rowAutoUpload.setEnabled(true);
			}
		}
		rowAutoUpload.setOnClickListener(
				new AutoUploadRowListener(this));
		autoUploadCheck = (ImageView) findViewById(R.id.chk_auto_upload);
		autoUploadTarget =
				(TextView) findViewById(R.id.txt_auto_upload_target);
		changeTargetButton =
				(Button) findViewById(R.id.btn_change_auto_upload_target);
		changeTargetButton
			.setOnClickListener(new ChangeTargetListener(this));
		// Needs autoUploadCheck, autoUploadTarget and changeTargetButton to be found first.
		updateAutoUpload();

		((Button) findViewById(R.id.btn_back))
				.setOnClickListener(new IntervalBackListener(this));
		((Button) findViewById(R.id.btn_setting))
				.setOnClickListener(new IntervalSettingListener(this));

		// Any other frequency leaves all three boxes unchecked.
		switch (frequency) {
			case 4:
				selectFrequency(dailyCheck);
				break;
			case 5:
				selectFrequency(weeklyCheck);
				break;
			case 6:
				selectFrequency(monthlyCheck);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_DAY_OF_WEEK:
				// showMe runs whatever the result, undoing the hideMe done before the child
				// started, so the dialog comes back even when the child is cancelled.
				showMe();
				if (resultCode == RESULT_OK) {
					// Only a confirmed day choice switches to weekly; cancelling keeps the
					// previous frequency and days.
					frequency = 5;
					selectFrequency(weeklyCheck);
					daysOfWeek = data.getIntArrayExtra(
							"DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK");
					updateWeeklyLabel();
				}
				break;
			case REQUEST_AUTO_UPLOAD_TARGET:
				showMe();
				if (resultCode == RESULT_OK) {
					Bundle params = data.getExtras();
					autoUploadImage = (Boolean) params.getSerializable(
						"AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_IMAGE");
					autoUploadAudio = (Boolean) params.getSerializable(
						"AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_AUDIO");
					autoUploadVideo = (Boolean) params.getSerializable(
						"AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_VIDEO");
					autoUploadDocument = (Boolean) params.getSerializable(
						"AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_DOCUMENT");
					// When no target is left TRUE, auto upload is switched off. E.g. image false,
					// audio null, video false and document false give autoUpload false, the off
					// image and a disabled change button. If any target is TRUE, autoUpload keeps
					// its current value.
					if (!Boolean.TRUE.equals(autoUploadImage) &&
							!Boolean.TRUE.equals(autoUploadAudio) && 
							!Boolean.TRUE.equals(autoUploadVideo) &&
							!Boolean.TRUE.equals(autoUploadDocument)) {
						autoUpload = false;
					}
					updateAutoUpload();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TIME:
				// Kept by the activity until removeDialog drops it; TargetSelectedListener takes
				// the chosen time, and the cancel listener clears dialogShown.
				dialog = new TimeEditDialog(
						this, new TargetSelectedListener(this),
						R.style.JSDialogTheme);
				dialog.setOnCancelListener(new DialogCancelListener(this));
				dialogShown = true;
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	final void showMonthDayPicker() {
		final View view = mInflater.inflate(
				R.layout.dialog_number_pick, null);
		DialogBuilder builder = new DialogBuilder();
		builder.setView(view);
		JSDialogFragment dialogFragment = builder.create();

		JSDialogTitle title = (JSDialogTitle) view.findViewById(R.id.title);

		title.setText(R.string.message_enter_date);

		final NumberPicker picker = (NumberPicker) view.findViewById(R.id.num);

		TextView txtMessage = (TextView) view.findViewById(R.id.txt_message);
		txtMessage.setVisibility(View.VISIBLE);
		txtMessage.setText(R.string.message_about_month_day_setting);

		final Button settle = (Button) view.findViewById(R.id.settle);
		Button cancel = (Button) view.findViewById(R.id.cancel);

		this.dialogFragment = builder.create();

		settle.setOnClickListener(new SettleListener(this, picker));

		cancel.setOnClickListener(new PickerCancelListener(this));

		// Days run from 1 to 31; a stored day outside that range, such as 0 or 32, is reset to 1
		// before it is shown.
		picker.setRange(1, 31);
		if (monthDay < 1 || monthDay > 31) {
			monthDay = 1;
		}
		picker.setCurrent(monthDay);

		dialogFragment.show(
				getSupportFragmentManager(), "CsItvTimeStgDgActivity", true);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			// Runs on every showDialog, including for a cached dialog, so the dialog always opens
			// at the stored hour and minute.
			case DIALOG_TIME:
				((TimeEditDialog) dialog).setTime(hour, minute);
				break;
			default:
				super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When the time dialog is up, it is dropped and recreated so that it is built again for
		// the new configuration.
		if (dialogShown) {
			removeDialog(DIALOG_TIME);
			showDialog(DIALOG_TIME);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	final void selectFrequency(CheckBox selected) {
		// Works like a radio group: only the box passed in ends up checked.
		dailyCheck.setChecked(selected.equals(dailyCheck));
		weeklyCheck.setChecked(selected.equals(weeklyCheck));
		monthlyCheck.setChecked(selected.equals(monthlyCheck));
	}

	private void updateWeeklyLabel() {
		StringBuilder days = new StringBuilder();
		// Each of the seven flag values appends its day-name string, with ", " between names, and
		// a value outside the seven appends no name. The result is then wrapped as: weekly label,
		// separator, days, week word.
		for (int day : daysOfWeek) {
			if (days.length() > 0) {
				days.append(", ");
			}
			switch (day) {
				case 65536:
					days.append(getString(R.string.word_su));
					break;
				case 131072:
					days.append(getString(R.string.word_mo));
					break;
				case 262144:
					days.append(getString(R.string.word_tu));
					break;
				case 524288:
					days.append(getString(R.string.word_we));
					break;
				case 1048576:
					days.append(getString(R.string.word_th));
					break;
				case 2097152:
					days.append(getString(R.string.word_fr));
					break;
				case 4194304:
					days.append(getString(R.string.word_sa));
					break;
			}
		}
		days.insert(0, getString(R.string.word_separator));
		days.insert(0, getString(R.string.label_weekly));
		days.append(getString(R.string.word_week));
		weeklyLabel.setText(days.toString());
	}

	final void updateMonthlyLabel() {
		// E.g. monthDay 15 gives the monthly label, the separator, 15 and the days word as one
		// string.
		monthlyLabel.setText(
				getString(R.string.label_monthly) +
						getString(R.string.word_separator) + monthDay +
						getString(R.string.word_days));
	}

	final void updateTimeOfDay() {
		// Starts from the current moment and replaces only hour and minute, so "19" and "30" give
		// 19:30 today; getTimeFormat then formats it in the device's 12- or 24-hour style.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
		c.set(Calendar.MINUTE, Integer.parseInt(minute));
		Date now = c.getTime();
		java.text.DateFormat dateFormat = DateFormat.getTimeFormat(mContext);
		timeEdit.setText(dateFormat.format(now));
	}

	final void updateAutoUpload() {
		// Three states: when all targets are null the disabled image is shown; otherwise the on or
		// off image follows autoUpload. The change button is enabled only in the on state.
		if (autoUploadImage == null && autoUploadAudio == null && 
				autoUploadVideo == null && autoUploadDocument == null) {
			autoUploadCheck.setImageResource(R.drawable.chk_disable_normal);
			changeTargetButton.setEnabled(false);
		} else {
			if (Boolean.TRUE.equals(autoUpload)) {
				autoUploadCheck.setImageResource(
						R.drawable.chk_on_normal);
				changeTargetButton.setEnabled(true);
			} else {
				autoUploadCheck.setImageResource(
						R.drawable.chk_off_normal);
				changeTargetButton.setEnabled(false);
			}
		}
		String label = getString(R.string.word_target_data);
		String targetInfo = getString(R.string.word_separator_backup_item_info);
		// The text describing the targets comes from AutoUploadUtil2, which is given all four
		// flags, nulls included.
		String dataName = AutoUploadUtil2.getAutoUploadTargetString(
			mContext, 
			autoUploadImage, autoUploadAudio, 
			autoUploadVideo, autoUploadDocument);
		targetInfo = label + targetInfo + dataName;
		autoUploadTarget.setText(targetInfo);
	}

	static final class DailyRowListener implements View.OnClickListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		DailyRowListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Daily needs no further input, so it takes effect at once.
			activity.frequency = 4;
			activity.selectFrequency(activity.dailyCheck);
		}
	}

	/** Weekly opens the day-of-week selection; a confirmed choice makes the frequency weekly. */
	static final class WeeklyRowListener implements View.OnClickListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		WeeklyRowListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, DayOfWeekSelectionDialogActivity.class);
			// The current days are sent along so the selection starts from them.
			intent.putExtra("DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK", activity.daysOfWeek);
			// Hidden before the child starts; onActivityResult shows it again.
			activity.hideMe();
			activity.startActivityForResult(intent, REQUEST_DAY_OF_WEEK);
		}
	}

	static final class MonthlyRowListener implements View.OnClickListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		MonthlyRowListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showMonthDayPicker();
		}
	}

	static final class TimeFieldListener implements View.OnClickListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		TimeFieldListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Creates the dialog on first use; onPrepareDialog fills in the current time each time
			// it opens.
			activity.showDialog(DIALOG_TIME);
		}
	}

	/**
	 * Turns auto upload on or off; turning it on selects every offered target. Without any
	 * offered target the row is disabled.
	 */
	static final class AutoUploadRowListener implements View.OnClickListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		AutoUploadRowListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Null counts as off, so the first tap turns auto upload on; turning it off leaves the
			// targets as they are.
			activity.autoUpload = !Boolean.TRUE.equals(activity.autoUpload);
			if (activity.autoUpload) {
				if (activity.autoUploadImage != null) {
					activity.autoUploadImage = true;
				}
				if (activity.autoUploadAudio != null) {
					activity.autoUploadAudio = true;
				}
				if (activity.autoUploadVideo != null) {
					activity.autoUploadVideo = true;
				}
				if (activity.autoUploadDocument != null) {
					activity.autoUploadDocument = true;
				}
			}
			activity.updateAutoUpload();
		}
	}

	/** Opens the target selection with the offered targets. */
	static final class ChangeTargetListener implements View.OnClickListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		ChangeTargetListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, AutoUploadTargetSelectionDialogActivity.class);
			// A Boolean argument binds to putExtra(String, Serializable) rather than the boolean
			// overload, so null targets arrive as null and must be read back with getSerializable.
			intent.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_IMAGE", activity.autoUploadImage);
			intent.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_AUDIO", activity.autoUploadAudio);
			intent.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_VIDEO", activity.autoUploadVideo);
			intent.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_DOCUMENT", activity.autoUploadDocument);
			activity.hideMe();
			activity.startActivityForResult(intent, REQUEST_AUTO_UPLOAD_TARGET);
		}
	}

	static final class IntervalBackListener extends FinishActivityClickListener {
		IntervalBackListener(CsIntervalTimeSettingDialogActivity activity) {
			super(activity);
		}
	}

	/** Returns every value under the keys it came in with. */
	static final class IntervalSettingListener implements View.OnClickListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		IntervalSettingListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// Uses the same keys as the extras read in onCreate; the Boolean fields again go in as
			// Serializable, which keeps null.
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.FREQE", activity.frequency);
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK", activity.daysOfWeek);
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.MONTH_DAY", activity.monthDay);
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.HOUR", activity.hour);
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.MINUTE", activity.minute);
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD", activity.autoUpload);
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_IMAGE", activity.autoUploadImage);
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_AUDIO", activity.autoUploadAudio);
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_VIDEO", activity.autoUploadVideo);
			data.putExtra("CsIntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_DOCUMENT", activity.autoUploadDocument);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}

	/** A complete time is taken; an incomplete one leaves the time dialog open. */
	static final class TargetSelectedListener implements TimeEditDialog.OnTimeSetListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		TargetSelectedListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTimeSet(TimeEditDialog view, String hourOfDay, String minute) {
			// If the hour or minute is empty, the input is ignored and the dialog stays open.
			if (!TextUtils.isEmpty(hourOfDay) && !TextUtils.isEmpty(minute)) {
				activity.hour = hourOfDay;
				activity.minute = minute;
				activity.updateTimeOfDay();
				// removeDialog rather than a dismiss, so the next tap builds a new dialog;
				// clearing dialogShown keeps onConfigurationChanged from reopening it.
				activity.removeDialog(DIALOG_TIME);
				activity.dialogShown = false;
			}
		}
	}

	static final class DialogCancelListener implements DialogInterface.OnCancelListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		DialogCancelListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling discards the dialog and leaves hour and minute unchanged.
			activity.removeDialog(DIALOG_TIME);
			activity.dialogShown = false;
		}
	}

	/** Settle takes the picked day and makes the frequency monthly. */
	static final class SettleListener implements View.OnClickListener {
		private final CsIntervalTimeSettingDialogActivity activity;
		private final NumberPicker picker;

		SettleListener(CsIntervalTimeSettingDialogActivity activity, NumberPicker picker) {
			this.activity = activity;
			this.picker = picker;
		}

		@Override
		public void onClick(View v) {
			picker.validateInput();
			// Settling a day always switches the frequency to monthly, whatever it was before.
			activity.frequency = 6;
			activity.selectFrequency(activity.monthlyCheck);
			activity.monthDay = picker.getCurrent();
			activity.updateMonthlyLabel();
			activity.dialogFragment.onDismiss(activity.dialogFragment.getDialog());
		}
	}

	static final class PickerCancelListener implements View.OnClickListener {
		private final CsIntervalTimeSettingDialogActivity activity;

		PickerCancelListener(CsIntervalTimeSettingDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closes the picker without changing monthDay or frequency.
			activity.dialogFragment.onDismiss(activity.dialogFragment.getDialog());
		}
	}
}
