/*
 * Uploads a log file to the server whose root URI comes from a string resource, as one multipart
 * POST. logUpload first asks OcspChecker whether the server may be contacted, then builds the URI
 * with buildUri, adds the file part, timeouts and headers, and runs the request on a new
 * DefaultHttpClient. The response handler turns the status code into a LogUploadResponse or an
 * UnexpectedException object, which logUpload returns or throws; transport failures become
 * NetworkIOException.
 */
package jp.co.milarix.backup.api.us;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.util.FileUtil;
import jp.co.milarix.backup.util.OcspChecker;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * ログアップロードクライアント。
 */
public class UsClient {

	/**
	 * Kept only for the OCSP check that runs before each upload.
	 */
	private final Context mContext;

	/** Root URI. */
	private final String root;

	/** API version */
	private static final int API_VERSION = 1;

	/** TCP接続タイムアウト (ms). */
	private static final int CONNECT_TIMEOUT = 5 * 60 * 1000;

	/** TCP読み込みタイムアウト (ms). */
	private static final int READ_TIMEOUT = 5 * 60 * 1000;

	public UsClient(Context context) {
		mContext = context;
		// Read once here, so every later request uses this root's scheme and authority.
		root = context.getString(R.string.jscloud_us_root);
	}

	/**
	 * ログファイルのアップロード。
	 *
	 * @param deviceId 認証用のデバイスID.
	 * @param token 認証用のユーザトークン.
	 * @param file ログファイル.
	 * @param filename ファイル名.
	 * @return サーバレスポンス
	 */
	public LogUploadResponse logUpload(String deviceId, String token,
			InputStream file, String filename)
			throws NetworkIOException, UnexpectedException {

		// OCSP validation
		if (!OcspChecker.getInstance().mayConnectCloudUseStatusServer(mContext)) {
			// Thrown before the request is built, so no connection is opened when the check fails.
			throw new NetworkIOException(
					"CloudUseStatusServer status is revoked.");
		}

		// build uri
		String uriString = buildUri("/api/data/logUpload/");

		// http post
		final HttpPost post = new HttpPost(uriString);

		// content
		MultipartEntity entity = new MultipartEntity();
		// The MIME type comes from the file name's extension, not from the stream's content.
		String mimeType = FileUtil.getMimeTypeFromPath(filename);
		// The stream is read while execute sends the request, not at this point.
		entity.addPart("content", new InputStreamBody(file, mimeType, filename));
		post.setEntity(entity);

		// http parameter
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Both timeouts are 5 * 60 * 1000 = 300000 ms, that is five minutes each.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);

		// accept language
		Locale locale = Locale.getDefault();
		// For a default locale of Japanese in Japan this sends "ja-JP"; a locale with no country
		// gives "ja-".
		post.addHeader("Accept-Language",
				String.format("%s-%s", locale.getLanguage(), locale.getCountry()));

		// authorization
		post.addHeader("Authorization",
				String.format("JSBackupAuth devid=%s token=%s", deviceId, token));

		// API version
		post.addHeader("X-JSBManageUSAPI", String.valueOf(API_VERSION));

		// 非keep-alive
		post.addHeader("Connection", "Close");

		// http client
		HttpClient client = new DefaultHttpClient(httpParameters);

		// execute
		try {
			// A new client is built per call and execute passes the response to this handler; I/O
			// errors while sending or reading go to the catch below.
			Object ret = client.execute(post, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse response) {
					int statusCode = response.getStatusLine().getStatusCode();
					final int responseCode;
					// 200, 400 and 401 all come back as a normal response, so callers must check
					// getStatusCode instead of relying on an exception for input or authentication
					// errors.
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						// 成功
						responseCode = statusCode;
						break;
					case HttpURLConnection.HTTP_BAD_REQUEST:
						// エラー(入力エラー)
						responseCode = statusCode;
						break;
					case HttpURLConnection.HTTP_UNAUTHORIZED:
						// エラー(認証エラー)
						responseCode = statusCode;
						break;
					// Any other code, for example 500, is returned as an exception object because
					// handleResponse may only throw IOException; it is thrown after execute.
					default:
						// 予期しないレスポンス
						return UnexpectedException
								.fromStatusCode(statusCode);
					}

					return new LogUploadResponse(responseCode);
				}
			});
			if (ret instanceof LogUploadResponse) {
				return (LogUploadResponse) ret;
			}
			if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			}
			// Reached only if the handler's result is neither of the two types above.
			throw new Error(); // unexpected
		} catch (IOException e) {
			// Connection and read timeouts also arrive here as IOException.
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
		// buildUpon keeps the root's scheme and authority, and path() replaces any path the root
		// already had.
		Uri.Builder builder = Uri.parse(root).buildUpon();
		builder.path(path);
		// Extra arguments are read as key/value pairs and a pair with a null key or value is
		// skipped; logUpload passes none, so the URI has no query.
		for (int i = 0; i < parameters.length; i += 2) {
			if (parameters[i] != null && parameters[i + 1] != null) {
				builder.appendQueryParameter(parameters[i], parameters[i + 1]);
			}
		}
		return builder.build().toString();
	}
}
