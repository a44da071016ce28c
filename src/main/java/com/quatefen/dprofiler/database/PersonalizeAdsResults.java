package com.quatefen.dprofiler.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 広告パーソナライズパラメータの送信結果を保持するテーブルモデル
 */
public final class PersonalizeAdsResults extends CursorJsonHelper implements Columns.AdsParamResultColumns {

    /**
     * 広告パーソナライズパラメータの送信結果へアクセスするURIを取得する。
     * @param context Context
     * @return 送信結果へアクセスするURI
     */
    private static Uri getResultsUri(Context context) {
        return Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/personalize_ads_results");
    }

    //============================================================
    // データ設定
    //============================================================
    /**
     * 広告パーソナライズパラメータの送信結果を検索する。
     * @param context Context
     * @param where 抽出條件
     * @param whereArgs パラメータ
     * @param orderBy ソート条件
     * @return 送信結果カーソル
     */
    public static Cursor queryResults(Context context, String where, String[] whereArgs, String orderBy) {
        return context.getContentResolver().query(
                getResultsUri(context),
                PROJECTION,
                where, whereArgs,
                orderBy);
    }
    /**
     * 広告パーソナライズパラメータの送信結果を更新する。
     * @param context Context
     * @param values 更新データ
     * @param where 抽出條件
     * @param whereArgs パラメータ
     * @return 更新レコード数
     */
    public static int updateResults(Context context, ContentValues values, String where, String[] whereArgs) {
        return context.getContentResolver().update(getResultsUri(context), values, where, whereArgs);
    }

    /**
     * 送信結果の更新定義を生成する。
     * @param context Context
     * @return 送信結果の更新定義
     */
    public static ContentProviderOperation.Builder newUpdateOperation(Context context) {
        // The returned builder targets the whole results path. The caller adds a selection and
        // values before build(), typically for a batch applied through ContentResolver.applyBatch.
        return ContentProviderOperation.newUpdate(getResultsUri(context));
    }
}
