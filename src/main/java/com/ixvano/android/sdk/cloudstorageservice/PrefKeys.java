/*
 * Holds the string keys for the SDK's stored settings: work-folder move date, the scan setting
 * from a server response, the creation time and random value of the area-identification data, and
 * the server address.
 */
package com.ixvano.android.sdk.cloudstorageservice;

/**
 * SDKがデフォルトのSharedPreferencesに保存する項目のキー.
 */
public final class PrefKeys {

    /** 作業フォルダを移動した日時 */
    public static final String PREF_KEY_MOVE_DATE = "cloudstorage_move_date";
    /** ダウンロード前のウイルススキャン要否(サーバ応答の設定値) */
    public static final String PREF_KEY_RESPONSE_SCAN_SETTING_CODE = "cloudstorage_scan_setting";
    /** 領域判別情報の作成日時 */
    public static final String PREF_KEY_CREATE_TIME = "cloudstorage_create_time";
    /** 領域判別情報の乱数値 */
    public static final String PREF_KEY_RANDAM_VALUE = "cloudstorage_random_value";
    /** クラウドストレージサーバのアドレス(例: "https://host:port") */
    public static final String PREF_KEY_SERVER_URL = "cloudstorage_server_url";

    private PrefKeys() {
    }
}
