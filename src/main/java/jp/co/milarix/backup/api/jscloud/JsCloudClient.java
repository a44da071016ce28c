/*
 * Implements the cloud management server calls on top of the base client. Every method that
 * reaches the network first checks root certificate availability and throws a revoked-status
 * exception before any request. Calls through mFactory or Apache requests use the inherited
 * execute, which adds the common headers and throws on error statuses unless told not to. Calls
 * that take a saved device ID and token use the empty factory and set headers themselves. They
 * turn off exceptions on error status, map each status to a response object or
 * UnexpectedException, and wrap IOException in NetworkIOException.
 */
package jp.co.milarix.backup.api.jscloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.api.cloudmanagement.model.Credential;
import jp.co.milarix.backup.api.cloudmanagement.model.Credentials;
import jp.co.milarix.backup.api.cloudmanagement.response.CheckThumbnailsResponse;
import jp.co.milarix.backup.api.cloudmanagement.response.CreateThumbnailsResponse;
import jp.co.milarix.backup.api.cloudmanagement.response.GetOtherDeviceIdResponse;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceCode;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceCredentialEntry;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceCredentialsEntry;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceInfo;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceMetaEntry;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.JsonHolder;
import jp.co.milarix.backup.util.FileUtils;
import jp.co.milarix.backup.util.GsonUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OcspAvailability;
import jp.co.milarix.common.IoUtils;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * パラメータ編集済みのHTTP通信を行うクラス
 * 
 */
public class JsCloudClient extends AbstractJsCloudClient implements JsCloudServerClient {

	/**
	 * serviceParamToJson serializes these fields by name, so renaming one changes the JSON keys.
	 */
	class CreateServiceParam {
		public String accessToken;
		public String refreshToken;
		public String expiration;
		public String accountName;
	}

	@Deprecated
	private static final String KEY_AUTH_PREFERENCES = "AuthPreferences";

	/**
	 * コンストラクタ
	 * 
	 */
	public JsCloudClient(Context _context) {
		super(_context);
	}

