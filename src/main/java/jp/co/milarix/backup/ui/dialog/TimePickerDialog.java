/*
 * Shows a keypad dialog for entering a time as four digit slots, H H : M M, each drawn on its own
 * button, where "-" marks a slot that is still unset. Digit keys write into the focused slot after
 * checking the per-slot limit and extra hour rules, then focus moves on and wraps around. The
 * digits array holds the shared state: refreshEditButtons copies it to the buttons and updateFocus
 * redraws the highlight. The setting button turns 12-hour input plus AM/PM into a 24-hour hour and
 * passes hour and minute strings to the TimeSetListener, while clear or incomplete input passes
 * nulls. setTime and setDigits need onCreate to have run, because the views and arrays are created
 * there.
 */
package jp.co.milarix.backup.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;

import jp.co.milarix.backup.R;

public class TimePickerDialog extends Dialog implements View.OnClickListener {
	private Button settingButton;
	private Button clearButton;
	private Button backButton;
	private Button beforeButton;
	private Button nowButton;
	private Button amPmButton;
	private TextView titleView;
	private TextView timeLabel;
	private Button digitButtons[];// digitIds[i] : 0～9
	private Button editButtons[];// editIds[i] : HH:MM(4桁のbutton)
	private int digitValues[];// digitButtons[i] 毎の値
	/**
	 * Upper bound for each slot's digit; bindViews points it at limit24h or limit12h.
	 */
	private int activeLimits[];
	/**
	 * Text of each of the four slots, a single digit or emptyMark; refreshEditButtons and the
	 * reported result both read from it.
	 */
	private String digits[];
	private final String emptyMark="-";
	
	
	private final int digitIds[] = new int[] { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };
	private final int editIds[] = new int[] { R.id.btnHour1, R.id.btnHour2, R.id.btnMinute1, R.id.btnMinute2 };
	/**
	 * 24-hour limits per slot: first hour digit up to 2, then 9, 5, 9. inputDigit narrows the hour
	 * combinations further, for example capping 2x at 23.
	 */
	private final int limit24h[] = new int[] { 2, 9, 5, 9 };
	/**
	 * 12-hour limits: the first hour digit may only be 0 or 1.
	 */
	private final int limit12h[] = new int[] { 1, 9, 5, 9 };
	
	
	protected Activity activity = null;
	/**
	 * Moved forward by inputDigit and back by the "before" button.
	 */
	private int focusIndex=0;// フォーカス中の編集枠のindex(0～3)
	private boolean is24Hour=false;
	private CharSequence title;
	/**
	 * May be null; clear and setting then only dismiss the dialog.
	 */
	private final TimeSetListener listener;
	
