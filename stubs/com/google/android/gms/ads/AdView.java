/*
 * Stand-in for the banner view of Google Mobile Ads (com.google.android.gms.ads.AdView,
 * play-services-ads). The served 8.4.0 library extends classes that play-services-basement 15.0.1, which
 * the rest of the app uses, makes final, and no matching version is served; an ad service is not rebuilt
 * here. The view is an empty box that shows nothing: loadAd fetches no ad and tells the listener, on the
 * main thread, that the ad failed to load (no ad server can be reached).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** Inflated from a layout; its ads:adSize / ads:adUnitId attributes are not read. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (!destroyed && listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
