/*
 * Shows a dialog where a time is typed digit by digit on a ten-key pad into four positions (two
 * hour digits, two minute digits), held as strings in mValues with "-" marking an empty position.
 * onCreate allocates the arrays and then calls setBind, which wires every button to onClick.
 * onClick sends position taps, digit keys and function keys to their handlers. setNum checks each
 * digit against per-position limits that depend on whether the device uses 24-hour time, stores it
 * and moves to the next position. The setting key turns a 12-hour entry plus its AM/PM label into
 * 24-hour form and reports the hour and minute strings to OnTimeSetListener.
 */
package jp.co.milarix.backup.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import jp.co.milarix.backup.ui.widget.JSDialog;

/**
 * 時刻入力ダイアログ
 * 
 */
public class TimeEditDialog extends JSDialog implements View.OnClickListener {
	// -----------------
	// final
	// -----------------
	/** 数字ボタンリソースIDの定義 */
	private final int[] mNumButtonIds = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, };
	/** 入力用時間ボタンリソースIDの定義 */
	private final int[] mTimeValueButtonIds = { R.id.btnHour1, R.id.btnHour2, R.id.btnMinute1, R.id.btnMinute2 };
	/**  時間最大値定義（時刻表記） */
	private final int[] mTimeMaxValues24 = { 2, 9, 5, 9 };
	/** 時間最大値定義（12時間制） */
	private final int[] mTimeMaxValues12 = { 1, 9, 5, 9 };
	/** 未入力を表す文字 */
	private final String DEFAULT_VALUE = "-";
	// -----------------
	// フィールド
	// -----------------
	/** 親Activity */
	protected Activity activity = null;
	/** OnTimeSetListener */
	private final OnTimeSetListener mCallback;
	/** テンキー */
	private int[] mNums;
	/**
	 * Digit key buttons in the same order as mNumButtonIds, so getNumIndex can map a clicked view
	 * back to its digit.
	 */
	private Button[] mNumButtons;
	/** 説明タイトル */
	private CharSequence mTitle;
	/**
	 * Header text view; setTitle only writes to it once onCreate has looked it up.
	 */
	private TextView mTxtTitle;
	/** 時間入力フィールド用配列index */
	private int mCurrentValueIndex = 0;
	/** 入力用時間フィールド文字リスト<br>
	 * HH:MM-時刻表記,hh:mm-12時間制 */
	private String[] mValues;
	/** 時間入力フィールドButton配列 */
	private Button[] mTimeValueButtons;
	/**
	 * Per-position upper digit limits, set to mTimeMaxValues24 or mTimeMaxValues12 in setBind and
	 * checked first in setNum.
	 */
	private int[] mMaxValues;
	/** 時刻表記か否か */
	private boolean is24 = false;
	/** 前メニューへ戻るボタン */
	private Button mBtnBefore;
	/** 現在時刻挿入ボタン */
	private Button mBtnNow;
	/** 午前/午後ボタン(12時間制の場合用) */
	private Button mBtnAmPm;
	/** 設定ボタン */
	private Button mBtnSetting;
	/** バックボタン */
	private Button mBtnBack;
	/**
	 * Clear button; onClick reports a null hour and minute for it and closes the dialog.
	 */
	private Button mBtnClear;
	/** 表記 */
	private TextView mTxtTime;

	// -----------------
	// コンストラクタ
	// -----------------
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            the context
	 * @param callback
	 *            the callback
	 * @param theme
	 *            the style
	 */
	public TimeEditDialog(Context context,
			OnTimeSetListener callback, int theme) {
		// The listener is kept and only called from onClick; it may be null, and every call site
		// checks for that.
		super(
				context, theme);
		mCallback = callback;
	}


	// -----------------
	// ライフサイクルメソッド
	// -----------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The arrays must be allocated before setWindowyScreen, because setBind fills them and
		// setButtonText reads mValues.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_picker_dialog);
		mTxtTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		mNums = new int[mNumButtonIds.length];
		mNumButtons = new Button[mNumButtonIds.length];
		mValues = new String[mTimeValueButtonIds.length];
		mTimeValueButtons = new Button[mTimeValueButtonIds.length];
		if (savedInstanceState != null) {
			// The saved array replaces the freshly allocated one, so a recreated dialog shows the
			// digits typed before.
			mValues = savedInstanceState.getStringArray("values");
		} else {
			mValues[0] = DEFAULT_VALUE;
			mValues[1] = DEFAULT_VALUE;
			mValues[2] = DEFAULT_VALUE;
			mValues[3] = DEFAULT_VALUE;
		}
		// Runs after mTxtTitle is found, so the overridden setTitle writes the text into the
		// header view.
		setTitle(R.string.title_set_time);
		setWindowyScreen();
	}

	@Override
	public Bundle onSaveInstanceState() {
        // The parent's state is nested under "parent" so that it and the digit array can be split
        // apart again in onRestoreInstanceState.
        Bundle state = new Bundle();
        state.putBundle("parent", super.onSaveInstanceState());
        state.putStringArray("values", mValues);
        return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Unpacks the nested parent bundle and copies "values" into it, so the bundle handed to
        // the superclass carries the digit array as well.
        Bundle parentState = savedInstanceState.getBundle("parent");
        parentState.putStringArray("values", savedInstanceState.getStringArray("values"));
        super.onRestoreInstanceState(parentState);
	}

	// --------------------------------------------------------
	//
	// イベントハンドラ
	//
	// --------------------------------------------------------
	@Override
	public void onClick(View v) {
		// Dispatch order: a tap on a time position only moves the input focus, a digit key enters
		// that digit, and anything else is matched by view id below.
		int ret = getValueIndex(v);
		if (ret >= 0) {
			mCurrentValueIndex = ret;
			setValueButtonFocus();
			return;
		}
		ret = getNumIndex(v);
		if (ret >= 0) {
			setNum(mNums[ret]);
			return;
		}
		switch (v.getId()) {
		case R.id.before: // 1つ戻るボタン
			// Stops at position 0 and does not wrap around, unlike the forward move in setNum.
			if (mCurrentValueIndex > 0) {
				mCurrentValueIndex--;
				setValueButtonFocus();
			}
			break;
		case R.id.now: // 現在時刻ボタン
			// The hour comes from HOUR_OF_DAY (0–23), and setTime(String, String) turns it into
			// 12-hour form and sets the AM/PM label when the device needs that.
			Calendar cal = Calendar.getInstance();
			String hour = getIntegerText("00", cal.get(Calendar.HOUR_OF_DAY));
			String minute = getIntegerText("00", cal.get(Calendar.MINUTE));
			setTime(hour, minute);
			break;
		case R.id.btnAmPm: // 午前/午後ボタン
			String lblAmPm;
			DateFormatSymbols dfs = new DateFormatSymbols();
			String[] dfsAmPm = dfs.getAmPmStrings();
			// ボタンのテキストを反転させる
			if (mBtnAmPm.getText().equals(dfsAmPm[0])) {
				lblAmPm = dfsAmPm[1];
			} else {
				lblAmPm = dfsAmPm[0];
			}
			mBtnAmPm.setText(lblAmPm);
			break;
		case R.id.clear: // クリアボタン
			if (mCallback != null) {
				mCallback.onTimeSet(this, null, null);
			}
			dismiss();
			break;
		case R.id.setting: // 設定ボタン
			if (mCallback != null) {
				// いずれかが未入力の場合はNullを返却する
				if (chkClear()) {
					mCallback.onTimeSet(this, null, null);
				} else {
					Integer h;
					if (!this.is24) { // 12時間制の場合は24時間表記の時間にする
						DateFormatSymbols d = new DateFormatSymbols();
						String[] dAmPm = d.getAmPmStrings();
						// A 12 AM entry becomes hour 00, and any PM hour other than 12 gains 12,
						// e.g. "07" with the PM label gives 19, split into "1" and "9". This
						// rewrites mValues in place before the callback reads it.
						if (mBtnAmPm.getText().equals(dAmPm[0]) && mValues[0].equals("1") && mValues[1].equals("2")) {
							mValues[0] = "0";
							mValues[1] = "0";
						} else if (mBtnAmPm.getText().equals(dAmPm[1])) {
							if (!(mValues[0].equals("1") && mValues[1].equals("2"))) {
								h = Integer.parseInt(mValues[0] + mValues[1]) + 12;
								mValues[0] = h.toString().substring(0, 1);
								mValues[1] = h.toString().substring(1, 2);
							}
						}
					}
					// 時間入力結果を親に返す
					mCallback.onTimeSet(
							this,
							mValues[0] + mValues[1],
							mValues[2] + mValues[3]);
				}
			}
			dismiss();
			break;
		case R.id.back: // バックボタン
			// Back cancels the dialog without calling the listener.
			cancel();
			break;
		}
	}

	/**
	 * ウィンドウをセットします。
	 */
	public void setWindowyScreen() {
		setBind();
	}

	private void setBind() {
		// 数字ボタンのイベント設定
		for (int i = 0; i < mNumButtonIds.length; i++) {
			Button btn = (Button) findViewById(mNumButtonIds[i]);
			btn.setOnClickListener(this);
			// Digit key i always enters the number i.
			mNums[i] = i;
			mNumButtons[i] = btn;
		}
		// 入力時間用ボタンのイベント設定
		for (int i = 0; i < mTimeValueButtonIds.length; i++) {
			Button btn = (Button) findViewById(mTimeValueButtonIds[i]);
			btn.setOnClickListener(this);
			btn.setBackgroundResource(R.drawable.edit_button);
			mTimeValueButtons[i] = btn;
		}
		// Focus starts at the first hour digit each time the buttons are bound.
		mCurrentValueIndex = 0;
		setValueButtonFocus();

		// 機能ボタンのイベント設定
		mBtnBefore = (Button) findViewById(R.id.before);
		mBtnBefore.setOnClickListener(this);
		mBtnNow = (Button) findViewById(R.id.now);
		mBtnNow.setOnClickListener(this);
		mBtnAmPm = (Button) findViewById(R.id.btnAmPm);
		mBtnAmPm.setOnClickListener(this);
		mBtnSetting = (Button) findViewById(R.id.setting);
		mBtnSetting.setOnClickListener(this);
		mBtnBack = (Button) findViewById(R.id.back);
		mBtnBack.setOnClickListener(this);
		mBtnClear = (Button) findViewById(R.id.clear);
		mBtnClear.setOnClickListener(this);
		// 表記ラベル
		mTxtTime = (TextView) findViewById(R.id.lblTime);
		// The 24/12-hour choice follows the device setting, read once here. It picks the digit
		// limits, hides or shows the AM/PM button, and switches the format label.
		this.is24 = DateFormat.is24HourFormat(getContext());
		if (this.is24) { // 24時間表記の設定
			mMaxValues = mTimeMaxValues24;
			mBtnAmPm.setVisibility(View.GONE);
			mTxtTime.setVisibility(View.VISIBLE);
		} else { // 12時間表記の設定
			mMaxValues = mTimeMaxValues12;
			mBtnAmPm.setVisibility(View.VISIBLE);
			mTxtTime.setVisibility(View.GONE);
		}
		setButtonText();
	}

	/**
	 * 数字を時間文字列に設定します。<br>
	 * 時間文字列は配列管理しています。
	 * 
	 * @param num
	 */
	public void setNum(int num) {
		// Worked case, 24-hour mode with the first hour digit "2" at position 1: num 5 passes the
		// limit of 9 but is rejected because 25 is not an hour.
		int index = mCurrentValueIndex;
		// 設定項目indexが不正な場合は処理なし
		if (index < 0 || index >= mTimeValueButtonIds.length) {
			return;
		}
		// 設定可能値を超えている場合は処理なし
		if (mMaxValues[index] < num) {
			return;
		}
		// 「時」の1桁目の入力
		if (index == 0) {
			// If the second hour digit is still empty, all four position buttons are shown as "0"
			// so the parseInt checks below read a digit.
			if (((Button) findViewById(mTimeValueButtonIds[1])).getText().toString().equals(DEFAULT_VALUE)) {
				for(int i = mTimeValueButtonIds.length-1; i>=0; i--) {
					((Button) findViewById(mTimeValueButtonIds[i])).setText("0");
				}
			}
			// Typing 2 as the first hour digit while the second digit is above 3 resets that digit
			// to 0, e.g. "15" becomes "20"; in 12-hour mode typing 1 turns "05" into "10".
			if (is24 && 3 < Integer.parseInt(((Button) findViewById(mTimeValueButtonIds[1])).getText().toString())) {
				if (2 == num) {
					mValues[1] = "0";
				} else if (2 < num) {
					return;
				}
			} else if (!is24 && 1 == num && 2 < Integer.parseInt(((Button) findViewById(mTimeValueButtonIds[1])).getText().toString())) {
				mValues[1] = "0";
			}
		}
		// 「時」の2桁目の入力
		else if (index == 1) {
			if (is24) { // 24時間表記の場合
				if (mValues[0].equals("2") && 3 < num) {
					return;
				}
			} else { // 12時間表記の場合
				// In 12-hour mode, a leading 1 allows 10–12 under both the PM and the AM label.
				// A leading 0 rejects 0, so "00" cannot be typed.
				if (mValues[0].equals("1")) {
					DateFormatSymbols d = new DateFormatSymbols();
					String[] dAmPm = d.getAmPmStrings();
					if (dAmPm[1].equals(mBtnAmPm.getText().toString())) {
						if (2 < num) {
							return;
						}
					} else {
						if (2 < num) {
							return;
						}
					}
				} else if (mValues[0].equals("0") && (num == 0)) {
					return;
				}
			}
		}
		// The first digit typed into a blank time fills every position with "0", e.g. typing 1 at
		// position 0 gives "1000", so chkClear finds no "-" afterwards.
		if (mValues[index].equals(DEFAULT_VALUE)) {
			for (int i=0; i<mValues.length; i++) {
				mValues[i] = "0";
			}
		}
		// 時間の文字列配列に入力数を保持
		mValues[index] = String.valueOf(num);
		// 内容表示を更新
		setButtonText();
		// 次のindexへ進める
		index++;
		// After the last minute digit, input wraps back to the first hour digit.
		if (index >= mTimeValueButtonIds.length) {
			index = 0;
		}
		// 次の入力indexに移動
		mCurrentValueIndex = index;
		setValueButtonFocus();
	}

	/**
	 * 時刻セット
	 * 
	 * @param hour
	 * @param minute
	 */
	public void setTime(String hour, String minute) {
		// hour,minuteを数値に変換する
		Integer ih = null;
		Integer im = null;
		// An empty hour leaves ih null, which setTime(Integer, Integer) shows as "-" in both hour
		// positions.
		if (!TextUtils.isEmpty(hour)) {
			int intHour = Integer.parseInt(hour);
			if (!is24) {
				DateFormatSymbols dfs = new DateFormatSymbols();
				String[] dfsAmPm = dfs.getAmPmStrings();
				boolean isAm = false;
				// Hours 0–11 take the AM label, e.g. "15" becomes 3 with the PM label and "00"
				// becomes 12 with the AM label.
				if (intHour < 12) {
					isAm = true;
				}
				intHour = Integer.parseInt(getDateFormat12Hour(getContext(), hour));
				mBtnAmPm.setText(isAm ? dfsAmPm[0] : dfsAmPm[1]);
			}
			ih = intHour;
		}
		if (!TextUtils.isEmpty(minute)) {
			im = Integer.parseInt(minute);
		}
		setTime(ih, im);
	}

	/**
	 * 時刻セット
	 * 
	 * @param hour
	 * @param minute
	 */
	public void setTime(Integer hour, Integer minute) {
		if (hour != null) {
			// The "00" pattern pads to two digits, e.g. 3 becomes "03", and the two characters go
			// into the two hour positions.
			String strHour = getIntegerText("00", hour);
			mValues[0] = strHour.substring(0, 1);
			mValues[1] = strHour.substring(1, 2);
		} else {
			mValues[0] = DEFAULT_VALUE;
			mValues[1] = DEFAULT_VALUE;
		}
		if (minute != null) {
			String strMinute = getIntegerText("00", minute);
			mValues[2] = strMinute.substring(0, 1);
			mValues[3] = strMinute.substring(1, 2);
		} else {
			mValues[2] = DEFAULT_VALUE;
			mValues[3] = DEFAULT_VALUE;
		}
		// 時間ボタンに更新した時刻を表示
		setButtonText();
	}

	/**
	 * テキストを表示に反映
	 */
	public void setButtonText() {
		for (int i = 0; i < mTimeValueButtonIds.length; i++) {
			// Shows mValues in the four position buttons in index order.
			mTimeValueButtons[i].setText(String.valueOf(mValues[i]));
		}
	}

	/**
	 * ボタンビューからオブジェクト配列のインデックスを取得します。
	 * 
	 * @param v
	 * @return
	 */
	public int getValueIndex(View v) {
		int ret = -1;
		for (int i = 0; i < mTimeValueButtonIds.length; i++) {
			// Compares view identity, so only the button instances stored by setBind match; -1
			// means the view is not a time position.
			if (mTimeValueButtons[i] == v) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * ボタンビューからオブジェクト配列のインデックスを取得します。
	 * 
	 * @param v
	 * @return
	 */
	public int getNumIndex(View v) {
		int ret = -1;
		for (int i = 0; i < mNumButtonIds.length; i++) {
			if (mNumButtons[i] == v) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * 配列の要素のいずれかが未入力ならばtrue
	 * 
	 * @return boolean
	 */
	public boolean chkClear() {
		boolean ret = false;
		// Returns true as soon as any position still holds "-".
		A: for (int i = 0; i < mValues.length; i++) {
			if (mValues[i].equals(DEFAULT_VALUE)) {
				ret = true;
				break A;
			}
		}
		return ret;
	}

	/**
	 * ボタンの背景を変更して選択イメージを示します。<br>
	 * 時間入力用ボタンのみ対応。
	 */
	public void setValueButtonFocus() {
		// Both drawables are loaded on every call; only the button at mCurrentValueIndex gets the
		// focus background.
		Drawable buttonSelectedDrawable = getContext().getResources().getDrawable(R.drawable.edit_button_focus);
		Drawable buttonNormalDrawable = getContext().getResources().getDrawable(R.drawable.edit_button);
		// 選択部分をフォーカス背景にする。
		for (int i = 0; i < mTimeValueButtonIds.length; i++) {
			if (mCurrentValueIndex == i) {
				mTimeValueButtons[i].setBackgroundDrawable(buttonSelectedDrawable);
			} else {
				mTimeValueButtons[i].setBackgroundDrawable(buttonNormalDrawable);
			}
		}
	}

	protected String getResString(int id) {
		return getContext().getResources().getString(id);
	}

	/**
	 * パターン書式指定でIntegerを文字列変換します。<br>
	 * パターン後に文字を追加する場合は、パターンでシングルクオーテーションでくくります。<br>
	 * <br>
	 * パターン補足<br>
	 * 0 - 0を数字として表示する場合（数字が無い場合は桁を合わせる場合に使用）<br>
	 * # - 数字を表示する場合で、先頭の０は無視<br>
	 * . - 小数点位置<br>
	 * , - グループセパレータ<br>
	 * % - パーセント表示<br>
	 * 
	 * @param pattern
	 *            パターン書式<br>
	 * @param value
	 *            変換値<br>
	 * @return string
	 */
	public static String getIntegerText(String pattern, Integer value) {
		// A null value gives null; otherwise DecimalFormat applies the pattern, e.g. "00" formats
		// 7 as "07".
		String s = null;
		if (value == null) {
			return null;
		}
		DecimalFormat df = new DecimalFormat(pattern);
		s = df.format(value);
		return s;
	}

	/**
	 * timestampの値を指定の形式に変換して返却します。<br>
	 * 
	 * @param pattern
	 *            ex.)yyyy/MM/dd HH:mm
	 * @param time
	 * @return
	 */
	public static String getDateText(String pattern, long time) {
		// タイムスタンプをフォーマットに変換する
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Formats with Android's DateFormat letters in the default time zone, e.g. "HH:mm".
		return (String) DateFormat.format(pattern, cal.getTime());
	}

	/**
	 * 
	 * 端末が12時間表記の場合、24時間表記の時を12時間表記("hh")に変換します。<br>
	 * 
	 * @param context
	 * @param hour
	 *            24時間表記の時
	 * @return
	 */
	public static String getDateFormat12Hour(Context context, String hour) {
		// When the device uses 24-hour time the hour string is returned unchanged.
		String ret = null;
		if (TextUtils.isEmpty(hour)) {
			return null;
		}
		ret = hour;
		boolean is24 = DateFormat.is24HourFormat(context);
		if (!is24) {
			int intHour = Integer.parseInt(hour);
			int value = 0;
			switch (intHour) {
			
			// Examples: 0 gives "12", 12 stays "12", 13 gives "01"; a number outside 0–23 leaves
			// value at 0, giving "00".
			case 0:
				value = 12;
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
			case 12:
				value = intHour;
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
				value = intHour - 12;
				break;
			default :
				break;
			}
			ret = getIntegerText("00", value);
		}
		return ret;
	}
	
	/**
	 * Gets a two-digit 24-hour hour and a two-digit minute, or null for both when the time is
	 * cleared or incomplete.
	 */
	public interface OnTimeSetListener {
		
		public void onTimeSet(
				TimeEditDialog view,
				String hour,
				String minute);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeps the title even when called before onCreate has found the header view.
		mTitle = title;
		if (mTxtTitle != null) {
			mTxtTitle.setText(title);
		}
	}
	
}
