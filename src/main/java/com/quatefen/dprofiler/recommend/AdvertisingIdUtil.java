/*
 * Reads the advertising identifier through the Play services client, returning null for any
 * failure or for a user who limits ad tracking.
 */
package com.quatefen.dprofiler.recommend;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 広告IDの取得.
 */
public final class AdvertisingIdUtil {

    private AdvertisingIdUtil() {
    }

    /**
     * Google Play 開発者サービスの広告IDを返します。
     * <p>取得できないとき、または利用者が広告のトラッキングを制限しているときは {@code null}。
     * メインスレッドからは取得できません。</p>
     */
    public static String getGoogleAdvertisingId(Context context) {
        try {
            // Any exception from the client, for example when it is called on the main thread or
            // services are unavailable, is caught below and turned into null.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // Limited tracking gives null even when an id is available.
            if (info == null || info.isLimitAdTrackingEnabled()) {
                return null;
            }
            return info.getId();
        } catch (Exception e) {
            return null;
        }
    }
}
