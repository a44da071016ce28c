/*
 * Adds the result and error code shared by the SimpleResult-based responses, reading them from and
 * writing them to top-level JSON keys.
 */
package com.quatefen.dprofiler.sensepf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SenseWeb＋＋レスポンス.
 */
public abstract class SimpleResult extends AbsResult {

    /**
     * 処理結果.
     */
    public int result;

    /**
     * エラーコード.
     */
    public Integer error;

    @Override
    public void from(final JSONObject src) throws JSONException {
        // A missing result defaults to 1 and a missing error to 0. Because result is a primitive,
        // putInt always writes it.
        result = optInt(src, "result", 1);
        error = optInt(src, "error", 0);
    }

    @Override
    public JSONObject to(final JSONObject dest) throws JSONException {
        JSONObject root = super.to(dest);
        putInt(root, "result", result);
        putInt(root, "error", error);
        return root;
    }
}
