/*
 * Shared constants for backup: database and preference names, the download folder, summary CSV
 * names keyed by number, cutoff instants and a set of excluded category ids.
 */
package jp.co.milarix.backup;

import android.os.Environment;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BackupConstants {

    public static String js3DatabaseName = "internal_js3";

    // DL先はこのフォルダに。
    public static final String downloadDir = new File(Environment.getExternalStorageDirectory(), "jsbackup/download").getAbsolutePath();

    /**
     * Keys 1 to 11 each map to one summary CSV; the map is unmodifiable, so put throws
     * UnsupportedOperationException.
     */
    public static final Map<Integer, String> summaryFileNames;

    static {
        Map<Integer, String> names = new HashMap<Integer, String>();
        names.put(1, "contact_data_summary.csv");
        names.put(2, "calllog_summary.csv");
        names.put(3, "sms_summary.csv");
        names.put(4, "bookmarks_summary.csv");
        names.put(5, "settings_system_summary.csv");
        names.put(6, "home_shortcuts_summary.csv");
        names.put(7, "alarms_summary.csv");
        names.put(8, "user_dictionary_summary.csv");
        names.put(9, "calendar_events_summary.csv");
        names.put(10, "music_playlist_members_summary.csv");
        names.put(11, "mms_summary.csv");

        summaryFileNames = Collections.unmodifiableMap(names);
    }

    /**
     * Keys are distinct powers of two (4, 8, 16, 32, 128), unlike the consecutive keys above.
     */
    public static final Map<Integer, String> mediaSummaryFileNames;

    static {
        Map<Integer, String> names = new HashMap<Integer, String>();
        names.put(4, "apk_summary.csv");
        names.put(8, "media_images_summary.csv");
        names.put(16, "media_audios_summary.csv");
        names.put(32, "media_videos_summary.csv");
        names.put(128, "media_documents_summary.csv");
        mediaSummaryFileNames = Collections.unmodifiableMap(names);
    }

    public static String lastBackupTimeKey = "pref_last_backup_time_of_standard_app";

    public static final long cutoffMillis2018;

    public static final long cutoffMillis2019;

    public static final long cutoffMillis2019Apr;

    static {
        // Calendar.getInstance uses the device's default time zone, and set does not clear
        // MILLISECOND, so each value keeps the current millisecond and can differ by up to 999 ms
        // between runs.
        Calendar c = Calendar.getInstance();
        c.set(2018, Calendar.MAY, 25, 0, 0, 0);
        cutoffMillis2018 = c.getTimeInMillis();

        Calendar c2 = Calendar.getInstance();
        // The month argument is zero-based, so 1 means the second month and 3, below, the fourth.
        c2.set(2019, 1, 1, 0, 0, 0);
        cutoffMillis2019 = c2.getTimeInMillis();

        Calendar c3 = Calendar.getInstance();
        c3.set(2019, 3, 1, 0, 0, 0);
        cutoffMillis2019Apr = c3.getTimeInMillis();
    }

    /**
     * Category ids 5 and 6; the set is unmodifiable.
     */
    public static final Set<Integer> excludedCategoryIds;

    static {
        Set<Integer> set = new HashSet<Integer>();
        set.add(6);
        set.add(5);
        excludedCategoryIds = Collections.unmodifiableSet(set);
    }
}
