/*
 * Talks to the Google Drive v2 REST API on behalf of the backup code. It lists folder children
 * page by page, uploads files as multipart requests, creates folders, deletes files, downloads a
 * file through the downloadUrl in its metadata, and reads quota and account name from the about
 * resource. The older methods report failures as Cloud* exceptions. The _v2 methods use
 * NetworkIOException and UnexpectedException, and return some HTTP statuses as a SettingsId
 * instead of throwing. Every request uses mAccessToken, so setToken or a reAuthenticate method
 * must run first; mCookie is captured by some requests and replayed by later folder connections.
 */
package jp.co.milarix.backup.cloudapi.google;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.settings.SettingsId;
import jp.co.milarix.backup.cloudapi.AbstractCloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.CloudReauthFailedException;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.cloudapi.OnCloudProgressUpdateListener;
import jp.co.milarix.backup.util.FileUtils;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call opens its own connection or client and closes it before returning, so only the two
 * fields below carry over from one call to the next.
 */
public class GoogleCloudApi extends AbstractCloudApi {

	/**
	 * Used for the list query string, for decoding every response body and for the JSON request
	 * bodies.
	 */
	protected static final String ENCODING = "UTF-8";
	private static final String TAG = "GoogleDriveCloudApi";
	/**
	 * Page size asked of each list request; further pages are fetched through nextLink, so folders
	 * larger than this are still listed in full.
	 */
	private static final int GD_API_MAX_RESULTS = 500;
	/**
	 * Stays null until setToken; openConnection always adds an Authorization header, while the
	 * folder connections and uploadFile add it only when this is non-null.
	 */
	private String mAccessToken = null;
	/**
	 * Overwritten by doGet, doDelete and makeDirectory from HttpUrlConnectionUtil.getCookie, and
	 * sent as a Cookie header by every later openFolderConnection call.
	 */
	private String mCookie;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public GoogleCloudApi(Context context) {
		super(context);
	}
	
	public GoogleCloudApi(Context context, long serviceId) {
		super(context, serviceId);
	}

	/** The service's address, the setting google_api_root. */
	private String apiRoot() {
		// Read from the resources on every call, so each request URL is built from this root plus
		// a /drive/v2 or /upload/drive/v2 path.
		return mContext.getString(R.string.google_api_root);
	}
	
	@Override
	public void setToken(String token) {
		// Affects only connections opened after this call; a connection that is already configured
		// keeps the header it was built with.
		mAccessToken = token;
	}
	
	/**
	 * 再認証を行う。
	 * @throws IOException ネットワークエラー
	 * @throws CloudReauthFailedException 再認証失敗
	 */
	@Override
	public void reAuthenticate() throws IOException, CloudReauthFailedException {
		try {
			// The Network subtype is caught before its parent so that network failures surface as
			// a plain IOException carrying only the message, while every other refresh failure
			// becomes CloudReauthFailedException; on failure the old token is kept.
			String accessToken = MultiCloudUtil2.refreshAccessToken(mContext,
					mServiceId);
			setToken(accessToken);
		} catch (MultiCloudUtil2.FailedToRefreshTokenException.Network e) {
			throw new IOException(e.getMessage());
		} catch (MultiCloudUtil2.FailedToRefreshTokenException e) {
			throw new CloudReauthFailedException(e);
		}
	}

	@Override
	protected void reAuthenticate_v2()
			throws NetworkIOException, UnexpectedException {
		// The Network and Unexpected cases rethrow their wrapped cause unchanged, and an error
		// response is turned into UnexpectedException from its status code; the token is replaced
		// only when the refresh succeeds.
		try {
			String accessToken = MultiCloudUtil2.refreshAccessToken(mContext,
					mServiceId);
			setToken(accessToken);
		} catch (MultiCloudUtil2.FailedToRefreshTokenException.Network e) {
			throw e.cause;
		} catch (MultiCloudUtil2.FailedToRefreshTokenException.Unexpected e) {
			throw e.cause;
		} catch (MultiCloudUtil2.FailedToRefreshTokenException.ErrorResponse e) {
			throw UnexpectedException.fromStatusCode(e.statusCode);
		}
	}