	public TimePickerDialog(Context context, TimeSetListener listener, int theme) {
		super(context, theme);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_picker_dialog);
		titleView = (TextView) findViewById(R.id.txtHeaderTitle);
		digitValues=new int[digitIds.length];
		digitButtons=new Button[digitIds.length];
		digits=new String[editIds.length];
		editButtons=new Button[editIds.length];
		if (savedInstanceState != null){
			// The restored slots replace the array allocated just above.
			digits=savedInstanceState.getStringArray("values");
	    } else {
	    	// A fresh dialog starts with every slot unset.
	    	digits[0]=emptyMark;
	    	digits[1]=emptyMark;
	    	digits[2]=emptyMark;
	    	digits[3]=emptyMark;
	    }
		// titleView is already found, so setTitle shows the text at once.
		setTitle(R.string.title_set_time);
		initialize();
	}
	@Override
	public Bundle onSaveInstanceState() {
		final Bundle state = new Bundle();
		state.putBundle("parent", super.onSaveInstanceState());

		// Saved under "values", the key that onCreate reads back.
		state.putStringArray("values", digits);

		return state;
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The slot values are added to the parent state so that they come back through onCreate.
		Bundle parent = savedInstanceState.getBundle("parent");
		parent.putStringArray("values", savedInstanceState.getStringArray("values"));
		super.onRestoreInstanceState(parent);

	}
	
	@Override
	public void onClick(View v) {
		// 編集枠(HH:MM)がタップされたら、その編集枠をフォーカス状態にする
		int index = findEditIndex(v);
		if (index >= 0) {
			// Tapping a slot only moves focus and leaves its digit unchanged.
			focusIndex=index;
			updateFocus();
			return;		
		} // 以下は各Buttonのイベント処理
		// 数字キー
		index = findDigitIndex(v);
		if (index >= 0) {
			// digitValues maps a key index to its digit, which bindViews sets equal to the index.
			int val = digitValues[index];
			inputDigit(val);
			return;		}
		switch (v.getId()) {
		case R.id.back:
			cancel();
			break;
		case R.id.before:
			// Stops at slot 0 instead of wrapping, unlike the forward move in inputDigit.
			if (focusIndex > 0) {
				focusIndex--;
				updateFocus();
			}
			break;
		case R.id.now:
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// In 12-hour mode setTime converts to a display hour and sets the AM/PM button, so
			// 15:20 shows as 03:20 PM.
			setTime(formatNumber("00", hour), formatNumber("00", minute));
			break;
		case R.id.btnAmPm:
				DateFormatSymbols dfs = new DateFormatSymbols();
				String[] ampm = dfs.getAmPmStrings();
				// Flips between the locale's AM and PM strings; any text other than the AM string
				// becomes AM.
				String m = amPmButton.getText().equals(ampm[0]) ? ampm[1] : ampm[0];
				amPmButton.setText(m);
			break;
		case R.id.clear:
			if (listener != null) {
				listener.onTimeSet(this, null, null);
			}
			dismiss();
			break;
		case R.id.setting:
			if (listener != null) {
				if (isIncomplete()) {
					listener.onTimeSet(this, null, null);
				}else{
					if(!is24Hour){
						// 午前の12時は00に、午後の12時以外はhhに12加算する
						DateFormatSymbols dfs1 = new DateFormatSymbols();
						String[] ampm1 = dfs1.getAmPmStrings();
						if(amPmButton.getText().equals(ampm1[0])&&digits[0].equals("1")&&digits[1].equals("2")){
							digits[0]="0";
							digits[1]="0";
						}else if(amPmButton.getText().equals(ampm1[1])&&(!digits[0].equals("1")||!digits[1].equals("2"))){
							// Worked case: PM with slots "07" gives 7+12=19, stored as "1" and
							// "9". The slots are changed in place, so the dialog itself now holds
							// the 24-hour value.
							Integer hhtemp=Integer.parseInt(digits[0]+digits[1])+12;
							digits[0]=(hhtemp.toString()).substring(0,1);
							digits[1]=(hhtemp.toString()).substring(1,2);
						}
					}
					// Reports two-character strings, e.g. "19" and "30".
					listener.onTimeSet(this, digits[0] + digits[1], digits[2] + digits[3]);
				}
			}
			dismiss();		
			break;			
		}
	}

	//初期表示
	public void initialize(){
		bindViews();
	}
	// 画面初期表示処理
	private void bindViews() {
		// keypad
		for (int i = 0; i < digitIds.length; i++) {
			Button btn = (Button) findViewById(digitIds[i]);
			btn.setOnClickListener(this);
			digitValues[i] = i;
			digitButtons[i] = btn;
		}
		// edit field
		for (int i = 0; i < editIds.length; i++) {
			// Edit slots get the same click listener and start with the unfocused background.
			Button btn = (Button) findViewById(editIds[i]);
			btn.setOnClickListener(this);
			btn.setBackgroundResource(R.drawable.edit_button);
			editButtons[i] = btn;
		}
		// Focus starts on the first hour digit.
		focusIndex = 0;
		updateFocus();

		beforeButton = (Button) findViewById(R.id.before);
		beforeButton.setOnClickListener(this);

		nowButton = (Button) findViewById(R.id.now);
		nowButton.setOnClickListener(this);

		amPmButton = (Button) findViewById(R.id.btnAmPm);
		amPmButton.setOnClickListener(this);

		settingButton = (Button) findViewById(R.id.setting);
		settingButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		clearButton = (Button) findViewById(R.id.clear);
		clearButton.setOnClickListener(this);

		timeLabel = (TextView) findViewById(R.id.lblTime);

		// The mode is read from the system setting only here; toDisplayHour reads the same setting
		// on its own.
		is24Hour = DateFormat.is24HourFormat(getContext());
		
		if (is24Hour){
			activeLimits=limit24h;
			amPmButton.setVisibility(View.GONE);
			timeLabel.setVisibility(View.VISIBLE);
		}else{
			activeLimits=limit12h;
			amPmButton.setVisibility(View.VISIBLE);
			timeLabel.setVisibility(View.GONE);
		}
		
		// Shows either the restored slots or the initial "-" marks.
		refreshEditButtons();
	}
	
	
	// 数字を入力する
	public void inputDigit(int val) {
		if (focusIndex < 0 || focusIndex >= editIds.length)
			return;

		// 桁ごとの上限を超える値は入力させない
		if (activeLimits[focusIndex] < val) {
			return;
		}
		if (focusIndex == 0) {
			//時の2桁目が"-"の時に、全ての編集枠の表示を"0"とする
			if (((Button) findViewById(editIds[1])).getText().toString().equals(emptyMark)) {
				for (int i = (editIds.length) - 1; i >= 0; i--) {
					((Button) findViewById(editIds[i])).setText("0");
				}
			}
			//24時間表示で時の2桁目が3より大きい時、1桁目に2を入力したら2桁目を0とし、3以上は入力させない
			if (is24Hour&&3<Integer.parseInt(((Button)findViewById(editIds[1])).getText().toString())) {
				if(2==val){
					digits[1]="0";
				}else if(2<val){
					return;
				}
			}
			// Example: "05" with 1 typed first becomes "10" and not 15.
			if (!is24Hour&&2<Integer.parseInt(((Button)findViewById(editIds[1])).getText().toString())&&1==val) {
				digits[1]="0";
			}
		}else if(focusIndex==1){
			//24H-hour special logic
			if(is24Hour){
				// With a first digit of 2, only 20 to 23 can be entered.
				if(digits[0].equals("2")){
					if(3<val){
						return;
					}
				}
			}else{
			//12H-hour special logic
				if(digits[0].equals("1")){
					DateFormatSymbols dfs = new DateFormatSymbols();
					String[] ampm = dfs.getAmPmStrings();
					if(ampm[1].equals(amPmButton.getText().toString())){
						if(2<val){
							return;
						}
					}else{
						if(2<val){
							return;
						}
					}
				}else if(digits[0].equals("0")){
					// Rejects 00, so the 12-hour hour stays within 01 to 12.
					if(val==0){
						return;
					}
				}
    		}
		}
		//未入力("-")の枠に入力したら、全ての枠を"0"で埋める
		if(digits[focusIndex].equals(emptyMark)){
			for(int i=0;i<digits.length;i++){
				digits[i]="0";
			}
		}
		digits[focusIndex] = String.valueOf(val);
		refreshEditButtons();
		// Focus moves forward, and after slot 3 it wraps to 0.
		focusIndex++;
		if (focusIndex >= editIds.length)
			focusIndex = 0;
		updateFocus();
	}

	// 時刻をセットする（" HH"と"mm"両方）
	public void setTime(String hour, String minute) {
		Integer hh = null;
		Integer mm = null;
		if (!TextUtils.isEmpty(hour)) {
			hh = Integer.parseInt(hour);
			if(!is24Hour){
				DateFormatSymbols dfs = new DateFormatSymbols();
				String[] ampm = dfs.getAmPmStrings();
				// AM is decided from the 24-hour value before conversion; toDisplayHour then maps,
				// for example, "15" to "03" and "00" to "12".
				Boolean isAM=hh<12;
				hh=Integer.parseInt(toDisplayHour(getContext(), hour));
				amPmButton.setText(isAM?ampm[0]:ampm[1]);
			}
		}	
		if (!TextUtils.isEmpty(minute))
			mm = Integer.parseInt(minute);
		setDigits(hh, mm);
	}
	// EditBoxに値をセットする
	public void setDigits(Integer hour, Integer minute) {
		if (hour != null) {
			// "00" pads to two digits, e.g. 7 becomes "07", which is then split across the two
			// slots.
			String hhMM = formatNumber("00", hour);
			digits[0] = hhMM.substring(0, 1);
			digits[1] = hhMM.substring(1, 2);
		} else {
			// A null hour or minute resets that pair of slots to unset.
			digits[0] = emptyMark;
			digits[1] = emptyMark;
		}
		if (minute != null) {
			String mmMM = formatNumber("00", minute);
			digits[2] = mmMM.substring(0, 1);
			digits[3] = mmMM.substring(1, 2);
		} else {
			digits[2] = emptyMark;
			digits[3] = emptyMark;
		}
		refreshEditButtons();
	}
	// 変数の値からEditBoxに表示する値をセットする
	public void refreshEditButtons() {
		for (int i = 0; i < editIds.length; i++) {
			editButtons[i].setText(String.valueOf(digits[i]));
		}
	}
	
	// 編集枠がタッチされたらタップされた編集枠のindexを取得する
	public int findEditIndex(View v) {
		for (int i = 0; i < editIds.length; i++) {
			if (editButtons[i] == v) {
				return i;
			}
		}
		return -1;
	}
	// 数字キーがタッチされたらタップされた数字のindexを取得する
	public int findDigitIndex(View v) {
		for (int i = 0; i < digitIds.length; i++) {
			if (digitButtons[i] == v) {
				return i;
			}
		}
		return -1;
	}

	// 編集枠(HH：MM)のいずれかに'-'が残っていたらtrueを返す
	public boolean isIncomplete() {
		for (String digit : digits) {
			// Compares against the literal "-", the same text as emptyMark.
			if(digit.equals("-"))
				return true;			
		}
		return false;
	
	}
	// 編集枠(HH:MM)のフォーカス状態を切替える
	public void updateFocus(){

		for (int i = 0; i < editIds.length; i++) {
			if (focusIndex == i) {
				editButtons[i].setBackgroundResource(R.drawable.edit_button_focus);
			} else {
				editButtons[i].setBackgroundResource(R.drawable.edit_button);
			}
		}
	}
	
	/**
	 * Returns null for null input; the "00" pattern pads to at least two digits, e.g. 5 becomes
	 * "05".
	 */
	public static String formatNumber(String format, Integer v) {
		if (v == null)
			return null;
		DecimalFormat fmt = new DecimalFormat(format);
		return fmt.format(v);
	}
	public static String toDisplayHour(Context context,String hourOfDay){
		if(TextUtils.isEmpty(hourOfDay))
			return null;
		// In 24-hour mode the input is returned unchanged, without padding.
		if(!DateFormat.is24HourFormat(context)){
			//12時間表示
			int hhh=Integer.parseInt(hourOfDay);
			switch(hhh){
				// 0 becomes 12 and 12 stays 12; 13 to 23 drop by 12; any other value becomes 0.
				// The result is padded, e.g. 15 becomes "03".
				case 0:hhh=12;break;
				case 12:;
				case 1:;
				case 2:;
				case 3:;
				case 4:;
				case 5:;
				case 6:;
				case 7:;
				case 8:;
				case 9:;
				case 10:;
				case 11:break;
				case 13:;
				case 14:;
				case 15:;
				case 16:;
				case 17:;
				case 18:;
				case 19:;
				case 20:;
				case 21:;
				case 22:;
				case 23:hhh=hhh-12;break;
				default:hhh=00;
			}
			hourOfDay=formatNumber("00", hhh);
		}
		return hourOfDay;
	}
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		// Before onCreate has bound the header, the title is only stored.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public interface TimeSetListener {

		/**
		 * hour24h and minute are two-digit strings, or both null when the input was cleared or
		 * left incomplete.
		 */
		void onTimeSet(TimePickerDialog timePickerDialog, String hour24h, String minute);
	}
}
