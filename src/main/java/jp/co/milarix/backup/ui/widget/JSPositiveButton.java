/*
 * Button with the positive-action background and text color. Once a click listener is set, it
 * ignores taps for 500 ms after each click by disabling itself and re-enabling through a Handler.
 */
package jp.co.milarix.backup.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;

public class JSPositiveButton extends Button {

	private Context context;
	private Handler handler;
	private OnClickListener clickListener;
	
	public JSPositiveButton(Context context) {
		super(context);
		// new Handler() binds to the calling thread's Looper, so the button must be created on a
		// thread that has one, normally the UI thread.
		handler = new Handler();
		initView(context);
	}

	public JSPositiveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		initView(context);
	}

	public JSPositiveButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler();
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		setBackgroundResource(R.drawable.sel_btn_positive);
		setTextColor(this.context.getResources().getColor(R.color.btn_js_positive_text_color));
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The wrapper reads this field at click time, so a later call replaces the listener;
		// passing null still installs the wrapper. Taps at 0 ms and 300 ms fire the listener once,
		// because the button is disabled until 500 ms.
		this.clickListener = l;
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				setEnabled(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setEnabled(true);
					}
				}, 500L);
				if (JSPositiveButton.this.clickListener != null) {
					JSPositiveButton.this.clickListener.onClick(v);
				}
			}
		});
	}
	
	
}
