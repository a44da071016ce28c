/*
 * Maps the used-station response: the status from StatusResult, a station count, and a list of
 * Station entries. Each Station has a location type, coordinates, and railway and station names.
 * from reads the nested JSON into these fields, and to writes them back under the same keys,
 * omitting nulls.
 */
package com.quatefen.dprofiler.sensepf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SenseWeb＋＋DPROFILER 利用駅抽出APIレスポンス.
 */
public class UsedStationResult extends StatusResult {
    /**
     * 駅数.
     */
    public Integer stationNum;
    /**
     * 駅リスト.
     */
    public List<Station> station;

    /**
     * コンストラクタ.
     * @param jo JSONオブジェクト
     * @throws JSONException 異常
     */
    public UsedStationResult(final JSONObject jo) throws JSONException {
        // Only a JSON constructor exists, so an instance always starts from parsed input.
        from(jo);
    }

    @Override
    public void from(final JSONObject src) throws JSONException {
        // Reads status first, through StatusResult.
        super.from(src);
        // Unlike the counts in the other responses, stationNum has no default: a missing key
        // leaves it null and to omits it.
        stationNum = optInt(src, "stationNum", null);
        JSONArray array = optJSONArray(src, "station");
        // station stays null when the key is missing or not an array; an empty array yields an
        // empty list.
        if (array != null) {
            station = new ArrayList<>();
            int m = array.length();
            for (int i=0; i<m; i++) {
                // A non-object element throws JSONException and aborts the parse.
                JSONObject json = array.getJSONObject(i);
                station.add(new Station(json));
            }
        }
    }

    @Override
    public JSONObject to(final JSONObject dest) throws JSONException {
        JSONObject root = super.to(dest);
        putInt(root, "stationNum", stationNum);
        putDataList(root, "station", station);
        return root;
    }

    /**
     * 駅の種別.
     */
    public static class Station extends AbsData {
        /**
         * ロケータイプ.
         */
        public Integer locationType;
        /**
         * 緯度.
         */
        public Double latitude;
        /**
         * 経度.
         */
        public Double longitude;
        /**
         * 鉄道名.
         */
        public String railwayName;
        /**
         * 駅名.
         */
        public String stationName;

        /**
         * コンストラクタ.
         * @param jo JSONオブジェクト
         * @throws JSONException 異常
         */
        public Station(final JSONObject jo) throws JSONException {
            from(jo);
        }

        @Override
        public void from(final JSONObject src) throws JSONException {
            super.from(src);
            // Every field defaults to null, so to writes back only the keys that were present.
            locationType = optInt(src, "locationType", null);
            latitude = optDouble(src, "latitude", null);
            longitude = optDouble(src, "longitude", null);
            railwayName = optString(src, "railwayName");
            stationName = optString(src, "stationName");
        }

        @Override
        public JSONObject to(final JSONObject dest) throws JSONException {
            // super.to returns dest unchanged, so these keys go into the caller's object.
            JSONObject root = super.to(dest);
            putInt(root, "locationType", locationType);
            putDouble(root, "latitude", latitude);
            putDouble(root, "longitude", longitude);
            putString(root, "railwayName", railwayName);
            putString(root, "stationName", stationName);
            return root;
        }
    }

}
