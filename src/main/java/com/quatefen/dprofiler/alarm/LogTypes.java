package com.quatefen.dprofiler.alarm;

/**
 * 各種ログタイプの定義
 */
public interface LogTypes {
    /**
     * ログタイプ定義
     */
    enum LogType {
        // スケジュールログ
        SCHEDULE_LOG,
        // コンテンツ視聴ログ
        CONTENT_LOG,
        // 位置ログ
        LOCATION_LOG
    }
}
