/*
 * Parses visited-place data: a list of stay points, each with coordinates, begin and end times, a
 * stay length and flags. Each stay point holds a list of candidate visited POIs, and each POI
 * holds category entries. At every level `from` reads its own keys and builds the next level from
 * a JSON array, and `to` writes the same keys back in the same nesting. Times pass through
 * `optDate` and `putDate` with an Asia/Tokyo zone in both directions. Most scalar fields default
 * to null, so an absent key stays distinct from zero.
 */
package com.quatefen.dprofiler.sensepf;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 訪問POIデータ.
 */
public class VisitedPOIResult extends SimpleResult {
	/** 訪問POIデータ件数 */
	public Integer stayPointDataCount;
	/** 訪問POIデータ */
	public List<StayPoint> stayPointList;
	
	public VisitedPOIResult() {}
	
	public VisitedPOIResult(JSONObject json) throws JSONException {
		from(json);
	}
	
	@Override
	public void from(JSONObject json) throws JSONException {
		super.from(json);
		
		// Only the counts default to 0; the list itself stays null when "stayPointList" is absent.
		stayPointDataCount = optInt(json, "stayPointDataCount", 0);
		JSONArray args = optJSONArray(json, "stayPointList");
		if (args != null) {
			stayPointList = new ArrayList<StayPoint>();
			for (int i=0, max=args.length(); i<max; i++) {
				// A non-object element throws `JSONException` and stops parsing of the whole
				// result.
				JSONObject argsJson = args.getJSONObject(i);
				stayPointList.add(new StayPoint(argsJson));
			}
		}
	}
	
	@Override
	public JSONObject to(JSONObject json) throws JSONException {
		json = super.to(json);
		
		putInt(json, "stayPointDataCount", stayPointDataCount);
		putDataList(json, "stayPointList", stayPointList);
		return json;
	}
	
	/**
	 * 滞在データ.
	 */
	public static class StayPoint extends AbsData {
		/** 滞在イベントID */
		public Integer spId;
		/** 緯度 */
		public Double lat;
		/** 経度 */
		public Double lng;
		/** 滞在開始時刻 */
		public Long beginTime;
		/** 滞在終了時刻 */
		public Long endTime;
		/** 滞在時間 */
		public Integer stayTime;
		/** 在宅在社フラグ */
		public Integer homeOfficeFlag;
		/** 訪問POIデータ件数 */
		public Integer visitedPoiDataCount;
		/** 訪問POI */
		public List<VisitedPOI> visitedPoiList;

		public StayPoint(JSONObject json) throws JSONException {
			from(json);
		}

		@Override
		public void from(JSONObject json) throws JSONException {
			super.from(json);

			// A null default leaves the field null when the key is missing, so callers must
			// null-check before unboxing.
			spId = optInt(json, "spId", null);
			lat = optDouble(json, "lat", null);
			lng = optDouble(json, "lng", null);
			// A named zone is used rather than the device default, and `to` passes the same zone
			// to `putDate`, so reading and writing share one zone.
			TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
			// A `ParseException` is swallowed, leaving the field at its previous value (null when
			// new). Each time has its own try block, so a bad `beginTime` does not stop `endTime`
			// or the fields after it from being read.
			try { beginTime = optDate(json, "beginTime", timeZone); } catch (ParseException e) { }
			try { endTime = optDate(json, "endTime", timeZone); } catch (ParseException e) { }
			stayTime = optInt(json, "stayTime", null);
			homeOfficeFlag = optInt(json, "homeOfficeFlag", null);
			// Unlike the other scalars in this class, this count defaults to 0 rather than null.
			visitedPoiDataCount = optInt(json, "visitedPoiDataCount", 0);
			// Each element becomes a `VisitedPOI`, which parses its own nested category list in
			// turn.
			JSONArray args = optJSONArray(json, "visitedPoiList");
			if (args != null) {
				visitedPoiList = new ArrayList<VisitedPOI>();
				for (int i=0, max=args.length(); i<max; i++) {
					JSONObject argsJson = args.getJSONObject(i);
					visitedPoiList.add(new VisitedPOI(argsJson));
				}
			}
		}

		@Override
		public JSONObject to(JSONObject json) throws JSONException {
			json = super.to(json);
			
			putInt(json, "spId", spId);
			putDouble(json, "lat", lat);
			putDouble(json, "lng", lng);
			// Must stay the same zone as in `from`, or written times would shift relative to the
			// parsed ones.
			TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
			putDate(json, "beginTime", beginTime, timeZone);
			putDate(json, "endTime", endTime, timeZone);
			putInt(json, "stayTime", stayTime);
			putInt(json, "homeOfficeFlag", homeOfficeFlag);
			putInt(json, "visitedPoiDataCount", visitedPoiDataCount);
			putDataList(json, "visitedPoiList", visitedPoiList);
			return json;
		}
	}
	
	/**
	 * 訪問POI.
	 */
	public static class VisitedPOI extends AbsData {
		public String poiId;
		public String poiName;
		//訪問POIカテゴリ
		public List<POICategory> categoryList;
		public Double lat;
		public Double lng;
		public Double probability;
		public Integer declaredInfoFlg;

		public VisitedPOI() {
		}

		public VisitedPOI(JSONObject json) throws JSONException {
			from(json);
		}

		@Override
		public void from(JSONObject json) throws JSONException {
			super.from(json);

			poiId = optString(json, "poiId");
			poiName = optString(json, "poiName");
			// Categories are read before the coordinates; a non-object entry throws and aborts the
			// parse of this POI and its enclosing result.
			JSONArray args = optJSONArray(json, "categoryList");
			if (args != null) {
				categoryList = new ArrayList<POICategory>();
				for (int i = 0, max = args.length(); i < max; i++) {
					JSONObject argsJson = args.getJSONObject(i);
					categoryList.add(new POICategory(argsJson));
				}
			}
			// These four numbers default to null when absent, so a missing probability is not
			// reported as 0.
			lat = optDouble(json, "lat", null);
			lng = optDouble(json, "lng", null);
			probability = optDouble(json, "probability", null);
			declaredInfoFlg = optInt(json, "declaredInfoFlg", null);
		}

		@Override
		public JSONObject to(JSONObject json) throws JSONException {
			json = super.to(json);

			putString(json, "poiId", poiId);
			putString(json, "poiName", poiName);
			// A null `categoryList` is passed straight to `putDataList`, just as the other lists
			// in this file are.
			putDataList(json, "categoryList", categoryList);
			putDouble(json, "lat", lat);
			putDouble(json, "lng", lng);
			putDouble(json, "probability", probability);
			putInt(json, "declaredInfoFlg", declaredInfoFlg);
			return json;
		}
	}
	
	/**
	 * 訪問POIカテゴリ.
	 */
	public static class POICategory extends AbsData {
		public String categoryId;
		public String categoryName;
		
		public POICategory() {
		}

		public POICategory(JSONObject json) throws JSONException {
			from(json);
		}

		@Override
		public void from(JSONObject json) throws JSONException {
			super.from(json);

			// Both strings are read with `optString`, which takes no default argument here.
			categoryId = optString(json, "categoryId");
			categoryName = optString(json, "categoryName");
		}

		@Override
		public JSONObject to(JSONObject json) throws JSONException {
			json = super.to(json);

			putString(json, "categoryId", categoryId);
			putString(json, "categoryName", categoryName);
			return json;
		}
	}
}
