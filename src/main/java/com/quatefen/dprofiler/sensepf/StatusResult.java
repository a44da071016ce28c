/*
 * Base for responses that carry a nested status object instead of a result and error code. Status
 * holds a success identifier, a message, and a success date kept as epoch milliseconds and read
 * and written in Asia/Tokyo time.
 */
package com.quatefen.dprofiler.sensepf;

import java.text.ParseException;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SenseWeb＋＋ステータス通知レスポンス.
 */
public abstract class StatusResult extends AbsResult {
    /**
     * ステータス格納情報.
     */
    public Status status;

    @Override
    public void from(final JSONObject src) throws JSONException {
        // Calls AbsData's no-op from, so only status and the subclass fields are read.
        super.from(src);
        JSONObject json = optJSONObject(src, "status");
        // status stays null when the key is missing or null, and to then omits it.
        if (json != null) {
            status = new Status(json);
        }
    }

    @Override
    public JSONObject to(final JSONObject dest) throws JSONException {
        JSONObject root = super.to(dest);
        putData(root, "status", status);
        return root;
    }

    /**
     * ステータス格納情報.
     */
    public static class Status extends AbsData {
        /**
         * 処理日時.
         */
        public Long successDate;
        /**
         * 処理対象識別子.
         */
        public String successId;
        /**
         * 受信メッセージ.
         */
        public String message;

        /**
         * コンストラクタ.
         * @param src JSONオブジェクト
         * @throws JSONException 異常
         */
        public Status(final JSONObject src) throws JSONException {
            from(src);
        }

        @Override
        public void from(final JSONObject src) throws JSONException {
            super.from(src);
            successId = optString(src, "successId");
            message = optString(src, "message");
            // A date that cannot be parsed is dropped, leaving successDate null while the other
            // fields are kept.
            try {
                successDate = optDate(src, "successDate", TimeZone.getTimeZone("Asia/Tokyo"));
            } catch (ParseException e) {
                // ignore
            }
        }

        @Override
        public JSONObject to(final JSONObject dest) throws JSONException {
            // super.to returns dest itself, so writing to dest here matches writing to root in the
            // other types.
            super.to(dest);
            putString(dest, "successId", successId);
            putString(dest, "message", message);
            putDate(dest, "successDate", successDate, TimeZone.getTimeZone("Asia/Tokyo"));
            return dest;
        }
    }
}
