/*
 * Wraps the platform NumberPicker with setRange, setCurrent and getCurrent, which map onto its
 * min, max and value.
 */
package jp.co.milarix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 範囲と現在値を setRange / setCurrent / getCurrent で扱う数値ピッカー。
 * 入力中の文字は validateInput / commitInput で値に反映する。
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRange(int start, int end) {
		// 現在値が新しい範囲の外になる場合に備えて、広げてから狭める
		setMinValue(Math.min(start, getMinValue()));
		setMaxValue(Math.max(end, getMaxValue()));
		setMinValue(start);
		setMaxValue(end);
	}

	public void setCurrent(int current) {
		setValue(current);
	}

	public int getCurrent() {
		return getValue();
	}

	/**
	 * 入力欄の文字を現在値に反映する (フォーカスを外すと確定する)。
	 */
	public void validateInput() {
		clearFocus();
	}

	/**
	 * Identical to validateInput.
	 */
	public void commitInput() {
		validateInput();
	}
}
