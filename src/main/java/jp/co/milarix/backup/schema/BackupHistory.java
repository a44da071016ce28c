/*
 * Declares the twenty-four columns of a backup history entry. They record who ran the backup, how
 * and where it was stored, the file name and size, the start time and elapsed milliseconds, and
 * the result flag and message. They also hold the device, carrier, country, language and OS
 * details captured at the time, plus schedule and image-compression settings. Like
 * BackupDataSummary, it has a public constructor that wraps a Cursor, and getColumns reports every
 * declared spec.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * Several columns overlap in meaning, so a change to one code table may need matching changes
 * elsewhere. scheduleFlag and exeType both encode manual versus scheduled runs as 0 and 1.
 * backupType and backupStorage both describe where the data went, but each uses its own numbering.
 */
public class BackupHistory extends MappedCursor {

    /**
     * "_id" is the row id column name that Android's CursorAdapter requires in a cursor.
     */
    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);

    /**
     * ユーザID
     */
    public static final ColumnSpec uid = new ColumnSpec("uid", ColumnType.Text);

    /**
     * バックアップタイプ：0：クラウド、1：ローカル、3：microSDカード
     */
    public static final ColumnSpec backupType = new ColumnSpec("backup_type", ColumnType.Integer);

    /**
     * スケジュールフラグ	0：手動実行、１：スケジュール実行
     */
    public static final ColumnSpec scheduleFlag = new ColumnSpec("schedule_flag",
            ColumnType.Integer);

    /**
     * ファイル名
     */
    public static final ColumnSpec fileName = new ColumnSpec("file_name", ColumnType.Text);

    /**
     * ファイルサイズ（Byte）
     */
    public static final ColumnSpec fileSize = new ColumnSpec("file_size", ColumnType.Long);

    /**
     * バックアップ開始時間
     */
    public static final ColumnSpec startDatetime = new ColumnSpec("start_datetime",
            ColumnType.Long);

    /**
     * バックアップに掛かったミリ秒
     */
    public static final ColumnSpec elapsedTime = new ColumnSpec("elapsed_time", ColumnType.Long);

    /**
     * 実行結果フラグ	0：成功、1：失敗
     */
    public static final ColumnSpec resultFlag = new ColumnSpec("result_flag", ColumnType.Integer);

    /** エラーメッセージ */
    public static final ColumnSpec resultMessage = new ColumnSpec("result_message",
            ColumnType.Text);

    /**
     * バックアップを取得した国
     */
    public static final ColumnSpec country = new ColumnSpec("country", ColumnType.Text);

    /**
     * バックアップを取得した言語
     */
    public static final ColumnSpec lang = new ColumnSpec("lang", ColumnType.Text);

    /**
     * 取得した端末のモデル名
     */
    public static final ColumnSpec deviceModel = new ColumnSpec("device_model", ColumnType.Text);

    /** ファームウェアバージョン */
    public static final ColumnSpec firmwareVersion = new ColumnSpec("firmware_version",
            ColumnType.Text);

    /**
     * 取得した端末のキャリア名
     */
    public static final ColumnSpec career = new ColumnSpec("career", ColumnType.Text);

    /**
     * バックアップを取得した端末のベアラータイプ<br>
     * docomo,touch,au,softbank,willcomm,emobile,unknown
     */
    public static final ColumnSpec bearerType = new ColumnSpec("bearer_type", ColumnType.Text);

    /** スケジュール設定 */
    public static final ColumnSpec scheduleSetting = new ColumnSpec("schedule_setting",
            ColumnType.Text);

    /** アプリバックアップフラグ0：取得なし、1：取得あり */
    public static final ColumnSpec appBackupFlag = new ColumnSpec("app_backup_flag",
            ColumnType.Integer);

    /**
     * バックアップ実行したタイプ<br>
     * 0：マニュアル、1：スケジュール
     */
    public static final ColumnSpec exeType = new ColumnSpec("exe_type", ColumnType.Integer);

    /**
     * バックアップ保存先<br>
     * 0：指定なし、1：本体内、2：本体内SDカード、3：microSDカード、4：USBメモリ、5：LDA
     */
    public static final ColumnSpec backupStorage = new ColumnSpec("backup_storage",
            ColumnType.Integer);

    /** 今すぐアップリンクスケジュール設定<br> 0:なし、１:あり */
    public static final ColumnSpec upScheduleSetting = new ColumnSpec("up_schedule_setting",
            ColumnType.Integer);

    /**
     * バックアップ実行タイプ<br>
     * EBM,LDAその他
     */
    public static final ColumnSpec serviceType = new ColumnSpec("service_type", ColumnType.Text);

    /** Android OSバージョン */
    public static final ColumnSpec osVersion = new ColumnSpec("os_version", ColumnType.Text);

    /** 0 : 指定なし 1 : フルサイズ 2 : 2000px以下 3 : 1500px以下 4 : 1000px以下 */
    public static final ColumnSpec imgCompressSetting = new ColumnSpec("img_compress_setting",
            ColumnType.Integer);

    /**
     * All twenty-four declared specs appear here in declaration order, and getColumns hands back
     * this array itself. Adding a column means declaring it as a field and also inserting it at
     * the intended position here.
     */
    public static final ColumnSpec[] COLUMNS = {
            rowId,
            uid,
            backupType,
            scheduleFlag,
            fileName,
            fileSize,
            startDatetime,
            elapsedTime,
            resultFlag,
            resultMessage,
            country,
            lang,
            deviceModel,
            firmwareVersion,
            career,
            bearerType,
            scheduleSetting,
            appBackupFlag,
            exeType,
            backupStorage,
            upScheduleSetting,
            serviceType,
            osVersion,
            imgCompressSetting
    };

    /**
     * The given Cursor goes straight to MappedCursor with no check. A null argument therefore
     * makes the same super call that the protected constructors of the other schema classes make.
     */
    public BackupHistory(Cursor c) {
        super(c);
    }

    /**
     * Overrides MappedCursor's column list with this class's fixed array, with no per-instance
     * state involved.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

}
