/*
 * Column-name constants for the log tables, grouped by table as nested interfaces. Each PROJECTION
 * lists names in table column order, because readers fetch values by position rather than by name.
 * The schedule group also holds the tag column names and the integer codes stored in status_flag.
 */
package com.quatefen.dprofiler.database;

import android.provider.BaseColumns;

/**
 * ログデータベースの列定義. PROJECTION の並びはテーブルの列順で、各アクセスクラスは位置で読みます。
 */
interface DatabaseColumns {

    /** スケジュールログ (schedule_logs) */
    interface ScheduleColumns extends BaseColumns {
        /**
         * The index of each name is the cursor position readers use; for example, title is 3 and
         * status_flag is 10. Inserting a name mid-array shifts every later index.
         */
        String[] PROJECTION = {
                "_id",
                "calendar_id",
                "schedule_id",
                "title",
                "begin",
                "end",
                "location",
                "timezone",
                "latitude",
                "longitude",
                "status_flag",
                "tag1",
                "tag2",
                "tag3",
                "tag4",
                "tag5",
                "_sync_status",
                "_deleted",
                "_retry_target",
                "_retry_count",
                "_inserted_time",
                "_modified_time",
        };

        /** タグの列 */
        String[] TAG_COLUMNS = { "tag1", "tag2", "tag3", "tag4", "tag5" };

        /** 操作 (status_flag) */
        enum ScheduleAction {
            /** 登録 */
            REGISTER(1),
            /** 削除 */
            DELETE(2);

            /**
             * The integer stored in status_flag: 1 for REGISTER, 2 for DELETE.
             */
            private final int value;

            private ScheduleAction(int value) {
                this.value = value;
            }

            public int value() {
                return value;
            }
        }
    }

    /** コンテンツログ (content_logs) */
    interface ContentLogColumns extends BaseColumns {
        /**
         * The position of each column is fixed by this order; for example, log_time is 4, and
         * useattribute_id, calendar_id and engine_ver come last at 14 to 16.
         */
        String[] PROJECTION = {
                "_id",
                "content_id",
                "parent_content_id",
                "log_flag",
                "log_time",
                "latitude",
                "longitude",
                "sort",
                "engine_type",
                "_sync_status",
                "_retry_target",
                "_retry_count",
                "_inserted_time",
                "_modified_time",
                "useattribute_id",
                "calendar_id",
                "engine_ver",
        };
    }

    /** セルログ (cell_logs) */
    interface CellLogColumns extends BaseColumns {
        /**
         * Two coordinate triples, each with latitude, longitude and accuracy: the high_ columns at
         * indices 4 to 6 and the block_ columns at 7 to 9.
         */
        String[] PROJECTION = {
                "_id",
                "radio_type",
                "cell_id",
                "last_stay_time",
                "high_latitude",
                "high_longitude",
                "high_accuracy",
                "block_latitude",
                "block_longitude",
                "block_accuracy",
        };
    }

    /** 隣接セル (adj_cells). 検索したセルの隣接セルを 1, 2 列目に返します。 */
    interface AdjCellsColumns extends BaseColumns {
        /**
         * Index 0 is the row id, and indices 1 and 2 hold the adjacent cell's radio type and cell
         * id.
         */
        String[] PROJECTION = {
                "_id",
                "adj_radio_type",
                "adj_cell_id",
        };
    }
}
