/*
 * Lets the user enter a time as four single-digit cells (hour tens, hour ones, minute tens, minute
 * ones) on a digit pad and returns it as two-digit hour and minute strings. onCreate wires the
 * views through initialize, which also picks 24-hour or 12-hour limits from the device setting,
 * and then loads the start time from the intent extras with setTimeFromStrings. Tapping a cell
 * moves the focus there. A digit key goes to inputDigit, which checks it against the limits,
 * stores it, redraws the cells and moves the focus on. In 12-hour mode the setting button turns
 * the shown hour and AM/PM marker back into a 24-hour hour before returning it.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.TimeEditDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class TimeEditDialogActivity extends BaseDialogActivity2 implements View.OnClickListener {

    private TimeEditDialogBinding binding;

    /**
     * Marks a cell that has no digit yet. Every check in the class compares against this value
     * with equals.
     */
    private final String separator = "-";

    private final int[] digitIds = new int[] {
            R.id.btn0, R.id.btn1, R.id.btn2,
            R.id.btn3, R.id.btn4, R.id.btn5,
            R.id.btn6, R.id.btn7, R.id.btn8,
            R.id.btn9
    };
    /**
     * Maps a pad button to the digit it enters. setupViews stores i at index i, so the pad
     * position is the digit.
     */
    private int[] keyIndexes;
    private Button[] keyButtons;

    private final int[] timeButtonIds = new int[] {
            R.id.btnHour1, R.id.btnHour2,
            R.id.btnMinute1, R.id.btnMinute2
    };
    /**
     * The largest digit allowed in each cell, in the order of timeButtonIds. Minute tens stop at
     * 5. The hour tens cell allows 2 in 24-hour mode and 1 in 12-hour mode.
     */
    private final int[] maxTimeDigits = new int[] { 2, 9, 5, 9 };
    private final int[] maxTimeDigits12h = new int[] { 1, 9, 5, 9 };
    /**
     * Points to one of the two limit arrays and is chosen in setupViews. inputDigit reads it, so
     * setupViews must run before any digit is entered.
     */
    private int[] maxDigits;
    /**
     * The text of the four cells, each a single digit or the separator. refreshTimeText copies it
     * onto timeButtons.
     */
    private String[] digits;
    private Button[] timeButtons;

    /**
     * Index of the cell that receives the next digit, from 0 to 3.
     */
    private int focusIndex = 0;
    private boolean is24Hour = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (TimeEditDialogBinding) DataBindingUtil.setContentView(this, R.layout.time_edit_dialog_activity);

        binding.setActivity(this);

        // The arrays are sized here because setupViews fills them, and onClick and refreshTimeText
        // index into them.
        keyIndexes = new int[digitIds.length];
        keyButtons = new Button[digitIds.length];
        digits = new String[timeButtonIds.length];
        timeButtons = new Button[timeButtonIds.length];

        if (savedInstanceState != null) {
            digits = savedInstanceState.getStringArray("values");
        } else {
            digits[0] = separator;
            digits[1] = separator;
            digits[2] = separator;
            digits[3] = separator;
        }

        // Must run before setTimeFromStrings, because that call relies on is24Hour, maxDigits and
        // timeButtons being set here.
        initialize();

        // 時刻の設定
        Bundle extras = getIntent().getExtras();
        String h = extras.getString("extra_hour");
        String m = extras.getString("extra_minute");
        // The extras carry the hour in 24-hour form. In 12-hour mode setTimeFromStrings converts
        // it for display.
        setTimeFromStrings(h,   m);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("values", digits);
    }

    @Override
    public void onClick(View view) {
        int pos;

        // A tap on a time cell only moves the focus and changes no digit.
        if ((pos = indexOfTimeButton(view)) >= 0) {
            focusIndex = pos;
            updateFocus();
            return;
        }

        if ((pos = indexOfDigitButton(view)) >= 0) {
            inputDigit(keyIndexes[pos]);
            return;
        }

        switch (view.getId()) {
            case R.id.before:
                // Moves the focus one cell left and stops at cell 0. Unlike inputDigit, it does
                // not wrap around.
                if (focusIndex > 0) {
                    focusIndex--;
                    updateFocus();
                }
                break;
            case R.id.now:
                Calendar Cal = Calendar.getInstance();
                // The current hour is in 24-hour form, "00" to "23", and takes the same conversion
                // as the extras. At 15:07 in 12-hour mode the cells show 03:07 with the PM marker.
                setTimeFromStrings(formatNumber("00", Cal.get(Calendar.HOUR_OF_DAY)),
                        formatNumber("00", Cal.get(Calendar.MINUTE)));
                break;
            case R.id.btnAmPm:
                String[] items = new DateFormatSymbols().getAmPmStrings();
                String hour;
                // items[0] and items[1] are the AM and PM strings of the default locale. If the
                // button shows AM it changes to PM, and any other text changes to AM.
                if (binding.buttonAmPm.getText().equals(items[0])) {
                    hour = items[1];
                } else {
                    hour = items[0];
                }
                binding.buttonAmPm.setText(hour);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_setting:
                // Converts the displayed 12-hour value back to 24-hour form. AM 12 becomes 00, and
                // AM 01 to 11 stay unchanged. PM 12 stays 12, and any other complete PM hour gets
                // 12 added. For example, PM 07 gives 19, written back as "1" and "9". If either
                // hour cell is still the separator, no conversion is done.
                if (!is24Hour) {
                    String[] hours = new DateFormatSymbols().getAmPmStrings();
                    if (binding.buttonAmPm.getText().equals(hours[0])
                            && digits[0].equals("1") && digits[1].equals("2")) {
                        // 12==>00
                        digits[0] = "0";
                        digits[1] = "0";
                    } else if (binding.buttonAmPm.getText().equals(hours[1])) {
                        if (!digits[0].equals(separator) && !digits[1].equals(separator)
                                && !(digits[0].equals("1") && digits[1].equals("2"))) {
                            Integer Time24Values = Integer.parseInt(digits[0] + digits[1]) + 12;
                            digits[0] = Time24Values.toString().substring(0,1);
                            digits[1] = Time24Values.toString().substring(1,2);
                        }
                    }
                }

                // If no digit was entered and the extras gave no time, the separators are returned
                // as they are.
                String h = digits[0] + digits[1];
                String m = digits[2] + digits[3];

                Intent data = new Intent();
                data.putExtra("extra_hour", h);
                data.putExtra("extra_minute", m);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    public void initialize() {
        setupViews();
    }

    private void setupViews() {
        // 数字キー
        for (int i = 0; i < digitIds.length; i++) {
            Button button;

            button = (Button)findViewById(digitIds[i]);
            button.setOnClickListener(this);
            // keyIndexes[i] = i ties the i-th pad button to the digit i.
            keyIndexes[i] = i;
            keyButtons[i] = button;
        }

        // 各桁入力ボタン
        for (int i = 0; i < timeButtonIds.length; i++) {
            Button button;

            button = (Button)findViewById(timeButtonIds[i]);
            button.setOnClickListener(this);
            button.setBackgroundResource(R.drawable.edit_button);
            timeButtons[i] = button;
        }

        // 最もはじめの桁を選択状態にする
        focusIndex = 0;
        updateFocus();

        // ボタン
        binding.buttonBefore.setOnClickListener(this);
        binding.buttonNow.setOnClickListener(this);
        binding.buttonAmPm.setOnClickListener(this);
        binding.buttonSetting.setOnClickListener(this);
        binding.buttonBack.setOnClickListener(this);

        // The device's 12/24-hour setting decides which limit array is used, and whether the AM/PM
        // toggle or the fixed time label is shown.
        is24Hour = DateFormat.is24HourFormat(context);
        if (is24Hour) {
            maxDigits = maxTimeDigits;
            binding.buttonAmPm.setVisibility(View.GONE);
            binding.labelTime.setVisibility(View.VISIBLE);
        } else {
            maxDigits = maxTimeDigits12h;
            binding.buttonAmPm.setVisibility(View.VISIBLE);
            binding.labelTime.setVisibility(View.GONE);
        }

        // 時刻表示を更新
        refreshTimeText();
    }

    /**
     * Runs its checks in a fixed order. First the cell limit from maxDigits, then the rules that
     * join the two hour cells. Then it fills any blank cells with 0, stores the digit, redraws the
     * cells and moves the focus right, wrapping from cell 3 back to cell 0. Any rejected digit
     * returns early and leaves the digits and the focus unchanged.
     */
    public void inputDigit(int digit) {
        if (focusIndex >= 0 && focusIndex < timeButtonIds.length) {
            // Digits above the cell's limit are dropped. For example, 6 in the minute tens cell is
            // ignored.
            if (maxDigits[focusIndex] >= digit) {
            } else {
                return;
            }
            if (focusIndex == 0) {
                // Reads the button text, not digits. If the hour ones cell still shows the
                // separator, all four buttons are set to "0" on screen before the digit is stored.
                if (((Button)findViewById(timeButtonIds[1])).getText().toString().equals(separator)) {
                    for (int i = timeButtonIds.length - 1; i >=0; i--) {
                        ((Button) findViewById(timeButtonIds[i])).setText("0");
                    }
                }
                if (is24Hour) {
                    // In 24-hour mode, if the hour ones cell already holds more than 3, a first
                    // digit of 2 resets the ones to 0. For example, 08 followed by a 2 becomes 20,
                    // not 28.
                    if (3 < Integer.parseInt(((Button) findViewById(timeButtonIds[1])).getText().toString())) {
                        if (2 == digit) {
                            digits[1] = "0";
                        } else if (2 < digit) {
                            return;
                        }
                    }
                } else {
                    // In 12-hour mode, a first digit of 1 with ones above 2 would make 13 to 19,
                    // so the ones are reset to 0. For example, 05 followed by a 1 becomes 10.
                    if (1 == digit && 2 < Integer.parseInt(((Button) findViewById(timeButtonIds[1])).getText().toString())) {
                        digits[1] = "0";
                    }
                }
            } else if (focusIndex == 1) {
                if (is24Hour) {
                    // A first digit of 2 allows only 0 to 3 in the ones cell, so the hour cannot
                    // pass 23.
                    if (digits[0].equals("2")) {
                        if (3 < digit) {
                            return;
                        }
                    }
                } else {
                    // With a first digit of 1, both PM and AM allow 10 to 12.
                    if (digits[0].equals("1")) {
                        if (new DateFormatSymbols().getAmPmStrings()[1].equals(binding.buttonAmPm.getText().toString())) {
                            if (2 < digit) {
                                return;
                            }
                        } else {
                            if (2 < digit) {
                                return;
                            }
                        }
                    } else {
                        // 12時間表示では00時は入力できない
                        if (digits[0].equals("0") && digit == 0) {
                            return;
                        }
                    }
                }
            }
            // 押された時の処理
            if (digits[focusIndex].equals(separator)) {
                for (int index = 0; index < digits.length; index++) {
                    if (digits[index].equals(separator)) {
                        digits[index] = "0";
                    }
                }
            }

            digits[focusIndex] = String.valueOf(digit);

            // テキスト再設定
            refreshTimeText();

            // 選択移動
            focusIndex++;
            if (focusIndex >= timeButtonIds.length) {
                focusIndex = 0;
            }
            updateFocus();
        }
    }

    /**
     * Parses the hour and minute as 24-hour numbers. A null or empty part leaves its two cells
     * blank, and text that is not a number makes parseInt throw NumberFormatException. In 12-hour
     * mode an hour below 12 sets the AM marker and any other hour sets PM, and the hour is
     * converted for display. For example, "15" shows 03 PM and "00" shows 12 AM.
     */
    public void setTimeFromStrings(String hour, String minute) {
        Integer hourValues = null;
        Integer minuteValues = null;
        if (!TextUtils.isEmpty(hour)) {
            hourValues = Integer.parseInt(hour);
            if (!is24Hour) {
                String[] items = new DateFormatSymbols().getAmPmStrings();
                boolean isAm = true;
                if (hourValues < 12) {
                    isAm = true;
                } else {
                    isAm = false;
                }
                hour = toDisplayHour(context, hour);
                hourValues = Integer.parseInt(hour);
                binding.buttonAmPm.setText(isAm ? items[0] : items[1]);
            }
        }
        if (!TextUtils.isEmpty(minute)) {
            minuteValues = Integer.parseInt(minute);
        }
        setTimeValues(hourValues, minuteValues);
    }

    /**
     * formatNumber pads each value to two digits, for example 7 gives "07", and the two characters
     * fill the two cells. A null value writes the separator into both cells instead.
     */
    public void setTimeValues(Integer hourValues, Integer minuteValues) {
        String val;

        // 時値
        if (hourValues != null) {
            val = formatNumber("00", hourValues);
            digits[0] = val.substring(0, 1);
            digits[1] = val.substring(1, 2);
        } else {
            digits[0] = separator;
            digits[1] = separator;
        }

        // 分値
        if (minuteValues != null) {
            val = formatNumber("00", minuteValues);
            digits[2] = val.substring(0, 1);
            digits[3] = val.substring(1, 2);
        } else {
            digits[2] = separator;
            digits[3] = separator;
        }

        refreshTimeText();
    }

    public void refreshTimeText() {
        for (int i = 0; i < timeButtonIds.length; i++) {
            timeButtons[i].setText(String.valueOf(digits[i]));
        }
    }

    /**
     * Compares by identity against the four cell buttons and returns -1 for any other view, which
     * lets onClick fall through to the pad and switch checks.
     */
    public int indexOfTimeButton(View view) {
        for (int i = 0; i < timeButtonIds.length; i++) {
            if (timeButtons[i] == view) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfDigitButton(View view) {
        for (int i = 0; i < digitIds.length; i++) {
            if (keyButtons[i] == view) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Highlights only the cell at focusIndex and resets the other three to the normal background.
     */
    public void updateFocus() {
        for (int i = 0; i < timeButtonIds.length; i++) {
            if (focusIndex == i) {
                timeButtons[i].setBackgroundResource(R.drawable.edit_button_focus);
            } else {
                timeButtons[i].setBackgroundResource(R.drawable.edit_button);
            }
        }
    }

    /**
     * 数値を指定の書式で文字列に変換する。
     * @param format 書式。詳細は<code>java.text.DecimalFormat</code>参照。
     * @param value 数値
     * @return 文字列
     */
    public static String formatNumber(String format, Integer value) {
        // A null value passes through as null. The pattern "00" pads to at least two digits, so 5
        // gives "05".
        if (value == null) {
            return null;
        }

        DecimalFormat df;

        df = new DecimalFormat(format);

        return df.format(value);
    }

    /**
     * ２４時間の時刻文字列を端末の設定に応じた表示形式文字列に変換する。
     * @param hour ２４時間の時刻文字列
     * @return 表示形式の文字列
     */
    public static String toDisplayHour(Context context, String hour) {
        // In 12-hour mode 0 and 12 map to 12, 13 to 23 lose 12, 1 to 11 stay the same, and any
        // other number becomes 0. The result is then padded, so "0" gives "12" and "15" gives
        // "03". In 24-hour mode the input is returned unchanged, so "7" stays "7".
        if (TextUtils.isEmpty(hour)) {
            return null;
        }

        String displayHour = hour;
        if (!DateFormat.is24HourFormat(context)) {
            int h = Integer.parseInt(hour);
            switch (h) {
                case 0:
                case 12:
                    h = 12;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                    h = h - 12;
                    break;
                default:
                    h = 0;
                    break;
            }
            displayHour = formatNumber("00", h);
        }
        return displayHour;
    }

}
