/*
 * Base class that gives each CloudApi operation a reauthenticating wrapper. The wrapper runs the
 * subclass's raw call, and when that fails with a status counted as an expired token it calls
 * reAuthenticate once and repeats the call once; any other status is rethrown.
 * downloadAndReAuth_v2 works on the returned status number instead of exceptions. It also allows
 * one network retry with a one-second pause in each of its three phases: download, reauth and the
 * second download. Subclasses supply the raw calls and both reauth methods, and can use copy to
 * stream a response into a local file.
 */
package jp.co.milarix.backup.cloudapi;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import jp.co.milarix.backup.api.FileSink;
import jp.co.milarix.backup.api.StreamReader;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.ReauthIOException;
import jp.co.milarix.backup.api.exception.ReauthUnexpectedException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.settings.SettingsId;
import jp.co.milarix.common.StringUtils;
import lombok.SneakyThrows;

/**
 * クラウドストレージAPIの共通処理。
 */
public abstract class AbstractCloudApi implements CloudApi {

	private static final String TAG = "AbstractCloudApi";

	/**
	 * Stays -1 when the context-only constructor is used; only the two-argument constructor sets
	 * it.
	 */
	protected long mServiceId = -1L;
	protected final Context mContext;

	/**
	 * 10 * 60 * 1000 = 600000 ms, ten minutes, for subclasses to use.
	 */
	protected static final int TIME_OUT = 10 * 60 * 1000;
	private static final int UNAUTHORIZED = 401;

