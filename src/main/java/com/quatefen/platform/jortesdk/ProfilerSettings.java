/*
 * Wraps a JSON configuration and derives the `enabled` flag from it. Each constructor turns its
 * input into a `JSONObject`, stores that reference and runs `evaluate`. `evaluate` clears
 * `enabled` when "prohibit" is true, or when a non-empty whiteList.countries array lacks the
 * default locale's country. `toString` returns the held JSON text, and `createConfig` separately
 * builds a `DprofilerConfig` with a fixed server URL and timeouts.
 */
package com.quatefen.platform.jortesdk;

import com.quatefen.dprofiler.data.DprofilerConfig;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profiler SDK 設定値.
 *
 */
public final class ProfilerSettings {
    private final JSONObject config;

    /** true if profiling that has been enabled.  */
    public boolean enabled;

    /**
     * Construct a config with json object.
     * @param json specified json.
     */
    public ProfilerSettings(JSONObject json) {
        // The object is kept by reference, so later changes to it take effect the next time
        // `evaluate` is called.
        this.config = json;
        evaluate();
    }

    /**
     * Construct a config with map.
     * @param map specified properties.
     */
    public ProfilerSettings(Map<String, Object> map) {
        // A null map is treated as empty, which yields `enabled` true since nothing is prohibited
        // or whitelisted.
        this(new JSONObject(map == null? Collections.emptyMap(): map));
    }

    /**
     * Construct a config from text.
     * @param json specified json data.
     */
    public ProfilerSettings(String json) throws JSONException {
        // Null text becomes "{}", while malformed text throws `JSONException` from the
        // `JSONObject` parser.
        this(new JSONObject(json == null? "{}": json));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        return this.config.toString();
    }

    /**
     * 設定値から判定設定値をセット.
     */
    public final synchronized void evaluate() {
        JSONObject config = this.config;
        // A missing "prohibit" key counts as false.
        boolean disabled = config.optBoolean("prohibit", false);

        JSONObject whiteList = config.optJSONObject("whiteList");
        boolean whiteListed = true;
        if (whiteList != null) {
            JSONArray countries = whiteList.optJSONArray("countries");
            // A missing or empty countries array imposes no restriction, so `whiteListed` stays
            // true.
            if (countries != null && countries.length() != 0) {
                whiteListed = false;

                Locale locale = Locale.getDefault();

                String country = locale.getCountry();
                for (int i = 0, max = countries.length(); i < max; i++) {
                    String value = countries.optString(i);
                    // Matching ignores case. For example, with countries ["us","jp"] and a default
                    // locale of ja_JP, "JP" matches "jp". A locale with an empty country matches
                    // only an empty entry.
                    if (country == value || country != null && country.equalsIgnoreCase(value)) {
                        whiteListed = true;
                        break;
                    }
                }
            }
        }

        // Both conditions must hold: for example, prohibit false with a matching country gives
        // true, and prohibit true always gives false.
        this.enabled = (!disabled && whiteListed);
    }

    /**
     * DprofilerConfig のインスタンスを生成します.
     */
    public static DprofilerConfig createConfig(String applicationId) {
        // A new config is built on every call; only the application id varies between calls.
        DprofilerConfig.Builder builder = new DprofilerConfig.Builder();
        DprofilerConfig config = builder
                .setServerSdkUrl("http://127.0.0.1:47345")
                .setServerSdkConnectTimeout(20000)
                .setServerSdkReadTimeout(10000)
                .setApplicationId(applicationId)
                .build();
        return config;
    }
}
