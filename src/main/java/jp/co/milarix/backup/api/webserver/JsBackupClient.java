/*
 * Fetches two fixed pages from the web server over HTTPS and reports only the HTTP status of each.
 * getAdStopFile and getLicenseFile follow the same steps: build the URI with buildUri, set
 * five-minute timeouts and a Connection: Close header, and run a GET on a new DefaultHttpClient.
 * The response handler reads only the status line. It maps 200, 403 and 404 to a response object
 * and any other code to an UnexpectedException object, which the caller-facing method throws;
 * transport failures become NetworkIOException.
 */
package jp.co.milarix.backup.api.webserver;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Webサーバクライアント。
 */
public class JsBackupClient {

	/** Root URI. */
	private final String root;

	/** TCP接続タイムアウト (ms). */
	private static final int CONNECT_TIMEOUT = 5 * 60 * 1000;

	/** TCP読み込みタイムアウト (ms). */
	private static final int READ_TIMEOUT = 5 * 60 * 1000;

	public JsBackupClient(Context context) {
		// The root is always https plus the authority from the string resource.
		root = "https://" + context.getString(R.string.web_page_authority);
	}

	/**
	 * 広告停止ファイルの取得。
	 *
	 * @return サーバレスポンス
	 */
	public GetAdStopFileResponse getAdStopFile()
			throws NetworkIOException, UnexpectedException {

		// build uri
		String uriString = buildUri("/apphelp/ad/stop.html");

		// http get
		final HttpGet get = new HttpGet(uriString);

		// http parameter
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Connection and socket read timeouts are both 300000 ms, five minutes.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);

		// accept language
		Locale locale = Locale.getDefault();
		// For example, English in the United States gives "en-US".
		get.addHeader("Accept-Language",
				String.format("%s-%s", locale.getLanguage(), locale.getCountry()));

		// 非keep-alive
		get.addHeader("Connection", "Close");

		// http client
		HttpClient client = new DefaultHttpClient(httpParameters);

		// execute
		try {
			// The page body is never read, so the caller learns only whether the page is present.
			Object ret = client.execute(get, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse response)
						throws IOException {
					int statusCode = response.getStatusLine().getStatusCode();
					final int responseCode;
					// 403 and 404 are returned rather than thrown, so a missing or forbidden page
					// shows up only through getStatusCode.
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						// 成功
						responseCode = statusCode;
						break;
					case HttpURLConnection.HTTP_FORBIDDEN:
					case HttpURLConnection.HTTP_NOT_FOUND:
						// エラー
						responseCode = statusCode;
						break;
					// Other codes are returned as an exception object because handleResponse may
					// only throw IOException; the method throws it after execute.
					default:
						// 予期しないレスポンス
						return UnexpectedException
								.fromStatusCode(statusCode);
					}

					return new GetAdStopFileResponse(responseCode);
				}
			});
			if (ret instanceof GetAdStopFileResponse) {
				return (GetAdStopFileResponse) ret;
			}
			if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			}
			// Reached only if the handler's result is neither a response nor an
			// UnexpectedException.
			throw new Error(); // unexpected
		} catch (IOException e) {
			// Timeouts and other I/O failures while sending or reading end up here.
			throw new NetworkIOException(e);
		}
	}

	/**
	 * ライセンスファイルの取得。
	 *
	 * @return サーバレスポンス
	 */
	public GetLicenseFileResponse getLicenseFile()
			throws NetworkIOException, UnexpectedException {

		// build uri
		String uriString = buildUri("/jsb/license_android_jp.html");

		// http get
		final HttpGet get = new HttpGet(uriString);

		// http parameter
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Unlike getAdStopFile, this request adds no Accept-Language header, so the path alone
		// picks the page.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);

		// 非keep-alive
		get.addHeader("Connection", "Close");

		// http client
		HttpClient client = new DefaultHttpClient(httpParameters);

		// execute
		try {
			Object ret = client.execute(get, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse response)
						throws IOException {
					int statusCode = response.getStatusLine().getStatusCode();
					final int responseCode;
					// The status mapping matches getAdStopFile: 200, 403 and 404 become a response
					// and anything else an exception object.
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						// 成功
						responseCode = statusCode;
						break;
					case HttpURLConnection.HTTP_FORBIDDEN:
					case HttpURLConnection.HTTP_NOT_FOUND:
						// エラー
						responseCode = statusCode;
						break;
					default:
						// 予期しないレスポンス
						return UnexpectedException
								.fromStatusCode(statusCode);
					}

					return new GetLicenseFileResponse(responseCode);
				}
			});
			if (ret instanceof GetLicenseFileResponse) {
				return (GetLicenseFileResponse) ret;
			}
			if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			}
			// Reached only if the handler's result is neither a response nor an
			// UnexpectedException.
			throw new Error(); // unexpected
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * Build URL.
	 *
	 * @param path
	 * @param parameters
	 * @return
	 */
	private String buildUri(String path, String... parameters) {
		// buildUpon keeps the https scheme and authority, and path() sets the whole path.
		Uri.Builder builder = Uri.parse(root).buildUpon();
		builder.path(path);
		// Extra arguments form key/value pairs and pairs with a null are skipped; both callers
		// pass none, so no query is added.
		for (int i = 0; i < parameters.length; i += 2) {
			if (parameters[i] != null && parameters[i + 1] != null) {
				builder.appendQueryParameter(parameters[i], parameters[i + 1]);
			}
		}
		return builder.build().toString();
	}
}
