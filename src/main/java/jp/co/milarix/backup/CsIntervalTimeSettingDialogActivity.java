/*
 * Lets the user edit a backup schedule (frequency, days of the week, day of the month and time of
 * day) and hands the values back to the activity that started it. onCreate loads every value from
 * the launching intent into fields. Each editing path writes to those fields: a row click for
 * daily, a day-of-week activity for weekly, a number-picker fragment for monthly, and a managed
 * time dialog for the time. Each path then refreshes the checkboxes and labels through
 * checkOnAndOffOther and the setTxt/setEdit helpers. The setting button returns all fields as
 * extras with RESULT_OK, while close finishes without a result.
 */
package jp.co.milarix.backup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.widget.NumberPicker;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.ui.dialog.NumberPickDialog;
import jp.co.milarix.backup.ui.dialog.TimeEditDialog;
import jp.co.milarix.backup.ui.activities.selector.DayOfWeekSelectionDialogActivity;

/**
 * 
 * CloudStorageバックアップ設定の
 * 日次指定・週次指定・月次指定・実施時刻
 * を設定するための専用ダイアログ画面
 *
 */
public class CsIntervalTimeSettingDialogActivity extends BaseCustomModeActivity {
    /**
     * Used as the log tag and as the fragment tag when the day picker is shown.
     */
    private static final String TAG = "CsIntervalTimeSettingDialogActivity";

    /**
     * Each EXTRA_ key is read from the launching intent and written back under the same name in
     * the result, so the caller uses one set of keys both ways.
     */
    public static final String EXTRA_FREQ = "CsIntervalTimeSettingDialogActivity.extra.FREQE";

    
    /**
     * Holds the int array of weekday flag values that setTxtLabelWeekly maps to names. It is also
     * forwarded unchanged to the day-of-week screen.
     */
    public static final String EXTRA_DAYS_OF_WEEK = "CsIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK";
    
    /**
     * An int day of the month; onCreate falls back to 1 when the caller omits it.
     */
    public static final String EXTRA_MONTH_DAY = "CsIntervalTimeSettingDialogActivity.extra.MONTH_DAY";

    
    /**
     * Hour and minute travel as strings; setEditTimeOfDay runs them through Integer.parseInt, so
     * they must hold digits.
     */
    public static final String EXTRA_HOUR = "CsIntervalTimeSettingDialogActivity.extra.HOUR";
    
    public static final String EXTRA_MINUTE = "CsIntervalTimeSettingDialogActivity.extra.MINUTE";
    
    private int mFreq;
    private int[] mDaysOfWeek;
    /**
     * The initial MIN_VALUE is replaced in onCreate; showPickDayDialog resets any value outside 1
     * to 31 to 1.
     */
    private int mMonthDay = Integer.MIN_VALUE;
    private String mHour;
    private String mMinute;
    
    /**
     * Kept in a field so the settle and cancel listeners can dismiss the fragment; each call to
     * showPickDayDialog replaces it.
     */
    private JSDialogFragment mPickDayCallbackDialogFragment;
    private CheckBox mChkDaily;
    private CheckBox mChkWeekly;
    private TextView mTxtLabelWeekly;
    private CheckBox mChkMonthly;
    private TextView mTxtLabelMonthly;
    /**
     * Shows the formatted time; clicking it opens DIALOG_PICK_TIME.
     */
    private EditText mEditTimeOfDay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(
                R.layout.cs_interval_and_time_of_day_setting_dialog);
        
        //設定値を取得・セット (頻度: 4=日次, 5=週次, 6=月次)
        mFreq = getIntent().getIntExtra(EXTRA_FREQ,4);
        // This has no default, and setTxtLabelWeekly reads its length during onCreate, so the
        // caller must supply the array.
        mDaysOfWeek = getIntent().getIntArrayExtra(EXTRA_DAYS_OF_WEEK);
        mMonthDay = getIntent().getIntExtra(EXTRA_MONTH_DAY,1);
        // These also have no default and are parsed by setEditTimeOfDay during onCreate, so the
        // caller must supply both.
        mHour = getIntent().getStringExtra(EXTRA_HOUR);
        mMinute = getIntent().getStringExtra(EXTRA_MINUTE);
        
