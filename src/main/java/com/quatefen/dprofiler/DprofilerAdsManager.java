/*
 * Contract for the personalised-ad manager: request an ad, report a notification's display
 * outcome, and set or read a request interval limit and a request count limit.
 */
package com.quatefen.dprofiler;

/**
 * パーソナライズ広告の管理.
 */
public interface DprofilerAdsManager {

    /**
     * 広告を要求します。
     */
    public void requestAd();

    /**
     * 広告の表示結果を設定します。
     */
    public boolean setResult(String notificationId, Boolean status, Boolean result);

    public void setAdRestrictRequestInterval(Long interval);

    public long getAdRestrictRequestInterval();

    public void setAdRestrictRequestCount(Integer count);

    public int getAdRestrictRequestCount();
}
