/*
 * Maps the life-sphere response: result and error from SimpleResult, a count, and a list of
 * LifeSphere clusters. Each cluster has coordinates, a day-of-week count and a nested list of
 * InOutTime stay windows. from walks the JSON top-down, building each nested object from its array
 * element, and to writes the same shape back. InOutTime keeps its times as seconds and converts
 * them from and to HH:mm:ss text with the AbsData helpers.
 */
package com.quatefen.dprofiler.sensepf;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SenseWeb＋＋DPROFILER 生活圏APIレスポンス.
 */
public class LifeSphereResult extends SimpleResult {
    /**
     * 要素数.
     */
    public Integer dataCount;
    /**
     * 生活圏情報リスト.
     */
    public List<LifeSphere> lifeSphereList;

    /**
     * コンストラクタ.
     */
    public LifeSphereResult() {
    }

    /**
     * コンストラクタ.
     * @param jo JSONオブジェクト
     * @throws JSONException 異常
     */
    public LifeSphereResult(final JSONObject jo) throws JSONException {
        // Delegates to from; a non-object array element at any level throws JSONException.
        from(jo);
    }

    @Override
    public void from(final JSONObject src) throws JSONException {
        super.from(src);
        // Defaults to 0 when absent, so the count is always written back.
        dataCount = optInt(src, "dataCount", 0);
        JSONArray array = optJSONArray(src, "lifeSphereList");
        // lifeSphereList stays null when the key is absent or not an array, and to then omits the
        // key.
        if (array != null) {
            lifeSphereList = new ArrayList<>();
            int m = array.length();
            for (int i=0; i<m; i++) {
                JSONObject json = array.getJSONObject(i);
                lifeSphereList.add(new LifeSphere(json));
            }
        }
    }

    @Override
    public JSONObject to(final JSONObject dest) throws JSONException {
        JSONObject root = super.to(dest);
        putInt(root, "dataCount", dataCount);
        putDataList(root, "lifeSphereList", lifeSphereList);
        return root;
    }

    /**
     * 生活圏情報.
     */
    public static class LifeSphere extends AbsData {
        /**
         * クラスタID.
         */
        public Integer clusterId;
        /**
         * 緯度.
         */
        public Double lat;
        /**
         * 経度.
         */
        public Double lng;
        /**
         * 滞在曜日数.
         */
        public Integer dayOfWeekCount;
        /**
         * 滞在出入り時間情報リスト.
         */
        public List<InOutTime> inOutTimeList;

        /**
         * コンストラクタ.
         */
        public LifeSphere() {
        }

        /**
         * コンストラクタ.
         * @param jo JSONオブジェクト
         * @throws JSONException 異常
         */
        public LifeSphere(final JSONObject jo) throws JSONException {
            from(jo);
        }

        @Override
        public void from(final JSONObject src) throws JSONException {
            // AbsData's from is a no-op, so this call only keeps the chain intact.
            super.from(src);
            clusterId = optInt(src, "clusterId", null);
            lat = optDouble(src, "lat", null);
            lng = optDouble(src, "lng", null);
            // Unlike the other fields here, a missing count becomes 0 rather than null.
            dayOfWeekCount = optInt(src, "dayOfWeekCount", 0);
            JSONArray array = optJSONArray(src, "inOutTimeList");
            // The inner list follows the same rule as the outer one: null when absent, empty when
            // the array is empty.
            if (array != null) {
                inOutTimeList = new ArrayList<>();
                int m = array.length();
                for (int i = 0; i < m; i++) {
                    JSONObject json = array.getJSONObject(i);
                    inOutTimeList.add(new InOutTime(json));
                }
            }
        }

        @Override
        public JSONObject to(final JSONObject dest) throws JSONException {
            JSONObject root = super.to(dest);
            putInt(root, "clusterId", clusterId);
            putDouble(root, "lat", lat);
            putDouble(root, "lng", lng);
            putInt(root, "dayOfWeekCount", dayOfWeekCount);
            putDataList(root, "inOutTimeList", inOutTimeList);
            return root;
        }
    }

    /**
     * 滞在出入り時間.
     */
    public static class InOutTime extends AbsData {
        /**
         * 曜日番号.
         */
        public Integer dayOfWeek;
        /**
         * 滞在開始時刻(秒単位).
         */
        public Integer inTime;
        /**
         * 滞在終了時刻(秒単位).
         */
        public Integer outTime;

        /**
         * コンストラクタ.
         */
        public InOutTime() {
        }

        /**
         * コンストラクタ.
         * @param jo JSONオブジェクト
         * @throws JSONException 異常
         */
        public InOutTime(final JSONObject jo) throws JSONException {
            from(jo);
        }

        @Override
        public void from(final JSONObject src) throws JSONException {
            super.from(src);
            // No default: a missing dayOfWeek stays null and is left out by to.
            dayOfWeek = optInt(src, "dayOfWeek", null);
            // A malformed time such as "8:30" is dropped and inTime stays null, so one bad value
            // does not fail the whole response.
            try {
                // "08:30:00" becomes 8*3600 + 30*60 = 30600; a missing or null key yields null.
                inTime = parseTimeSeconds(src, "inTime");
            } catch (ParseException e) {
                // ignore
            }
            // Parsed in its own try, so a bad inTime does not stop outTime from being read.
            try {
                outTime = parseTimeSeconds(src, "outTime");
            } catch (ParseException e) {
                // ignore
            }
        }

        @Override
        public JSONObject to(final JSONObject dest) throws JSONException {
            JSONObject root = super.to(dest);
            putInt(root, "dayOfWeek", dayOfWeek);
            // Writes seconds back as text: 30600 gives h = 8, m = (30600 - 28800) / 60 = 30 and s
            // = 0, so the text is "08:30:00".
            putTimeSeconds(root, "inTime", inTime);
            putTimeSeconds(root, "outTime", outTime);
            return root;
        }
    }
}
