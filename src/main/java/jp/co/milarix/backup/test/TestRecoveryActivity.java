/*
 * Loads the contents of a backup into the t_restore_* staging tables, so each backed-up item can
 * be listed with its selected and present flags. onStart runs the loader with a fixed storage
 * type. The loader clears six staging tables and copies standard app-data rows from
 * t_history_detail for the given uid. It then opens the app and media zip archives, reads their
 * CSV manifests and entries, and inserts rows for user app data, APKs, audio, images and videos.
 * All writes share one database transaction, which commits only when the result stays 0. The flags
 * in backupContentModel choose which media kinds get rows, and the adapter supplies per-package
 * data counts.
 */
package jp.co.milarix.backup.test;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.MyEntry3;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.columns.RestoreImageColumns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserApplicationColumns;
import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.plugin.PluginManager;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataSummaryPackager;
import jp.co.milarix.backup.test.model.BackupContentModel;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.RestoreSource;
import jp.co.milarix.backup.util.HtmlDataOutput;

public class TestRecoveryActivity {
	/**
	 * Read without a null check once a media archive exists and its manifests or entries are
	 * walked, so assign it before onStart.
	 */
	public BackupContentModel backupContentModel;

	/**
	 * Every staging table is read and written through this shared helper for the "internal"
	 * database.
	 */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper
			.getInstance("internal");
	private ResourceHelper mResourceHelper;
	/**
	 * Not reset between calls to onStart, so a value from an earlier load stops the media
	 * archive's metadata from being read.
	 */
	private BackupMetadata mBackupMetadata;
	private AppDataSummaryPackager mAppPackager;

	private TestBackupActivity activity = null;
	private String uid;
	/**
	 * Only insertUserAppData reads the adapter, scanning its items for group type 64 entries.
	 */
	private TestBackupActivity.MyEntry3Adapter mAdapter;

	private PluginManager mPluginManager;

	public TestRecoveryActivity(TestBackupActivity activity, TestBackupActivity.MyEntry3Adapter adapter) {
		mResourceHelper = new ResourceHelper(activity);
		mAppPackager = new AppDataSummaryPackager();
		mAdapter = adapter;
		this.activity = activity;
		mPluginManager = new PluginManager(this.activity);
	}

	/**
	 * Calls doInBackground directly, so the load runs on the caller's thread and its result is
	 * discarded; onPreExecute and onPostExecute do not run on this path.
	 */
	public void onStart(String uid, String filename) {
		this.uid = uid;
		int storageType = 1;
		new LoadRestoreDataTask(activity, uid, storageType, filename)
				.doInBackground(null);
	}

	class LoadRestoreDataTask extends AsyncTask<Void, Void, Integer> {
		private static final String TAG = "LoadRestoreDataTask";
		private TestBackupActivity activity;
		private ProgressDialog progressDialog = null;
		private String uid;
		private int storageType;
		private String fileName;

