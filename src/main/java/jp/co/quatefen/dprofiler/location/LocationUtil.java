/*
 * Obtains a device location through Google Play services using blocking calls. Each public entry
 * point first checks that Play services are usable. It then connects a new client and waits for
 * the connection, and posts the settings check to a main-looper handler; getCurrentLocation also
 * posts the location update request there. Meanwhile the calling thread blocks on a CountDownLatch
 * until a callback fires or a timeout passes. Callbacks report back through atomics and a
 * caller-supplied int array. An interrupted wait becomes a GoogleApiException, and a connected
 * client is disconnected in a finally block.
 */
package jp.co.quatefen.dprofiler.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 位置情報を操作するユーティリティです。
 */
public final class LocationUtil {

	/**
	 * Google API接続タイムアウト[ミリ秒]
	 */
	private static final long GOOGLE_API_CONNECTION_TIMEOUT = 10 * 1000;

	/**
	 * 位置情報設定確認タイムアウト[ミリ秒]
	 */
	private static final long GOOGLE_API_CONFIGURATION_TIMEOUT = 30 * 1000;

	/**
	 * 位置情報取得タイムアウト[ミリ秒]
	 */
	private static final long LOCATION_UPDATE_TIMEOUT = 60 * 1000;

	/**
	 * ロギングタグ
	 */
	private static final String TAG = "dprofiler - lu";

	/**
	 * コンストラクタ
	 */
	private LocationUtil() {
	}

	/**
	 * Google Play サービスが有効か確認します。
	 * @param context コンテキスト
	 * @throws GoogleApiException Google Play サービスが有効でない場合にスローします。
	 */
	private static void verifyThrowGooglePlayServices(Context context) throws GoogleApiException {
		// Any result other than SUCCESS is turned into an exception whose message is the readable
		// error text for that code, so the connection step is reached only with usable Play
		// services.
		int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if(state != ConnectionResult.SUCCESS) {
			Log.e(TAG, "Google Play services is unavailable.");
			throw new GoogleApiException(GoogleApiAvailability.getInstance().getErrorString(state));
		} else {
			Log.d(TAG, "Google Play services is available.");
		}
	}

	/**
	 * 位置情報の設定に関する確認をします。
	 * <p>位置情報の設定が満たされない場合に、その設定を変更するインテントを起動させることも出来ます。</p>
	 * @param activity アクティビティ
	 * @param priority 探索精度。一般的にはLocationRequest.PRIORITY_BALANCED_POWER_ACCURACYを指定します。<br>
	 *            {@link LocationRequest#PRIORITY_HIGH_ACCURACY},
	 *            {@link LocationRequest#PRIORITY_LOW_POWER},
	 *            {@link LocationRequest#PRIORITY_NO_POWER},
	 *            {@link LocationRequest#PRIORITY_BALANCED_POWER_ACCURACY},
	 *            LocationRequest.PRIORITY_HIGH_ACCURACY以外は位置情報を利用することが困難な場合があります。
	 * @param resolutionForResult 設定を満たすアクティビティを起動する場合のコード
	 * @param resultStatusCodes コンテキストが有効にアクティビティを起動出来ない場合などに解決手段を利用出来ない、<br>
	 *                          または利用不可能・利用不許可などの結果ステータスを返す引数です。結果ステータスが設定されます。<br>
	 *                          {@link LocationSettingsStatusCodes}
	 *                          処理が成功した場合でも0が設定される場合があります。
	 * @throws GoogleApiException
	 */
	public static void confirmLocationSetting(final Activity activity
			, final int priority
			, final int resolutionForResult
			, final int[] resultStatusCodes) throws GoogleApiException {

		// サービスの使用可否を確認する。(無ければ例外)
		verifyThrowGooglePlayServices(activity);

		// Declared outside the try so the finally block can reach it; it stays null if
		// connectGoogleApi throws, and disconnectGoogleApi skips a null client.
		GoogleApiClient googleApiClient = null;
		try {
			googleApiClient = connectGoogleApi(activity, GOOGLE_API_CONNECTION_TIMEOUT);
			// connectGoogleApi returns only after onConnected, but the state is checked again
			// before any request is built on the client.
			if(! googleApiClient.isConnected()) {
				throw new GoogleApiException("GoogleApi is unconnected.");
			}

			// Google API接続後処理用ハンドラ
			final PostExceptionHandler handler = new PostExceptionHandler(
					Looper.getMainLooper()).setGoogleApiClient(googleApiClient);

			// 位置情報リクエスト
			final LocationRequest request = new LocationRequest();
			// The request asks for updates every 10000 ms and accepts them as often as every 5000
			// ms; together with the caller's priority this is the request whose required settings
			// are checked.
			request.setInterval(10000);
			request.setFastestInterval(5000);
			request.setPriority(priority);

			// 設定状態確認と修正を要求
			confirmAvailableLocationRequest(activity, googleApiClient, request, handler, GOOGLE_API_CONFIGURATION_TIMEOUT,
					resolutionForResult, resultStatusCodes);

		} catch (InterruptedException e) {
			// Interruption during the connection or settings wait is wrapped so callers deal with
			// a single exception type.
			throw new GoogleApiException(e);
		} finally {
			// Runs on success, timeout and error alike, so a client connected for this call is
			// disconnected before the method returns.
			disconnectGoogleApi(activity, googleApiClient);
		}
	}

