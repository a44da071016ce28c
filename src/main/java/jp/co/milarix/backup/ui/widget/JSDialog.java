/*
 * Thin Dialog subclass that only passes a context, and optionally a theme resource id, to the
 * platform constructors.
 */
package jp.co.milarix.backup.ui.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * {@link Dialog} の拡張
 * 
 */
public class JSDialog extends Dialog {

	public JSDialog(Context context) {
		super(context);
	}

	public JSDialog(Context context, int theme) {
		super(context, theme);
	}

}
