/*
 * Static helpers shared across the backup app, driven mostly by numeric storage types.
 * getRootDirectoryOf maps a storage type to a root directory, and the backup data directory,
 * archive file names and archive entry names are all built from that root plus a base name that
 * getBaseNameOf can recover. getPathsByStorageType takes a snapshot of the current roots as a
 * sorted map, which getStorageTypeOf and resolveRestoringLocation use to move a backed-up absolute
 * path onto the storages present now. The other helpers read locale-specific asset texts with an
 * English fallback and keep account tokens, login times and a device id in preferences. They also
 * store a schedule password encrypted with AES under a per-install key that is created on first
 * use.
 */
package jp.co.milarix.backup.util;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.Constants;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.io.BOMFilterReader;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.util.Base64;
import jp.co.milarix.util.FieldAccess;
import jp.co.milarix.util.Invoker;
import jp.co.milarix.util.Util;

public class AppUtil {
	
	/**
	 * Backup filesystem base directory.
	 */
	public static final String BKBASE_PATH = "jsbackup";
	/**
	 * Backup filesystem directory for backup data.
	 */
	public static final String BKDATA_PATH = BKBASE_PATH + "/data";
	/**
	 * Backup filesystem directory for temporary files.
	 */
	public static final String BKTEMP_PATH = BKBASE_PATH + "/temp";
	/**
	 * Backup filesystem directory for APKs.
	 */
	public static final String BKAPK_PATH = BKBASE_PATH + File.separator + "apk";
	
	/**
	 * File name and key of the private preferences that hold the device id; generateDeviceId is
	 * the only method here that reads or writes this pair.
	 */
	public static final String KEY_UUID ="uuid";
	public static final String PREF_UUID ="uuid.dat";

	/**
	 * Default-preference keys for the encrypted schedule password, stored as Base64 text, and for
	 * the key string it is encrypted with. The key entry must survive as long as a stored password
	 * has to stay readable, because decryption reuses it.
	 */
	private static final String PREF_SCHEDULE_PASSWORD = "SCHEDULE_PASSWORD";
	private static final String PREF_SCHEDULE_PASSWORD_CRYPT_KEY = "SCHEDULE_PASSWORD_CRYPT_KEY";

	/**
	 * Matches entries written by toAppDataEntry; group 1 is everything between the prefix and the
	 * extension, so data/a/b.csv yields a/b while data/x.txt does not match at all.
	 */
	static final Pattern appDataEntryPattern = Pattern.compile("^data/(.+)\\.csv$");
	/**
	 * Cache of entry patterns keyed by media type name, filled lazily by toOriginalMediaPath so
	 * that each type's regex is compiled only once.
	 */
	private static final Map<String,Pattern> mediaEntryPatterns = new HashMap<String,Pattern>();
	/**
	 * IV material for the schedule password; putSchedulePassword and getSchedulePassword both turn
	 * it into the same string, so decryption sees the IV that encryption used.
	 */
	private static final byte[] IV_BYTES = new byte[16];
	/**
	 * Preference keys for three sets of online-account credentials. Each getter below defaults to
	 * an empty string, which the has* methods read as no token.
	 */
	private static final String PREF_ACCESS_TOKEN_DROPBOX = "ACCESS_TOKEN_DROPBOX";
	private static final String PREF_ACCESS_TOKEN_SECRET_DROPBOX = "ACCESS_TOKEN_SECRET_DROPBOX";
	private static final String PREF_USER_DROPBOX = "PREF_USER_DROPBOX";
	private static final String PREF_REFRESH_TOKEN_GOOGLE_DOCS = "REFRESH_TOKEN_GOOGLE_DOCS";
	private static final String PREF_USER_GOOGLE_DOCS = "PREF_USER_GOOGLE_DOCS";
	private static final String PREF_REFRESH_TOKEN_SUGAR_SYNC = "REFRESH_TOKEN_SUGAR_SYNC";
	private static final String PREF_USER_SUGAR_SYNC = "PREF_USER_SUGAR_SYNC";
	
	/**
	 * Preference keys for last-login times; the getters return -1 when no value was ever stored.
	 */
	private static final String PREF_DROPBOX_LAST_LOGIN = "PREF_DROPBOX_LAST_LOGIN";
	private static final String PREF_GOOGLE_DOCS_LAST_LOGIN = "PREF_GOOGLE_DOCS_LAST_LOGIN";
	private static final String PREF_SUGAR_SYNC_LAST_LOGIN = "PREF_SUGAR_SYNC_LAST_LOGIN";
	/**
	 * Preference key for the value behind getFomaDetectState, which reads 1 when nothing is
	 * stored.
	 */
	private static final String PREF_FOMA_DATA_STATUS ="FOMA_DATA_STATUS";
	
	private static final String tag = AppUtil.class.getSimpleName();
	
	/**
	 * Divides by 1024 until the value drops below 1024, counting the steps to pick the prefix,
	 * then prints at most two decimals. So 1536 gives 1.5KB, 1023 gives 1023B and 1048576 gives
	 * 1MB. A long reaches at most six steps, so the dash branch is not hit.
	 */
	public static String formatFileSize(long s) {
		String[] suffix = { "", "K", "M", "G", "T", "P", "E", "Z", "Y" };
		int i = 0;
		double sz = s;
		while (sz >= 1024) {
			sz /= 1024.0;
			i++;
		}
		DecimalFormat df = new DecimalFormat("###0.##");
		df.format(sz);
		return String.format("%s%sB", df.format(sz),
				i >= suffix.length ? "-" : suffix[i]);
	}
	
