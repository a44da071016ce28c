/*
 * Image view that treats its request string as a file path: loadBitmap decodes that file with
 * BitmapFactory.decodeFile, which yields null when the file can't be read as an image.
 */
package jp.co.milarix.backup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

public class BackupIconView extends AbstractDelayImageView<String> {

	public BackupIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setIconFile(String path) {
		setRequest(path);
	}
	
	@Override
	protected Bitmap loadBitmap(String request) {
		return BitmapFactory.decodeFile(request);
	}

}
