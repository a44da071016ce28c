/*
 * Maps the home/office recognition response: the result and error code from SimpleResult, two
 * detection counts, and a list of HomeOffice points. Each point holds a type, coordinates, a
 * declaration flag and a score. from reads a JSONObject into the fields, building each HomeOffice
 * from its array element, and to writes them back under the same keys.
 */
package com.quatefen.dprofiler.sensepf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SenseWeb＋＋DPROFILER 自宅／会社認識APIレスポンス.
 */
public class HomeOfficeResult extends SimpleResult {
    // 種類
    /**
     * 自宅.
     */
    public static final int POI_HOME = 0;
    /**
     * 会社.
     */
    public static final int POI_OFFICE = 1;
    /**
     * その他.
     */
    public static final int POI_OTHER = 2;

    // 解析：自宅群情報
    /**
     * 検出スコア数.
     */
    public Integer homeDataCount;
    // 解析：会社群情報
    /**
     * 検出スコア数.
     */
    public Integer officeDataCount;
    // 自宅・会社群情報
    /**
     * 自宅・会社種別情報.
     */
    public List<HomeOffice> homeOfficeList;

    /**
     * コンストラクタ.
     */
    public HomeOfficeResult() {
    }

    /**
     * コンストラクタ.
     * @param jo JSONオブジェクト
     * @throws JSONException 異常
     */
    public HomeOfficeResult(final JSONObject jo) throws JSONException {
        // Delegates to from, so construction fails with JSONException on a malformed list element.
        from(jo);
    }

    @Override
    public void from(final JSONObject src) throws JSONException {
        // Reads result and error first; both get defaults when absent.
        super.from(src);
        // Missing or null counts become 0, so to always writes these two keys after a parse.
        homeDataCount = optInt(src, "homeDataCount", 0);
        officeDataCount = optInt(src, "officeDataCount", 0);
        JSONArray array = optJSONArray(src, "homeOfficeList");
        // The list is created only when the key holds an array; otherwise homeOfficeList stays
        // null and to omits the key, whereas an empty array comes back as an empty list.
        if (array != null) {
            homeOfficeList = new ArrayList<>();
            int m = array.length();
            for (int i=0; i<m; i++) {
                // getJSONObject throws if an element is not an object, which aborts the whole
                // parse.
                JSONObject json = array.getJSONObject(i);
                homeOfficeList.add(new HomeOffice(json));
            }
        }
    }

    @Override
    public JSONObject to(final JSONObject dest) throws JSONException {
        // super.to writes result and error into dest before the keys below.
        JSONObject root = super.to(dest);
        putInt(root, "homeDataCount", homeDataCount);
        putInt(root, "officeDataCount", officeDataCount);
        putDataList(root, "homeOfficeList", homeOfficeList);
        return root;
    }

    /**
     * 自宅・会社種別情報
     */
    public static class HomeOffice extends AbsData {
        /**
         * 種類.
         */
        public Integer poiType;
        /**
         * 緯度.
         */
        public Double lat;
        /**
         * 経度.
         */
        public Double lng;
        /**
         * 申告情報フラグ.
         */
        public Integer declaredInfoFlg;
        /**
         * スコア.
         */
        public Double score;

        /**
         * コンストラクタ.
         */
        public HomeOffice() {
        }

        /**
         * コンストラクタ.
         * @param jo JSONオブジェクト
         * @throws JSONException 異常
         */
        public HomeOffice(final JSONObject jo) throws JSONException {
            from(jo);
        }

        @Override
        public void from(final JSONObject src) throws JSONException {
            // Every field defaults to null, so to writes back only the keys that were present and
            // non-null.
            poiType = optInt(src, "poiType", null);
            lat = optDouble(src, "lat", null);
            lng = optDouble(src, "lng", null);
            declaredInfoFlg = optInt(src, "declaredInfoFlg", null);
            score = optDouble(src, "score", null);
        }

        @Override
        public JSONObject to(final JSONObject dest) throws JSONException {
            // AbsData's to returns dest itself, so the keys are added to the caller's object.
            JSONObject root = super.to(dest);
            putInt(root, "poiType", poiType);
            putDouble(root, "lat", lat);
            putDouble(root, "lng", lng);
            putInt(root, "declaredInfoFlg", declaredInfoFlg);
            putDouble(root, "score", score);
            return root;
        }

    }

}