	/**
	 * Sends the device fields as URL parameters to fetch the preference list. On 200 the optional
	 * X-JSBackupAuth header and the body are parsed; 400 and 401 return an entry holding only the
	 * status, and any other status throws.
	 */
	@Override
	public ServiceCredentialsEntry getAuthPrefs(
			int refreshFlg, String userCode, String deviceType, String deviceName,
			String savedDevId, String savedToken) throws NetworkIOException, UnexpectedException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new NetworkIOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.authPrefs(mContext);
		url.refreshFlg = refreshFlg;
		url.userCode = userCode;
		url.deviceType = deviceType;
		url.deviceName = deviceName;
		try {
			HttpRequest request = mEmptyFactory.buildGetRequest(url);
			request.setConnectTimeout(CONNECT_TIMEOUT);
			request.setReadTimeout(READ_TIMEOUT);
			HttpHeaders headers = request.getHeaders();
			// Authorization is set only when both saved values are non-empty; otherwise the
			// request carries no credential.
			if (TextUtils.isEmpty(savedDevId) == false && TextUtils.isEmpty(savedToken) == false) {
				headers.setAuthorization(String.format("JSBackupAuth devid=%s token=%s",
						savedDevId, savedToken));
			}
			headers.set("X-JSBackupManageAPI", String.valueOf(API_VERSION));
			headers.set("Connection", "Close");
			// With this off, execute returns on 4xx/5xx too, so the status can be mapped below
			// instead of surfacing as HttpResponseException.
			request.setThrowExceptionOnExecuteError(false);
			com.google.api.client.http.HttpResponse response = request.execute();
			
			// The finally block below disconnects on every path, including the returns and throws.
			try {
				int statusCode = response.getStatusCode();
				if (statusCode == 200) {
					Credentials cr;
					List<AuthPreference> prefs;
					try {
						// A missing header leaves cr null but still returns the list, and the
						// saved external credentials stay as they were.
						String header = response.getHeaders().getFirstHeaderStringValue("X-JSBackupAuth");
						if (header == null) {
							cr = null;
						} else {
							String newHeader = URLDecoder.decode(header, "UTF-8");
							cr = Credentials.parse(newHeader);
							// This runs only after parsing succeeds, so a malformed header raises
							// a format error and the stored value is not replaced.
							saveExtCredentials(newHeader);
						}
					} catch (UnsupportedEncodingException ex) {
						throw UnexpectedException.wrapFormatError(ex);
					} catch (IllegalArgumentException ex) {
						throw UnexpectedException.wrapFormatError(ex);
					}
					try {
						java.lang.reflect.Type type = new TypeToken<List<AuthPreference>>() {
							/* NOP */ }.getType();
						prefs = JsonHolder.gson.fromJson(response.parseAsString(), type);
					} catch (JsonParseException ex) {
						throw UnexpectedException.wrapFormatError(ex);
					}
					return new ServiceCredentialsEntry(statusCode, cr, prefs);
				} else {
					switch (statusCode) {
					case 400:
					case 401:
						return new ServiceCredentialsEntry(statusCode);
					default:
						throw UnexpectedException.fromStatusCode(statusCode);
					}
				}
			} finally {
				// NOTE 原則ここで例外は出ないと信じる
				response.disconnect();
			}
		} catch (IOException ex) {
			throw new NetworkIOException(ex);
		}
	}

	/**
	 * 認証使用設定の一覧を取得します。取得時に外部サービスの認証情報
	 * ({@link #getExtCredentials()}) も更新されます。
	 *
	 * @param refreshFlg 0 はキャッシュを上書きして取得、1 はそれ以外
	 * @param withCredential true なら保存済みの端末IDとトークンで、未認証なら機種名で問い合わせる
	 * @return 認証使用設定の一覧。400/401 の応答、通信や応答の失敗では null
	 */
	public List<AuthPreference> getAuthPreferences(int refreshFlg, boolean withCredential) {
		// With withCredential false or no stored credential, the request identifies the device by
		// type "1" and Build.MODEL instead.
		JsCloudAuth.Credential credential = withCredential ? MultiCloudUtil2.loadCredential(mContext) : null;
		try {
			ServiceCredentialsEntry entry;
			if (credential == null) {
				entry = getAuthPrefs(refreshFlg, null, "1", Build.MODEL, null, null);
			} else {
				entry = getAuthPrefs(refreshFlg, null, null, null, credential.deviceId, credential.token);
			}
			// Both exception kinds are logged and end in null, so the cause appears only in the
			// log.
			return entry.getPreferences();
		} catch (NetworkIOException e) {
			Log.w("JsCloudClient", "getAuthPreferences", e);
		} catch (UnexpectedException e) {
			Log.w("JsCloudClient", "getAuthPreferences", e);
		}
		return null;
	}

	/**
	 * サービス認証
	 * 
	 * @return {@link ServiceInfo}, nullは出ない
	 * @throws NetworkIOException {@link IOException}のラッピング
	 */
	@Override
	public ServiceInfo auth(String serviceAuthUrl) throws NetworkIOException, UnexpectedException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new NetworkIOException("CloudManagementServer status is revoked.");
		}
		// Posts with an empty body to the service's own auth URL, without the stored credential.
		// 200, 400 and 404 return only the status, and other statuses other than 302 throw.
		try {
			final HttpRequest request = mEmptyFactory.buildPostRequest(
					new GenericUrl(serviceAuthUrl), null);
			request.setConnectTimeout(CONNECT_TIMEOUT);
			request.setReadTimeout(READ_TIMEOUT);
			HttpHeaders headers = request.getHeaders();
			headers.set("X-JSBackupManageAPI", String.valueOf(API_VERSION));
			headers.set("Connection", "Close");
			request.setThrowExceptionOnExecuteError(false);
			// Redirects are not followed, so a 302 reaches the switch and its Location and cookies
			// are returned.
			request.setFollowRedirects(false);
			com.google.api.client.http.HttpResponse response = request.execute();

			try {
				final int statusCode = response.getStatusCode();
				switch (statusCode) {
				case 200:
					return new ServiceInfo(200);
				case 302:
					HttpHeaders responseHeaders = response.getHeaders();
					String location = responseHeaders.getLocation();
					if (location == null) {
						throw UnexpectedException.stateError();
					}
					List<String> cookies = new ArrayList<String>();
					// Cookies from Set-Cookie come first, then those from Set-Cookie2.
					cookies.addAll(responseHeaders.getHeaderStringValues("Set-Cookie"));
					cookies.addAll(responseHeaders.getHeaderStringValues("Set-Cookie2"));
					return new ServiceInfo(302, location, cookies);
				case 400:
					return new ServiceInfo(400);
				case 404:
					return new ServiceInfo(404);
				default:
					throw UnexpectedException.fromStatusCode(statusCode);
				}
			} finally {
				// NOTE 原則ここで例外は出ないと信じる
				response.disconnect();
			}
		} catch (IOException ex) {
			throw new NetworkIOException(ex);
		}
	}

	/**
	 * Registers an external service token with a form POST, with deviceType fixed to "1" and
	 * deviceName to Build.MODEL. It uses the inherited execute, so a non-2xx status throws and an
	 * X-JSBackupAuth reply updates the shared external credentials. The body is read as a JSON
	 * object of strings.
	 */
	@Override
	public Map<String, String> createAuth(String serviceCode, String accountName,
			String accessToken) throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.createAuth(mContext);

		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", "1");
		map.put("deviceName", Build.MODEL);
		map.put("serviceType", serviceCode);
		map.put("serviceAccount", accountName);
		map.put("serviceToken", accessToken);

		final HttpRequest request = mFactory.buildPostRequest(url, new UrlEncodedContent(map));
		final com.google.api.client.http.HttpResponse response = execute(request);
		final String responseStr = IoUtils.readString(response.getContent(),
				Charset.forName("UTF-8"));

		java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
			/* NOP */ }.getType();
		return GsonUtil.fromJson(responseStr, type);
	}

	/**
	 * トークンリフレッシュ
	 * 
	 * @param refreshUrl
	 * @return {@link ServiceCredentialEntry}
	 */
	@Override
	@SneakyThrows
	public ServiceCredentialEntry tokenRefresh(String refreshUrl) {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new NetworkIOException("CloudManagementServer status is revoked.");
		}
		// The Apache execute throws IOException for any status but 200, and it becomes
		// NetworkIOException here. On 200 an empty body, or IllegalArgumentException from parsing,
		// becomes a format error. IllegalStateException becomes a state error, and @SneakyThrows
		// lets these out undeclared.
		final HttpPost mHttpReq = new HttpPost(refreshUrl);
		try {
			HttpResponse mHttpRes;
			try {
				mHttpRes = execute(mHttpReq);
				final int statusCode = mHttpRes.getStatusLine().getStatusCode();
				final Credential credential;
				if (statusCode == 200) {
					final String content = IoUtils.readString(
							mHttpRes.getEntity().getContent(), Charset.forName("UTF-8"));
					if (TextUtils.isEmpty(content)) {
						throw UnexpectedException.formatError();
					}
					try {
						credential = Credential.parse(content);
					} catch (IllegalArgumentException ex) {
						throw UnexpectedException.wrapFormatError(ex);
					}
					return new ServiceCredentialEntry(statusCode, credential);
				} else {
					switch (statusCode) {
					case 400:
					case 401:
						return new ServiceCredentialEntry(statusCode);
					default:
						throw UnexpectedException.fromStatusCode(statusCode);
					}
				}
			} catch (IOException ex) {
				throw new NetworkIOException(ex);
			}
		} catch (IllegalStateException ex) {
			throw UnexpectedException.wrapStateError(ex);
		}
	}

	/**
	 * Uploads the stream as the multipart part "content", with a MIME type taken from the file
	 * name. The response is discarded; only a non-200 status, thrown by the Apache execute,
	 * signals failure.
	 */
	@Override
	@SneakyThrows
	public void metaUpload(InputStream content, String filename, int accountId) {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.metaUpload(mContext);
		url.viewExeFlag = JSBV_EXE_FLAG_DISABLED;
		url.appVersion = "4.3.0";
		// build() turns the query fields set above into the URL string that the Apache request
		// needs.
		HttpPost mHttpReq = new HttpPost(url.build());
		MultipartEntity mMultipartEntity = new MultipartEntity();
		InputStreamBody _body = new InputStreamBody(content, FileUtils.getMimeType(filename), filename);
		mMultipartEntity.addPart("content", _body);

		mHttpReq.setEntity(mMultipartEntity);
		execute(mHttpReq);
	}

	/**
	 * Non-2xx statuses already throw from executeGet, so false results only from a 2xx status
	 * other than 200 and 204. The response is disconnected before the check because only the
	 * status is needed.
	 */
	@Override
	public boolean serviceDelete(Long serviceId) throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.serviceDelete(mContext);
		url.serviceId = serviceId;
		final com.google.api.client.http.HttpResponse response = executeGet(url);
		final int statusCode = response.getStatusCode();
		response.disconnect();
		if (statusCode == 200 || statusCode == 204) {
			// ステータスコードのみで判定する
			return true;
		}
		return false;
	}

	/**
	 * Same status rule as serviceDelete, but authorized by the stored credential through mFactory.
	 */
	@Override
	public boolean accountDelete() throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.accountDelete(mContext);
		final com.google.api.client.http.HttpResponse response = executeGet(url);
		final int statusCode = response.getStatusCode();
		if (statusCode == 200 || statusCode == 204) {
			// ステータスコードのみで判定する
			return true;
		}
		return false;
	}

	/**
	 * Same request as accountDelete(), but authorized by the given saved pair when both are
	 * non-empty. Any status but 200 or 204 throws UnexpectedException instead of returning.
	 */
	@Override
	public ServiceCode accountDelete(String savedDevId, String savedToken)
			throws NetworkIOException, UnexpectedException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new NetworkIOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.accountDelete(mContext);
		try {
			HttpRequest request = mEmptyFactory.buildGetRequest(url);
			request.setConnectTimeout(CONNECT_TIMEOUT);
			request.setReadTimeout(READ_TIMEOUT);
			HttpHeaders headers = request.getHeaders();
			if (TextUtils.isEmpty(savedDevId) == false && TextUtils.isEmpty(savedToken) == false) {
				headers.setAuthorization(String.format("JSBackupAuth devid=%s token=%s",
						savedDevId, savedToken));
			}
			headers.set("X-JSBackupManageAPI", String.valueOf(API_VERSION));
			headers.set("Connection", "Close");
			request.setThrowExceptionOnExecuteError(false);
			com.google.api.client.http.HttpResponse response = request.execute();

			try {
				int statusCode = response.getStatusCode();
				if (statusCode == 200 || statusCode == 204) {
					return new ServiceCode(statusCode);
				} else {
					throw UnexpectedException.fromStatusCode(statusCode);
				}
			} finally {
				// NOTE 原則ここで例外は出ないと信じる
				response.disconnect();
			}
		} catch (IOException ex) {
			throw new NetworkIOException(ex);
		}
	}

	/**
	 * Like serviceDelete: deletes by metaFileId, and only 200 or 204 returns true.
	 */
	@Override
	public boolean mediaDelete(long metaFileId) throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.mediaDelete(mContext);
		url.metaFileId = metaFileId;
		final com.google.api.client.http.HttpResponse response = executeGet(url);
		final int statusCode = response.getStatusCode();
		response.disconnect();
		if (statusCode == 200 || statusCode == 204) {
			return true;
		}
		return false;
	}

	/**
	 * POST with no body. Only exactly 200 gives true, so other 2xx statuses give false and non-2xx
	 * statuses throw from execute.
	 */
	@Override
	public boolean createTaskJsbv() throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.createTaskJsbv(mContext);
		final HttpRequest request = mFactory.buildPostRequest(url, null);
		com.google.api.client.http.HttpResponse response = execute(request);
		return (response.getStatusCode() == 200);
	}

	/**
	 * bundleタイプのメタファイルリスト取得。
	 * 
	 * @param serviceId
	 * @param resultType
	 * @return {@link MetaData}
	 */
	@Override
	@SneakyThrows
	public MetaData getMetaList(Long serviceId, Integer resultType) {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		// The body is parsed as MetaData. @SneakyThrows lets the revoked-status IOException and
		// network IOExceptions out undeclared.
		final JsCloudUrl url = JsCloudUrl.metaList(mContext);
		url.resultType = resultType;
		url.serviceId = serviceId;
		java.lang.reflect.Type collectionType = new TypeToken<MetaData>() {
			/* NOP */ }.getType();
		return GsonUtil.fromJson(executeGet(url).parseAsString(), collectionType);
	}

	/**
	 * Unlike the other saved-credential calls, this one always sets Authorization, even when
	 * savedDevId or savedToken is null or empty. Only 200 succeeds, with the body parsed as
	 * MetaData.
	 */
	@Override
	public ServiceMetaEntry getMetaList(String savedDevId, String savedToken,
			Long serviceId, int resultType) throws NetworkIOException, UnexpectedException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new NetworkIOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.metaList(mContext);
		url.serviceId = serviceId;
		url.resultType = resultType;
		try {
			HttpRequest request = mEmptyFactory.buildGetRequest(url);
			request.setConnectTimeout(CONNECT_TIMEOUT);
			request.setReadTimeout(READ_TIMEOUT);
			HttpHeaders headers = request.getHeaders();

			headers.setAuthorization(String.format("JSBackupAuth devid=%s token=%s",
					savedDevId, savedToken));
			headers.set("X-JSBackupManageAPI", String.valueOf(API_VERSION));
			headers.set("Connection", "Close");
			request.setThrowExceptionOnExecuteError(false);
			com.google.api.client.http.HttpResponse response = request.execute();

			try {
				final int statusCode = response.getStatusCode();
				if (statusCode == 200) {
					MetaData meta;
					try {
						java.lang.reflect.Type collectionType
								= new TypeToken<MetaData>() {
									/* NOP */ }.getType();
						meta = JsonHolder.gson.fromJson(response.parseAsString(), collectionType);
					} catch (JsonParseException ex) {
						throw UnexpectedException.wrapFormatError(ex);
					}
					return new ServiceMetaEntry(statusCode, meta);
				} else {
					throw UnexpectedException.fromStatusCode(statusCode);
				}
			} finally {
				// NOTE 原則ここで例外は出ないと信じる
				response.disconnect();
			}
		} catch (IOException ex) {
			throw new NetworkIOException(ex);
		}
	}

	/**
	 * Returns the sdcardPath value from the JSON body on 200. Other 2xx statuses, or a body
	 * without that key, give null.
	 */
	@Override
	public String getSdCardInfo(String deviceName) throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.sdcardInfo(mContext);
		url.deviceName = deviceName;
		final com.google.api.client.http.HttpResponse response = executeGet(url);
		final String responseStr;
		if (response.getStatusCode() == 200) {
			responseStr = response.parseAsString();
		} else {
			responseStr = null;
		}
		if (responseStr == null) {
			return null;
		}
		org.json.simple.JSONObject json = (org.json.simple.JSONObject) org.json.simple.JSONValue
				.parse(responseStr);
		return (String) json.get("sdcardPath");
	}

	/**
	 * availableFlg is sent as installFlag. An empty body returns null; otherwise the body is
	 * parsed as JsbvAccount.
	 */
	@Override
	public JsbvAccount getJsbvAccount(String locale, String timezone,
			int availableFlg) throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.jsbvAccount(mContext);
		url.locale = locale;
		url.timezone = timezone;
		url.installFlag = availableFlg;
		final String responseStr = executeGet(url).parseAsString();
		if (responseStr.isEmpty()) {
			return null;
		} else {
			java.lang.reflect.Type collectionType = new TypeToken<JsbvAccount>() {
				/* NOP */ }.getType();
			return GsonUtil.fromJson(responseStr, collectionType);
		}
	}

	/**
	 * バックアップデータ画面のページ (一覧または詳細一覧) を取得します。
	 *
	 * @return ページのHTML
	 * @throws com.google.api.client.http.HttpResponseException 200以外の応答
	 */
	public String getBackupMetaPage(JsCloudUrl url) throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		// The caller builds the URL, so this only adds the revoked check and returns the raw body.
		return executeGet(url).parseAsString();
	}

	/**
	 * 一つのバックアップデータのメタ情報を取得します。
	 */
	public MetaFile getBackupMetaDetail(long metaFileId) throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		// The body is parsed straight into MetaFile, and a non-2xx status throws from executeGet.
		final JsCloudUrl url = JsCloudUrl.backupMetaDetail(mContext);
		url.metaFileId = metaFileId;
		return GsonUtil.fromJson(executeGet(url).parseAsString(), MetaFile.class);
	}

	/**
	 * サムネイルのない画像と動画のメタ情報一覧を取得します。200以外の応答では一覧は空です。
	 */
	public CheckThumbnailsResponse checkThumbnails() throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		final HttpRequest request = mFactory.buildGetRequest(JsCloudUrl.checkThumbnails(mContext));
		request.setConnectTimeout(CONNECT_TIMEOUT);
		request.setReadTimeout(READ_TIMEOUT);
		// With this off, non-2xx statuses return a response instead of throwing. execute still
		// adds the common headers and saves any X-JSBackupAuth value.
		request.setThrowExceptionOnExecuteError(false);
		final com.google.api.client.http.HttpResponse response = execute(request);
		final int statusCode = response.getStatusCode();
		List<MetaFile> metaFiles = new ArrayList<MetaFile>();
		if (statusCode == 200) {
			java.lang.reflect.Type type = new TypeToken<List<MetaFile>>() {
				/* NOP */ }.getType();
			metaFiles = GsonUtil.fromJson(response.parseAsString(), type);
		}
		return new CheckThumbnailsResponse(statusCode, metaFiles);
	}

	/**
	 * 一つのファイルのサムネイル (Base64のJPEG) を登録します。
	 */
	public CreateThumbnailsResponse createThumbnail(long metaFileId, String thumbnailData) throws IOException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new IOException("CloudManagementServer status is revoked.");
		}
		// metaFileId is sent as decimal text, for example 42 as "42".
		Map<String, String> map = new HashMap<String, String>();
		map.put("metaFileId", String.valueOf(metaFileId));
		map.put("thumbnailData", thumbnailData);
		final HttpRequest request = mFactory.buildPostRequest(JsCloudUrl.createThumbnails(mContext),
				new UrlEncodedContent(map));
		request.setConnectTimeout(CONNECT_TIMEOUT);
		request.setReadTimeout(READ_TIMEOUT);
		// Exceptions on error status are off, so every status reaches the response object and only
		// the code is kept.
		request.setThrowExceptionOnExecuteError(false);
		return new CreateThumbnailsResponse(execute(request).getStatusCode());
	}

	/**
	 * 認証情報をJSON化する。
	 * 
	 * @param accessToken
	 * @param refreshToken
	 * @param expiration
	 * @param accountName
	 * @return JSON文字列
	 */
	public String serviceParamToJson(String accessToken, String refreshToken, String expiration,
			String accountName) {
		// Example: ("a", "r", "e", "n") gives a JSON object with accessToken "a", refreshToken
		// "r", expiration "e" and accountName "n". A default Gson leaves out null fields.
		CreateServiceParam p = new CreateServiceParam();
		p.accessToken = accessToken;
		p.refreshToken = refreshToken;
		p.expiration = expiration;
		p.accountName = accountName;
		Gson gson = new Gson();
		return gson.toJson(p);
	}

	/**
	 * デバイスIDを取得する。
	 * 
	 * @return デバイスID。認証情報がなければnull
	 */
	public String getDeviceId() {
		// The stored credential is read again on each call, so the result follows the latest saved
		// value.
		JsCloudAuth.Credential credential = mAuth.loadCredential();
		return credential == null ? null : credential.deviceId;
	}

	/**
	 * serializeNulls keeps every field, so a GpsInfo with only acquisitionYN set still outputs lat
	 * and lon as null.
	 */
	public static String gpsInfoToJson(GpsInfo gpsInfo) {
		return new GsonBuilder().serializeNulls().create().toJson(gpsInfo);
	}

	/**
	 * On 200 the body is read as a JSON object of strings, and its devid and token are returned,
	 * each null if missing. 204 and 404 return the status with both null, and other statuses
	 * throw.
	 */
	@Override
	public GetOtherDeviceIdResponse getOtherDeviceId(String savedDevId, String savedToken)
			throws NetworkIOException, UnexpectedException {
		if (OcspAvailability.getInstance().isRootAvailable(mContext) == false) {
			throw new NetworkIOException("CloudManagementServer status is revoked.");
		}
		final JsCloudUrl url = JsCloudUrl.otherDeviceId(mContext);
		try {
			HttpRequest request = mEmptyFactory.buildGetRequest(url);
			request.setConnectTimeout(CONNECT_TIMEOUT);
			request.setReadTimeout(READ_TIMEOUT);
			HttpHeaders headers = request.getHeaders();
			if (TextUtils.isEmpty(savedDevId) == false && TextUtils.isEmpty(savedToken) == false) {
				headers.setAuthorization(String.format("JSBackupAuth devid=%s token=%s",
						savedDevId, savedToken));
			}
			headers.set("X-JSBackupManageAPI", String.valueOf(API_VERSION));
			headers.set("Connection", "Close");
			request.setThrowExceptionOnExecuteError(false);
			com.google.api.client.http.HttpResponse response = request.execute();

			try {
				final int statusCode = response.getStatusCode();
				final Map<String, String> dst;
				switch (statusCode) {
				case 200:
					try {
						java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
							/* NOP */ }.getType();
						dst = JsonHolder.gson.fromJson(response.parseAsString(), type);
					} catch (JsonParseException ex) {
						throw UnexpectedException.wrapFormatError(ex);
					}
					String deviceId = dst.get("devid");
					String token = dst.get("token");
					return new GetOtherDeviceIdResponse(statusCode, deviceId, token);
				case 204:
				case 404:
					return new GetOtherDeviceIdResponse(statusCode, null, null);
				default:
					throw UnexpectedException.fromStatusCode(statusCode);
				}
			} finally {
				// NOTE 原則ここで例外は出ないと信じる
				response.disconnect();
			}
		} catch (IOException ex) {
			throw new NetworkIOException(ex);
		}
	}
}
