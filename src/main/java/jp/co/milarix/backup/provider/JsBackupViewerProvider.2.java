package jp.co.milarix.backup.provider;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.OnCloudProgressUpdateListener;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.GsonUtil;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.common.FileStateUtil;

/**
 * クラウドにあるファイルを表示できるようにするための ContentProvider
 * 
 */
public class JsBackupViewerProvider extends ContentProvider {
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private Cursor downloadForViewer(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Only the URI parameters are used, so every standard query argument must be null.
		if (projection != null) {
			throw new IllegalArgumentException("projection must be null");
		}
		if (selection != null) {
			throw new IllegalArgumentException("selection must be null");
		}
		if (selectionArgs != null) {
			throw new IllegalArgumentException("selectionArgs must be null");
		}
		if (sortOrder != null) {
			throw new IllegalArgumentException("sortOrder must be null");
		}

		// パラメータを解析する
		String deviceId = uri.getQueryParameter("device_id");
		MetaFile metaFile = null;
		try {
			metaFile = GsonUtil.fromJson(uri.getQueryParameter("meta_file"), MetaFile.class);
		} catch (RuntimeException e) {
			// MetaFile の内容が正しくないからエラー
			throw new IllegalArgumentException("meta_file");
		}
		if (metaFile == null) {
			throw new IllegalArgumentException("meta_file");
		}
		if (metaFile.exServiceId == null) {
			throw new IllegalArgumentException("meta_file");
		}
		
		// ダウンロードの結果を格納する Cursor
		String[] columns = {
				"result",
				"status_code",
				"download_path"
		};
		MatrixCursor c = new MatrixCursor(columns);
		
		// バックアップファイルを格納するための場所を取得する
		File storageDir = getStorageDir(deviceId, metaFile.fileType);
		if (storageDir == null) {
			c.addRow(new Object[] {
					1,
					null,
					null
			});
			return c;
		}
		
		// バックアップファイル名を作る
		String backupFileName = buildFileName(metaFile.localPath);
		File backupFile = new File(storageDir, backupFileName);
		// The file name comes from localPath inside the URI, so any name that resolves outside the
		// storage directory is rejected.
		if (!isInsideDirectory(storageDir, backupFile)) {
			throw new IllegalArgumentException("meta_file");
		}
		
		// 一時ファイルを作成する。ファイル名はバックアップファイルと同じ
		File tempFile = null;
		try {
			File tempDir = getTempDir();
			File tempCandidate = new File(tempDir, backupFileName);
			// The temporary file uses the same name, so it gets the same check against the
			// temporary directory.
			if (!isInsideDirectory(tempDir, tempCandidate)) {
				throw new IllegalArgumentException("meta_file");
			}
			tempFile = tempCandidate;
			// A leftover temporary file is removed so the new download does not start on top of
			// old data.
			if (tempFile.exists()) {
				// 一時ファイルが存在していたら削除する
				tempFile.delete();
			}
			
			// ダウンロードしている旨を通知する
			String title = null;
			String message = null;
			String targetName = null;
			String resultTitle = null;
			// Only file types 8 and 32 are accepted. Any other type throws, and the finally block
			// still removes the progress notification.
			if (metaFile.fileType.intValue() == 8) {
				title = getContext().getString(R.string.message_image_downloading);
				targetName = "JSBViewer_picture";
				message = getContext().getString(R.string.message_during_storage, targetName);
				resultTitle = getContext().getString(R.string.message_image_download_completed);
			} else if (metaFile.fileType.intValue() == 32) {
				title = getContext().getString(R.string.message_movie_downloading);
				targetName = "JSBViewer_movie";
				message = getContext().getString(R.string.message_during_storage, targetName);
				resultTitle = getContext().getString(R.string.message_movie_download_completed);
			} else {
				throw new IllegalArgumentException("Invalid fileType:"
						+ metaFile.fileType);
			}
			showProgressNotification(getContext(), backupFile.getAbsolutePath(), 0, 0, title, message, true);
			
			// クラウドからダウンロードする
			// ダウンロード中の進捗を通知する
			final String backupFileAbsolutePath = backupFile.getAbsolutePath();
			// Progress is computed against the size recorded in the meta file, not the total
			// reported by the listener.
			final long fileSize = metaFile.fileSize;
			final String title_final = title;
			final String message_final = message;
			CloudApi cloudApi = null;
			// Credential failures are swallowed here; cloudApi stays null and the request ends
			// with result 3.
			try {
				// 認証情報を更新
				MultiCloudUtil2.fetchAuthPreferences(getContext(), false);
				cloudApi = MultiCloudUtil2.createCloudApi(getContext(), metaFile.exServiceId.longValue());
			} catch (MultiCloudUtil2.FailedToCreateDBoxClientException e) {
			} catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
			}
			
			boolean updateState = false;
			if (cloudApi != null) {
				String serviceId = Long.toString(metaFile.exServiceId.longValue());
				// Without registered credentials for this service, nothing is downloaded and the
				// result is 3.
				CredentialInfo info = JsCloudClient.getExtCredentials().get(serviceId);
				if (info != null) {
					CloudFile cloudFile = CloudServiceUtil.createCloudFile(info.serviceType, metaFile);
					cloudApi.downloadAndReAuth(
							cloudFile, 
							tempFile, 
							new OnCloudProgressUpdateListener() {
								@Override
								public void onProgressUpdate(long downloadedSize,
										long totalSize) {
									showProgressNotification(
											getContext(), 
											backupFileAbsolutePath,
											calculatePercent(downloadedSize, fileSize),
											100,
											title_final, 
											message_final, 
											false);
								}
							}
					);
					
					// The download goes to the temporary file first, so the backup file is only
					// written once the download has finished. It is copied in 1 MB chunks.
					IoUtils.copyFile(tempFile, backupFile, 1024 * 1024);
					updateState = true;
				}
			}

			if (updateState) {
				FileStateUtil.updateFileState(getContext(), backupFile, true);
				
				// ダウンロードした旨を通知する
				Intent viewIntent = createViewIntent(metaFile.fileType.intValue(), backupFile, getContext());
				PendingIntent viewPendingIntent = null;
				if (viewIntent != null) {
					viewPendingIntent = PendingIntent.getActivity(getContext(), 0, viewIntent, 0);
				}
				showCompletedNotification(
						getContext(), 
						backupFile.getAbsolutePath(), 
						resultTitle, 
						getContext().getString(R.string.message_file_saved, targetName), 
						viewPendingIntent);
				
				// ダウンロードが完了した旨
				c.addRow(new Object[] {
						0,
						null,
						backupFile.getAbsolutePath()
				});
			} else {
				c.addRow(new Object[] {
						3,
						null,
						null
				});
			}
		} catch (IOException e) {
			// ネットワークエラーやサーバエラーの場合
			c.addRow(new Object[] {
					1,
					null,
					null
			});
		} catch (CloudIllegalStatusCodeException e) {
			// サービスが対応していないステータスコードを返した場合
			c.addRow(new Object[] {
					2,
					e.getStatusCode(),
					null
			});
		} catch (CloudIOException e) {
			// クラウド API 周りで IO エラーが発生した場合
			c.addRow(new Object[] {
					1,
					null,
					null
			});
		} catch (CloudException e) {
			// クラウド周りでエラーが発生した場合
			c.addRow(new Object[] {
					3,
					null,
					null
			});
		} finally {
			// 一時ファイルを削除し、ダウンロードしている旨のステータスバーの通知を解除する
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
			cancelNotification(getContext(), backupFile.getAbsolutePath());
		}
		
		return c;
	}
	
	/**
	 * Both paths are made canonical so ".." segments and symbolic links are resolved before
	 * comparing. The separator is appended so "/a/bc" does not count as inside "/a/b", and the
	 * directory itself is not inside itself. If a canonical path cannot be resolved, the answer is
	 * false, so the caller rejects the request.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
}
