/*
 * Shows an application's icon through the delayed loader, using the package name as request key;
 * the icon is looked up on the worker thread.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import jp.co.milarix.backup.util.AppIconUtils;

/**
 * アプリの持つアイコンを表示するためのウィジェット。
 */
public class AppIconView extends AbstractDelayImageView<String> {
	
	/**
	 * パラメータつきコンストラクタ。
	 * 通常、このWidgetはレイアウトファイルから使用されるため
	 * レイアウトファイル内のWidget定義のために使われる。
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public AppIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setApplicationIcon(ApplicationInfo applicationInfo) {
		// Strings compare by value, so a pending result for the same package is still shown after
		// a repeated request.
		setRequest(applicationInfo.packageName);
	}

	@Override
	protected Bitmap loadBitmap(String requestKey) {
		// The cast assumes the icon is a BitmapDrawable; the view recycles this bitmap when it is
		// replaced.
		return ((BitmapDrawable)AppIconUtils.getAppIcon(getContext(), requestKey)).getBitmap();
	}
}
