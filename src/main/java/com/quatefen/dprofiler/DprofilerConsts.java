package com.quatefen.dprofiler;

/**
 * プロファイラSDKの定数.
 */
public interface DprofilerConsts {

    /** SDKのバージョン */
    String SDK_VERSION = "1.1.3";

    /** パーソナライズ広告を受け取ったときに送られるブロードキャストのアクション */
    String DPROFILER_ACTION_AD_RECEIVED = "com.quatefen.dprofiler.ACTION_AD_RECEIVED";

    /** イベント検索サーバの既定のアドレス. サーバの設定(event_search_platform)で置き換わります。 */
    String DPROFILER_DEFAULT_SEARCH_URL = "";
}
