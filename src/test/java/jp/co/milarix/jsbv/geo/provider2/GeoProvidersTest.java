package jp.co.milarix.jsbv.geo.provider2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import jp.co.milarix.jsbv.geo.database.DbConsts;
import jp.co.milarix.jsbv.geo.util.GeoUtil;

/**
 * The geo providers of the manifest answer writes and reads through a ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoProvidersTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** The settings live in the preferences of the geo scanner package. */
	private static void installGeoScanner() {
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.co.milarix.jsbv.jsgeoscanner";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.dataDir = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "geoscanner").getAbsolutePath();
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void geoPreferenceIsNotWrittenWithoutTheScannerPackage() {
		assertFalse(GeoPreference.putString(resolver, GeoPreference.PREF_KEY_PRE_HOME_RESULT, "tile:123"));
	}

	@Test
	public void geoPreferenceStoresAndReadsValues() {
		installGeoScanner();
		assertTrue(GeoPreference.putString(resolver, GeoPreference.PREF_KEY_PRE_HOME_RESULT, "tile:123"));
		assertTrue(GeoPreference.putLong(resolver, GeoPreference.PREF_KEY_L_LAST_LOCATION_FIXED_DATE, 1700000000000L));
		assertTrue(GeoPreference.putBoolean(resolver, GeoPreference.PREF_KEY_POSITIONING_ENABLED, true));

		assertEquals("tile:123", GeoPreference.getString(resolver, GeoPreference.PREF_KEY_PRE_HOME_RESULT));
		assertEquals(1700000000000L, GeoPreference.getLong(resolver, GeoPreference.PREF_KEY_L_LAST_LOCATION_FIXED_DATE));
		assertTrue(GeoPreference.getBoolean(resolver, GeoPreference.PREF_KEY_POSITIONING_ENABLED));
	}

	@Test
	public void travelRelationInsertsAndQueriesLivingArea() {
		ContentValues values = new ContentValues();
		values.put(DbConsts.LivingArea.COLUMN_TILE_X, 58210);
		values.put(DbConsts.LivingArea.COLUMN_TILE_Y, 25806);
		values.put(DbConsts.LivingArea.COLUMN_ZOOM_LEVEL, 16);
		values.put(DbConsts.LivingArea.COLUMN_DATE, 1700000000000L);
		values.put(DbConsts.LivingArea.COLUMN_YYYYMMDD, 20231114);
		Uri inserted = resolver.insert(TravelRelationProvider.LivingArea.CONTENT_URI_TABLE, values);
		assertNotNull(inserted);

		Cursor c = resolver.query(TravelRelationProvider.LivingArea.CONTENT_URI_TABLE,
				new String[] { DbConsts.LivingArea.COLUMN_TILE_X, DbConsts.LivingArea.COLUMN_TILE_Y },
				DbConsts.LivingArea.COLUMN_YYYYMMDD + " >= ?", new String[] { "20231101" }, null);
		assertNotNull(c);
		try {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(58210, c.getInt(0));
			assertEquals(25806, c.getInt(1));
		} finally {
			c.close();
		}
	}

	@Test
	public void theKyotoPrefectureIsCutAfterItsWholeName() {
		assertEquals("京都", GeoUtil.matcherPrefecture("京都府京都市中京区"));
		assertEquals("東京", GeoUtil.matcherPrefecture("東京都新宿区"));
	}

	@Test
	public void twoReadingsOfTheSamePositionAreNoDistanceApart() {
		assertEquals(0.0, GeoUtil.getDistance(35.54, 139.7, 35.54, 139.7, 'K'), 0.001);
	}
}
