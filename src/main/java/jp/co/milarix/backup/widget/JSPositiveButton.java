/*
 * A positive dialog Button that ignores rapid repeat taps: constructors apply its background and
 * text color, and setOnClickListener wraps the given listener so each tap disables the button for
 * 500 ms, then forwards the click.
 */
package jp.co.milarix.backup.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;

public class JSPositiveButton extends Button {

	private Handler mHandler = new Handler();

	public JSPositiveButton(Context context) {
		super(context);
		init(context);
	}

	public JSPositiveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JSPositiveButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private Context mContext;

	private void init(Context context) {
		this.mContext = context;
		setBackgroundResource(R.xml.sel_btn_positive);
		setTextColor(mContext.getResources().getColor(
				R.color.btn_js_positivie_text_color));
	}

	private View.OnClickListener originListener;
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// A null listener still gets the wrapper, so taps still disable the button but call
		// nothing.
		originListener = l;
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// briefly disable the button to ignore repeated taps
				setEnabled(false);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setEnabled(true);
					}
				}, 500);
				// Runs after the re-enable is posted, so the button becomes enabled 500 ms later
				// even if this listener disables it.
				if(originListener != null) originListener.onClick(v);
			}
		});
	}
}
