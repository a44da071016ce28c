/*
 * Redraws drawables at fixed icon sizes on a new bitmap. resizeIcon fits the longer side to the
 * application_icon_size dimension and returns a drawable. encodeIcon does the same at 96 px and
 * returns PNG bytes as text through BlobEncoder. getAppIcon and resizeFromPath load an installed
 * app's icon or an image file and pass it through resizeIcon.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.BlobEncoder;

public class AppIconUtils {
	public static Drawable resizeIcon(Context context, Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.application_icon_size);
		int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.application_icon_size);

		// 縦横比
		float aspectRatio = width / (float) height;
		// The longer side becomes the limit and the shorter side keeps the aspect ratio, truncated
		// to an int, so small icons are scaled up as well as down. For example, a 200x100 icon
		// with a 48 px limit gives ratio 2.0, height 24 and width 48. Square sources fill the
		// whole limit.
		if (width > height) {
			// 横幅に合わせる
			height = (int) (maxWidth / aspectRatio);
			width = maxWidth;
		} else if (height > width) {
			// 縦幅に合わせる
			width = (int) (maxHeight * aspectRatio);
			height = maxHeight;
		} else {
			width = maxWidth;
			height = maxHeight;
		}

		// Alpha is kept only when the drawable reports that it is not opaque; opaque sources use
		// the smaller RGB_565 format.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				(drawable.getOpacity() != PixelFormat.OPAQUE)
						? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(
				Paint.DITHER_FLAG, 0));

		Rect original = new Rect();
		// Drawing needs the target size in the bounds, so the caller's bounds are saved and put
		// back afterwards, leaving the drawable laid out as before.
		original.set(drawable.getBounds());
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(original);

		return new BitmapDrawable(context.getResources(), bitmap);
	}
	
	public static String encodeIcon(Context context, Drawable drawable) {
		int maxSize = 96;
		
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		// 縦横比
		float aspectRatio = width / (float) height;
		// The fitting matches resizeIcon with a fixed 96 px limit, so a 200x100 source becomes
		// 96x48.
		if (width > height) {
			// 横幅に合わせる
			height = (int) (maxSize / aspectRatio);
			width = maxSize;
		} else if (height > width) {
			// 縦幅に合わせる
			width = (int) (maxSize * aspectRatio);
			height = maxSize;
		} else {
			height = width = maxSize;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				(drawable.getOpacity() != PixelFormat.OPAQUE)
						? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(
				Paint.DITHER_FLAG, 0));

		Rect original = new Rect();
		original.set(drawable.getBounds());
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(original);

		Drawable d = new BitmapDrawable(context.getResources(), bitmap);
		
		// The PNG bytes are turned into text by BlobEncoder, the same encoding CsvBackupUtils uses
		// for blob cells.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((BitmapDrawable) d).getBitmap().compress(
				Bitmap.CompressFormat.PNG, 10, out);
		return BlobEncoder.encode(out.toByteArray());
	}
	
	public static Drawable getAppIcon(Context context, String packageName) {
		// Any failure, such as an unknown package name, is printed and yields null, so callers
		// must check the result.
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			if (info != null) {
				Drawable icon = info.loadIcon(pm);
				return resizeIcon(context, icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The image file at the path, scaled like an application icon; null when it can't be decoded.
	 */
	public static Drawable resizeFromPath(Context context, String path) {
		Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
		return bitmap == null ? null : resizeIcon(context, new BitmapDrawable(context.getResources(), bitmap));
	}
}
