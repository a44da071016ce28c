package jp.co.milarix.backup.provider;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;

import com.google.api.client.http.HttpResponseException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaData;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.product.CatalogDto;
import jp.co.milarix.backup.api.product.PurchaseDto;
import jp.co.milarix.backup.api.product.PurchaseItemDto;
import jp.co.milarix.backup.dao.HistoryDao;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.ui.activities.js3.JS3ServerException;
import jp.co.milarix.backup.util.PackageSignatureVerifier;

public class JsBackupViewerProvider extends ContentProvider {
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	@Override
	public boolean onCreate() {
		return true;
	}
	
	private Cursor queryMediaFileDownload(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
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

		Long backupMediaFileId = Long.parseLong(uri.getQueryParameter("backup_media_file_id"));
		MatrixCursor result = new MatrixCursor(new String[] {
			"result",
			"status_code",
		});
		JS3Model model = null;
		try {
			model = new JS3Model();
			model.isDeviceIdMissing(getContext());
			model.updateChargeItemId(backupMediaFileId);
			result.addRow(new Object[] {
					0,
					null,
			});
		} catch (JS3Model.JS3ChargeAccountDeletedException e) {
			result.addRow(new Object[] {
					3,
					null,
			});
		} catch (IOException e) {
			result.addRow(new Object[] {
					1,
					null,
			});
		} catch (JS3ServerException e) {
			result.addRow(new Object[] {
					2,
					e.getStatusCode(),
			});
		} finally {
			if (model != null) {
				model.closeChargeApi();
			}
		};
		return result;
	}
	
