/*
 * Edits a backup schedule and its auto-upload options in a dialog. onCreate reads the current
 * frequency, weekdays, day of month, time and upload flags from the launching intent. The public
 * methods bound through the layout either change fields or open sub-dialogs, and onActivityResult
 * copies each sub-dialog's answer back and refreshes the matching label. All state lives in the
 * fields until confirm() returns every value under the same extra keys it read them from, while
 * cancel() finishes with no result. Every picker hides this dialog's content before launching, and
 * the result handler shows it again.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;

import java.util.Calendar;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.IntervalTimeSettingDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.AutoUploadUtil2;

public class IntervalTimeSettingDialogActivity extends BaseDialogActivity2 {
    private IntervalTimeSettingDialogBinding binding;

	/**
	 * Selected schedule kind. onCreate and the result handler treat 4 as daily, 5 as weekly and 6
	 * as monthly; any other value leaves all three frequency boxes unset by onCreate.
	 */
	private int frequencyType;

	/**
	 * Kept as strings exactly as passed between dialogs; updateTimeLabel parses them with
	 * Integer.parseInt, so they must hold decimal numbers.
	 */
	private String hour;
	private String minute;
    /**
     * Weekday values sent to and returned from the weekday picker; updateWeekLabel names them in
     * array order.
     */
    private int[] daysOfWeek;
    /**
     * onCreate overwrites this with the MONTH_DAY extra, or with 1 when that extra is absent.
     */
    private int monthDay = Integer.MIN_VALUE;

    /**
     * 自動アップロードの対象をアップロードする場合はTRUE、しない場合はFALSE、未選択の場合はnull
     */
    private Boolean autoUpload;

    /**
     * Per-type flags with three states. When all four are null, the upload row is disabled and
     * shown with the disabled check image, and toggleAutoUpload only turns on flags that are not
     * null.
     */
    private Boolean autoUploadImage;
    private Boolean autoUploadAudio;
    private Boolean autoUploadVideo;
    private Boolean autoUploadDocument;

	@Override
	protected boolean shouldHideContent() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

        // An absent frequency defaults to 4 (daily), and an absent day of month defaults to 1.
        frequencyType = getIntent().getIntExtra("IntervalTimeSettingDialogActivity.extra.FREQE", 4);
        daysOfWeek = getIntent().getIntArrayExtra("IntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK");
        monthDay = getIntent().getIntExtra("IntervalTimeSettingDialogActivity.extra.MONTH_DAY", 1);

        hour = getIntent().getStringExtra("IntervalTimeSettingDialogActivity.extra.HOUR");
		minute = getIntent().getStringExtra("IntervalTimeSettingDialogActivity.extra.MINUTE");

        // getSerializable returns null for a missing key rather than false, which keeps the
        // three-state meaning of these flags.
        autoUpload = (Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD");
        autoUploadImage = (Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_IMAGE");
        autoUploadAudio = (Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_AUDIO");
        autoUploadVideo = (Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_VIDEO");
        autoUploadDocument = (Boolean) extras.getSerializable("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_DOCUMENT");

        binding = (IntervalTimeSettingDialogBinding) DataBindingUtil.setContentView(this,
                R.layout.interval_time_setting_dialog_activity);
        binding.setActivity(this);

        // The raw Boolean is passed, so the layout sees null when no auto-upload value came in.
        binding.setShowAdvanced(autoUpload);

        // All three labels are filled, even for frequencies not currently selected, so each row
        // shows its stored value.
        updateWeekLabel();
        updateMonthLabel();
        updateTimeLabel();

        // The upload row's enabled state is set only when an auto-upload value was passed; it is
        // disabled when no file type flag is available.
        if (autoUpload != null) {
            if (autoUploadImage == null && autoUploadAudio == null && autoUploadVideo == null && autoUploadDocument == null) {
                binding.autoUploadRow.setEnabled(false);
            } else {
                binding.autoUploadRow.setEnabled(true);
            }
        }

        updateUploadSummary();

        // Checks the box for the incoming frequency. Later changes come only from the daily button
        // or from a picker that returns RESULT_OK.
        switch (frequencyType) {
            case 4:
                updateFrequencyChecks(binding.dailyCheckBox);
                break;
            case 5:
                updateFrequencyChecks(binding.weeklyCheckBox);
                break;
            case 6:
                updateFrequencyChecks(binding.monthlyCheckBox);
                break;
        }
	}

    /**
     * Daily is the only frequency set directly. Weekly and monthly are selected in
     * onActivityResult once their picker confirms.
     */
    public void selectDailyFrequency() {
        frequencyType = 4;
        updateFrequencyChecks(binding.dailyCheckBox);
    }

    /**
     * Request code 5 routes the picker's answer to the weekly branch of onActivityResult, and the
     * current array is sent along.
     */
    public void openDaysOfWeekPicker() {
        Intent intent = new Intent(context, DaysOfWeekSelectionDialogActivity.class);
        intent.putExtra("DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK", daysOfWeek);
        hideContent();
        startActivityForResult(intent, 5);
    }

    /**
     * Request code 6 routes the answer to the monthly branch.
     */
    public void openMonthDayPicker() {
        Intent intent = new Intent(context, PickDayDialogActivity.class);
        intent.putExtra("extra_month_of_day", monthDay);
        hideContent();
        startActivityForResult(intent, 6);
    }

    /**
     * Request code 7 routes the answer to the time branch, with the current hour and minute
     * strings sent along.
     */
    public void openTimePicker() {
        Intent intent = new Intent(context, TimeEditDialogActivity.class);
        intent.putExtra("extra_hour", hour);
        intent.putExtra("extra_minute", minute);
        hideContent();
        startActivityForResult(intent, 7);
    }

    /**
     * Flips the master switch with null treated as off, so null or false becomes true and true
     * becomes false. Turning it on also sets every non-null type flag to true, while turning it
     * off leaves the type flags as they were.
     */
    public void toggleAutoUpload() {
        autoUpload = !Boolean.TRUE.equals(autoUpload);
        if (Boolean.TRUE.equals(autoUpload)) {
            if (autoUploadImage != null) {
                autoUploadImage = true;
            }
            if (autoUploadAudio != null) {
                autoUploadAudio = true;
            }
            if (autoUploadVideo != null) {
                autoUploadVideo = true;
            }
            if (autoUploadDocument != null) {
                autoUploadDocument = true;
            }
        }
        updateUploadSummary();
    }

    public void openUploadTargetPicker() {
        // Boolean objects resolve to putExtra(String, Serializable) instead of the boolean
        // overload, so null flags travel as null and are read back with getSerializable; confirm
        // relies on the same overload.
        Intent intent = new Intent(context, AutoUploadTargetSelectionDialogActivity.class);
        intent.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_IMAGE", autoUploadImage);
        intent.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_AUDIO", autoUploadAudio);
        intent.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_VIDEO", autoUploadVideo);
        intent.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_DOCUMENT", autoUploadDocument);
        hideContent();
        startActivityForResult(intent, 8);
    }

    public void cancel() {
		finish();
	}

	/**
	 * Fields are returned as they are, including those of frequencies not chosen. For example, a
	 * daily schedule still returns its weekday array and month day.
	 */
	public void confirm() {
		Intent intent = new Intent();
		intent.putExtra("IntervalTimeSettingDialogActivity.extra.FREQE", frequencyType);
		intent.putExtra("IntervalTimeSettingDialogActivity.extra.HOUR", hour);
		intent.putExtra("IntervalTimeSettingDialogActivity.extra.MINUTE", minute);
        intent.putExtra("IntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK", daysOfWeek);
        intent.putExtra("IntervalTimeSettingDialogActivity.extra.MONTH_DAY", monthDay);
        intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD", autoUpload);
        intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_IMAGE", autoUploadImage);
        intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_AUDIO", autoUploadAudio);
        intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_VIDEO", autoUploadVideo);
        intent.putExtra("IntervalTimeSettingDialogActivity.extra.AUTO_UPLOAD_DOCUMENT", autoUploadDocument);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case shows the content again whatever the result code, because launching the picker
		// hid it. Only RESULT_OK changes any field.
		switch (requestCode) {
			case 7:
				showContent();
				if (resultCode == RESULT_OK) {
					hour = data.getStringExtra("extra_hour");
					minute = data.getStringExtra("extra_minute");
					updateTimeLabel();
				}
				break;
            case 5:
                showContent();
                if (resultCode == RESULT_OK) {
                    // Confirming the weekday picker is what selects weekly; cancelling it keeps
                    // the previous frequency and days.
                    frequencyType = 5;
                    updateFrequencyChecks(binding.weeklyCheckBox);
                    daysOfWeek = data.getIntArrayExtra(
                            "DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK");
                    updateWeekLabel();
                }
                break;
            case 6:
                showContent();
                if (resultCode == RESULT_OK) {
                    frequencyType = 6;
                    updateFrequencyChecks(binding.monthlyCheckBox);
                    monthDay = data.getExtras().getInt("extra_month_of_day");
                    updateMonthLabel();
                }
                break;
            case 8:
                showContent();
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    autoUploadImage = (Boolean) extras.getSerializable("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_IMAGE");
                    autoUploadAudio = (Boolean) extras.getSerializable("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_AUDIO");
                    autoUploadVideo = (Boolean) extras.getSerializable("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_VIDEO");
                    autoUploadDocument = (Boolean) extras.getSerializable("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_DOCUMENT");
                    // If no returned flag is true (for example all false, or a mix of false and
                    // null), the master switch is forced off. A true flag never forces it on here,
                    // so a switch that is off stays off.
                    if (!Boolean.TRUE.equals(autoUploadImage) &&
                            !Boolean.TRUE.equals(autoUploadAudio) &&
                            !Boolean.TRUE.equals(autoUploadVideo) &&
                            !Boolean.TRUE.equals(autoUploadDocument)) {
                        autoUpload = false;
                    }
                    updateUploadSummary();
                }
                break;
		}

		// The base class handles the result after this activity's own fields are updated.
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Makes the three frequency boxes act like radio buttons: only the box passed in, matched by
     * equals against each bound view, ends up checked.
     */
    private void updateFrequencyChecks(CheckBox check) {
        binding.dailyCheckBox.setChecked(check.equals(binding.dailyCheckBox));
        binding.weeklyCheckBox.setChecked(check.equals(binding.weeklyCheckBox));
        binding.monthlyCheckBox.setChecked(check.equals(binding.monthlyCheckBox));
    }

    private void updateWeekLabel() {
        StringBuilder builder = new StringBuilder();
        for (int day : daysOfWeek) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            // each day of the week is a single bit flag, Sunday first
            switch (day) {
                case 65536:
                    builder.append(getString(R.string.word_su));
                    break;
                case 131072:
                    builder.append(getString(R.string.word_mo));
                    break;
                case 262144:
                    builder.append(getString(R.string.word_tu));
                    break;
                case 524288:
                    builder.append(getString(R.string.word_we));
                    break;
                case 1048576:
                    builder.append(getString(R.string.word_th));
                    break;
                case 2097152:
                    builder.append(getString(R.string.word_fr));
                    break;
                case 4194304:
                    builder.append(getString(R.string.word_sa));
                    break;
            }
        }
        // The prefix pieces are inserted at index 0 in reverse order so the text reads label,
        // separator, day names, week word. For example, the Sunday and Monday values give label +
        // separator + "su, mo" + week word, with each piece taken from string resources.
        builder.insert(0, getString(R.string.word_separator));
        builder.insert(0, getString(R.string.label_weekly));
        binding.weeklyLabel.setText(builder.append(getString(R.string.word_week)).toString());
    }

    /**
     * Builds the label as label, separator, day number, then the days word; for monthDay 15, the
     * number appears as "15" between the separator and the days word.
     */
    private void updateMonthLabel() {
        binding.monthlyLabel.setText(getString(R.string.label_monthly)
                + getString(R.string.word_separator)
                + monthDay + getString(R.string.word_days));
    }

    private void updateTimeLabel() {
        // Today's date is used only as a carrier for the hour and minute. getTimeFormat follows
        // the device's locale and 12- or 24-hour setting, so hour 7, minute 5 may show as a
        // 12-hour or 24-hour time.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        cal.set(Calendar.MINUTE, Integer.parseInt(minute));
        binding.inputEdit.setText(android.text.format.DateFormat.getTimeFormat(context).format(
                cal.getTime()));
    }

    private void updateUploadSummary() {
        // Picks one of three icons: disabled when no type flag exists, on with the target row
        // visible when the switch is true, otherwise off with the row hidden.
        if (autoUploadImage == null && autoUploadAudio == null && autoUploadVideo == null && autoUploadDocument == null) {
            binding.autoUploadImage.setImageResource(R.drawable.chk_disable_normal_blue);
            binding.autoUploadTargetRow.setVisibility(View.GONE);
        } else if (Boolean.TRUE.equals(autoUpload)) {
            binding.autoUploadImage.setImageResource(R.drawable.chk_on_normal_blue);
            binding.autoUploadTargetRow.setVisibility(View.VISIBLE);
        } else {
            binding.autoUploadImage.setImageResource(R.drawable.chk_off_normal_blue);
            binding.autoUploadTargetRow.setVisibility(View.GONE);
        }
        // The target text is rebuilt on every call, even while its row is hidden, so it is already
        // current when the row becomes visible.
        String itemName = getString(R.string.word_target_data);
        String separator = getString(R.string.word_separator_backup_item_info);
        String uploadInfo = AutoUploadUtil2.getAutoUploadTargetString(context, autoUploadImage, autoUploadAudio, autoUploadVideo, autoUploadDocument);
        binding.autoUploadTargetText.setText(itemName + separator + uploadInfo);
    }
}
