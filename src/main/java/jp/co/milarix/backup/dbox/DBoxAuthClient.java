/*
 * Calls an authentication server over HTTP GET to fetch or delete a device's access token, look up
 * an account, and read client info. Each public method first asks OcspAvailability whether the
 * server is usable and throws if it is not. It then builds a URI from the base URL and sends it
 * through executeGet or executeRequest. executeGet treats any status other than 200 as an
 * HttpException, while executeRequest lets the caller's handler interpret the status. Both helpers
 * send an X-CertifyAPI header and shut the client down afterwards.
 */
package jp.co.milarix.backup.dbox;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.auth.model.Account;
import jp.co.milarix.backup.api.auth.tokens.AccountEntry;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.JsonHolder;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.OcspAvailability;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DBoxAuthClient {
	
	/**
	 * Base URL read once from a string resource; each request appends its own path and query to
	 * it.
	 */
	private final String authUrl;
	/**
	 * Device id looked up at construction and used only by fetchAccessToken; the other methods
	 * take an id argument or send none.
	 */
	private final String deviceId;
	private final Context context;
	
	public DBoxAuthClient(Context context) {
		authUrl = context.getString(R.string.data_save_box_auth_url);
		deviceId = BackupUtils.getBoxDeviceId(context);
		this.context = context;
	}
	
	public String fetchAccessToken() throws IOException {
		// Every public call is refused before any network traffic when the availability check
		// fails.
		if (!OcspAvailability.getInstance().isDataSaveBoxAvailable(context)) throw new IOException("DataSaveBoxAuthServer status is revoked.");
		
		// appendEncodedPath adds the path without re-encoding, giving for example authUrl +
		// "/account/accessToken/?deviceId=<id>".
		final Uri request = Uri.parse(authUrl).buildUpon()
									.appendEncodedPath("account/accessToken/")
									.appendQueryParameter("deviceId", deviceId)
									.build();
		// A 200 body is parsed as a JSON object and its accessToken value is returned as text;
		// other statuses surface as HttpException from executeGet.
		final JSONObject response = (JSONObject) JSONValue.parse(executeGet(request));
		return response.get("accessToken").toString();
	}
	
	/**
	 * Uses the deviceId argument, which shadows the field, so any device's account can be queried.
	 */
	public AccountEntry requestAccount(String deviceId)
			throws NetworkIOException, UnexpectedException {
		if (!OcspAvailability.getInstance().isDataSaveBoxAvailable(context)) throw new NetworkIOException("DataSaveBoxAuthServer status is revoked.");
		
		final Uri request = Uri.parse(authUrl).buildUpon()
				.appendEncodedPath("account/accessToken/")
				.appendQueryParameter("deviceId", deviceId)
				.build();
		
		// Unlike executeGet, this handler never throws on status; it pairs the status with the
		// body, and the body is read only on 200.
		Pair<Integer, String> pair = executeRequest(request, 
			new ResponseHandler<Pair<Integer, String>>() {
				@Override
				public Pair<Integer, String> handleResponse(HttpResponse response) throws IOException {
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						String jsonString = EntityUtils.toString(
								response.getEntity(), "UTF-8");
						return new Pair<Integer, String>(statusCode, jsonString);
					} else {
						return new Pair<Integer, String>(statusCode, null);
					}
				}
			});
		
		int statusCode = pair.first;
		if (statusCode == 200) {
			try {
				Account json = JsonHolder.gson.fromJson(pair.second, Account.class);
				// A body that parses to nothing or lacks an access token counts as a format error
				// rather than a valid account.
				if (json == null
						|| TextUtils.isEmpty(json.getAccessToken())) {
					throw UnexpectedException.formatError();
				}
				return new AccountEntry(statusCode, json);
			} catch (JsonSyntaxException e) {
				throw UnexpectedException.wrapFormatError(e);
			}
		} else if (statusCode == 204 || statusCode == 400) {
			return new AccountEntry(statusCode, null);
		} else {
			// Any other status, such as 500, becomes an UnexpectedException built from that code.
			throw UnexpectedException.fromStatusCode(statusCode);
		}
	}
	
	public ClientInfo fetchClientInfo() throws IOException {
		if (!OcspAvailability.getInstance().isDataSaveBoxAvailable(context)) throw new IOException("DataSaveBoxAuthServer status is revoked.");
		
		// Sends the derived API password and a fixed device type; the response must contain apCode
		// and clientId.
		final Uri request = Uri.parse(authUrl).buildUpon()
									.appendEncodedPath("account/clientInfo/")
									.appendQueryParameter("password", getApiPassword())
									.appendQueryParameter("deviceType", "1")
									.build();
		final JSONObject response = (JSONObject) JSONValue.parse(executeGet(request));
		final ClientInfo info = new ClientInfo();
		info.apCode = response.get("apCode").toString();
		info.clientId = response.get("clientId").toString();
		return info;
	}
	
	public boolean deleteAccessToken(String deviceId) throws IOException {
		if (!OcspAvailability.getInstance().isDataSaveBoxAvailable(context)) throw new IOException("DataSaveBoxAuthServer status is revoked.");
		
		final Uri request = Uri.parse(authUrl).buildUpon()
									.appendEncodedPath("account/deleteAccessToken/")
									.appendQueryParameter("password", getApiPassword())
									.appendQueryParameter("deviceType", "1")
									.appendQueryParameter("deviceId", deviceId)
									.build();
		// Returns true on 200 and also on 204; any other HTTP status gives false. Connection
		// errors still propagate as IOException.
		try {
			executeGet(request);
			return true;
		} catch (HttpException e) {
			return e.statusCode == 204;
		}
	}
	
	private String getApiPassword() {
		// The password is the key resource with a fixed suffix appended; fetchClientInfo and
		// deleteAccessToken both send it.
		return context.getString(R.string.data_save_box_key) + "_4.3.0";
	}
	
	private String executeGet(Uri uri) throws IOException {
		// A fresh client per call; shutting it down in finally releases its connections even when
		// the handler throws.
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(uri.toString());
		request.setHeader("X-CertifyAPI", String.valueOf(2));
		try {
			return client.execute(request, new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws IOException {
					if (response.getStatusLine().getStatusCode() == 200) {
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					} else {
						// Unchecked, so it passes out of execute unchanged; only deleteAccessToken
						// catches it.
						throw new HttpException(response.getStatusLine().getStatusCode());
					}
				}
			});
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	private <T> T executeRequest(Uri uri, ResponseHandler<T> responseHandler) throws NetworkIOException {
		
		// クライアントの生成
		HttpClient httpClient = new DefaultHttpClient();

		// GETメソッドの生成
		HttpUriRequest request = new HttpGet(uri.toString());
		request.setHeader("X-CertifyAPI", String.valueOf(2));

		// GETメソッドの実行
		try {
			return httpClient.execute(request, responseHandler);
		} catch (IOException e) {
			// Checked I/O failures become NetworkIOException; an unchecked exception thrown by the
			// handler is not caught here.
			throw new NetworkIOException(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Carries the HTTP status of a non-200 reply from executeGet.
	 */
	public static class HttpException extends RuntimeException {
		int statusCode;
		private HttpException(int statusCode) {
			this.statusCode = statusCode;
		}
		public int getStatusCode() {
			return statusCode;
		}
	}
	
	public static class ClientInfo {
		public String apCode;
		public String clientId;
	}
}