	private Cursor queryBackupList(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {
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
		
		MatrixCursor cursor = new MatrixCursor(new String[] {
			"result",
			"status_code",
			"body",
		});
		JS3RestoreModel model = null;
		try {
			model = new JS3RestoreModel();
			model.initialize(getContext());
			List<CatalogDto> catalogList = model.clearTempChargeAccount();
			String body = chargeListToJson(catalogList).toString();
			cursor.addRow(new Object[] {
					0,
					null,
					body,
			});
		} catch (JS3Model.JS3ChargeAccountDeletedException e) {
			cursor.addRow(new Object[] {
					3,
					null,
					null,
			});
		} catch (IOException e) {
			cursor.addRow(new Object[] {
					1,
					null,
					null,
			});
		} catch (JS3ServerException e) {
			cursor.addRow(new Object[] {
					2,
					e.getStatusCode(),
					null,
			});
		} finally {
			if (model != null) {
				model.release();
			}
		}
		
		return cursor;
	}
	
	private Cursor queryLocalLastBackup(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {
		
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

		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
		List<HistoryDto> historyList = HistoryDao.findHistoriesByGroup(db, 14);
		Integer lastBackupResult = null;
		Long lastBackupTime = null;
		if (historyList.size() != 0) {
			HistoryDto lastHistory = historyList.get(0);
			lastBackupResult = lastHistory.status == 0 ? 0 : 1;
			lastBackupTime = lastHistory.backupTime;
		}

		MatrixCursor cursor = new MatrixCursor(new String[] {
				"last_backup_result",
				"last_backup_time",
		});
		cursor.addRow(new Object[] {
				lastBackupResult,
				lastBackupTime,
		});

		return cursor;
	}
	
	private Cursor queryRemoteLastBackup(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {
		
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

		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
		List<HistoryDto> historyList = HistoryDao.findAllHistories(db);
		Integer lastBackupResult = null;
		Long lastBackupTime = null;
		if (historyList.size() != 0) {
			HistoryDto lastHistory = historyList.get(0);
			lastBackupResult = lastHistory.status == 0 ? 0 : 1;
			lastBackupTime = lastHistory.backupTime;
		}

		MatrixCursor cursor = new MatrixCursor(new String[] {
				"last_backup_result",
				"last_backup_time",
		});
		cursor.addRow(new Object[] {
				lastBackupResult,
				lastBackupTime,
		});

		return cursor;
	}
	
	private Cursor queryMediaFileExists(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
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

		String serviceIdParam = uri.getQueryParameter("service_id");
		Long serviceId = (serviceIdParam == null) ? null : Long.valueOf(
				Long.parseLong(serviceIdParam));
		MatrixCursor result = new MatrixCursor(new String[] {
			"result",
			"status_code",
			"exist",
		});
		JsCloudClient client = new JsCloudClient(getContext());
		try {
			MetaData metaData = client.getMetaList(serviceId, Integer.valueOf(2));
			if (metaData == null) {
				result.addRow(new Object[] {
						0,
						null,
						false,
				});
			} else {
				for (MetaFile f : metaData.fileList) {
					// file type 8 is a picture
					if (f.fileType == 8) {
						result.addRow(new Object[] {
								0,
								null,
								true,
						});
						return result;
					}
				}
				result.addRow(new Object[] {
						0,
						null,
						false,
				});
			}
		} catch (HttpResponseException e) {
			result.addRow(new Object[] {
					2,
					e.getStatusCode(),
					null,
			});
		} catch (IOException e) {
			result.addRow(new Object[] {
					1,
					null,
					null,
			});
		}
		return result;
	}
	
	private Cursor queryMediaFileExistsInList(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {
		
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
		
		MatrixCursor cursor = new MatrixCursor(new String[] {
			"result",
			"status_code",
			"exist",
		});
		
		JS3RestoreModel model = null;
		try {
			model = new JS3RestoreModel();
			model.initialize(getContext());
			List<CatalogDto> catalogList = model.clearTempChargeAccount();
			boolean exists = false;
			if (catalogList != null) {
				for (CatalogDto catalog : catalogList) {
					for (BackupChunk chunk : catalog.backupMediaFileList) {
						// file type 8 is a picture
						if (chunk.fileType == 8) {
							exists = true;
							break;
						}
					}
					if (exists) {
						break;
					}
				}
				cursor.addRow(new Object[] {
						0,
						null,
						exists
				});
			} else {
				cursor.addRow(new Object[] {
						0,
						null,
						false,
				});
			}

		} catch (JS3Model.JS3ChargeAccountDeletedException e) {
			cursor.addRow(new Object[] {
					3,
					null,
					null,
			});
		} catch (IOException e) {
			cursor.addRow(new Object[] {
					1,
					null,
					null,
			});
		} catch (JS3ServerException e) {
			cursor.addRow(new Object[] {
					2,
					e.getStatusCode(),
					null,
			});
		} finally {
			if (model != null) {
				model.release();
			}
		}
		
		return cursor;
	}
	
	private JSONArray backupMediaFileListToJson(List<BackupChunk> backupChunkList) {
		JSONArray backupFileList = new JSONArray(); // List<BackupChunk>
		for (BackupChunk backup : backupChunkList) {
			JSONObject backupFile = new JSONObject();
			backupFile.put("backupMediaFileId", backup.backupMediaFileId);
			backupFile.put("localPath", backup.localPath);
			backupFile.put("fileType", backup.fileType);
			backupFile.put("fileName", backup.fileName);
			backupFile.put("productionDate", backup.productionDate);
			backupFile.put("fileSize", backup.fileSize);
			backupFile.put("contentType", backup.contentType);
			backupFile.put("fileHash", backup.fileHash);
			backupFile.put("thumbnailData", backup.thumbnailData);
			backupFile.put("metaData1", backup.metaData1);
			backupFile.put("metaData2", backup.metaData2);
			backupFile.put("metaData3", backup.metaData3);
			backupFile.put("metaData4", backup.metaData4);
			backupFile.put("metaData5", backup.metaData5);
			backupFile.put("metaData6", backup.metaData6);
			backupFile.put("metaData7", backup.metaData7);
			backupFile.put("metaData8", backup.metaData8);
			backupFile.put("metaData9", backup.metaData9);
			backupFile.put("metaData10", backup.metaData10);
			backupFile.put("deleteFlag", backup.deleteFlag);
			backupFile.put("backupMediaUri", backup.backupMediaUri);
			backupFile.put("directFlag", backup.directFlag);
			backupFile.put("restFromId", backup.restFromId);
			backupFileList.add(backupFile);
		}
		return backupFileList;
	}
	
	private JSONArray backupFileListToJson(List<PurchaseItemDto> purchaseItemList) {
		JSONArray backupFileList = new JSONArray(); // List<PurchaseItemDto>
		for (PurchaseItemDto item: purchaseItemList) {
			JSONObject backupFile = new JSONObject();
			backupFile.put("backupFileId", item.backupFileId);
			backupFile.put("backupId", item.backupId);
			backupFile.put("fileName", item.fileName);
			backupFile.put("fileSize", item.fileSize);
			backupFile.put("contentType", item.contentType);
			backupFile.put("fileHash", item.fileHash);
			backupFileList.add(backupFile);
		}
		return backupFileList;
	}
	
	private JSONArray backupListToJson(List<PurchaseDto> purchaseList) {
		JSONArray backupList = new JSONArray(); // List<PurchaseDto>
		for (PurchaseDto purchase: purchaseList) {
			JSONObject backup = new JSONObject();
			backup.put("backupId", purchase.backupId);
			backup.put("deviceId", purchase.deviceId);
			backup.put("userToken", purchase.userToken);
			backup.put("insertDatetime", purchase.insertDatetime);
			backup.put("expired", purchase.expired);
			backup.put("backupFileCount", purchase.backupFileCount);
			backup.put("backupCapacity", purchase.backupCapacity);
			backup.put("backupFileList", backupFileListToJson(purchase.backupFileList));
			backupList.add(backup);
		}
		return backupList;
	}
	
	private JSONArray chargeListToJson(List<CatalogDto> catalogList) {
		JSONArray json = new JSONArray(); // List<CatalogDto>
		for (CatalogDto catalogDto: catalogList) {
			JSONObject catalog = new JSONObject();
			catalog.put("chargeId", catalogDto.chargeId);
			catalog.put("expired", catalogDto.expired);
			catalog.put("accountId", catalogDto.accountId);
			catalog.put("deviceId", catalogDto.deviceId);
			catalog.put("deviceName", catalogDto.deviceName);
			catalog.put("backupList", backupListToJson(catalogDto.backupList));
			catalog.put("backupMediaFileList", backupMediaFileListToJson(catalogDto.backupMediaFileList));
			json.add(catalog);
		}
		return json;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!PackageSignatureVerifier.isTrustedPackage(getContext(), getCallingPackageName(getContext()))) {
			throw new SecurityException("The calling application is not a partner app");
		}
		throw new UnsupportedOperationException(
				"Unsupported path : " + uri.getPath());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (!PackageSignatureVerifier.isTrustedPackage(getContext(), getCallingPackageName(getContext()))) {
			throw new SecurityException("The calling application is not a partner app");
		}
		throw new UnsupportedOperationException(
				"Unsupported path : " + uri.getPath());
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!PackageSignatureVerifier.isTrustedPackage(getContext(), getCallingPackageName(getContext()))) {
			throw new SecurityException("The calling application is not a partner app");
		}
		throw new UnsupportedOperationException(
				"Unsupported path : " + uri.getPath());
	}

	@Override
	public String getType(Uri uri) {
		if (!PackageSignatureVerifier.isTrustedPackage(getContext(), getCallingPackageName(getContext()))) {
			throw new SecurityException("The calling application is not a partner app");
		}
		throw new UnsupportedOperationException(
				"Unsupported path : " + uri.getPath());
	}

	private String getCallingPackageName(Context context) {
		String callingPackageName = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			callingPackageName = super.getCallingPackage();
		} else {
			// Before KitKat, look up the caller's process by its pid
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			int pid = Binder.getCallingPid();
			if (list != null) {
				for (ActivityManager.RunningAppProcessInfo process : list) {
					if (process.pid == pid) {
						callingPackageName = process.pkgList[process.pkgList.length - 1];
						break;
					}
				}
			}
		}
		return callingPackageName;
	}

	private File getViewerDownloadDir(String dirName, Integer fileType) {
		File downloadDir = getDownloadDir();
		if (downloadDir == null) {
			return null;
		}
		File baseDir = new File(downloadDir, dirName);
		String typeDirName;
		if (fileType.intValue() == 8) {
			typeDirName = "JSBViewer_picture";
		} else {
			if (fileType.intValue() != 32) {
				throw new IllegalArgumentException("Invalid fileType:" + fileType);
			}
			typeDirName = "JSBViewer_movie";
		}
		File dir = new File(baseDir, typeDirName);
		if (dir.isDirectory()) {
			return dir;
		}
		if (dir.mkdirs()) {
			return dir;
		}
		// another process may have created it in the meantime
		if (dir.isDirectory()) {
			return dir;
		}
		return null;
	}

	private File getDownloadDir() {
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if (externalStorageDirectory == null) {
			return null;
		}
		File dir = new File(externalStorageDirectory, "jsbackup/download");
		if (dir.isDirectory()) {
			return dir;
		}
		if (dir.mkdirs()) {
			return dir;
		}
		// another process may have created it in the meantime
		if (dir.isDirectory()) {
			return dir;
		}
		return null;
	}

	private File getTempDir() {
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if (externalStorageDirectory == null) {
			return null;
		}
		File dir = new File(externalStorageDirectory, "jsbackup/temp");
		if (dir.isDirectory()) {
			return dir;
		}
		if (dir.mkdirs()) {
			return dir;
		}
		// another process may have created it in the meantime
		if (dir.isDirectory()) {
			return dir;
		}
		return null;
	}

	/**
	 * Shows progress notifications at most once per interval.
	 */
	private static class ProgressNotifier {
		private long lastNotifiedTime = 0L;
		private final long interval;

		ProgressNotifier(long interval) {
			this.interval = interval;
		}

		public void notifyProgress(Context context, String title, long current, long total,
				String message, String detail, boolean ongoing) {
			long currentTimeMillis = System.currentTimeMillis();
			if (lastNotifiedTime + interval < currentTimeMillis) {
				JsBackupViewerProvider.showProgressNotification(context, title,
						JsBackupViewerProvider.calcProgress(current, total), 100, message, detail, ongoing);
				lastNotifiedTime = currentTimeMillis;
			}
		}
	}

}
