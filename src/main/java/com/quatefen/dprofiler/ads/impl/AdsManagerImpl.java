/*
 * Carries out the SDK's ad operations by sending broadcasts to DprofilerReceiver and by reading
 * and writing SdkSettings. Requesting an ad and recording a result both do nothing while the SDK
 * is disabled. A result is first upserted into the results store, and only then announced by
 * broadcast. The accessors for the restriction interval and count pass straight through to
 * SdkSettings.
 */
package com.quatefen.dprofiler.ads.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quatefen.dprofiler.DprofilerAdsManager;
import com.quatefen.dprofiler.DprofilerReceiver;
import com.quatefen.dprofiler.database.AdsResultsAccess;
import com.quatefen.dprofiler.database.SdkSettings;

/**
 * 広告マネージャ
 */
public final class AdsManagerImpl implements DprofilerAdsManager {
  /** Context */
  private final Context context;

  /**
   * 初期化
   * @param context Context
   */
  public AdsManagerImpl(Context context) {
    this.context = context;
  }

  @Override
  public final void requestAd() {
    if (SdkSettings.isSdkEnabled(context)) {
      Intent intent = new Intent(context, DprofilerReceiver.class);
      intent.setAction("com.quatefen.dprofiler.ACTION_REQUEST_PERSONALIZE_AD");
      context.sendBroadcast(intent);
    }
  }

  @Override
  public final boolean setResult(String notificationId, Boolean status, Boolean result) {
    // Rejects a null or empty id, an id over 250 characters, and a call that carries neither a
    // status nor a result.
    if (TextUtils.isEmpty(notificationId) || notificationId.length() > 250) {
      return false;
    }
    if (status == null && result == null) {
      return false;
    }
    if (!SdkSettings.isSdkEnabled(context)) {
      return false;
    }

    // One timestamp is stored as both the status time and the result time.
    long now = System.currentTimeMillis();
    // Any storage exception becomes false instead of reaching the caller, and the broadcast is
    // sent only after the upsert succeeds.
    try {
      if (!AdsResultsAccess.upsertResult(context, notificationId, status, now, result, now)) {
        return false;
      }

      Intent intent = new Intent(context, DprofilerReceiver.class);
      intent.setAction("com.quatefen.dprofiler.ACTION_RESULT_PERSONALIZE_AD");
      context.sendBroadcast(intent);

      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public final void setAdRestrictRequestInterval(Long interval) {
    SdkSettings.setAdRequestRestrictInterval(context, interval);
  }

  @Override
  public final long getAdRestrictRequestInterval() {
    return SdkSettings.getAdRequestRestrictInterval(context);
  }

  @Override
  public final void setAdRestrictRequestCount(Integer count) {
    SdkSettings.setAdRequestRestrictCount(context, count);
  }

  @Override
  public final int getAdRestrictRequestCount() {
    return SdkSettings.getAdRequestRestrictCount(context);
  }
}
