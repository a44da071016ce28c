/*
 * Adapts the DBoxClient SDK wrapper to the cloud API used by the backup code. Each operation turns
 * a CloudFile path into SDK StorageData, starts an SDK task that returns a Future, and blocks in
 * await until that task completes. SDK failures become CloudIllegalStatusCodeException with the
 * numeric code parsed from the exception message; other failures become CloudException. A new
 * access token comes from DBoxAuthClient, and setToken hands it to the client. The two
 * reAuthenticate variants differ only in how they map errors to exceptions.
 */
package jp.co.milarix.backup.cloudapi.datasavebox;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.io.File;
import java.io.IOException;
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
import jp.co.milarix.backup.dbox.DBoxAuthClient;
import jp.co.milarix.backup.dbox.DBoxClient;
import jp.co.milarix.backup.dbox.DBoxClientException;
import jp.co.milarix.backup.dbox.DownloadFuture;
import jp.co.milarix.backup.dbox.StorageEntry;
import jp.co.milarix.backup.dbox.StorageItem;
import jp.co.milarix.backup.util.BackupUtils;

/**
 * データお預かりボックスのファイル操作を {@link jp.co.milarix.backup.cloudapi.CloudApi} として提供します。
 * <p>
 * {@link DBoxClient} の非同期処理の結果を待って返します。メインスレッドから呼び出さないでください。
 * SDKの結果コードが0以外の場合は、そのコードを持つ {@link CloudIllegalStatusCodeException} になります。
 */
public class DBoxClientApi extends AbstractCloudApi {

	private final DBoxClient mClient;

	/**
	 * コンストラクタ。SDKを初期化し、ワークフォルダーを用意します。
	 * @throws CloudException 端末情報を取得できない場合
	 * @throws IOException 通信エラーが発生した場合
	 */
	public DBoxClientApi(Context context) throws CloudException, IOException {
		super(context);
		final String versionName;
		try {
			versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new CloudException(e);
		}
		mClient = new DBoxClient(context, context.getString(R.string.app_name), versionName,
				context.getPackageName(), BackupUtils.getBoxDeviceId(context));
		// When the SDK reports a storage status other than 0, the work folder is created here,
		// during construction.
		if (mClient.getStorageStatus() != 0) {
			mClient.createWorkFolder();
		}
	}

	/**
	 * 認証サーバーから新しいアクセストークンを取得します。
	 */
	public String requestingAccessToken() throws IOException {
		return new DBoxAuthClient(mContext).fetchAccessToken();
	}

	@Override
	public void setToken(String token) {
		mClient.setAccessToken(token);
	}

	@Override
	protected void reAuthenticate() throws IOException, CloudReauthFailedException {
		try {
			setToken(requestingAccessToken());
		} catch (DBoxAuthClient.HttpException | DBoxClientException e) {
			throw new CloudReauthFailedException(e);
		}
	}

	@Override
	protected void reAuthenticate_v2() throws NetworkIOException, UnexpectedException {
		try {
			setToken(requestingAccessToken());
		} catch (IOException e) {
			// The v2 variant maps network, HTTP-status and SDK errors each to its own exception
			// type.
			throw new NetworkIOException(e);
		} catch (DBoxAuthClient.HttpException e) {
			throw UnexpectedException.fromStatusCode(e.getStatusCode());
		} catch (DBoxClientException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}

	@Override
	public List<CloudFile> list(CloudFile parent)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		StorageData folder = resolve(parent);
		StorageItem[] children;
		try {
			// get() blocks until the listing finishes. A null array from the SDK yields an empty
			// list.
			children = mClient.listChildren(false, new StorageItem(folder)).get();
		} catch (DBoxClientException e) {
			throw new CloudIllegalStatusCodeException(errorCode(e), e);
		} catch (Exception e) {
			throw new CloudException(e);
		}
		List<CloudFile> list = new ArrayList<CloudFile>();
		if (children != null) {
			for (StorageItem child : children) {
				list.add(toFile(child.getStorageData()));
			}
		}
		return list;
	}

