/*
 * Shows a number picker dialog with settle and cancel buttons. Range, current value and title set
 * before onCreate are kept in fields and applied when the views are created; set afterwards, they
 * go straight to the picker or title view. Settle passes the picker's value to the listener and
 * dismisses, while cancel calls cancel().
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.AbstractDialog;
import jp.co.milarix.backup.R;
import jp.co.milarix.widget.NumberPicker;

public class NumberPickDialog extends AbstractDialog{

	public interface OnNumberPickListener {
		void onNumberPick(NumberPickDialog dialog, Integer number);
	}
	private OnNumberPickListener mOnNumberPickListener;

	private CharSequence mTitle;
	private TextView mTxtTitle;
	private NumberPicker mPicNum;
	private Button mBtnSettle;
	private Button mBtnCancel;

	private int mCurrent = 0;
	private int mMinValue = 0;
	/**
	 * The default range is 0 to Integer.MAX_VALUE until setMinValue or setMaxValue narrows it.
	 */
	private int mMaxValue = Integer.MAX_VALUE;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settle:
				// Input is validated before the value is read, and the listener is optional, so
				// settle dismisses even when none is set.
				mPicNum.validateInput();
				if (mOnNumberPickListener != null) {
					mOnNumberPickListener.onNumberPick(NumberPickDialog.this, mPicNum.getCurrent());
				}
				dismiss();
				break;
			case R.id.cancel:
				cancel();
				break;
			}
		}
	};

	public NumberPickDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.number_pick_dialog);
		
		mTxtTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		mPicNum = (NumberPicker)findViewById(R.id.num);
		mBtnSettle = (Button)findViewById(R.id.settle);
		mBtnCancel = (Button)findViewById(R.id.cancel);
		
		mBtnSettle.setOnClickListener(mOnClickListener);
		mBtnCancel.setOnClickListener(mOnClickListener);
		mPicNum.setRange(mMinValue, mMaxValue);
		// A current value outside the range falls back to the minimum: with range 1 to 10 and
		// mCurrent 0, the picker starts at 1. Values set after creation skip this check.
		if(mCurrent < mMinValue || mCurrent > mMaxValue) {
			mCurrent = mMinValue;
		}
		mPicNum.setCurrent(mCurrent);

		if (mTitle != null) {
			mTxtTitle.setText(mTitle);
		}
		
	}
	
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		if (mTxtTitle != null) {
			mTxtTitle.setText(title);
		}
	}

	public void setCurrent(int value) {
		mCurrent = value;
		if (mPicNum != null) {
			mPicNum.setCurrent(value);
		}
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mPicNum != null) {
			mPicNum.setRange(mMinValue, maxValue);
		}
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		if (mPicNum != null) {
			mPicNum.setRange(minValue, mMaxValue);
		}
	}

	public void setOnNumberPickListener(OnNumberPickListener l) {
		mOnNumberPickListener = l;
	}

}
