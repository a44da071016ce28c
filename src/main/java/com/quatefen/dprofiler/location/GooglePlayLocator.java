/*
 * Obtains one device location through Google Play services by blocking the calling thread on
 * callbacks. getLocation checks that Play services is available, then connects a GoogleApiClient
 * with connect. It then checks location settings and requests updates through a
 * CrashReportingHandler on the main looper, waiting on a CountDownLatch at each step. Each wait
 * has its own limit: 10 s to connect, 30 s for the settings check and 60 s for a fix. Timeouts and
 * failures surface as GoogleApiException, and the client is disconnected in a finally block
 * whatever the outcome. The caller must not be on the main thread, since the posted work runs
 * there while the caller waits.
 */
package com.quatefen.dprofiler.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import jp.co.quatefen.dprofiler.location.GoogleApiException;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class GooglePlayLocator
{
    /**
     * Any nonzero result means Play services cannot be used, and the library's error string for
     * that code becomes the exception message.
     */
    public static void ensurePlayServices(Context context)
            throws GoogleApiException
    {
        final int errorCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (errorCode != 0)
        {
            throw new GoogleApiException(com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorString(errorCode));
        }
    }

    /**
     * Builds a client for LocationServices, starts connecting, and waits up to 10 s for the first
     * of onConnected, onConnectionFailed or onConnectionSuspended. Each callback only sets the
     * result and description, then counts down, so the first one decides the outcome. The client
     * is returned only if onConnected came first. On failure or timeout it is disconnected before
     * throwing.
     */
    public static GoogleApiClient connect(final Context context)
            throws GoogleApiException, InterruptedException
    {
        // コネクション
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Starts at -1 so that a latch opened by anything but onConnected reads as failure. Only 0
        // marks success.
        final AtomicInteger resultRef = new AtomicInteger(-1);
        final AtomicReference<String> resultDescRef = new AtomicReference<>(null);
        GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener()
        {
            public final void onConnectionFailed(ConnectionResult connectionResult)
            {
                // コネクション失敗時のリスナー
                new StringBuilder("Google Play services is connection failed. (")
                        .append(connectionResult).append(")");
                resultRef.set(-1);
                resultDescRef.set(connectionResult.toString());
                countDownLatch.countDown();
            }
        };
        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks()
        {
            public final void onConnected(Bundle bundle)
            {
                resultRef.set(0);
                countDownLatch.countDown();
            }

            public final void onConnectionSuspended(int i)
            {
                // コネクション中断時のリスナー
                new StringBuilder("Google Play services is connection suspended. (")
                        .append(i).append(")");
                // Every branch records failure. The cause value only chooses the description that
                // becomes the exception message.
                switch (i)
                {
                    case 1:
                        resultRef.set(-1);
                        resultDescRef.set("suspension cause informing that the service has been killed.");
                        break;
                    case 2:
                        resultRef.set(-1);
                        resultDescRef.set("suspension cause informing you that a peer device connection was lost.");
                        break;
                    default:
                        resultRef.set(-1);
                        resultDescRef.set("suspension cause informing.");
                        break;
                }
                countDownLatch.countDown();
            }
        };
        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(failedListener)
                .addApi(LocationServices.API)
                .build();
        client.connect();
        // A true result means some callback fired within 10 s. A false result means none did, and
        // it is reported as a connection timeout.
        if (countDownLatch.await(10000, TimeUnit.MILLISECONDS))
        {
            if (resultRef.get() != 0)
            {
                client.disconnect();
                throw new GoogleApiException(resultDescRef.get());
            }
        }
        else
        {
            client.disconnect();
            throw new GoogleApiException("connection timeout.");
        }
        return client;
    }

    /**
     * Accepts null so that finally blocks can call it even when connect threw before a client
     * existed.
     */
    public static void disconnect(GoogleApiClient client)
    {
        if (client != null && client.isConnected())
        {
            client.disconnect();
        }
    }

    /**
     * Posts a location settings check for request through handler and waits up to 30 s for its
     * result. It returns true only for status 0. When resultCodes is non-null and non-empty,
     * element 0 receives the raw status so the caller can tell the cases apart. For status 6, if
     * the context is still an Activity and requestCode is given, the resolution flow is started
     * with that request code, yet the method still returns false.
     */
    public static boolean checkLocationSettings(final Context context, final GoogleApiClient client,
                                                final LocationRequest request, final Handler handler,
                                                final Integer requestCode, final int[] resultCodes)
            throws GoogleApiException, InterruptedException
    {
        // ロケーションの事前チェック
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicInteger resultRef = new AtomicInteger(-1);
        final ResultCallback<Result> settingsCallback = new ResultCallback<Result>()
        {
            public final void onResult(Result result)
            {
                Status status = ((LocationSettingsResult) result).getStatus();
                // Written before the switch, so the caller gets the code for every status,
                // including those treated as failure.
                if (resultCodes != null && resultCodes.length > 0)
                {
                    resultCodes[0] = status.getStatusCode();
                }

                switch (status.getStatusCode())
                {
                    case 0:
                        // 設定問題なし
                        resultRef.set(0);
                        countDownLatch.countDown();
                        break;
                    case 6:
                        // 位置情報設定のリクエストが必要
                        resultRef.set(-1);
                        final Context context = contextRef.get();
                        // getLocation passes a null requestCode, so on that path no resolution is
                        // ever started, even from an Activity.
                        if (context instanceof Activity && requestCode != null)
                        {
                            try
                            {
                                status.startResolutionForResult((Activity) context, requestCode);
                            }
                            catch (IntentSender.SendIntentException e)
                            {
                                // ignore
                            }
                        }
                        countDownLatch.countDown();
                        break;
                    case 8502:
                        // 位置情報設定のリクエストが利用できない(このデバイスでは対応できない、など)
                        resultRef.set(-1);
                        countDownLatch.countDown();
                        break;
                    default:
                        // 利用できない
                        resultRef.set(-1);
                        countDownLatch.countDown();
                        break;
                }
            }
        };
        // The settings request is issued on the handler's thread, leaving the calling thread free
        // to wait on the latch.
        handler.post(new Runnable()
        {
            public final void run()
            {
                // 位置情報設定をチェック
                LocationSettingsRequest settings = new LocationSettingsRequest.Builder()
                        .addLocationRequest(request).build();
                LocationServices.SettingsApi.checkLocationSettings(client, settings)
                        .setResultCallback((ResultCallback) settingsCallback);
            }
        });
        // A timeout throws rather than returning false, so a slow check is never mistaken for
        // unsatisfied settings.
        if (countDownLatch.await(30000, TimeUnit.MILLISECONDS))
        {
            return resultRef.get() == 0;
        }
        throw new GoogleApiException("request setting timeout.");
    }

    /**
     * Registers a listener on the handler's thread and waits up to 60 s for the first fix, which
     * it returns. The finally block posts removeLocationUpdates through the same handler and waits
     * up to 10 s for it. That covers a fix, a timeout and an interrupt alike. An interrupt during
     * that second wait is ignored.
     */
    private static Location requestSingleLocation(final GoogleApiClient client, final LocationRequest request,
                                                  final Handler handler)
            throws GoogleApiException, InterruptedException
    {
        // ロケーション要求
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicReference<Location> locationRt = new AtomicReference<>();
        final LocationListener locationListener = new LocationListener()
        {
            public final void onLocationChanged(Location location)
            {
                new StringBuilder("Google Play services is location changed. (").append(location)
                        .append(")");
                // The latch opens on the first fix. A fix arriving before removal only overwrites
                // the stored value, since countDown cannot go below zero.
                locationRt.set(location);
                countDownLatch.countDown();
            }
        };
        handler.post(new Runnable()
        {
            public final void run()
            {
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, locationListener);
            }
        });
        try
        {
            if (countDownLatch.await(60000, TimeUnit.MILLISECONDS))
            {
                return locationRt.get();
            }
            // The message embeds getLastLocation's result, which prints as null when no earlier
            // location is known.
            throw new GoogleApiException(
                    "location update is timeout. lastLocation=" + LocationServices.FusedLocationApi.getLastLocation(client));
        }
        finally
        {
            try
            {
                // リクエスト解除
                final CountDownLatch countDownLatch1 = new CountDownLatch(1);
                handler.post(new Runnable()
                {
                    public final void run()
                    {
                        LocationServices.FusedLocationApi.removeLocationUpdates(client, locationListener);
                        countDownLatch1.countDown();
                    }
                });
                countDownLatch1.await(10000, TimeUnit.MILLISECONDS);
            }
            catch (java.lang.InterruptedException th)
            {
                // ignore
            }
        }
    }

    /**
     * Checks availability first, so a device without usable Play services fails before any client
     * is created. Each call creates, uses and disconnects its own client, so calls share no
     * connection state. priority is passed to the request unchanged. An InterruptedException from
     * any wait is wrapped, so callers only see GoogleApiException.
     */
    public static Location getLocation(Context context, int priority)
            throws GoogleApiException
    {
        /*
         * 該当デバイスが Google Play services に対応しているか。Google Play 開発者サービス プラットフォーム コア
         * アクセス許可の状態をチェック
         */
        ensurePlayServices(context);
        GoogleApiClient client = null;
        try
        {
            // Google Play services に接続
            client = connect(context);
            // Rejects a client that connect returned but that is no longer connected by now.
            if (!client.isConnected()) throw new GoogleApiException("GoogleApi is unconnected.");

            // The handler runs the posted Runnables on the main looper and reports any Throwable
            // they raise. client is attached so that each record shows the connected flag.
            CrashReportingHandler handler = new CrashReportingHandler(Looper.getMainLooper());
            handler.client = client;
            LocationRequest request = new LocationRequest();
            // Asks for updates every 10 s and accepts them as often as every 5 s.
            // requestSingleLocation stops after the first one arrives.
            request.setInterval(10000L); // インターバル
            request.setFastestInterval(5000L); // fast インターバル
            request.setPriority(priority);
            int[] resultCodes = new int[1];
            // Proceeds when the settings are satisfied or when the code is 6, the case
            // checkLocationSettings would try to resolve. With a null requestCode no resolution is
            // attempted, so the request goes ahead with current settings. Any other code, for
            // example 8502, throws with the code in brackets.
            if (!checkLocationSettings(context, client, request, handler, null,
                    resultCodes)
                    && resultCodes[0] != 6)
            {
                throw new GoogleApiException("not configured is location setting. [" + resultCodes[0] + "]");
            }
            return requestSingleLocation(client, request, handler);
        }
        catch (java.lang.InterruptedException e)
        {
            throw new GoogleApiException(e);
        }
        finally
        {
            // Runs after the return value or any exception. It disconnects the client whenever
            // connect produced one that is still connected.
            disconnect(client);
        }
    }
}
