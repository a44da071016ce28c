/*
 * Icon view whose setIconFile hands a file path to the base class as a request key, and whose
 * loadBitmap decodes that path with BitmapFactory.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

public class BackupIconView extends AbstractDelayImageView<String> {
	public BackupIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconFile(String pathName) {
		setRequest(pathName);
	}

	@Override
	protected Bitmap loadBitmap(String key) {
		return BitmapFactory.decodeFile(key);
	}
}
