/*
 * Provides the stored device credential for server requests. As a request initializer it installs
 * itself as interceptor on each request from the authorized factory, so the credential is reloaded
 * and set as Authorization when the request executes. Credential pairs a device ID with a token,
 * and both must be non-null.
 */
package jp.co.milarix.backup.api.jscloud;

import android.content.Context;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;

import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.ObjectUtils;

public class JsCloudAuth implements HttpExecuteInterceptor, HttpRequestInitializer {

	//ログ出力
	private static final String TAG = "JsCloudAuth";
	
	private Context mContext;
	
	public JsCloudAuth(Context context) {
		mContext = context;
	}
	
	/**
	 * 認証情報を読み込む。
	 */
	public Credential loadCredential() {
		return MultiCloudUtil2.loadCredential(mContext);
	}

	@Override
	public void intercept(HttpRequest request) {
		// The credential is loaded at each execute, so one saved after the factory was built is
		// still used. If none is stored, the header is left as it was.
		Credential credential = loadCredential();
		if (credential != null) {
			request.getHeaders().setAuthorization(credential.generateAuthorizationHeader());
		}
	}

	public HttpRequestFactory createAuthorizedRequestFactory(HttpTransport transport) {
		return transport.createRequestFactory(this);
	}

	public HttpRequestFactory createAuthorizedEmptyRequestFactory(HttpTransport transport) {
		// This factory has no initializer, so no interceptor is installed and no credential is
		// added.
		return transport.createRequestFactory();
	}

	@Override
	public void initialize(HttpRequest request) {
		request.setInterceptor(this);
	}
	
	public static class Credential {
		public final String deviceId;
		public final String token;
		
		public Credential(String deviceId, String token) {
			this.deviceId = ObjectUtils.requireNonNull(deviceId);
			this.token = ObjectUtils.requireNonNull(token);
		}
		
		public String generateAuthorizationHeader() {
			// Example: deviceId "d1" and token "t9" give "JSBackupAuth devid=d1 token=t9".
			return String.format("JSBackupAuth devid=%s token=%s", deviceId, token);
		}
	}
}
