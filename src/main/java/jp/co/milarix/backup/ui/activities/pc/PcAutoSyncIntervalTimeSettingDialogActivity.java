/*
 * Lets the user edit a PC auto-sync schedule and returns it to the calling activity. The schedule
 * is a frequency (4 daily, 5 weekly, 6 monthly, as the checkbox switch in onCreate maps them),
 * weekday flags, a day of the month, a start hour and minute, and a timeAfter count of 1 to 24.
 * onCreate reads every value from intent extras and wires the rows and fields to pickers: a
 * separate selector activity for weekdays, a legacy managed TimePickerDialog (id 52) for the start
 * time, and JSDialogFragment number pickers for the month day and timeAfter. Each picker writes
 * back into the fields and refreshes its label. The setting and full-time buttons copy the fields
 * into a result intent under the same extra keys.
 */
package jp.co.milarix.backup.ui.activities.pc;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity;
import jp.co.milarix.backup.ui.activities.selector.DayOfWeekSelectionDialogActivity;
import jp.co.milarix.backup.ui.dialog.TimePickerDialog;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.ui.widget.JSDialogTitle;
import jp.co.milarix.common.ObjectUtils;
import jp.co.milarix.widget.NumberPicker;

/**
 * The fields hold the working copy of the schedule; nothing goes back to the caller until the
 * setting or full-time button runs.
 */
public class PcAutoSyncIntervalTimeSettingDialogActivity extends BaseDialogActivity {

	private int frequency;
	private int[] daysOfWeek;
	private int monthDay = Integer.MIN_VALUE;
	private int hour;
	private int minute;
	private int timeAfter = Integer.MIN_VALUE;
	
	private CheckBox dailyCheckBox;
	private CheckBox weeklyCheckBox;
	private CheckBox monthlyCheckBox;
	private TextView weeklyLabel;
	private TextView monthlyLabel;
	private EditText startTimeEdit;
	private EditText endTimeEdit;
	
	/**
	 * True from when dialog 52 is created until it is set or cancelled; onConfigurationChanged
	 * reads it to decide whether to rebuild that dialog.
	 */
	private boolean dialogShowing = false;
	