	/**
	 * Google APIに接続を試みます。
	 * @param context コンテキスト
	 * @param timeout タイムアウト[ミリ秒]
	 * @return Google APIクライアント
	 * @throws GoogleApiException
	 * @throws InterruptedException 接続中にスレッドが中断された場合
	 */
	private static GoogleApiClient connectGoogleApi(Context context, final long timeout)
			throws GoogleApiException, InterruptedException {

		// The latch is released by whichever callback fires first; resVal stays -1 unless
		// onConnected ran, and resMsg carries the text used for the failure exception.
		final CountDownLatch connectionLatch = new CountDownLatch(1);
		final AtomicInteger resVal = new AtomicInteger(-1);
		final AtomicReference<String> resMsg = new AtomicReference<String>(null);

		// リスナー登録
		final GoogleApiClient.OnConnectionFailedListener connectionFailedListener
				= new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						Log.d(TAG, "Google Play services is connection failed. (" + result + ")");
						resVal.set(-1);
						// The ConnectionResult's string form becomes the message of the exception
						// thrown after the wait.
						resMsg.set(result.toString());
						connectionLatch.countDown();
					}
				};
		final GoogleApiClient.ConnectionCallbacks connectionCallbacks
				= new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						Log.d(TAG, "Google Play services is connected.");
						// 接続OK
						resVal.set(0);
						connectionLatch.countDown();
					}

					@Override
					public void onConnectionSuspended(int cause) {
						Log.d(TAG, "Google Play services is connection suspended. (" + cause + ")");
						// Every suspension cause counts as a failure; the cause only selects the
						// message text.
						switch(cause) {
						case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST :
							resVal.set(-1);
							resMsg.set("suspension cause informing you that a peer device connection was lost.");
							break;
						case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED :
							resVal.set(-1);
							resMsg.set("suspension cause informing that the service has been killed.");
							break;
						default:
							resVal.set(-1);
							resMsg.set("suspension cause informing.");
							break;
						}
						connectionLatch.countDown();
					}
				};
		// Only the location API is added, and both listeners are registered before connect() so no
		// callback can be missed.
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(connectionFailedListener)
				.addApi(LocationServices.API)
				.build();

		// 接続開始
		googleApiClient.connect();

		// リスナーからの通知待ち
		boolean success = connectionLatch.await(timeout, TimeUnit.MILLISECONDS);

		// On timeout the pending attempt is cancelled before throwing, because the caller never
		// receives this client and so cannot disconnect it.
		if(! success) {
			googleApiClient.disconnect();
			throw new GoogleApiException("connection timeout.");
		}
		// A released latch alone does not mean success: 0 is set only by onConnected, so a failure
		// or a suspension ends here with the recorded message.
		if(resVal.get() != 0) {
			throw new GoogleApiException(resMsg.get());
		}

		return googleApiClient;
	}

	/**
	 * Google APIを切断します。
	 * @param context コンテキスト
	 * @param googleApiClient 切断する接続
	 * @throws GoogleApiException
	 */
	private static void disconnectGoogleApi(Context context, GoogleApiClient googleApiClient)
			throws GoogleApiException {
		// Disconnects only a client that is still connected; a null client, left when the
		// connection step threw, is ignored.
		if(googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

	/**
	 * 指定された設定で位置情報の取得が可能かを調査します。<br>
	 * もし指定された設定と状態が満たされない場合にリゾーブ出来るインテントの起動を行います。
	 * @param context コンテキスト
	 * @param googleApiClient Google APIクライアント
	 * @param locationRequest 位置取得リクエスト
	 * @param handler
	 * @param timeout タイムアウト[ミリ秒]
	 * @param resultStatusCodes コンテキストが有効にアクティビティを起動出来ない場合などに解決手段を利用出来ない、
	 *                          または利用不可能・利用不許可などの結果ステータスを返す引数です。結果ステータスが設定されます。({@link LocationSettingsStatusCodes})。
	 *                          処理が成功した場合でも0が設定される場合があります。
	 * @return 指定された設定で取得可能な場合はtrue、それ以外はfalseです。
	 * @throws GoogleApiException
	 * @throws InterruptedException 問い合わせ中に中断された場合
	 */
	private static boolean confirmAvailableLocationRequest(
			final Context context
			, final GoogleApiClient googleApiClient
			, final LocationRequest locationRequest
			, final Handler handler, final long timeout
			, final Integer resolutionForResult
			, final int[] resultStatusCodes) throws GoogleApiException, InterruptedException {

		// Holding the context weakly keeps the pending callback from retaining the Activity; if it
		// has been collected by the time the result arrives, no resolution is started.
		final WeakReference<Context> weakContext = new WeakReference<Context>(context);
		final CountDownLatch latch = new CountDownLatch(1);
		// Only a SUCCESS status sets 0; every other status leaves -1, so the method returns true
		// only when the settings were reported as satisfied.
		final AtomicInteger resVal = new AtomicInteger(-1);
		final ResultCallback<LocationSettingsResult> callback
				= new ResultCallback<LocationSettingsResult>() {
					@Override
					public void onResult(LocationSettingsResult locationSettingsResult) {
						Status status = locationSettingsResult.getStatus();
						// The status code is stored for the caller before the switch, so it is
						// available for every outcome; a null or empty array is skipped.
						if(resultStatusCodes != null && resultStatusCodes.length >= 1) {
							resultStatusCodes[0] = status.getStatusCode();
						}
						switch (status.getStatusCode()) {
						case LocationSettingsStatusCodes.SUCCESS :
							resVal.set(0);
							break;
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED :
							resVal.set(-1);
							Log.d(TAG, "Location settings are not satisfied. (RESOLUTION_REQUIRED)");
							Context context = weakContext.get();
							// Resolution is attempted only when the context is still an Activity
							// and a request code was given. The Activity then receives the user's
							// choice under that request code in its activity result.
							if(context instanceof Activity) {
								if(resolutionForResult != null) {
									try {
										status.startResolutionForResult((Activity)context, resolutionForResult);
									} catch (IntentSender.SendIntentException e) {
										Log.e(TAG, "Location settings resolution could not be started.", e);
									}
								}
							}
							break;
						case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE :
							resVal.set(-1);
							Log.d(TAG, "Location settings are not satisfied. (SETTINGS_CHANGE_UNAVAILABLE)");
							break;
						default:
							resVal.set(-1);
							Log.d(TAG, "Location settings are not satisfied.");
							break;
						}
						// Released for every status, so once any result arrives the waiting thread
						// continues at once instead of running into the timeout.
						latch.countDown();
					}
				};

		// The settings query is issued on the handler's looper thread while the calling thread
		// blocks below, so the caller must not be that looper's thread or the posted work could
		// not run until the wait ended.
		handler.post(new Runnable() {
			@Override
			public void run() {
				LocationSettingsRequest locationSettingsRequest
						= new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
				Log.d(TAG, "request location setting.");
				LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest)
						.setResultCallback(callback);
			}
		});

		// A timeout throws instead of returning false, so false means a non-SUCCESS status was
		// actually received.
		boolean success = latch.await(timeout, TimeUnit.MILLISECONDS);
		if(! success) {
			throw new GoogleApiException("request setting timeout.");
		}

		return resVal.get() == 0;
	}

	/**
	 * 指定された設定で位置情報の取得が可能かを調査します。
	 * @param context コンテキスト
	 * @param googleApiClient Google APIクライアント
	 * @param locationRequest 位置取得リクエスト
	 * @param handler
	 * @param timeout タイムアウト[ミリ秒]
	 * @param resultStatusCodes コンテキストが有効にアクティビティを起動出来ない場合などに解決手段を利用出来ない、
	 *                          または利用不可能・利用不許可などの結果ステータスを返す引数です。結果ステータスが設定されます。({@link LocationSettingsStatusCodes})。
	 *                          処理が成功した場合でも0が設定される場合があります。
	 * @return 指定された設定で取得可能な場合はtrue、それ以外はfalseです。
	 * @throws GoogleApiException
	 * @throws InterruptedException 問い合わせ中に中断された場合
	 */
	private static boolean isAvailableLocationRequest(
			final Context context
			, final GoogleApiClient googleApiClient
			, final LocationRequest locationRequest
			, final Handler handler, final long timeout
			, final int[] resultStatusCodes) throws GoogleApiException, InterruptedException {

		// Passes no request code, so a RESOLUTION_REQUIRED status is reported through the array
		// but no resolution is ever started.
		return confirmAvailableLocationRequest(context, googleApiClient, locationRequest, handler, timeout, null, resultStatusCodes);
	}

	/**
	 * Google APIを使用して位置情報を取得します。
	 * @param context コンテキスト
	 * @param googleApiClient Google APIクライアント
	 * @param locationRequest 位置取得リクエスト
	 * @param handler
	 * @param timeout タイムアウト[ミリ秒]
	 * @return 位置情報
	 * @throws GoogleApiException
	 * @throws InterruptedException 取得中に中断された場合
	 */
	private static Location findLocation(
			final Context context
			, final GoogleApiClient googleApiClient
			, final LocationRequest locationRequest
			, final Handler handler, final long timeout) throws GoogleApiException, InterruptedException {

		// The first delivered location releases the latch; the listener stays registered until the
		// finally block removes it.
		final CountDownLatch locationLatch = new CountDownLatch(1);
		final AtomicReference<Location> resLocation = new AtomicReference<Location>();
		final LocationListener listener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						Log.d(TAG, "Google Play services is location changed. (" + location + ")");
						resLocation.set(location);
						locationLatch.countDown();
					}
				};
		// Updates are requested on the handler thread, the same thread where the listener is later
		// removed.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "request location update.");
				LocationServices.FusedLocationApi.requestLocationUpdates(
						googleApiClient, locationRequest, listener);
			}
		});
		try {
			// 位置情報更新の通知待ち
			boolean success = locationLatch.await(timeout, TimeUnit.MILLISECONDS);
			if(success) {
				return resLocation.get();
			} else {
				// On timeout the last known location, possibly null, is only placed in the
				// message; it is not returned as a result.
				throw new GoogleApiException("location update is timeout. lastLocation="
						+ LocationServices.FusedLocationApi.getLastLocation(googleApiClient));
			}
		} finally {
			// リスナー登録を解除
			try {
				// Removal runs in finally so the listener is unregistered whether a fix arrived,
				// the wait timed out or it was interrupted. The wait is bounded at 10000 ms, and a
				// failed removal is only logged, so it never replaces the result or the exception
				// already in flight.
				final CountDownLatch latch = new CountDownLatch(1);
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "remove location update.");
						LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, listener);
						latch.countDown();
					}
				});
				// リスナー登録解除終了まで待機
				boolean success = latch.await(10 * 1000, TimeUnit.MILLISECONDS);
				if(! success) {
					Log.d(TAG, "location update remove failed.");
				}
			} catch (InterruptedException e) {
				Log.d(TAG, "location update remove failed.", e);
			}
		}
	}

	/**
	 * 現在の位置情報を取得します。
	 * <p>
	 *     事前に{@link #confirmLocationSetting(Activity, int, int, int[])}を使用して
	 *     位置情報の設定を確認、更新しておくことを推奨します。<br>
	 *     本メソッドは位置情報の設定が満たされず解決が必要な状態の場合でも、設定を変更せずに
	 *     位置検索を行います。
	 * </p>
	 * @param context
	 * @param priority 探索精度<br>
	 *                 {@link LocationRequest#PRIORITY_HIGH_ACCURACY},
	 *                 {@link LocationRequest#PRIORITY_LOW_POWER},
	 *                 {@link LocationRequest#PRIORITY_NO_POWER},
	 *                 {@link LocationRequest#PRIORITY_BALANCED_POWER_ACCURACY},
	 *                 LocationRequest.PRIORITY_HIGH_ACCURACY以外は位置情報を利用することが困難な場合があります。
	 * @return 位置情報
	 * @throws GoogleApiException 位置情報の取得に失敗した場合にスローします。
	 */
	public static Location getCurrentLocation(Context context, final int priority) throws GoogleApiException {

		// サービスの使用可否を確認する。(無ければ例外)
		verifyThrowGooglePlayServices(context);

		GoogleApiClient googleApiClient = null;
		try {
			googleApiClient = connectGoogleApi(context, GOOGLE_API_CONNECTION_TIMEOUT);
			if(! googleApiClient.isConnected()) {
				throw new GoogleApiException("GoogleApi is unconnected.");
			}

			// メインスレッドで処理を実行するハンドラ
			final Handler handler = new Handler(Looper.getMainLooper());

			// 位置情報リクエスト
			final LocationRequest request = new LocationRequest();
			request.setInterval(10000);
			request.setFastestInterval(5000);
			request.setPriority(priority);

			// 位置取得可能確認
			int[] resultStatusCodes = new int[1];
			// resultStatusCodes[0] starts at 0 and is overwritten by the settings callback; if the
			// check times out the call throws before the value is read.
			boolean availableLocationRequest = isAvailableLocationRequest(context, googleApiClient, request, handler, GOOGLE_API_CONFIGURATION_TIMEOUT,
					resultStatusCodes);
			if(! availableLocationRequest) {
				// RESOLUTION_REQUIRED means the settings could be fixed by the user, so the search
				// proceeds without prompting. Any other failing code, for example
				// SETTINGS_CHANGE_UNAVAILABLE, aborts with the code placed in the message.
				if(resultStatusCodes[0] == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
					Log.d(TAG, "This setting is not recommended. Forcibly search location.");
				} else {
					throw new GoogleApiException(
							"not configured is location setting. ["
							+ resultStatusCodes[0] +"]");
				}
			}

			// 位置情報取得
			return findLocation(context, googleApiClient,
					request, handler, LOCATION_UPDATE_TIMEOUT);

		} catch (InterruptedException e) {
			// Interruption while waiting for the connection, the settings check or a location fix
			// is wrapped, so callers see only GoogleApiException.
			throw new GoogleApiException(e);
		} finally {
			disconnectGoogleApi(context, googleApiClient);
		}
	}
}