        //日次指定
        LinearLayout llRowDaily = (LinearLayout)findViewById(R.id.row_daily);
        // Daily needs no further input, so the frequency changes at once on a row click.
        llRowDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFreq = 4;
                checkOnAndOffOther(mChkDaily);
            }
        });
        mChkDaily = (CheckBox)findViewById(R.id.chk_daily);
        
        //週次指定　曜日選択画面へ遷移
        LinearLayout llRowWeekly = (LinearLayout)findViewById(R.id.row_weekly);
        llRowWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The weekly row leaves mFreq alone here; it becomes 5 only when the selection
                // screen returns RESULT_OK, so backing out keeps the old frequency.
                Intent intent = new Intent(mContext,DayOfWeekSelectionDialogActivity.class);
                intent.putExtra("DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK", mDaysOfWeek);
                // Paired with showMe in onActivityResult, which runs whether or not the selection
                // was confirmed.
                hideMe();
                startActivityForResult(intent, 8);
            }
        });
        mTxtLabelWeekly = (TextView)findViewById(R.id.txt_label_weekly);
        mChkWeekly = (CheckBox)findViewById(R.id.chk_weekly);
        // The label is built from the incoming days even when the current frequency is not weekly.
        setTxtLabelWeekly();
        
        //月次指定　日付入力画面へ遷移
        LinearLayout llRowMonthly = (LinearLayout)findViewById(R.id.row_monthly);
        llRowMonthly.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // mFreq and the monthly checkbox change only when the picker's settle button is
                // pressed.
                showPickDayDialog();
            }

        });
        mTxtLabelMonthly = (TextView)findViewById(R.id.txt_label_monthly);
        mChkMonthly = (CheckBox)findViewById(R.id.chk_monthly);
        setTxtLabelMonthly();
        
        //時刻選択画面へ遷移
        mEditTimeOfDay = (EditText)findViewById(R.id.edit_time_of_day);
        mEditTimeOfDay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // On this managed-dialog path, onCreateDialog builds the dialog and
                // onPrepareDialog fills in the stored time before each show.
                showDialog(Constants.DIALOG_PICK_TIME);
            }
        });
        // Must come after mEditTimeOfDay is looked up, because the helper writes into that view.
        setEditTimeOfDay();
        
        Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult call comes before finish, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        Button btnSetting = (Button) findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five values are returned whatever frequency is chosen; for example, a weekly
                // choice still carries mMonthDay. The caller must pick the relevant ones by
                // EXTRA_FREQ.
                Intent data = new Intent();
                data.putExtra(EXTRA_FREQ, mFreq);
                data.putExtra(EXTRA_HOUR, mHour);
                data.putExtra(EXTRA_MINUTE, mMinute);
                data.putExtra(EXTRA_DAYS_OF_WEEK, mDaysOfWeek);
                data.putExtra(EXTRA_MONTH_DAY, mMonthDay);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        
        // Placed after all three checkbox fields are assigned, since checkOnAndOffOther touches
        // each of them. A value other than 4, 5 or 6 leaves all three unchecked.
        switch(mFreq){
        case 4:
            checkOnAndOffOther(mChkDaily);
            break;
        case 5:
            checkOnAndOffOther(mChkWeekly);
            break;
        case 6:
            checkOnAndOffOther(mChkMonthly);
            break;
        default:
            break;
        }
        
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 8: // 曜日選択画面
            showMe();
            if (resultCode == RESULT_OK) {
                mFreq = 5;
                checkOnAndOffOther(mChkWeekly);
                // The day array is replaced only on RESULT_OK, so a cancelled selection keeps the
                // previous days.
                mDaysOfWeek = data.getIntArrayExtra("DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK");
                setTxtLabelWeekly();
            }
            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
        // Builds a new TimeEditDialog; the stored hour and minute are loaded afterwards in
        // onPrepareDialog.
        case Constants.DIALOG_PICK_TIME: { // 時刻入力
            TimeEditDialog timeDialog = new TimeEditDialog(this,
                    new TimeEditDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(
                                TimeEditDialog view,
                                String hourOfDay,
                                String minute) {
                            // If either part is empty, the time dialog stays open and DIALOG_ERROR_TIME is
                            // shown instead of storing a partial time.
                            if (!TextUtils.isEmpty(hourOfDay)
                                    && !TextUtils.isEmpty(minute)) {
                                mHour = hourOfDay;
                                mMinute = minute;
                                Log.d(TAG, "setTime"
                                        + hourOfDay + ":" + minute);
                                setEditTimeOfDay();
                                // The dialog is removed rather than dismissed, so the next
                                // showDialog(DIALOG_PICK_TIME) builds a new one. onPrepareDialog then loads the
                                // stored time into it.
                                removeDialog(Constants.DIALOG_PICK_TIME);
                                // Clearing the flag stops onConfigurationChanged from rebuilding a
                                // dialog that is already gone.
                                isShowingTimeDialog = false;
                            } else {
                                showMessageDialog(Constants.DIALOG_ERROR_TIME);
                            }
                        }
                    }, R.style.JSDialogTheme);

            d = timeDialog;
            timeDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling also removes the instance, matching the success path, so
                            // both exits leave no cached dialog.
                            removeDialog(Constants.DIALOG_PICK_TIME);
                            isShowingTimeDialog = false;
                        }
                    });
            // Set as soon as the dialog is built; only the success and cancel paths reset it.
            isShowingTimeDialog = true;
            break;
        }
        // A managed-dialog picker limited to 1 to 31 whose pick sets mFreq to 6, checks the
        // monthly box and stores the chosen day, like the settle button in showPickDayDialog.
        case Constants.DIALOG_PICK_DAY:{ // 日付入力
            NumberPickDialog numberDialog = new NumberPickDialog(this);
            d = numberDialog;
            numberDialog.setTitle(getString(R.string.message_enter_date));
            numberDialog.setMinValue(1);
            numberDialog.setMaxValue(31);
            numberDialog.setCurrent(mMonthDay);
            numberDialog.setOnNumberPickListener(new NumberPickDialog.OnNumberPickListener() {
                
                @Override
                public void onNumberPick(NumberPickDialog dialog, Integer num) {
                    mFreq = 6;
                    checkOnAndOffOther(mChkMonthly);
                    mMonthDay = num;
                    setTxtLabelMonthly();
                    // dismissDialog keeps the instance cached, and onPrepareDialog refreshes its
                    // current value before it is shown again.
                    dismissDialog(Constants.DIALOG_PICK_DAY);
                }
            });
            break;
        }
        default:
            d = super.onCreateDialog(id);
            break;
        }
        return d;
    }
    
    /**
     * 日数入力画面を表示する
     */
    private void showPickDayDialog() {
        // Inflated with no parent, because the builder receives the view and places it in the
        // dialog.
        View view = mInflater.inflate(
                R.layout.dialog_number_pick, null);
        JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
        builder.setView(view);
        JSDialogFragment dialog = builder.create();

        final NumberPicker mPicNum 
                = (NumberPicker)view.findViewById(R.id.num);
        Button mBtnSettle = (Button)view.findViewById(R.id.settle);
        Button mBtnCancel = (Button)view.findViewById(R.id.cancel);
        mPickDayCallbackDialogFragment = dialog;
        
        mBtnSettle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before getCurrent so the picker's input is checked before its value is
                // read.
                mPicNum.validateInput();
                mFreq = 6;
                checkOnAndOffOther(mChkMonthly);
                mMonthDay = mPicNum.getCurrent();
                setTxtLabelMonthly();
                // Both buttons close the fragment by calling its onDismiss with its own dialog.
                mPickDayCallbackDialogFragment.onDismiss(mPickDayCallbackDialogFragment.getDialog());
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPickDayCallbackDialogFragment.onDismiss(mPickDayCallbackDialogFragment.getDialog());
            }
        });
        
        // The range is set before the current value. An out-of-range day such as 0 or MIN_VALUE is
        // written back to the field as 1, so the field stays 1 even if the user then cancels.
        mPicNum.setRange(1, 31);
        if(1 > mMonthDay || 31 < mMonthDay){
            mMonthDay = 1;
        }
        mPicNum.setCurrent(mMonthDay);
        
        dialog.show(getSupportFragmentManager(), TAG);
        
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case Constants.DIALOG_PICK_TIME: {
            TimeEditDialog timeDialog = (TimeEditDialog) dialog;
            // Because the time dialog is removed after each use, this loads the latest stored hour
            // and minute into the newly built instance.
            timeDialog.setTime(
                    mHour,
                    mMinute);
            break;
        }
        case Constants.DIALOG_PICK_DAY: {
            NumberPickDialog picker = (NumberPickDialog) dialog;
            picker.setCurrent(mMonthDay);
            break;
        }
        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }
    
    /**
     * True from the moment onCreateDialog builds the time dialog until it is confirmed with both
     * parts or cancelled.
     */
    private boolean isShowingTimeDialog = false;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The open time dialog is removed and shown again, so it is rebuilt under the new
        // configuration; onPrepareDialog reloads the stored time into it.
        if (isShowingTimeDialog) {
            removeDialog(Constants.DIALOG_PICK_TIME);
            showDialog(Constants.DIALOG_PICK_TIME);
        }

        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected boolean isDialogActivity() {
    	return true;
    }
    
    /**
     * 任意のチェックボックスのみをONにしてそのほかを外す
     * @param chkbox ONにするチェックボックス
     */
    private void checkOnAndOffOther(CheckBox chkbox){
        // Each box is set to whether it is the one passed in, so only that one ends checked;
        // passing mChkWeekly gives daily false, weekly true, monthly false.
        mChkDaily.setChecked(chkbox.equals(mChkDaily));
        mChkWeekly.setChecked(chkbox.equals(mChkWeekly));
        mChkMonthly.setChecked(chkbox.equals(mChkMonthly));
    }
    private void setTxtLabelWeekly(){
        StringBuilder sb = new StringBuilder();
        // Day names are joined with ", " in array order; for example, {65536, 262144} yields the
        // word_su and word_tu strings separated by a comma.
        for(int i = 0;i < mDaysOfWeek.length;i++){
            if(sb.length() > 0){
                sb.append(", ");
            }
            // 曜日はビットフラグ (日曜 0x10000 から土曜 0x400000)
            switch(mDaysOfWeek[i]){
            case 65536:
                sb.append(getString(R.string.word_su));
                break;
            case 131072:
                sb.append(getString(R.string.word_mo));
                break;
            case 262144:
                sb.append(getString(R.string.word_tu));
                break;
            case 524288:
                sb.append(getString(R.string.word_we));
                break;
            case 1048576:
                sb.append(getString(R.string.word_th));
                break;
            case 2097152:
                sb.append(getString(R.string.word_fr));
                break;
            case 4194304:
                sb.append(getString(R.string.word_sa));
                break;
            default:
                break;
            }
        }
        // The two inserts at index 0 go in reverse order, so the text reads label_weekly, then the
        // separator, then the day names, then word_week.
        sb.insert(0, getString(R.string.word_separator));
        sb.insert(0, getString(R.string.label_weekly));
        sb.append(getString(R.string.word_week));
        mTxtLabelWeekly.setText(sb.toString());
    }
    private void setTxtLabelMonthly(){
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.label_monthly));
        sb.append(getString(R.string.word_separator));
        // For example, with mMonthDay 15 the label becomes label_monthly, the separator, "15" and
        // word_days.
        sb.append(mMonthDay);
        sb.append(getString(R.string.word_days));
        mTxtLabelMonthly.setText(sb.toString());
    }
    private void setEditTimeOfDay(){
        // Only the hour and minute of today's Calendar are changed. The result is formatted with
        // the device's time format, so "9" and "5" display as 9:05 in 24-hour style or with an
        // AM/PM marker in 12-hour style.
        Calendar cal = Calendar.getInstance();
        cal.set(
                Calendar.HOUR_OF_DAY, 
                Integer.parseInt(mHour));
        cal.set(
                Calendar.MINUTE, 
                Integer.parseInt(mMinute));
        mEditTimeOfDay.setText(
                DateFormat.getTimeFormat(mContext).format(cal.getTime()));
    }
}