		public LoadRestoreDataTask(TestBackupActivity activity, String uid,
				int storageType, String fileName) {
			this.activity = activity;
			this.uid = uid;
			this.storageType = storageType;
			this.fileName = fileName;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer ret = 0;
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				db.beginTransaction();

				// クリーン
				db.execSQL("DELETE FROM t_restore_standard_app_data");
				db.execSQL("DELETE FROM t_restore_user_app_data");
				db.execSQL("DELETE FROM t_restore_user_application");
				db.execSQL("DELETE FROM t_restore_image");
				db.execSQL("DELETE FROM t_restore_audio");
				db.execSQL("DELETE FROM t_restore_video");

				// This call sits outside the inner try, and a RuntimeException from it is not an
				// IOException, so it leaves the method after the rollback instead of setting the
				// result.
				insertStandardAppData(db, uid);

				// Keyed by package name in column 1. The media archive's manifest is read second,
				// so its row replaces the app archive's row for the same package.
				HashMap<String, String[]> userAppMap = new HashMap<String, String[]>();
				RestoreSource appRs = null;
				RestoreSource mediaRs = null;
				// Any exception in this block, including a null backupContentModel or a failed
				// insert, is printed and sets the result to 1. The remaining steps are skipped,
				// and the transaction is rolled back.
				try {
					File appFile = AppUtil.getLocalAppFile(storageType,
							fileName);
					if (appFile.exists()) {
						appRs = HtmlDataOutput.openZip(activity, appFile, null);
						mBackupMetadata = AbstractCsvPackager
								.doLoadMetadata(appRs);
						CSVReader reader = null;
						try {
							InputStream in = appRs
									.openStreamFor(AppUtil
											.toAppDataEntry("user_app_data_cursor"));
							if (in != null) {
								reader = AppUtil.createCSVReader(in);
								List<String[]> values = reader.readAll();
								// subList(1, size) skips the header row; an empty CSV makes
								// subList throw, which is logged here and leaves the map
								// unchanged.
								for (String[] v : values.subList(1,
										values.size())) {
									// Only rows whose column-4 data entry is actually present in
									// this archive are kept.
									if (appRs.exists(AppUtil.toAppDataEntry(v[4]))) {
										userAppMap.put(v[1], v);
									}
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						} finally {
							if (reader != null) {
								reader.close();
								reader = null;
							}
						}
					}

					File mediaFile = AppUtil.getLocalMediaFile(storageType,
							fileName);
					if (mediaFile.exists()) {
						InputStream audioIn = null;
						InputStream apkIn = null;
						try {
							mediaRs = HtmlDataOutput.openZip(activity, mediaFile, null);
							if (mBackupMetadata == null) {
								mBackupMetadata = mAppPackager
										.loadMetadata(mediaRs);
							}

							// The iterator is taken before the CSV reads but is only walked after
							// the APK and audio rows are inserted.
							Iterator<RestoreSource.SourceEntry> ite = mediaRs
									.entries();

							CSVReader reader = null;
							try {
								InputStream in = mediaRs
										.openStreamFor(AppUtil
												.toAppDataEntry("user_app_data_file"));
								if (in != null) {
									reader = AppUtil.createCSVReader(in);
									List<String[]> values = reader.readAll();
									for (String[] v : values.subList(1,
											values.size())) {
										if (mediaRs
												.exists(AppUtil
														.toAppDataEntry(v[4])))
											userAppMap.put(v[1], v);
									}
								}
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
							} finally {
								if (reader != null) {
									reader.close();
									reader = null;
								}
							}

							// Unlike the manifest read above, failures while reading the APK or
							// audio CSVs are not caught locally, so they end the load with result
							// 1.
							apkIn = mediaRs.openStreamFor(AppUtil
									.toAppDataEntry("apk"));
							if (apkIn != null) {
								reader = AppUtil.createCSVReader(apkIn);
								try {
									List<String[]> values = reader.readAll();
									for (String[] v : values.subList(1,
											values.size())) {
										// The flag is checked per row, so when it is false the CSV
										// is still read in full but no rows are inserted.
										if (backupContentModel.isBackupApk) {
											insertUserApplication(db, mediaRs,
													v);
										}
									}
								} finally {
									reader.close();
									reader = null;
								}
							}

							audioIn = mediaRs.openStreamFor(AppUtil
									.toAppDataEntry("media_audios"));
							if (audioIn != null) {
								reader = AppUtil.createCSVReader(audioIn);
								try {
									List<String[]> values = reader.readAll();
									for (String[] v : values.subList(1,
											values.size())) {
									if (backupContentModel.isBackupMusic) {
										insertAudio(db, mediaRs, v);
									}
									}
								} finally {
									reader.close();
									reader = null;
								}
							}

							// Each zip entry is tested as an image path first, then as a video
							// path. An entry that matches both is counted as an image, and one
							// that matches neither is only logged.
							while (ite.hasNext()) {
								RestoreSource.SourceEntry se = ite.next();

								String originPath = AppUtil
										.toOriginalMediaPath(
												"image",
												se.name());
								if (originPath != null) {
									if (backupContentModel.isBackupPhoto) {
										insertImage(db, se.name(), se.size());
									}
									continue;
								}

								String entryId = AppUtil
										.toOriginalMediaPath(
												"video",
												se.name());
								if (entryId != null) {
									if (backupContentModel.isBackupMovie) {
										insertVideo(db, se.name(), se.size());
									}
									continue;
								}

								Log.d(TAG, "ignore : " + se.name());
							}
						} finally {
							if (apkIn != null)
								apkIn.close();
							if (audioIn != null)
								audioIn.close();
						}
					}

					// Runs after both archives are scanned, so each package gets one row; appRs or
					// mediaRs may still be null here.
					for (String[] v : userAppMap.values()) {
						insertUserAppData(db, appRs, mediaRs, v);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ret = 1;
				} finally {
					// Both archives are terminated whether loading succeeded or failed.
					if (appRs != null) {
						appRs.terminate();
					}
					if (mediaRs != null) {
						mediaRs.terminate();
					}
				}

				// Committed only when the inner block did not fail.
				if (ret == 0) {
					db.setTransactionSuccessful();
				}
			} catch (IOException ex) {
				Log.e(TAG, "error occured", ex);
				// The result is 0 on success and 1 when an IOException reaches this catch or the
				// inner block fails.
				ret = 1;
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}

			return ret;
		}

		/**
		 * Dismisses the spinner, which exists only when onPreExecute ran.
		 */
		protected void onPostExecute(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		/**
		 * Shows a loading spinner; this runs only when the task is started through the AsyncTask
		 * machinery.
		 */
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity
					.getString(R.string.message_loading_backup_detail));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		/**
		 * Copies each t_history_detail row for the uid with data group type 2, in _ID order, as a
		 * selected and present row. The display name is looked up from the data type, and a failed
		 * insert throws and fails the whole load.
		 */
		private void insertStandardAppData(SQLiteDatabase db, String uid) {
			Cursor c = null;
			try {
				c = db.query("t_history_detail", new String[] {
						HistoryDetailColumns._ID.name,
						HistoryDetailColumns.DATA_TYPE.name,
						HistoryDetailColumns.DATA_COUNT.name }, HistoryDetailColumns.UID + " = ? AND "
						+ HistoryDetailColumns.DATA_GROUP_TYPE.name + " = ?",
						new String[] { uid,
								Integer.toString(2) },
						null, null, HistoryDetailColumns._ID.name);

				// moveToFirst returns false on an empty result, so no uid history means no
				// standard rows.
				boolean eof = c.moveToFirst();
				while (eof) {
					ContentValues cv = new ContentValues();
					cv.put(RestoreStandardAppDataColumns.DATA_TYPE.name,
							c.getInt(1));
					cv.put(RestoreStandardAppDataColumns.DISPLAY_NAME.name,
							mResourceHelper.getSystemAppName(c.getInt(1)));
					cv.put(RestoreStandardAppDataColumns.DATA_COUNT.name,
							c.getInt(2));
					cv.put(RestoreStandardAppDataColumns.SELECTED_FLAG.name, 1);
					cv.put(RestoreStandardAppDataColumns.ENTRY_EXISTS.name, 1);

					if (db.insert("t_restore_standard_app_data", null, cv) < 1) {
						throw new RuntimeException(
								activity.getString(R.string.message_failed_to_load_backup_detail));
					}

					eof = c.moveToNext();
				}
			} finally {
				if (c != null)
					c.close();
			}
		}

		/**
		 * The row v holds the package in [1], the data entry in [4] and the display name in [5].
		 * Example: the adapter holds an item (type 64, "com.x", count 12), and the entry exists
		 * only in the media archive. Then the stream comes from rs, count is 12, and the row is
		 * present and selected if the plugin manager returns a name. Exceptions are caught inside
		 * this method, so a failure here skips the row without failing the load.
		 */
		private void insertUserAppData(SQLiteDatabase db,
				RestoreSource appRs, RestoreSource rs, String[] v) {
			ContentValues cv = new ContentValues();
			String entryId = AppUtil.toAppDataEntry(v[4]);
			cv.put(RestoreUserAppDataColumns.PACKAGE_NAME.name, v[1]);
			cv.put(RestoreUserAppDataColumns.DISPLAY_NAME.name, v[5]);
			int count = 0;
			String appName = null;
			// Stops at the first type 64 item with a matching package; with no match, appName
			// stays null and count stays 0.
			for(int i = 0; i < mAdapter.getCount(); i++) {
				MyEntry3 e = mAdapter.getItem(i); 
				if(e.dataGroupType == 64) {
					if(!e.packageName.equals(v[1]))
						continue;
					appName = e.packageName;
					count = e.count;
					break;
				}
			}
			try {
				InputStream in = null;
				try {
					// The app archive is preferred when both archives hold the entry.
					if (appRs != null && appRs.exists(entryId)) {
						in = appRs.openStreamFor(entryId);
					} else if (rs != null && rs.exists(entryId)) {
						in = rs.openStreamFor(entryId);
					}

					appName = mPluginManager.getApplicationName(appName);
					if (in != null && appName != null) {
						cv.put(RestoreUserAppDataColumns.ENTRY_EXISTS.name, 1);
						cv.put(RestoreUserAppDataColumns.SELECTED_FLAG.name,
								1);
					} else {
						cv.put(RestoreUserAppDataColumns.ENTRY_EXISTS.name, 0);
						cv.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, 0);
						cv.put(RestoreUserAppDataColumns.DATA_COUNT.name, count);
					}
					cv.put(RestoreUserAppDataColumns.DATA_COUNT.name, count);
				} finally {
					if (in != null) {
						in.close();
					}
				}

				if (db.insert("t_restore_user_app_data", null, cv) < 1) {
					throw new RuntimeException(
							activity.getString(R.string.message_failed_to_load_backup_detail));
				}
			} catch (Exception e) {

			}
		}

		/**
		 * The row v holds the package in [1] and the display name in [2]. If opening the APK entry
		 * or calling available() throws, the row is stored as absent and unselected with size 0. A
		 * failed insert throws and ends the load with result 1.
		 */
		private void insertUserApplication(SQLiteDatabase db, RestoreSource rs,
				String[] v) {
			ContentValues cv = new ContentValues();
			String entryId = AppUtil.toApkEntry(v[1]);
			cv.put(RestoreUserApplicationColumns.PACKAGE_NAME.name, v[1]);
			cv.put(RestoreUserApplicationColumns.DISPLAY_NAME.name, v[2]);
			cv.put(RestoreUserApplicationColumns.ENTRY_NAME.name, entryId);
			InputStream in = null;
			try {
				in = rs.openStreamFor(entryId);
				cv.put(RestoreUserApplicationColumns.ENTRY_EXISTS.name, 1);
				cv.put(RestoreUserApplicationColumns.SELECTED_FLAG.name, 1);
				// available() gives the bytes readable without blocking, and that value is stored
				// as the size.
				cv.put(RestoreUserApplicationColumns.SIZE.name, in.available());
			} catch (Exception e) {
				cv.put(RestoreUserApplicationColumns.ENTRY_EXISTS.name, 0);
				cv.put(RestoreUserApplicationColumns.SELECTED_FLAG.name, 0);
				cv.put(RestoreUserApplicationColumns.SIZE.name, 0);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}

			if (db.insert("t_restore_user_application", null, cv) < 1) {
				throw new RuntimeException(
						activity.getString(R.string.message_failed_to_load_backup_detail));
			}
		}

		/**
		 * Takes the display name from [9], builds the entry name from [3] under "audio" and takes
		 * the size from [5], using "0" when that is null. Rows are always marked selected and
		 * present.
		 */
		private void insertAudio(SQLiteDatabase db, RestoreSource rs,
				String[] v) {
			ContentValues cv = new ContentValues();
			cv.put(RestoreAudioColumns.DISPLAY_NAME.name, v[9]);
			cv.put(RestoreAudioColumns.ENTRY_NAME.name,
					AppUtil.toMediaEntry("audio", v[3]));
			cv.put(RestoreAudioColumns.SIZE.name, v[5] == null ? "0" : v[5]);
			cv.put(RestoreAudioColumns.SELECTED_FLAG.name, 1);
			cv.put(RestoreAudioColumns.ENTRY_EXISTS.name, 1);

			if (db.insert("t_restore_audio", null, cv) < 1) {
				throw new RuntimeException(
						activity.getString(R.string.message_failed_to_load_backup_detail));
			}
		}

		/**
		 * Stores the zip entry name with its last path segment as the display name; a null size
		 * becomes 0.
		 */
		private void insertImage(SQLiteDatabase db, String name, Long size) {
			ContentValues cv = new ContentValues();
			cv.put(RestoreImageColumns.DISPLAY_NAME.name, getFileName(name));
			cv.put(RestoreImageColumns.ENTRY_NAME.name, name);
			cv.put(RestoreImageColumns.SIZE.name, size == null ? 0 : size);
			cv.put(RestoreImageColumns.SELECTED_FLAG.name, 1);
			cv.put(RestoreImageColumns.ENTRY_EXISTS.name, 1);

			if (db.insert("t_restore_image", null, cv) < 1) {
				throw new RuntimeException(
						activity.getString(R.string.message_failed_to_load_backup_detail));
			}
		}

		/**
		 * Same as insertImage, but writes to the video table.
		 */
		private void insertVideo(SQLiteDatabase db, String name, Long size) {
			ContentValues cv = new ContentValues();
			cv.put(RestoreVideoColumns.DISPLAY_NAME.name, getFileName(name));
			cv.put(RestoreVideoColumns.ENTRY_NAME.name, name);
			cv.put(RestoreVideoColumns.SIZE.name, size == null ? 0 : size);
			cv.put(RestoreVideoColumns.SELECTED_FLAG.name, 1);
			cv.put(RestoreVideoColumns.ENTRY_EXISTS.name, 1);

			if (db.insert("t_restore_video", null, cv) < 1) {
				throw new RuntimeException(
						activity.getString(R.string.message_failed_to_load_backup_detail));
			}
		}

		/**
		 * "DCIM/a/b.jpg" gives "b.jpg", a path with no slash is returned whole, null or empty
		 * gives null, and "a/" gives "".
		 */
		private String getFileName(String path) {
			String ret = path;
			if (path == null || path.length() == 0) {
				ret = null;
			} else {
				int cut = path.lastIndexOf("/");
				if (cut > -1) {
					ret = path.substring(cut + 1);
				}
			}
			return ret;
		}
	}
}
