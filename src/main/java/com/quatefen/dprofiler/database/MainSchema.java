package com.quatefen.dprofiler.database;

import android.provider.BaseColumns;

/**
 * メインDBスキーマ情報
 */
interface MainSchema {
    /**
     * 設定データスキーマ
     */
    interface SettingsColumns extends BaseColumns {
        /** Projection */
        String[] PROJECTION = { "_id", "key", "type", "value" };

        /**
         * 値の種別
         */
        enum ValueType {
            /** 文字列 */
            STRING,
            /** ブール値 */
            BOOLEAN,
            /** 浮動小数点 */
            FLOAT,
            /** 整数 */
            INT,
            /** 整数(long) */
            LONG
        }
    }
    /**
     * SDKタスク情報
     */
    interface WorkColumns extends BaseColumns {
        /** Projection */
        String[] PROJECTION = { "_id", "work_id", "next_work_time" };
    }
}
