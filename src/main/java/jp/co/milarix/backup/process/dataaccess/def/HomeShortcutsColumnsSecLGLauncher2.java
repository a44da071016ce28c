/*
 * Binds the shortcut-column base class to one launcher's favorites content URI. It adds container,
 * scene-column and present-scene constants, which no code in this class reads itself.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class HomeShortcutsColumnsSecLGLauncher2 extends BasicHomeShortcutsColumns {
	public final static int CONTAINER_DESCTOP_LG = -100;
	public final static int CONTAINER_HOTSEAT_LG = -200;
	public final static String PRESENT_SCENE = "-1";
	public final static Uri CONTENT_URI = Uri.parse("content://com.lge.launcher2.settings/favorites");
	public final static String SCENE = "scene";
	public HomeShortcutsColumnsSecLGLauncher2(Cursor cursor) {
		super(cursor);
	}

}