	/**
	 * ディレクトリ内のファイルを一覧する
	 * @param parent ディレクトリ
	 * @return ファイルの一覧
	 * @throws CloudIOException ネットワークエラー
	 */
	@Override
	public List<CloudFile> list(CloudFile parent)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {

		List<CloudFile> list = new ArrayList<CloudFile>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(
				"maxResults", String.valueOf(GD_API_MAX_RESULTS)));
		
		// With no parent the query asks for children of the root; otherwise, for a parent id abc,
		// q becomes 'abc' in parents, which URLEncodedUtils encodes together with maxResults=500.
		if (parent == null) {
			params.add(new BasicNameValuePair("q", "'root' in parents"));
		} else {
			String parentId = ((GoogleDriveFile)parent).getId();
			params.add(new BasicNameValuePair("q", "'" + parentId + "' in parents"));
		}
		String paramStr = URLEncodedUtils.format(params, ENCODING);
		// One client serves every page of this listing and is shut down in the finally block,
		// whatever the outcome.
		HttpClient client = new DefaultHttpClient();
		HttpGet method = new HttpGet(apiRoot() + "/drive/v2/files?" + paramStr);

		try {
			String nextLink;
			// Each pass sends the current request, fails on any status other than 200, keeps the
			// non-trashed items and then follows nextLink; a missing nextLink throws
			// JSONException, which is turned into an empty string that ends the loop.
			do {
				// The header is added to the request about to be sent; a request rebuilt from
				// nextLink has no headers of its own, so it gets the token here on the next pass.
				method.addHeader("Authorization", "OAuth " + mAccessToken);
				
				HttpResponse response = client.execute(method);
				int status = response.getStatusLine().getStatusCode();
				if (status != 200) {
					throw new CloudIllegalStatusCodeException(status);
				}
				
				String result = EntityUtils.toString(response.getEntity(), ENCODING);
				
				JSONObject resultJson = new JSONObject(result);
				JSONArray items = resultJson.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject o = items.getJSONObject(i);
					if (!checkTrushedFile(o)) {
						list.add(new GoogleDriveFile(o));
					}
				}
				
				try {
					nextLink = resultJson.get("nextLink").toString();
				} catch (JSONException e) {
					nextLink = "";
				}
				
				if (nextLink.length() > 0) {
					// nextLink is used as a full URL, so the query and page size of the first
					// request are not added again.
					method = new HttpGet(nextLink);
				}
				
			} while (nextLink.length() > 0);
			
