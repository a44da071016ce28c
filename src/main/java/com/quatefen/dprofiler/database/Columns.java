/*
 * Groups column-name arrays with enums that map stored integers to named states. Each valueOfSelf
 * scans its constants in order and returns a fixed fallback when no value matches, so reading an
 * unexpected integer never throws.
 */
package com.quatefen.dprofiler.database;

import android.provider.BaseColumns;

public interface Columns {
    interface NotificationColumns extends BaseColumns {
        /**
         * The names are listed in the order in which a query using this PROJECTION returns its
         * columns.
         */
        String[] PROJECTION = {
                "_id",
                "notification_id",
                "tag",
                "receive_time",
                "expire_time",
                "alarm_time",
                "dismiss_time",
                "status",
                "raw_data",
                "img_download_status",
        };

        enum NotificationStatus {
            RECEIVED(0)
            , SCHEDULED(1)
            , FIRED(2)
            , DISMISSED(3)
            , EXPIRED(4)
            ;
            public final int value;
            NotificationStatus(int value) {
                this.value = value;
            }
            /**
             * Unknown values map to RECEIVED; for example, valueOfSelf(7) returns RECEIVED instead
             * of failing.
             */
            public static NotificationStatus valueOfSelf(int statusValue) {
                for (NotificationStatus value : values()) {
                    if (value.value == statusValue) {
                        return value;
                    }
                }
                return RECEIVED;
            }
        }

        enum ImageDownloadStatus {
            PREPARE(0)
            , DOWNLOADING(1)
            , DOWNLOADED(2)
            ;
            public final int value;
            ImageDownloadStatus(int value) {
                this.value = value;
            }
            /**
             * Unknown values fall back to PREPARE, the state with value 0.
             */
            public static ImageDownloadStatus valueOfSelf(int statusValue) {
                for (ImageDownloadStatus value : values()) {
                    if (value.value == statusValue) {
                        return value;
                    }
                }
                return PREPARE;
            }
        }
    }

    interface AdsParamResultColumns extends BaseColumns {
        String[] PROJECTION = {
                "_id",
                "personalize_ads_param_id",
                "notification_id",
                "result",
                "result_time",
                "send_time",
                "click",
        };

        enum OpenResult {
            NEUTRAL(0)
            , NOTOPEN(1)
            , OPEN(2)
            , IGNORE(3)
            , UNKNOWN(999)
            ;
            public final int value;
            OpenResult(int value) {
                this.value = value;
            }
            /**
             * 999 maps to UNKNOWN directly and is also the fallback, so valueOfSelf(5) and
             * valueOfSelf(999) both return UNKNOWN.
             */
            public static OpenResult valueOfSelf(int statusValue) {
                for (OpenResult value : values()) {
                    if (value.value == statusValue) {
                        return value;
                    }
                }
                return UNKNOWN;
            }
        }

        enum ClickResult {
            CLOSE(0)
            , CLICK(1)
            , UNKNOWN(999)
            ;
            public final int value;
            ClickResult(int value) {
                this.value = value;
            }
            /**
             * Any value other than 0 or 1 gives UNKNOWN.
             */
            public static ClickResult valueOfSelf(int statusValue) {
                for (ClickResult value : values()) {
                    if (value.value == statusValue) {
                        return value;
                    }
                }
                return UNKNOWN;
            }
        }
    }

    interface AdsResultColumns extends BaseColumns {
        /**
         * AdsResultsAccess.queryNotSent requests these columns, so its cursor positions follow
         * this order: _id at 0, notification_id at 1, and so on up to send_time at 7.
         */
        String[] PROJECTION = {
                "_id",
                "notification_id",
                "result",
                "result_time",
                "click",
                "click_time",
                "send",
                "send_time",
        };
    }

    interface SettingColumns extends BaseColumns {
        String[] PROJECTION = {
                "_id",
                "is_removable",
                "key",
                "value",
                "_sync_status",
                "_inserted_time",
                "_modified_time",
        };
    }
}