	private JSDialogFragment monthDayDialog;
	private JSDialogFragment endTimeDialog;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.autosync_interval_and_time_of_day_setting_dialog);
        // Missing extras fall back to daily, day 1, 00:00 and timeAfter 1; the MIN_VALUE
        // initializers on the fields are overwritten here.
        this.frequency = getIntent().getIntExtra(
        		"PcAutoSyncIntervalTimeSettingDialogActivity.extra.FREQE", 4);
        this.daysOfWeek = ObjectUtils.requireNonNull(getIntent().getIntArrayExtra(
                "PcAutoSyncIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK"));
        this.monthDay = getIntent().getIntExtra(
                "PcAutoSyncIntervalTimeSettingDialogActivity.extra.MONTH_DAY", 1);
        this.hour = getIntent().getIntExtra(
                "PcAutoSyncIntervalTimeSettingDialogActivity.extra.HOUR", 0);
        this.minute = getIntent().getIntExtra(
                "PcAutoSyncIntervalTimeSettingDialogActivity.extra.MINUTE", 0);
        this.timeAfter = getIntent().getIntExtra(
                "PcAutoSyncIntervalTimeSettingDialogActivity.extra.TIME_AFTER", 1);

        
        // The row is the click target rather than the checkbox, and choosing daily only changes
        // frequency and the checkmarks, so the stored weekdays and month day are kept.
        LinearLayout row = (LinearLayout)findViewById(R.id.row_daily);
        row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frequency = 4;
				selectFrequency(dailyCheckBox);
			}
		});
        dailyCheckBox = (CheckBox)findViewById(R.id.chk_daily);
        
        row = (LinearLayout)findViewById(R.id.row_weekly);
        row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current weekday flags so the selector opens with them preselected,
				// then hides this dialog's content until onActivityResult shows it again.
				Intent intent = new Intent(context, DayOfWeekSelectionDialogActivity.class);
				intent.putExtra(
						"DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK", 
						daysOfWeek);
				hideContent();
				startActivityForResult(intent, 4);
			}
		});
        weeklyLabel = (TextView)findViewById(R.id.txt_label_weekly);
        weeklyCheckBox = (CheckBox)findViewById(R.id.chk_weekly);
        updateWeeklyLabel();
        
        row = (LinearLayout)findViewById(R.id.row_monthly);
        row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the month-day picker; frequency becomes 6 only if that picker is
				// confirmed, so cancelling keeps the previous choice.
				resizeDialog();
			}
        });
        monthlyLabel = (TextView)findViewById(R.id.txt_label_monthly);
        monthlyCheckBox = (CheckBox)findViewById(R.id.chk_monthly);
        updateMonthlyLabel();
        
        startTimeEdit = (EditText)findViewById(R.id.edit_start_time_of_day);
        startTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(52);
			}
		});
        updateStartTimeText();
        
        endTimeEdit = (EditText)findViewById(R.id.edit_end_time_of_day);
        endTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEndTimeDialog();
			}
		});
        updateEndTimeText();
        
		// Closing sets no result, so the caller gets the activity's default cancel result.
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.FREQE", frequency);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.HOUR", hour);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.MINUTE", minute);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK", daysOfWeek);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.MONTH_DAY", monthDay);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.TIME_AFTER", timeAfter);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Overwrites the fields with daily, 00:00 and timeAfter 24 before returning them;
		// daysOfWeek and monthDay pass through unchanged.
		findViewById(R.id.btn_full_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				frequency = 4;
				hour = 0;
				minute = 0;
				timeAfter = 24;
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.FREQE", frequency);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.HOUR", hour);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.MINUTE", minute);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK", daysOfWeek);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.MONTH_DAY", monthDay);
				intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.TIME_AFTER", timeAfter);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Ticks the checkbox for the incoming frequency; any value other than 4, 5 or 6 leaves all
		// three unchecked while frequency keeps that value.
		switch (frequency) {
		case 4:
			selectFrequency(dailyCheckBox);
			break;
		case 5:
			selectFrequency(weeklyCheckBox);
			break;
		case 6:
			selectFrequency(monthlyCheckBox);
			break;
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case 4: {
            // Content is shown again whatever the result, undoing the hideContent call made before
            // launching the selector.
            showContent();
            if(resultCode == RESULT_OK) {
            	// Weekly becomes the active frequency only when the selector returns OK; a
            	// cancelled selector leaves both the frequency and the old weekday flags in place.
            	this.frequency = 5;
            	selectFrequency(weeklyCheckBox);
                daysOfWeek = ObjectUtils.requireNonNull(data.getIntArrayExtra(
                        "DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK"));
                updateWeeklyLabel();
            }
        }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    protected boolean shouldSizeDialog() {
    	return true;
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 52:
			TimePickerDialog.TimeSetListener timeSetListener = 
				new TimePickerDialog.TimeSetListener() {
				@Override
				public void onTimeSet(TimePickerDialog picker, String h, String m) {
					// With an empty hour or minute, the listener calls showDialog3(3) and returns
					// early, so hour, minute and dialogShowing stay as they were and the picker is
					// not removed.
					if(TextUtils.isEmpty(h) || TextUtils.isEmpty(m)) {
			   			showDialog3(3);
			            return;
					}
		            hour = Integer.parseInt(h);
		            minute = Integer.parseInt(m);
		            
		            updateStartTimeText();
		            // removeDialog, rather than dismiss, discards the managed instance, so the
		            // next showDialog(52) builds a new picker through this method.
		            removeDialog(52);
		            dialogShowing = false;
				}
			};
			
	   		TimePickerDialog backupDialog = new TimePickerDialog(this, timeSetListener, R.style.JSDialogTheme);
	   		backupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
		            removeDialog(52);
		            dialogShowing = false;
				}
			});
			// The flag is set when the dialog is built, which under the managed-dialog lifecycle
			// happens on the first showDialog(52) after each removeDialog.
			this.dialogShowing = true;
	   		return backupDialog;
		}
		return super.onCreateDialog(id);
	}
	
	@SuppressWarnings("deprecation")
	private void resizeDialog() {
		// Builds a fresh dialog fragment on every row click; the monthDayDialog field keeps the
		// latest one so the button listeners can dismiss it.
		View view = inflater.inflate(R.layout.dialog_number_pick, null);
		JSDialogFragment.Builder dialog = new JSDialogFragment.Builder();
		dialog.setContentView(view);
		JSDialogFragment alertDialog = dialog.build();
		
		JSDialogTitle title = (JSDialogTitle)view.findViewById(R.id.title);
		title.setText(R.string.message_enter_date);
		
		final NumberPicker numberPicker = (NumberPicker)view.findViewById(R.id.num);
		TextView message = (TextView)view.findViewById(R.id.txt_message);
		message.setVisibility(View.VISIBLE);
		message.setText(R.string.message_about_month_day_setting);
		Button buttonSettle = (Button)view.findViewById(R.id.settle);
		Button buttonCancel = (Button)view.findViewById(R.id.cancel);

		monthDayDialog = alertDialog;
		buttonSettle.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// commitInput runs before getCurrent so that a value typed into the picker is
				// taken rather than only the last scrolled one.
				numberPicker.commitInput();
				frequency = 6;
				selectFrequency(monthlyCheckBox);
				monthDay = numberPicker.getCurrent();
		        updateMonthlyLabel();
		        monthDayDialog.onDismiss(monthDayDialog.getDialog());
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        monthDayDialog.onDismiss(monthDayDialog.getDialog());
			}
		});
		
		// A stored day outside 1 to 31 is reset to 1 before being shown; for example, 40 becomes 1
		// and is saved as 1 only if the user confirms.
		numberPicker.setRange(1, 31);
		if(this.monthDay < 1 || this.monthDay > 31) {
			this.monthDay = 1;
		}
		numberPicker.setCurrent(this.monthDay);
		
		alertDialog.showDialog(getSupportFragmentManager(), "PcAutoSyncIntervalTimeSettingDialogActivity", true);
	}

	private void showEndTimeDialog() {
		// Uses the same number-pick layout as the month-day dialog but hides its message text and
		// limits the value to 1 to 24 instead of 1 to 31.
		View view = inflater.inflate(R.layout.dialog_number_pick, null);
		JSDialogFragment.Builder dialog = new JSDialogFragment.Builder();
		dialog.setContentView(view);
		JSDialogFragment alertDialog = dialog.build();
		
		JSDialogTitle title = (JSDialogTitle)view.findViewById(R.id.title);
		title.setText(R.string.title_set_time);
		
		final NumberPicker numberPicker = (NumberPicker)view.findViewById(R.id.num);
		TextView message = (TextView)view.findViewById(R.id.txt_message);
		message.setVisibility(View.GONE);
		Button buttonSettle = (Button)view.findViewById(R.id.settle);
		Button buttonCancel = (Button)view.findViewById(R.id.cancel);

		endTimeDialog = alertDialog;
		buttonSettle.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				numberPicker.commitInput();
				// Only timeAfter and its text change; frequency and the checkboxes are untouched.
				timeAfter = numberPicker.getCurrent();
		        updateEndTimeText();
		        endTimeDialog.onDismiss(endTimeDialog.getDialog());
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endTimeDialog.onDismiss(endTimeDialog.getDialog());
			}
		});
		
		numberPicker.setRange(1, 24);
		numberPicker.setCurrent(timeAfter);
		
		alertDialog.showDialog(getSupportFragmentManager(), "PcAutoSyncIntervalTimeSettingDialogActivity", true);
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	switch(id) {
    	case 52:
    		((TimePickerDialog) dialog).setDigits(this.hour, this.minute);
    		break;
    	}
    	super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// A time picker that is open is dropped and built again so it lays out for the new
    	// configuration; onPrepareDialog then puts back the stored hour and minute, but digits
    	// entered and not yet set are lost.
    	if(dialogShowing) {
    		removeDialog(52);
    		showDialog(52);
    	}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Leaves exactly one box checked when given one of the three boxes; callers must set frequency
	 * themselves, since this method does not.
	 */
	private void selectFrequency(CheckBox checkBox) {
		dailyCheckBox.setChecked(checkBox.equals(dailyCheckBox));
		weeklyCheckBox.setChecked(checkBox.equals(weeklyCheckBox));
		monthlyCheckBox.setChecked(checkBox.equals(monthlyCheckBox));
	}
	
    /**
     * The text is label_weekly, the separator, the day names joined by ", ", then word_week; for
     * example, flags {131072, 524288} give label_weekly + separator + the Monday and Wednesday
     * words + word_week.
     */
    private void updateWeeklyLabel() {
    	StringBuilder builder = new StringBuilder();

    	// days of week are bit flags, Sunday (65536) through Saturday (4194304)
    	for(int dayOfWeek : daysOfWeek) {
            // The comma goes in front of every entry except the first, since builder is still
            // empty on the first pass.
            if(builder.length() > 0) {
            	builder.append(", ");
            }
    		switch(dayOfWeek) {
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
    	// The prefix is inserted at index 0 after the loop, separator first and then label, so the
    	// label ends up in front of the separator.
    	builder.insert(0, getString(R.string.word_separator));
    	builder.insert(0, getString(R.string.label_weekly));
    	
    	builder.append(getString(R.string.word_week));
    	
    	weeklyLabel.setText(builder.toString());
    }

	private void updateMonthlyLabel() {
		// The text is label_monthly, the separator, the day number, then word_days; for example,
		// monthDay 15 puts 15 between the separator and word_days.
		monthlyLabel.setText(getString(R.string.label_monthly)+getString(R.string.word_separator)+monthDay+getString(R.string.word_days));
	}

	private void updateEndTimeText() {
		endTimeEdit.setText(String.valueOf(timeAfter));
	}

	private void updateStartTimeText() {
        // Only the hour and minute of the current calendar are replaced, so the date parts do not
        // affect the text; the format follows the device's 12/24-hour setting, so 14:05 may show
        // as 14:05 or 2:05 PM.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
		startTimeEdit.setText(DateFormat.getTimeFormat(context).format(calendar.getTime()));
	}
}
