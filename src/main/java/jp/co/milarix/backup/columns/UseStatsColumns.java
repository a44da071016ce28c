/*
 * Lists the 24 typed columns of the t_use_stats table as ColumnDefinition constants.
 * getDefinitions returns them to the ColumnDefinitions base class, which receives the Cursor
 * passed to the constructor. ENTRY_NAME holds the CSV file name paired with this table. The
 * UseStatsApp and UseStatsDetail definitions each also declare a Text uid column and a CSV name of
 * their own.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class UseStatsColumns extends ColumnDefinitions {
	
	public static final String TABLE_NAME = "t_use_stats";

    public static final ColumnDefinition ID = new ColumnDefinition("_id", ColumnType.Long);

    public static final ColumnDefinition UID = new ColumnDefinition("uid", ColumnType.Text);

    public static final ColumnDefinition BACKUP_TYPE = new ColumnDefinition("backup_type", ColumnType.Integer);

    public static final ColumnDefinition SCHEDULE_FLAG = new ColumnDefinition("schedule_flag", ColumnType.Integer);

    public static final ColumnDefinition FILE_NAME = new ColumnDefinition("file_name", ColumnType.Text);

    /**
     * file_size, start_datetime and elapsed_time are Long columns. Reading any of them as an int
     * would cut off values above 2147483647.
     */
    public static final ColumnDefinition FILE_SIZE = new ColumnDefinition("file_size", ColumnType.Long);

    public static final ColumnDefinition START_DATETIME = new ColumnDefinition("start_datetime", ColumnType.Long);

    public static final ColumnDefinition ELAPSED_TIME = new ColumnDefinition("elapsed_time", ColumnType.Long);

    /**
     * result_flag is Integer and result_message is Text, the same pairing used in
     * t_use_stats_detail.
     */
    public static final ColumnDefinition RESULT_FLAG = new ColumnDefinition("result_flag", ColumnType.Integer);

    public static final ColumnDefinition RESULT_MESSAGE = new ColumnDefinition("result_message", ColumnType.Text);

    public static final ColumnDefinition COUNTRY = new ColumnDefinition("country", ColumnType.Text);

    public static final ColumnDefinition LANG = new ColumnDefinition("lang", ColumnType.Text);

    public static final ColumnDefinition DEVICE_MODEL = new ColumnDefinition("device_model", ColumnType.Text);

    public static final ColumnDefinition FIRMWARE_VERSION = new ColumnDefinition("firmware_version", ColumnType.Text);

    public static final ColumnDefinition CAREER = new ColumnDefinition("career", ColumnType.Text);

    public static final ColumnDefinition BEARER_TYPE = new ColumnDefinition("bearer_type", ColumnType.Text);

    /**
     * schedule_setting is Text, while up_schedule_setting further down is Integer. Each must be
     * read with its own type.
     */
    public static final ColumnDefinition SCHEDULE_SETTING = new ColumnDefinition("schedule_setting", ColumnType.Text);

    public static final ColumnDefinition APP_BACKUP_FLAG = new ColumnDefinition("app_backup_flag", ColumnType.Integer);

    public static final ColumnDefinition EXE_TYPE = new ColumnDefinition("exe_type", ColumnType.Integer);

    public static final ColumnDefinition BACKUP_STORAGE = new ColumnDefinition("backup_storage", ColumnType.Integer);

    public static final ColumnDefinition UP_SCHEDULE_SETTING = new ColumnDefinition("up_schedule_setting", ColumnType.Integer);

    public static final ColumnDefinition SERVICE_TYPE = new ColumnDefinition("service_type", ColumnType.Text);

    public static final ColumnDefinition OS_VERSION = new ColumnDefinition("os_version", ColumnType.Text);

    public static final ColumnDefinition IMG_COMPRESS_SETTING = new ColumnDefinition("img_compress_setting", ColumnType.Integer);

    /**
     * COLUMNS holds all 24 constants in declaration order and must stay below them, because static
     * initializers run top to bottom. A column defined as a constant but not added here is not
     * returned by getDefinitions.
     */
    public static final ColumnDefinition[] COLUMNS = {
            ID,
            UID,
            BACKUP_TYPE,
            SCHEDULE_FLAG,
            FILE_NAME,
            FILE_SIZE,
            START_DATETIME,
            ELAPSED_TIME,
            RESULT_FLAG,
            RESULT_MESSAGE,
            COUNTRY,
            LANG,
            DEVICE_MODEL,
            FIRMWARE_VERSION,
            CAREER,
            BEARER_TYPE,
            SCHEDULE_SETTING,
            APP_BACKUP_FLAG,
            EXE_TYPE,
            BACKUP_STORAGE,
            UP_SCHEDULE_SETTING,
            SERVICE_TYPE,
            OS_VERSION,
            IMG_COMPRESS_SETTING,
    };

    public UseStatsColumns(Cursor c) {
        super(c);
    }

    /**
     * Returns the shared array itself, not a copy, so any change made to it would affect every
     * instance.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

    /**
     * ENTRY_NAME is a static constant, available without an instance. No code in this class reads
     * it.
     */
    public static final String ENTRY_NAME = "UseStats.csv";
}