	/**
	 * Reads an asset as UTF-8 and returns it line by line, each line ending in a newline even if
	 * the source's last line had none. If opening or reading fails, whatever was read so far,
	 * possibly an empty string, is returned and the error is dropped.
	 */
	public static String getTextFromAsset(AssetManager assets,String assetPath){
		InputStream in = null;
		BufferedReader bis = null;
		StringBuilder sentence = new StringBuilder();
		try{
			in = assets.open(assetPath);
			bis = new BufferedReader(new InputStreamReader(in,
					"UTF-8"), 64);
			String readLine;
			while ((readLine = bis.readLine()) != null) {
				sentence.append(readLine + "\n");
			}
		}catch(IOException ex){
			
		}finally{
			try {
				if (bis != null)
					bis.close();
				
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		
		return sentence.toString();
	}
	
	/**
	 * Same line-by-line reading as getTextFromAsset, but from a file path and in the platform
	 * default charset; a missing file yields an empty string.
	 */
	public static String getTextFromFile(String filePath){
		InputStream in = null;
		BufferedReader bis = null;
		StringBuilder sentence = new StringBuilder();
		try{
			final File helpFilePath = new File(filePath);
			in = new FileInputStream(helpFilePath);
			bis = new BufferedReader(new InputStreamReader(in), 64);
			String readLine;
			while ((readLine = bis.readLine()) != null) {
				sentence.append(readLine + "\n");
			}
		}catch(IOException ex){
			
		}finally{
			try {
				if (bis != null)
					bis.close();
				
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		
		return sentence.toString();
	}
	
	
	
	/**
	 * Builds the app-data archive path under the storage's backup data directory, for example
	 * <root>/jsbackup/data/b1_app_data.zip for base name b1. getBaseNameOf strips this suffix back
	 * off. The file is neither checked nor created here.
	 */
	public static File getLocalAppFile(int storageType,String baseName) {
		final String fileName = baseName + "_app_data" + ".zip";
		final File dir = getBackupDataDirectoryOf(storageType);
		return new File(dir, fileName);
	}
	
	public static File getLocalMediaFile(int storageType,String baseName) {
		final String fileName = baseName + "_media" + ".zip";
		final File dir = getBackupDataDirectoryOf(storageType);
		return new File(dir, fileName);
	}
	
	/**
	 * Prefers the app-data archive when it exists. Otherwise the media archive path is returned
	 * whether or not that file exists, so callers must still check it.
	 */
	public static File getLocalAppOrMediaFile(int storageType,String baseName){
		File f = getLocalAppFile(storageType, baseName);
		if(f.exists()){
			return f;
		}
		f = getLocalMediaFile(storageType, baseName);
		return f;
	}
	
	/**
	 * Backupディレクトリの場所（ルートディレクトリ）を返します
	 * @param storageType ストレージタイプ
	 * @return ルートディレクトリ
	 */
	public static File getRootDirectoryOf(int storageType) {
		// Types 1 and 8 use the external dir as is. Cloud types 4, 5, 7 and 14 take the first writable of
		// the external dir and the fixed external dir, or null when neither is writable. Type 6
		// uses the fixed external dir. Any other type throws IllegalArgumentException.
		File root;
		switch (storageType) {
		case 1:
		case 8:
			root = StorageHelper.getExternalDir();
			break;
		case 4:
		case 5:
		case 7:
		case 14:
			if(StorageHelper.getExternalDir() != null && StorageHelper.getExternalDir().canWrite()){
				root = StorageHelper.getExternalDir();
			}else if(StorageHelper.getFixedExternalDir() != null && StorageHelper.getFixedExternalDir().canWrite()){
				root = StorageHelper.getFixedExternalDir();
			}else{
				root = null;
			}
			break;
		case 6:
			root = StorageHelper.getFixedExternalDir();
			break;
		default:
			throw new IllegalArgumentException(String.format("invalid storage type - %d",
					storageType));
		}
		
		return root;
	}
	
	/**
	 * ストレージタイプとPATHのマップを取得します。
	 * @return
	 */
	public static final SortedMap<Integer,String> getPathsByStorageType(){
		// A TreeMap keeps types in ascending order, so firstKey is the lowest type number;
		// resolveRestoringLocation treats that entry as the standard storage.
		final TreeMap<Integer,String> map = new TreeMap<Integer,String>();
		final List<Integer> types = StorageHelper.getStorageTypes();
		for(final int type : types){
			// Types 3, 4 and 5 are left out of the map, so the one-argument getStorageTypeOf never
			// reports them.
			switch(type){
			case 3:
			case 4:
			case 5:
				continue;
			}
			// Every other type StorageHelper lists must be one that getRootDirectoryOf accepts, or
			// its IllegalArgumentException escapes from here. A type whose root resolves to null,
			// such as type 7 or 14 with no writable directory, is left out of the map.
			final File path = getRootDirectoryOf(type);
			if(path != null){
				map.put(type, path.getAbsolutePath());
			}
		}
		return Collections.unmodifiableSortedMap(map);
	}
	
	/**
	 * ファイルパスからストレージタイプを割り出します。
	 * @param path
	 * @return
	 */
	public static final Integer getStorageTypeOf(File path){
		// Builds a new storage snapshot on every call, so each lookup probes the storages again.
		return getStorageTypeOf(getPathsByStorageType(), path);
	}
	
	/**
	 * ファイルパスからストレージタイプを割り出します。
	 * @param path
	 * @return
	 */
	public static final Integer getStorageTypeOf(Map<Integer,String> storages,File path){
		// Picks the entry whose root is the longest prefix of the absolute path, so nested roots
		// resolve to the innermost one: with roots /a and /a/b, the path /a/b/c.txt gives the type
		// of /a/b. Returns null when the map is empty or no root is a prefix.
		int max = 0;
		Integer storage = null;
		for(Map.Entry<Integer,String> entry : storages.entrySet()){
			String root = entry.getValue();
			if(max < root.length() && path.getAbsolutePath().startsWith(root)){
				storage = entry.getKey();
				max = root.length();
			}
		}
		return storage;
	}
	
	/**
	 * ファイル名に拡張子があれば除去し、ベースファイル名を取得します。
	 * 
	 * @param path
	 * @return
	 */
	public static final String getBaseNameOf(File path){
		// Removes the first archive suffix the name contains, so b1_media.zip gives b1. If no
		// suffix matches, or removing it leaves nothing, the last extension is cut unless the dot
		// comes first: photo.jpg gives photo, while .nomedia and README stay as they are.
		final String[] suffixes = { "_app_data.zip", "_media.zip" };
		String fileName = path.getName();
		String baseName = null;
		for(int i=0;i < suffixes.length;i++){
			if(fileName.contains(suffixes[i])){
				baseName = fileName.replace(suffixes[i], "");
				break;
			}
		}
		if(TextUtils.isEmpty(baseName)){
			int pos = fileName.lastIndexOf('.');
			baseName = pos != -1 && pos != 0 ? fileName.substring(0,pos) : fileName;
		}
		return baseName;
	}
	
	/**
	 * When getRootDirectoryOf returns null, the File constructor treats the parent as absent and
	 * the result is the relative path jsbackup/data.
	 */
	public static File getBackupDataDirectoryOf(int storageType) {
		return new File(getRootDirectoryOf(storageType), BKDATA_PATH);
	}
	
	public static List<ApplicationInfo> getInstalledStandardApplications(
			PackageManager manager) {
		// Keeps only apps without FLAG_SYSTEM whose public source path ends in .apk, compared
		// case-insensitively, and collects them into a new list.
		List<ApplicationInfo> apps = manager
				.getInstalledApplications(PackageManager.GET_META_DATA);
		ArrayList<ApplicationInfo> targets = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo app : apps) {
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (app.publicSourceDir.toLowerCase().endsWith(".apk")) {
					targets.add(app);
				}
			}
		}
		return targets;
	}
	
	/**
	 * 指定したStringがnullでも空文字でもなければtrue.
	 * @param val
	 * @return
	 */
	public static boolean isNotNull(String val) {
		return val != null && val.length() > 0;
	}
	
	/**
	 * Inverse of toAppDataBackupName: the name contacts becomes data/contacts.csv, which
	 * appDataEntryPattern maps back to contacts.
	 */
	public static String toAppDataEntry(String backupName) {
		final StringBuilder entry = new StringBuilder();
		entry.append("data").append("/").append(backupName).append(".csv");
		return entry.toString();
	}
	
	public static String toAppDataBackupName(final String entry) {
		final Matcher m = appDataEntryPattern.matcher(entry);
		return m.matches() ? m.group(1) : null;
	}
	
	public static String toMediaEntry(String mediaTypeName, File mediaFile) {
		return toMediaEntry(mediaTypeName, mediaFile.getAbsolutePath());
	}

	/**
	 * The media path is appended right after the type name with no separator, so an absolute path
	 * supplies the slash: type image and /sdcard/a.jpg give media/image/sdcard/a.jpg.
	 */
	public static String toMediaEntry(String mediaTypeName, String mediaPath) {
		final StringBuilder entry = new StringBuilder();
		entry.append("media").append("/").append(mediaTypeName)
				.append(mediaPath);
		return entry.toString();
	}
	
	public static String toOriginalMediaPath(final String mediaTypeName,final String entry){
		// The pattern for each type is built on first use and cached. The type name is quoted, so
		// regex characters in it match literally. For type image and entry
		// media/image/sdcard/a.jpg, group 1 returns /sdcard/a.jpg; an entry that does not match
		// returns null.
		Pattern p = mediaEntryPatterns.get(mediaTypeName);
		if(p == null){
			p = Pattern.compile("^\\Qmedia/"+mediaTypeName+"\\E(.+)$");
			mediaEntryPatterns.put(mediaTypeName,p);
		}
		Matcher m = p.matcher(entry);
		return m.matches() ? m.group(1) : null;
	}

	public static String toApkEntry(String packageName) {
		return "apk/" + packageName;
	}
	
	public static String getEntryFromEntryValues(String newValue, CharSequence[] entries,CharSequence[] entryValues) {
		// entries and entryValues are parallel arrays. The display entry at the index of the first
		// value equal to newValue is returned, or null when nothing matches or there are no
		// values.
		int sz = entryValues.length;
		if (sz == 0) {
			return null;
		}
		for (int idx = 0; idx < sz; idx++) {
			String entryValue = entryValues[idx].toString();
			if (entryValue.equals(newValue)) {
				return entries[idx].toString();
			}
		}
		return null;
	}
	
	public static String getSummaryEntryPath(int dataGroupType, int dataType) {
		String fileName = null;
		// Group 64 maps data types 1 and 2 to fixed index names without the summary/ prefix, and
		// any other type in that group returns null. Group 2 uses the app-data table keyed by data
		// type, and every other group uses the media table.
		if (dataGroupType == 64) {
			if (dataType == 1) {
				return "app_index.csv";
			} else if (dataType == 2) {
				return "music_index.csv";
			}
		} else if (dataGroupType == 2) {// アプリデータ
			fileName = getSummaryFileNameForAppData(dataType);
		} else {// メディアデータ
			fileName = getSummaryFileNameForMedia(dataGroupType,dataType);
		}

		return (fileName != null) ? "summary/" + fileName : null;
	}
	
	public static String getSummaryFileNameForAppData(int dataType){
		return Constants.FILENAME_MAP_SUMMARY_APPDATA.get(dataType);
	}
	
	public static String getSummaryFileNameForMedia(int dataGroupType,int dataType){
		// The media table is keyed by group type alone; dataType has no effect on the result.
		return Constants.FILENAME_MAP_SUMMARY_MEDIA.get(dataGroupType);
	}
	
	/**
	 * 進捗ログファイルを返す
	 * @param context
	 * @return
	 */
	public static File getProgressLogFile(final Context context,final String logName) {
		// Debuggable builds with mounted external storage put progress logs under external
		// storage; every other case uses the app's private files directory. Only the file path is
		// returned, and no directories are created here.
		final boolean isDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
		if (isDebuggable && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new File(Environment.getExternalStorageDirectory(), BKTEMP_PATH + "/" + logName);
		} else {
			return new File(context.getFilesDir(), BKTEMP_PATH + "/" + logName);
		}
	}
	
	/**
	 * logcatの出力ファイルを返す(進捗ログと同じ場所の logcat.log)
	 * @param context
	 * @return
	 */
	public static File getLogcatFilePath(final Context context) {
		final File file = getProgressLogFile(context, "logcat.log");
		// The parent directory is created before returning, so callers can open the file for
		// writing directly; a failed mkdirs is not reported.
		file.getParentFile().mkdirs();
		return file;
	}
	
	public static CSVReader createCSVReader(InputStream in)
			throws IOException {
		// The BOM is filtered first, so a leading BOM does not end up in the first field.
		// Separator is comma and quote the double quote; a doubled quote is read as one, which
		// opencsv does by itself with no escape character. No lines are
		// skipped, quotes are not strict, and leading whitespace is ignored.
		return new CSVReader(new BOMFilterReader(in, "UTF-8"), ',', '\"', au.com.bytecode.opencsv.CSVParser.NULL_CHARACTER, 0, false, true);
	}
	
	/**
	 * SQLite内のバックアップ情報を削除します。
	 * @param db
	 * @param ignoreBackupId ignore backup id
	 */
	public static void deleteBackupTables(final SQLiteDatabase db,Long ignoreBackupId,Long ignorePrefBackupId){
		// A null ignoreBackupId leaves the where clause null, which deletes every row. Otherwise
		// the rows for both ids are kept. ignorePrefBackupId is only used when ignoreBackupId is
		// non-null.
		String where = null;
		if (ignoreBackupId != null) {
			where = "_id != " + ignoreBackupId +" and _id != " +ignorePrefBackupId;
		}
		db.delete("t_backup", where, null);

		where = null;
		if (ignoreBackupId != null) {
			where = "backup_id != " + ignoreBackupId +" and backup_id != " +ignorePrefBackupId;
		}
		// The detail tables key their rows by backup_id rather than _id, so the same pair of kept
		// ids is filtered with a second where clause.
		db.delete("t_backup_standard_app_data", where, null);
		db.delete("t_backup_user_app_data", where, null);
		db.delete("t_backup_user_application", where, null);
		db.delete("t_backup_audio", where, null);
		db.delete("t_backup_image", where, null);
		db.delete("t_backup_video", where, null);
		db.delete("t_backup_document", where, null);
		db.delete("t_backup_account", where, null);
	}
	
	public static boolean isMounted(File root) throws IOException{
		return StorageHelper.isMounted(root);
	}
	
	public static boolean putLog(
			final Logger logger,
			final String kind,
			final String message) {
		boolean result = true;
		// A log line is the current time in milliseconds, the kind and the message, passed through
		// Util.toCsv. A LogException is logged and turns the result to false instead of
		// propagating.
		StringBuffer sb = new StringBuffer(10);
		String[] values = new String[] {
				String.valueOf(System.currentTimeMillis()),
				String.valueOf(kind),
				message
			};

		try {
			logger.append(Util.toCsv(values, sb));
		} catch (LogException e) {
			Log.e(AppUtil.class.getSimpleName(), e.toString(), e);
			result = false;
		}

		return result;
	}
	
	/**
	 * 現在のストレージ状態から、バックアップ場所を解決します。
	 * @param backedupStorages
	 * @param backedupPath
	 * @return
	 */
	public static File resolveRestoringLocation(
			final Map<Integer,String> backedupStorages,
			final String backedupPath,
			final SortedMap<Integer,String> restoringStorages){
		Log.i(tag,String.format("resolving restore path... backedup: %s",backedupPath));
		final File backedupFile = new File(backedupPath);
		File restoring;
		// This first lookup uses a fresh snapshot of the current storages, not restoringStorages,
		// so a path already under a present root is kept as it is.
		final Integer storage = getStorageTypeOf(backedupFile);
		// null comes back only when the path matches no current storage and restoringStorages is
		// empty.
		if(storage == null){
			// 復元先を解決
			if(restoringStorages.isEmpty()){
				restoring = null;
			}else{
				final Integer backupedStorageType = getStorageTypeOf(backedupStorages, backedupFile);
				if(backupedStorageType != null){
					// 過去のストレージ状態がわかっている場合は、
					// 相対的な配置として復元を試みる
					final String relative = backedupPath.substring(backedupStorages.get(backupedStorageType).length());
					// relative is the tail of the backed-up path after its old root. With old root
					// /mnt/sdcard and path /mnt/sdcard/DCIM/a.jpg it is /DCIM/a.jpg, which is
					// placed under that type's current root, or under the lowest-numbered current
					// storage if the type is gone.
					if(restoringStorages.containsKey(backupedStorageType)){
						// 同じ場所に復元
						restoring = new File(getRootDirectoryOf(backupedStorageType), relative).getAbsoluteFile();
						Log.i(tag,String.format("equivalent(relative) - %s", restoring));
					}else{
						// 標準のストレージを使う
						final int standardType = restoringStorages.firstKey();
						restoring = new File(restoringStorages.get(standardType),relative).getAbsoluteFile();
						Log.i(tag,String.format("standard(relative) - %s", restoring));
					}
				}else{
					// 過去のストレージ状態がわからない場合は、
					// 現在の状態のパス上の位置にあるものとして処理する	
					final int standardType = restoringStorages.firstKey();
					// With no known old root, the whole backed-up path is appended to the standard
					// root, so /old/x.jpg under /storage/s becomes /storage/s/old/x.jpg.
					restoring = new File(restoringStorages.get(standardType), backedupPath).getAbsoluteFile();
					Log.i(tag,String.format("standard(absolute) - %s", restoring));
				}
			}
		}else{
			// 現在のストレージ上のパスであればそのまま使う
			restoring = new File(backedupPath);
			Log.i(tag,String.format("AS-IS - %s", backedupPath));
		}
		return restoring;
	}
	
	public static File resolveRestoringLocation(
			final Map<Integer,String> backedupStorages,
			final String backedupPath){
		// Resolves against a fresh snapshot of the current storages.
		return resolveRestoringLocation(backedupStorages, backedupPath,getPathsByStorageType());
	}

	public static boolean isJapanase(Context context) {

		// Compares only the language code with ja; the country is ignored.
		String localeString = getLocale(context);
		return localeString.equals(Locale.JAPANESE.getLanguage());

	}

	public static String getLocale(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * 端末の言語に応じた同意文ファイル名を取得する
	 * @param context
	 */
	public static String getConsentAgreementTextFileName(Context context) {
		// Probes for the localized asset by opening and closing it. If opening throws, the English
		// name is returned without checking that it exists. The consent, about and help name
		// methods below use the same probe-and-fallback steps.
		String consentAgreementFileNameFormat = "consentAgreement%s.txt";
		String localeConsentAgreementFileName = String.format(consentAgreementFileNameFormat, getLanguageText(context));
		InputStream in = null;
		try{
			in =    context.getAssets().open("consent/" + localeConsentAgreementFileName);
			in.close();
		} catch(IOException e){
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					Log.e(tag, "", e1);
				}
			}
			localeConsentAgreementFileName = String.format(consentAgreementFileNameFormat, "_en");
		}
		return localeConsentAgreementFileName;
	}

	/**
	 * 端末の言語に応じた同意文ファイル名を取得する(種別名 + 言語 + ".txt"、無ければ英語版)
	 * @param context
	 * @param type 同意文の種別 (consentEasyTransfer, optinAgreement など)
	 */
	public static String getConsentFileName(Context context, String type) {
		// type becomes the file name prefix, so type optinAgreement under a German locale first
		// tries consent/optinAgreement_de.txt.
		String fileNameFormat = type + "%s.txt";
		String localeFileName = String.format(fileNameFormat, getLanguageText(context));
		InputStream in = null;
		try{
			in =    context.getAssets().open("consent/" + localeFileName);
			in.close();
		} catch(IOException e){
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					Log.e(tag, "", e1);
				}
			}
			localeFileName = String.format(fileNameFormat, "_en");
		}
		return localeFileName;
	}

	/**
	 * 端末の言語に応じた同意文ファイル名を取得する
	 * @param context
	 */
	public static String getOptinAgreementTextFileName(Context context) {
		String optinAgreementFileNameFormat = "optinAgreement%s.txt";
		String localeOptinAgreementFileName = String.format(optinAgreementFileNameFormat, getLanguageText(context));
		InputStream in = null;
		try{
			in =    context.getAssets().open("consent/" + localeOptinAgreementFileName);
			in.close();
		} catch(IOException e){
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					Log.e(tag, "", e1);
				}
			}
			localeOptinAgreementFileName = String.format(optinAgreementFileNameFormat, "_en");
		}
		return localeOptinAgreementFileName;
	}
	
	/**
	 * 端末の言語に応じた共有サーバ利用の同意文ファイル名を取得する
	 * @param context
	 */
	public static String getHistoryServerConsentAgreementTextFileName(Context context) {
		// createInderServerConsentAgreement uses this name to load its dialog text.
		String historyServerConsentAgreementFileNameFormat = "consentAgreementHistoryServer%s.txt";
		String localeHistoryServerConsentAgreementFileName = String.format(historyServerConsentAgreementFileNameFormat, getLanguageText(context));
		InputStream in = null;
		try{
			in =    context.getAssets().open("consent/" + localeHistoryServerConsentAgreementFileName);
			in.close();
		} catch(IOException e){
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					Log.e(tag, "", e1);
				}
			}
			localeHistoryServerConsentAgreementFileName = String.format(historyServerConsentAgreementFileNameFormat, "_en");
		}
		return localeHistoryServerConsentAgreementFileName;
	}
	
	/**
	 * about.txtファイル名取得
	 * @param context
	 */
	public static String getAboutJSBackupTextFileName(Context context) {
		// Probes under about/ instead of consent/.
		String aboutFileNameFormat = "about%s.txt";
		String localeAboutFileName = String.format(aboutFileNameFormat, getLanguageText(context));
		InputStream in = null;
		try{
			in =    context.getAssets().open("about/" + localeAboutFileName);
			in.close();
		} catch(IOException e){
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					Log.e(tag, "", e1);
				}
			}
			localeAboutFileName = String.format(aboutFileNameFormat, "_en");
		}
		return localeAboutFileName;
	}
	
	/**
	 * Help ファイル名取得
	 * @param context
	 * @param helpFileType
	 * @return
	 */
	public static String getHelpFileName(Context context, int helpFileType) {
		// An unmatched helpFileType leaves the format empty, so both the localized name and the
		// fallback name come out as empty strings.
		String helpFileNameFormat = "";
		switch(helpFileType) {
		case 1:
			helpFileNameFormat = "help_app_backup%s.html";
			break;
		case 2:
			helpFileNameFormat = "help_app_restore%s.html";
			break;
		case 3:
			helpFileNameFormat = "help_filename%s.html";
			break;
		case 4:
			helpFileNameFormat = "help_password%s.html";
			break;
		case 5:
			helpFileNameFormat = "help_restore_opt%s.html";
			break;
		case 6:
			helpFileNameFormat = "help_restore_apk_opt%s.html";
			break;
		case 7:
			helpFileNameFormat = "help_storage%s.html";
			break;
		case 8:
			helpFileNameFormat = "help_top%s.html";
			break;
		case 9:
			helpFileNameFormat = "help_backup_item_selection%s.html";
			break;
		case 10:
			helpFileNameFormat = "help_glossary%s.html";
			break;
		case 11:
			helpFileNameFormat = "help_temp_account%s.html";
			break;
		case 12:
			helpFileNameFormat = "help_foma%s.html";
			break;
		case 13:
			helpFileNameFormat = "help_foma_mode%s.html";
			break;
		}

		String localeHelpFileName = String.format(helpFileNameFormat,
				getLanguageText(context));

		InputStream in = null;
		try {
			in = context.getAssets().open("help/" + localeHelpFileName);
			in.close();
		} catch (IOException e) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					Log.e(tag, "", e1);
				}
			}
			localeHelpFileName = String.format(helpFileNameFormat, "_en");
		}
		return localeHelpFileName;
	}
	
	/**
	 * Maps the locale to the suffix used in asset names. Chinese needs both language and country
	 * to match: zh with country CN gives _zh_rCN, TW gives _zh_rTW, and any other Chinese locale,
	 * like every unlisted language, gives _en.
	 */
	private static String getLanguageText(Context context) {
		Locale SPANISH = new Locale("es");
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String languageText = "";
		if (language.equals(Locale.GERMAN.getLanguage())) {
			languageText = "_de";
		} else if (language.equals(SPANISH.getLanguage())) {
			languageText = "_es";
		} else if (language.equals(Locale.FRENCH.getLanguage())) {
			languageText = "_fr";
		} else if (language.equals(Locale.JAPANESE.getLanguage())) {
			languageText = "_jp";
		} else if (language.equals(Locale.KOREAN.getLanguage())) {
			languageText = "_ko";
		} else if (language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) &&
				country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
			languageText = "_zh_rCN";
		} else if (language.equals(Locale.TRADITIONAL_CHINESE.getLanguage()) &&
				country.equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
			languageText = "_zh_rTW";
		} else {
			languageText = "_en";
		}
		return languageText;
	}

	/**
	 * Only Japanese gets its own page; every other language uses the English page, including those
	 * that getLanguageText maps.
	 */
	public static String getHelpHtmlName(Context context) {

		if (isJapanase(context)) {
			return "help_jp.html";
		} else {
			return "help_en.html";
		}
	}
	
	/**
	 * Like getTextFromAsset, but decodes with the platform default charset instead of forcing
	 * UTF-8.
	 */
	public static String getTextFromAssetFile(AssetManager assets,String assetPath){
		InputStream in = null;
		BufferedReader bis = null;
		StringBuilder sentence = new StringBuilder();
		try{
			in = assets.open(assetPath);
			bis = new BufferedReader(new InputStreamReader(in), 64);
			String readLine;
			while ((readLine = bis.readLine()) != null) {
				sentence.append(readLine + "\n");
			}
		}catch(IOException ex){
			
		}finally{
			try {
				if (bis != null)
					bis.close();
				
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		
		return sentence.toString();
	}
	
	public static List<ContentValues> getIndexAccounts(Context context){
		SQLiteDatabase internalDb =
	            BackupDbOpenHelper.getInstance("internal")
	                    .getWritableDatabase();
		return getIndexAccounts(context, internalDb);
	}
	
	public static List<ContentValues> getIndexAccounts(Context context,SQLiteDatabase internalDb){
		return getIndexAccounts0(context, internalDb,null);
	}
	
	/**
	 * Accounts of type 300 are preferred, and type 390 is tried only when there are none. When
	 * outType is given, it receives 300, 390, or null when both lookups come back empty.
	 */
	private static List<ContentValues> getIndexAccounts0(Context context,SQLiteDatabase internalDb,ThreadLocal<Integer> outType){
		ResourceHelper helper = new ResourceHelper(context);
		String accountTypeName = helper.getAccountTypeNameOf(300);
		List<ContentValues> accounts = 
				AccountStore.getAsValues(internalDb, accountTypeName);
		if(accounts.isEmpty()){
			accountTypeName = helper.getAccountTypeNameOf(390);
			accounts = AccountStore.getAsValues(internalDb, accountTypeName);
			if(outType != null){
				outType.set(accounts.isEmpty() ? null : Integer.valueOf(390));
			}
		}else{
			if(outType != null){
				outType.set(300);
			}
		}
		return accounts;
	}
	
	/**
	 * 現在利用可能なインデックスアカウントの種別を調べます。
	 * @param context
	 * @return
	 */
	public static Integer getCurrentIndexAccountType(Context context){
		// A ThreadLocal created here serves as an out parameter: getIndexAccounts0 sets it on this
		// thread and get reads it back on the same thread.
		final ThreadLocal<Integer> type = new ThreadLocal<Integer>();
		final SQLiteDatabase internalDb = BackupDbOpenHelper.getInstance(
				"internal").getWritableDatabase();
		getIndexAccounts0(context, internalDb, type);
		return type.get();
	}
	
	/**
	 * Shows the localized consent text with web and email addresses made clickable, inside a
	 * ScrollView so long text can scroll. The dialog is returned without being shown, and the OK
	 * button has no listener, so it only closes the dialog.
	 */
	public static AlertDialog createInderServerConsentAgreement(final Context context) {
		final TextView ca = new TextView(context);
		ca.setText(AppUtil.getTextFromAssetFile(context.getAssets(), "consent/"+AppUtil.getHistoryServerConsentAgreementTextFileName(context)));
		Linkify.addLinks(ca, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		
		ScrollView sv = new ScrollView(context);
		sv.addView(ca);

		return  new AlertDialog.Builder(context)
		.setTitle(R.string.title_index_server_description)
		.setView(sv)
		.setPositiveButton(android.R.string.ok, null)
		.create();
	}
	
	public static String generateDeviceId(Context context) {
		// The first call stores a random UUID under KEY_UUID; later calls return the stored value,
		// so the id stays the same until that preference file is cleared.
		SharedPreferences pref = context.getSharedPreferences(PREF_UUID, Context.MODE_PRIVATE);
		String uuid = pref.getString(KEY_UUID, null);
		if(uuid == null) {
			SharedPreferences.Editor e = pref.edit();
			uuid = UUID.randomUUID().toString();
			e.putString(KEY_UUID, uuid);
			e.commit();
		}
		return uuid;
	}
	
	/**
	 * PackageInfo.firstInstallTime をリフレクションで取得します。
	 * @param app
	 * @param pkg
	 * @return
	 */
	public static Long getAppInstalledTime(ApplicationInfo app, PackageInfo pkg) {
		// Reads the firstInstallTime field of pkg by reflection through FieldAccess and Invoker,
		// and returns null when invokeDynamic reports failure; app is not used.
		FieldAccess<Long> field = new FieldAccess<Long>("firstInstallTime");
		Invoker<Long> invoker = new Invoker<Long>(field);
		if (invoker.invokeDynamic(pkg)) {
			return invoker.result;
		} else {
			return null;
		}
	}
	
	/**
	 * Keeps the local calendar date of the instant and returns midnight of that date in UTC,
	 * dropping the time of day. An instant late in the local evening maps to UTC midnight of that
	 * local day, even if UTC has already moved to the next day.
	 */
	public static long toUtcDateMilis(long timeInMillis) {
		Calendar calDef = Calendar.getInstance();
		calDef.setTimeInMillis(timeInMillis);
		Calendar calUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calUtc.clear();

		calUtc.set(calDef.get(Calendar.YEAR), calDef.get(Calendar.MONTH),
				calDef.get(Calendar.DAY_OF_MONTH));

		return calUtc.getTimeInMillis();
	}

	/**
	 * Sets the hour to 0 and clears the smaller fields, so the calendar points to the start of its
	 * day in its own time zone.
	 */
	public static void truncateHour(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
	}
	
	/**
	 * Tokens default to an empty string, so a missing or cleared preference reads as no token.
	 */
	public static boolean hasAccessTokenDropbox(Context context) {
		String token = getAccessTokenDropbox(context);
		return !StringUtil.isEmpty(token);
	}
	
	public static boolean hasRefreshTokenGoogleDocs(Context context) {
		String token = getRefreshTokenGoogleDocs(context); 
		return !StringUtil.isEmpty(token);
	}
	
	public static boolean hasRefreshTokenSugarSync(Context context) {
		String token = getRefreshTokenSugarSync(context); 
		return !StringUtil.isEmpty(token);
	}
	
	public static String getAccessTokenDropbox(Context context) {
		return PreferenceHelper.getString(context, PREF_ACCESS_TOKEN_DROPBOX, "");
	}
	
	public static String getAccessTokenSecretDropbox(Context context) {
		return PreferenceHelper.getString(context, PREF_ACCESS_TOKEN_SECRET_DROPBOX, "");
	}
	
	public static String getUserNameDropbox(Context context) {
		return PreferenceHelper.getString(context, PREF_USER_DROPBOX, "");
	}
	
	public static void setAccessTokenDropbox(Context context, String token) {		
		PreferenceHelper.putString(context, PREF_ACCESS_TOKEN_DROPBOX, token);		
	}
	
	public static void setAccessTokenSecretDropbox(Context context, String secret) {		
		PreferenceHelper.putString(context, PREF_ACCESS_TOKEN_SECRET_DROPBOX, secret);		
	}
	
	public static void setUserNameDropbox(Context context, String userName) {		
		PreferenceHelper.putString(context, PREF_USER_DROPBOX, userName);		
	}
	
	public static String getRefreshTokenGoogleDocs(Context context) {
		return PreferenceHelper.getString(context, PREF_REFRESH_TOKEN_GOOGLE_DOCS, "");
	}
	
	public static String getUserNameGoogleDocs(Context context) {
		return PreferenceHelper.getString(context, PREF_USER_GOOGLE_DOCS, "");
	}
	public static void setRefreshTokenGoogleDocs(Context context, String token) {
		PreferenceHelper.putString(context, PREF_REFRESH_TOKEN_GOOGLE_DOCS, token);		
	}
	
	public static void setUserNameGoogleDocs(Context context, String userName) {		
		PreferenceHelper.putString(context, PREF_USER_GOOGLE_DOCS, userName);		
	}
	
	public static String getRefreshTokenSugarSync(Context context) {
		return PreferenceHelper.getString(context, PREF_REFRESH_TOKEN_SUGAR_SYNC, "");
	}
	
	public static String getUserNameSugarSync(Context context) {
		return PreferenceHelper.getString(context, PREF_USER_SUGAR_SYNC, "");
	}
	public static void setRefreshTokenSugarSync(Context context, String token) {
		PreferenceHelper.putString(context, PREF_REFRESH_TOKEN_SUGAR_SYNC, token);		
	}
	
	public static void setUserNameSugarSync(Context context, String userName) {	
		PreferenceHelper.putString(context, PREF_USER_SUGAR_SYNC, userName);		
	}
	
	public static void setDropboxLastLogin(Context context, long lastLogin) {
		PreferenceHelper.putLong(context, PREF_DROPBOX_LAST_LOGIN, lastLogin);
	}
	
	public static void setGoogleDocsLastLogin(Context context, long lastLogin) {
		PreferenceHelper.putLong(context, PREF_GOOGLE_DOCS_LAST_LOGIN, lastLogin);
	}
	
	public static void setSugarSyncLastLogin(Context context, long lastLogin) {
		PreferenceHelper.putLong(context, PREF_SUGAR_SYNC_LAST_LOGIN, lastLogin);
	}
	
	public static long getDropboxLastLogin(Context context) {
		return PreferenceHelper.getLong(context, PREF_DROPBOX_LAST_LOGIN, -1L);
	}
	
	public static long getGoogleDocsLastLogin(Context context) {
		return PreferenceHelper.getLong(context, PREF_GOOGLE_DOCS_LAST_LOGIN, -1L);
	}
	
	public static long getSugarSyncLastLogin(Context context) {
		return PreferenceHelper.getLong(context, PREF_SUGAR_SYNC_LAST_LOGIN, -1L);
	}
        
	/**
	 * Only types 4, 5 and 7 count as online here; type 14, which getRootDirectoryOf groups with
	 * them, does not.
	 */
	public static boolean isOnlineStorageType(int storageType) {
		
		return storageType == 4 
		|| storageType == 5 
		|| storageType == 7;
	}
	
	public static int getFomaDetectState(Context context){
	    return PreferenceHelper.getInt(context, PREF_FOMA_DATA_STATUS, 1);
	}
	
	public static void setFomaDetectState(Context context, int fomaDetectState){
        PreferenceHelper.putInt(context, PREF_FOMA_DATA_STATUS, fomaDetectState);
    }
	
	/**
	 * Formats with the default locale and time zone; an invalid pattern makes SimpleDateFormat
	 * throw IllegalArgumentException.
	 */
	static public String formatDateMils(long mils, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = new Date();
		date.setTime(mils);
		return sdf.format(date);
	}
	
	/**
	 * 現在のスケジュール実行のストレージ保存場所に対してのメディアファイル対するバックアップ可否を返す
	 * @param context
	 * @return
	 *  true = バックアップ可能
	 *  false = バックアップ不可能
	 */
	public static boolean isMediaUploadDownloadEnable(Context context, int storageType){
		// オンラインストレージ場合：wifi接続でのみバックアップ可を返す
		if(AppUtil.isOnlineStorageType(storageType)){
			// For online types, the result depends on the Wi-Fi connection at the moment of the
			// call; any other storage type is always allowed.
			if(Util.isConnectedToWifi(context)){
				return true;
			}
		}else{
			// それ以外
			return true;
		}

		return false;
	}


	/**
	 * The crypt key is kept in the default preferences; an empty value counts as absent.
	 */
	private static boolean hasCryptKey(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String key = pref.getString(PREF_SCHEDULE_PASSWORD_CRYPT_KEY, "");
		return !StringUtil.isEmpty(key);
	}
	
	/**
	 * The key string is the device's ANDROID_ID followed by a random UUID, so each newly generated
	 * key differs even on the same device. Replacing the key means a password stored under the old
	 * key no longer decrypts correctly.
	 */
	private static void generateCryptKey(Context context) {
		String androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		String uuid = UUID.randomUUID().toString();
		String key = androidID + uuid;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PREF_SCHEDULE_PASSWORD_CRYPT_KEY, key).commit();
	}
	
	private static String getCtyptKey(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(PREF_SCHEDULE_PASSWORD_CRYPT_KEY, "");
	}
	
	/**
	 * The key is created first if it is missing, so encryption always has one, and the ciphertext
	 * is stored as Base64 text. Any failure is logged and rethrown as a RuntimeException, leaving
	 * the old stored value in place.
	 */
	public static void putSchedulePassword(Context context, String password) {
		if (!hasCryptKey(context)) {
			generateCryptKey(context);
		}
		try {
			byte[] enctyptByte = encrypt(getCtyptKey(context), password, new String(IV_BYTES));
			String base64Encoded = Base64.encodeBytes(enctyptByte);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			pref.edit().putString(PREF_SCHEDULE_PASSWORD, base64Encoded).commit();
		} catch (Exception e) {
			Log.e(tag, "", e);
			throw new RuntimeException(e);
		}
	}
	
	public static String getSchedulePassword(Context context) {
		if (!hasCryptKey(context)) {
			generateCryptKey(context);
		}
		String s;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing or empty entry yields an empty password without decrypting, which is also
			// the state clearSchedulePassword leaves behind.
			if (!pref.contains(PREF_SCHEDULE_PASSWORD) || StringUtil.isEmpty(pref.getString(PREF_SCHEDULE_PASSWORD, ""))) {
				s = "";
			} else {
				String base64Encoded = pref.getString(PREF_SCHEDULE_PASSWORD, "");
				// Decryption needs the same key string and IV string that putSchedulePassword
				// used. Any failure is logged and rethrown as a RuntimeException.
				s = decrypt(getCtyptKey(context), Base64.decode(base64Encoded), new String(IV_BYTES));
			}
		} catch (Exception e) {
			Log.e(tag, "", e);
			throw new RuntimeException(e);
		}
		return s;
	}
	
	/**
	 * Stores an empty string instead of removing the entry, and leaves the crypt key in place.
	 */
	public static void clearSchedulePassword(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PREF_SCHEDULE_PASSWORD, "").commit();
	}
	
	public static byte[] encrypt(String keyString, String text, String ivString) throws IllegalBlockSizeException,
	InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		// Key and IV bytes come from the strings in the platform default charset and are fitted by
		// resizeBytesArray to 32 and 16 bytes. This gives AES with a 256-bit key in CBC mode with
		// PKCS5 padding. The plaintext is encoded in the same default charset.
		byte[] key = resizeBytesArray(keyString.getBytes(), 32); // 256bit
		byte[] iv = resizeBytesArray(ivString.getBytes(), 16);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec sksSpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, sksSpec, ivSpec);
		return cipher.doFinal(text.getBytes());
	}

	public static String decrypt(String keyString, byte[] base64DecodedEncrypted, String ivString) throws IllegalBlockSizeException,
	InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		// Mirrors encrypt step for step; the key string, IV string and charset must match the ones
		// used to encrypt, or doFinal throws or returns wrong text.
		byte[] key = resizeBytesArray(keyString.getBytes(), 32); // 256bit
		byte[] iv = resizeBytesArray(ivString.getBytes(), 16);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec sksSpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, sksSpec, ivSpec);
		byte[] decrypted = cipher.doFinal(base64DecodedEncrypted);
		return new String(decrypted);
	}
	
	/**
	 * Inputs of up to newSize bytes are copied and zero-padded at the end, so a 10-byte key gives
	 * its 10 bytes followed by 22 zeros. Longer inputs are folded by XOR: with newSize 32, a
	 * 40-byte input places bytes 0 to 31 directly and then XORs bytes 32 to 39 into positions 0 to
	 * 7.
	 */
	static public byte[] resizeBytesArray(byte[] bytes, int newSize) {
		byte[] newBytes = new byte[newSize];
		if (bytes.length <= newSize) {
			for (int i = 0; i < bytes.length; i++) {
				newBytes[i] = bytes[i];
			}
			return newBytes;
		}

		int pos = 0;
		for (int i = 0; i < bytes.length; i++) {
			newBytes[pos++] ^= bytes[i];
			if (pos >= newBytes.length) {
				pos = 0;
			}
		}

		return newBytes;
	}
	
	/**
	 * Reads a string from the default preferences, or an empty string when the key is absent; a
	 * non-string value under the key makes getString throw ClassCastException.
	 */
	public static String getPreferenceValue(final Context context,final String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, "");
	}
	
	public static void setPreferenceValue(final Context context,final String key,final String value) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
	}
	
	public static Integer getSpModeMailVersionCode(Context context){
		
		// Returns the version code of the named package, or null when that package is not
		// installed.
		PackageManager packageManager = context.getPackageManager();
		Integer versionCode = null;
		PackageInfo pac = null;
		try {
			pac = packageManager.getPackageInfo("jp.co.ixvano.carriermail", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return versionCode;
		}
		versionCode = pac.versionCode;
		return versionCode;
	}

	/**
	 * ビューワ（JSBV）がインストールされているか。パッケージ名 jp.co.milarix.jsbv で調べる。
	 */
	public static boolean isInstalledJSBV(Context context) {
		try {
			context.getPackageManager().getPackageInfo("jp.co.milarix.jsbv", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
