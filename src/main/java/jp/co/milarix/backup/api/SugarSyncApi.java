package jp.co.milarix.backup.api;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncCloudApi;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncFile;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.common.StringUtils;

/**
 * SugarSync as the storage of one account (storage type 5): the account's refresh token is the
 * one its sign-in saved (AppUtil's SugarSync preferences), from which each instance gets its
 * access token. Folders and files are addressed by their representation addresses.
 */
public class SugarSyncApi extends SugarSyncCloudApi {

	private volatile boolean downloadCancel;

	public SugarSyncApi(Context context) {
		super(context);
	}

	/**
	 * True when the saved sign-in gives an access token, which this instance then uses.
	 */
	public boolean isAuthenticated() {
		String refreshToken = AppUtil.getRefreshTokenSugarSync(mContext);
		if (StringUtils.isEmpty(refreshToken)) {
			return false;
		}
		try {
			setToken(requestingAccessTokenInfo(refreshToken).get("accessToken"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Map<String, String> getUserRepresentation() throws IOException {
		return super.getUserRepresentation();
	}

	@Override
	public Map<String, String> getFolderRepresentation(String folderUri) throws IOException {
		return super.getFolderRepresentation(folderUri);
	}

	@Override
	public Map<String, String> getFileRepresentation(String fileUri) throws IOException {
		return super.getFileRepresentation(fileUri);
	}

	/**
	 * The entries of a folder's contents address; one that asks for a type
	 * ("...?type=folder", "...?type=file") gives only those.
	 */
	public List<Map<String, String>> getCollectionContentsRepresentation(String contentsUri) throws IOException {
		Uri uri = Uri.parse(contentsUri);
		String type = uri.getQueryParameter("type");
		Pair<List<Map<String, String>>, List<Map<String, String>>> contents =
				contents(uri.buildUpon().clearQuery().build().toString());
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (!"file".equals(type)) {
			list.addAll(contents.first);
		}
		if (!"folder".equals(type)) {
			list.addAll(contents.second);
		}
		return list;
	}

	/**
	 * Writes the data of the file at the representation address into the local file.
	 */
	public SugarSyncResult getFileData(String fileUri, File destination) {
		SugarSyncResult result = new SugarSyncResult();
		if (downloadCancel) {
			result.status = -1;
			return result;
		}
		try {
			download(new SugarSyncFile(fileUri.replaceFirst("^https?://[^/]+/", ""), destination.getName(), 0, 0, false),
					destination, null);
			result.status = downloadCancel ? -1 : 0;
		} catch (Exception e) {
			// download throws its status error without declaring it
			result.status = e instanceof CloudIllegalStatusCodeException
					? ((CloudIllegalStatusCodeException) e).getStatusCode() : -1;
		}
		return result;
	}

	public void setDownloadCancel(boolean isCancel) {
		downloadCancel = isCancel;
	}
}
