package jp.co.milarix.style;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.milarix.JSDefine;
import jp.co.milarix.util.Util;

/**
 * スタイルの獲得。
 *
 */
public class DrawStyleUtil {

	/**
	 * Cached shared style. Callers only ever receive clones, so this instance is never handed out.
	 */
	private static DrawStyle sCurrentStyle;
	private static String sCurrentStyleId;

	/**
	 * Return a copy of current style.
	 * @param context context
	 * @return style a copy of current style.
	 */
	public static DrawStyle getCurrentStyle(Context context) {
		
		// Loaded once. Once set, the cache is never replaced, so later changes to
		// preference_drawstyle_current have no effect here.
		if (sCurrentStyle == null) {
			synchronized (DrawStyleUtil.class) {
				String judgeName = Util.getPref(context).getString(
						"preference_drawstyle_current", null);
				
				// Skips loading only if another thread cached a style under a different id while
				// this one waited. In every other case the style is loaded (again).
				if (sCurrentStyle != null && judgeName != null && !judgeName.equals(sCurrentStyleId)) {
					// nop
				} else {
					sCurrentStyleId = judgeName;
					try {
						sCurrentStyle = DrawStyleUtil.getDrawStyle(context, sCurrentStyleId);
					} catch(IOException e) {
						// An unreadable or missing style file falls back to the built-in defaults
						// rather than failing.
						sCurrentStyle = new DrawStyle();
					}
					sCurrentStyle.init(context);
				}
			}
		}

		// The clone copies every field, so it is taken while holding the cached instance's
		// monitor.
		synchronized (sCurrentStyle) {
			return (DrawStyle)sCurrentStyle.clone();
		}
	}

	/**
	 * Load style from style style directory.
	 * @param context context
	 * @param styleName name of style
	 * @return {@link DrawStyle} instance.
	 * @throws IOException {@link InputStream#close()}
	 */
	public static DrawStyle getDrawStyle(Context context, String styleName) throws IOException {
		Properties property = new Properties();
		InputStream is = null;
		try {
			is = openStyleFile(context, styleName);
			property.load(is);
	
			DrawStyle style = new DrawStyle();
			style.loadFromProperties(context, property);
	
			return style;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Open style file ("styles/name/style.txt")
	 * @param context context
	 * @param styleName style name
	 * @return InputStream instance
	 * @throws IOException see {@link Resources#getAssets()}, {@link AssetManager#open(String, int)} and {@link Context#openFileInput(String)}
	 */
	public static InputStream openStyleFile(Context context, String styleName) throws IOException {
		// A null name (no preference stored) means the first preset.
		final String name = styleName == null ? JSDefine.STYLENAME_PRESETS[0] : styleName;
		final InputStream stream;
		// Preset styles are read from APK assets; any other name is read from app-private files,
		// under the same relative path.
		if (isPreset(name)) {
			stream = context.getAssets().open("styles/" + name + "/style.txt", AssetManager.ACCESS_STREAMING);
		} else {
			stream = new java.io.FileInputStream(new java.io.File(context.getFilesDir(), "styles/" + name + "/style.txt"));
		}
		return stream;
	}

	/**
	 * 指定するスタイル名がプリセットを示すかどうかを返す。
	 * @param judgeName
	 * @return
	 */
	public static boolean isPreset(String judgeName) {
		// Exact, case-sensitive match against the preset list; null is never a preset.
		boolean ret = false;
		for(String tt: JSDefine.STYLENAME_PRESETS) {
			if(tt.equals(judgeName)){
				ret = true;
				break;
			}
		}
		return ret;
	}
}
