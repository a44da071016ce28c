/*
 * Uploads a log stream as a multipart POST to an API host read from a string resource, sending a
 * device id and token in a custom Authorization header. Before any network work, uploadLog asks
 * the OcspAvailability singleton whether that host is usable and throws NetworkIOException if it
 * is not. A response handler maps the status to an UploadStatus or an UnexpectedException, and
 * transport IOExceptions become NetworkIOException. @SneakyThrows lets these checked exceptions
 * leave a method that has no throws clause.
 */
package jp.co.milarix.backup.api.log;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.util.FileUtils;
import jp.co.milarix.backup.util.OcspAvailability;
import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * LogUpload APIのクライアントクラスです。
 *
 */
public class LogUploader {

	/**
	 * ドメイン。
	 */
	private final String rootUrl;

	/**
	 * The context is kept for the availability check on every upload, not only for reading the
	 * root URL in the constructor.
	 */
	private final Context context;

	public LogUploader(final Context context) {
		this.context = context;
		// rootUrl serves as a base whose path buildUrl replaces, so any path inside the resource
		// value is dropped.
		this.rootUrl = context.getString(R.string.jscloud_us_root);
	}

	/**
	 * ログアップロードAPI。
	 * @param devid デバイスID
	 * @param token トークン
	 * @param stream アップロードする内容
	 * @param filename ファイル名
	 * @return 結果
	 * @throws UnexpectedException
	 * @throws NetworkIOException
	 */
	@SneakyThrows
	public UploadStatus uploadLog(
			final String devid,
			final String token,
			final InputStream stream,
			final String filename)  {
		// The check runs first, so a negative answer fails before a connection is opened or the
		// stream is read.
		if (OcspAvailability.getInstance().isUsRootAvailable(context) == false) {
			throw new NetworkIOException("CloudUseStatusServer status is revoked.");
		}

		// No query parameters are given, so the URL is the root with this fixed path.
		final String url = buildUrl("/api/data/logUpload/");
		final HttpPost post = new HttpPost(url);

		final MultipartEntity mpe = new MultipartEntity();
		// The stream becomes a single part named content; its MIME type is derived from filename,
		// which is also sent as the part's file name, and the stream is read only when the request
		// is executed.
		mpe.addPart(
				"content",
				new InputStreamBody(
						stream,
						FileUtils.getMimeType(filename),
						filename));
		post.setEntity(mpe);

		// タイムアウト5分
		final HttpParams httpParams = new BasicHttpParams();
		// 300000 ms each for connecting and for each wait on the socket, the same values
		// HelpClient uses.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 60 * 1000);

		final Locale loc = Locale.getDefault();
		post.addHeader("Accept-Language",
				String.format("%s-%s", loc.getLanguage(), loc.getCountry()));
		// Credentials are inserted as given: for devid d1 and token t1 the value is the custom
		// scheme followed by devid=d1 token=t1, with no quoting or encoding.
		post.addHeader("Authorization",
				String.format("JSBackupAuth devid=%s token=%s", devid, token));
		// The constant value 1 is sent in this custom header on every upload.
		post.addHeader("X-JSBManageUSAPI",
				String.valueOf(1));
		post.addHeader("Connection", "Close");

		final HttpClient client = new DefaultHttpClient(httpParams);
		final ResponseHandler<Object> responseHandler = new ResponseHandler<Object>(){

            @Override
			public Object handleResponse(final HttpResponse response){

            	final int statusCode = response.getStatusLine().getStatusCode();
            	switch (statusCode) {
            	// 200 is the only success code; 401 and 400 also give an UploadStatus, so callers
            	// check getCode to tell an accepted upload from a rejected one.
            	case HttpStatus.SC_OK:
            		return new UploadStatus(statusCode);

            	case HttpStatus.SC_UNAUTHORIZED:
            	case HttpStatus.SC_BAD_REQUEST:
            		return new UploadStatus(statusCode);

                // Any other status becomes an UnexpectedException carrying the code as text, which
                // the caller below throws.
                default:
                	return UnexpectedException.fromStatusCode(statusCode);
                }
            }
        };

        try {
			final Object result = client.execute(post, responseHandler);
			if (result instanceof UploadStatus) {
				return (UploadStatus) result;
			} else if (result instanceof UnexpectedException) {
				throw (UnexpectedException) result;
			} else {
				// 不明な応答
				throw new Error();
			}
		} catch (IOException e) {
			// Failures while connecting, sending or reading the response come out of execute as
			// IOException and are rethrown as NetworkIOException.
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
		// rootUrl is parsed again on each call, so the base stays unchanged, and the path call
		// then replaces any existing path.
		final Uri.Builder uri = Uri.parse(rootUrl).buildUpon();
		uri.path(path);
		// Names and values alternate, and a pair is appended only when both of its entries are
		// non-null.
		for (int i = 0; i < queryParams.length; i += 2) {
			if (queryParams[i] != null && queryParams[i+1] != null) {
				uri.appendQueryParameter(queryParams[i], queryParams[i+1]);
			}
		}
		return uri.build().toString();
	}



}
