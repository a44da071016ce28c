/*
 * Menu title text view that, from each of its three constructors, applies a fixed font size, text
 * color and background color taken from app resources.
 */
package jp.co.milarix.backup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.DimenUtil;

public class CsMenuItemTitle extends TextView {
	private static final String TAG = "CsMenuItemTitle";

	public CsMenuItemTitle(Context context) {
		super(context);
		init(context);
	}

	public CsMenuItemTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CsMenuItemTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The one-argument setTextSize reads the value as scaled pixels, and because init runs
		// after the superclass constructor these values override any size or colors set in XML.
		setTextSize(DimenUtil.getDimen(context, R.dimen.font_size_normal));
		setTextColor(getResources().getColor(R.color.cs_menu_item_title_text_color));
		setBackgroundColor(getResources().getColor(R.color.cs_menu_item_title_background_color));
	}
}
