/*
 * Gson-mapped event from a search response. The @Expose fields are read from the response JSON,
 * while the two unannotated fields hold data that is attached after parsing.
 */
package com.quatefen.dprofiler.recommend.models.neo;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.quatefen.dprofiler.recommend.DprofilerSingleton;

/**
 * Neoのイベント.
 */
public class EventNeo
{
    @Expose
    public String title;  //タイトル
    @Expose
    public String summary;
    @Expose
    public String imageUrl;  //イベント画像URL
    @Expose
    public String iconUrl;  //アイコン画像URL
    @Expose
    public String calendarName;
    @Expose
    public String providerName;
    @Expose
    public String recommendType;
    @Expose
    public String place;  //イベント場所
    @Expose
    public String timezone;  //タイムゾーン
    @Expose
    public String begin;  //開始時間
    @Expose
    public String end;  //終了時間
    @Expose
    public String id;
    @Expose
    public String link;
    @Expose
    public String useAttributeId;

    public DprofilerSingleton.ContentLog contentslog;
    public Drawable drawable_samune;

    /**
     * Builds a fresh ContentLog from this event's id, recommendType and useAttributeId, with fixed
     * flag, action, timestamp and retry values, and replaces any earlier one. Call it after the
     * event fields are filled, or the copied values are null.
     */
    public void generateContentLogData(){
        DprofilerSingleton.ContentLog contentLog = new DprofilerSingleton.ContentLog();
        contentLog.type = this.id;
        contentLog.category = null;
        contentLog.source = this.recommendType;
        contentLog.flag = true;
        contentLog.extra = this.useAttributeId;
        contentLog.action = 0;
        contentLog.timestamp = 0L;
        contentLog.retryCount = 0;

        this.contentslog = contentLog;
    }
}
