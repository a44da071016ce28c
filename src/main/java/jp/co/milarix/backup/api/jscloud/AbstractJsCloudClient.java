/*
 * Base for clients of the cloud management server. It builds two request factories on one shared
 * transport: one adds the stored device credential when a request runs, the other adds nothing.
 * Requests get the headers from getHeaders and fixed five-minute timeouts, and go through either
 * the google HTTP client or a new Apache client per call. After google-client calls, any
 * X-JSBackupAuth reply header is URL-decoded and kept in a static field shared by all instances,
 * which getExtCredentials parses into per-service entries.
 */
package jp.co.milarix.backup.api.jscloud;

import android.content.Context;
import android.text.TextUtils;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.milarix.backup.util.GsonUtil;
import jp.co.milarix.common.IoUtils;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * JSクラウドプラットフォーム APIの基本クライアント
 * 
 */
public abstract class AbstractJsCloudClient {

	/**
	 * HTTPコネクションタイムアウト値(ミリ秒)
	 */
	public static final int CONNECT_TIMEOUT = 300000;
	/**
	 * Socket read timeout in milliseconds; 300000 ms is five minutes, the same as the connect
	 * timeout.
	 */
	public static final int READ_TIMEOUT = 300000;

	/**
	 * APIのバージョン。
	 */
	public static final int API_VERSION = 8;

	/**
	 * HTTP Authorization ヘッダ
	 */
	private static final String HEADER_AUTHORIZATION = "Authorization";

	protected static final HttpTransport mTransport = new ApacheHttpTransport();

	protected final Context mContext;

	protected final JsCloudAuth mAuth;

	/**
	 * Requests from this factory get JsCloudAuth as interceptor, which sets Authorization from the
	 * stored credential at execute time.
	 */
	protected final HttpRequestFactory mFactory;

	/**
	 * Built with no initializer, so its requests carry only the headers the caller sets.
	 */
	protected final HttpRequestFactory mEmptyFactory;

	private static final Object sCredentialsLock = new Object();
	/**
	 * Written under sCredentialsLock and volatile, so the getters below can read it without the
	 * lock and still see the latest value.
	 */
	private static volatile String sExtCredentials;

	protected AbstractJsCloudClient(Context context) {
		mContext = context;
		mAuth = new JsCloudAuth(context);
		mFactory = mAuth.createAuthorizedRequestFactory(mTransport);
		mEmptyFactory = mAuth.createAuthorizedEmptyRequestFactory(mTransport);
	}

	/**
	 * データ取得
	 * 
	 * @param _content
	 *            通信データ
	 */
	protected com.google.api.client.http.HttpResponse executeGet(JsCloudUrl _content)
			throws IOException {
		HttpRequest request = mFactory.buildGetRequest(_content);
		request.setConnectTimeout(CONNECT_TIMEOUT);
		request.setReadTimeout(READ_TIMEOUT);
		return execute(request);
	}

	/**
	 * Authorization goes through the typed setter and the other headers through set. Unless the
	 * caller turned off exceptions on execute errors, a non-2xx status throws before the reply
	 * header is saved.
	 */
	protected com.google.api.client.http.HttpResponse execute(HttpRequest request) throws IOException {
		for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
			if (HEADER_AUTHORIZATION.equals(entry.getKey())) {
				request.getHeaders().setAuthorization(entry.getValue());
			} else {
				request.getHeaders().set(entry.getKey(), entry.getValue());
			}
		}
		com.google.api.client.http.HttpResponse response = request.execute();
		saveExtCredentials(response);
		return response;
	}

	/**
	 * A new map is built on each call. Example: default locale ja_JP gives Accept-Language
	 * "ja-JP", and a locale with no country gives "ja-". Authorization is added only when a
	 * credential is stored.
	 */
	public Map<String, String> getHeaders() {
		Map<String, String> current = new HashMap<String, String>();

		Locale locale = Locale.getDefault();
		current.put("Accept-Language",
				String.format("%s-%s", locale.getLanguage(), locale.getCountry()));

		JsCloudAuth.Credential credential = mAuth.loadCredential();
		if (credential != null) {
			current.put("Authorization", credential.generateAuthorizationHeader());
		}
		current.put("X-JSBackupManageAPI", String.valueOf(API_VERSION));
		current.put("Connection", "Close");

		return current;
	}

	protected HttpResponse execute(HttpUriRequest _request) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);

		return execute(_request, httpParameters);
	}

	@SneakyThrows
	private HttpResponse execute(HttpUriRequest _request, HttpParams params) {
		for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
			_request.addHeader(entry.getKey(), entry.getValue());
		}

		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpResponse response = client.execute(_request);
		if (response.getStatusLine().getStatusCode() == 200) {
			return response;
		} else {
			String message;
			try {
				String content = IoUtils.readString(response.getEntity().getContent(),
						Charset.forName("UTF-8"));
				message = String.format("%s\n%s", response.getStatusLine().toString(),
						content);
			} catch (Exception ex) {
				message = response.getStatusLine().toString();
			}
			client.getConnectionManager().shutdown();
			throw new IOException(message);
		}
	}

	private static void saveExtCredentials(com.google.api.client.http.HttpResponse response)
			throws UnsupportedEncodingException {
		// Only the first value is used; when the header is absent, the stored value is kept.
		List<Object> values = (List<Object>) response.getHeaders().get("X-JSBackupAuth");
		if (values != null && !values.isEmpty()) {
			String newHeader = URLDecoder.decode(values.get(0).toString(), "UTF-8");
			saveExtCredentials(newHeader);
		}
	}

	/**
	 * 外部向け認証情報ヘッダの値を保持する。
	 */
	@Deprecated
	static void saveExtCredentials(String newHeader) {
		synchronized (sCredentialsLock) {
			sExtCredentials = newHeader;
		}
	}

	/**
	 * 外部向け認証情報ヘッダの値。なければnull。
	 */
	public static String getRawExtCredentials() {
		return sExtCredentials;
	}

	/**
	 * 外部向け認証情報の取得。
	 */
	public static Map<String, CredentialInfo> getExtCredentials() {
		Map<String, CredentialInfo> rv = new HashMap<String, CredentialInfo>();
		// Read once into a local, so a concurrent save cannot change the value between the empty
		// check and the parse.
		String rawCredentials = sExtCredentials;
		if (TextUtils.isEmpty(rawCredentials)) {
			return rv;
		}
		java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
		}.getType();
		// The stored value must be a JSON object whose values are user service IDs. Example: key
		// "A\t2\tacct" with value "99" gives rv["2"] = CredentialInfo("99", "A", "acct"). Keys
		// that share the second field keep only the entry put last.
		Map<String, String> tmp = GsonUtil.fromJson(rawCredentials, type);
		rv.clear();
		for (Map.Entry<String, String> entry : tmp.entrySet()) {
			String userServiceId = entry.getValue();
			// A limit of -1 keeps trailing empty fields, so "A\t2\t" still yields three parts; a
			// key with fewer than two tabs fails on the index below.
			String[] split = entry.getKey().split("\t", -1);
			String serviceCode = split[0];
			String serviceType = split[1];
			String accountName = split[2];
			CredentialInfo value = new CredentialInfo(userServiceId, serviceCode, accountName);
			rv.put(serviceType, value);
		}

		return rv;
	}

}