	protected AbstractCloudApi(
			Context context) {
		mContext = context;
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param serviceId サービスID
	 */
	protected AbstractCloudApi(
			Context context, long serviceId) {
		mContext = context;
		this.mServiceId = serviceId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final CloudFile checkExistDirectory(
			CloudFile parent, String name)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		// Lists through the reauthenticating wrapper and returns the first directory whose name
		// matches by StringUtils.isEqual. A plain file with that name is skipped, and null means
		// no directory matched.
		List<CloudFile> list = listAndReauth(parent);

		for (CloudFile file : list) {
			if (file.isDirectory() && StringUtils.isEqual(file.getName(), name)) {
				// 該当ディレクトリが存在するのでreturn
				return file;
			}
		}

		// 該当ディレクトリが存在しない
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<CloudFile> listAndReauth(CloudFile parent)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		// The repeated list call sits outside the try, so a second failure reaches the caller even
		// if it is another expired status; there is no second reauth. A reauth IOException becomes
		// CloudIOException, and CloudReauthFailedException becomes CloudException.
		try {
			return list(parent);
		} catch (CloudIllegalStatusCodeException e) {
			if (isAccessTokenExpired(e)) {
				try {
					reAuthenticate();
				} catch (IOException e1) {
					throw new CloudIOException(e1);
				} catch (CloudReauthFailedException e1) {
					throw new CloudException(e1);
				}
				return list(parent);
			} else {
				throw e;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final CloudFile postFileAndReAuth(CloudFile remoteFolder, File file, OnCloudProgressUpdateListener listener)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		try {
			// Same single-reauth, single-retry pattern as listAndReauth; on the retry postFile
			// gets the same folder, file and listener.
			return postFile(remoteFolder, file, listener);
		} catch (CloudIllegalStatusCodeException e) {
			if (isAccessTokenExpired(e)) {
				try {
					reAuthenticate();
				} catch (IOException e1) {
					throw new CloudIOException(e1);
				} catch (CloudReauthFailedException e1) {
					throw new CloudException(e1);
				}
				return postFile(remoteFolder, file, listener);
			} else {
				throw e;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final CloudFile makeDirectoryAndReAuth(CloudFile parent, String name)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		try {
			return makeDirectory(parent, name);
		} catch (CloudIllegalStatusCodeException e) {
			if (isAccessTokenExpired(e)) {
				try {
					reAuthenticate();
				} catch (IOException e1) {
					throw new CloudIOException(e1);
				} catch (CloudReauthFailedException e1) {
					throw new CloudException(e1);
				}
				return makeDirectory(parent, name);
			} else {
				throw e;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SneakyThrows
	public final void removeFileAndReAuth(CloudFile file) {
		// @SneakyThrows lets the checked Cloud exceptions leave this method even though it
		// declares none, so callers are not forced to catch them.
		try {
			removeFile(file);
			return;
		} catch (CloudIllegalStatusCodeException e) {
			if (isAccessTokenExpired(e)) {
				try {
					reAuthenticate();
				} catch (IOException e1) {
					throw new CloudIOException(e1);
				} catch (CloudReauthFailedException e1) {
					throw new CloudException(e1);
				}
				removeFile(file);
				return;
			} else {
				throw e;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void downloadAndReAuth(CloudFile file, File saveTo, OnCloudProgressUpdateListener listener)
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		try {
			download(file, saveTo, listener);
			return;
		} catch (CloudIllegalStatusCodeException e) {
			if (isAccessTokenExpired(e)) {
				try {
					reAuthenticate();
				} catch (IOException e1) {
					throw new CloudIOException(e1);
				} catch (CloudReauthFailedException e1) {
					throw new CloudException(e1);
				}
				download(file, saveTo, listener);
				return;
			} else {
				throw e;
			}
		}
	}

	@Override
	public SettingsId downloadAndReAuth_v2(
			CloudFile file, File saveTo, OnCloudProgressUpdateListener listener)
					throws LocalIOException, NetworkIOException, ReauthIOException,
					ReauthUnexpectedException, UnexpectedException {
		// The limit of 1 allows one retry per phase, and the counter is reset before each later
		// phase. That makes at most two download attempts before reauth, two reauth attempts, and
		// two download attempts after, so four download_v2 calls at most.
		int networkRetryCount = 0;
		int networkRetryLimit = 1;
		SettingsId result;
		// Breaking to the label leaves the loop with result assigned; the only other way out is
		// the rethrow.
		remote_api:{
			while (true) {
				try {
					result = download_v2(file, saveTo, listener);
					break remote_api;
				} catch (NetworkIOException e) {
					if (networkRetryCount < networkRetryLimit) {
						Log.d(TAG, "network ioexception during media download -> retry");
						try {
							// An interrupt during the pause is ignored and the retry still runs.
							Thread.sleep(1000);
						} catch (InterruptedException ignored) {
						}
						networkRetryCount++;
						continue;
					} else {
						Log.d(TAG, "network ioexception during media download -> exceed retry limit -> error");
						throw e;
					}
				}
			}
		}
		// A status of 200, or any status not counted as expired, is returned as is; only the
		// expired statuses go on to reauth.
		if (result.getNumber() == HttpURLConnection.HTTP_OK) {
			return result;
		}
		if (!isAccessTokenExpired(result.getNumber())) {
			return result;
		}
		networkRetryCount = 0;
		// reauth
		while (true) {
			try {
				reAuthenticate_v2();
				break;
			} catch (NetworkIOException e) {
				if (networkRetryCount < networkRetryLimit) {
					Log.d(TAG, "network ioexception during reauth -> retry");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ignore) {
					}
					networkRetryCount++;
				} else {
					throw new ReauthIOException((IOException)e.getCause());
				}
			} catch (UnexpectedException e) {
				Log.d(TAG, "network ioexception during reauth -> exceed retry limit -> error");
				throw new ReauthUnexpectedException(e.getDetail());
			}
		}
		networkRetryCount = 0;
		// The second download's result is returned whatever its status, even another expired one.
		while(true) {
			try {
				return download_v2(file, saveTo, listener);
			} catch (NetworkIOException e) {
				if (networkRetryCount < networkRetryLimit) {
					Log.d(TAG, "network ioexception during media download -> retry");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ignored) {
					}
					networkRetryCount++;
					continue;
				} else {
					Log.d(TAG, "network ioexception during media download -> exceed retry limit -> error");
					throw e;
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final CloudSpaceInfo getCloudSpaceInfoAndReAuth()
			throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		try {
			return getCloudSpaceInfo();
		} catch (CloudIllegalStatusCodeException e) {
			if (isAccessTokenExpired(e)) {
				try {
					reAuthenticate();
				} catch (IOException e1) {
					throw new CloudIOException(e1);
				} catch (CloudReauthFailedException e1) {
					throw new CloudException(e1);
				}
				return getCloudSpaceInfo();
			} else {
				throw e;
			}
		}
	}

	/**
	 * 再認証を行います。
	 * @throws CloudReauthFailedException 
	 * アクセストークン更新に失敗しました(例：更新トークンなど失効済み)
	 * @throws IOException 
	 * 通信エラーによりアクセストークン更新に失敗しました
	 */
	protected abstract void reAuthenticate()
			throws IOException, CloudReauthFailedException;

	protected abstract void reAuthenticate_v2()
			throws NetworkIOException, UnexpectedException;

	/**
	 * アクセストークンの有効期限切れかどうかを判断します。
	 * @param e 例外
	 * @return アクセストークンの有効期限切れである場合にtrue
	 */
	private static boolean isAccessTokenExpired(CloudIllegalStatusCodeException e) {
		// Counted as expired: -900, -901, -902, -401, HTTP 401 and -4010. Every other code, 403
		// included, gives false.
		switch (e.getStatusCode()) {
		case -900:
		case -901:
		case -902:
			return true;
		case -401:
			return true;
		case UNAUTHORIZED:
			return true;
		case -4010:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Holds the same set of codes as the exception overload, so a code added to one should be
	 * added to the other.
	 */
	private static boolean isAccessTokenExpired(int statusCode) {
		switch (statusCode) {
		case -900:
		case -901:
		case -902:
			return true;
		case -401:
			return true;
		case UNAUTHORIZED:
			return true;
		case -4010:
			return true;
		default:
			return false;
		}
	}

	/**
	 * ストリームの内容をファイルにコピーします。
	 * @param in コピー元となるストリーム
	 * @param dst 書き込み先
	 * @param listener 転送完了通知リスナー
	 * @throws IOException 入出力エラーが発生した場合
	 */
	@SneakyThrows
	protected final void copy(InputStream in, File dst, OnCloudProgressUpdateListener listener)
			throws LocalIOException, NetworkIOException {
		// Reads in chunks and writes each one to the FileSink, then syncs and closes the sink
		// before the source. On any Throwable, each resource is closed with its own close error
		// swallowed, and the first Throwable is rethrown. @SneakyThrows lets that Throwable pass
		// the narrower throws clause.
		StreamReader from = StreamReader.wrap(in);
		try {
			FileSink to = new FileSink(dst);
			try {
				// 1 * 1024 * 1024 = 1048576 bytes per read.
				byte[] buf = new byte[1 * 1024 * 1024];
				long done = 0;
				int size;
				while ((size = from.read(buf)) != -1) {
					to.write(buf, 0, size);
					if (listener != null) {
						// The total grows only when a listener exists and is passed with 0 as the
						// second argument. For example, reads of 1048576 and then 500 bytes report
						// 1048576, then 1049076.
						done += size;
						listener.onProgressUpdate(done, 0);
					}
				}
				// sync runs before the sink is closed, and a sync failure takes the same catch
				// path as a write failure.
				to.getSyncHandle().sync();
			} catch (Throwable t) {
				// a failure while closing must not hide the original failure
				try {
					to.close();
				} catch (Throwable ignored) {
				}
				throw t;
			}
			to.close();
		} catch (Throwable t) {
			try {
				from.close();
			} catch (Throwable ignored) {
			}
			throw t;
		}
		// The source is closed last, and only after the sink closed without error.
		from.close();
	}
}
