/*
 * Shows a number picker in a dialog and reports the chosen value to a listener. Setters called
 * before creation only store title, range and value, and onCreate applies them; called afterwards
 * they also update the views directly.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.AbstractDialog;
import jp.co.milarix.widget.NumberPicker;

public class NumberPickDialog extends AbstractDialog {

	private int mCurrent = 0;
	private int mMinValue = 0;
	private int mMaxValue = Integer.MAX_VALUE;
	private CharSequence mTitle;
	private TextView mTxtTitle;
	private NumberPicker mPicNum;
	private Button mBtnSettle;
	private Button mBtnCancel;
    private OnNumberPickListener mOnNumberPickListener;

	/**
	 * Settle commits typed input with validateInput before reading the value, notifies the
	 * listener, then dismisses; cancel closes without notifying.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				cancel();
				break;
			case R.id.settle:
				mPicNum.validateInput();
				if (mOnNumberPickListener != null) {
				    mOnNumberPickListener.onNumberPick(NumberPickDialog.this, mPicNum.getCurrent());
				}
				dismiss();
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
		mTxtTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		mPicNum = (NumberPicker) findViewById(R.id.num);
		mBtnSettle = (Button) findViewById(R.id.settle);
		mBtnCancel = (Button) findViewById(R.id.cancel);

		mBtnSettle.setOnClickListener(mOnClickListener);
		mBtnCancel.setOnClickListener(mOnClickListener);
		
		mPicNum.setRange(mMinValue, mMaxValue);
		// A stored value outside the range falls back to the minimum, e.g. min 1, max 10, current
		// 0 shows 1; setRange runs first so setCurrent sees the new bounds.
		if (mCurrent < mMinValue || mCurrent > mMaxValue) {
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

    public void setCurrent(int current) {
        mCurrent = current;
        if (mPicNum != null) {
        	mPicNum.setCurrent(current);
        }
    }

    /**
     * Each range setter passes the other stored bound, so setting min and max in either order ends
     * with both applied.
     */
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

    public void setOnNumberPickListener(OnNumberPickListener listener) {
	    mOnNumberPickListener = listener;
	}

    public static interface OnNumberPickListener {
        public void onNumberPick(NumberPickDialog dialog, Integer number);
    }
}
