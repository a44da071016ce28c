/*
 * Maps the stay-point extraction response: the status from StatusResult, a count, and a list of
 * StayPoint entries. Each entry has coordinates, start and end times and a stay duration. Times
 * are parsed as "yyyy-MM-dd HH:mm:ss" in Asia/Tokyo into epoch milliseconds and formatted back in
 * the same zone, so a round trip keeps the same wall-clock text.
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
 * SenseWeb＋＋DPROFILER 滞在ポイント抽出APIレスポンス.
 */
public class StayPointsResult extends StatusResult {
    /**
     * 要素数.
     */
    public Integer dataCount;
    /**
     * 滞在ポイントリスト.
     */
    public List<StayPoint> stayPointList;

    /**
     * コンストラクタ.
     */
    public StayPointsResult() {
    }

    /**
     * コンストラクタ.
     *
     * @param src JSONオブジェクト
     * @throws JSONException 異常
     */
    public StayPointsResult(final JSONObject src) throws JSONException {
        // Delegates to from; the no-arg constructor leaves every field null.
        from(src);
    }

    @Override
    public void from(final JSONObject src) throws JSONException {
        // Reads status first, through StatusResult.
        super.from(src);
        // Defaults to 0 when absent, so it is always written back.
        dataCount = optInt(src, "dataCount", 0);
        JSONArray array = optJSONArray(src, "stayPointList");
        // stayPointList stays null when the key is missing or not an array; an empty array yields
        // an empty list.
        if (array != null) {
            stayPointList = new ArrayList<>();
            int m = array.length();
            for (int i = 0; i < m; i++) {
                JSONObject json = array.getJSONObject(i);
                stayPointList.add(new StayPoint(json));
            }
        }
    }

    @Override
    public JSONObject to(final JSONObject dest) throws JSONException {
        JSONObject root = super.to(dest);
        putInt(root, "dataCount", dataCount);
        putDataList(root, "stayPointList", stayPointList);
        return root;
    }

    /**
     * 滞在ポイント.
     */
    public static class StayPoint extends AbsData {
        /**
         * 緯度.
         */
        public Double lat;
        /**
         * 経度.
         */
        public Double lng;
        /**
         * 開始時刻.
         */
        public Long startTime;
        /**
         * 終了時刻.
         */
        public Long endTime;
        /**
         * 滞在時間.
         */
        public Integer stayTime;

        /**
         * コンストラクタ.
         *
         * @param src JSONオブジェクト
         * @throws JSONException 異常
         */
        public StayPoint(final JSONObject src) throws JSONException {
            from(src);
        }

        @Override
        public void from(final JSONObject src) throws JSONException {
            super.from(src);
            lat = optDouble(src, "lat", null);
            lng = optDouble(src, "lng", null);
            // Times are read as Tokyo local time whatever the device zone is, so "00:00:00" in
            // Tokyo is 15:00:00 UTC on the previous day.
            TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
            try {
                // A start or end time that cannot be parsed is dropped and stays null without
                // failing the parse.
                startTime = optDate(src, "startTime", tz);
            } catch (ParseException e) {
                // ignore
            }
            try {
                endTime = optDate(src, "endTime", tz);
            } catch (ParseException e) {
                // ignore
            }
            // A missing stayTime becomes 0, not null.
            stayTime = optInt(src, "stayTime", 0);
        }

        @Override
        public JSONObject to(final JSONObject dest) throws JSONException {
            JSONObject root = super.to(dest);
            putDouble(root, "lat", lat);
            putDouble(root, "lng", lng);
            // Uses the same zone as parsing, so the text written back matches what was read.
            TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
            putDate(root, "startTime", startTime, tz);
            putDate(root, "endTime", endTime, tz);
            putInt(root, "stayTime", stayTime);
            return root;
        }
    }
}