			return list;
		
		} catch (CloudIllegalStatusCodeException e) {
			throw e;
			
		} catch (IOException e) {
			throw new CloudIOException(e);
		} catch (ParseException e) {
			throw new CloudException(e);
		} catch (RuntimeException e) {
			throw new CloudException(e);
		} catch (Exception e) {
			throw new CloudException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * True only when labels.trashed prints as the text true; a missing labels object or trashed
	 * field counts as not trashed, so such items are kept.
	 */
	private boolean checkTrushedFile(JSONObject fileInfo) {
		boolean isTrushed;
		try {
			JSONObject labels = fileInfo.getJSONObject("labels");
			isTrushed = labels.get("trashed").toString().equals("true");
		} catch (JSONException e) {
			isTrushed = false;
		}
		
		return isTrushed;
	}
	
	/**
	 * ファイルをアップロードする
	 * @param parent アップロード先の親ディレクトリ
	 * @param file アップロードするファイル
	 * @param listener アップロード進捗更新のリスナ
	 * @return アップロードしたファイル
	 * @throws CloudIOException ネットワークエラー
	 */
	@Override
	public GoogleDriveFile postFile(CloudFile parent, File file,
			OnCloudProgressUpdateListener listener) throws CloudException,
			CloudIOException, CloudIllegalStatusCodeException {
		try {
			JSONObject json = new JSONObject();
			// org.json doubles each backslash when it writes a string, and the replace below
			// collapses each doubled pair back to one, so backslash sequences from escapeUnicode
			// reach the server as JSON escapes and not as literal backslashes.
			json.put("title", StringUtils.escapeUnicode(file.getName()));
			// Without a parent no parents field is sent; with one, parents becomes an array
			// holding a single object {"id": id}.
			if (parent != null) {
				String id = ((GoogleDriveFile)parent).getId();
				JSONObject parents = new JSONObject();
				parents.put("id", id);
				JSONArray parentsArray = new JSONArray();
				parentsArray.put(0, parents);
				json.put("parents", parentsArray);
			}
	        // uploadType=multipart sends the metadata and the file content in one request, built
	        // by uploadFile.
	        return uploadFile(new URL(apiRoot() + "/upload/drive/v2/files?uploadType=multipart"),
	        		file,
	        		json.toString().replace("\\\\", "\\"),
	        		FileUtils.getMimeType(file));
		} catch (IOException e) {
			throw new CloudIOException(e);
		} catch (RuntimeException e) {
			throw new CloudException(e);
		} catch (JSONException e) {
			throw new CloudException(e);
		}
	}

	/**
	 * ディレクトリを作成する
	 * @param parent ディレクトリを作成する親ディレクトリ
	 * @param name 作成するディレクトリの名前
	 * @return 作成したディレクトリ
	 * @throws CloudIOException ネットワークエラー
	 */
	@Override
	public CloudFile makeDirectory(CloudFile parent, String name)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		
		HttpURLConnection con = null;
		try {
			// The folder metadata is sent by POST through doPut; the connection follows redirects
			// itself, but a 302 that still reaches the code is handled by the loop below.
			con = openFolderConnection(apiRoot() + "/drive/v2/files");
			
			JSONObject json = new JSONObject();
			json.put("title", name);
			json.put("mimeType", "application/vnd.google-apps.folder");
			if (parent != null) {
				String id = ((GoogleDriveFile)parent).getId();
				JSONObject parents = new JSONObject();
				parents.put("id", id);
				JSONArray parentsArray = new JSONArray();
				parentsArray.put(0, parents);
				json.put("parents", parentsArray);
			}
			
			doPut(con, json.toString());
			
			mCookie = HttpUrlConnectionUtil.getCookie(con);
			int status = con.getResponseCode();
			
			// Each 302 re-sends the same JSON to the Location URL, at most 10 times; if the tenth
			// reply is still 302, the status check below throws
			// CloudIllegalStatusCodeException(302).
			int retryCount = 10;
			while (status == 302  && retryCount > 0) {
				String redirectUrl = con.getHeaderField("Location");
				// The previous connection is closed before its replacement opens, and the finally
				// block closes whichever connection is the last.
				HttpUrlConnectionUtil.close(con);
				con = openFolderConnection(redirectUrl);
				doPut(con, json.toString());
				mCookie = HttpUrlConnectionUtil.getCookie(con);
				status = con.getResponseCode();
				retryCount--;
			}
			
			if (status != 200) {
				throw new CloudIllegalStatusCodeException(status);
			}
			
			String resultStr = HttpUrlConnectionUtil.getResultData(con, ENCODING);
	        JSONObject result = new JSONObject(resultStr);
	        // The reply must describe a folder; any other mimeType is reported as a missing folder
	        // id.
	        if (!result.getString("mimeType").equals("application/vnd.google-apps.folder")) {
	        	throw new CloudException("folder id not found");
	        }
	        return new GoogleDriveFile(result);
	        
		} catch (IOException e) {
			throw new CloudIOException(e);
		} catch (RuntimeException e) {
			throw new CloudException(e);
		} catch (JSONException e) {
			throw new CloudIOException(e);
		} catch (ParseException e) {
			throw new CloudIOException(e);
		} finally {
			HttpUrlConnectionUtil.close(con);
		}
	}

	/**
	 * ファイルを削除する
	 * @param file 削除するファイル
	 * @throws CloudIOException ネットワークエラー
	 */
	@Override
	public void removeFile(CloudFile file)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		
		try  {
			HttpURLConnection con =
					openFolderConnection(apiRoot() + "/drive/v2/files/" + ((GoogleDriveFile)file).getId());
			doDelete(con);
			int status = con.getResponseCode();
			HttpUrlConnectionUtil.close(con);
			// 404 counts as success, so removing a file that is already gone does not fail; 200
			// and 204 are the other accepted replies.
			if (status != 200 && status != 204 && status != 404) {
				throw new CloudIllegalStatusCodeException(status);
			}
		} catch (IOException e) {
			throw new CloudIOException(e);
		} catch (RuntimeException e) {
			throw new CloudException(e);
		}
	}

	/**
	 * ファイルをダウンロードする
	 * @param file ダウンロードするファイル
	 * @param localFile ダウンロード先のファイル
	 * @param listener ダウンロード進捗更新のリスナ
	 * @throws CloudIOException ネットワークエラー
	 */
	@Override
	public void download(CloudFile file, File localFile, OnCloudProgressUpdateListener listener)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		
		// Called outside the try, so its exceptions reach the caller as thrown; it makes a
		// metadata request first to learn the content URL.
		String downloadUrl = getDownloadUrl((GoogleDriveFile)file);
		
		HttpURLConnection con = null;
		try {
			// openConnection does not follow redirects, so a redirect reply to the content request
			// fails the status check below.
			con = openConnection(downloadUrl);
			int status = con.getResponseCode();
			
			if (status != 200) {
				throw new CloudIllegalStatusCodeException(status);
			}
			
			InputStream in = null;
			FileOutputStream fos = null;
	    	try {
	    		in = con.getInputStream();
				fos = new FileOutputStream(localFile);
				// Copies in 10240-byte reads; the listener gets the running byte count and 0 as
				// the second value, for example 10240, 20480 and 25000 for a 25000-byte file read
				// in full buffers.
				byte[] buf = new byte[10240];
				long totalRead = 0;
				int read = 0;
				while ((read = in.read(buf)) != -1) {
					fos.write(buf, 0, read);
					totalRead += read;
					if (listener != null) {
						listener.onProgressUpdate(totalRead, 0);
					}
				}
				
	    	} finally {
	    		if (in != null)	{
					try { in.close(); } catch (Exception e) { }
				}
				if (fos != null) {
					try {
						// The data is synced to storage before the stream closes; a sync failure
						// is only logged, so the download still counts as done.
						fos.getFD().sync();
					} catch (IOException e) {
						Log.e(TAG, "", e);
					}
					try { fos.close(); } catch (Exception e) { }
				}
	    	}
	    	
		} catch (FileNotFoundException e) {
			throw new CloudException("could not open local file for writing", e);
		} catch (IOException e) {
			throw new CloudIOException(e);
		} catch (RuntimeException e) {
			throw new CloudException(e);
		} finally {
			HttpUrlConnectionUtil.close(con);
		}
	}
	
	/**
	 * Fetches the file's metadata and returns its downloadUrl field; a missing field throws
	 * JSONException, which is reported as CloudException.
	 */
	private String getDownloadUrl(GoogleDriveFile file)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		
		HttpURLConnection con = null;
		try {
			con = openFolderConnection(apiRoot() + "/drive/v2/files/" + file.getId());
			doGet(con);
			int status = con.getResponseCode();
			if (status != 200) {
				throw new CloudIllegalStatusCodeException(status);
			}
			String resultStr = HttpUrlConnectionUtil.getResultData(con, ENCODING);
	        JSONObject result = new JSONObject(resultStr);
	        return result.getString("downloadUrl");
	        
		} catch (CloudIllegalStatusCodeException e) {
			throw e;
		} catch (IOException e) {
			throw new CloudIOException(e);
		} catch (Exception e) {
			throw new CloudException(e);
		} finally {
			HttpUrlConnectionUtil.close(con);
		}
	}

	/**
	 * Statuses 400, 401, 403 and 404 are returned as a SettingsId, whether they come from the
	 * metadata request or the content request; 200 copies the content and returns SettingsId(200);
	 * any other status throws UnexpectedException.
	 */
	@Override
	public SettingsId download_v2(CloudFile file, File localFile,
			OnCloudProgressUpdateListener listener)
			throws LocalIOException, NetworkIOException, UnexpectedException {
		try {
			String downloadUrl = getDownloadUrl_v2((GoogleDriveFile) file);
			// This connection does not follow redirects, so a redirect status lands in the default
			// branch.
			HttpURLConnection con = openConnection_v2(downloadUrl);
			try {

			int status = con.getResponseCode();
			switch (status) {
				case 200: {
					InputStream in = con.getInputStream();
					copy(in, localFile, listener);
					return new SettingsId(status);
				}
				case 400:
				case 401:
				case 403:
				case 404:
					return new SettingsId(status);
				default:
					throw UnexpectedException.fromStatusCode(status);
			}
			} finally {
				HttpUrlConnectionUtil.close(con);
			}
		} catch (CloudIllegalStatusCodeException e) {
			// Status errors from getDownloadUrl_v2 are sorted with the same rules as the content
			// request's own status.
			switch (e.getStatusCode()) {
				case 400:
				case 401:
				case 403:
				case 404:
					return new SettingsId(e.getStatusCode());
				default:
					throw UnexpectedException.fromStatusCode(e.getStatusCode());
			}
		} catch (IOException e) {
			// I/O failures reaching here, such as those from getResponseCode, are reported as
			// network errors.
			throw new NetworkIOException(e);
		}
	}

	/**
	 * A status other than 200 is thrown as CloudIllegalStatusCodeException, leaving download_v2 to
	 * decide whether it is returned or raised; a malformed body becomes a format error.
	 */
	private String getDownloadUrl_v2(GoogleDriveFile file)
			throws NetworkIOException, UnexpectedException,
			CloudIllegalStatusCodeException {
		try {
			HttpURLConnection con = openFolderConnection_v2(
					apiRoot() + "/drive/v2/files/"
					+ file.getId());
			try {
			doGet_v2(con);

			int status = con.getResponseCode();
			if (status != 200) {
				throw new CloudIllegalStatusCodeException(status);
			}
			try {
				String resultStr = HttpUrlConnectionUtil.getResultData(con,
						ENCODING);
				JSONObject result = new JSONObject(resultStr);
				return result.getString("downloadUrl");
			} catch (JSONException e) {
				throw UnexpectedException.wrapFormatError(e);
			}
			} finally {
				HttpUrlConnectionUtil.close(con);
			}
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	/**
	 * 容量情報を取得する。
	 * @return 容量情報
	 * @throws CloudIOException ネットワークエラー
	 */
	@Override
	public CloudSpaceInfo getCloudSpaceInfo()
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		
		HttpURLConnection con = null;
		try {
			con = openFolderConnection(apiRoot() + "/drive/v2/about");
			doGet(con);
			int status = con.getResponseCode();
			if (status != 200) {
				throw new CloudIllegalStatusCodeException(status);
			}
			String resultStr = HttpUrlConnectionUtil.getResultData(con, ENCODING);
	        JSONObject result = new JSONObject(resultStr);
	        // An UNLIMITED quota type is given a fixed constant total; otherwise quotaBytesTotal
	        // is parsed, and a missing or non-numeric value ends in CloudException through the
	        // generic catch.
	        long totalQuota = "UNLIMITED".equals(result.get("quotaType").toString()) ? 1099511627776L : Long.parseLong(result.get("quotaBytesTotal").toString());
	        long usedQuota = Long.parseLong(result.get("quotaBytesUsedAggregate").toString());
	        return new CloudSpaceInfo(totalQuota, usedQuota);
	        
		} catch (CloudIllegalStatusCodeException e) {
			throw e;
		} catch (IOException e) {
			throw new CloudIOException(e);
		} catch (Exception e) {
			throw new CloudException(e);
		} finally {
			HttpUrlConnectionUtil.close(con);
		}
	}
	
	/**
	 * アカウント名を取得する
	 * @return アカウント名
	 * @throws CloudIOException ネットワークエラー
	 */
	public String getAccountName()
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		
		HttpURLConnection con = null;
		try {
			// Uses the same about resource as getCloudSpaceInfo but returns only its name field.
			con = openFolderConnection(apiRoot() + "/drive/v2/about");
			doGet(con);
			int status = con.getResponseCode();
			if (status != 200) {
				throw new CloudIllegalStatusCodeException(status);
			}
			String resultStr = HttpUrlConnectionUtil.getResultData(con, ENCODING);
	        JSONObject result = new JSONObject(resultStr);
	        return result.getString("name");

		} catch (CloudIllegalStatusCodeException e) {
			throw e;
		} catch (IOException e) {
			throw new CloudIOException(e);
		} catch (Exception e) {
			throw new CloudException(e);
		} finally {
			HttpUrlConnectionUtil.close(con);
		}
	}
	
	// ---------------- HttpUrlConnectionの処理  ----------------
	private HttpURLConnection openConnection(String url) throws IOException {
    	// Content requests use 10-second connect and 20-second read timeouts, do not follow
    	// redirects and send no cookie, unlike the folder connections.
    	HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
    	con.setRequestMethod("GET");
    	con.setDoInput(true);
    	con.setUseCaches(false);
    	con.setConnectTimeout(10000);
    	con.setReadTimeout(20000);
    	con.setInstanceFollowRedirects(false);
    	con.setRequestProperty("Authorization", "OAuth " + mAccessToken);
    	con.setDoInput(true);
    	con.setDoOutput(false);
    	return con;
	}

	/**
	 * MalformedURLException and ProtocolException are subtypes of IOException, so they are caught
	 * first and given their own wrappings; any other I/O failure is reported as a state error.
	 */
	private HttpURLConnection openConnection_v2(String url)
			throws UnexpectedException {
		try {
			HttpURLConnection con =
					(HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("Authorization", "OAuth " + mAccessToken);
			con.setDoInput(true);
			con.setDoOutput(false);
			return con;
		} catch (MalformedURLException e) {
			throw UnexpectedException.wrapUrlError(e);
		} catch (ProtocolException e) {
			throw UnexpectedException.wrapMethodError(e);
		} catch (IOException e) {
			throw UnexpectedException.wrapStateError(e);
		}
	}

	/**
	 * Metadata requests allow 600000 ms for both connect and read and follow redirects; the atom
	 * Content-Type is a default that doPut replaces with JSON.
	 */
	private HttpURLConnection openFolderConnection(String url) throws IOException {
    	HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		con.setDoInput(true);
		con.setUseCaches(false);
		con.setConnectTimeout(600000);
		con.setReadTimeout(600000);
		con.setInstanceFollowRedirects(true);
		con.setRequestProperty("Content-Type", "application/atom+xml; charset=UTF-8;");
		if (mAccessToken != null) {
			con.setRequestProperty("Authorization", "OAuth " + mAccessToken);
		}
		if (mCookie != null) {
			con.setRequestProperty("Cookie", mCookie);
		}
    	return con;
	}

	/**
	 * No request method is set here, so unlike openConnection_v2 no ProtocolException is handled.
	 */
	private HttpURLConnection openFolderConnection_v2(String url)
			throws UnexpectedException {
		try {
			HttpURLConnection con =
					(HttpURLConnection) new URL(url).openConnection();
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(600000);
			con.setReadTimeout(600000);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Type",
					"application/atom+xml; charset=UTF-8;");
			if (mAccessToken != null) {
				con.setRequestProperty("Authorization", "OAuth " + mAccessToken);
			}
			if (mCookie != null) {
				con.setRequestProperty("Cookie", mCookie);
			}
			return con;
		} catch (MalformedURLException e) {
			throw UnexpectedException.wrapUrlError(e);
		} catch (IOException e) {
			throw UnexpectedException.wrapStateError(e);
		}
	}

	/**
	 * Sets only the method; the caller's getResponseCode sends the request, and the cookie
	 * recorded here is sent by later folder connections.
	 */
	private void doGet(HttpURLConnection con) throws ProtocolException {
		con.setRequestMethod("GET");
		con.setDoInput(true);
		con.setDoOutput(false);
		mCookie = HttpUrlConnectionUtil.getCookie(con);
	}

	private void doGet_v2(HttpURLConnection con) throws UnexpectedException {
		try {
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setDoOutput(false);
			mCookie = HttpUrlConnectionUtil.getCookie(con);
		} catch (ProtocolException e) {
			throw UnexpectedException.wrapMethodError(e);
		}
	}

	/**
	 * Sends POST despite its name; getOutputStream opens the connection and writes the body, so it
	 * must run before the caller reads the response code.
	 */
	private void doPut(HttpURLConnection con, String json) throws IOException {
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		con.setDoOutput(true);
        OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream(), ENCODING);
        out.write(json);
        out.flush();
        out.close();
	}
	
	/**
	 * As with doGet, the request is sent only when the caller asks for the response code.
	 */
	private void doDelete(HttpURLConnection con) throws ProtocolException {
		con.setRequestMethod("DELETE");
		con.setDoInput(true);
		con.setDoOutput(false);
		mCookie = HttpUrlConnectionUtil.getCookie(con);
	}
	
	/**
	 * ファイルをアップロードする
	 * @param url アップロード先
	 * @param file アップロードするファイル
	 * @param metaData メタデータ
	 * @param mimeType mimeType
	 * @return アップロードしたファイル
	 */
	private GoogleDriveFile uploadFile(URL url,
			File file,
			String metaData,
			String mimeType) throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		
		// Builds a multipart/related body with the boundary *****: a JSON metadata part, then the
		// file bytes with a Content-Type only when mimeType is non-null, then the closing
		// boundary.
		HttpURLConnection con = null ;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type",
					"multipart/related;" +
							"boundary=" + "*****");
			
			StringBuilder contentHead = new StringBuilder();
			contentHead.append("--" + "*****" + "\r\n");
			contentHead.append("Content-Type: application/json; charset=UTF-8\r\n");
			contentHead.append("\r\n");
			contentHead.append(metaData);
			contentHead.append("\r\n");
			contentHead.append("--" + "*****" + "\r\n");
			if (mimeType != null) {
				contentHead.append("Content-Type: " +  mimeType + "\r\n");
			}
			contentHead.append("\r\n");
			
			fis = new FileInputStream(file);
			
			StringBuilder contentFoot = new StringBuilder();
			contentFoot.append("\r\n"
						+ "--" + "*****" + "--" + "\r\n");
			
			// A chunk length of 0 selects the default chunk size, so the body is streamed, not
			// buffered whole in memory.
			con.setChunkedStreamingMode(0);
			con.setRequestProperty("Content-Length",
					String.valueOf((int)(contentHead.toString().getBytes().length
					+ contentFoot.toString().getBytes().length + file.length())));
			if (mAccessToken != null) {
				con.setRequestProperty("Authorization", "OAuth " + mAccessToken);
			}

			dos = new DataOutputStream(con.getOutputStream());

			dos.writeBytes(contentHead.toString());

			// Reads in pieces of at most 1 MiB sized by available(); a 2.5 MiB file is sent as 1
			// MiB, 1 MiB and 0.5 MiB, and an empty file gives a zero-length buffer whose first
			// read returns 0, so an empty content part is sent.
			int bytes = Math.min(fis.available(), 1024 * 1024);
			byte[] buffer = new byte[bytes];
			int read = fis.read(buffer, 0, bytes);
			while (read > 0) {
				dos.write(buffer, 0, read);
				bytes = Math.min(fis.available(), 1024 * 1024);
				read = fis.read(buffer, 0, bytes);
			}
			
			dos.writeBytes(contentFoot.toString());
			
			// On 200 the body lines are joined without line breaks, which JSON parsing does not
			// need, and parsed into the uploaded file's description.
			int status = con.getResponseCode();
			if (status == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), ENCODING));
				String line = "";
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				JSONObject resultJson = new JSONObject(builder.toString());
				return new GoogleDriveFile(resultJson);
			} else {
				throw new CloudIllegalStatusCodeException(status);
			}
			
		} catch (CloudIllegalStatusCodeException e) {
			throw e;
		} catch (IOException e) {
			throw new CloudIOException(e);
		} catch (Exception e) {
			throw new CloudException(e);
		} finally {
			// Each close runs on its own so that one failure does not skip the rest, and the
			// connection is released last.
			if (fis != null) try { fis.close(); } catch (IOException e) { }
			if (dos != null) {
				try { dos.flush(); } catch (IOException e) { }
				try { dos.close(); } catch (IOException e) { }
			}
			if (con != null) con.disconnect();
		}
	}
}
