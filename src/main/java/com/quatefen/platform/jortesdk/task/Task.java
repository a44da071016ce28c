package com.quatefen.platform.jortesdk.task;

import android.content.Context;
import android.content.Intent;

import com.quatefen.dprofiler.IDprofilerService;

/**
 * 実行可能なタスクを表します。
 */
public interface Task {
    /**
     * 開始時刻を設定します。
     * @param startTime 開始時刻
     * @return このインスタンス自身
     */
    Task setStartTime(long startTime);

    /**
     * 現在日時を代入します。
     * @param currentTime 現在日時
     * @return このインスタンス自身
     */
    Task setCurrentTime(long currentTime);

    /**
     * 最終実行日時を代入します。
     * @param lastRunTime 最終実行日時
     * @return このインスタンス自身
     */
    Task setLastRunTime(long lastRunTime);

    /**
     * 依存する{@link IDprofilerService}の実装を渡します。
     * @param service 実装が接続されたサービス
     */
    void setService(IDprofilerService service);

    /**
     * このタスクを実行します。
     * @param context コンテキスト
     * @param intent インテント
     * @return 処理終了コード
     */
    int run(Context context, Intent intent);

    /**
     * 実行の有効・無効を判定します。
     * @return true 実行有効の場合
     */
    boolean isEnabled();

    /**
     * この処理を再スケジュールする場合の間隔を取得します。
     * @param context コンテキスト
     * @return 間隔(ミリ秒)
     */
    long getInterval(Context context);
}
