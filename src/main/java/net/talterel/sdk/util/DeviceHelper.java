/*
 * Gives the SDK static access to device and app data through a Context stored once by setContext,
 * and many methods throw AdcContextNullPointerException when none is set. Device identity comes
 * from loadOrCreateDeviceId. It reads a saved random UUID from app-private Properties, then from a
 * file on external storage, and creates and saves one when neither exists. It caches the MD5 of
 * that UUID in the static deviceId, which getEncodedDeviceId, getEncryptedDeviceId and
 * buildSignature all build on. fetchAdvertisingId fills the advertising id statics, directly off
 * the main thread or through AdvertisingIdTask. Other helpers check installed packages for root
 * tools, delivery and ad targeting, and rebuild URLs with an added query parameter.
 */
package net.talterel.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.ResolveInfo.DisplayNameComparator;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.talterel.sdk.AdFetcher;
import net.talterel.sdk.app.AdcAppInfo;
import net.talterel.sdk.exception.AdcContextNullPointerException;
import net.talterel.sdk.exception.AdcSecurityException;
import net.talterel.sdk.exception.AdcXMLRequestErrorExcepsion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * デバイス向けヘルパークラス.<br>
 */
public final class DeviceHelper implements AdFetcher {
	/**
	 * Shared by every method that reads packages, files or system services; setContext must run
	 * before any of them.
	 */
	private static Context context;
	/**
	 * Empty means not yet loaded. After the first loadOrCreateDeviceId it holds a non-empty id, so
	 * storage is read at most once per process.
	 */
	private static String deviceId = "";
	/**
	 * MD5 of the advertising id. It is set only when limit-ad-tracking is off, and stays null
	 * until then.
	 */
	private static String advertisingIdHash;
	private static String advertisingId;

	/**
	 * Stores the Context in the shared static with no copy or check, so a later call replaces it
	 * for every caller.
	 */
	public static void setContext(Context context) {
		DeviceHelper.context = context;
		
	}

	public static Context getContext() {
		return context;
	}
	
	/**
	 * Fills the four placeholders in order with OS release, model, device name and locale
	 * language. For example, release "9", model "X", device "y" and language "ja" give the fixed
	 * prefix followed by "9/X/y/ja/".
	 */
	public static String getUserAgent() {
		if (DeviceHelper.context == null) {
			throw new AdcContextNullPointerException();
		}
		
		String localeLang = context.getResources().getConfiguration().locale.getLanguage();
		MessageFormat messageFormat = new MessageFormat("8CHK.A/Android/7.0.0/{0}/{1}/{2}/{3}/");
		String userAgent = messageFormat.format(new String[] {
			Build.VERSION.RELEASE,
			Build.MODEL,
			Build.DEVICE,
			localeLang,
		});
		
		return userAgent;
	}
	
	/**
	 * Reads manifest meta-data under "ADC_MEDIA_SITE_ID" plus the key suffix, so several app
	 * configurations can sit side by side in one manifest. A suffix "_2" reads
	 * "ADC_MEDIA_SITE_ID_2". Returns null only when the app's own package lookup fails.
	 */
	public static String getAppMediaId(AdcAppInfo adcAppInfo) {
		if (DeviceHelper.context == null) {
			throw new AdcContextNullPointerException();
		}
		
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			Logger.logError("getAppMediaId[" + adcAppInfo.getKeySuffix() + "] faild. ", e);
			return null;
		}
		StringBuffer key = new StringBuffer("ADC_MEDIA_SITE_ID");
		key.append(adcAppInfo.getKeySuffix());

