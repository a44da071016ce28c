/*
 * Ad SDK client. The static init stores the application context, runs the root check and reads an
 * optional server address from the manifest meta-data; resolveUrl then redirects request URLs to
 * that address. Each instance pairs an AdcAppInfo with an AdLoader built on itself. fetchAds loads
 * ads of the type chosen in its DisplaySettings and keeps the result for getAds.
 */
package net.talterel.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.talterel.sdk.app.AdcAppInfo;
import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.exception.AdcSecurityException;
import net.talterel.sdk.model.AdcAdData;
import net.talterel.sdk.request.AdLoader;
import net.talterel.sdk.task.ImpressionTask;
import net.talterel.sdk.util.DeviceHelper;
import net.talterel.sdk.util.Logger;

/**
 * 広告SDKのクライアント.
 * <p>
 * {@link #init(Context)} でSDKを初期化してから生成し、{@link #fetchAds()} で広告一覧を取得します。
 * 取得時に成果(コンバージョン)データの送信も行います。
 * </p>
 */
public final class TalterelClient implements AdFetcher {

	/** 広告の種類 */
	public static enum AdType {
		ADC_BRT_LIST, // 一覧
		ADC_BRT_BANNER, // バナー
		ADC_BRT_RECTANGLE_BANNER, // レクタングルバナー
		ADC_BRT_LANDING_PAGE // ランディングページ
	}

	/** 表示設定 */
	public static final class DisplaySettings {
		/**
		 * Lists are requested unless the caller changes this before calling fetchAds.
		 */
		private AdType adType = AdType.ADC_BRT_LIST;

		public AdType getAdType() {
			return adType;
		}

		public void setAdType(AdType adType) {
			this.adType = adType;
		}
	}

	/** 広告サーバのアドレス (スキーム+ホスト[:ポート])。null のときはSDKの既定のサーバ */
	private static String serverUrl;

	private final AdcAppInfo config;
	private final DisplaySettings displaySettings = new DisplaySettings();
	private final AdLoader loader;
	private String wallImpUrl;
	private ArrayList<AdcAdData> ads = new ArrayList<AdcAdData>();

	/**
	 * SDKを初期化します.
	 *
	 * @throws AdcSecurityException rootedデバイスの場合
	 */
	public static void init(Context context) throws AdcSecurityException {
		DeviceHelper.setContext(context.getApplicationContext());
		// The root check runs before the meta-data is read, so on a rooted device init throws and
		// no server address is set.
		DeviceHelper.checkRootPackages();
		try {
			// 広告サーバのアドレスはマニフェストの meta-data ADC_SERVER_URL (設定) から
			android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					android.content.pm.PackageManager.GET_META_DATA).metaData;
			// A missing meta-data entry leaves serverUrl unchanged, so an address set earlier
			// through setServerUrl stays in place.
			if (meta != null && meta.getString("ADC_SERVER_URL") != null) {
				setServerUrl(meta.getString("ADC_SERVER_URL"));
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			Logger.logError("ADC_SERVER_URL not read. ", e);
		}
	}

	/**
	 * 広告サーバのアドレスを設定します.
	 */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/**
	 * SDKのURLを設定されたサーバのアドレスに向けます.
	 */
	public static String resolveUrl(String url) {
		if (serverUrl == null || url == null) {
			return url;
		}
		// Only the path and query of url are kept. For example, a URL with path "/ad/list" and
		// query "a=1" becomes serverUrl + "/ad/list?a=1". A malformed url makes URI.create throw
		// IllegalArgumentException.
		URI uri = URI.create(url);
		StringBuilder sb = new StringBuilder(serverUrl);
		sb.append(uri.getRawPath());
		if (uri.getRawQuery() != null) {
			sb.append('?').append(uri.getRawQuery());
		}
		return sb.toString();
	}

	public TalterelClient() {
		this(new AdcAppInfo(DeviceHelper.getContext().getPackageName(), ""));
	}

	public TalterelClient(AdcAppInfo config) {
		this.config = config;
		// config is assigned before the loader is built with this, so the loader can already read
		// it.
		this.loader = new AdLoader(this);
	}

	/**
	 * 広告一覧を取得します.
	 *
	 * @throws AdcSecurityException rootedデバイスの場合
	 */
	public List<AdcAdData> fetchAds() throws AdcSecurityException {
		// The root check runs again on every fetch, not only in init.
		DeviceHelper.checkRootPackages();
		// The ad type is copied to the loader on every fetch, so a change to DisplaySettings takes
		// effect on the next call.
		loader.setAdType(displaySettings.getAdType());
		ads = loader.loadAds();
		Logger.logDebug("fetchAds count:" + ads.size());
		return ads;
	}

	/**
	 * 広告の表示(インプレッション)を送信します.
	 */
	public void sendImpression(AdcAdData ad) {
		new ImpressionTask(this).execute(ad);
	}

	public AdcAppInfo getConfig() {
		return config;
	}

	public AdcAppInfo getAppInfo() {
		return config;
	}

	public DisplaySettings getDisplaySettings() {
		return displaySettings;
	}

	public String getWallImpUrl() {
		return wallImpUrl;
	}

	public void setWallImpUrl(String wallImpUrl) {
		this.wallImpUrl = wallImpUrl;
	}

	public ArrayList<AdcAdData> getAds() {
		// An empty list until fetchAds is called; after that, the list from the last fetch itself.
		return ads;
	}
}
