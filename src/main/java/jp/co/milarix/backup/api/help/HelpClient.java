/*
 * Sends HTTPS GET requests to a help web host whose authority is read from a string resource, and
 * maps each response status to a small result object. fetchAdStop and fetchLicense follow the same
 * steps: build the URL with buildUrl, set five-minute timeouts and a Connection: Close header, run
 * the request on a new DefaultHttpClient, and let a response handler return either a result or an
 * UnexpectedException. The caller then returns the result or throws the exception, and
 * IOExceptions from the transport become NetworkIOException. Lombok's @SneakyThrows lets these
 * checked exceptions leave methods that have no throws clause.
 */
package jp.co.milarix.backup.api.help;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Locale;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * ヘルプ通信クラスです。
 *
 */
public class HelpClient {

	/**
	 * 接続時サーバ先。
	 */
	private final String baseUrl;

	/**
	 * 広告停止不要。
	 */
	private static final int NOT_AD_STOP = 200;
	
	/**
	 * コンストラクタ。
	 * @param context アプリケーションコンテキスト。
	 */
	public HelpClient(final Context context) {
		// baseUrl holds only the scheme and authority; buildUrl replaces the path on each call, so
		// paths never build up across requests.
		this.baseUrl = "https://" + context.getString(R.string.web_page_authority);
	}

	/**
	 * 広告停止判定API。
	 * @return 判定結果
	 * @throws UnexpectedException
	 * @throws NetworkIOException
	 */
	@SneakyThrows
	public AdStopResult fetchAdStop(){

		// No query parameters are passed, so buildUrl's loop does nothing and the URL is baseUrl
		// with this path.
		final String url = buildUrl("/apphelp/ad/stop.html");
		final HttpGet get = new HttpGet(url);

		// タイムアウト5分
		final HttpParams httpParams = new BasicHttpParams();
		// 5 * 60 * 1000 = 300000 ms; the connection timeout bounds connecting, and the socket
		// timeout bounds each wait for data.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 60 * 1000);

		// ヘッダ設定
		final Locale loc = Locale.getDefault();
		// Formats as language-country, e.g. ja-JP; a locale with no country gives a trailing
		// hyphen such as "en-".
		get.addHeader("Accept-Language",
				String.format("%s-%s", loc.getLanguage(), loc.getCountry()));
		// Each call builds its own client, and this header asks the server to close the connection
		// after the response.
		get.addHeader("Connection", "Close");

		final HttpClient client = new DefaultHttpClient(httpParams);
		// Returning Object lets the handler give back either an AdStopResult or an
		// UnexpectedException without throwing, since this handleResponse declares no checked
		// exceptions.
		final ResponseHandler<Object> responseHandler = new ResponseHandler<Object>(){

            @Override
			public Object handleResponse(final HttpResponse response){

            	final int statusCode = response.getStatusLine().getStatusCode();
            	switch (statusCode) {
            	// NOT_AD_STOP is 200, so this case is the normal success response.
            	case NOT_AD_STOP:
            		return new AdStopResult(statusCode);

            	// 403 and 404 are also accepted as answers and keep their code, so callers have to
            	// check getCode to tell them apart from 200.
            	case HttpStatus.SC_FORBIDDEN:
            	case HttpStatus.SC_NOT_FOUND:
            		return new AdStopResult(statusCode);

                // Every other status, e.g. 500, becomes an UnexpectedException whose detail is the
                // code as text.
                default:
                	return UnexpectedException.fromStatusCode(statusCode);
                }
            }
        };

        try {
			final Object result = client.execute(get, responseHandler);
			// The instanceof chain turns the handler's Object back into the declared return type
			// or a thrown exception.
			if (result instanceof AdStopResult) {
				return (AdStopResult) result;
			} else if (result instanceof UnexpectedException) {
				throw (UnexpectedException) result;
			} else {
				// 不明な応答
				throw new Error();
			}
		} catch (IOException e) {
			// Connection, timeout and read failures come out of execute as IOException and are
			// rethrown as NetworkIOException.
			throw new NetworkIOException(e);
		}
	}

	/**
	 * 利用許諾判定API。
	 * @return 判定結果
	 * @throws UnexpectedException
	 * @throws NetworkIOException
	 */
	@SneakyThrows
	public LicenseResult fetchLicense(){

		// Same flow as fetchAdStop, but for the license page and without an Accept-Language
		// header, so the request does not depend on the device locale.
		final String url = buildUrl("/jsb/license_android_jp.html");
		final HttpGet get = new HttpGet(url);

		// タイムアウト5分
		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 60 * 1000);

		// ヘッダ設定
		get.addHeader("Connection", "Close");

		final HttpClient client = new DefaultHttpClient(httpParams);
		final ResponseHandler<Object> responseHandler = new ResponseHandler<Object>(){

            @Override
			public Object handleResponse(final HttpResponse response){

            	final int statusCode = response.getStatusLine().getStatusCode();
            	switch (statusCode) {
            	// Here 200 is matched through HttpStatus.SC_OK; 200, 403 and 404 each give a
            	// LicenseResult carrying that code.
            	case HttpStatus.SC_OK:
            		return new LicenseResult(statusCode);

            	case HttpStatus.SC_FORBIDDEN:
            	case HttpStatus.SC_NOT_FOUND:
            		return new LicenseResult(statusCode);

                default:
                	// Any other status becomes an UnexpectedException, which the caller below
                	// throws instead of returning.
                	return UnexpectedException.fromStatusCode(statusCode);
                }
            }
        };

        try {
			final Object result = client.execute(get, responseHandler);
			if (result instanceof LicenseResult) {
				return (LicenseResult) result;
			} else if (result instanceof UnexpectedException) {
				throw (UnexpectedException) result;
			} else {
				// 不明な応答
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
     * URL生成用補助メソッドです。
     * @param path パス
     * @param queryParams クエリパラメータ（名前と値を交互に指定）
     * @return URL
     */
	private String buildUrl(final String path, final String... queryParams) {
	    // baseUrl is parsed again on each call, so the builder always starts from the bare
	    // authority.
	    final Uri.Builder uri = Uri.parse(baseUrl).buildUpon();
	    uri.path(path);
	    // Arguments are read as name, value pairs: ("a", "1", "b", null) appends a=1 and skips the
	    // b pair because its value is null.
	    for (int i = 0; i < queryParams.length; i += 2) {
	        if (queryParams[i] != null && queryParams[i+1] != null) {
	            uri.appendQueryParameter(queryParams[i], queryParams[i+1]);
	        }
	    }
	    // The builder percent-encodes the appended query names and values when it builds the
	    // string.
	    return uri.build().toString();
	}
}
