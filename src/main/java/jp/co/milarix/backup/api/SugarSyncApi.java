package jp.co.milarix.backup.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.AppUtil;

/**
 * The SugarSync REST client of the older screens and the history downloads. The service's address
 * is the setting sugarsync_api_root. A sign-in (authenticate) or the refresh token saved by the
 * cloud sign-in screen gives the access token that every request carries. Representations come
 * back as maps of their element texts (a user's "magicBriefcase", a folder's "collections" and
 * "files", a file's "displayName", "size", "timeCreated"); a folder's contents as one map per entry.
 */
public class SugarSyncApi {
	private static final String TAG = "SugarSyncApi";

	private final Context mContext;
	private String mToken;
	private volatile boolean mDownloadCancel;

	public SugarSyncApi(Context context) {
		mContext = context;
	}

	/**
	 * True when an access token is at hand, or can be had with the saved refresh token.
	 */
	public boolean isAuthenticated() {
		if (mToken == null) {
			String refreshToken = AppUtil.getRefreshTokenSugarSync(mContext);
			if (!TextUtils.isEmpty(refreshToken)) {
				mToken = requestAccessToken(refreshToken).location;
			}
		}
		return mToken != null;
	}

	/**
	 * Signs in with the login id and password; on success the access token is kept and the result
	 * holds the refresh token as its location.
	 */
	public SugarSyncResult authenticate(String username, String password, String accessKeyId, String privateAccessKey) {
		SugarSyncResult refresh = post("/app-authorization", "<appAuthorization><username>"
				+ TextUtils.htmlEncode(username) + "</username><password>" + TextUtils.htmlEncode(password)
				+ "</password><application>" + mContext.getString(R.string.sugarsync_app_id)
				+ "</application><accessKeyId>" + accessKeyId + "</accessKeyId><privateAccessKey>"
				+ privateAccessKey + "</privateAccessKey></appAuthorization>");
		if (refresh.status != 0) {
			return refresh;
		}
		SugarSyncResult access = requestAccessToken(refresh.location);
		if (access.status != 0) {
			return access;
		}
		mToken = access.location;
		return refresh;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public void setDownloadCancel(boolean cancel) {
		mDownloadCancel = cancel;
	}

	public Map<String, String> getUserRepresentation() throws IOException {
		return getRepresentation(mContext.getString(R.string.sugarsync_api_root) + "/user");
	}

	public Map<String, String> getFolderRepresentation(String ref) throws IOException {
		return getRepresentation(ref);
	}

	public Map<String, String> getFileRepresentation(String ref) throws IOException {
		return getRepresentation(ref);
	}

	/**
	 * The entries of a folder's contents (its "collections" or "files" reference), each with its
	 * "displayName" and "ref".
	 */
	public List<Map<String, String>> getCollectionContentsRepresentation(String ref) throws IOException {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		XmlPullParser parser = parse(get(ref));
		try {
			Map<String, String> entry = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (parser.getDepth() == 2) {
						entry = new HashMap<String, String>();
						entries.add(entry);
					} else if (parser.getDepth() == 3) {
						entry.put(parser.getName(), parser.nextText());
					}
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
		return entries;
	}

	/**
	 * Writes the data of the file reference into the destination. A download cancelled meanwhile
	 * ends with status -1 and removes the partial file.
	 */
	public SugarSyncResult getFileData(String ref, File destination) throws IOException {
		SugarSyncResult result = new SugarSyncResult();
		HttpResponse response = execute(new HttpGet(ref + "/data"));
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			EntityUtils.toString(response.getEntity());
			result.status = status;
			return result;
		}
		InputStream in = response.getEntity().getContent();
		OutputStream out;
		try {
			out = new FileOutputStream(destination);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (mDownloadCancel) {
					result.status = -1;
					break;
				}
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		if (result.status != 0) {
			destination.delete();
		}
		return result;
	}

	private SugarSyncResult requestAccessToken(String refreshToken) {
		return post("/authorization", "<tokenAuthRequest><accessKeyId>"
				+ mContext.getString(R.string.sugarsync_access_key_id) + "</accessKeyId><privateAccessKey>"
				+ mContext.getString(R.string.sugarsync_private_access_key) + "</privateAccessKey><refreshToken>"
				+ refreshToken + "</refreshToken></tokenAuthRequest>");
	}

	private SugarSyncResult post(String path, String body) {
		SugarSyncResult result = new SugarSyncResult();
		try {
			HttpPost post = new HttpPost(mContext.getString(R.string.sugarsync_api_root) + path);
			StringEntity entity = new StringEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body, "UTF-8");
			entity.setContentType("application/xml");
			post.setEntity(entity);
			HttpResponse response = new DefaultHttpClient().execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (response.getEntity() != null) {
				EntityUtils.toString(response.getEntity());
			}
			Header location = response.getFirstHeader("Location");
			if (status == 201 && location != null) {
				result.location = location.getValue();
			} else {
				result.status = status;
			}
		} catch (IOException e) {
			Log.w(TAG, "SugarSync not reachable", e);
			result.status = -1;
		}
		return result;
	}

	private Map<String, String> getRepresentation(String ref) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = parse(get(ref));
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() > 1) {
					String name = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						map.put(name, parser.getText());
					}
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
		return map;
	}

	private String get(String url) throws IOException {
		HttpResponse response = execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			throw new IOException("SugarSync answered " + status + " for " + url);
		}
		return body;
	}

	private HttpResponse execute(HttpUriRequest request) throws IOException {
		if (mToken == null && !isAuthenticated()) {
			throw new IOException("not signed in to SugarSync");
		}
		request.setHeader("Authorization", mToken);
		return new DefaultHttpClient().execute(request);
	}

	private static XmlPullParser parse(String xml) throws IOException {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			return parser;
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}
}
