/*
 * Talks to the backup and charge server over HTTP with one Apache DefaultHttpClient and turns its
 * JSON replies into DTOs. Every public call first asks OcspChecker whether the server may be
 * contacted. It then builds a URI from the scheme and authority held in string resources plus
 * query parameters, and sends a GET or POST that carries the X-JSBackupJS3API header. Calls that
 * go through request() hand only a 200 response to a Handler and pass any other status to
 * JS3ServerException.throwForStatus. The other calls run their own ResponseHandler, map the status
 * codes they expect to response objects, and return failures as values that are rethrown after
 * execute. Downloads write the body to a file inside the handler and sync it to disk, and the
 * client stays usable until dispose.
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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.LocalFileOutputStream;
import jp.co.milarix.backup.api.NetworkInputStream;
import jp.co.milarix.backup.api.ResponseHttpEntity;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.js3.ChargeDataDownloadResponse;
import jp.co.milarix.backup.api.js3.ChargeInfoResponse;
import jp.co.milarix.backup.api.js3.ChargeListResponse;
import jp.co.milarix.backup.api.js3.CreateChargeResponse;
import jp.co.milarix.backup.api.js3.CreateJsbpAccountResponse;
import jp.co.milarix.backup.api.js3.DeterMediaUploadResponse;
import jp.co.milarix.backup.api.js3.DirectMediaUploadResponse;
import jp.co.milarix.backup.api.js3.GetQrCodeResponse;
import jp.co.milarix.backup.api.js3.GetTempAuthResponse;
import jp.co.milarix.backup.api.js3.UpdateChargeResponse;
import jp.co.milarix.backup.api.js3.dto.AccountDto;
import jp.co.milarix.backup.api.js3.dto.BackupDto;
import jp.co.milarix.backup.api.js3.dto.BackupFileDto;
import jp.co.milarix.backup.api.js3.dto.BackupMediaFileDto;
import jp.co.milarix.backup.api.js3.dto.ChargeAccountDto;
import jp.co.milarix.backup.api.js3.dto.ChargeBackupDto;
import jp.co.milarix.backup.api.js3.dto.GpsInfoDto;
import jp.co.milarix.backup.api.js3.dto.ProductDto;
import jp.co.milarix.backup.api.js3.dto.ProvAccountDto;
import jp.co.milarix.backup.api.js3.dto.PurchasesDto;
import jp.co.milarix.backup.api.js3.dto.TempAuthDto;
import jp.co.milarix.backup.api.jsbp.entity.MediaUploadRequest;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.OcspChecker;
import jp.co.milarix.util.IOUtil;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JS3Client {

	/**
	 * Marks String parameters that should hold one of the AUTO_SETTING_ constants below. With
	 * SOURCE retention the compiler drops the annotation, so nothing checks it at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface AutoSetting {
	};

	/**
	 * Strings passed as the autoSetting query parameter by createAccount and chargeAccountUpdate,
	 * and read back as text into ChargeAccountDto.autoSetting. They are sent exactly as written,
	 * with no conversion.
	 */
	public static final String AUTO_SETTING_OFF = "100";
	public static final String AUTO_SETTING_DAILY = "101";
	public static final String AUTO_SETTING_WEEKLY = "102";
	public static final String AUTO_SETTING_MONTHLY = "103";
	public static final String AUTO_SETTING_OFF_ONLY_WIFI = "200";
	public static final String AUTO_SETTING_OFF_WIFI_AND_MOBILE = "201";
	public static final String AUTO_SETTING_ON_ONLY_WIFI = "202";
	public static final String AUTO_SETTING_ON_WIFI_AND_MOBILE = "203";

	/**
	 * Sent as the deviceType parameter by authPref, tempCreateAccount, accountUpdate and
	 * productList, always after Integer.toString.
	 */
	public static final int DEVICE_TYPE_ANDROID = 1;
	public static final int DEVICE_TYPE_IPHONE = 2;

	@Retention(RetentionPolicy.SOURCE)
	public @interface ProductType {
	};

	/**
	 * Values for the productType parameter of productList, chargeInfo and updateCharge, whose
	 * parameters carry the ProductType marker. Like AutoSetting, that marker is dropped at compile
	 * time and checks nothing.
	 */
	public static final int PRODUCT_TYPE_NON_UPDATE = 1;
	public static final int PRODUCT_TYPE_AUTO_UPDATE = 2;
	public static final int PRODUCT_TYPE_NON_CONSUMPTION = 3;

	/**
	 * Sent as the chargeType parameter by chargeInfo and updateCharge, and read back into
	 * PurchasesDto.chargeType.
	 */
	public static final int CHARGE_TYPE_ANDROID = 1;
	public static final int CHARGE_TYPE_IPHONE = 2;

	/**
	 * Match the directFlag and deleteFlag fields of BackupMediaFileDto, which
	 * BackupMediaFileDto2Json writes and toBackupMediaFileDto reads.
	 */
	public static final int DIRECT_FLAG_DIRECT = 1;
	public static final int DIRECT_FLAG_NOT_DIRECT = 0;

	public static final int DELETE_FLAG_DELETED = 1;
	public static final int DELETE_FLAG_NOT_DELETE = 0;

	/**
	 * Values of GpsInfoDto.acquisitionYN. toGpsInfoDto maps a missing field to 0, which equals
	 * ACQUISITION_YES.
	 */
	public static final int ACQUISITION_YES = 0;
	public static final int ACQUISITION_EXIF_NOT = 1;
	public static final int ACQUISITION_GEO = 2;

	/**
	 * Value of the X-JSBackupJS3API header that every request built in this class adds before it
	 * is executed.
	 */
	private static final String X_JSBACKUP_JS3_API = "9";
	private static final String TAG = "JS3Client";

	private final Context mContext;
	/**
	 * Read once in the constructor. Every URI from buildUri uses mScheme (passed in by each
	 * caller) and mAuthority, so all calls go to the same server.
	 */
	private final String mScheme;
	private final String mAuthority;
	/**
	 * Shared by every call. After dispose it is null, so any later call fails with a
	 * NullPointerException before a request is sent.
	 */
	private DefaultHttpClient mClient;
	/**
	 * Overwritten with each request just before it executes and never cleared. It therefore holds
	 * the last request started by this client.
	 */
	private HttpUriRequest mCurrentRequest;

	/**
	 * Callback that request() runs only for a 200 response, inside execute while the entity can
	 * still be read. An IOException it throws leaves request() unchanged.
	 */
	private interface Handler {
		void handle(HttpResponse res) throws IOException;
	}
	
	/**
	 * One nullable id. login passes a list of these as exServiceIdList, and variousIdListToJson
	 * turns ids 5 and 7 into [{"id":5},{"id":7}].
	 */
	public static class VariousId {
		public Long id;
	}

	public JS3Client(Context context) {
		mClient = new DefaultHttpClient();

		HttpParams params = mClient.getParams();
		// Both limits are 300000 ms, which is 300 seconds. The socket timeout bounds each wait for
		// data, not the total length of a transfer, so large downloads may run longer.
		HttpConnectionParams.setConnectionTimeout(params, 300000);
		HttpConnectionParams.setSoTimeout(params, 300000);

		mContext = context;

		mScheme = mContext.getString(R.string.js3_scheme);
		mAuthority = mContext.getString(R.string.js3_authority);
	}

	/**
	 * Shutting down the connection manager closes its pooled connections. Clearing mClient makes
	 * every later call on this instance fail, so call it once, after the last request.
	 */
	public void dispose() {
		mClient.getConnectionManager().shutdown();
		mClient = null;
	}

	/**
	 * 端末をJs3に認証し、デバイスIDを返す
	 */
	public String authPref(final String deviceName, final int deviceType,
			final String locale, final String registrationId) throws IOException {
		// Every public method opens with this gate: when mayConnectJs3Server returns false,
		// nothing is sent. Methods built on request() throw IOException here, and the others throw
		// NetworkIOException.
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		// An anonymous class cannot assign a captured local, so the handler writes into a
		// one-element array. The slot is set only when the server answers 200.
		final String[] result = new String[1];
		request(buildUri(mScheme, "/api/account/authPref/", "deviceName", deviceName,
				"deviceType", Integer.toString(deviceType), "locale", locale,
				"registrationId", registrationId), new Handler() {
			@Override
			public void handle(HttpResponse res) {
				// A body that is not a JSON object with a deviceId key ends in a runtime exception
				// from the cast or from toString, not in an IOException.
				JSONObject o = (JSONObject) res2json(res);
				result[0] = o.get("deviceId").toString();
			}
		});
		return result[0];
	}

	/**
	 * 本課金アカウント用の連絡先のメールアドレスと暫定パスワードを登録する。
	 */
	public void tempCreateAccount(String mailAddress, String password,
			int deviceType, String locale) throws IOException,
			JS3ForbiddenException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		// POST through request(). The empty handler shows that only the status matters: a 200
		// returns normally and any other code goes to throwForStatus.
		request(buildUri(mScheme, "/api/charge/account/tempCreateAccount/",
				"mailAddress", mailAddress, "password", password, "deviceType",
				Integer.toString(deviceType), "locale", locale),
				new Handler() {
					@Override
					public void handle(HttpResponse res) throws IOException {
					}
				}, true);
	}

	/**
	 * Js3の本課金アカウントをある端末にひも付けして作る。
	 */
	public String createAccount(String deviceId, String token,
			String password, @AutoSetting String autoSetting)
			throws JS3AuthRequiredException, JS3ForbiddenException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		final String[] result = new String[1];
		request(buildUri(mScheme, "/api/charge/account/createAccount/",
				"deviceId", deviceId, "token", token, "password", password,
				"autoSetting", autoSetting), new Handler() {
			@Override
			public void handle(HttpResponse res) throws IOException {
				// The reply is returned as raw text, decoded as UTF-8 and not parsed as JSON. An
				// empty body gives an empty string.
				result[0] = EntityUtils.toString(res.getEntity(),
						HTTP.UTF_8);
			}
		}, true);
		return result[0];
	}

	/**
	 * 本課金アカウントにユーザ認証してログインする。
	 */
	public ChargeAccountDto login(String deviceId, String mailAddress,
			String password, String timezone, String mDeviceId, List<VariousId> exServiceId)
			throws JS3ForbiddenException, IOException, JS3ServerException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		final ChargeAccountDto[] ret = new ChargeAccountDto[1];
		// When exServiceId is null the value is null, and buildUri drops the pair, so
		// exServiceIdList is left out. An empty list is still sent, as "[]".
		request(buildUri(mScheme, "/api/charge/account/login/",
				"deviceId", deviceId, "mailAddress", mailAddress,
				"password", password, "timezone", timezone,
				"mDeviceId", mDeviceId, "exServiceIdList", exServiceId == null ? null : variousIdListToJson(exServiceId)),
				new Handler() {
					@Override
					public void handle(HttpResponse res) throws IOException {
						ret[0] = toChargeAccountDto((JSONObject) res2json(res));
					}
				}, true);
		return ret[0];
	}

	/**
	 * デバイスIDとチャージIDとハッシュで暫定認証トークンを取得する。
	 */
	public GetTempAuthResponse getTempAuth(String deviceId, String chargeId,
			String hash) throws NetworkIOException, UnexpectedException {
		
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		String uri = buildUri(mScheme, "/api/charge/account/tempAuth/",
				"deviceId", deviceId, "chargeId", chargeId, "hash", hash);
		// Built and executed here, not through request(), so that 400 and 401 come back to the
		// caller as codes. The header and mCurrentRequest are set by hand, as request() would set
		// them.
		HttpUriRequest req = new HttpPost(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			// A 200 with a body that does not parse gives
			// UnexpectedException.formatError. 400 and 401 give a response whose
			// dto is null, and the caller must check the code. Every other code is unexpected.
			// handleResponse may throw only IOException, so other outcomes are returned as objects
			// and rethrown by type after execute.
			Object ret = mClient.execute(req,
					new ResponseHandler<Object>() {

						@Override
						public Object handleResponse(HttpResponse res)
								throws ClientProtocolException, IOException {
							int code = res.getStatusLine().getStatusCode();
							switch (code) {
							case 200:
								JSONObject jsonObj = (JSONObject) res2json(res);
								if (jsonObj == null) {
									return UnexpectedException
											.formatError();
								}
								TempAuthDto temp = toTempAuth(jsonObj);
								return new GetTempAuthResponse(code, temp);

							case 400:
							case 401: {
								return new GetTempAuthResponse(code, null);
							}

							default: {
								return UnexpectedException
										.fromStatusCode(code);
							}
							}
						}
					});
			// The handler returns either a response or an exception object. This unwraps it, and
			// the Error branch is reached only if a factory produced some other type.
			if (ret instanceof GetTempAuthResponse) {
				return (GetTempAuthResponse) ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * データ送信用のトランザクションキーを取得する。
	 */
	public long beginTransaction(String deviceId) throws IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		final long[] result = new long[1];
		request(buildUri(mScheme, "/api/backup/transactionKey/", "deviceId",
				deviceId), new Handler() {
			@Override
			public void handle(HttpResponse res) {
				JSONObject jsonObj = (JSONObject) res2json(res);
				// cast2long turns a missing or non-integer transactionId into 0, so a 0 here means
				// the server gave no usable key.
				result[0] = cast2long(jsonObj.get("transactionId"));
			}
		});
		return result[0];
	}

	/**
	 * Js3にデータをアップロードする。
	 */
	public BackupDto dataUpload(long transactionKey, String deviceId,
			String userToken, BackupFileDto info, File file, String chargeId)
			throws JS3AuthRequiredException,
			JS3RequestEntityTooLargeException, JS3NoContentException,
			IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		String uri = buildUri(mScheme, "/api/backup/dataUpload/",
				"transactionKey", String.valueOf(transactionKey), "deviceId",
				deviceId, "userToken", userToken, "chargeId", chargeId);
		HttpPost req = new HttpPost(uri);
		// The multipart body has two parts: the BackupFileDto as UTF-8 JSON text under "backup",
		// and the file under "content". This FileBody is given no MIME type, unlike the one in
		// mediaUpload.
		MultipartEntity ent = new MultipartEntity();
		ent.addPart("backup", new StringBody(BackupFileDto2Json(info),
				Charset.forName(HTTP.UTF_8)));
		ent.addPart("content", new FileBody(file));
		req.setEntity(ent);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			// Runs its own handler rather than request(), so the parsed BackupDto can be the
			// return value of execute.
			return mClient.execute(req,
					new ResponseHandler<BackupDto>() {
						@Override
						public BackupDto handleResponse(
								HttpResponse res) throws IOException {
							if (res.getStatusLine().getStatusCode() == 200) {
								JSONObject jsonObj = (JSONObject) res2json(res);
								BackupDto backupDto = toBackupDto(jsonObj);
								return backupDto;
							} else {
								// throwForStatus runs inside handleResponse, so what it throws
								// leaves execute directly. The null after it is returned only if
								// throwForStatus comes back without throwing.
								JS3ServerException.throwForStatus(res
										.getStatusLine().getStatusCode());
								return null;
							}
						}

					});
		} catch (ClientProtocolException e) {
			// Only ClientProtocolException is turned into this RuntimeException, and the original
			// is not attached as its cause. Every other IOException leaves the method unchanged.
			throw new RuntimeException("client protocol");
		}
	}

	/**
	 * Js3に外部メディアファイルとその情報をアップロードする。
	 */
	public BackupMediaFileDto mediaUpload(long transactionKey,
			String deviceId, String chargeId, BackupMediaFileDto info,
			File file) throws JS3AuthRequiredException,
			JS3RequestEntityTooLargeException, JS3NoContentException,
			IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		String uri = buildUri(mScheme, "/api/charge/backup/mediaUpload/",
				"transactionKey", String.valueOf(transactionKey), "deviceId",
				deviceId, "chargeId", chargeId);
		HttpPost req = new HttpPost(uri);
		MultipartEntity ent = new MultipartEntity();
		ent.addPart("backup", new StringBody(BackupMediaFileDto2Json(info),
				Charset.forName(HTTP.UTF_8)));
		// Passing info.contentType makes the file part carry the media's own MIME type instead of
		// the FileBody default.
		ent.addPart("content", new FileBody(file, info.contentType));
		req.setEntity(ent);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			return mClient.execute(req,
					new ResponseHandler<BackupMediaFileDto>() {
						@Override
						public BackupMediaFileDto handleResponse(
								HttpResponse res) throws IOException {

							if (res.getStatusLine().getStatusCode() == 200) {
								JSONObject jsonObj = (JSONObject) res2json(res);
								BackupMediaFileDto backupMediaDto = toBackupMediaFileDto(jsonObj);
								return backupMediaDto;
							} else {
								JS3ServerException.throwForStatus(res
										.getStatusLine().getStatusCode());
								return null;
							}
						}

					});
		} catch (ClientProtocolException e) {
			throw new RuntimeException("client protocol");
		}
	}

	/**
	 * Js3のバックアップ履歴を作成する。
	 */
	public void createHistory(long transactionKey, String deviceId,
			String chargeId) throws JS3AuthRequiredException,
			JS3NoContentException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		request(buildUri(mScheme, "/api/charge/backup/createHistory/",
				"transactionKey", String.valueOf(transactionKey), "deviceId",
				deviceId, "chargeId", chargeId), new Handler() {
			@Override
			public void handle(HttpResponse res) throws IOException {
			}
		}, true);
	}

	/**
	 * Js3からアプリデータをダウンロードする。
	 */
	public void dataDownload(long transactionKey, final File file,
			String deviceId, String hash, String userToken)
			throws JS3ForbiddenException, FileHashUtil.ZipFileBrokenException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		String uri = buildUri(mScheme, "/api/download/dataDownload/",
				"transactionKey", String.valueOf(transactionKey), "deviceId",
				deviceId, "hash", hash, "userToken", userToken);
		// A named local class, not an anonymous one, so that its fileHash field can be read after
		// request() returns.
		class MyHandler implements Handler {
			String fileHash = null;
			@Override
			public void handle(HttpResponse res) throws IOException {
				// The hash is taken only when exactly one File-Hash header is present. With none
				// or several, fileHash stays null.
				Header[] headers = res.getHeaders("File-Hash");
				if(headers!=null && headers.length==1){
					fileHash = headers[0].getValue();
				}
				HttpEntity ent = res.getEntity();
				// The body is written to the file inside execute, before the connection is
				// released. An IOException from writing leaves through request() as it is.
				entity2file(ent, file);
			}
		}
		MyHandler handler = new MyHandler();
		request(uri, handler, true);
		Log.d(TAG, "download complete");
		// The hash check runs only after request returns, when the file has been fully written,
		// synced and closed. A mismatch throws ZipFileBrokenException and leaves the downloaded
		// file in place. With no File-Hash header, or with several, fileHash stays null, and
		// verifyFileHash receives that null.
		if(!FileHashUtil.verifyFileHash(file, handler.fileHash)){
			throw new FileHashUtil.ZipFileBrokenException();
		}
	}

	/**
	 * Js3からバックアップされたチャージのデータを返す
	 */
	public ChargeBackupDto chargeDataDownloadList(String deviceId, String hash,
			String serial) throws JS3ForbiddenException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		final ChargeBackupDto[] result = new ChargeBackupDto[1];
		// The serial argument is sent under the query key "password".
		request(buildUri(mScheme,
				"/api/charge/download/dataDownloadList/", "deviceId", deviceId,
				"hash", hash, "password", serial), new Handler() {
			@Override
			public void handle(HttpResponse res) throws IOException {
				JSONObject json = (JSONObject) res2json(res);
				result[0] = toChargeBackupDto(json);
			}
		}, true);
		return result[0];
	}

	/**
	 * チャージ用データファイルダウンロード
	 */
	public void chargeDataDownload(long transactionKey, final File file,
			String deviceId, String hash, Long accountId, String userToken,
			String chargeId, Long backupMediaFileId)
			throws JS3AuthRequiredException, JS3ForbiddenException,
			IOException, FileHashUtil.ZipFileBrokenException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		// A null accountId or backupMediaFileId becomes a null value, so buildUri leaves that
		// parameter out of the query.
		String uri = buildUri(mScheme, "/api/charge/download/dataDownload/",
				"transactionKey", String.valueOf(transactionKey), "deviceId",
				deviceId, "hash", hash, "accountId",
				(accountId == null) ? null : Long.toString(accountId),
				"userToken", userToken, "chargeId", chargeId,
				"backupMediaFileId", (backupMediaFileId != null) ? String
						.valueOf(backupMediaFileId) : null);
		class MyHandler implements Handler {
			String fileHash = null;
			@Override
			public void handle(HttpResponse res) throws IOException {
				Header[] headers = res.getHeaders("File-Hash");
				if(headers!=null && headers.length==1){
					fileHash = headers[0].getValue();
				}
				HttpEntity ent = res.getEntity();
				entity2file(ent, file);
			}
		}
		MyHandler handler = new MyHandler();
		request(uri, handler, true);
		Log.d(TAG, "download complete");
		if(!FileHashUtil.verifyFileHash(file, handler.fileHash)){
			throw new FileHashUtil.ZipFileBrokenException();
		}
	}
	
	/**
	 * チャージ用データファイルをダウンロードする。通信エラー時は1回だけ再試行する。
	 */
	public ChargeDataDownloadResponse chargeDataDownload_v2(long transactionKey, File file,
			String deviceId, String hash, Long accountId, String userToken,
			String chargeId, Long backupMediaFileId) throws NetworkIOException, LocalIOException, UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		// Counts retries made so far. With a limit of one, the request is tried at most twice in
		// total.
		int retryCount = 0;
		do {
			String uri = buildUri(mScheme,
					"/api/charge/download/dataDownload/", 
					"transactionKey", String.valueOf(transactionKey), 
					"deviceId", deviceId, 
					"hash", hash, 
					"accountId", (accountId == null) ? null : Long.toString(accountId),
					"userToken", userToken, 
					"chargeId", chargeId,
					"backupMediaFileId", (backupMediaFileId != null) ? String.valueOf(backupMediaFileId) : null);
			HttpUriRequest req = new HttpPost(uri);
			req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
			mCurrentRequest = req;
			try {
				// This handleResponse declares no checked exceptions, so the checked exceptions
				// from copy are caught below and returned as values, then rethrown after execute.
				Object ret = mClient.execute(req, new ResponseHandler<Object>() {
					@Override
					public Object handleResponse(HttpResponse res) {
						int code = res.getStatusLine().getStatusCode();
						switch (code) {
							case 200: {
								String fileHash = null;
								Header[] headers = res.getHeaders("File-Hash");
								if(headers!=null && headers.length==1){
									fileHash = headers[0].getValue();
								}
								HttpEntity ent = res.getEntity();
								// A 200 with no entity gives stateError, and the file is not
								// touched.
								if(ent==null){
									return UnexpectedException.stateError();
								}
								ResponseHttpEntity entity = ResponseHttpEntity.wrap(ent);
								// The body is copied to the file inside the handler. No hash check
								// runs here: the File-Hash value goes back in the response for the
								// caller to verify.
								try {
									copy(entity.getContent(), file);
								} catch (NetworkIOException e) {
									return e;
								} catch (LocalIOException e) {
									return e;
								} catch (UnexpectedException e) {
									return e;
								}
								return new ChargeDataDownloadResponse(code, fileHash);
							}

							case 401:
							case 400:
							case 403: {
								// For 400, 401 and 403 no file is written, and the response
								// carries a null hash.
								return new ChargeDataDownloadResponse(code, null);
							}

							default: {
								return UnexpectedException.fromStatusCode(code);
							}
						}
					}
				});
				// A NetworkIOException thrown here is caught by the handler just below and
				// retried. LocalIOException and UnexpectedException leave the method at once, with
				// no retry.
				if (ret instanceof ChargeDataDownloadResponse) {
					return (ChargeDataDownloadResponse) ret;
				} else if(ret instanceof NetworkIOException) {
					throw (NetworkIOException) ret;
				} else if(ret instanceof LocalIOException) {
					throw (LocalIOException) ret;
				} else if (ret instanceof UnexpectedException) {
					throw (UnexpectedException)ret;
				} else {
					throw new Error();
				}
			} catch (IOException | NetworkIOException e) {
				// The two types of a multi-catch may not be subclasses of each other, so
				// NetworkIOException is not an IOException. Both kinds of failure must therefore
				// be listed.
				Exception ex = e;
				// Trace: on the first failure retryCount is 0, which is below 1, so the code
				// pauses and sets it to 1. On the second failure 1 < 1 is false, and the error is
				// thrown, with a plain IOException wrapped into NetworkIOException.
				if(retryCount < 1) {
					Log.d(TAG, "NetworkIOException during media download -> retry");
					try {
						// Waits 1000 ms before the second attempt. An interrupt during the pause
						// is ignored, and the retry goes ahead.
						Thread.sleep(1000);
					} catch (InterruptedException ignore) {
					}
					retryCount++;
				} else {
					Log.d(TAG, "NetworkIOException during media download -> exceed retry limit -> error");
					if(ex instanceof IOException) {
						throw new NetworkIOException((IOException)ex);
					} else {
						throw (NetworkIOException)ex;
					}
				}
			}
		} while(true);
 	}

	/**
	 * 外部メディアファイルのアップロード
	 */
	public DirectMediaUploadResponse directMediaUpload(long transactionKey, String deviceId, String chargeId, String fileName, BackupMediaFileDto backupMediaFileDto) throws NetworkIOException, UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		// No body is sent. Both the file name and the BackupMediaFileDto JSON travel as query
		// parameters, the JSON under "backup".
		String uri = buildUri(mScheme,
					"/api/charge/backup/directMediaUpload/", 
					"transactionKey", Long.toString(transactionKey), 
					"deviceId", deviceId, 
					"chargeId", chargeId,
					"fileName", fileName,
					"backup", BackupMediaFileDto2Json(backupMediaFileDto));
		HttpUriRequest req = new HttpPost(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			Object ret = mClient.execute(req, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse res) throws ClientProtocolException, IOException {
					int code = res.getStatusLine().getStatusCode();
					switch (code) {
						case 200: {
							return new DirectMediaUploadResponse(code);
						}

						// These codes give the same response type as 200, holding only the code,
						// so callers must tell success from failure by reading it.
						case 204:
						case 400:
						case 401:
						case 413: {
							return new DirectMediaUploadResponse(code);
						}

						default: {
							return UnexpectedException.fromStatusCode(code);
						}
					}
				}
			});
			if (ret instanceof DirectMediaUploadResponse) {
				return (DirectMediaUploadResponse) ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	} 

	/**
	 * 外部メディアのアップロード
	 */
	public DeterMediaUploadResponse deterMediaUpload(long transactionKey, String deviceId, String chargeId, BackupMediaFileDto backupMediaFileDto) throws NetworkIOException, UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		String uri = buildUri(mScheme,
					"/api/charge/backup/deterMediaUpload/", 
					"transactionKey", String.valueOf(transactionKey), 
					"deviceId", deviceId, 
					"chargeId", chargeId);
		// The multipart body holds only the "backup" JSON part and no file. Only the
		// UnsupportedEncodingException that StringBody may raise is caught around it.
		HttpPost req = new HttpPost(uri);
		try {
			MultipartEntity ent = new MultipartEntity();
			ent.addPart("backup", new StringBody(BackupMediaFileDto2Json(backupMediaFileDto), Charset.forName(HTTP.UTF_8)));
			req.setEntity(ent);
			req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
			mCurrentRequest = req;
		} catch (UnsupportedEncodingException e) {
			throw UnexpectedException.wrapOtherError(e);
		}		
		HttpResponse res;
		try {
			// execute without a handler leaves the response open. The 200 path frees it because
			// res2json reads the whole body, and the default path consumes the body before it
			// throws.
			res = mClient.execute(req);
			int code = res.getStatusLine().getStatusCode();
			switch (code) {
				case 200: {
					JSONObject json = (JSONObject) res2json(res);
					BackupMediaFileDto dto = toBackupMediaFileDto(json);
					return new DeterMediaUploadResponse(code, dto);
				}
				case 204: {
					return new DeterMediaUploadResponse(code, null);
				}
				default: {
					// Reading the rest of the body lets the connection go back to the manager
					// before the status exception is thrown. A failure while doing so is ignored.
					HttpEntity ent = res.getEntity();
					if (ent != null) {
						try {
							ent.consumeContent();
						} catch (IOException ignore) {
						}
					}
					throw UnexpectedException.fromStatusCode(code);
				}
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * Js3のデバイス情報を取得する
	 */
	public AccountDto account(String deviceId) throws IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		final AccountDto[] ret = new AccountDto[1];
		// GET through request(). Numeric fields missing from the reply become 0 in toAccountDto.
		request(buildUri(mScheme,
				"/api/account/account/", "deviceId", deviceId),
				new Handler() {
					@Override
					public void handle(HttpResponse res) throws IOException {
						ret[0] = toAccountDto((JSONObject) res2json(res));
					}
				});
		return ret[0];
	}

	/**
	 * Js3の本課金アカウント情報を取得する
	 */
	public ChargeAccountDto chargeAccount(String deviceId, String chargeId) throws JS3AuthRequiredException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		final ChargeAccountDto[] ret = new ChargeAccountDto[1];
		request(buildUri(mScheme,
				"/api/charge/account/account/", "deviceId", deviceId,
				"chargeId", chargeId), new Handler() {
			@Override
			public void handle(HttpResponse res) throws IOException {
				ret[0] = toChargeAccountDto((JSONObject) res2json(res));
			}
		});
		return ret[0];
	}

	/**
	 * 指定したデバイスIdで最新のバックアップ情報を取得する
	 */
	public BackupDto getRecentBackupInfo(final String deviceId) throws IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		final BackupDto[] backupDtoArray = new BackupDto[1];
		request(buildUri(mScheme, "/api/backup/backupList/",
				"deviceId", deviceId), new Handler() {
			@Override
			public void handle(HttpResponse res) {
				// JS3NoContentException is thrown from a handle that declares no exceptions, so it
				// is unchecked and leaves request() as it is. It covers an empty array and a body
				// that does not parse.
				JSONArray jsonArray = (JSONArray) res2json(res);
				if (jsonArray == null || jsonArray.size() == 0) {
					throw new JS3NoContentException();
				}
				// Only the first element of the list is converted. Any later entries are ignored.
				backupDtoArray[0] = toBackupDto((JSONObject)jsonArray.get(0));
			}
		}, false);
		return backupDtoArray[0];
	}

	/**
	 * Js3からチャージのバックアップのリストを取得する
	 */
	public List<ChargeBackupDto> chargeBackupList(String deviceId, String chargeId)
			throws JS3AuthRequiredException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		// Java cannot create an array of a generic type, so a raw List array serves as the holder,
		// at the cost of an unchecked assignment.
		final List<ChargeBackupDto>[] ret = new List[1];
		request(buildUri(mScheme,
				"/api/charge/backup/backupList/", "deviceId", deviceId,
				"chargeId", chargeId), new Handler() {
			@Override
			public void handle(HttpResponse res) throws IOException {
				ret[0] = toChargeBackupList((JSONArray) res2json(res));
			}
		});
		return ret[0];
	}

	/**
	 * QRコード画像を取得してファイルに保存する
	 */
	public GetQrCodeResponse getQRCode(final File qrFile, String deviceId,
			String userToken, String chargeId, String provDeviceId,
			Long provChargeAccountId, Long jsbvAccountId)
			throws NetworkIOException,UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		String uri = buildUri(mScheme,
				"/api/backup/qrCode/", "deviceId", deviceId,
				"userToken", userToken, "chargeId", chargeId,
				"provDeviceId", provDeviceId, "provChargeAccountId", (provChargeAccountId == null) ? null : provChargeAccountId.toString(),
				"jsbvAccountId", (jsbvAccountId != null) ? jsbvAccountId.toString() : null);
		HttpUriRequest req = new HttpPost(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			Object ret = mClient.execute(req, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse res) throws IOException {
					int code = res.getStatusLine().getStatusCode();
					switch (code) {
						case 200: {
							// qrFile is written only on 200. An IOException from writing the local
							// file is also caught below and reported as NetworkIOException.
							HttpEntity ent = res.getEntity();
							entity2file(ent, qrFile);
							return new GetQrCodeResponse(code);
						}

						// For 204 and 401 the file is left as it was, and only the code is
						// returned.
						case 204:
						case 401: {
							return new GetQrCodeResponse(code);
						}

						default: {
							return UnexpectedException.fromStatusCode(code);
						}
					}
				}
			});
			if (ret instanceof GetQrCodeResponse) {
				return (GetQrCodeResponse) ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * Js3から商品マスタを取得する
	 */
	public List<ProductDto> productList(String productId,
			int deviceType, @ProductType Integer productType)
			throws JS3NoContentException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		final List<ProductDto>[] ret = new List[1];
		// A null productId or productType is left out of the query. deviceType is always sent.
		request(buildUri(mScheme, "/api/charge/product/productList/",
				"productId", productId, "deviceType",
				Integer.toString(deviceType), "productType",
				(productType == null) ? null : String.valueOf(productType)),
				new Handler() {

					@Override
					public void handle(HttpResponse res) throws IOException {
						ret[0] = toProductList((JSONArray) res2json(res));
					}
				});
		return ret[0];
	}

	/**
	 * チャージプランアカウントの保存ファイル取得
	 */
	public void mediaDataDownload(final File file, final long chargeAccountId,
			final long backupMediaFileId, final OnJs3ProgressUpdateListener listener)
			throws IOException, JS3AuthRequiredException, JS3GoneException,
			JS3ServerException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		// POST through request(). The listener receives the running byte count as the file is
		// written.
		request(buildUri(mScheme, "/api/view/dataDownload/", "chargeAccountId",
				String.valueOf(chargeAccountId), "backupMediaFileId",
				String.valueOf(backupMediaFileId)), new Handler() {
					@Override
					public void handle(HttpResponse res) throws IOException {
						HttpEntity ent = res.getEntity();
						entity2file(ent, file, listener);
					}
				}, true);
		Log.d(TAG, "media download complete");
	}

	/**
	 * Js3のバックアップデータを削除する。
	 */
	public void backupDataDelete(long transactionKey, String deviceId,
			String hash, String userToken, String chargeId)
			throws JS3AuthRequiredException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		request(buildUri(mScheme, "/api/backup/dataDelete/",
				"transactionKey", String.valueOf(transactionKey),
				"deviceId", deviceId, "hash", hash,
				"userToken", userToken, "chargeId", chargeId),
				new Handler() {
					@Override
					public void handle(HttpResponse res) {
					}
				}, true);
	}

	/**
	 * Js3のデバイス情報を更新する。
	 */
	public void accountUpdate(String deviceId,
			String deviceName, Integer deviceType,
			String locale, String registrationId)
			throws JS3ServerException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		// Null arguments are left out by buildUri, so only the fields that are supplied are sent
		// for update.
		request(buildUri(mScheme, "/api/account/accountUpdate/",
				"deviceId", deviceId, "deviceName", deviceName,
				"deviceType", (deviceType == null) ? null : Integer
						.toString(deviceType), "locale", locale,
				"registrationId", registrationId), new Handler() {
			@Override
			public void handle(HttpResponse res) throws IOException {
			}
		}, true);
	}

	/**
	 * 本課金アカウント情報更新
	 */
	public void chargeAccountUpdate(String deviceId, String chargeId,
			String mailAddress, String password,
			@AutoSetting String autoSetting)
			throws JS3AuthRequiredException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		// As in accountUpdate, a null mailAddress, password or autoSetting is left out of the
		// query.
		request(buildUri(mScheme, "/api/charge/account/accountUpdate/",
				"deviceId", deviceId, "chargeId", chargeId, "mailAddress",
				mailAddress, "password", password, "autoSetting", autoSetting),
				new Handler() {
					@Override
					public void handle(HttpResponse res) throws IOException {
					}
				}, true);
	}

	/**
	 * パスワード再発行を要求する
	 */
	public void chargeAccountReissuePasswordReq(String deviceId,
			String mailAddress) throws JS3NoContentException,
			IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		request(buildUri(mScheme, "/api/charge/account/reissuePasswordReq/",
				"deviceId", deviceId, "mailAddress", mailAddress),
				new Handler() {
					@Override
					public void handle(HttpResponse res) throws IOException {
					}
				}, true);
	}

	/**
	 * パスワードを再設定する
	 */
	public void chargeAccountReissuePassword(String deviceId, String token,
			String password) throws IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		request(buildUri(mScheme, "/api/charge/account/reissuePassword/",
				"deviceId", deviceId, "token", token, "password", password),
				new Handler() {
					@Override
					public void handle(HttpResponse res) throws IOException {
					}
				}, true);
	}

	/**
	 * 本課金アカウントを削除する
	 */
	public void chargeAccountDelete(String deviceId, String chargeId)
			throws JS3AuthRequiredException, IOException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		request(buildUri(mScheme, "/api/charge/account/accountDelete/",
				"deviceId", deviceId, "chargeId", chargeId), new Handler() {
			@Override
			public void handle(HttpResponse res) throws IOException {
			}
		}, true);
	}

	/**
	 * 外部メディアファイル削除
	 */
	public void mediaDelete(String deviceId, String chargeId,
			Long backupMediaFileId) throws JS3AuthRequiredException,
			IOException, JS3ServerException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new IOException("JS3Server status is revoked.");
		}
		// String.valueOf turns a null backupMediaFileId into the text "null", so this parameter is
		// still sent, unlike the null checks used in the download methods.
		request(buildUri(mScheme, "/api/charge/backup/mediaDelete/",
				"deviceId", deviceId, "chargeId", chargeId,
				"backupMediaFileId", String.valueOf(backupMediaFileId)),
				new Handler() {
					@Override
					public void handle(HttpResponse res) throws IOException {
					}
				}, true);
	}

	/**
	 * 指定した利用者の購入情報の一覧を取得する。
	 */
	public ChargeListResponse chargeList(String deviceId, String chargeId)
			throws NetworkIOException,UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		String uri = buildUri(mScheme,
				"/api/charge/charge/chargeList/", "deviceId", deviceId,
				"chargeId", chargeId);
		// A GET run directly, so that 400 and 401 come back as codes instead of exceptions.
		HttpUriRequest req = new HttpGet(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			Object ret = mClient.execute(req, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse res) {
					int code = res.getStatusLine().getStatusCode();
					switch (code) {
						case 200: {
							// A 200 body must be a JSON array. Each element becomes a PurchasesDto
							// through toPurchasesDto.
							JSONArray json = (JSONArray) res2json(res);
							List<PurchasesDto> list = toPurchasesList(json);
							return new ChargeListResponse(code, list);
						}

						case 401:
						case 400: {
							return new ChargeListResponse(code, null);
						}

						default: {
							return UnexpectedException.fromStatusCode(code);
						}
					}
				}
			});
			if (ret instanceof ChargeListResponse) {
				return (ChargeListResponse) ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * Js3へReceipt情報を送信し、購入情報を返す
	 */
	public ChargeInfoResponse chargeInfo(String productId, String info,
			int chargeType, @ProductType int productType)
			throws NetworkIOException, UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		// The receipt text goes in the query as "info". For 204 and 400 the response carries no
		// PurchasesDto.
		String uri = buildUri(mScheme,
				"/api/charge/charge/chargeInfo/", "productId",
				productId, "info", info, "chargeType",
				Integer.toString(chargeType), "productType",
				Integer.toString(productType));
		HttpUriRequest req = new HttpPost(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			Object ret = mClient.execute(req, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse res)
						throws ClientProtocolException, IOException {
					int code = res.getStatusLine().getStatusCode();
					switch (code) {
						case 200: {
							JSONObject jsonObj = (JSONObject) res2json(res);
							PurchasesDto p = toPurchasesDto(jsonObj);
							return new ChargeInfoResponse(code, p);
						}

						case 204:
						case 400: {
							return new ChargeInfoResponse(code, null);
						}

						default: {
							return UnexpectedException.fromStatusCode(code);
						}
					}
				}
			});
			if (ret instanceof ChargeInfoResponse) {
				return (ChargeInfoResponse) ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * Js3へ購入情報と署名を送信し、登録された購入情報を返す
	 */
	public CreateChargeResponse createCharge(String deviceId, String chargeId,
			PurchasesDto info, String signature)
			throws NetworkIOException, UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		// purchasesToJson returns a JSONObject, so toJSONString is called here to put it in the
		// query. info must not be null.
		String uri = buildUri(mScheme,
				"/api/charge/charge/createCharge/", "deviceId", deviceId,
				"chargeId", chargeId, "purchasesInfo", purchasesToJson(info)
						.toJSONString(), "signature", signature);
		HttpUriRequest req = new HttpPost(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			Object ret = mClient.execute(req, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse res) {
					int code = res.getStatusLine().getStatusCode();
					switch (code) {
						case 200: {
							JSONObject jsonObj = (JSONObject) res2json(res);
							PurchasesDto p = toPurchasesDto(jsonObj);
							return new CreateChargeResponse(code, p);
						}

						case 400:
						case 401:
						case 403:
						case 406: {
							return new CreateChargeResponse(code, null);
						}

						default: {
							return UnexpectedException.fromStatusCode(code);
						}
					}
				}
			});
			if (ret instanceof CreateChargeResponse) {
				return (CreateChargeResponse) ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * Js3に契約情報を送信する
	 */
	public UpdateChargeResponse updateCharge(long purchasesId, String info,
			int status, int consumeFlag, int deleteFlag, int chargeType,
			@ProductType int productType) throws NetworkIOException, UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		String uri = buildUri(mScheme,
				"/api/charge/charge/chargeUpdate/", "purchasesId",
				Long.toString(purchasesId), "info", info, "status",
				Integer.toString(status), "consumeFlag",
				Integer.toString(consumeFlag), "deleteFlag",
				Integer.toString(deleteFlag), "chargeType",
				Integer.toString(chargeType), "productType",
				Integer.toString(productType));
		HttpUriRequest req = new HttpPost(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			Object ret = mClient.execute(req, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse res) {
					int code = res.getStatusLine().getStatusCode();
					switch (code) {
						// Both 200 and 400 become an UpdateChargeResponse holding only the code.
						// The body is never read.
						case 200:
						case 400: {
							return new UpdateChargeResponse(code);
						}

						default: {
							return UnexpectedException.fromStatusCode(code);
						}
					}
				}
			});
			if (ret instanceof UpdateChargeResponse) {
				return (UpdateChargeResponse) ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException)ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * JSBPのアカウント情報を作成する
	 */
	public CreateJsbpAccountResponse createJsbpAccount(String deviceId, String timezone)
			throws NetworkIOException, UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		String uri = buildUri(mScheme, "/api/jsbp/createAccount/", "deviceId", deviceId, "timezone", timezone);
		HttpUriRequest req = new HttpPost(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			Object ret = mClient.execute(req, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse res) throws ClientProtocolException, IOException {
					int code = res.getStatusLine().getStatusCode();
					switch (code) {
						case 200: {
							JSONObject jsonObj = (JSONObject) res2json(res);
							// A 200 body that does not parse as JSON gives formatError and no
							// account.
							if (jsonObj == null) {
								return UnexpectedException.formatError();
							}
							ProvAccountDto account = toProvAccountDto(jsonObj);
							return new CreateJsbpAccountResponse(code, account);
						}

						case 400:
						case 401:
						case 403: {
							return new CreateJsbpAccountResponse(code, null);
						}

						default: {
							return UnexpectedException.fromStatusCode(code);
						}
					}
				}
			});
			if (ret instanceof CreateJsbpAccountResponse) {
				return (CreateJsbpAccountResponse)ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException)ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * JSBPのアップロード用暫定認証トークンを取得する。
	 */
	public GetTempAuthResponse getTempAuth(long ownerId)
			throws NetworkIOException, UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		// Overload for the other service's token. It shares the status handling of the
		// device-based getTempAuth but sends only ownerId.
		String uri = buildUri(mScheme, "/api/jsbp/tempAuth/", "ownerId", Long.toString(ownerId));
		HttpUriRequest req = new HttpPost(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			Object ret = mClient.execute(req, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse res) throws ClientProtocolException, IOException {
					int code = res.getStatusLine().getStatusCode();
					switch (code) {
						case 200: {
							JSONObject jsonObj = (JSONObject) res2json(res);
							if (jsonObj == null) {
								return UnexpectedException.formatError();
							}
							return new GetTempAuthResponse(code, toTempAuth(jsonObj));
						}

						case 400:
						case 401: {
							return new GetTempAuthResponse(code, null);
						}

						default: {
							return UnexpectedException.fromStatusCode(code);
						}
					}
				}
			});
			if (ret instanceof GetTempAuthResponse) {
				return (GetTempAuthResponse) ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * JSBPへアップロード済みメディアのデータを登録する。
	 */
	public DirectMediaUploadResponse createMediaData(long ownerId, long folderId, String fileName,
			String ext, MediaUploadRequest request) throws NetworkIOException, UnexpectedException {
		OcspChecker checker = OcspChecker.getInstance();
		if(!checker.mayConnectJs3Server(mContext)) {
			throw new NetworkIOException("JS3Server status is revoked.");
		}
		// The MediaUploadRequest JSON travels in the query as "media". No file is sent with this
		// call.
		String uri = buildUri(mScheme, "/api/jsbp/createMediaData/",
				"ownerId", Long.toString(ownerId),
				"folderId", Long.toString(folderId),
				"fileName", fileName,
				"ext", ext,
				"media", MediaUploadRequest2Json(request));
		HttpUriRequest req = new HttpPost(uri);
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		try {
			Object ret = mClient.execute(req, new ResponseHandler<Object>() {
				@Override
				public Object handleResponse(HttpResponse res) throws ClientProtocolException, IOException {
					int code = res.getStatusLine().getStatusCode();
					switch (code) {
						case 200:
						case 204:
						case 400:
						case 401: {
							return new DirectMediaUploadResponse(code);
						}

						default: {
							return UnexpectedException.fromStatusCode(code);
						}
					}
				}
			});
			if (ret instanceof DirectMediaUploadResponse) {
				return (DirectMediaUploadResponse) ret;
			} else if (ret instanceof UnexpectedException) {
				throw (UnexpectedException) ret;
			} else {
				throw new Error();
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}


	/**
	 * Streams the entity into the file through IOUtil.copy. The file is created or truncated
	 * first, so a failed copy can leave a partial file behind.
	 */
	private void entity2file(HttpEntity ent, File file) throws IOException {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			in = ent.getContent();
			IOUtil.copy(in, out);
		} finally {
			if (out != null) {
				try {
					// Syncing before close pushes the written bytes to storage before any hash
					// check reads the file. A sync failure is only logged and does not fail the
					// call.
					out.getFD().sync();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
				try {
					out.close();
				} catch (IOException ignore) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Same as the two-argument entity2file, but it copies in its own loop so progress can be
	 * reported. listener must be non-null once any byte arrives.
	 */
	private void entity2file(HttpEntity ent, File file,
			OnJs3ProgressUpdateListener listener) throws IOException {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			in = ent.getContent();
			// A 1024 * 1024 = 1048576-byte buffer. Reads of 1048576 and then 200 bytes report
			// 1048576 and then 1048776, because the count is cumulative.
			int size = 1024 * 1024;
			byte[] buf = new byte[size];
			long processSize = 0;
			while (true) {
				int read = in.read(buf);
				if (read == -1) {
					break;
				} else {
					out.write(buf, 0, read);
					processSize += read;
					listener.onProgressUpdate(processSize);
				}
			}
		} finally {
			if (out != null) {
				try {
					out.getFD().sync();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
				try {
					out.close();
				} catch (IOException ignore) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Builds the "backup" part for dataUpload. Null fields come out as JSON null, and key order
	 * follows the JSONObject map, not the order of these puts.
	 */
	private String BackupFileDto2Json(BackupFileDto info) {
		JSONObject o = new JSONObject();
		o.put("backupFileId", info.backupFileId);
		o.put("backupId", info.backupId);
		o.put("fileName", info.fileName);
		o.put("fileSize", info.fileSize);
		o.put("contentType", info.contentType);
		o.put("fileHash", info.fileHash);
		return o.toJSONString();
	}

	/**
	 * Numeric fields that are missing or not integers become 0 through cast2long. backupFileList
	 * must be present as an array.
	 */
	private BackupDto toBackupDto(JSONObject o) {
		BackupDto backupDto = new BackupDto();
		backupDto.backupId = cast2long(o.get("backupId"));
		backupDto.deviceId = (String) o.get("deviceId");
		backupDto.userToken = (String) o.get("userToken");
		backupDto.insertDatetime = cast2long(o.get("insertDatetime"));
		backupDto.expired = cast2long(o.get("expired"));
		backupDto.backupFileCount = cast2long(o.get("backupFileCount"));
		backupDto.backupCapacity = cast2long(o.get("backupCapacity"));
		backupDto.backupFileList = toBackupFileList(o.get("backupFileList"));
		return backupDto;
	}

	/**
	 * Writes the same 23 keys that toBackupMediaFileDto reads, so a DTO survives a round trip. It
	 * is used by mediaUpload, directMediaUpload and deterMediaUpload.
	 */
	private String BackupMediaFileDto2Json(BackupMediaFileDto info) {
		JSONObject o = new JSONObject();
		o.put("backupMediaFileId", info.backupMediaFileId);
		o.put("localPath", info.localPath);
		o.put("fileType", info.fileType);
		o.put("fileName", info.fileName);
		o.put("productionDate", info.productionDate);
		o.put("fileSize", info.fileSize);
		o.put("contentType", info.contentType);
		o.put("fileHash", info.fileHash);
		o.put("thumbnailData", info.thumbnailData);
		o.put("metaData1", info.metaData1);
		o.put("metaData2", info.metaData2);
		o.put("metaData3", info.metaData3);
		o.put("metaData4", info.metaData4);
		o.put("metaData5", info.metaData5);
		o.put("metaData6", info.metaData6);
		o.put("metaData7", info.metaData7);
		o.put("metaData8", info.metaData8);
		o.put("metaData9", info.metaData9);
		o.put("metaData10", info.metaData10);
		o.put("deleteFlag", info.deleteFlag);
		o.put("backupMediaUri", info.backupMediaUri);
		o.put("directFlag", info.directFlag);
		o.put("restFromId", info.restFromId);
		return o.toJSONString();
	}

	/**
	 * The three fields are written as they are, so lat and lon stay text if GpsInfoDto holds them
	 * as strings.
	 */
	public static String GpsInfoDto2Json(GpsInfoDto info) {
		JSONObject o = new JSONObject();
		o.put("lat", info.lat);
		o.put("lon", info.lon);
		o.put("acquisitionYN", info.acquisitionYN);
		return o.toJSONString();
	}

	/**
	 * geoInfo is put in unchanged. Whatever object it holds is serialized by JSONObject's own
	 * rules.
	 */
	public static String MediaUploadRequest2Json(MediaUploadRequest req) {
		JSONObject o = new JSONObject();
		o.put("fileSize", req.fileSize);
		o.put("key", req.key);
		o.put("deviceModel", req.deviceModel);
		o.put("filePath", req.filePath);
		o.put("mediaType", req.mediaType);
		o.put("contentId", req.contentId);
		o.put("takenAt", req.takenAt);
		o.put("fileLength", req.fileLength);
		o.put("mimeType", req.mimeType);
		o.put("fileName", req.fileName);
		o.put("geoInfo", req.geoInfo);
		return o.toJSONString();
	}

	/**
	 * The int fields go through a long, so a value outside the int range wraps. fileType and
	 * deleteFlag become 0 when missing.
	 */
	public static BackupMediaFileDto toBackupMediaFileDto(JSONObject o) {
		BackupMediaFileDto dto = new BackupMediaFileDto();
		dto.backupMediaFileId = cast2long(o.get("backupMediaFileId"));
		dto.localPath = (String) o.get("localPath");
		dto.fileType = (int) cast2long(o.get("fileType"));
		dto.fileName = (String) o.get("fileName");
		dto.productionDate = cast2long(o.get("productionDate"));
		dto.fileSize = cast2long(o.get("fileSize"));
		dto.contentType = (String) o.get("contentType");
		dto.fileHash = (String) o.get("fileHash");
		dto.thumbnailData = (String) o.get("thumbnailData");
		dto.metaData1 = (String) o.get("metaData1");
		dto.metaData2 = (String) o.get("metaData2");
		dto.metaData3 = (String) o.get("metaData3");
		dto.metaData4 = (String) o.get("metaData4");
		dto.metaData5 = (String) o.get("metaData5");
		dto.metaData6 = (String) o.get("metaData6");
		dto.metaData7 = (String) o.get("metaData7");
		dto.metaData8 = (String) o.get("metaData8");
		dto.metaData9 = (String) o.get("metaData9");
		dto.metaData10 = (String) o.get("metaData10");
		dto.deleteFlag = (int) cast2long(o.get("deleteFlag"));
		dto.backupMediaUri = (String) o.get("backupMediaUri");
		// Unlike the other numbers, directFlag and restFromId stay null when the key is absent, so
		// a caller can tell a missing value from 0.
		dto.directFlag = o.get("directFlag") == null ? null : (int) cast2long(o
				.get("directFlag"));
		dto.restFromId = (o.get("restFromId") == null) ? null : cast2long(o
				.get("restFromId"));
		return dto;
	}

	/**
	 * lat and lon are cast to String, so a numeric lat in the JSON would fail the cast. A missing
	 * acquisitionYN gives 0.
	 */
	private static GpsInfoDto toGpsInfoDto(JSONObject json) {
		GpsInfoDto dto = new GpsInfoDto();
		dto.lat = (String) json.get("lat");
		dto.lon = (String) json.get("lon");
		dto.acquisitionYN = (int) cast2long(json.get("acquisitionYN"));
		return dto;
	}

	/**
	 * Converts each array element in order. The argument must be a JSON array of objects.
	 */
	private List<BackupFileDto> toBackupFileList(Object obj) {
		JSONArray o = (JSONArray) obj;
		List<BackupFileDto> list = new ArrayList<BackupFileDto>();
		for (Object x : o) {
			list.add(toBackupFileDto(x));
		}
		return list;
	}

	private BackupFileDto toBackupFileDto(Object obj) {
		JSONObject o = (JSONObject) obj;
		BackupFileDto dto = new BackupFileDto();
		dto.backupFileId = cast2long(o.get("backupFileId"));
		dto.backupId = cast2long(o.get("backupId"));
		dto.fileName = (String) o.get("fileName");
		dto.fileSize = cast2long(o.get("fileSize"));
		dto.contentType = (String) o.get("contentType");
		dto.fileHash = (String) o.get("fileHash");
		return dto;
	}

	private AccountDto toAccountDto(JSONObject o) {
		AccountDto dto = new AccountDto();
		dto.deviceId = (String) o.get("deviceId");
		dto.totalCapacity = cast2long(o.get("totalCapacity"));
		dto.deviceName = (String) o.get("deviceName");
		dto.deviceType = (int) cast2long(o.get("deviceType"));
		dto.locale = (String) o.get("locale");
		dto.registrationId = (String) o.get("registrationId");
		dto.lastBackupDatetime = cast2long(o.get("lastBackupDatetime"));

		return dto;
	}

	private ChargeAccountDto toChargeAccountDto(JSONObject o) {
		ChargeAccountDto dto = new ChargeAccountDto();
		dto.accountName = (String) o.get("accountName");
		dto.mailAddress = (String) o.get("mailAddress");
		dto.chargeId = (String) o.get("chargeId");
		dto.expired = cast2long(o.get("expired"));
		dto.availableCapacity = cast2long(o.get("availableCapacity"));
		dto.totalAppCapacity = cast2long(o.get("totalAppCapacity"));
		dto.totalMediaCapacity = cast2long(o.get("totalMediaCapacity"));
		dto.autoSetting = (String) o.get("autoSetting");
		return dto;
	}

	private ChargeBackupDto toChargeBackupDto(JSONObject o) {
		ChargeBackupDto dto = new ChargeBackupDto();
		dto.chargeId = (String) o.get("chargeId");
		dto.expired = cast2long(o.get("expired"));
		dto.accountId = cast2long(o.get("accountId"));
		dto.deviceId = (String) o.get("deviceId");
		dto.deviceName = (String) o.get("deviceName");
		dto.backupList = toBackupList(o.get("backupList"));
		dto.backupMediaFileList = toBackupMediaFileList(o
				.get("backupMediaFileList"));
		return dto;
	}

	private List<BackupDto> toBackupList(Object obj) {
		JSONArray o = (JSONArray) obj;
		List<BackupDto> list = new ArrayList<BackupDto>();
		for (Object x : o) {
			list.add(toBackupDto((JSONObject) x));
		}
		return list;
	}

	private List<BackupMediaFileDto> toBackupMediaFileList(Object obj) {
        JSONArray o = (JSONArray) obj;
        List<BackupMediaFileDto> list = new ArrayList<BackupMediaFileDto>();
        for (Object x : o){
            list.add(toBackupMediaFileDto((JSONObject) x));
        }
        return list;
	}

	private List<ChargeBackupDto> toChargeBackupList(JSONArray o) {
		List<ChargeBackupDto> list = new ArrayList<ChargeBackupDto>();
		for (Object x : o) {
			list.add(toChargeBackupDto((JSONObject) x));
		}
		return list;
	}

	private List<PurchasesDto> toPurchasesList(JSONArray json) {
		List<PurchasesDto> ret = new ArrayList<PurchasesDto>();
		for (Object obj : json) {
			ret.add(toPurchasesDto((JSONObject) obj));
		}
		return ret;
	}

	/**
	 * Reads 13 of the 14 keys that purchasesToJson writes. The purchase key is written but not
	 * read back.
	 */
	private PurchasesDto toPurchasesDto(JSONObject json) {
		PurchasesDto ret = new PurchasesDto();
		ret.purchasesId = cast2long(json.get("purchasesId"));
		ret.productId = (String) json.get("productId");
		ret.purchaseToken = (String) json.get("purchaseToken");
		ret.orderId = (String) json.get("orderId");
		ret.transactionId = (String) json.get("transactionId");
		ret.receipt = (String) json.get("receipt");
		ret.latestReceipt = (String) json.get("latestReceipt");
		ret.status = (int) cast2long(json.get("status"));
		ret.purchaseDatetime = cast2long(json.get("purchaseDatetime"));
		ret.consumeFlag = (int) cast2long(json.get("consumeFlag"));
		ret.deleteFlag = (int) cast2long(json.get("deleteFlag"));
		ret.chargeType = (int) cast2long(json.get("chargeType"));
		ret.productType = (int) cast2long(json.get("productType"));
		ret.distCode = (String) json.get("distCode");
		return ret;
	}

	/**
	 * Public and returns the JSONObject itself. createCharge serializes it with toJSONString.
	 */
	public static JSONObject purchasesToJson(PurchasesDto info) {
		JSONObject o = new JSONObject();
		o.put("purchasesId", info.purchasesId);
		o.put("productId", info.productId);
		o.put("purchaseToken", info.purchaseToken);
		o.put("orderId", info.orderId);
		o.put("purchase", info.purchase);
		o.put("transactionId", info.transactionId);
		o.put("receipt", info.receipt);
		o.put("latestReceipt", info.latestReceipt);
		o.put("status", info.status);
		o.put("purchaseDatetime", info.purchaseDatetime);
		o.put("consumeFlag", info.consumeFlag);
		o.put("deleteFlag", info.deleteFlag);
		o.put("chargeType", info.chargeType);
		o.put("productType", info.productType);
		o.put("distCode", info.distCode);
		return o;
	}

	private List<ProductDto> toProductList(JSONArray json) {
		List<ProductDto> ret = new ArrayList<ProductDto>();
		for (Object obj : json) {
			ret.add(toProductDto((JSONObject) obj));
		}
		return ret;
	}

	/**
	 * availablePeriod, money and productType are narrowed from long to int, so very large values
	 * wrap.
	 */
	private ProductDto toProductDto(JSONObject json) {
		ProductDto ret = new ProductDto();
		ret.productId = (String) json.get("productId");
		ret.availablePeriod = (int) cast2long(json.get("availablePeriod"));
		ret.availableCapacity = cast2long(json.get("availableCapacity"));
		ret.money = (int) cast2long(json.get("money"));
		ret.detail = (String) json.get("detail");
		ret.productType = (int) cast2long(json.get("productType"));
		return ret;
	}

	/**
	 * A missing expired value becomes 0, and a missing tokenValue stays null.
	 */
	private TempAuthDto toTempAuth(JSONObject json) {
		TempAuthDto ret = new TempAuthDto();
		ret.tokenValue = (String) json.get("tokenValue");
		ret.expired = cast2long(json.get("expired"));
		return ret;
	}
	
	/**
	 * Each VariousId becomes {"id": value}, and a null id is written as JSON null.
	 */
	private String variousIdListToJson(List<VariousId> list) {
		JSONArray json = new JSONArray();
		for(VariousId id : list) {
			JSONObject obj = new JSONObject();
			obj.put("id", id.id);
			json.add(obj);
		}
		return json.toJSONString();
	}

	/**
	 * Both ids become 0 when missing, and provDeviceId stays null.
	 */
	private ProvAccountDto toProvAccountDto(JSONObject json) {
		ProvAccountDto ret = new ProvAccountDto();
		ret.provDeviceId = (String) json.get("provDeviceId");
		ret.provChargeAccountId = cast2long(json.get("provChargeAccountId"));
		ret.jsbvAccountId = cast2long(json.get("jsbvAccountId"));
		return ret;
	}

	/**
	 * json-simple parses whole numbers as Long, so that branch covers parsed input, and the
	 * Integer branch covers values put in by code. Anything else, including null and 3.5, gives 0.
	 */
	private static long cast2long(Object obj) {
		if (obj instanceof Long) {
			return (Long) obj;
		} else if (obj instanceof Integer) {
			return (Integer) obj;
		} else {
			return 0;
		}
	}

	/**
	 * params is read as key, value pairs, so its length must be even. A pair is dropped when
	 * either half is null: ("deviceId","abc","locale",null) gives only ?deviceId=abc. mAuthority
	 * is used as already encoded, while appendQueryParameter encodes each key and value.
	 */
	private String buildUri(String scheme, String path, String... params) {
		Uri.Builder b = new Uri.Builder();
		b.scheme(scheme);
		b.encodedAuthority(mAuthority);
		b.path(path);
		for (int i = 0; i < params.length; i += 2) {
			if (params[i] != null && params[i + 1] != null) {
				b.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		return b.build().toString();
	}

	/**
	 * The two-argument form always sends a GET.
	 */
	private void request(final String url, final Handler handler)
			throws IOException {
		request(url, handler, false);
	}

	/**
	 * flag true sends a POST and false sends a GET, and both carry the API header. Only a 200
	 * reaches the handler, which runs inside execute while the body is still open. Any other
	 * status goes to JS3ServerException.throwForStatus. The String result is always null and is
	 * discarded.
	 */
	private void request(final String url, final Handler handler, boolean flag)
			throws IOException, JS3ServerException {
	    HttpUriRequest req;
	    if (flag) {
	    	req = new HttpPost(url);
	    } else {
	    	req = new HttpGet(url);
	    }
		req.addHeader("X-JSBackupJS3API", X_JSBACKUP_JS3_API);
		mCurrentRequest = req;
		mClient.execute(req, new ResponseHandler<String>() {
			@Override
			public String handleResponse(HttpResponse res) throws IOException {
				if (res.getStatusLine().getStatusCode() == 200) {
					handler.handle(res);
					return null;
				} else {
					JS3ServerException.throwForStatus(res.getStatusLine()
							.getStatusCode());
					return null;
				}
			}
		});
	}

	/**
	 * Reads the whole body as UTF-8, which consumes the entity, then parses it. Any failure,
	 * including a missing entity, gives null. Callers cast the result, so a reply of another JSON
	 * type fails at the cast.
	 */
	private Object res2json(HttpResponse res) {
		try {
			return JSONValue.parse(EntityUtils.toString(res.getEntity(),
					HTTP.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * try-with-resources closes both streams even on error. The method declares only
	 * NetworkIOException and LocalIOException, which lets chargeDataDownload_v2 retry read
	 * failures and not write failures.
	 */
	private void copy(InputStream in, File file) throws NetworkIOException, LocalIOException {
		try (NetworkInputStream input = NetworkInputStream.wrap(in);
				LocalFileOutputStream output = new LocalFileOutputStream(file)) {
			byte[] buf = new byte[1024 * 1024];
			while (true) {
				int read = input.read(buf);
				if (read == -1) {
					break;
				} else {
					output.write(buf, 0, read);
				}
			}
			// Syncs the file to storage before the streams close, as entity2file does, so the
			// finished file is complete on disk when the response is returned.
			output.getFD().sync();
		}
	}
}
