/*
 * Talks to an HTTP index server using multipart POSTs. It gets a per-user token by password and
 * keeps it in the default shared preferences. It then sends unsent history, index and app-backup
 * rows as CSV entries inside a zip, and pulls the server's history results back into local tables.
 * It also handles temporary-account creation, activation and migration, plus settings, model-info
 * and device-status exchanges. Calls that need a token build an IndexRequestEntity from the stored
 * token, post to a URL resolved by getPreference and check the status. Only after a success do
 * they change local state, such as sent flags or merged results, inside a transaction.
 */
package jp.co.milarix.backup.process.indexserver;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.DeviceStatusLogger;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.columns.AppBackupHistoryColumns;
import jp.co.milarix.backup.columns.AppBackupInstalledAppColumns;
import jp.co.milarix.backup.columns.AppBackupSendHeaderColumns;
import jp.co.milarix.backup.columns.HistoryAccountColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.HistoryUserAppDataColumns;
import jp.co.milarix.backup.columns.IndexAppColumns;
import jp.co.milarix.backup.columns.IndexBookmarkColumns;
import jp.co.milarix.backup.columns.IndexLogColumns;
import jp.co.milarix.backup.columns.IndexMusicColumns;
import jp.co.milarix.backup.columns.TmpHistoryColumns;
import jp.co.milarix.backup.columns.TmpHistoryDetailColumns;
import jp.co.milarix.backup.columns.TmpHistoryUserAppDataColumns;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.LocalZipDestination;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.EncryptionUtil;
import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.InputStreamWrapper;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexClient { 
	/**
	 * Log tag shared by every Log call in this class.
	 */
	private static final String tag = IndexClient.class.getSimpleName();
	
	/**
	 * Value that authenticate sends under REQUEST_KEY_APPLICATIONCODE.
	 */
	public static final String APPLICATIONCODE = "backup";
	
	/** 認証要求パラメータのキー - アプリケーションコード。 */
	public static final String REQUEST_KEY_APPLICATIONCODE = "applicationCode";
	/** 認証要求パラメータのキー - ユーザーID。 */
	public static final String REQUEST_KEY_USERCODE = "userCode";
	/** 認証要求パラメータのキー - ユーザーID。 */
	public static final String REQUEST_KEY_TEMP_USERCODE = "tempUserCode";
	/** 認証要求パラメータのキー - トークン。 */
	public static final String REQUEST_KEY_TEMP_USERTOKEN = "tempUserToken";
	/** 認証要求パラメータのキー - ユーザーID。 */
	public static final String REQUEST_KEY_FORMAL_USERCODE = "formalUserCode";
	/** 認証要求パラメータのキー - トークン。 */
	public static final String REQUEST_KEY_FORMAL_USERTOKEN = "formalUserToken";
	/** 認証要求パラメータのキー - パスワード。 */
	public static final String REQUEST_KEY_PASSWORD = "password";
	/** 認証要求パラメータのキー - プロセスID */
	public static final String REQUEST_KEY_PROCESS_ID = "processId";
	/** 認証要求パラメータのキー - ハッシュ値 */
	public static final String REQUEST_KEY_HASH = "hash";
	
	/** プロセスId - 仮アカウント発行 */
	public static final String PROCESS_ID_CREATE = "create";
	/** プロセスId - 仮アカウント有効化 */
	public static final String PROCESS_ID_ACTIVATE = "activate";

	/** 仮アカウントランダム値 */
	public static final String TEMP_ACCOUNT_RANDOM = "YOUR_TEMP_ACCOUNT_RANDOM";
	
	/**
	 * Multipart key under which IndexRequestEntity adds the stored token to every token-bearing
	 * request.
	 */
	public static final String REQUEST_KEY_TOKEN = "token";
	
	/**
	 * These keys name multipart parts; two of them also name temp zip files: "data" is used by
	 * sendIndexingLogData and "appmanagement" by sendAppBackups, each as both part key and file
	 * name.
	 */
	public static final String REQUEST_KEY_INDEXING_LOG_DATA = "data";
	public static final String REQUEST_KEY_APP_BACKUP_DATA = "appmanagement";
	public static final String REQUEST_KEY_SDCARD_INFO = "sdcardinfo";
	public static final String REQUEST_KEY_DEVICE_STATUS_DATA = "devicestatus";
	public static final String REQUEST_KEY_MODEL_INFO = "modelinfo";
	public static final String REQUEST_KEY_USER_APPSETTING = "userappsetting";
	
	/**
	 * Part key and temp file name for the UID zip built in syncBackupResults.
	 */
	public static final String REQUEST_KEY_UIDS = "uid";
	
	/**
	 * Keys of the JSON object built by getSdcardInfoJSON.
	 */
	public static final String PARAM_VALUE_SDCARD_INFO_SDCARD_PATH = "sdcardPath";
	public static final String PARAM_VALUE_SDCARD_INFO_COLLECT_DATETIME = "collectDatetime";
	public static final String PARAM_VALUE_SDCARD_INFO_DEVICE_MODEL = "deviceModel";
	public static final String PARAM_VALUE_SDCARD_INFO_USER_CODE = "userCode";
	
	public static final String PARAM_VALUE_MODEL_INFO_DEVICE_MODEL = "deviceModel";
	/**
	 * Key read from the JSON reply in requestModelInfo; a reply without it ends in the
	 * JSONException branch there.
	 */
	public static final String PARAM_VALUE_MODEL_INFO_SDCARD_PATH = "sdcardPath";

	/** 送信済みフラグが未送信であることを表すWHERE句。 */
	private static final String whereNotSent =
			HistoryColumns.SENT.name + " <> 1 ";
	/**
	 * Suffix placed after a table's UID column name, giving "<uid column> IN (SELECT <uid> FROM
	 * t_history WHERE sent <> 1)". Child tables therefore follow exactly the history rows still
	 * unsent. In SQL, a NULL sent value never satisfies "<> 1", so such rows count neither as
	 * unsent nor as matches.
	 */
	private static final String whereUids =
			" IN (SELECT " + HistoryColumns.UID.name + " FROM t_history WHERE " + whereNotSent + ") ";

	/**
	 * Same unsent test as for history, but on the app-backup send header table, which holds the
	 * only sent flag for app backups.
	 */
	private static final String whereAppBackupNotSent =
			AppBackupSendHeaderColumns.SENT + " <> 1 ";
	/**
	 * Suffix used by writeAppBackups so installed-app and backup-history rows follow their unsent
	 * header rows.
	 */
	private static final String whereAppBackupUids =
			" IN (SELECT " + AppBackupSendHeaderColumns.UID.name + " FROM t_app_backup_send_header WHERE " + whereAppBackupNotSent + ") ";
	
	/**
	 * Multipart body for every call that needs a token. The constructor adds the userCode and
	 * token parts first, and callers append further parts afterwards. Both values stay in fields
	 * so throwIfServerError can put them in an AuthenticationFailedException.
	 */
	static class IndexRequestEntity extends MultipartEntity {
		/** 全Index要求の出力文字エンコード。 */
		static final Charset CHARSET = Charset.forName("utf-8");
		
		public final String mUserCode;
		public final String mToken;
		
		/**
		 * StringBody's constructor declares UnsupportedEncodingException, but every Java platform
		 * must support UTF-8. The checked exception cannot really occur here, so it is rethrown as
		 * an Error.
		 */
		public IndexRequestEntity(String userCode, String token) {
			mUserCode = userCode;
			mToken = token;
			try {
				addPart(REQUEST_KEY_USERCODE, new StringBody(mUserCode, CHARSET));
				addPart(REQUEST_KEY_TOKEN, new StringBody(mToken, CHARSET));
			} catch (UnsupportedEncodingException e) {
				throw new Error(e);
			}
		}
	}

	/**
	 * Posts applicationCode, userCode and password to the auth URL. On 200 the whole body, read as
	 * UTF-8, is taken as the token and stored under the user's preference key. A 200 with an empty
	 * body, or a 401 or 403, raises AuthenticationFailedException with a null token. Any other
	 * status raises ErrorInIndexServerException. Only the 200 path with a non-empty body saves
	 * anything.
	 */
	public void authenticate(Context context, String userCode, String password) throws IOException, AuthenticationFailedException, ErrorInIndexServerException {
		Log.i(tag, "starts authentication.");
		
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart(REQUEST_KEY_APPLICATIONCODE, new StringBody(APPLICATIONCODE, IndexRequestEntity.CHARSET));
			entity.addPart(REQUEST_KEY_USERCODE, new StringBody(userCode, IndexRequestEntity.CHARSET));
			entity.addPart(REQUEST_KEY_PASSWORD, new StringBody(password, IndexRequestEntity.CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
				
		// With no stored preference, the URL falls back to indexsv_root followed by "auth".
		String url = getPreference(context, R.string.indexsv_pref_auth_url);
		HttpPost request = createRequest(context, url);
		request.setEntity(entity);
		
		HttpResponse response = post(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			String token = IOUtil.readString(response.getEntity().getContent(), IndexRequestEntity.CHARSET);
			if (TextUtils.isEmpty(token)) {
				throw new AuthenticationFailedException(userCode, null, request.getRequestLine().getUri(), "empty response.");
			}
			// Replaces any earlier token for the same userCode; later createRequestEntity calls
			// pick this one up.
			saveToken(context, userCode, token);
		} else {
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_UNAUTHORIZED:
			case HttpStatus.SC_FORBIDDEN:
				throw new AuthenticationFailedException(userCode, null, request.getRequestLine().getUri(), "access forbidden.");
			default:
				throw new ErrorInIndexServerException(response.getStatusLine().getStatusCode(),
					String.format("probrem occured in server. status-code[%d]",
								response.getStatusLine().getStatusCode()));
			}
		}
	}
	
	/**
	 * Runs the music, bookmark and app extractors in that order on the same context. When
	 * permitBookmark is false, the bookmark slot holds null and is passed over by the loop.
	 */
	public void extractIndexData(BackupContext context, boolean permitBookmark) throws IOException {
		IndexingExtractor[] extractors = {
			getExtractor(IndexMusicExtractor.class),
			permitBookmark ? getExtractor(IndexBookmarkExtractor.class) : null,
			getExtractor(IndexAppExtractor.class),
		};
		// getExtractor always returns an instance for these three classes, so this check only
		// matters for the null bookmark slot.
		for (IndexingExtractor extractor : extractors) {
			if (extractor != null) {
				extractor.extract(context);
			}
		}
	}
	
	/**
	 * Only the log extractor runs here; getExtractor always maps IndexLogExtractor.class to a new
	 * IndexLogExtractor4.
	 */
	public void extractLogData(BackupContext context) throws IOException {
		IndexingExtractor[] extractors = {
			getExtractor(IndexLogExtractor.class),
		};
		for (IndexingExtractor extractor : extractors) {
			extractor.extract(context);
		}
	}
	
	/**
	 * The ad-hoc context offers only the two databases. Metadata, backup id, destinations and MMS
	 * part size return null, operation type and destination Integer.MIN_VALUE, and the setter does
	 * nothing.
	 */
	public void extractAppData(Context context) throws IOException {
		// Each database handle is fetched once, as the anonymous context is built, from
		// BackupDbOpenHelper instances named "backupdata" and "internal". The getters below return
		// those same handles on every call.
		AppBackupsExtractor extractor = getExtractor(AppBackupsExtractor.class);
		extractor.extract(new BackupContext(context) {
			final SQLiteDatabase
				mDbTemporary = BackupDbOpenHelper.getInstance("backupdata").getWritableDatabase();
			final SQLiteDatabase
				mDbInternal = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
			@Override
			public SQLiteDatabase getTemporaryDatabase() {
				return mDbTemporary;
			}
			@Override
			public BackupMetadata getMetadata() {
				return null;
			}
			@Override
			public SQLiteDatabase getInternalDatabase() {
				return mDbInternal;
			}
			@Override
			public Long getBackupId() {
				return null;
			}
			@Override
			public BackupDestination getMediaDestination() {
				return null;
			}
			@Override
			public BackupDestination getAppDestination() {
				return null;
			}
			@Override
			public void setBackupMmsPartSize(long size) {
			}
			@Override
			public Long getBackupMmsPartSize() {
				return null;
			}
			@Override
			public int getOperationType() {
				return Integer.MIN_VALUE;
			}
			@Override
			public int getDestination() {
				return Integer.MIN_VALUE;
			}
		});
	}

	/**
	 * アプリバックアップの送信処理を実行します。
	 * @param context コンテキスト
	 * @param db インデックス用のDB
	 * @param userCode ユーザーコード
	 * @throws IOException 異常な入出力状態が発生した場合。
	 * @throws NotAuthenticatedException 認証トークンが未取得の場合。
	 * @throws AuthenticationFailedException 認証に失敗した場合。
	 * @throws ErrorInIndexServerException サーバー側でエラーが発生した場合。
	 */
	public void sendAppBackups(Context context, SQLiteDatabase db, String userCode)
			throws IOException, NotAuthenticatedException, AuthenticationFailedException, ErrorInIndexServerException {
		Log.i(tag, "starts sending app backups.");
		
		// Order matters throughout this method. The token check comes before any temp file is
		// made. The zip is finished before it is attached. The file is removed whether the post
		// succeeds or throws. Rows are flagged as sent only after a 200.
		String url = getPreference(context, R.string.indexsv_pref_send_app_backup_url);
		HttpPost request = createRequest(context, url);
		
		// Throws NotAuthenticatedException here, before any file exists, when no token is stored
		// for userCode.
		IndexRequestEntity entity = createRequestEntity(context, userCode);
		
		// Private app directory ".appbackups". The file is named after the part key, so this
		// method reuses one fixed path on every run.
		File tempDir = context.getDir(".appbackups", Context.MODE_PRIVATE);
		File tempFile = new File(tempDir, REQUEST_KEY_APP_BACKUP_DATA);
		// Removes a leftover from an earlier run so the new zip does not start from an old file.
		if (tempFile.exists()) {
			tempFile.delete();
		}
		LocalZipDestination destination = LocalZipDestination.create(tempFile, null, null);
		HttpResponse response;
		try {
			// Backstop deletion for the case where the process exits before the finally block
			// below runs.
			tempFile.deleteOnExit();
			
			try {
				writeAppBackups(db, destination);
			} finally {
				// terminate is called even when writing throws; that exception still propagates,
				// so nothing is posted.
				destination.terminate();
			}
			
			entity.addPart(REQUEST_KEY_APP_BACKUP_DATA, new FileBody(tempFile));

			request.setEntity(entity);
			
			// The post sits inside the try, so the temp file is deleted both after a response and
			// after a network exception. The body has already been sent by then, so deleting
			// before the status check is harmless.
			response = post(request);
		} finally {
			tempFile.delete();
		}
		// On any status other than 200 this throws, and the header rows keep their unsent flag, so
		// the same rows go out again on the next call.
		throwIfServerError(request, entity, response);
		
		// If the update throws, endTransaction runs without setTransactionSuccessful and rolls the
		// change back.
		db.beginTransaction();
		try {
			// Sets the flag on every header row whose sent value is not 1. Installed-app and
			// history rows have no flag of their own and drop out through the header subquery.
			updateInternalAppBackupSendStatus(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * INDEX、実行履歴データの送信処理を実行します。
	 * @param context コンテキスト
	 * @param db インデックス用のDB
	 * @param userCode ユーザーコード
	 * @throws IOException 異常な入出力状態が発生した場合。
	 * @throws NotAuthenticatedException 認証トークンが未取得の場合。
	 * @throws AuthenticationFailedException 認証に失敗した場合。
	 * @throws ErrorInIndexServerException サーバー側でエラーが発生した場合。
	 */
	public void sendIndexingLogData(Context context, SQLiteDatabase db, String userCode, int mediaType)
			throws IOException, NotAuthenticatedException, AuthenticationFailedException, ErrorInIndexServerException {
		Log.i(tag, "starts sending indexes and results.");

		// The URL falls back to indexsv_root followed by "send_log" when no preference is set.
		String url = getPreference(context, R.string.indexsv_pref_send_log_url);
		HttpPost request = createRequest(context, url);
		
		// Throws NotAuthenticatedException before the temp file is created when no token is
		// stored.
		IndexRequestEntity entity = createRequestEntity(context, userCode);
		
		// syncBackupResults uses the same ".index" directory, but its file is named "uid" rather
		// than "data", so the two paths differ.
		File tempDir = context.getDir(".index", Context.MODE_PRIVATE);
		File tempFile = new File(tempDir, REQUEST_KEY_INDEXING_LOG_DATA);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		LocalZipDestination destination = LocalZipDestination.create(tempFile, null, null);
		HttpResponse response;
		try {
			tempFile.deleteOnExit();
			
			try {
				// terminate runs even if writing fails, and the failure then propagates before
				// anything is posted.
				writeIndexingData(db, destination);
			} finally {
				destination.terminate();
			}
			
			//sdcard情報を追加（SDカードの場合のみ）
			if (mediaType==1) {
				String strSdcardInfoJSON = getSdcardInfoJSON(userCode);
				if (!strSdcardInfoJSON.equals("")) {
					entity.addPart(REQUEST_KEY_SDCARD_INFO, new StringBody(strSdcardInfoJSON,IndexRequestEntity.CHARSET));
				}
			}

			// The zip part is added after the optional SD card part, so the body carries userCode,
			// token, optional sdcardinfo and then data, in that order.
			entity.addPart(REQUEST_KEY_INDEXING_LOG_DATA, new FileBody(tempFile));

			request.setEntity(entity);
			
			response = post(request);
		} finally {
			tempFile.delete();
		}
		// A non-200 status throws here and leaves every history row unsent, so the whole set,
		// children included, is sent again next time.
		throwIfServerError(request, entity, response);
		
		db.beginTransaction();
		try {
			// Flags every history row that is still unsent. Child-table rows are selected only
			// through this flag, so they too stop being sent.
			updateInternalSendStatus(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * HTTP通信を実行します。
	 * @param request HTTPリクエスト
	 * @param connectionTimeout 接続タイムアウト値
	 * @param socketTimeout ソケットタイムアウト値
	 * @return HTTPレスポンス
	 * @throws IOException 異常な入出力状態が発生した場合。
	 * @throws ClientProtocolException プロトコルエラーが発生した場合。
	 */
	protected HttpResponse post(HttpPost request, Integer connectionTimeout, Integer socketTimeout) throws IOException, ClientProtocolException {
		// The full URI is written only at debug level; the info-level line carries no address.
		Log.i(tag, "sending request...");
		Log.d(tag, String.format("URI=%s", request.getURI()));
		// Each call builds a new DefaultHttpClient, so no connection or cookie state carries over
		// between requests.
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// A null argument leaves the client's default timeout in place. The values are
		// milliseconds, as HttpConnectionParams expects; requestModelInfo passes 3000 and 5000.
		if (connectionTimeout != null) {
			HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		}
		if (socketTimeout != null) {
			HttpConnectionParams.setSoTimeout(params, socketTimeout);
		}
		// execute returns for any status code; judging the status is left to the caller.
		HttpResponse response = client.execute(request);
		Log.i(tag, String.format("received response - status[%s]", response.getStatusLine()));
		return response;
	}

	/**
	 * HTTP通信を実行します。
	 * @param request HTTPリクエスト
	 * @return HTTPレスポンス
	 * @throws IOException 異常な入出力状態が発生した場合。
	 * @throws ClientProtocolException プロトコルエラーが発生した場合。
	 */
	protected HttpResponse post(HttpPost request) throws IOException, ClientProtocolException {
		// Sets no timeouts, so every caller except requestModelInfo runs on the client defaults.
		return post(request, null, null);
	}
	
	/**
	 * サーバーレスポンスから例外を生成します。
	 * @param request HTTPリクエスト
	 * @param entity リクエストエンティティ
	 * @param response HTTPレスポンス
	 * @throws AuthenticationFailedException 認証エラーの場合。
	 * @throws ErrorInIndexServerException サーバー側でエラーが発生した場合。
	 */
	protected void throwIfServerError(HttpRequest request, IndexRequestEntity entity, HttpResponse response) throws AuthenticationFailedException, ErrorInIndexServerException {
		// Only 200 counts as success; any other 2xx such as 204 still ends in
		// ErrorInIndexServerException. A 401 or 403 becomes AuthenticationFailedException carrying
		// the user code, token and request URI from the entity that was sent.
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			return;
		case HttpStatus.SC_UNAUTHORIZED:
		case HttpStatus.SC_FORBIDDEN:
			throw new AuthenticationFailedException(entity.mUserCode, entity.mToken, request.getRequestLine().getUri(),
					"access forbidden.");
		default:
			throw new ErrorInIndexServerException(response.getStatusLine().getStatusCode(),
					String.format("probrem occured in server. status-code[%d]",
								response.getStatusLine().getStatusCode()));
		}
	}

	/**
	 * Writes seven CSV entries into the zip. The first is "result", from t_history rows still
	 * unsent. The other six come from tables whose rows belong to those history UIDs. The first
	 * four entry names have no extension, while the three index entries end in ".csv". Each cursor
	 * is closed in a finally before the next query opens.
	 */
	protected void writeIndexingData(SQLiteDatabase db, BackupDestination destination) throws IOException {
		Cursor c = db.query("t_history",
				null, whereNotSent, null, null, null, null);
		try {
			// オンラインストレージのアカウント名は送信しない
			final AbstractCsvPackager.ColumnProcessor processor = new AbstractCsvPackager.ColumnProcessor.Default() {
				@Override
				public String toStringValue(ColumnDefinitions cursor,
						ColumnDefinition column, int columnIndex) {
					return column == HistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME ?
							"" : super.toStringValue(cursor, column, columnIndex);
				}
			};
			HistoryColumns columns = new HistoryColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"result",
					columns, processor);
		} finally {
			c.close();
		}
		
		// Each child query reuses the unsent-UID subquery, so it covers the same history rows that
		// went into the "result" entry.
		c = db.query("t_history_detail",
				null, HistoryDetailColumns.UID.name + whereUids, null, null, null, null);
		try {
			HistoryDetailColumns columns = new HistoryDetailColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"result_detail",
					columns);
		} finally {
			c.close();
		}
		
		c = db.query("t_history_user_app_data",
				null, HistoryUserAppDataColumns.UID.name + whereUids, null, null, null, null);
		try {
			HistoryUserAppDataColumns columns = new HistoryUserAppDataColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"result_user_app_data",
					columns);
		} finally {
			c.close();
		}
		
		c = db.query("t_index_log",
				null, IndexLogColumns.UID.name + whereUids, null, null, null, null);
		try {
			IndexLogColumns columns = new IndexLogColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"log_data",
					columns);
		} finally {
			c.close();
		}
		
		c = db.query("t_index_music",
				null, IndexMusicColumns.UID.name + whereUids, null, null, null, null);
		try {
			IndexMusicColumns columns = new IndexMusicColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"music_index.csv",
					columns);
		} finally {
			c.close();
		}
		
		c = db.query("t_index_app",
				null, IndexAppColumns.UID.name + whereUids, null, null, null, null);
		try {
			IndexAppColumns columns = new IndexAppColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"app_index.csv",
					columns);
		} finally {
			c.close();
		}

		c = db.query("t_index_bookmark",
				null, IndexBookmarkColumns.UID.name + whereUids, null, null, null, null);
		try {
			IndexBookmarkColumns columns = new IndexBookmarkColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"bookmark_index.csv",
					columns);
		} finally {
			c.close();
		}
	}
	
	/**
	 * A single update flags all unsent history rows; child tables need no update because they are
	 * chosen through this flag.
	 */
	protected void updateInternalSendStatus(SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		values.put(HistoryColumns.SENT.name, 1);
		
		db.update("t_history", values, whereNotSent, null);
	}

	/**
	 * Writes three entries: unsent header rows as "send_header", then installed-app and
	 * backup-history rows whose UID belongs to those headers.
	 */
	protected void writeAppBackups(SQLiteDatabase db, BackupDestination destination) throws IOException {
		Cursor c = db.query("t_app_backup_send_header",
				null, whereAppBackupNotSent, null, null, null, null);
		try {
			AppBackupSendHeaderColumns columns = new AppBackupSendHeaderColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"send_header",
					columns);
		} finally {
			c.close();
		}
		
		c = db.query("t_app_backup_installed_app",
				null, AppBackupInstalledAppColumns.UID + whereAppBackupUids, null, null, null, null);
		try {
			AppBackupInstalledAppColumns columns = new AppBackupInstalledAppColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"installed_app",
					columns);
		} finally {
			c.close();
		}
		
		c = db.query("t_app_backup_history",
				null, AppBackupHistoryColumns.UID + whereAppBackupUids, null, null, null, null);
		try {
			AppBackupHistoryColumns columns = new AppBackupHistoryColumns(c);
			AbstractCsvPackager.writeRecords(destination,
					"backup_history",
					columns);
		} finally {
			c.close();
		}
	}
	
	/**
	 * Sets sent to 1 on every header row not already flagged; the two child tables follow through
	 * the header subquery.
	 */
	protected void updateInternalAppBackupSendStatus(SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		values.put(AppBackupSendHeaderColumns.SENT.name, 1);
		
		db.update("t_app_backup_send_header", values, whereAppBackupNotSent, null);
	}

	/**
	 * 同期処理を実行します。
	 * @param context コンテキスト
	 * @param db インデックス用のDB
	 * @param userCode ユーザーコード
	 * @throws IOException 異常な入出力状態が発生した場合。
	 * @throws NotAuthenticatedException 認証トークンが未取得の場合。
	 * @throws AuthenticationFailedException 認証に失敗した場合。
	 * @throws ErrorInIndexServerException サーバー側でエラーが発生した場合。
	 */
	public void syncBackupResults(Context context, SQLiteDatabase db, String userCode, boolean firstDispFlag)
			throws IOException, NotAuthenticatedException, AuthenticationFailedException, ErrorInIndexServerException {
		Log.i(tag, "starts sync results.");
		
		// The URL falls back to indexsv_root followed by "sync_results" when no preference is set.
		String url = getPreference(context, R.string.indexsv_pref_sync_results_url);
		HttpPost request = createRequest(context, url);
		
		IndexRequestEntity entity = createRequestEntity(context, userCode);
		
		File tempDir = context.getDir(".index", Context.MODE_PRIVATE);
		// The file is named after the "uid" part key, inside the ".index" directory that
		// sendIndexingLogData also uses.
		File tempFile = new File(tempDir, REQUEST_KEY_UIDS);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		LocalZipDestination destination = LocalZipDestination.create(tempFile, null, null);
		HttpResponse response;
		try {
			tempFile.deleteOnExit();
			
			try {
				// Zips the UIDs the server already has, so the reply can be matched against them.
				writeUID(db, destination);
			} finally {
				destination.terminate();
			}
			
			entity.addPart(REQUEST_KEY_UIDS, new FileBody(tempFile));
			//初期表示のみ、履歴登録数の制限を入れる
			if (firstDispFlag == true) {
				entity.addPart("historylimit", new StringBody("3",IndexRequestEntity.CHARSET));
			}
			
			request.setEntity(entity);
			
			response = post(request);
		} finally {
			tempFile.delete();
		}
		// A non-200 status throws before the transaction opens, so local tables stay unchanged.
		throwIfServerError(request, entity, response);
		
		// One transaction clears the temp tables, loads the response into them, merges them into
		// the real tables and clears them again. If any step throws, including reading the
		// response body, everything rolls back. The response stream is read while the transaction
		// is open.
		db.beginTransaction();
		try {
			// Clearing first makes the merge see only this response's rows.
			db.delete("t_tmp_history_user_app_data", null, null);
			db.delete("t_tmp_history_detail", null, null);
			db.delete("t_tmp_history", null, null);
			
			storeBackupResultsTemporarily(db, response);
			storeBackupResults(db);
			
			// Clearing again keeps the temp tables empty between syncs.
			db.delete("t_tmp_history_user_app_data", null, null);
			db.delete("t_tmp_history_detail", null, null);
			db.delete("t_tmp_history", null, null);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes a single-column "uid" CSV of history rows that are both sent and flagged for the
	 * index server.
	 */
	protected void writeUID(SQLiteDatabase db, LocalZipDestination destination) throws IOException {
		// storeBackupResults inserts rows with both flags set to 1, so rows merged from the server
		// appear in this list on the next sync.
		Cursor c = db.query("t_history", new String[]{HistoryColumns.UID.name},
				HistoryColumns.USE_INDEX_SERVER.name + " = 1 AND "
				+ HistoryColumns.SENT.name + " = 1 ", null, null, null, null);
		try {
			// Limits the CSV to the UID column; the one-element definition array is built on the
			// first getDefinitions call and reused after that.
			ColumnDefinitions columns = new ColumnDefinitions(c) {
				ColumnDefinition[] columns;
				@Override
				public ColumnDefinition[] getDefinitions() {
					if (columns == null) {
						columns = new ColumnDefinition[] {
							HistoryColumns.UID,
						};
					}
					return columns;
				}
			};
			AbstractCsvPackager.writeRecords(destination,
					"uid",
					columns);
		} finally {
			c.close();
		}
	}
	
	/**
	 * Lets a reader close its input without closing the zip: close only ends the current entry, so
	 * getNextEntry can still advance the ZipInputStream.
	 */
	static class ZipEntryClosingInputStream extends InputStreamWrapper<ZipInputStream> {
		public ZipEntryClosingInputStream(ZipInputStream in) {
			super(in);
		}
		@Override
		public void close() throws IOException {
			mDelegate.closeEntry();
		}
	}

	/**
	 * Reads the response body as a zip. Entries named "result", "result_detail" and
	 * "result_user_app_data" go into the matching temp tables, and entries with any other name are
	 * skipped. The outer close also closes the response content stream.
	 */
	protected void storeBackupResultsTemporarily(SQLiteDatabase db, HttpResponse response) throws IOException {
		ZipInputStream in = new ZipInputStream(response.getEntity().getContent());
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				try {
					if ("result".equals(entry.getName())) {
						AbstractCsvPackager.readRecords(new ZipEntryClosingInputStream(in),
								db, null, "t_tmp_history", TmpHistoryColumns.COLUMNS, false, null);
					}
					if ("result_detail".equals(entry.getName())) {
						AbstractCsvPackager.readRecords(new ZipEntryClosingInputStream(in),
								db, null, "t_tmp_history_detail", TmpHistoryDetailColumns.COLUMNS, false, null);
					}
					if ("result_user_app_data".equals(entry.getName())) {
						AbstractCsvPackager.readRecords(new ZipEntryClosingInputStream(in),
								db, null, "t_tmp_history_user_app_data", TmpHistoryUserAppDataColumns.COLUMNS, false, null);
					}
				} finally {
					// Runs for skipped entries as well as read ones, so the stream always moves
					// past the current entry before getNextEntry.
					in.closeEntry();
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies temp rows into the real tables, skipping any UID already present so that repeated
	 * syncs add no duplicates. For t_history, the SELECT list follows HistoryColumns.COLUMNS but
	 * writes 1 for sent, use-index-server and file-exist, and NULL for _id. With columns (_id,
	 * uid, sent, x) the statement becomes INSERT INTO t_history (_id,uid,sent,x) SELECT
	 * NULL,uid,1,x FROM t_tmp_history WHERE uid NOT IN (...).
	 */
	protected void storeBackupResults(SQLiteDatabase db) {
		{
			String allColumns;
			// Starts as null so the first column gets no leading comma; the builder assumes
			// COLUMNS has at least one entry.
			StringBuilder insertingColumns = null;
			
			allColumns = TextUtils.join(",", HistoryColumns.COLUMNS);
			for (ColumnDefinition c : HistoryColumns.COLUMNS) {
				if (insertingColumns == null) {
					insertingColumns = new StringBuilder();
				} else {
					insertingColumns.append(",");
				}
				if (c.name.equals(HistoryColumns.SENT.name)) {
					insertingColumns.append("1");
				} else if (c.name.equals(HistoryColumns.USE_INDEX_SERVER.name)) {
					insertingColumns.append("1");
				} else if (c.name.equals(HistoryColumns.FILE_EXIST_FLAG.name)) {
					insertingColumns.append("1");
				} else if (c.name.equals(HistoryColumns._ID.name)) {
					insertingColumns.append("NULL");
				} else {
					insertingColumns.append(c.name);
				}
			}
			db.execSQL(
					" INSERT INTO t_history (" + allColumns + ") " +
					" SELECT " + insertingColumns.toString() + " FROM t_tmp_history " +
					" WHERE " + TmpHistoryColumns.UID + " NOT IN " +
					"  (SELECT " + HistoryColumns.UID + " FROM t_history) ");
		}
		
		// Only rows with a non-null account name whose UID is not already in t_history_account are
		// copied. The name comes from the server's rows, since the "result" CSV this client sends
		// carries it blank.
		db.execSQL(
				" INSERT INTO t_history_account ("
				+ TextUtils.join(",",
						new String[]{HistoryAccountColumns.UID.name, HistoryAccountColumns.LOGIN_ID.name}) + ") "+
				" SELECT "
				+ TextUtils.join(",",
						new String[]{TmpHistoryColumns.UID.name, TmpHistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name}) +
				" FROM t_tmp_history "+
				" WHERE " + TmpHistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name + " IS NOT NULL  "+
				"   AND " + TmpHistoryColumns.UID + " NOT IN "+
				" (SELECT " + HistoryAccountColumns.UID + " FROM t_history_account) ");
		
		{
			// Detail rows swap only _id for NULL. The duplicate check is by UID, so if
			// t_history_detail already holds any row for a UID, every temp detail row with that
			// UID is skipped.
			String allColumns;
			StringBuilder insertingColumns = null;
			
			allColumns = TextUtils.join(",", HistoryDetailColumns.COLUMNS);
			for (ColumnDefinition c : HistoryDetailColumns.COLUMNS) {
				if (insertingColumns == null) {
					insertingColumns = new StringBuilder();
				} else {
					insertingColumns.append(",");
				}
				if (c.name.equals(HistoryDetailColumns._ID.name)) {
					insertingColumns.append("NULL");
				} else {
					insertingColumns.append(c.name);
				}
			}
			db.execSQL(
					" INSERT INTO t_history_detail (" + allColumns + ") " +
					" SELECT " + insertingColumns.toString() + " FROM t_tmp_history_detail " +
					" WHERE " + TmpHistoryDetailColumns.UID + " NOT IN " +
					"  (SELECT " + HistoryDetailColumns.UID + " FROM t_history_detail) ");
		}
		{
			// Same copy for user app data: _id becomes NULL, and all rows of a UID are skipped
			// once any local row has that UID.
			String allColumns;
			StringBuilder insertingColumns = null;
			
			allColumns = TextUtils.join(",", HistoryUserAppDataColumns.COLUMNS);
			for (ColumnDefinition c : HistoryUserAppDataColumns.COLUMNS) {
				if (insertingColumns == null) {
					insertingColumns = new StringBuilder();
				} else {
					insertingColumns.append(",");
				}
				if (c.name.equals(HistoryUserAppDataColumns._ID.name)) {
					insertingColumns.append("NULL");
				} else {
					insertingColumns.append(c.name);
				}
			}
			db.execSQL(
					" INSERT INTO t_history_user_app_data (" + allColumns + ") " +
					" SELECT " + insertingColumns.toString() + " FROM t_tmp_history_user_app_data " +
					" WHERE " + TmpHistoryUserAppDataColumns.UID + " NOT IN " +
					"  (SELECT " + HistoryUserAppDataColumns.UID + " FROM t_history_user_app_data) ");
		}
	}

	/**
	 * Builds a bare POST to url with no headers; the entity is set by each caller.
	 */
	protected HttpPost createRequest(Context context, String url) {
		return new HttpPost(url);
	}
	
	/**
	 * Every call that needs a token goes through this method. A missing or empty stored token
	 * throws NotAuthenticatedException before any network use, so authenticate must have succeeded
	 * earlier for this userCode.
	 */
	protected IndexRequestEntity createRequestEntity(Context context, String userCode) throws NotAuthenticatedException {
		String token = getToken(context, userCode);
		if (TextUtils.isEmpty(token)) {
			throw new NotAuthenticatedException(userCode, "missing token.");
		}
		return new IndexRequestEntity(userCode, token);
	}
	
	/**
	 * 履歴管理サーバーからユーザーの履歴を削除します。
	 * @param context コンテキスト
	 * @param userCode ユーザーコード
	 * @throws NotAuthenticatedException 認証トークンが未取得の場合。
	 * @throws AuthenticationFailedException 認証に失敗した場合。
	 * @throws ErrorInIndexServerException サーバー側でエラーが発生した場合。
	 */
	public void deleteHistory(Context context, String userCode)
			throws IOException, NotAuthenticatedException, AuthenticationFailedException, ErrorInIndexServerException {
		Log.i(tag, "starts deleting history.");
		String url = getPreference(context, R.string.indexsv_pref_delete_history_url);
		HttpPost request = createRequest(context, url);
		IndexRequestEntity entity = createRequestEntity(context, userCode);
		request.setEntity(entity);
		HttpResponse response = post(request);
		throwIfServerError(request, entity, response);
	}

	/**
	 * The key is the indexsv_pref_token_prefix string followed by userCode; for a prefix P and
	 * user u1 it is P followed by u1.
	 */
	static String toTokenPrefKey(Context context, String userCode) {
		return context.getString(R.string.indexsv_pref_token_prefix) + userCode;
	}
	
	/**
	 * Returns null when no token was ever saved for this user, or after deleteToken.
	 */
	static String getToken(Context context, String userCode) {
		String key = toTokenPrefKey(context, userCode);
		SharedPreferences pref = 
				PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, null);
	}
	
	/**
	 * commit writes synchronously; its boolean result is not checked.
	 */
	static void saveToken(Context context, String userCode, String token) {
		String key = toTokenPrefKey(context, userCode);
		SharedPreferences pref = 
				PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit()
			.putString(key, token)
			.commit();
	}

	/**
	 * performMigration uses this to drop the temporary account's token once the server has
	 * accepted the migration.
	 */
	static void deleteToken(Context context, String userCode) {
		String key = toTokenPrefKey(context, userCode);
		SharedPreferences pref = 
				PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit()
			.remove(key)
			.commit();
	}
	
	/**
	 * Server URLs are read from the default shared preferences. A key never set gives indexsv_root
	 * followed by the key's middle part: indexsv_pref_auth_url gives indexsv_root + "auth".
	 */
	public static String getPreference(Context context, int keyResID) {
		SharedPreferences pref = 
				PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getString(keyResID);
		// The fallback is built even when the key is set. For
		// indexsv_pref_temp_account_activation_url the default is indexsv_root followed by
		// "temp_account_activation".
		return pref.getString(key, context.getString(R.string.indexsv_root) + key.replaceAll("^indexsv_pref_|_url$", ""));
	}
	
	/**
	 * Maps each extractor base class to its "4" implementation through clazz.cast; any other class
	 * gives null.
	 */
	public static <T extends IndexingExtractor> T getExtractor(Class<T> clazz) {
		return
			clazz == IndexLogExtractor.class ? clazz.cast(new IndexLogExtractor4()) :
			clazz == IndexAppExtractor.class ? clazz.cast(new IndexAppExtractor4()) :
			clazz == IndexMusicExtractor.class ? clazz.cast(new IndexMusicExtractor4()) :
			clazz == IndexBookmarkExtractor.class ? clazz.cast(new IndexBookmarkExtractor4()) :
			clazz == AppBackupsExtractor.class ? clazz.cast(new AppBackupsExtractor4()) :
			null;
	}
	
	/**
	 * 連携機能 - 仮アカウントを作成
	 * 
	 * @param context
	 * @return ペア　key:仮アカウント　value:仮トークン
	 * @throws IOException
	 * @throws ErrorInIndexServerException
	 */
	public Pair<String, String> requestTemporaryAccount(Context context)
			throws IOException, ErrorInIndexServerException {
		Log.i(tag, "starts requesting temporary account.");

		// No token is sent, since the account does not exist yet; only the processId "create" goes
		// out.
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart(REQUEST_KEY_PROCESS_ID, new StringBody(PROCESS_ID_CREATE, IndexRequestEntity.CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
		
		String url = getPreference(context, R.string.indexsv_pref_temp_account_url);
		HttpPost request = createRequest(context, url);
		request.setEntity(entity);

		HttpResponse response = post(request);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String input = IOUtil.readString(response.getEntity().getContent(),
					IndexRequestEntity.CHARSET);
			// The body must split on "+" into exactly two non-empty parts, or an IOException is
			// raised. "A+B" yields Pair(B, A). "A+" splits to one element because trailing empty
			// strings are dropped, and "A+B+C" gives three; both fail.
			String[] params = input.split("\\+");
			if (params.length != 2
					|| TextUtils.isEmpty(params[0])
					|| TextUtils.isEmpty(params[1])) {
				throw new IOException(String.format("broken response - %s", input));
			}
			return new Pair<String, String>(params[1], params[0]);
		} else {
			throw new ErrorInIndexServerException(
					response.getStatusLine().getStatusCode(), String.format(
							"probrem occured in server. status-code[%d]",
							response.getStatusLine().getStatusCode()));
		}
	}
	
	/**
	 * 連携機能 - 仮アカウントを有効化。
	 * 
	 * @param context
	 * @param tempAccount 仮アカウント
	 * @throws IOException 
	 * @throws ErrorInIndexServerException
	 */
	public void activateTempAccount(Context context, Pair<String, String> tempAccount) 
			throws IOException, ErrorInIndexServerException {
		Log.i(tag, "starts activating temporary account.");
		
		// The hash source is second, first and TEMP_ACCOUNT_RANDOM joined by "+". For
		// Pair("acc","tok") it starts with "tok+acc+". The digest bytes are then hex-encoded by
		// Util.toHexString.
		String hashSource = String.format(
				"%s+%s+%s",
				tempAccount.second,
				tempAccount.first,
				TEMP_ACCOUNT_RANDOM);
		byte[] digestValue = EncryptionUtil.digest(hashSource);
		
		String hash = Util.toHexString(digestValue);
		
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart(REQUEST_KEY_PROCESS_ID, new StringBody(PROCESS_ID_ACTIVATE, IndexRequestEntity.CHARSET));
			entity.addPart(REQUEST_KEY_HASH, new StringBody(hash, IndexRequestEntity.CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
		
		String url = getPreference(context, R.string.indexsv_pref_temp_account_activation_url);
		HttpPost request = createRequest(context, url);
		request.setEntity(entity);

		HttpResponse response = post(request);
		// Only 200 returns normally; every other status, 401 and 403 included, becomes
		// ErrorInIndexServerException.
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			return;
		default:
			throw new ErrorInIndexServerException(
					response.getStatusLine().getStatusCode(), String.format(
							"probrem occured in server. status-code[%d]",
							response.getStatusLine().getStatusCode()));
		}
	}

	/**
	 * 連携機能 - 仮アカウントから正規アカウントへの移行を実行します。
	 * @param context コンテキスト
	 * @param tempAccount 仮アカウント
	 * @param formalAccount 正規アカウント
	 * @throws IOException 
	 * @throws AuthenticationFailedException 
	 * @throws ErrorInIndexServerException
	 */
	public void performMigration(Context context,
			Pair<String, String> tempAccount,
			Pair<String, String> formalAccount
			) throws IOException, AuthenticationFailedException, ErrorInIndexServerException {
		Log.i(tag, "starts performing the migration of temporary account to formal one.");
		
		// Authenticates both accounts in turn, using first as the user code and second as the
		// password, which stores a fresh token for each. A failure in either is logged and
		// rethrown, so no migration request is sent.
		try {
			authenticate(context, tempAccount.first, tempAccount.second);
		} catch (AuthenticationFailedException e) {
			Log.e(tag, "authentication of temporary account failed.", e);
			throw e;
		}

		try {
			authenticate(context, formalAccount.first, formalAccount.second);
		} catch (AuthenticationFailedException e) {
			Log.e(tag, "authentication of formal account failed.", e);
			throw e;
		}

		MultipartEntity entity = new MultipartEntity();
		try {
			// Reads back the tokens that the two authenticate calls just saved.
			String tempToken = getToken(context, tempAccount.first);
			String formalToken = getToken(context, formalAccount.first);
			entity.addPart(REQUEST_KEY_TEMP_USERCODE, new StringBody(tempAccount.first, IndexRequestEntity.CHARSET));
			entity.addPart(REQUEST_KEY_TEMP_USERTOKEN, new StringBody(tempToken, IndexRequestEntity.CHARSET));
			entity.addPart(REQUEST_KEY_FORMAL_USERCODE, new StringBody(formalAccount.first, IndexRequestEntity.CHARSET));
			entity.addPart(REQUEST_KEY_FORMAL_USERTOKEN, new StringBody(formalToken, IndexRequestEntity.CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
		
		String url = getPreference(context, R.string.indexsv_pref_temp_account_migration_url);
		HttpPost request = createRequest(context, url);
		request.setEntity(entity);

		HttpResponse response = post(request);
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			break;
		default:
			throw new ErrorInIndexServerException(
					response.getStatusLine().getStatusCode(), String.format(
							"probrem occured in server. status-code[%d]",
							response.getStatusLine().getStatusCode()));
		}
		
		// Runs only after a 200. The temporary token is removed, and the formal one stays stored.
		deleteToken(context, tempAccount.first);
	}
	
	/**
	 * 連携機能 - レコメンド用パラメータのリストを取得
	 * 
	 * @param context
	 * @param userCode ユーザーコード
	 * @throws NotAuthenticatedException 
	 * @throws AuthenticationFailedException 
	 * @throws ErrorInIndexServerException 
	 */
	public List<String> getRecommendParams(Context context,
									String userCode) 
			throws IOException, NotAuthenticatedException, AuthenticationFailedException, ErrorInIndexServerException {
		String url = getPreference(context, R.string.indexsv_pref_get_recommend_params_url);
		HttpPost request = createRequest(context, url);
		// Throws NotAuthenticatedException before any post if no token is stored.
		IndexRequestEntity entity = createRequestEntity(context, userCode);
				
		// The processId part comes after the userCode and token parts added by the constructor.
		entity.addPart(REQUEST_KEY_PROCESS_ID, new StringBody("recommend", IndexRequestEntity.CHARSET));

		request.setEntity(entity);
		
		HttpResponse response = post(request);
		throwIfServerError(request, entity, response);
		
		// Each non-empty line of the UTF-8 body becomes one entry, in order. Blank lines are
		// dropped, and an empty body gives an empty list.
		List<String> paramList = new ArrayList<String>();
		String line;
		InputStreamReader objReader = new InputStreamReader(response.getEntity().getContent(), IndexRequestEntity.CHARSET);
		BufferedReader objBuf = new BufferedReader(objReader);
		try {
			while (true) {
				line = objBuf.readLine();
				System.out.println("line:" + line);
				if (line == null) break;
				if(line.length() > 0){
					paramList.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure is printed and then rethrown; the finally still closes both reader
			// layers.
			throw e;
		} finally {
			if (objBuf != null) {
				objBuf.close();
			}
			if (objReader != null) {
				objReader.close();
			}
		}
		return paramList;
	}

	/**
	 * SDカード情報を渡すための、SDカード情報JSONを作成
	 *  
	 * @param usercode ユーザーコード
	 */
	public String getSdcardInfoJSON(String usercode){
		// Stays "" if any step throws, for example the external directory lookup;
		// sendIndexingLogData treats "" as no SD card info.
		String strJson = "";
		Map<String,String> map = new HashMap<String,String>();
		try {
			map.put(PARAM_VALUE_SDCARD_INFO_DEVICE_MODEL, Build.MODEL);
			map.put(PARAM_VALUE_SDCARD_INFO_USER_CODE, usercode);
			String strSdcardPath = StorageHelper.getExternalDir().getPath();
			map.put(PARAM_VALUE_SDCARD_INFO_SDCARD_PATH,strSdcardPath);
			Date objDate = new Date();
			// kk is the 1–24 hour field, so 00:05 prints as 24:05; the time uses the device's
			// default time zone.
			String strParamDate = new SimpleDateFormat("yyyy'/'MM'/'dd kk':'mm':'ss").format(objDate);
			map.put(PARAM_VALUE_SDCARD_INFO_COLLECT_DATETIME, strParamDate);
			JSONObject json = new JSONObject(map);  
			strJson = json.toString();  
		} catch (Exception e) {
			Log.i(tag,"failed create sdcardinfo-json.");
		}
		return strJson;
	}

	/**
	 * インデックスサーバに対して端末情報を渡すための、sdcardPathを取得
	 *  
	 * @param context
	 * @throws ErrorInIndexServerException 
	 */
	public String requestModelInfo(Context context) throws IOException, ErrorInIndexServerException {
		Log.i(tag, "starts requesting model info.");

		// No token is sent; the request carries only the device model.
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart(REQUEST_KEY_MODEL_INFO, new StringBody(Build.MODEL, IndexRequestEntity.CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
		
		String url = getPreference(context, R.string.indexsv_pref_get_modelinfo_params_url);
		HttpPost request = createRequest(context, url);
		request.setEntity(entity);

		// The only call with explicit timeouts: 3000 ms to connect and 5000 ms between socket
		// reads.
		HttpResponse response = post(request, 3000, 5000);
		// 結果パラメータ取得
		String sdcardpath = "";
		// The lines are joined with no separator and decoded in the platform default charset. An
		// empty body returns "". Malformed JSON, or JSON without the sdcardPath key, is logged and
		// also returns "". Any non-200 status throws.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				InputStream objStream = response.getEntity().getContent();
				InputStreamReader objReader = new InputStreamReader(objStream);
				BufferedReader objBuf = new BufferedReader(objReader);
				StringBuilder objJson = new StringBuilder();
				while(true){
					String sLine = objBuf.readLine();
					if(sLine == null) break;
						objJson.append(sLine);
				}
				String strJson = objJson.toString();
				if (!strJson.equals("")) {
					JSONObject json = new JSONObject(strJson);
					sdcardpath = json.getString(PARAM_VALUE_MODEL_INFO_SDCARD_PATH);
				}
			} catch (JSONException e) {
				Log.i(tag,"failed create modelinfo-json.");
			}
		} else {
			throw new ErrorInIndexServerException(response.getStatusLine().getStatusCode()
				, String.format("probrem occured in server. status-code[%d]", response.getStatusLine().getStatusCode()));
		}
		return sdcardpath;
	}

	/**
	 * サーバー上のユーザー設定とアプリのユーザー設定の同期
	 * 
	 * @param context
	 * @param userCode
	 * @throws IOException
	 * @throws NotAuthenticatedException
	 * @throws ErrorInIndexServerException
	 */
	public Map<String,String> requestUserAppsetting(Context context, String userCode) throws IOException, NotAuthenticatedException, ErrorInIndexServerException{
		Log.i(tag, "starts requesting user appsetting.");
		// The token check comes before the URL lookup, so a missing token fails without touching
		// the network.
		IndexRequestEntity entity = createRequestEntity(context, userCode);
		String url = getPreference(context, R.string.indexsv_pref_get_userappsetting_params_url);
		HttpPost request = createRequest(context, url);
		request.setEntity(entity);

		HttpResponse response = post(request);
		// 結果パラメータ取得
		String getValString = "";
		String getKeyString = "";
		Map<String,String> map = new HashMap<String,String>();
		// Every top-level JSON key is put into the map with its value read through getString. An
		// empty body gives an empty map. A JSONException midway leaves the keys already read in
		// the map. Unlike throwIfServerError, a 401 or 403 here is also reported as
		// ErrorInIndexServerException.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				InputStream objStream = response.getEntity().getContent();
				InputStreamReader objReader = new InputStreamReader(objStream);
				BufferedReader objBuf = new BufferedReader(objReader);
				StringBuilder objJson = new StringBuilder();
				while(true){
					String sLine = objBuf.readLine();
					if(sLine == null) break;
						objJson.append(sLine);
				}
				String strJson = objJson.toString();
				if (!strJson.equals("")) {
					//JSONから項目を取得
					JSONObject json = new JSONObject(strJson);
					Iterator<String> keys = json.keys();
					while( keys.hasNext() ){
						getKeyString = keys.next().toString();
						getValString = json.getString(getKeyString);
						map.put(getKeyString,getValString);
					}
				}
			} catch (JSONException e) {
				Log.i(tag,"failed create userappsetting-json.");
			}
		} else {
			throw new ErrorInIndexServerException(response.getStatusLine().getStatusCode()
				, String.format("probrem occured in server. status-code[%d]", response.getStatusLine().getStatusCode()));
		}
		return map;
	}

	/**
	 * ユーザー設定とアプリのユーザー設定の同期(ユーザー設定の送信用)
	 * @param context
	 * @param db インデックス用のDB
	 * @param userCode ユーザーコード
	 * @throws IOException 異常な入出力状態が発生した場合。
	 * @throws NotAuthenticatedException 認証トークンが未取得の場合。
	 * @throws AuthenticationFailedException 認証に失敗した場合。
	 * @throws ErrorInIndexServerException サーバー側でエラーが発生した場合。
	 */
	public void sendUserAppsettingData(Context context, SQLiteDatabase db, String userCode)
		throws IOException, NotAuthenticatedException, AuthenticationFailedException, ErrorInIndexServerException {
		Log.i(tag, "starts sending user-appsetting and results.");

		// Posts to the same URL as requestUserAppsetting; the difference is the added
		// userappsetting part.
		String url = getPreference(context, R.string.indexsv_pref_get_userappsetting_params_url);
		HttpPost request = createRequest(context, url);

		IndexRequestEntity entity = createRequestEntity(context, userCode);

		// Any exception from building the JSON or from posting, network failures included, is
		// logged and dropped, and the response status is not examined. Only
		// NotAuthenticatedException from createRequestEntity reaches the caller.
		try {
			String strJson = getUserAppsettingJSON(context);
			if (!strJson.equals("")) {
				entity.addPart(REQUEST_KEY_USER_APPSETTING, new StringBody(strJson,IndexRequestEntity.CHARSET));
			}
			request.setEntity(entity);
			post(request);
		} catch (Exception e) {
			Log.i(tag,"failed send-index-server userappsetting-json.");
		}
	}

	/**
	 * 送信するユーザー設定JSONを作成
	 *  
	 * @param context コンテキスト
	 */
	public String getUserAppsettingJSON(Context context){
		// Only keys present in Util.getPref are included, so a setting never stored is left out
		// rather than sent as its default. Booleans become "true" or "false". With nothing stored
		// the result is "{}", which is not empty, so the part is still sent.
		String strJson = "";
		Map<String,String> map = new HashMap<String,String>();
		try {
			//Indexデータを送信する
			if (Util.getPref(context).contains("send_indexdata")) {
				map.put("send_indexdata", String.valueOf(Util.getPref(context).getBoolean("send_indexdata", false)));
			}
			//ブックマークデータを送信する
			if (Util.getPref(context).contains("send_indexdata_bookmark")) {
				map.put("send_indexdata_bookmark", String.valueOf(Util.getPref(context).getBoolean("send_indexdata_bookmark", false)));
			}
			//１つのAPKファイルつバックアップ
			if (Util.getPref(context).contains("limit_apk_one")) {
				map.put("limit_apk_one", String.valueOf(Util.getPref(context).getBoolean("limit_apk_one", false)));
			}
			//同名のバックアップファイルを上書きする
			if (Util.getPref(context).contains("overwrite_backupfile")) {
				map.put("overwrite_backupfile", String.valueOf(Util.getPref(context).getBoolean("overwrite_backupfile", false)));
			}
			//ファイルサイズ上限
			if (Util.getPref(context).contains("save_limit")) {
				// save_limit is read as a string; if it was stored as another type, getString
				// throws ClassCastException and the whole result falls back to "".
				map.put("save_limit", String.valueOf(Util.getPref(context).getString("save_limit", "0")));
			}
			//データ初期化時最新のバックアップファイルだけ残す
			if (Util.getPref(context).contains("pref_only_save_latest_mediazip")) {
				map.put("pref_only_save_latest_mediazip", String.valueOf(Util.getPref(context).getBoolean("pref_only_save_latest_mediazip", false)));
			}
			//データ初期化時全ファイルを削除しない
			if (Util.getPref(context).contains("not_leave_temporary")) {
				map.put("not_leave_temporary", String.valueOf(Util.getPref(context).getBoolean("not_leave_temporary", false)));
			}

			JSONObject json = new JSONObject(map);
			strJson = json.toString();  
		} catch (Exception e) {
			Log.i(tag,"failed create userappsetting-json.");
		}
		return strJson;
	}

	/**
	 * Sends the device status and app usage logged for the account (DeviceStatusLogger), each
	 * only when its "manage ... on server" setting is on, to the index server's log address, and
	 * removes what was sent.
	 */
	public void sendDeviceStatus(Context context, SQLiteDatabase db, String userCode)
			throws IOException, NotAuthenticatedException, AuthenticationFailedException, ErrorInIndexServerException {
		// With no target enabled, this returns before the token check and before any network use.
		EnumSet<DeviceStatusManagement> targets = DeviceStatusManagement.getSendTargets(context);
		if (targets.isEmpty()) {
			return;
		}
		// One cutoff serves both the read and the delete, so entries logged after this moment are
		// neither sent nor removed.
		long upTo = System.currentTimeMillis();
		HttpPost request = createRequest(context, getPreference(context, R.string.indexsv_pref_send_log_url));
		IndexRequestEntity entity = createRequestEntity(context, userCode);
		for (DeviceStatusManagement target : targets) {
			// Adds one part per enabled target, named device_status or app_usage, holding what
			// DeviceStatusLogger.read returns for that table, user and cutoff.
			entity.addPart(target.mPartName, new StringBody(
					DeviceStatusLogger.read(db, target.mTable, userCode, upTo), IndexRequestEntity.CHARSET));
		}
		request.setEntity(entity);
		HttpResponse response = post(request);
		throwIfServerError(request, entity, response);
		// Reached only after a 200, so on failure the logged entries stay and go out again next
		// time.
		for (DeviceStatusManagement target : targets) {
			DeviceStatusLogger.delete(db, target.mTable, userCode, upTo);
		}
	}

	/**
	 * 状態管理のアップロード先
	 */
	private enum DeviceStatusManagement {
		/**
		 * Each constant holds a boolean preference key, the logger table to read and delete, and
		 * the multipart part name.
		 */
		STATUS("manage_device_status_on_server", DeviceStatusLogger.TABLE_DEVICE_STATUS, "device_status"),
		APP_USAGE("manage_app_usage_on_server", DeviceStatusLogger.TABLE_APP_USAGE, "app_usage")
		;
		
		private final String mPrefManageOnServerKey;
		private final String mTable;
		private final String mPartName;
		
		DeviceStatusManagement(String prefManageOnServerKey, String table, String partName) {
			mPrefManageOnServerKey = prefManageOnServerKey;
			mTable = table;
			mPartName = partName;
		}
		
		/**
		 * アップロード先の値を設定に基づき取得します。
		 * @param context コンテキスト
		 * @return 状態管理のアップロード先
		 */
		static EnumSet<DeviceStatusManagement> getSendTargets(Context context) {
			// Reads the default shared preferences; a key that was never set counts as false, so
			// the target is left out.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			EnumSet<DeviceStatusManagement> targets = EnumSet.noneOf(DeviceStatusManagement.class);
			for (DeviceStatusManagement target : values()) {
				if (pref.getBoolean(target.mPrefManageOnServerKey, false)) {
					targets.add(target);
				}
			}
			return targets;
		}
	}
}
