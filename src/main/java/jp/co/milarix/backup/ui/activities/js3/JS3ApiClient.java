/*
 * Talks to the JS3 server over HTTP for account, payment, backup upload, download and QR code
 * calls, sending every request through one Apache DefaultHttpClient created in the constructor
 * with five-minute timeouts. Each request builds its URL with buildUrl from the resource scheme
 * and authority plus null-skipping query pairs. It then either goes through execute or executeGet,
 * which pass only 200 responses to a ResponseCallback and turn other statuses into
 * JS3ServerException, or runs its own ResponseHandler that maps status codes to a result object or
 * a returned exception. Callbacks hand values back through one-element arrays or local-class
 * fields, and the private parse and to...Json helpers map JSON onto DTOs. close must be the last
 * call, since it shuts the connection manager down and nulls the client.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.EntityWrapper;
import jp.co.milarix.backup.api.FileSink;
import jp.co.milarix.backup.api.StreamReader;
import jp.co.milarix.backup.api.result.CatalogResult;
import jp.co.milarix.backup.api.result.CountResult;
import jp.co.milarix.backup.api.result.IndexResult;
import jp.co.milarix.backup.api.result.ItemListResult;
import jp.co.milarix.backup.api.result.ItemResult;
import jp.co.milarix.backup.api.result.PairResult;
import jp.co.milarix.backup.api.result.ResultCode;
import jp.co.milarix.backup.api.result.ServiceResult;
import jp.co.milarix.backup.api.result.SizeResult;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.product.ChargeCreateResult;
import jp.co.milarix.backup.api.product.ChargeDto;
import jp.co.milarix.backup.api.product.CatalogDto;
import jp.co.milarix.backup.api.product.PriceDto;
import jp.co.milarix.backup.api.product.ProductDto;
import jp.co.milarix.backup.api.product.PurchaseDto;
import jp.co.milarix.backup.api.product.PurchaseItemDto;
import jp.co.milarix.backup.api.product.ServiceInfoDto;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.OcspChecker;
import jp.co.milarix.common.IoUtils;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Client for the JS3 server API. Every public call checks OcspChecker before any network
 * access and fails if the server is not available. Every request carries the header
 * X-JSBackupJS3API with value 9. Each request is also recorded in lastRequest before it runs.
 */
public class JS3ApiClient {

	/**
	 * Used for every OcspChecker.mayConnectJs3Server gate and, in the constructor, to read the
	 * scheme and authority string resources.
	 */
	private final Context context;

	private final String scheme;

	/**
	 * Passed to Uri.Builder.encodedAuthority, so it must already be in encoded form; buildUrl does
	 * no escaping of it.
	 */
	private final String authority;

	/**
	 * Runs only for responses with status 200, inside execute's ResponseHandler; an exception it
	 * throws leaves through execute to the public method's caller.
	 */
	private static interface ResponseCallback {

		void handle(HttpResponse response) throws IOException;

	}

	/**
	 * One client serves the execute-based calls and the calls that build their own ResponseHandler
	 * alike; close sets it to null, so no call may follow close.
	 */
	private DefaultHttpClient httpClient = null;

	public JS3ApiClient(Context context) {
		this.httpClient = new DefaultHttpClient();
		HttpParams params = this.httpClient.getParams();
		// Both timeouts are in milliseconds: 300000 gives five minutes to connect and five minutes
		// of socket silence before a read fails, which covers the large multipart uploads and file
		// downloads.
		HttpConnectionParams.setConnectionTimeout(params, 300000);
		HttpConnectionParams.setSoTimeout(params, 300000);

		this.context = context;

		// Resolved once, so every URL built by this instance uses the same scheme and host for its
		// lifetime.
		this.scheme = context.getString(R.string.js3_scheme);
		this.authority = context.getString(R.string.js3_authority);
	}

	/**
	 * Shutting the connection manager down closes its connections; the field is then nulled so the
	 * instance cannot be reused.
	 */
	public void close() {
		this.httpClient.getConnectionManager().shutdown();
		this.httpClient = null;
	}

	/**
	 * Sends a GET with the device fields as query parameters and reads deviceId from the JSON
	 * object in the body. toString is applied to whatever value the server returns, so a numeric
	 * id comes back as its decimal text, for example 42 becomes "42".
	 */
	public String fetchDeviceId(String deviceName, int deviceType,
			String locale, String registrationId) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		// A one-element array lets the anonymous callback pass its value out, because an inner
		// class can read but not assign the enclosing method's locals.
		final String[] result = new String[1];

