/*
 * Stores positions as zoom-14 map tiles and reads back the most visited tiles. insertLivingArea,
 * which stores only when the default locale language is ja, turns latitude and longitude into tile
 * coordinates and inserts a row through the TravelRelationProvider content URI. getLivingAreaList
 * queries the living_area table directly through GeoDatabaseHelper, counting rows per tile over
 * the last 30 days and keeping the top four. deleteLivingArea clears the rows through the
 * provider.
 */
package jp.co.milarix.jsbv.geo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.milarix.jsbv.geo.helper.GeoDatabaseHelper;
import jp.co.milarix.jsbv.geo.model.LivingAreaInfo;
import jp.co.milarix.jsbv.geo.provider2.GeoPreference;
import jp.co.milarix.jsbv.geo.provider2.TravelRelationProvider;
import jp.co.milarix.jsbv.geo.util.GeoUtil;

public class LivingAreaDB implements DbConsts.LivingArea {

	@SuppressWarnings("unused")
	private static final String TAG = LivingAreaDB.class.getSimpleName();
	/** 生活エリアのタイル算出に用いるズームレベル */
	private static final int ZOOM_LEVEL_LIVINGAREA = 14;
	private Context mContext = null;

	public LivingAreaDB(Context context) {
		mContext = context;
	}
	/**
	 * 生活エリアマネジメントの実施
	 */
	public void LivingAreaControl() {
		// 言語チェック
		String lang = Locale.getDefault().getLanguage();
		if (!lang.equals("ja")) {
			// 日本語以外は、ここで処理は行わない。
			return;
		}
		try {
			GeoPreference.getBoolean(mContext.getContentResolver(), "myHomeEnabled");
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 生活エリアデータを挿入する。
	 *
	 * @param lat 緯度
	 * @param lng 経度
	 * @param date 日時
	 * @return 挿入に成功した場合、または日本語以外の場合true
	 */
	public boolean insertLivingArea(double lat,double lng,Date date){

		// 本メソッドは日本語以外の場合、処理されない。
		// 言語チェック
		String lang = Locale.getDefault().getLanguage();
		// Other locales skip storage but still report success, so callers cannot tell a skipped
		// insert from a stored one.
		if (!lang.equals("ja")) {
			// 日本語以外は、ここで処理を終了。
			return true;
		}

		// Longitude gives the tile column and latitude the tile row at the fixed zoom, so all
		// positions inside one tile share the same key.
		int tile_x = GeoUtil.calculateTileX(lng, ZOOM_LEVEL_LIVINGAREA);
		int tile_y = GeoUtil.calculateTileY(lat, ZOOM_LEVEL_LIVINGAREA);
		int zoom_level = ZOOM_LEVEL_LIVINGAREA;
		String target_date = GeoUtil.formatIso08601Date(date);
		String yyyymmdd = GeoUtil.formatYYYYMMDD(date);
		// The day is stored as an integer so the cutoff filter in getLivingAreaList compares it as
		// a number.
		int ymd = Integer.parseInt(yyyymmdd);
		
		ContentValues contents = new ContentValues();
		contents.put(LivingAreaDB.COLUMN_TILE_X, tile_x);
		contents.put(LivingAreaDB.COLUMN_TILE_Y, tile_y);
		contents.put(LivingAreaDB.COLUMN_ZOOM_LEVEL, zoom_level);
		contents.put(LivingAreaDB.COLUMN_DATE, target_date);
		contents.put(LivingAreaDB.COLUMN_YYYYMMDD, ymd);

		// A null URI from the resolver counts as failure.
		Uri uri = mContext.getContentResolver().insert(TravelRelationProvider.LivingArea.CONTENT_URI_TABLE, contents);

		if(uri!=null){
			return true;
		}else{
			return false;
		}
	}
	
	public ArrayList<LivingAreaInfo> getLivingAreaList(){
		// 過去30日の日時を計算
		long RECENTLY_DATE = 1000 * 60 * 60 * 24 * 30l;// 30日前まで
		Date now = new Date();
		long recentlyDateTime = now.getTime() - RECENTLY_DATE;

		Date recentlyDate = new Date(recentlyDateTime);

		ArrayList<LivingAreaInfo> areaList = new ArrayList<>();
		// Takes rows at zoom 14 whose day is on or after the cutoff, groups them by tile, counts
		// them and keeps the four largest counts. The cutoff is inserted without quotes, so it is
		// compared as a number.
		StringBuilder sb = new StringBuilder()
			.append("select ")
			.append(COLUMN_ID + ", ")
			.append(COLUMN_TILE_X + ", ")
			.append(COLUMN_TILE_Y + ", ")
			.append("count(*) AS count ")
			.append("from ")
			.append(TABLE_NAME + " ")
			.append("where ")
			.append(COLUMN_YYYYMMDD + " >= " + GeoUtil.formatYYYYMMDD(recentlyDate)+ " and ")
			.append(COLUMN_ZOOM_LEVEL + " = " + ZOOM_LEVEL_LIVINGAREA +" ")
			.append("group by ")
			.append(COLUMN_TILE_X + ", ")
			.append(COLUMN_TILE_Y + " ")
			.append(" order by ")
			.append(" count DESC LIMIT 4 ");
		// Skips the content provider and reads the database through GeoDatabaseHelper.getInstance.
		SQLiteDatabase db = GeoDatabaseHelper.getInstance(mContext).getReadableDatabase();
		Cursor c = null;
		try{
			c = db.rawQuery(sb.toString(), null);
			while(c.moveToNext()){
				LivingAreaInfo info = new LivingAreaInfo();
				info.setTileX(c.getInt(c.getColumnIndex(COLUMN_TILE_X)));
				info.setTileY(c.getInt(c.getColumnIndex(COLUMN_TILE_Y)));
				// count is how often the tile was visited within the window; zoom comes from the
				// constant because the query filters on it.
				info.setCount(c.getInt(c.getColumnIndex("count")));
				info.setZoom_level(ZOOM_LEVEL_LIVINGAREA);
				areaList.add(info);
			}
			return areaList;
		}catch(Exception e){
			return null;
		}finally{
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * 生活エリアデータを削除する。
	 * 
	 */
	public void deleteLivingArea(){
		// A null selection and null arguments ask the provider to delete every row.
		mContext.getContentResolver().delete(TravelRelationProvider.LivingArea.CONTENT_URI_TABLE,null,null);
	}
}
