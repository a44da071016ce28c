/*
 * Reads a status response listing railway lines and stations from JSON and writes it back out.
 * `from` first lets `StatusResult` read its own fields. It then reads two counts, defaulting to 0,
 * and two optional arrays, turning each element into a `RailwayTag` or a `StationTag`. `to`
 * mirrors this with the same keys in the same order, so an instance built from a response can be
 * serialised again.
 */
package com.quatefen.dprofiler.sensepf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * よく使う駅・路線情報.
 */
public class UsualUsedTrainResult extends StatusResult {
	/** 鉄道路線情報 合計件数 */
	public Integer railwayCount;
	/** 鉄道路線情報 */
	public List<RailwayTag> railway;
	/** 駅情報 合計件数 */
	public Integer stationCount;
	/** 駅情報 */
	public List<StationTag> station;
	
	public UsualUsedTrainResult(JSONObject json) throws JSONException {
		from(json);
	}
	
	@Override
	public void from(JSONObject json) throws JSONException {
		super.from(json);

		// The count is stored as given and never checked against the list, so `railwayCount` 5
		// with three array entries keeps both values.
		railwayCount = optInt(json, "railwayCount", 0);
		JSONArray railwayMap = optJSONArray(json, "railway");
		// When the "railway" key is absent, the list keeps its previous value (null on a new
		// instance) instead of becoming empty.
		if (railwayMap != null) {
			railway = new ArrayList<RailwayTag>();
			for (int i=0, max=railwayMap.length(); i<max; i++) {
				// `getJSONObject` throws `JSONException` for a non-object element, which aborts
				// the whole parse, not just this entry.
				JSONObject argsJson = railwayMap.getJSONObject(i);
				railway.add(new RailwayTag(argsJson));
			}
		}
		
		stationCount = optInt(json, "stationCount", 0);
		JSONArray stationMap = optJSONArray(json, "station");
		// As with railways, a missing "station" array leaves `station` untouched and
		// `stationCount` falls back to 0.
		if (stationMap != null) {
			station = new ArrayList<StationTag>();
			for (int i=0, max=stationMap.length(); i<max; i++) {
				JSONObject argsJson = stationMap.getJSONObject(i);
				station.add(new StationTag(argsJson));
			}
		}
	}
	
	@Override
	public JSONObject to(JSONObject json) throws JSONException {
		json = super.to(json);
		
		putInt(json, "railwayCount", railwayCount);
		putDataList(json, "railway", railway);
		putInt(json, "stationCount", stationCount);
		putDataList(json, "station", station);
		return json;
	}

	/**
	 * 鉄道路線情報.
	 */
	public static class RailwayTag extends AbsData {
		/** 路線ID */
		public String usedRailwayId;

		public RailwayTag() {}

		public RailwayTag(JSONObject json) throws JSONException {
			from(json);
		}
		
		@Override
		public void from(JSONObject json) throws JSONException {
			super.from(json);

			usedRailwayId = optString(json, "usedRailwayId");
		}
		
		@Override
		public JSONObject to(JSONObject json) throws JSONException {
			json = super.to(json);
			
			putString(json, "usedRailwayId", usedRailwayId);
			return json;
		}
	}

	/**
	 * 駅情報.
	 */
	public static class StationTag extends AbsData {
		/** 駅ID */
		public String usedStationId;

		public StationTag(JSONObject json) throws JSONException {
			from(json);
		}
		
		@Override
		public void from(JSONObject json) throws JSONException {
			super.from(json);

			usedStationId = optString(json, "usedStationId");
		}
		
		@Override
		public JSONObject to(JSONObject json) throws JSONException {
			json = super.to(json);
			
			putString(json, "usedStationId", usedStationId);
			return json;
		}
	}

}