		Logger.logVerbose("mediaId:" + key.toString());
		// toString is used because numeric manifest meta-data is stored in the Bundle as an
		// Integer, not a String.
		return ai.metaData.get(key.toString()).toString();
	}
	
	
	/**
	 * Same lookup as getAppMediaId, but under "ADC_MEDIA_SITE_KEY" plus the suffix.
	 */
	public static String getAppMediaKey(AdcAppInfo adcAppInfo) {
		if (DeviceHelper.context == null) {
			throw new AdcContextNullPointerException();
		}
		
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			Logger.logError("getAppMediaKey[" + adcAppInfo.getKeySuffix() + "] faild. ", e);
			return null;
		}

		StringBuffer key = new StringBuffer("ADC_MEDIA_SITE_KEY");
		key.append(adcAppInfo.getKeySuffix());

		Logger.logVerbose("mediaKey:" + key.toString());
		return ai.metaData.get(key.toString()).toString();
	}
	
	/**
	 * 内定リストの表示件数の獲得.<br>
	 * 
	 * @return リストの表示件数
	 */
	public static int getAppListCount(AdcAppInfo adcAppInfo) {
		if (DeviceHelper.context == null) {
			throw new AdcContextNullPointerException();
		}
		
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			Logger.logError("getAppListCount[" + adcAppInfo.getKeySuffix() + "] faild. ", e);
			// When the package lookup fails, the list count falls back to 5.
			return 5;
		}

		StringBuffer key = new StringBuffer("ADC_LIST_COUNT");
		key.append(adcAppInfo.getKeySuffix());

		Logger.logVerbose("LIST_COUNT:" + key.toString());
		// Parses the meta-data text as a decimal integer, so "10" gives 10. Non-numeric text
		// throws NumberFormatException.
		return new Integer(ai.metaData.get(key.toString()).toString());
	}

	/**
	 * コンバージョンタイマーの間隔を取得する.<br>
	 * 
	 * @return 間隔(メタデータが取得できない場合は60)
	 */
	public static int getConversionTimerInterval() {
		if (DeviceHelper.context == null) {
			throw new AdcContextNullPointerException();
		}

		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			Logger.logError("getConversionTimterInterval faild. ", e);
			return 60;
		}

		// This key has no suffix, so every app configuration shares it. A missing Bundle and a
		// missing key both give the same 60 as a failed lookup.
		Object interval = (ai.metaData == null) ? null : ai.metaData.get("ADC_CONVERSION_TIMER_INTERVAL");
		if (interval == null) {
			return 60;
		}
		return new Integer(interval.toString());
	}
	
	/**
	 * インストール済みリストを表示するか否かの設定を獲得.<br>
	 * 
	 * @return true:表示する false:表示しない
	 */
	public static boolean isUseInstalledListItem(AdcAppInfo adcAppInfo) {
		if (DeviceHelper.context == null) {
			throw new AdcContextNullPointerException();
		}
		
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			Logger.logError("useInstalledListItem[" + adcAppInfo.getKeySuffix() + "] faild. ", e);
			return false;
		}

		StringBuffer key = new StringBuffer("ADC_USE_INSTALLED_LIST_ITEM");
		key.append(adcAppInfo.getKeySuffix());

		Logger.logVerbose("USE_INSTALLED_LIST_ITEM:" + key.toString());
		// Boolean(String) is true only for "true" in any case. Any other text, including "1" or
		// "yes", gives false.
		return new Boolean(ai.metaData.get(key.toString()).toString());
	}

	/**
	 * Base64でエンコードしたデバイスIDを返します.<br>
	 * 
	 * @return エンコード済みのデバイスID
	 */
	public static synchronized String getEncodedDeviceId() {
		// Static synchronized like the other id methods, so they all lock on the class and
		// concurrent first calls create only one id.
		String deviceId = loadOrCreateDeviceId();
		Logger.logVerbose("after:" + Base64Encoder.encode(deviceId.getBytes()));
		return Base64Encoder.encode(deviceId.getBytes());
	}

	/**
	 * デバイスIDを読み込むか生成して返します.<br>
	 * 
	 * 既にIDが保存されている場合、それを読み込みます。<br>
	 * 保存されていない場合、UUIDを生成して保存します。<br>
	 */
	private static synchronized String loadOrCreateDeviceId() {
		// Fast path once the id is cached in memory.
		if(deviceId != null && deviceId.length() > 0) {
			Logger.logVerbose("deviceID: " + deviceId);
			return deviceId;
		}

		// Returns the MD5 of a stored raw UUID, or an empty string when nothing is stored.
		String uid = loadRandomDeviceId();

		if (StringUtil.isEmpty(uid)) {
			uid = UUID.randomUUID().toString();
			Logger.logVerbose("UID is UUID[CREATE]: " + uid);

			// The raw UUID is saved before hashing. loadRandomDeviceId hashes what it reads, so
			// the next launch produces the same hashed id as this one.
			saveRandomDeviceId(uid);
			// If MD5 is unavailable, uid stays the raw UUID. Any other exception is rethrown
			// unchanged.
			try {
				uid = Crypto.md5(uid);
			} catch (Exception e) {
				// NoSuchAlgorithmException 以外はそのまま送出する
				if (!(e instanceof NoSuchAlgorithmException)) {
					throw e;
				}
				Logger.logVerbose("UUID md5 error.");
			}
		} else {
			Logger.logVerbose("UID is UUID[GET]: " + uid);
		}
		// Caches the result so later calls skip storage.
		deviceId = uid;
		Logger.logVerbose("deviceID: " + deviceId);

		return deviceId;
	}

	/**
	 * ランダムに生成したデバイスIDの保存.<br>
	 * パッケージ内ストレージのPropertiesと<br>
	 * 外部ストレージのファイルに保存します.<br>
	 * 
	 * @param deviceId
	 *            保存するデバイスID
	 */
	private static synchronized void saveRandomDeviceId(String deviceId) {
        // Null or empty ids are never written.
        if (deviceId == null || deviceId.length() <= 0) {
            return;
        }

        FileOutputStream file = null;
        try {
            //Propertiesで保存
        	Properties props = new Properties();
            props.setProperty("random_device_id", deviceId);
            // Private file in internal storage, rewritten in full each time, holding the id under
            // the property "random_device_id".
            file = context.openFileOutput("__TALTEREL_RANDOM_DEVICE_ID__", Context.MODE_PRIVATE);
            props.store(file, "Random Device ID");
        } catch (FileNotFoundException e) {
        	Logger.logWarning("saveRandomDeviceId failed. file '__TALTEREL_RANDOM_DEVICE_ID__' not found.");
        } catch (IOException e) {
        	Logger.logError("saveRandomDeviceId failed. " + e.getMessage());
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
        }

        // A second copy goes to a plain UTF-8 file at the root of external storage, with no
        // property key. Any failure here is only logged, so the internal copy above still stands.
        try {
        	Logger.logDebug("write getExternalStorageDirectory start");

        	// 外部領域保存のパス
        	String path = Environment.getExternalStorageDirectory() + "/__TALTEREL_RANDOM_DEVICE_ID__";
        	File file2 = new File(path);
        	// Creates the storage root if it is missing; the result of mkdir is not checked.
        	file2.getParentFile().mkdir();
        	// false means the file is truncated rather than appended to.
        	FileOutputStream stream = new FileOutputStream(file2, false);
        	try {
        		OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
        		BufferedWriter bufferedWriter = new BufferedWriter(writer);
        		bufferedWriter.write(deviceId);
        		bufferedWriter.flush();
        		bufferedWriter.close();
        	} finally {
        		stream.close();
        	}
        	Logger.logDebug("write getExternalStorageDirectory:" + deviceId);
        } catch (Exception e) {
        	Logger.logError("write getExternalStorageDirectory:" + e);
        }

        Logger.logVerbose("save: random_device_id:" + deviceId);
    }


	/**
	 * ランダムに生成したデバイスIDの読み込み.<br>
	 * パッケージ内ストレージに保存されたProperitesから読み込み、<br>
	 * 取得できない場合は外部ストレージのファイルから読み込みます.<br>
	 * 
	 * @return ランダムに生成したデバイスID(MD5ハッシュ)
	 */
	private static synchronized String loadRandomDeviceId() {
        // Starts empty, so a missing file and a missing property both lead to the external-storage
        // fallback below.
        String uid = "";
        FileInputStream file = null;
        try {
        	Properties props  = new Properties();
        	file = context.openFileInput("__TALTEREL_RANDOM_DEVICE_ID__");
        	props.load(file);
        	// Defaults to empty when the property is absent.
        	uid = props.getProperty("random_device_id", "");
        	Logger.logDebug("loadRandomDeviceId Properties start:" + uid);
        } catch (FileNotFoundException e) {
        	Logger.logVerbose("loadRandomDeviceId failed. file '__TALTEREL_RANDOM_DEVICE_ID__' not found.");
        } catch (IOException e) {
        	Logger.logError("loadRandomDeviceId failed. " + e.getMessage());
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
        }

        try {
        	// 外部領域保存のパス
        	if (StringUtil.isEmpty(uid)) {
        		Logger.logDebug("load getExternalStorageDirectory start");
        		File path = Environment.getExternalStorageDirectory();
        		String filePath = path.getPath() + "/" + "__TALTEREL_RANDOM_DEVICE_ID__";
        		File file2 = new File(filePath);
        		FileInputStream stream = new FileInputStream(file2);
        		StringBuilder sb = new StringBuilder();
        		try {
        			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        			BufferedReader bufferedReader = new BufferedReader(reader);
        			String line;
        			// Lines are joined without separators, so a single-line file yields the id
        			// exactly as written.
        			while ((line = bufferedReader.readLine()) != null) {
        				sb.append(line);
        			}
        			bufferedReader.close();
        			reader.close();
        		} finally {
        			stream.close();
        		}
        		uid = sb.toString();
        		Logger.logDebug("load getExternalStorageDirectory:" + uid);
        	}
        } catch (FileNotFoundException e) {
        	Logger.logError("read getExternalStorageDirectory:" + e);
        } catch (IOException e) {
        	Logger.logError("read getExternalStorageDirectory:" + e);
        }

		if (uid == null) {
			uid = "";
		}

		Logger.logVerbose("load1: random_device_id:" + uid);
		// Only a non-empty value is hashed. An empty return tells loadOrCreateDeviceId to create a
		// new id.
		if (!StringUtil.isEmpty(uid)) {
			try {
				uid = Crypto.md5(uid);
			} catch (Exception e) {
				// NoSuchAlgorithmException 以外はそのまま送出する
				if (!(e instanceof NoSuchAlgorithmException)) {
					throw e;
				}
				Logger.logVerbose("md5 error");
			}
			Logger.logVerbose("load2 after: random_device_id:" + uid);
		}

		return uid;
	}

	/**
	 * 最初と同様の ランダムで生成したデバイスIDを暗号化した状態で返却します.<br>
	 * 
	 * @return 暗号化された識別子
	 */
	public static synchronized String getEncryptedDeviceId() {
		// Base64-encodes the cached id and passes it to Crypto.encryptUid. Returns "" for an empty
		// id and null when encryption throws GeneralSecurityException.
		String deviceId = loadOrCreateDeviceId();
		if (deviceId.length() <= 0) {
			return "";
		}

		String encryptedId = null;
		try {
			encryptedId = Crypto.encryptUid(Base64Encoder.encode(deviceId.getBytes()));
		} catch (GeneralSecurityException e) {
			Logger.logError("getDeviceId failed. " + e.getMessage());

		}

		return encryptedId;
	}

	/**
	 * 署名(sig)を作成する.<br>
	 * 
	 * @return 署名
	 */
	public static String buildSignature(String requestVersion, AdcAppInfo adcAppInfo) {
		// Joins a fixed prefix, media id, request version, encoded id, encrypted id, media key and
		// a fixed suffix, in that order, then takes the MD5. Any change to the order or the parts
		// changes every signature. A null part is appended as the text "null".
		StringBuffer baseBuffer = new StringBuffer();
		baseBuffer.append("<SIGNATURE_SALT_PREFIX>");
		baseBuffer.append(DeviceHelper.getAppMediaId(adcAppInfo));
		baseBuffer.append(requestVersion);
		baseBuffer.append(DeviceHelper.getEncodedDeviceId());
		baseBuffer.append(DeviceHelper.getEncryptedDeviceId());
		baseBuffer.append(DeviceHelper.getAppMediaKey(adcAppInfo));
		baseBuffer.append("<SIGNATURE_SALT_SUFFIX>");

		return Crypto.md5(baseBuffer.toString());
	}

	/**
	 * アプリケーションがインストールされているか確認します.<br>
	 * 
	 * @param packageName アプリケーションのパッケージ名
	 * @return true:インストール済み false:未インストール
	 */
	public static boolean isPackageInstalled(String packageName) {
		// Flag 0 asks for no extra data. A NameNotFoundException is the only "not installed"
		// signal.
		if (DeviceHelper.context == null) {
			throw new AdcContextNullPointerException();
		}
		PackageManager pm = context.getPackageManager();
		try {
			pm.getApplicationInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * ネットワーク接続の確認を行います.<br>
	 * 
	 * @return true:接続 false:未接続
	 */
	public static boolean isNetworkConnected() {
		
		// Looks only at the active network: no service or no active network gives false.
		ConnectivityManager cm = (ConnectivityManager) DeviceHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return (info.isConnected());
	}

	/**
	 * URlに新しくパラメータを追加します.<br>
	 * 
	 * @param url 元のURL
	 * @param key 追加するKeyの名前
	 * @param value 追加する値
	 * @return パラメータを追加したURL
	 */
	public static String addUrlParam(String url, String key, String value) {
		// A null value returns the URL unchanged, and so does a malformed URL below.
		if (value == null) {
			return url;
		}

		MessageFormat mf = new MessageFormat("{0}://{1}{2}{3}");
		URL baseUrl;
		try {
			baseUrl = new URL(url);
		} catch (MalformedURLException e) {
			Logger.logError("addUrlParam error:", e);
			return url;
		}

		String generateUrl;
		if (baseUrl.getPort() == -1) {
			generateUrl = mf.format(new String[] {
					baseUrl.getProtocol(),
					baseUrl.getHost(),
					"",
					baseUrl.getPath(),
			});

		} else {
			generateUrl = mf.format(new String[] {
					baseUrl.getProtocol(),
					baseUrl.getHost(),
					":" + new Integer(baseUrl.getPort()).toString(),
					baseUrl.getPath(),
			});
		}

		StringBuffer buf = new StringBuffer(generateUrl);

		String query = baseUrl.getQuery();
		if (!StringUtil.isEmpty(query)) {
			// A LinkedHashMap keeps the original parameter order. With limit -1, "a=" splits to
			// "a" and "" instead of dropping the empty part, and a bare "a" also maps to "".
			String[] seg = query.split("&");
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (int i = 0; i < seg.length; i++) {
				String[] arg = seg[i].split("=", -1);
				params.put(arg[0], (arg.length > 1) ? arg[1] : "");
			}
			// An existing key keeps its position but gets the new value. Existing values are
			// copied as they are, without encoding again.
			params.put(key, URLEncoder.encode(value));

			MessageFormat mf2 = new MessageFormat("{0}{1}={2}");
			Iterator<Entry<String, String>> itr = params.entrySet().iterator();
			StringBuffer sb = new StringBuffer();
			while (itr.hasNext()) {
				Entry<String, String> entry = itr.next();
				if (StringUtil.isEmpty(sb.toString())) {
					sb.append(mf2.format(new String[] {
							"?",
							entry.getKey(),
							entry.getValue(),
					}));
				} else {
					sb.append(mf2.format(new String[] {
							"&",
							entry.getKey(),
							entry.getValue(),
					}));
				}
			}

			buf.append(sb.toString());

		} else {
			// With no query, the single parameter is added as "?key=value".
			MessageFormat mf2 = new MessageFormat("?{0}={1}");
			buf.append(mf2.format(new String[] { key, URLEncoder.encode(value) }));
		}

		return buf.toString();
	}
	
	/**
	 * rootedデバイスかの確認をします.<br>
	 * rootが許可されているアプリがインストールされているかをチェックします
	 * 
	 * @throws AdcSecurityException 該当するアプリを検出した場合
	 */
	public static void checkRootPackages() throws AdcSecurityException {
		// Throws on the first listed package found installed. It needs a Context, because it calls
		// isPackageInstalled.
		for (int i = 0; i < rootPackages.length; i++) {
			String pkg = rootPackages[i];
			Logger.logVerbose("check root package:" + pkg);
			if (DeviceHelper.isPackageInstalled(pkg)) {
				throw new AdcSecurityException("talterel security error.");
			}
		}
	}

	/**
	 * きちんと配信されているかの確認をします.<br>
	 * 
	 * @return true:検出した、またはパッケージ名が空 false:ない
	 */
	public static boolean isDelivered(String storePackageName) {
		// An empty store package name counts as delivered.
		if (StringUtil.isEmpty(storePackageName)) {
			return true;
		}
		Logger.logVerbose("check deliverred:" + storePackageName);
		// At the verbose log level, lists every activity that answers ACTION_MAIN, sorted by
		// label, for logging only. The result does not depend on it.
		if (LOG_LEVEL == Logger.LogLevel.VERBOSE.getValue()) {
			PackageManager pm = context.getPackageManager();

			// アプリケーション一覧取得
			Intent appsFilter = new Intent(Intent.ACTION_MAIN);
			List<ResolveInfo> applicationInfos = pm.queryIntentActivities(appsFilter, 0);

			// アプリケーション一覧をソートする
			Collections.sort(applicationInfos, new DisplayNameComparator(pm));

			// 表示
			for (ResolveInfo resolveInfo : applicationInfos) {
				Logger.logVerbose("appName:" + resolveInfo.loadLabel(pm).toString() + ":package:"
						+ resolveInfo.activityInfo.packageName + ":storePackageName:" + storePackageName);
			}
		}
		// インストールされているかのチェック
		if (DeviceHelper.isPackageInstalled(storePackageName)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mainスレッドからの呼び出しか判定する
	 *
	 * @return boolean
	 */
	public static boolean isMainThread() {
		// Compares the calling thread with the main Looper's thread, so it needs a Context.
		return Thread.currentThread().equals(DeviceHelper.getContext().getMainLooper().getThread());
	}

	/**
	 * 広告ID取得（スレッド内である広告ID取得）.<br>
	 *
	 * @return String
	 */
	public static String fetchAdvertisingId() {
		// On the main thread, starts AdvertisingIdTask and returns whatever hash is cached at that
		// moment, which is null on the first call. Off the main thread, it queries Play services
		// synchronously. With limit-ad-tracking on, the fields are left alone and the earlier hash
		// is returned.
		Logger.logVerbose("getIDFA start." + DeviceHelper.isMainThread());
		if (DeviceHelper.isMainThread()) {
			Logger.logVerbose("UIスレッドからの呼び出し");
			// The thread is not joined, so the fields fill in later.
			Thread thread = new Thread(new AdvertisingIdTask());
			thread.start();
		} else {
		    // メインスレッド以外からの呼び出し
			Logger.logVerbose("別スレッドからの呼び出し");
			try {
				AdvertisingIdClient.Info adInfo =  AdvertisingIdClient.getAdvertisingIdInfo(DeviceHelper.getContext());
				if (!adInfo.isLimitAdTrackingEnabled()) {
					Logger.logVerbose("AdvertisingId Nomain:" + adInfo.getId());
					// Stores the hash before the raw id. A failure in md5 leaves both fields at
					// their earlier values.
					DeviceHelper.advertisingIdHash = Crypto.md5(adInfo.getId());
					DeviceHelper.advertisingId = adInfo.getId();
				}
		    } catch (GooglePlayServicesRepairableException e) {
		    	Logger.logDebug(e.toString());
		    	return null;
		    } catch (IOException e) {
		    	Logger.logDebug(e.toString());
		    	return null;
			} catch (IllegalStateException e) {
				Logger.logDebug(e.toString());
				return null;
		    } catch (GooglePlayServicesNotAvailableException e) {
		    	Logger.logDebug(e.toString());
		    	return null;
			} catch (Exception e) {
				// NoSuchAlgorithmException 以外はそのまま送出する
				if (!(e instanceof NoSuchAlgorithmException)) {
					// Exceptions other than NoSuchAlgorithmException are rethrown. That one, like
					// the Play services and I/O errors above, returns null without clearing cached
					// fields.
					throw e;
				}
				Logger.logDebug(e.toString());
				return null;
			}
		}
		return DeviceHelper.advertisingIdHash;
	}

	/**
	 * Returns the raw id captured by fetchAdvertisingId or AdvertisingIdTask; null until one of
	 * them succeeds.
	 */
	public static String getAdvertisingId() {
		return advertisingId;
	}

	public static Point getScreenSize() {
		// The Point starts at (0,0). Above API 13 the display fills it via getSize; otherwise the
		// older width and height getters build a new Point.
		WindowManager wm = (WindowManager)DeviceHelper.context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point(0, 0);
		Display disp = wm.getDefaultDisplay();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			disp.getSize(point);
			Logger.logVerbose("API Level 14以降:x:" + point.x + ",y:" + point.y);
		} else {
			point = new Point(disp.getWidth(), disp.getHeight());
			Logger.logVerbose("API Level 13まで:x:" + point.x + ",y:" + point.y);
		}

		return point;
	}


	/**
	 * AppSearcherに指定されているアプリケーションがインストールされているか否か.<br>
	 *
	 * @param adArticle 広告情報
	 * @return true:条件を満たす false:条件を満たさない
	 */
	public static boolean checkPackageTargeting(JSONObject adArticle)
		throws InvalidKeyException
		, NoSuchAlgorithmException
		, BadPaddingException
		, IllegalBlockSizeException
		, NoSuchPaddingException
		, AdcXMLRequestErrorExcepsion, JSONException {

		// An article without "app_target" has no package targeting and always passes.
		if(!adArticle.has("app_target")){
			Logger.logVerbose("app_target なし:[" + adArticle.getString("article_id") + "]");
			return true;
		}

		boolean isAnd;
		// 広告要素取得
		try {
			JSONObject appSearcher = adArticle.getJSONObject("app_target");
			// Type 1 means OR; any other value, or a missing type through JSONException, is
			// handled as AND or as an error.
			isAnd = (appSearcher.getInt("type") == 1)
					? false : true;
			// "app_searcher" is an array of groups, each an array of encrypted package names. A
			// group counts as installed when any one name in it is installed, and the inner loop
			// stops at that name.
			JSONArray patterns = appSearcher.getJSONArray("app_searcher");
			for (int i = 0; i < patterns.length(); i++) {
				JSONArray packages = patterns.getJSONArray(i);
				Logger.logVerbose("-----------------");

				boolean isInstalledPackage = false;
				for(int j = 0; j < packages.length(); j++) {
					String encPackageName = packages.getString(j);
					String packageName = Crypto.decryptWebUid(encPackageName);
					Logger.logVerbose("encPackageName:[" + encPackageName + "]");
					Logger.logVerbose("packageName:[" + packageName + "]");
					isInstalledPackage = isPackageInstalled(packageName);
					if(isInstalledPackage) {
						Logger.logVerbose(packageName + "はインストール済み");
						break;
					} else {
						Logger.logVerbose(packageName + "は未インストール");
					}
				}
				// Or条件で一つでも存在していたらインストール済みとする
				if(isInstalledPackage && isAnd == false) {
					Logger.logVerbose("OR条件でインストール済み:[" + adArticle.getString("article_id")
							+ "][" + adArticle.optString("app_searcher"));
					return true;
				}
				// And条件で一つ存在しなかったら未インストールとする
				if(!isInstalledPackage && isAnd) {
					Logger.logVerbose("And条件で未インストール:[" + adArticle.getString("article_id")
							+ "][" + adArticle.optString("app_searcher"));
					return false;
				}
			}
		} catch (JSONException e){
			// JSON errors inside the targeting block are rethrown as AdcXMLRequestErrorExcepsion.
			// The article_id lookups outside it can still throw JSONException directly.
			Logger.logError("checkPackageTargeting exception", e);
			throw new AdcXMLRequestErrorExcepsion(e);
		}

		// After the loop, OR means no group was installed, so it returns false. AND means every
		// group was installed, so it returns true. An empty group list gives false for OR and true
		// for AND.
		if(!isAnd) {
			Logger.logVerbose("OR 条件で未インストール:[" + adArticle.getString("article_id")
					+ "][" + adArticle.optString("app_searcher"));
			return false;
		}
		Logger.logVerbose("And条件でインストール済み:[" + adArticle.getString("article_id")
				+ "][" + adArticle.optString("app_searcher"));
		return true;
	}

	/**
	 * Packages checked in this order by checkRootPackages. Finding any one of them installed makes
	 * it throw.
	 */
	private static String[] rootPackages = {
		"com.noshufou.android.su",
		"android.tether",
		"com.keramidas.TitaniumBackup",
		"com.koushikdutta.rommanager.license",
		"net.szym.barnacle",
		"com.z4mod.z4root",
	};

	/**
	 * Returns "" when the app's own package lookup fails, otherwise the versionName from the
	 * manifest.
	 */
	public static String getVersionName() {
		if (DeviceHelper.context == null) {
			throw new AdcContextNullPointerException();
		}

		PackageManager pm = context.getPackageManager();
		String version = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			Logger.logError("getVersionName faild. ", e);
		}

		return version;
	}

	/**
	 * Background form of the advertising id query. It catches every exception and only logs, so a
	 * failure leaves both fields unchanged.
	 */
	static final class AdvertisingIdTask implements Runnable {
		@Override
		public void run() {
		    try {
				AdvertisingIdClient.Info adInfo =  AdvertisingIdClient.getAdvertisingIdInfo(DeviceHelper.getContext());

				if (!adInfo.isLimitAdTrackingEnabled()) {
					Logger.logVerbose("AdvertisingId:" + adInfo.getId());
					DeviceHelper.advertisingIdHash = Crypto.md5(adInfo.getId());
					DeviceHelper.advertisingId = adInfo.getId();
				}
			} catch (Exception e) {
				Logger.logDebug(e.toString());
			}
		}
	}
}
