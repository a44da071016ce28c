package jp.co.milarix.style;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Styles load from the built-in asset and from a style file saved in the app's files; the
 * current style follows the preference.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawStyleManagerTest {

	@Test
	public void builtInAndSavedStylesLoad() throws Exception {
		Context context = RuntimeEnvironment.getApplication();

		DrawStyle builtIn = DrawStyleManager.load(context, null);
		assertEquals(Color.rgb(255, 248, 248), builtIn.backgroundColor);
		assertEquals(Color.argb(255, 30, 30, 180), builtIn.linkColor);

		File dir = new File(context.getFilesDir(), "styles/night");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "style.txt"));
		out.write("backgroundColor=16, 16, 32\ntextColor=240, 240, 240\nsurfaceColor=32, 32, 64\n".getBytes("UTF-8"));
		out.close();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("preference_drawstyle_current", "night").commit();

		DrawStyle night = DrawStyleManager.load(context, "night");
		assertEquals(Color.rgb(16, 16, 32), night.backgroundColor);
		assertEquals(Color.rgb(240, 240, 240), night.textColor);
		// A key the file leaves out keeps its default.
		assertEquals(Color.argb(255, 200, 200, 200), night.borderColor);

		DrawStyle current = DrawStyleManager.getCurrent(context);
		assertEquals(Color.rgb(16, 16, 32), current.backgroundColor);
		// The copy handed out keeps every colour of the style, not only the first two.
		assertEquals(Color.rgb(32, 32, 64), current.surfaceColor);
	}
}