		executeGet(buildUrl(this.scheme, "/api/account/authPref/",
				"deviceName", deviceName, "deviceType",
				Integer.toString(deviceType), "locale", locale,
				"registrationId", registrationId), new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) {
				JSONObject json = (JSONObject) parseJsonBody(response);
				result[0] = json.get("deviceId").toString();
			}
		});

		return result[0];
	}

	/**
	 * POST whose response body is ignored: success only means the status was 200, since execute
	 * raises a JS3ServerException for any other status.
	 */
	public void createTempAccount(String mailAddress, String password,
			int deviceType, String locale) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		execute(buildUrl(this.scheme,
				"/api/charge/account/tempCreateAccount/", "mailAddress",
				mailAddress, "password", password, "deviceType",
				Integer.toString(deviceType), "locale", locale),
				new ResponseCallback() {
					@Override
					public void handle(HttpResponse response) {
					}
				}, true);
	}

	/**
	 * Returns the raw response body decoded as UTF-8 without JSON parsing, so callers get exactly
	 * the text the server sent.
	 */
	public String createAccount(String deviceId, String token,
			String password, String autoSetting) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final String[] result = new String[1];

		execute(buildUrl(this.scheme, "/api/charge/account/createAccount/",
				"deviceId", deviceId, "token", token, "password", password,
				"autoSetting", autoSetting), new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) throws IOException {
				result[0] = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		}, true);

		return result[0];
	}

	/**
	 * A null serviceIds list drops the exServiceIdList parameter, because buildUrl skips null
	 * values; a non-null list, even an empty one, is sent as a JSON array, for example [] for an
	 * empty list. The JSON reply is mapped by parseAccount.
	 */
	public ChargeCreateResult login(String deviceId, String mailAddress,
			String password, String timezone, String mDeviceId,
			List<ServiceId> serviceIds) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final ChargeCreateResult[] result = new ChargeCreateResult[1];
		execute(buildUrl(this.scheme, "/api/charge/account/login/",
				"deviceId", deviceId, "mailAddress", mailAddress, "password",
				password, "timezone", timezone, "mDeviceId", mDeviceId,
				"exServiceIdList",
				serviceIds == null ? null : toServiceIdJson(serviceIds)),
				new ResponseCallback() {
					@Override
					public void handle(HttpResponse response) {
						result[0] = parseAccount((JSONObject) parseJsonBody(response));
					}
				}, true);
		return result[0];
	}

	/**
	 * Maps status codes itself instead of using execute: 200 yields a ServiceResult with the
	 * parsed token, 400 and 401 yield a ServiceResult with null info, and any other status becomes
	 * UnexpectedException.fromStatusCode. The handler returns exceptions as values and they are
	 * rethrown after execute, so they reach the caller with their own type.
	 */
	@SneakyThrows
	public ServiceResult tempAuth(String deviceId, String chargeId, String hash)
			throws NetworkIOException, UnexpectedException {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}

		String url = buildUrl(this.scheme, "/api/charge/account/tempAuth/",
				"deviceId", deviceId, "chargeId", chargeId, "hash", hash);

		// A POST is used although no body is attached; all data travels in the query string.
		final HttpPost post = new HttpPost(url);
		post.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = post;

		try {
			Object response = this.httpClient.execute(post,
					new ResponseHandler<Object>() {
						@Override
						public Object handleResponse(HttpResponse response) {
							// ResponseCodeに応じたハンドリングを行う
							int status = response.getStatusLine()
									.getStatusCode();
							// Case 400 has no break or return and falls into 401, so both statuses
							// produce the same result with no body read.
							switch (status) {
							case 200:
								break;
							case 400:
								// Parameter error
							case 401:
								// Authorize error
								return new ServiceResult(status, null);
							default:
								return UnexpectedException
										.fromStatusCode(status);
							}

							JSONObject json = (JSONObject) parseJsonBody(response);
							// A 200 whose body is empty or not JSON makes parseJsonBody return
							// null, which is reported as a format error rather than a null token.
							if (json == null) {
								return UnexpectedException.formatError();
							}

							ServiceInfoDto info = parseToken(json);
							return new ServiceResult(200, info);
						}
					});
			// The handler only returns ServiceResult or UnexpectedException, so the Error branch
			// is not reached by any of its paths.
			if (response instanceof ServiceResult) {
				ServiceResult result = (ServiceResult) response;
				return result;
			} else if (response instanceof UnexpectedException) {
				throw (UnexpectedException) response;
			} else {
				throw new Error();
			}

		} catch (IOException e) {
			// Transport failures, including timeouts, surface as IOException from execute and are
			// wrapped into NetworkIOException.
			throw new NetworkIOException(e);
		}
	}

	/**
	 * GET that reads transactionId from the JSON reply; through toLong a missing or non-integer
	 * value comes back as 0.
	 */
	public long fetchTransactionKey(String deviceId) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final long[] result = new long[1];

		// An explicit String array is accepted by buildUrl's varargs parameter the same as listed
		// arguments.
		executeGet(buildUrl(this.scheme, "/api/backup/transactionKey/",
				new String[] { "deviceId", deviceId }),
				new ResponseCallback() {
					@Override
					public void handle(HttpResponse response) {
						JSONObject json = (JSONObject) parseJsonBody(response);
						result[0] = (long) toLong(json.get("transactionId"));
					}
				});

		return result[0];
	}

	@SneakyThrows
	public PurchaseDto uploadData(long transactionId, String deviceId,
			String userToken, PurchaseItemDto itemMeta, File contentFile,
			String chargeId) {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		// The transactionId argument is sent under the query key transactionKey.
		String url = buildUrl(this.scheme, "/api/backup/dataUpload/",
				"transactionKey", String.valueOf(transactionId), "deviceId",
				deviceId, "userToken", userToken, "chargeId", chargeId);

		HttpPost post = new HttpPost(url);

		MultipartEntity multi = new MultipartEntity();
		// The part's charset is set to UTF-8 explicitly so non-ASCII file names in the JSON keep
		// their characters in the multipart encoding.
		multi.addPart("backup", new StringBody(toBackupMediaJson(itemMeta),
				Charset.forName("UTF-8")));
		FileBody body = new FileBody(contentFile);
		multi.addPart("content", body);
		post.setEntity(multi);
		post.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = post;

		try {
			PurchaseDto response = (PurchaseDto) this.httpClient.execute(post,
					new ResponseHandler() {

						@Override
						public Object handleResponse(HttpResponse response) {

							// If throwForStatus returns without throwing, the null return makes
							// the whole call yield null.
							if (response.getStatusLine().getStatusCode() != 200) {
								JS3ServerException.throwForStatus(response
										.getStatusLine().getStatusCode());
								return null;
							} else {
								PurchaseDto purchase = parseBackup((JSONObject) parseJsonBody(response));
								return purchase;
							}
						}
					});
			return response;
		} catch (ClientProtocolException e) {
			// ClientProtocolException is reported with a fixed message; other IOExceptions are not
			// caught here and propagate as they are.
			throw new RuntimeException("client protocol");
		}
	}

	/**
	 * Same two-part upload as uploadData but to the charge media endpoint, described by
	 * toBackupChunkJson(chunk); the reply is parsed by parseMedia into a new BackupChunk rather
	 * than written back into the chunk passed in.
	 */
	@SneakyThrows
	public BackupChunk uploadMedia(long transactionKey, String deviceId,
			String chargeId, BackupChunk chunk, File content) throws IOException {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		String url = buildUrl(this.scheme, "/api/charge/backup/mediaUpload/",
				"transactionKey", String.valueOf(transactionKey), "deviceId",
				deviceId, "chargeId", chargeId);

		HttpPost post = new HttpPost(url);

		MultipartEntity multi = new MultipartEntity();
		multi.addPart("backup", new StringBody(toBackupChunkJson(chunk),
				Charset.forName("UTF-8")));
		// The file part is labelled with the chunk's own contentType, so that field must be set
		// before calling.
		FileBody body = new FileBody(content, chunk.contentType);
		multi.addPart("content", body);
		post.setEntity(multi);
		post.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = post;

		try {
			BackupChunk response = (BackupChunk) this.httpClient.execute(post,
					new ResponseHandler() {

						@Override
						public Object handleResponse(HttpResponse response) {
							if (response.getStatusLine().getStatusCode() != 200) {
								JS3ServerException.throwForStatus(response
										.getStatusLine().getStatusCode());
								return null;
							} else {
								return parseMedia((JSONObject) parseJsonBody(response));
							}
						}
					});
			return response;
		} catch (ClientProtocolException e) {
			throw new RuntimeException("client protocol");
		}
	}

	/**
	 * POST with an empty callback: only a 200 status counts as success, and the body is not read.
	 */
	public void createHistory(long transactionKey, String deviceId,
			String chargeId) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		execute(buildUrl(this.scheme,
				"/api/charge/backup/createHistory/", "transactionKey",
				String.valueOf(transactionKey), "deviceId", deviceId,
				"chargeId", chargeId), new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) {
			}
		}, true);
	}

	/**
	 * Downloads through execute, writes the body to saveFile, then compares the file against the
	 * server's File-Hash header with FileHashUtil.verifyFileHash; a mismatch throws
	 * ZipFileBrokenException after the file has already been written.
	 */
	public void downloadData(long transactionKey, File saveFile,
			String deviceId, String hash, String userToken) throws IOException,
			FileHashUtil.ZipFileBrokenException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final String url = buildUrl(this.scheme,
				"/api/download/dataDownload/", "transactionKey",
				String.valueOf(transactionKey), "deviceId", deviceId, "hash",
				hash, "userToken", userToken);

		// A named local class is used instead of an anonymous one so that the fileHash field can
		// be read after execute returns.
		class FileHashDownloadCallback implements ResponseCallback {
			String fileHash = null;

			@Override
			public void handle(HttpResponse response) {
				Header[] headers = response.getHeaders("File-Hash");
				// The hash is taken only when exactly one File-Hash header is present; zero or
				// several leave it null, and that null is what verifyFileHash then receives.
				if (headers != null && headers.length == 1) {
					fileHash = headers[0].getValue();
				}
				final HttpEntity entity = response.getEntity();
				saveEntity(entity, saveFile);
			};
		}
		FileHashDownloadCallback callback = new FileHashDownloadCallback();

		execute(url, callback, true);
		Log.d("JS3Client", "download complete");
		// The check runs only after saveEntity has synced and closed the file, so it reads the
		// complete bytes from storage.
		if (!FileHashUtil.verifyFileHash(saveFile, callback.fileHash)) {
			throw new FileHashUtil.ZipFileBrokenException();
		}
	}

	/**
	 * POST whose JSON object reply is mapped by parseChargeAccount; the object must contain both
	 * backupList and backupMediaFileList arrays, because the list parsers iterate them without a
	 * null check.
	 */
	public CatalogDto downloadDataList(String deviceId, String hash,
			String password) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final CatalogDto[] result = new CatalogDto[1];
		execute(buildUrl(this.scheme,
				"/api/charge/download/dataDownloadList/", "deviceId",
				deviceId, "hash", hash, "password", password),
				new ResponseCallback() {
					@Override
					public void handle(HttpResponse response) {
						result[0] = parseChargeAccount((JSONObject) parseJsonBody(response));
					}
				}, true);

		return result[0];
	}

	/**
	 * Charge-endpoint form of downloadData: accountId and backupMediaFileId are optional and
	 * dropped from the URL when null, and the saved file is checked against File-Hash in the same
	 * way.
	 */
	public void downloadChargeData(long transactionKey, File saveFile,
			String deviceId, String hash, Long accountId, String userToken,
			String chargeId, Long backupMediaFileId) throws IOException,
			FileHashUtil.ZipFileBrokenException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final String url = buildUrl(
				this.scheme,
				"/api/charge/download/dataDownload/",
				"transactionKey",
				String.valueOf(transactionKey),
				"deviceId",
				deviceId,
				"hash",
				hash,
				"accountId",
				accountId == null ? null : Long.toString(accountId),
				"userToken",
				userToken,
				"chargeId",
				chargeId,
				"backupMediaFileId",
				backupMediaFileId == null ? null : String
						.valueOf(backupMediaFileId));

		class MediaDownloadCallback implements ResponseCallback {
			String fileHash = null;

			@Override
			public void handle(HttpResponse response) {
				Header[] headers = response.getHeaders("File-Hash");
				if (headers != null && headers.length == 1) {
					fileHash = headers[0].getValue();
				}
				final HttpEntity entity = response.getEntity();
				saveEntity(entity, saveFile);
			};
		}
		MediaDownloadCallback callback = new MediaDownloadCallback();

		execute(url, callback, true);
		Log.d("JS3Client", "download complete");
		if (!FileHashUtil.verifyFileHash(saveFile, callback.fileHash)) {
			throw new FileHashUtil.ZipFileBrokenException();
		}
	}

	/**
	 * Makes at most two attempts. On the first IOException or NetworkIOException it logs, sleeps
	 * 1000 ms and loops; tryCount is then 1, so a second failure is thrown as NetworkIOException.
	 * Statuses 400, 401 and 403 return a ResultCode with a null hash and no file write; 200
	 * streams the body to saveFile and returns the File-Hash value for the caller to check, since
	 * this method does not verify it.
	 */
	@SneakyThrows
	public ResultCode downloadMediaWithRetry(long transactionKey,
			File saveFile, String deviceId, String hash, Long accountId,
			String userToken, String chargeId, Long backupMediaFileId) {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}

		int tryCount = 0;

		// Each pass rebuilds the URL and request, and lastRequest is set again on a retry.
		while (true) {
			String url = buildUrl(
					this.scheme,
					"/api/charge/download/dataDownload/",
					"transactionKey",
					String.valueOf(transactionKey),
					"deviceId",
					deviceId,
					"hash",
					hash,
					"accountId",
					accountId == null ? null : Long.toString(accountId),
					"userToken",
					userToken,
					"chargeId",
					chargeId,
					"backupMediaFileId",
					backupMediaFileId == null ? null : String
							.valueOf(backupMediaFileId));

			final HttpPost post = new HttpPost(url);
			post.addHeader("X-JSBackupJS3API", "9");

			this.lastRequest = post;

			try {
				Object response = this.httpClient.execute(post,
						new ResponseHandler() {

							@Override
							public Object handleResponse(HttpResponse response) {

								int status = response.getStatusLine()
										.getStatusCode();
								switch (status) {
								case 200:
									break;
								case 400:
									// Parameter error
								case 401:
									// Authorize error
								case 403:
									return new ResultCode(status, null);
								default:
									return UnexpectedException
											.fromStatusCode(status);
								}

								String fileHash = null;
								Header[] headers = response.getHeaders("File-Hash");
								if (headers != null && headers.length == 1) {
									fileHash = headers[0].getValue();
								}
								final HttpEntity entity = response.getEntity();
								// A 200 without an entity has nothing to save and is reported as a
								// state error instead of leaving an empty file.
								if (entity != null) {
									EntityWrapper entityWrapper = EntityWrapper
											.wrap(response.getEntity());
									try {
										saveStream(entityWrapper.getContent(),
												saveFile);
									} catch (NetworkIOException e) {
										// Save failures are returned, not thrown, so the type
										// dispatch after execute rethrows them; a
										// NetworkIOException rethrown there lands in the retry
										// clause below, so a stream broken during the first
										// attempt is retried.
										return e;
									} catch (LocalIOException e) {
										return e;
									} catch (UnexpectedException e) {
										return e;
									}
									return new ResultCode(status, fileHash);
								} else {
									return UnexpectedException.stateError();
								}
							}
						});
				// ResultCode is checked first; the exception checks then restore the exact type
				// that saveStream or the status mapping produced.
				if (response instanceof ResultCode) {
					ResultCode result = (ResultCode) response;
					return result;
				} else if (response instanceof NetworkIOException) {
					throw (NetworkIOException) response;
				} else if (response instanceof LocalIOException) {
					throw (LocalIOException) response;
				} else if (response instanceof UnexpectedException) {
					throw (UnexpectedException) response;
				} else {
					throw new Error();
				}
			} catch (IOException | NetworkIOException e) {
				if (tryCount < 1) {
					Log.d("JS3Client",
							"NetworkIOException during media download -> retry");
					try {
						// An interrupted sleep is ignored and the retry still happens.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						// pass
					}
					tryCount++;
				} else {
					Log.d("JS3Client",
							"NetworkIOException during media download -> exceed retry limit -> error");
					if (e instanceof IOException) {
						throw new NetworkIOException((IOException) e);
					} else {
						throw (NetworkIOException) e;
					}
				}
			}
		}

	}

	/**
	 * Sends the whole chunk description as the backup query parameter and mediaType as fileName,
	 * with no request body. Statuses 200, 204, 413, 400 and 401 all become a CountResult carrying
	 * only the status, so the caller must inspect the status to tell them apart; other statuses
	 * raise UnexpectedException.
	 */
	@SneakyThrows
	public CountResult directMediaUpload(long transactionKey, String deviceId,
			String chargeId, String mediaType, BackupChunk chunk)
			throws NetworkIOException, UnexpectedException {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}

		// toBackupChunkJson output goes into the URL, so the URL length grows with thumbnailData
		// and the metaData fields.
		String url = buildUrl(this.scheme,
				"/api/charge/backup/directMediaUpload/", "transactionKey",
				Long.toString(transactionKey), "deviceId", deviceId, "chargeId",
				chargeId, "fileName", mediaType, "backup",
				toBackupChunkJson(chunk));

		final HttpPost post = new HttpPost(url);
		post.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = post;

		try {
			Object response = this.httpClient.execute(post,
					new ResponseHandler<Object>() {
						@Override
						public Object handleResponse(HttpResponse response) {
							int status = response.getStatusLine()
									.getStatusCode();
							switch (status) {
							case 200:
								return new CountResult(status);

							case 204:
								return new CountResult(status);
							case 413:
								return new CountResult(status);

							case 400:
								// Parameter error
							case 401:
								// Authorize error
								return new CountResult(status);

							default:
								return UnexpectedException
										.fromStatusCode(status);
							}
						}
					});
			if (response instanceof CountResult) {
				CountResult result = (CountResult) response;
				return result;
			} else if (response instanceof UnexpectedException) {
				throw (UnexpectedException) response;
			} else {
				throw new Error();
			}

		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * Executes without a ResponseHandler, so this method owns the response entity: 200 parses the
	 * body into a BackupChunk, 204 returns a CatalogResult with no chunk, and any other status
	 * consumes the body before throwing.
	 */
	@SneakyThrows
	public CatalogResult deterMediaUpload(long transactionKey, String deviceId,
			String chargeId, BackupChunk chunk) {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}

		String url = buildUrl(this.scheme,
				"/api/charge/backup/deterMediaUpload/", "transactionKey",
				String.valueOf(transactionKey), "deviceId", deviceId,
				"chargeId", chargeId);

		HttpPost post = new HttpPost(url);

		MultipartEntity entity;
		// StringBody's charset constructor declares UnsupportedEncodingException; it is wrapped
		// with wrapOtherError rather than treated as a network failure.
		try {
			entity = new MultipartEntity();
			entity.addPart("backup", new StringBody(toBackupChunkJson(chunk),
					Charset.forName("UTF-8")));
			post.setEntity(entity);
			post.addHeader("X-JSBackupJS3API", "9");

			this.lastRequest = post;
		} catch (UnsupportedEncodingException e) {
			throw UnexpectedException.wrapOtherError(e);
		}

		try {
			// Without a handler, execute returns the response with its entity still open.
			HttpResponse response = this.httpClient.execute(post);
			int status = response.getStatusLine().getStatusCode();
			Object obj;
			switch (status) {
			case 200:
				// parseJsonBody reads the body to the end, which also consumes it.
				obj = parseMedia((JSONObject) parseJsonBody(response));
				return new CatalogResult(status, (BackupChunk) obj);

			case 204:
				return new CatalogResult(status, null);

			default:
				// Consuming the content releases the client's connection; without it the
				// connection stays allocated and the next request on this shared client could not
				// use it.
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				throw UnexpectedException.fromStatusCode(status);
			}

		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * GET whose JSON object reply is mapped by parseAccount, the same mapping login uses.
	 */
	public ChargeCreateResult fetchAccount(String deviceId, String chargeId)
			throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final ChargeCreateResult[] result = new ChargeCreateResult[1];
		executeGet(buildUrl(this.scheme,
				"/api/charge/account/account/", "deviceId", deviceId,
				"chargeId", chargeId), new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) {
				result[0] = parseAccount((JSONObject) parseJsonBody(response));
			}
		});

		return result[0];
	}

	/**
	 * GET that expects a JSON array and keeps only its first element, parsed by parseBackup. A
	 * body that is empty, unparsable or an empty array makes the callback throw
	 * JS3NoContentException, which passes out through execute.
	 */
	public PurchaseDto fetchBackup(String deviceId) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final PurchaseDto[] result = new PurchaseDto[1];
		executeGet(buildUrl(this.scheme, "/api/backup/backupList/",
				new String[] { "deviceId", deviceId }),
				new ResponseCallback() {
					@Override
					public void handle(HttpResponse response) {
						JSONArray arrayData = (JSONArray) parseJsonBody(response);
						if (arrayData == null || arrayData.size() == 0) {
							throw new JS3NoContentException();
						}
						result[0] = parseBackup((JSONObject) arrayData
								.get(0));
					}
				});

		return result[0];
	}

	public List<CatalogDto> fetchBackupList(String deviceId, String chargeId)
			throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		// Java cannot create a generic array, so a raw List array is assigned to the typed
		// variable as an unchecked conversion.
		final List<CatalogDto>[] result = new List[1];
		executeGet(buildUrl(this.scheme,
				"/api/charge/backup/backupList/", "deviceId", deviceId,
				"chargeId", chargeId), new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) {
				// The body must be a JSON array; each element becomes a CatalogDto through
				// parseChargeAccount.
				result[0] = parseChargeAccountList((JSONArray) parseJsonBody(response));
			}
		});

		return result[0];
	}

	/**
	 * POST that writes the reply body into the qrCode file only for status 200; 204 and 401 return
	 * a SizeResult without touching the file, and other statuses become UnexpectedException. The
	 * optional ids are dropped when null, and backupMediaFileId is sent under the key
	 * jsbvAccountId.
	 */
	@SneakyThrows
	public SizeResult fetchQrCode(final File qrCode, String deviceId,
			String userToken, String chargeId, String provDeviceId,
			Long provChargeAccId, Long backupMediaFileId) throws NetworkIOException, UnexpectedException {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}

		String url = buildUrl(this.scheme, "/api/backup/qrCode/", "deviceId",
				deviceId, "userToken", userToken, "chargeId", chargeId,
				"provDeviceId", provDeviceId, "provChargeAccountId",
				provChargeAccId == null ? null : provChargeAccId.toString(),
				"jsbvAccountId",
				backupMediaFileId == null ? null : backupMediaFileId.toString());

		final HttpPost post = new HttpPost(url);
		post.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = post;

		try {
			Object response = this.httpClient.execute(post,
					new ResponseHandler<Object>() {

						@Override
						public Object handleResponse(HttpResponse response) {

							int status = response.getStatusLine()
									.getStatusCode();
							switch (status) {
							case 200:
								break;

							case 204:
								// No data
							case 401:
								// Authorize error
								return new SizeResult(status);

							default:
								return UnexpectedException
										.fromStatusCode(status);
							}

							HttpEntity entity = response.getEntity();
							saveEntity(entity, qrCode);
							return new SizeResult(status);
						}
					});
			if (response instanceof SizeResult) {
				SizeResult result = (SizeResult) response;
				return result;
			} else if (response instanceof UnexpectedException) {
				throw (UnexpectedException) response;
			} else {
				throw new Error();
			}

		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * The query keys differ from the parameter names: platform is sent as productId and amount as
	 * deviceType, while a null type drops productType. The reply must be a JSON array of products.
	 */
	public List<ProductDto> fetchProductList(String platform, int amount,
			Integer type) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final List<ProductDto>[] result = new List[1];
		executeGet(buildUrl(this.scheme,
				"/api/charge/product/productList/", "productId", platform,
				"deviceType", Integer.toString(amount), "productType",
				type == null ? null : String.valueOf(type)),
				new ResponseCallback() {
					@Override
					public void handle(HttpResponse response) {
						result[0] = parseProductList((JSONArray) parseJsonBody(response));
					}
				});

		return result[0];
	}

	/**
	 * POST to the view endpoint that streams the body into saveFile through saveMediaEntity, which
	 * reports the running byte count to callback after every read. No hash is checked here.
	 */
	public void downloadMediaView(final File saveFile, long accountId,
			long fileId, final JS3IdCallback callback) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		final String url = buildUrl(this.scheme, "/api/view/dataDownload/",
				"chargeAccountId", String.valueOf(accountId),
				"backupMediaFileId", String.valueOf(fileId));

		execute(url, new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) {
				final HttpEntity entity = response.getEntity();
				saveMediaEntity(entity, saveFile, callback);
			};
		}, true);
		Log.d("JS3Client", "media download complete");
	}

	/**
	 * POST whose body is ignored; only a 200 status counts as success.
	 */
	public void deleteData(long transactionKey, String deviceId, String hash,
			String userToken, String chargeId) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		execute(buildUrl(this.scheme, "/api/backup/dataDelete/",
				"transactionKey", String.valueOf(transactionKey), "deviceId",
				deviceId, "hash", hash, "userToken", userToken, "chargeId",
				chargeId), new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) {
			}
		}, true);
	}

	/**
	 * Parameters left null are dropped from the URL by buildUrl, so only the non-null fields reach
	 * the server.
	 */
	public void updateAccount(String deviceId, String chargeId,
			String mailAddress, String password, String autoSetting)
			throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		execute(buildUrl(this.scheme,
				"/api/charge/account/accountUpdate/", "deviceId", deviceId,
				"chargeId", chargeId, "mailAddress", mailAddress, "password",
				password, "autoSetting", autoSetting),
				new ResponseCallback() {
					@Override
					public void handle(HttpResponse response) {
					}
				}, true);
	}

	/**
	 * POST that sends only deviceId and mailAddress; success is a 200 status and the body is not
	 * read.
	 */
	public void requestPasswordReissue(String deviceId, String mailAddress)
			throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		execute(buildUrl(this.scheme,
				"/api/charge/account/reissuePasswordReq/", "deviceId",
				deviceId, "mailAddress", mailAddress), new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) {
			}
		}, true);
	}

	/**
	 * Sends the token together with the new password; a non-200 status raises a JS3ServerException
	 * through execute.
	 */
	public void reissuePassword(String deviceId, String token, String password)
			throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		execute(buildUrl(this.scheme,
				"/api/charge/account/reissuePassword/", "deviceId", deviceId,
				"token", token, "password", password), new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) {
			}
		}, true);
	}

	/**
	 * POST whose body is ignored; any status but 200 raises through execute.
	 */
	public void deleteAccount(String deviceId, String chargeId)
			throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		execute(buildUrl(this.scheme,
				"/api/charge/account/accountDelete/", "deviceId", deviceId,
				"chargeId", chargeId), new ResponseCallback() {
			@Override
			public void handle(HttpResponse response) {
			}
		}, true);
	}

	/**
	 * String.valueOf on a null Long yields the text null, so backupMediaFileId is always present
	 * in the URL, unlike the optional ids elsewhere that are dropped when null.
	 */
	public void deleteMedia(String deviceId, String chargeId,
			Long backupMediaFileId) throws IOException {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new IOException("JS3Server status is revoked.");
		}

		execute(buildUrl(this.scheme, "/api/charge/backup/mediaDelete/",
				"deviceId", deviceId, "chargeId", chargeId,
				"backupMediaFileId", String.valueOf(backupMediaFileId)),
				new ResponseCallback() {
					@Override
					public void handle(HttpResponse response) {
					}
				}, true);
	}

	/**
	 * GET with its own handler: 200 parses a JSON array of ChargeDto through parsePurchaseList,
	 * 400 and 401 return an ItemListResult with a null list, and other statuses become
	 * UnexpectedException.
	 */
	@SneakyThrows
	public ItemListResult fetchChargeList(String deviceId, String chargeId)
			throws NetworkIOException, UnexpectedException {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}

		String url = buildUrl(this.scheme, "/api/charge/charge/chargeList/",
				"deviceId", deviceId, "chargeId", chargeId);

		final HttpGet get = new HttpGet(url);
		get.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = get;

		try {
			Object response = this.httpClient.execute(get,
					new ResponseHandler<Object>() {
						@Override
						public Object handleResponse(HttpResponse response) {
							int status = response.getStatusLine()
									.getStatusCode();
							switch (status) {
							case 200:
								break;
							case 400:
								// Parameter error
							case 401:
								// Authorize error
								return new ItemListResult(status, null);
							default:
								return UnexpectedException
										.fromStatusCode(status);
							}

							List<ChargeDto> purchaseList = parsePurchaseList((JSONArray) parseJsonBody(response));
							return new ItemListResult(status, purchaseList);
						}
					});
			if (response instanceof ItemListResult) {
				ItemListResult result = (ItemListResult) response;
				return result;
			} else if (response instanceof UnexpectedException) {
				throw (UnexpectedException) response;
			} else {
				throw new Error();
			}

		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * certificateData is sent under the key info. 204 and 400 give an ItemResult with no
	 * ChargeDto; only 200 parses one from the JSON object.
	 */
	@SneakyThrows
	public ItemResult fetchChargeInfo(String productId, String certificateData,
			int chargeType, int productType) {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}

		String url = buildUrl(this.scheme, "/api/charge/charge/chargeInfo/",
				"productId", productId, "info", certificateData, "chargeType",
				Integer.toString(chargeType), "productType",
				Integer.toString(productType));

		final HttpPost post = new HttpPost(url);
		post.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = post;

		try {
			Object response = this.httpClient.execute(post,
					new ResponseHandler<Object>() {
						@Override
						public Object handleResponse(HttpResponse response) {
							int status = response.getStatusLine()
									.getStatusCode();
							ChargeDto purchase;
							switch (status) {
							case 200:
								break;

							case 204:
								// No data
							case 400:
								// Parameter error
								return new ItemResult(status, null);

							default:
								return UnexpectedException
										.fromStatusCode(status);
							}

							purchase = parsePurchase((JSONObject) parseJsonBody(response));
							return new ItemResult(status, purchase);
						}
					});
			if (response instanceof ItemResult) {
				ItemResult result = (ItemResult) response;
				return result;
			} else if (response instanceof UnexpectedException) {
				throw (UnexpectedException) response;
			} else {
				throw new Error();
			}

		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * The purchase is serialized by toPurchaseJson into the purchasesInfo parameter and
	 * certificateData goes as signature. Only 200 carries a parsed ChargeDto; 403, 406, 400 and
	 * 401 all return a PairResult with a null value, so only the status tells them apart.
	 */
	@SneakyThrows
	public PairResult createCharge(String deviceId, String chargeId,
			ChargeDto purchase, String certificateData) {

		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}

		String url = buildUrl(this.scheme,
				"/api/charge/charge/createCharge/", "deviceId", deviceId,
				"chargeId", chargeId, "purchasesInfo", toPurchaseJson(purchase)
						.toJSONString(), "signature", certificateData);

		HttpPost post = new HttpPost(url);
		post.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = post;

		try {
			Object response = this.httpClient.execute(post,
					new ResponseHandler<Object>() {
						@Override
						public Object handleResponse(HttpResponse response) {
							int status = response.getStatusLine()
									.getStatusCode();
							ChargeDto purchase;
							switch (status) {

							case 200:
								// Success
								purchase = parsePurchase((JSONObject) parseJsonBody(response));
								return new PairResult(status, purchase);

							case 403:
							case 406:
								return new PairResult(status, null);

							case 400:
								// Parameter error
							case 401:
								// Authorize error
								return new PairResult(status, null);

							default:
								return UnexpectedException
										.fromStatusCode(status);
							}

						}
					});
			if (response instanceof PairResult) {
				PairResult result = (PairResult) response;
				return result;
			} else if (response instanceof UnexpectedException) {
				throw (UnexpectedException) response;
			} else {
				throw new Error();
			}

		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	@SneakyThrows
	public IndexResult updateCharge(long recordId, String certificateData,
			int status, int consumedFlag, int deletedFlag, int chargeType,
			int productType) {
		if (!OcspChecker.getInstance().mayConnectJs3Server(this.context)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}

		// Keys are renamed on the way out: recordId goes as purchasesId, consumedFlag as
		// consumeFlag and deletedFlag as deleteFlag.
		String url = buildUrl(this.scheme,
				"/api/charge/charge/chargeUpdate/", "purchasesId",
				Long.toString(recordId), "info", certificateData, "status",
				Integer.toString(status), "consumeFlag",
				Integer.toString(consumedFlag), "deleteFlag",
				Integer.toString(deletedFlag), "chargeType",
				Integer.toString(chargeType), "productType",
				Integer.toString(productType));

		final HttpPost post = new HttpPost(url);
		post.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = post;

		try {
			Object response = this.httpClient.execute(post,
					new ResponseHandler<Object>() {
						@Override
						public Object handleResponse(HttpResponse response) {
							// This local shadows the method's status parameter, which has already
							// gone into the URL; from here on status means the HTTP code.
							int status = response.getStatusLine()
									.getStatusCode();
							switch (status) {
							case 200:
								// 200 and 400 both yield an IndexResult holding only the code, so
								// callers read the code to tell them apart.
								return new IndexResult(status);

							case 400:
								// Parameter error
								return new IndexResult(status);

							default:
								return UnexpectedException
										.fromStatusCode(status);
							}
						}
					});
			if (response instanceof IndexResult) {
				IndexResult result = (IndexResult) response;
				return result;
			} else if (response instanceof UnexpectedException) {
				throw (UnexpectedException) response;
			} else {
				throw new Error();
			}

		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	@SneakyThrows
	private void saveEntity(HttpEntity entity, File saveFile) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The file is opened, and so truncated, before the entity content is requested, so a
			// failing download leaves an empty or partial file behind.
			out = new FileOutputStream(saveFile);
			in = entity.getContent();
			IoUtils.copy(in, out);
		} finally {
			if (out != null) {
				try {
					out.getFD().sync();
				} catch (IOException e) {
					Log.e("JS3Client", "", e);
				}
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Same copy and sync as saveEntity, but with a 1 MiB buffer and a progress report:
	 * callback.onIdReceived gets the cumulative byte count after each read. For example, reads of
	 * 1048576 and then 200000 bytes report 1048576 and then 1248576.
	 */
	@SneakyThrows
	private void saveMediaEntity(HttpEntity entity, File saveFile,
			JS3IdCallback  callback) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(saveFile);
			in = entity.getContent();

			byte[] buf = new byte[1024 * 1024]; // 1M
			int length;

			// A long keeps the running count correct past the int limit of 2147483647 bytes.
			long total = 0;
			while ((length = in.read(buf)) != -1) {
				out.write(buf, 0, length);
				total = total + length;
				callback.onIdReceived(total);
			}

		} finally {
			if (out != null) {
				try {
					out.getFD().sync();
				} catch (IOException e) {
					Log.e("JS3Client", "", e);
				}
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Maps PurchaseItemDto fields onto the server's key names: itemId to backupFileId, purchaseId
	 * to backupId, code to fileName, amount to fileSize, label to contentType and note to
	 * fileHash. parseBackupMedia applies the inverse mapping.
	 */
	private String toBackupMediaJson(PurchaseItemDto item) {
		JSONObject json = new JSONObject();
		json.put("backupFileId", item.itemId);
		json.put("backupId", item.purchaseId);
		json.put("fileName", item.code);
		json.put("fileSize", item.amount);
		json.put("contentType", item.label);
		json.put("fileHash", item.note);
		return json.toJSONString();
	}

	/**
	 * Reuses PurchaseDto's generic fields: recordId holds backupId, name the deviceId, description
	 * the userToken, startTime and endTime the insert and expiry times, quantity the file count
	 * and amount the capacity. Missing numbers become 0 through toLong, and backupFileList must be
	 * a JSON array.
	 */
	private PurchaseDto parseBackup(JSONObject json) {
		PurchaseDto item = new PurchaseDto();
		item.recordId = toLong(json.get("backupId"));
		item.name = (String) json.get("deviceId");
		item.description = (String) json.get("userToken");
		item.startTime = toLong(json.get("insertDatetime"));
		item.endTime = toLong(json.get("expired"));
		item.quantity = toLong(json.get("backupFileCount"));
		item.amount = toLong(json.get("backupCapacity"));
		item.items = parseBackupMediaList(json.get("backupFileList"));
		return item;
	}

	/**
	 * Writes every BackupChunk field under the same key that parseMedia reads back; null fields
	 * are written as JSON null.
	 */
	private String toBackupChunkJson(BackupChunk chunk) {
		JSONObject json = new JSONObject();
		json.put("backupMediaFileId", chunk.backupMediaFileId);
		json.put("localPath", chunk.localPath);
		json.put("fileType", chunk.fileType);
		json.put("fileName", chunk.fileName);
		json.put("productionDate", chunk.productionDate);
		json.put("fileSize", chunk.fileSize);
		json.put("contentType", chunk.contentType);
		json.put("fileHash", chunk.fileHash);
		json.put("thumbnailData", chunk.thumbnailData);
		json.put("metaData1", chunk.metaData1);
		json.put("metaData2", chunk.metaData2);
		json.put("metaData3", chunk.metaData3);
		json.put("metaData4", chunk.metaData4);
		json.put("metaData5", chunk.metaData5);
		json.put("metaData6", chunk.metaData6);
		json.put("metaData7", chunk.metaData7);
		json.put("metaData8", chunk.metaData8);
		json.put("metaData9", chunk.metaData9);
		json.put("metaData10", chunk.metaData10);
		json.put("deleteFlag", chunk.deleteFlag);
		json.put("backupMediaUri", chunk.backupMediaUri);
		json.put("directFlag", chunk.directFlag);
		json.put("restFromId", chunk.restFromId);
		return json.toJSONString();
	}

	/**
	 * Maps code to lat, label to lon and level to acquisitionYN and returns the JSON text.
	 */
	public static String toLocationJson(PriceDto item) {
		JSONObject json = new JSONObject();
		json.put("lat", item.code);
		json.put("lon", item.label);
		json.put("acquisitionYN", item.level);
		return json.toJSONString();
	}

	/**
	 * Fills a BackupChunk key by key from a JSON object. Numeric fields go through toLong, so an
	 * absent fileType or deleteFlag becomes 0, while directFlag and restFromId are checked for
	 * presence first and stay null when absent, keeping absent apart from zero.
	 */
	public static BackupChunk parseMedia(JSONObject json) {
		BackupChunk chunk = new BackupChunk();
		chunk.backupMediaFileId = toLong(json.get("backupMediaFileId"));
		chunk.localPath = (String) json.get("localPath");
		// toLong already returns a long, and the int cast keeps only the low 32 bits, so
		// 4294967297 would become 1.
		chunk.fileType = (int) (long) toLong(json.get("fileType"));
		chunk.fileName = (String) json.get("fileName");
		chunk.productionDate = toLong(json.get("productionDate"));
		chunk.fileSize = toLong(json.get("fileSize"));
		chunk.contentType = (String) json.get("contentType");
		chunk.fileHash = (String) json.get("fileHash");
		chunk.thumbnailData = (String) json.get("thumbnailData");
		chunk.metaData1 = (String) json.get("metaData1");
		chunk.metaData2 = (String) json.get("metaData2");
		chunk.metaData3 = (String) json.get("metaData3");
		chunk.metaData4 = (String) json.get("metaData4");
		chunk.metaData5 = (String) json.get("metaData5");
		chunk.metaData6 = (String) json.get("metaData6");
		chunk.metaData7 = (String) json.get("metaData7");
		chunk.metaData8 = (String) json.get("metaData8");
		chunk.metaData9 = (String) json.get("metaData9");
		chunk.metaData10 = (String) json.get("metaData10");
		chunk.deleteFlag = (int) (long) toLong(json.get("deleteFlag"));
		chunk.backupMediaUri = (String) json.get("backupMediaUri");
		chunk.directFlag = json.get("directFlag") == null ? null
				: (int) (long) toLong(json.get("directFlag"));
		chunk.restFromId = json.get("restFromId") == null ? null : toLong(json
				.get("restFromId"));
		return chunk;
	}

	/**
	 * The value must be a JSON array; null would fail in the for-each loop.
	 */
	private List<PurchaseItemDto> parseBackupMediaList(Object json) {
		JSONArray arrayData = (JSONArray) json;
		List<PurchaseItemDto> items = new ArrayList<PurchaseItemDto>();
		for (Object obj : arrayData) {
			items.add(parseBackupMedia(obj));
		}
		return items;
	}

	private PurchaseItemDto parseBackupMedia(Object json) {
		JSONObject jsonMap = (JSONObject) json;
		PurchaseItemDto item = new PurchaseItemDto();
		item.itemId = toLong(jsonMap.get("backupFileId"));
		item.purchaseId = toLong(jsonMap.get("backupId"));
		item.code = (String) jsonMap.get("fileName");
		item.amount = toLong(jsonMap.get("fileSize"));
		item.label = (String) jsonMap.get("contentType");
		item.note = (String) jsonMap.get("fileHash");
		return item;
	}

	/**
	 * Maps the account object used by login and fetchAccount; absent numeric fields such as
	 * expired or availableCapacity come back as 0.
	 */
	private ChargeCreateResult parseAccount(JSONObject json) {
		ChargeCreateResult result = new ChargeCreateResult();
		result.accountName = (String) json.get("accountName");
		result.mailAddress = (String) json.get("mailAddress");
		result.chargeId = (String) json.get("chargeId");
		result.expired = toLong(json.get("expired"));
		result.availableCapacity = toLong(json.get("availableCapacity"));
		result.totalAppCapacity = toLong(json.get("totalAppCapacity"));
		result.totalMediaCapacity = toLong(json.get("totalMediaCapacity"));
		result.autoSetting = (String) json.get("autoSetting");
		return result;
	}

	/**
	 * Reuses CatalogDto's generic fields: name holds chargeId, sequence the expiry, total the
	 * accountId, type the deviceId and summary the deviceName; the two nested arrays fill
	 * purchases and catalogItems.
	 */
	private CatalogDto parseChargeAccount(JSONObject json) {
		CatalogDto dto = new CatalogDto();
		dto.name = (String) json.get("chargeId");
		dto.sequence = toLong(json.get("expired"));
		dto.total = toLong(json.get("accountId"));
		dto.type = (String) json.get("deviceId");
		dto.summary = (String) json.get("deviceName");
		dto.purchases = parseBackupList(json.get("backupList"));
		dto.catalogItems = parseMediaList(json.get("backupMediaFileList"));
		return dto;
	}

	private List<PurchaseDto> parseBackupList(Object json) {
		JSONArray arrayData = (JSONArray) json;
		List<PurchaseDto> backupInfoList = new ArrayList<PurchaseDto>();
		for (Object obj : arrayData) {
			backupInfoList.add(parseBackup((JSONObject) obj));
		}
		return backupInfoList;
	}

	private List<BackupChunk> parseMediaList(Object json) {
		JSONArray arrayData = (JSONArray) json;
		List<BackupChunk> data = new ArrayList<BackupChunk>();
		for (Object obj : arrayData) {
			data.add(parseMedia((JSONObject) obj));
		}
		return data;
	}

	private List<CatalogDto> parseChargeAccountList(JSONArray json) {
		List<CatalogDto> list = new ArrayList<CatalogDto>();
		for (Object obj : json) {
			list.add(parseChargeAccount((JSONObject) obj));
		}
		return list;
	}

	private List<ChargeDto> parsePurchaseList(JSONArray json) {
		List<ChargeDto> list = new ArrayList<ChargeDto>();
		for (Object obj : json) {
			list.add(parsePurchase((JSONObject) obj));
		}
		return list;
	}

	/**
	 * Inverse of toPurchaseJson except that the purchase key it writes is not read back here. The
	 * status and flag fields are narrowed to int, and any absent one becomes 0.
	 */
	private ChargeDto parsePurchase(JSONObject json) {
		ChargeDto p = new ChargeDto();
		p.purchasesId = toLong(json.get("purchasesId"));
		p.productId = (String) json.get("productId");
		p.purchaseToken = (String) json.get("purchaseToken");
		p.orderId = (String) json.get("orderId");
		p.transactionId = (String) json.get("transactionId");
		p.receipt = (String) json.get("receipt");
		p.latestReceipt = (String) json.get("latestReceipt");
		p.status = (int) (long) toLong(json.get("status"));
		p.purchaseDatetime = toLong(json.get("purchaseDatetime"));
		p.consumeFlag = (int) (long) toLong(json.get("consumeFlag"));
		p.deleteFlag = (int) (long) toLong(json.get("deleteFlag"));
		p.chargeType = (int) (long) toLong(json.get("chargeType"));
		p.productType = (int) (long) toLong(json.get("productType"));
		p.distCode = (String) json.get("distCode");
		return p;
	}

	/**
	 * Returns the JSONObject rather than its text; createCharge calls toJSONString before putting
	 * it into the URL.
	 */
	public static JSONObject toPurchaseJson(ChargeDto purchase) {
		JSONObject json = new JSONObject();
		json.put("purchasesId", purchase.purchasesId);
		json.put("productId", purchase.productId);
		json.put("purchaseToken", purchase.purchaseToken);
		json.put("orderId", purchase.orderId);
		json.put("purchase", purchase.purchase);
		json.put("transactionId", purchase.transactionId);
		json.put("receipt", purchase.receipt);
		json.put("latestReceipt", purchase.latestReceipt);
		json.put("status", purchase.status);
		json.put("purchaseDatetime", purchase.purchaseDatetime);
		json.put("consumeFlag", purchase.consumeFlag);
		json.put("deleteFlag", purchase.deleteFlag);
		json.put("chargeType", purchase.chargeType);
		json.put("productType", purchase.productType);
		json.put("distCode", purchase.distCode);
		return json;
	}

	private List<ProductDto> parseProductList(JSONArray json) {
		List<ProductDto> list = new ArrayList<ProductDto>();
		for (Object obj : json) {
			list.add(parseProduct((JSONObject) obj));
		}
		return list;
	}

	/**
	 * availablePeriod, money and productType are narrowed from long to int; absent numbers read as
	 * 0.
	 */
	private ProductDto parseProduct(JSONObject json) {
		ProductDto p = new ProductDto();
		p.productId = (String) json.get("productId");
		p.availablePeriod = (int) (long) toLong(json.get("availablePeriod"));
		p.availableCapacity = toLong(json.get("availableCapacity"));
		p.money = (int) (long) toLong(json.get("money"));
		p.detail = (String) json.get("detail");
		p.productType = (int) (long) toLong(json.get("productType"));
		return p;
	}

	/**
	 * The token string arrives as tokenValue and is stored in serviceId, with expired stored as
	 * expiry.
	 */
	private ServiceInfoDto parseToken(JSONObject json) {
		ServiceInfoDto info = new ServiceInfoDto();
		info.serviceId = (String) json.get("tokenValue");
		info.expiry = toLong(json.get("expired"));
		return info;
	}

	/**
	 * Holder for one id sent in login's exServiceIdList; a null serviceId is written as a JSON
	 * null id.
	 */
	public static class ServiceId {

		public Long serviceId;

	}

	/**
	 * Builds a JSON array of objects with a single id key, for example ids 5 and 7 give
	 * [{"id":5},{"id":7}].
	 */
	private String toServiceIdJson(List<ServiceId> serviceIds) {
		JSONArray serviceIdList = new JSONArray();
		for (ServiceId s : serviceIds) {
			JSONObject json = new JSONObject();
			json.put("id", s.serviceId);
			serviceIdList.add(json);
		}
		return serviceIdList.toJSONString();
	}

	/**
	 * json-simple parses JSON integers as Long. Anything other than Long or Integer, including
	 * null, a decimal such as 3.5 or a numeric string such as "12", returns 0, so an absent field
	 * and a real zero look the same to callers.
	 */
	private static long toLong(Object value) {
		if (value instanceof Long) {
			return (long) ((Long) value);
		}
		if (value instanceof Integer) {
			return (long) (int) ((Integer) value);
		}
		return 0;
	}

	/**
	 * Builds the request URL; params are interleaved key/value pairs, and
	 * pairs with a null key or value are skipped.
	 */
	private String buildUrl(String scheme, String path, String... params) {
		// params is read in pairs, so it must have even length; an odd count makes params[i + 1]
		// run past the end. Uri.Builder percent-encodes each key and value, so ("a", "1 2", "b",
		// null) gives ?a=1%202. Every caller passes this.scheme for scheme, while the authority
		// always comes from the field.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(scheme);
		builder.encodedAuthority(this.authority);
		builder.path(path);
		for (int i = 0; i < params.length; i += 2) {
			if (params[i] != null && params[i + 1] != null) {
				builder.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		return builder.build().toString();
	}

	private HttpUriRequest lastRequest = null;

	/**
	 * GET form of execute, with the same 200-only rule.
	 */
	private void executeGet(String url, ResponseCallback callback)
			throws IOException {
		execute(url, callback, false);
	}

	/**
	 * Runs the request with a ResponseHandler that calls the callback only for status 200 and
	 * otherwise hands the status to JS3ServerException.throwForStatus. Because the client runs the
	 * handler, it consumes the entity after the handler returns and releases the connection even
	 * when the callback read nothing.
	 */
	private void execute(String url, ResponseCallback callback, boolean isPost)
			throws IOException {

		final HttpUriRequest request = isPost ? new HttpPost(url)
				: new HttpGet(url);
		request.addHeader("X-JSBackupJS3API", "9");

		this.lastRequest = request;

		this.httpClient.execute(request, new ResponseHandler<Object>() {
			@Override
			public Object handleResponse(HttpResponse response)
					throws IOException {
				if (response.getStatusLine().getStatusCode() != 200) {
					JS3ServerException.throwForStatus(response.getStatusLine()
							.getStatusCode());
					return null;
				} else {
					callback.handle(response);
					return null;
				}
			}
		});
	}

	/**
	 * Reads the whole entity as UTF-8 text and parses it with json-simple; the result is a
	 * JSONObject, JSONArray or other JSON value depending on the body. Any exception, such as a
	 * missing entity or unreadable text, gives null instead of propagating.
	 */
	private Object parseJsonBody(HttpResponse response) {
		try {
			return JSONValue.parse(EntityUtils.toString(response.getEntity(),
					"UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	@SneakyThrows
	private void saveStream(InputStream in, File saveFile)
			throws NetworkIOException, LocalIOException, UnexpectedException {

		StreamReader wrapped = StreamReader.wrap(in);
		try {
			FileSink sink = new FileSink(saveFile);
			try {
				byte[] buffer = new byte[1024 * 1024];
				int len;
				while ((len = wrapped.read(buffer)) != -1) {
					sink.write(buffer, 0, len);
				}
				// Sync comes before close because it needs the still-open handle.
				sink.getSyncHandle().sync();
			} catch (Throwable t) {
				// a close failure after an earlier failure is ignored
				try {
					sink.close();
				} catch (Throwable ignored) {
				}
				throw t;
			}
			// On success the sink is closed here, outside the inner catch, so a close failure now
			// is itself thrown and the outer catch still closes the stream.
			sink.close();
		} catch (Throwable t) {
			try {
				wrapped.close();
			} catch (Throwable ignored) {
			}
			throw t;
		}
		wrapped.close();
	}
}