	@Override
	public CloudFile postFile(CloudFile parent, File file, OnCloudProgressUpdateListener listener)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		StorageData folder = resolve(parent);
		DBoxClient.UploadFuture future = mClient.upload(new StorageItem(folder), file);
		await(future);
		if (listener != null) {
			// Progress is reported only once, as complete, after the upload finishes; a 2048-byte
			// file gives (2048, 2048).
			listener.onProgressUpdate(file.length(), file.length());
		}
		return toFile(future.getData());
	}

	@Override
	public CloudFile makeDirectory(CloudFile parent, String name)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		StorageData folder = resolve(parent);
		File root = new File(File.separator);
		await(mClient.createFolderPath(root, new File(root, name), folder));
		String parentPath = parent == null ? "" : parent.getUnique();
		// The new folder is looked up again by its full path, made of the parent path, a separator
		// and the name. A parent of "/photos" and the name "album" give "/photos/album", and a
		// null parent gives "/album".
		return toFile(find(parentPath + File.separator + name));
	}

	@Override
	public void removeFile(CloudFile file)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		await(mClient.deleteFile(resolve(file)));
	}

	@Override
	public void download(CloudFile file, File saveTo, OnCloudProgressUpdateListener listener)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		DownloadFuture future = mClient.download(new StorageItem(resolve(file)));
		await(future);
		// The SDK downloads into its own file first, and moveToDevice then moves that file to
		// saveTo. Both steps finish before progress is reported.
		await(mClient.moveToDevice(future.getFile(), saveTo));
		if (listener != null) {
			listener.onProgressUpdate(file.getSize(), file.getSize());
		}
	}

	@Override
	public SettingsId download_v2(CloudFile file, File saveTo, OnCloudProgressUpdateListener listener)
			throws LocalIOException, NetworkIOException, UnexpectedException {
		try {
			download(file, saveTo, listener);
			// Success is returned as SettingsId 200. SDK codes become UnexpectedException with the
			// same code, and other cloud errors are wrapped.
			return new SettingsId(200);
		} catch (CloudIllegalStatusCodeException e) {
			throw UnexpectedException.fromStatusCode(e.getStatusCode());
		} catch (CloudException | CloudIOException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}

	@Override
	public CloudSpaceInfo getCloudSpaceInfo()
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		// The service reports only the capacity still available.
		jp.co.milarix.backup.dbox.ValueFuture future = mClient.getCapacity();
		await(future);
		// The available bytes are passed as the total and used is 0, so getAvailableBytes returns
		// that same value.
		return new CloudSpaceInfo(future.getValue(), 0L);
	}

	/**
	 * クラウド上のパスからデータを取得します。nullの場合はクラウド直下です。
	 */
	private StorageData resolve(CloudFile file)
			throws CloudException, CloudIllegalStatusCodeException {
		if (file == null) {
			// A null file stands for the top folder, so list(null) lists the root.
			return StorageData.getCloudTopFolder();
		}
		StorageData data = find(file.getUnique());
		if (data == null) {
			// A path the SDK cannot find is reported as status 404, using the same exception type
			// as SDK result codes.
			throw new CloudIllegalStatusCodeException(404, "not found: " + file.getUnique());
		}
		return data;
	}

	private StorageData find(String path) throws CloudException, CloudIllegalStatusCodeException {
		DBoxClient.StorageFileFuture future = mClient.findByPath(path, false, null);
		await(future);
		return future.getData();
	}

	private static void await(java.util.concurrent.Future<Integer> future)
			throws CloudException, CloudIllegalStatusCodeException {
		try {
			// The Future's Integer value is ignored; only completion and failure matter here, and
			// callers read results from the future afterwards.
			future.get();
		} catch (DBoxClientException e) {
			// This clause comes before the general one so SDK errors keep their result code. Every
			// other failure, including interruption, becomes CloudException.
			throw new CloudIllegalStatusCodeException(errorCode(e), e);
		} catch (Exception e) {
			throw new CloudException(e);
		}
	}

	/**
	 * SDKの結果コード。数値でない場合は-1。
	 */
	private static int errorCode(DBoxClientException e) {
		try {
			// The SDK's result code is taken from the exception message: "503" parses to 503,
			// while null or non-numeric text gives -1.
			return Integer.parseInt(e.getMessage());
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	private static DBoxFile toFile(StorageData data) {
		StorageEntry entry = new StorageEntry(data);
		return new DBoxFile(entry.getCloudName(), entry.getCloudLastModified(),
				entry.isCloudFolder(), entry.getCloudFileSize(), entry.getCloudPath());
	}
}
