/*
 * Maps the transportation response: the status from StatusResult, a route count, and a list of
 * Route entries. Each Route holds a transport type, railway name, route id, and optional start and
 * end LocationTag objects. Each LocationTag carries a location type, railway and station names,
 * coordinates and a positioning date. from builds this tree top-down from nested JSON objects and
 * arrays, and to rebuilds it with the same keys, skipping null fields and null nested objects.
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
 * SenseWeb＋＋DPROFILER 交通系API レスポンス.
 */
public class TransportationResult extends StatusResult {
    /**
     * 移動行動リスト数.
     */
    public Integer detailedRouteCount;
    /**
     * 移動行動リスト.
     */
    public List<Route> detailedRoute;
    /**
     * コンストラクタ.
     */
    public TransportationResult() {
    }

    /**
     * コンストラクタ.
     * @param jo JSONオブジェクト
     * @throws JSONException 異常
     */
    public TransportationResult(final JSONObject jo) throws JSONException {
        // Delegates to from; a malformed nested element throws JSONException.
        from(jo);
    }

    @Override
    public void from(final JSONObject src) throws JSONException {
        // Reads status first, through StatusResult.
        super.from(src);
        // A missing count becomes 0 and is always written back.
        detailedRouteCount = optInt(src, "detailedRouteCount", 0);
        JSONArray array = optJSONArray(src, "detailedRoute");
        // detailedRoute stays null when the key is missing or not an array, and to then omits it.
        if (array != null) {
            detailedRoute = new ArrayList<>();
            int m = array.length();
            for (int i=0; i<m; i++) {
                // Throws if an element is not a JSON object, which aborts the whole parse.
                JSONObject json = array.getJSONObject(i);
                detailedRoute.add(new Route(json));
            }
        }
    }

    @Override
    public JSONObject to(final JSONObject dest) throws JSONException {
        JSONObject root = super.to(dest);
        putInt(root, "detailedRouteCount", detailedRouteCount);
        putDataList(root, "detailedRoute", detailedRoute);
        return root;
    }

    /**
     * 移動行動.
     */
    public static class Route extends AbsData {
        /**
         * ルートID.
         */
        public Integer routeId;
        /**
         * 交通種別.
         */
        public Integer transportation;
        /**
         * 鉄道名.
         */
        public String railwayName;
        /**
         * 開始位置.
         */
        public LocationTag startLocation;
        /**
         * 終了位置.
         */
        public LocationTag endLocation;

        /**
         * コンストラクタ.
         * @param jo JSONオブジェクト
         * @throws JSONException 異常
         */
        public Route(final JSONObject jo) throws JSONException {
            from(jo);
        }

        @Override
        public void from(final JSONObject src) throws JSONException {
            super.from(src);
            // A location is built only when its key holds an object; otherwise the field stays
            // null and is not written back.
            JSONObject json = optJSONObject(src, "startLocation");
            if (json != null) {
                startLocation = new LocationTag(json);
            }
            // The same local variable is reused for the end location.
            json = optJSONObject(src, "endLocation");
            if (json != null) {
                endLocation = new LocationTag(json);
            }
            // transportation and routeId have no default and stay null when absent.
            transportation = optInt(src, "transportation", null);
            railwayName = optString(src, "railwayName");
            routeId = optInt(src, "routeId", null);
        }

        @Override
        public JSONObject to(final JSONObject dest) throws JSONException {
            JSONObject root = super.to(dest);
            // Each nested location is written as its own object, built by LocationTag.to.
            putData(root, "startLocation", startLocation);
            putData(root, "endLocation", endLocation);
            putInt(root, "transportation", transportation);
            putString(root, "railwayName", railwayName);
            putInt(root, "routeId", routeId);
            return root;
        }
    }

    /**
     * ロケーションタグ.
     */
    public static class LocationTag extends AbsData {
        /**
         * ロケータイプ.
         */
        public Integer locationType;
        /**
         * 鉄道名.
         */
        public String railwayName;
        /**
         * 駅名.
         */
        public String stationName;
        /**
         * 測位日時.
         */
        public Long positioningDate;
        /**
         * 緯度.
         */
        public Double latitude;
        /**
         * 経度.
         */
        public Double longitude;

        /**
         * コンストラクタ.
         */
        public LocationTag() {
        }

        /**
         * コンストラクタ.
         * @param jo JSONオブジェクト
         * @throws JSONException 異常
         */
        public LocationTag(final JSONObject jo) throws JSONException {
            from(jo);
        }

        @Override
        public void from(final JSONObject src) throws JSONException {
            super.from(src);
            // Coordinates use the keys latitude and longitude, as in Station, unlike the lat and
            // lng keys in StayPoint, HomeOffice and LifeSphere.
            locationType = optInt(src, "locationType", null);
            railwayName = optString(src, "railwayName");
            stationName = optString(src, "stationName");
            latitude = optDouble(src, "latitude", null);
            longitude = optDouble(src, "longitude", null);
            // The positioning date is read as Tokyo local time and stored as epoch milliseconds.
            TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
            // A date that cannot be parsed leaves positioningDate null, and the other fields are
            // kept.
            try {
                positioningDate = optDate(src, "positioningDate", tz);
            } catch (ParseException e) {
                // ignore
            }
        }

        @Override
        public JSONObject to(final JSONObject dest) throws JSONException {
            JSONObject root = super.to(dest);
            putInt(root, "locationType", locationType);
            putString(root, "railwayName", railwayName);
            putString(root, "stationName", stationName);
            putDouble(root, "latitude", latitude);
            putDouble(root, "longitude", longitude);
            // Uses the same zone as parsing, so the written text matches the input.
            TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
            putDate(root, "positioningDate", positioningDate, tz);
            return root;
        }
    }
}
