/*
 * Text view that applies fixed dialog-header styling in each of its three constructors: a text
 * size from DimenUtil, gray text and a header background color. This runs after super, so it
 * overrides matching XML attributes.
 */
package jp.co.milarix.backup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.DimenUtil;

public class JSDialogTitle extends TextView {

	public JSDialogTitle(Context context) {
		super(context);
		applyStyle(context);
	}

	public JSDialogTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle(context);
	}

	public JSDialogTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle(context);
	}
	
	private void applyStyle(Context ctx) {
		setTextSize(DimenUtil.getDimen(ctx, R.dimen.font_size_big));
		setTextColor(getResources().getColor(R.color.text_gray));
		setBackgroundColor(getResources().getColor(R.color.dialog_header));
	}

}
