/*
 * Static entry point that hands out the SDK's managers for user attributes, push, personalised ads
 * and profile data. Each getter builds a new implementation object on every call, so nothing is
 * cached here and keeping a single instance is up to the caller.
 */
package com.quatefen.dprofiler;

import android.content.Context;

import com.quatefen.dprofiler.ads.impl.AdsManagerImpl;
import com.quatefen.dprofiler.ads.impl.PushManagerImpl;
import com.quatefen.dprofiler.ads.impl.UserAttributeManagerImpl;
import com.quatefen.dprofiler.database.remote.ContentDataManager;

/**
 * プロファイラSDKの入口.
 * <p>各機能の管理オブジェクトを返します。</p>
 */
public final class Dprofiler {

    /** 位置情報が変わったときに送られるブロードキャストのアクション */
    public static final String DPROFILER_ACTION_LOCATION_CHANGED = "com.quatefen.dprofiler.ACTION_LOCATION_CHANGED";

    private Dprofiler() {
    }

    /**
     * ユーザ属性の管理を返します。
     */
    public static DprofilerUserAttributeManager getUserAttributeManager(Context context) {
        // Passing the application context keeps the manager from holding a short-lived Activity or
        // Service; a null context throws NullPointerException here, and the other getters work the
        // same way.
        return new UserAttributeManagerImpl(context.getApplicationContext());
    }

    /**
     * プッシュ通知の管理を返します。
     */
    public static DprofilerPushManager getPushManager(Context context) {
        return new PushManagerImpl(context.getApplicationContext());
    }

    /**
     * パーソナライズ広告の管理を返します。
     */
    public static DprofilerAdsManager getAdsManager(Context context) {
        return new AdsManagerImpl(context.getApplicationContext());
    }

    /**
     * プロファイルデータの取得を返します。
     */
    public static DprofilerDataManager getDataManager(Context context) {
        return new ContentDataManager(context.getApplicationContext());
    }
}
