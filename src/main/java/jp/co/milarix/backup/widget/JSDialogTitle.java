/*
 * Styles a TextView as a dialog title: all three constructors call init, which sets text size,
 * text color and background color from app resources.
 */
package jp.co.milarix.backup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.DimenUtil;

public class JSDialogTitle extends TextView {

	private static final String TAG = "JSDialogTitle";

	public JSDialogTitle(Context context) {
		super(context);
		init(context);
	}

	public JSDialogTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JSDialogTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called after the superclass constructor, so these values override any size or colors given
	 * by XML attributes or a style.
	 */
	private void init(Context context) {
		setTextSize(DimenUtil.getDimen(
				context, R.dimen.font_size_big));
		setTextColor(getResources().getColor(R.color.dialog_title_text_color));
		setBackgroundColor(getResources().getColor(R.color.dialog_title_background_color));
	}
}
