package jp.co.milarix.backup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import jp.co.milarix.common.BlobEncoder;

public class BackupApplicationListIconView extends AbstractDelayImageView<String> {

	public BackupApplicationListIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The string is BlobEncoder-encoded image data, not a file path, and becomes the request
	 * handed to decode.
	 */
	public void setIconBinary(String b) {
		setRequest(b);
	}
	
	@Override
	protected Bitmap loadBitmap(String request) {
		byte[] bytes = null;
		try {
			bytes = BlobEncoder.decode(request);
		} catch (IllegalArgumentException e) {
		}
		// Undecodable text (IllegalArgumentException) leaves bytes null, and undecodable bytes give null too, so no bitmap is
		// shown.
		return bytes != null? BitmapFactory.decodeByteArray(bytes, 0, bytes .length): null;
	}

}
