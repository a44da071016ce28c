package jp.co.milarix.backup.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 本アプリ用のダイアログのクラスです。
 */
public class JSDialog extends Dialog {
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @see Dialog#Dialog(Context)
	 */
	public JSDialog(Context context) {
		super(context);
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param theme
	 * @see Dialog#Dialog(Context, int)
	 */
	public JSDialog(Context context, int theme) {
		// The theme goes straight to Dialog. JSDialogFragment passes R.style.JSDialogTheme here.
		super(context, theme);
	}
	
}
