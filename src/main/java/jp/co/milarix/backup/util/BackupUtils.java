/*
 * Static helpers for a backup app: they map numeric storage types to directories and turn
 * backed-up paths into restore paths, build and parse archive entry names, read assets and CSV
 * input, keep values in the default SharedPreferences encrypted with AES, and post notifications.
 * On the storage side, getStorageDir picks a directory per type, listStorageDirs builds sorted
 * type-to-path tables, matchStorageType picks the longest matching prefix, and resolveRestorePath
 * combines these with withinDir so a result never leaves its base directory. On the encryption
 * side, getEncryptionKey lazily creates and stores a key string, encryptAes and decryptAes shape
 * it with padOrFoldKey, and BlobEncoder turns the bytes into a storable string. PATTERN_CACHE is
 * the only mutable static state. Many preference writers commit synchronously and throw
 * PreferenceCommitFailedException when the commit reports failure.
 */
package jp.co.milarix.backup.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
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

import au.com.bytecode.opencsv.CSVReader;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogWriter;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.common.BlobEncoder;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.common.StorageUtils;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.io.BOMFilterReader;

public class BackupUtils {
	
	/**
	 * Log tag shared by the restore, help and encryption helpers; writeLog logs under the class's
	 * simple name instead.
	 */
	private static final String TAG = "b";

	/**
	 * ゼロベクトル
	 */
	public static final byte[] ZERO_IV = new byte[]{
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0	
	};
	
	/**
	 * Relative directory for saved APKs, joined with the platform separator, so it reads
	 * jsbackup/apk on Android.
	 */
	public static final String BACKUP_APK_PATH = "jsbackup" + File.separator + "apk";
	
	/**
	 * CSVファイルのエントリ名パターン。
	 * 
	 */
	static final Pattern CSV_PATTERN = Pattern.compile("^data/(.+)\\.csv$");
	
	/**
	 * Filled lazily by extractMediaName, one compiled pattern per sourceName. It is a plain
	 * HashMap with no locking, so it must only be used from one thread at a time.
	 */
	private static final Map<String,Pattern> PATTERN_CACHE = new HashMap<String,Pattern>();

    /**
     * ファイルサイズを整形します。
     * 
     * 単位は基数2で計算します。
     * 
     * @param size
     * @return
     */
    public static String formatFileSize(long size) {
        // Prefixes are indexed by how many times the size was divided by 1024.
        String[] unit = new String[]{"","K","M","G","T","P","E","Z","Y"};
        double sizeDouble = size;
        double base = 1024;
        int nUnits = 0;
        
        // Example: 1536 is divided once to 1.5, giving "1.5KB"; 1023 never enters the loop and
        // gives "1023B"; negative sizes also skip the loop and print as plain bytes.
        while (sizeDouble >= base) {
            sizeDouble /= base;
            nUnits++;
        }
        // At most two decimals and no grouping separators, so 1048576 prints as "1MB" and 1126 as
        // "1.1KB".
        DecimalFormat df = new DecimalFormat("###0.##");
        df.format(sizeDouble);
        // The largest long is about 8 E-units, so nUnits reaches at most 6 and the dash is never
        // chosen for a long input.
        return String.format("%s%sB",
                df.format(sizeDouble),
                nUnits >= unit.length ? "-" : unit[nUnits]);
    }
    
	/**
	 * アセットのテキストファイルを読み込みます。
	 * 
	 * @param assets アセットマネージャ
	 * @param filename ファイル名
	 * @return ファイルの内容
	 */
	public static String readAssetText(final AssetManager assets, final String filename) {
		final StringBuilder result = new StringBuilder();
		InputStream stream = null;
		BufferedReader reader = null;
		
		try {
			stream = assets.open(filename);
			// Decodes as UTF-8 whatever the platform charset is; 64 is only the buffer size in
			// characters.
			reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 64);
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips each line ending and "\n" is put back, so CRLF files come out
				// with LF and a final newline is added even when the asset has none.
				result.append(line + "\n");
			}
		} catch (final IOException e) {
			// IGNORE
		} finally {
			try {
				// The reader is closed first; the stream is closed separately so it is still
				// released when the reader was never created because wrapping failed.
				if (reader != null) {
					reader.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (final Exception e) {
				// IGNORE
			}
		}
		return result.toString();
	}
	
	/**
	 * アプリデータZIPファイルを返します。
	 * @param storageType
	 * @param backupName
	 * @return
	 */
	public static File getAppDataZipFile(int storageType, String backupName) {
		// For backup name N the file is jsbackup/data/N_app_data.zip under the storage directory;
		// getBackupName strips this suffix again.
		final String filename = backupName + "_app_data.zip";
		final File dir = getJsbackupDataDir(storageType);
		return new File(dir, filename);
	}
	
	/**
	 * メディアデータZIPファイルを返します。
	 * @param storageType
	 * @param backupName
	 * @return
	 */
	public static File getMediaZipFile(int storageType, String backupName) {
		// Same layout as the app-data archive but with the _media.zip suffix, which getBackupName
		// also recognises.
		final String filename = backupName + "_media.zip";
		final File dir = getJsbackupDataDir(storageType);
		return new File(dir, filename);
	}
	
	/**
	 * ストレージディレクトリを取得します。
	 * @param storageType ストレージタイプ
	 * @return ストレージディレクトリ
	 */
	public static File getStorageDir(final int storageType) {
	    switch (storageType) {
	    // These types return the SD card directory as reported, without a writability check.
	    case 1:
	    case 8:
	    case 11:
	        return SdCardStorage.getSdCardDir();
	    case 6:
	        return  SdCardStorage.getPrimaryStorageDir();
	    case 4:
	    case 5:
	    case 7:
	    case 10:
	    case 12:
	    case 14:
	        // This group prefers a writable SD card, then a writable primary storage, and
	        // otherwise returns null; each getter is called again rather than cached, so the
	        // answer reflects the state at call time.
	        if (SdCardStorage.getSdCardDir() != null && SdCardStorage.getSdCardDir().canWrite()) {
	            return SdCardStorage.getSdCardDir();
	        } else if (SdCardStorage.getPrimaryStorageDir() != null && SdCardStorage.getPrimaryStorageDir().canWrite()) {
	            return SdCardStorage.getPrimaryStorageDir();
	        } else {
	            return null;
	        }
	    // Any other number throws, for example 2, 3, 9 or 13; every type reported by
	    // SdCardStorage.getStorageTypes that listStorageDirs does not skip must appear in this
	    // switch or the listing throws.
	    default:
	        throw new IllegalArgumentException(String.format("invalid storage type - %d", storageType));
	    }
	}
	
	/**
	 * ストレージタイプとディレクトリの対応テーブルを取得します。
	 * 除外されるストレージ、存在しないストレージは結果テーブルに含まれません。
	 * 
	 * @param canonical 簡約パスにするかどうか
	 * @return ストレージタイプとディレクトリの対応テーブル
	 */
	private static SortedMap<Integer,String> listStorageDirs(final boolean canonical) {
		// A TreeMap keeps keys in ascending type order; resolveRestorePath relies on this when it
		// falls back to firstKey.
		final SortedMap<Integer,String> result = new TreeMap<Integer, String>();
		for (int storageType : SdCardStorage.getStorageTypes()) {
			switch (storageType) {
			// These types are left out of the table; type 3 also has no case in getStorageDir, so
			// skipping it here is what keeps the listing from throwing.
			case 3:
			case 4:
			case 5:
			case 7:
			case 10:
				continue;
			}
			final File dir = getStorageDir(storageType);
			if (dir != null) {
    			try {
    				// Canonical mode resolves symbolic links and dot segments; if that fails the
    				// plain absolute path is stored, so the storage is still listed.
    				result.put(storageType, (canonical ? dir.getCanonicalFile() : dir).getAbsolutePath());
    			} catch (final Exception e) {
    				result.put(storageType, dir.getAbsolutePath());
    			}
			}
		}
		// The unmodifiable view stops callers from changing a table that other lookups may share.
		return Collections.unmodifiableSortedMap(result);
	}
	
	/**
	 * ストレージタイプとディレクトリの対応テーブルを取得します。
	 * 除外されるストレージ、存在しないストレージは結果テーブルに含まれません。
	 * 
	 * @return ストレージタイプとディレクトリの対応テーブル
	 */
	public static SortedMap<Integer,String> getStorageDirs() {
		return listStorageDirs(false);
	}
	
	/**
	 * ストレージタイプとディレクトリの対応テーブル(簡約パス)を取得します。
	 * 除外されるストレージ、存在しないストレージは結果テーブルに含まれません。
	 * 
	 * @return ストレージタイプとディレクトリの対応テーブル(簡約パス)
	 */
	public static SortedMap<Integer,String> getCanonicalStorageDirs() {
		return listStorageDirs(true);
	}
	
	/**
	 * 指定されたパスのストレージタイプを取得します。
	 * 
	 * 複数該当する場合は最も長いディレクトリに対応するものを返します。
	 * 
	 * @param file
	 * @return ストレージタイプ or null
	 */
	public static Integer findStorageType(final File file) {
		// Compares against the non-canonical table, so a file matches only when its absolute path
		// text starts with the listed directory.
		return matchStorageType(getStorageDirs(), file);
	}
	
	/**
	 * ストレージタイプを対応ディレクトリから特定します。
	 * 
	 * @param storageDirs ストレージタイプとディレクトリの対応テーブル
	 * @param file
	 * @return ストレージタイプ or null
	 */
	public static Integer matchStorageType(final Map<Integer,String> storageDirs, final File file) {
		// Longest-prefix match: with {1:"/storage/sd1", 6:"/storage"} and file /storage/sd1/a both
		// prefixes match and type 1 wins because its directory is longer. An empty map or no match
		// gives null.
		Integer found = null;
		int foundLength = 0;
		for (Map.Entry<Integer, String> entry : storageDirs.entrySet()) {
			final String dir = entry.getValue();
			// Only a strictly longer directory can replace the current match, so on equal lengths
			// the earlier entry in iteration order is kept.
			if (foundLength < dir.length()) {
				// A plain string prefix test on the absolute path, not a comparison of path
				// components.
				if (file.getAbsolutePath().startsWith(dir)) {
					found = entry.getKey();
					foundLength = dir.length();
				}
			}
		}
		return found;
	}
	
	/**
	 * バックアップファイル名からバックアップ名を取得します。
	 * 
	 * @param file バックアップファイルもしくは
	 *            BackupEntry#entryPath (e.g. [2013-01-01-00-00-00_media.zip])
	 *            
	 * @return バックアップ名 (e.g. [2013-10-10-14-37-33])
	 */
	public static String getBackupName(File file) {
		// Suffixes are tried in order and the first one found wins.
		final String[] SUFFIXES = new String[]{
			"_app_data.zip",
			"_media.zip",		
		};
		String filename = file.getName();
		String found = null;
		for (final String suffix : SUFFIXES) {
			// contains is used rather than endsWith, and replace removes every occurrence, so
			// "N_media.zip" gives "N".
			if (filename.contains(suffix)) {
				found = filename.replace(suffix, "");
				break;
			}
		}
		// With no suffix, or when the suffix was the whole name and nothing is left, the extension
		// is dropped: "N.zip" gives "N", ".hidden" stays unchanged because the dot is at index 0,
		// and "_media.zip" alone gives "_media".
		if (TextUtils.isEmpty(found)) {
			final int ext = filename.lastIndexOf('.');
			if (ext != -1 && ext != 0) {
				filename = filename.substring(0,ext);
			}
		} else {
			filename = found;
		}
		return filename;
	}
	
	/**
	 * 指定されたストレージタイプのデータディレクトリを取得します。
	 * 
	 * @param storageType ストレージタイプ
	 * @return データディレクトリ
	 */
	public static File getJsbackupDataDir(int storageType) {
		// When getStorageDir returns null, new File(null, child) acts like new File(child), so the
		// result is the relative path jsbackup/data; invalid types throw from getStorageDir.
		return new File(getStorageDir(storageType), "jsbackup/data");
	}
	
	/**
	 * 外部ストレージがあるかどうかを判定します。
	 * @return
	 */
	public static boolean hasExternalStorage() {
		// Only checks that a primary storage directory is reported, not that it is mounted or
		// writable.
		return SdCardStorage.getPrimaryStorageDir() != null;
	}
	
	/**
	 * アプリケーションリストを取得します。
	 * 
	 * @return インストールされたアプリケーションインフォメーションリスト
	 */
	public static List<ApplicationInfo> getInstalledApks(final PackageManager pm) {
		// インストール済みのパッケージ一覧を取得
		final List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		// アプリ一覧画面表示用リスト
		final List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		// システムアプリか、apk以外の項目はリストから外す
		for (ApplicationInfo info : applications) {
			// Keeps only packages without FLAG_SYSTEM.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				final String apkPath = info.publicSourceDir;
				// Lower-cased with Locale.US so ".APK" also matches and locale-specific case rules
				// cannot change the test.
				if (apkPath.toLowerCase(Locale.US).endsWith(".apk")) {
					list.add(info);
				}
			}
		}
		return list;
	}
	
	public static boolean isNotEmpty(final String target) {
		// null and "" are empty; whitespace-only strings count as non-empty.
		return target != null && target.length() > 0;
	}

	/**
	 * ファイル名からCSVエントリ名を作成します。
	 * 
	 * 
	 * @param sourceName
	 *            ソースファイル名 (e.g. csv)
	 *            
	 * @return エントリ名 (e.g. data/csv.csv)
	 */
	public static String getCsvPath(String sourceName) {
		// The result matches CSV_PATTERN, whose group 1 gives back sourceName.
		return "data/" + sourceName + ".csv";
	}
	
	/**
	 * 外部ファイルパスからバックアップ用エントリ名を作成します。
	 * 
	 * @param sourceName
	 *            ソースファイル名 (e.g. image)
	 * @param file
	 *            ファイルパス
	 *            
	 * @return エントリ名 (e.g. media/image/dcim/hoge.jpg)
	 */
	public static String getMediaPath(final String sourceName, final File file) {
		// Absolute paths start with a separator, so sourceName "image" and /sdcard/dcim/a.jpg give
		// "media/image/sdcard/dcim/a.jpg".
		return getMediaPath(sourceName, file.getAbsolutePath());
	}
	
	/**
	 * 外部ファイルパスからバックアップ用エントリ名を作成します。
	 * 
	 * @param sourceName
	 *            ソースファイル名 (e.g. image)
	 * @param path
	 *            ファイルパス
	 *            
	 * @return エントリ名 (e.g. media/image/dcim/hoge.jpg)
	 */
	public static String getMediaPath(final String sourceName, final String path) {
		// No separator is added between sourceName and path, so path must begin with "/" for
		// sourceName to stay a separate segment.
		return "media/" + sourceName + path;
	}

	/**
	 * メディアファイルのエントリ名から外部ファイルパスを抽出します。
	 * 
	 * @param sourceName
	 *            ソースファイル名 (e.g. image)
	 * @param path
	 *            エントリ名 (e.g. media/image/dcim/hoge.jpg)
	 *            
	 * @return ファイルパス (e.g. dcim/hoge.jpg), 対象のエントリ名でない場合、null
	 */
	public static String extractMediaName(final String sourceName, final String path) {
		// Patterns are compiled once per sourceName and reused through PATTERN_CACHE.
		Pattern mediaPattern = PATTERN_CACHE.get(sourceName);
		if (mediaPattern == null) {
			// \Q...\E makes regex characters in sourceName literal; (.+) requires at least one
			// character after the prefix, so "media/image" alone gives null.
			mediaPattern = Pattern.compile("^\\Qmedia/" + sourceName + "\\E(.+)$");
			PATTERN_CACHE.put(sourceName, mediaPattern);
		}
		final Matcher matcher = mediaPattern.matcher(path);
		// For "media/image/dcim/a.jpg" group 1 is "/dcim/a.jpg", leading slash included, which is
		// the inverse of getMediaPath. The prefix is not segment-aware: sourceName "image" also
		// matches "media/images/x" and yields "s/x".
		if (matcher.matches()) {
			return matcher.group(1);
		} else {
			return null;
		}
	}
	
	/**
	 * アプリバージョンコードからバックアップ用エントリ名を作成します。
	 * 
	 * @param version
	 *            アプリバージョンコード
	 *            
	 * @return エントリ名 (e.g. apk/1234)
	 */
	public static String getApkPath(String version) {
		// The version string is used verbatim, with no check or escaping.
		return "apk/" + version ;
	}
	
	/**
	 * 指定された名前の一時ファイルを取得します。
	 * 
	 * <p>デバッグ可能なアプリで外部ストレージがマウントされている場合は
	 * 外部ストレージ上のアプリ用領域に作成されます。<p>
	 *
	 * <p>それ以外の場合は内部ストレージに作成されます。</p>
	 * 
	 * @param context コンテキスト
	 * @param filename ファイル名
	 * @return 一時ファイル
	 */
	public static File getTempFile(final Context context, final String filename) {
		// Both conditions are needed: debuggable builds with mounted external storage use it, all
		// others use internal storage.
		if (((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)
			&& "mounted".equals(Environment.getExternalStorageState())){
			// The parent of the app's external files directory is used, so temp files sit beside
			// files/ rather than inside it. Neither branch creates the directories.
			return new File(context.getExternalFilesDir(null).getParent(), "jsbackup/temp/" + filename);
		} else {
			return new File(context.getFilesDir(), "jsbackup/temp/" + filename);
		}
	}
	
	public static CSVReader createCsvReader(final InputStream in)
	        throws IOException {
	    // Separator ',', quote '"'; a doubled quote inside a field is literal, which opencsv reads
	    // by itself when it has no escape character (it refuses one equal to the quote). No
	    // lines are skipped, strict quotes are off, and leading whitespace is ignored.
	    return new CSVReader(new BOMFilterReader(in, "UTF-8"), ',', '"', au.com.bytecode.opencsv.CSVParser.NULL_CHARACTER,
	            0, false, true);
	}
	
	public static boolean writeLog(final LogWriter logWriter, final String operation, final String message) {
		try {
			// The record has three fields: the current time in milliseconds, the operation
			// (String.valueOf turns null into "null") and the message, joined by
			// ContextUtils.joinQuoted.
			logWriter.write(ContextUtils.joinQuoted(
					new String[]{
							String.valueOf(System.currentTimeMillis()),
							String.valueOf(operation),
							message
					},
				new StringBuffer(10)));
			// Only LogException is turned into false; other runtime exceptions from the writer
			// still reach the caller.
			return true;
		} catch (final LogException e) {
			Log.e(BackupUtils.class.getSimpleName(), e.toString(), e);
			return false;
		}
	}

    /**
     * バックアップファイルから該当する現在のパスを取得します。
     * パスは特に存在しないかもしれません。
     *
     * Android 4.4以降では、復元時のパスは下記の通りとなります。<br>
     * - 外部ストレージ配下にあったファイルはそのままのパス<br>
     * - その他は外部ストレージの jsbackup/restored/ 配下
     *
     * Android 4.3以前では、バックアップ時のストレージに対応するパスを返します。
     *
     * @param storages
     * @param backedUpPath
     * @return
     */
    public static File resolveRestorePath(final Map<Integer,String> storages, final String backedUpPath, final SortedMap<Integer,String> customStorages) {

        // Android 4.4 以降では外部ストレージのルートにアクセスする方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KITKAT and later, nothing is restored when the primary external storage is
            // removable.
            if (StorageUtils.isStorageRemovable()){
                // 外部ストレージは復元対象外
                return null;
            } else {
                String extRootPath;
                File extRoot = Environment.getExternalStorageDirectory();
                if (extRoot != null) {
                    // バックアップファイルが外部ストレージだったかどうか
                    if (backedUpPath.startsWith(extRoot.getAbsolutePath())) {
                        // 外部ストレージだった場合
                        return withinDir(extRoot, new File(backedUpPath));
                    } else {
                        // 外部ストレージ以外の場合
                        try {
                            // Other paths go below jsbackup/restored on the canonical external
                            // root; if the canonical path cannot be read, nothing is restored.
                            extRootPath = extRoot.getCanonicalPath() + "/jsbackup/restored";
                        } catch (IOException e) {
                            return null;
                        }
                        // File(String, String) appends the child even when it is absolute, so
                        // "/data/x" becomes ".../jsbackup/restored/data/x"; withinDir then rejects
                        // any result that ".." segments move outside that folder.
                        final File result = new File(extRootPath, backedUpPath).getAbsoluteFile();
                        return withinDir(new File(extRootPath), result);
                    }
                }
            }
        } else {
            // Android 4.3以前における挙動
            Log.i(TAG, String.format("resolving restore path... backedup: %s", backedUpPath));
            // 既にストレージとして有効である場合
            final File file = new File(backedUpPath);
            // Before KITKAT, a path that already lies in one of the currently chosen storages is
            // kept as it is.
            final Integer customStorageType = matchStorageType(customStorages, file);
            if (customStorageType != null) {
                Log.i(TAG, String.format("AS-IS - %s", backedUpPath));
                return withinDir(new File(customStorages.get(customStorageType)), new File(backedUpPath));
            }

            // This check also guards the firstKey calls below, which would throw
            // NoSuchElementException on an empty map.
            if (customStorages.isEmpty()) {
                return null;
            }

            // 有効である場合、復元対象のストレージ
            final Integer storageType = matchStorageType(storages, file);
            if (storageType != null) {
                // The part after the matched directory text: with storages {1:"/mnt/sd"} and
                // "/mnt/sd/DCIM/a.jpg" it is "/DCIM/a.jpg".
                final String relativePath = backedUpPath.substring(storages.get(storageType).length());
                // When the same type is chosen now, the relative part is placed under that type's
                // current directory, which may differ from the path text recorded at backup time.
                if (customStorages.containsKey(storageType)) {
                    final File storageDir = getStorageDir(storageType);
                    final File result = new File(storageDir, relativePath).getAbsoluteFile();
                    Log.i(TAG, String.format("equivalent(relative) - %s", result));
                    return withinDir(storageDir, result);
                } else {
                    // Otherwise the lowest-numbered chosen storage receives the file.
                    final int firstStorageType = customStorages.firstKey();
                    final File result = new File(customStorages.get(firstStorageType), relativePath).getAbsoluteFile();
                    Log.i(TAG, String.format("standard(relative) - %s", result));
                    return withinDir(new File(customStorages.get(firstStorageType)), result);
                }
            } else {
                // A path from no known storage is appended whole under the lowest-numbered chosen
                // storage.
                final int firstStorageType = customStorages.firstKey();
                final File result = new File(customStorages.get(firstStorageType), backedUpPath).getAbsoluteFile();
                Log.i(TAG, String.format("standard(absolute) - %s", result));
                return withinDir(new File(customStorages.get(firstStorageType)), result);
            }
        }
        // Reached on KITKAT and later when the external storage directory is null.
        return null;
    }

    /**
     * 指定されたファイルがディレクトリ配下にある場合はそのファイルを、それ以外は null を返します。
     */
    private static File withinDir(final File baseDir, final File target) {
        // A null base rejects the target, which happens when getStorageDir found no writable
        // directory.
        if (baseDir == null) {
            return null;
        }
        try {
            // Both sides are canonicalised, so ".." segments and symbolic links are resolved
            // before the comparison.
            final String basePath = baseDir.getCanonicalPath();
            final String targetPath = target.getCanonicalPath();
            // Adding the separator keeps "/a/bc" from passing as inside "/a/b"; the original
            // target, not its canonical form, is returned.
            if (targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator)) {
                return target;
            }
        } catch (IOException e) {
            // A path that cannot be canonicalised is logged and rejected.
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * ユーザーマニュアルファイル名を取得します。
     *
     * @param context Context
     * @param helpType ヘルプのタイプ
     * @return String ヘルプファイル名
     */
    public static String getHelpFileName(final Context context, final int helpType) {
        // An unknown helpType leaves the template empty, so both the localized and the fallback
        // result are "".
        String filepath = "";
        switch (helpType) {
            case 1:
                filepath = "help_app_backup%s.html";
                break;
            case 2:
                filepath = "help_app_restore%s.html";
                break;
            case 3:
                filepath = "help_restore_apk_opt%s.html";
                break;
            case 4:
                filepath = "help_glossary%s.html";
                break;
            case 5:
                filepath = "help_js3_menu%s.html";
                break;
            case 6:
                filepath = "help_restore_method%s.html";
                break;
            case 7:
                filepath = "help_restore_system%s.html";
                break;
        }
        // Example: suffix "_de" with type 1 gives "help_app_backup_de.html".
        final String suffix = getLanguageSuffix(context);
        final String localizedPath = String.format(filepath, suffix);
        // 該当の言語のファイルが存在しない場合は、英語版を取得する
        InputStream instr = null;
        try {
            // The asset is opened only to test that it exists and is closed at once.
            instr = context.getAssets().open("help/" + localizedPath);
            instr.close();
            return localizedPath;
        } catch (IOException e) {
            if (instr != null) {
                try {
                    instr.close();
                } catch (IOException e1) {
                    Log.e(TAG, "", e1);
                }
            }
            // The English name is returned without checking that the asset exists.
            return String.format(filepath, "_en");
        }
    }

    /**
     * デバイスの言語設定に対応する言語サフィックスを返します。
     *
     * @param context Context
     * @return String サフィックス
     */
    private static String getLanguageSuffix(final Context context) {
        // スペイン語
        final Locale es = new Locale("es");
        final Configuration configuration = context.getResources().getConfiguration();
        // Only language and country are compared, so script and variant are ignored.
        final String language = configuration.locale.getLanguage();
        final String country = configuration.locale.getCountry();
        String lang = "";
        // Suffixes must match the asset file names; Japanese maps to "_jp", and Chinese needs the
        // exact country as well, so Chinese with any other country falls back to "_en".
        if (language.equals(Locale.GERMAN.getLanguage())) {
            // ドイツ語
            lang = "_de";
        } else if (language.equals(es.getLanguage())) {
            // スペイン語
            lang = "_es";
        } else if (language.equals(Locale.FRENCH.getLanguage())) {
            // フランス語
            lang = "_fr";
        } else if (language.equals(Locale.JAPANESE.getLanguage())) {
            // 日本語
            lang = "_jp";
        } else if (language.equals(Locale.KOREAN.getLanguage())) {
            // 韓国語
            lang = "_ko";
        } else if (language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())
                && country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            // 簡体字中国語
            lang = "_zh_rCN";
        } else if (language.equals(Locale.TRADITIONAL_CHINESE.getLanguage())
                && country.equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
            // 繁体字中国語
            lang = "_zh_rTW";
        } else {
            // その他
            // 英語
            lang = "_en";
        }
        return lang;
    }
    public static String getOrCreateUuid(Context context) {
        final String KEY = "uuid";
        // A dedicated preferences file in mode 0 (private), separate from the default preferences,
        // so resetPrefsOnCloudChange does not touch it.
        SharedPreferences prefs = context.getSharedPreferences("uuid.dat", 0);
        String uid = prefs.getString(KEY, null);
        // The first call generates a random UUID and commits it synchronously; later calls return
        // the stored value.
        if (uid == null) {
            SharedPreferences.Editor editor = prefs.edit();
            uid = UUID.randomUUID().toString();
            editor.putString(KEY, uid);
            if (!editor.commit()) {
                throw new PreferenceCommitFailedException();
            }
        }
        return uid;
    }

    public static String getBoxDeviceId(Context context) {
        // Returns "" when the key is absent or empty, otherwise the value decrypted with the
        // per-install key.
        return getEncryptedPref(context, "PREF_MULTI_CLOUD_ENCRYPTED_DATA_SAVE_BOX_DEVICE_ID");
    }
    public static void setBoxDeviceId(Context context, String deviceId) {
        putEncryptedPref(context, "PREF_MULTI_CLOUD_ENCRYPTED_DATA_SAVE_BOX_DEVICE_ID", deviceId);
    }
    public static void clearBoxDeviceId(Context context) {
        // Removes the entry; the commit result is ignored, unlike the setter, which throws on
        // failure.
        ContextUtils.getDefaultPrefs(context).edit().remove("PREF_MULTI_CLOUD_ENCRYPTED_DATA_SAVE_BOX_DEVICE_ID").commit();
    }

    public static String getBoxAccountId(Context context) {
        // Same storage scheme as the device id, under its own key.
        return getEncryptedPref(context, "PREF_MULTI_CLOUD_ENCRYPTED_DATA_SAVE_BOX_ACCOUNT_ID");
    }
    public static void setBoxAccountId(Context context, String deviceId) {
        putEncryptedPref(context, "PREF_MULTI_CLOUD_ENCRYPTED_DATA_SAVE_BOX_ACCOUNT_ID", deviceId);
    }
    public static void clearBoxAccountId(Context context) {
        // Removes the entry and ignores the commit result.
        ContextUtils.getDefaultPrefs(context).edit().remove("PREF_MULTI_CLOUD_ENCRYPTED_DATA_SAVE_BOX_ACCOUNT_ID").commit();
    }

    public static String formatDate(final long millis, final String pattern) {
        // Built per call, with the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException.
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        final Date date = new Date();
        date.setTime(millis);
        return format.format(date);
    }

    /**
     * 指定されたキーでプリファレンス格納用のキーを初期化します。
     *
     * @param context Context
     */
    private static void initPrefKey(final Context context, final String schedulePasswordKey) {
        // Key material is ANDROID_ID followed by a random UUID; string concatenation turns a null
        // ANDROID_ID into "null".
        String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        final String uuid = UUID.randomUUID().toString();
        final String kengen = androidId + uuid;

        // The material is stored under the key name that was passed in, so that preference holds
        // key material, not ciphertext.
        if (!PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(schedulePasswordKey, kengen).commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    /**
     * 指定されたキーで把握されているキーが存在するかどうかを返します。
     *
     * @param context Context
     * @return boolean 存在するかどうか
     */

    private static boolean hasPrefValue(final Context context, final String key) {
        // Because the default is "", an absent key and an empty value both count as missing.
        return !StringUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(
                key, ""));
    }

    /**
     * 指定されたキーで把握されているキーの値を返します。
     *
     * @param context Context
     * @return String 指定されたキーのキーの値
     */
    private static String getPrefValue(final Context context, final String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setSchedulePassword(final Context context, final String password) {
        final String key = "PREF_ENCRYPTED_SCHEDULE_PASSWORD";
        // Encrypted with the shared per-install key from getEncryptionKey, not with initPrefKey
        // material.
        putEncryptedPref(context, key, password);
    }

    public static String encryptPref(final Context context, final String string_to_encrypt, final String key) {
        // 指定された値を暗号化して返す
        if (!hasPrefValue(context,key)) {
            initPrefKey(context,key);
        }
        try {
            // The ciphertext is returned for the caller to store elsewhere; any failure is logged
            // and rethrown as RuntimeException.
            return BlobEncoder.encode(encryptAes(getPrefValue(context, key), string_to_encrypt,
                    new String(ZERO_IV)));
        } catch (Exception e) {
            Log.e(TAG, "", e);
            throw new RuntimeException(e);
        }
    }

    public static String getSchedulePassword(final Context context) {
        return getEncryptedPref(context, "PREF_ENCRYPTED_SCHEDULE_PASSWORD");
    }

    /**
     * 指定されたstringをキーを使って復号化して返す
     *
     * @param content_to_decrypt 復号化する文字列。バイナリでSharedPreferencesに格納されているときに、これを使う
     * @return String 指定された文字列
     */
    public static String decryptPref(final Context context, final String content_to_decrypt, final String key) {
        // 指定された値を復号して返す
        if (!hasPrefValue(context, key)) {
            // Ensures the named key material exists before decrypting.
            initPrefKey(context, key);
        }
        try {
            SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
            // After initPrefKey the value is non-empty, so the decrypt branch is the normal path.
            boolean isPremigration = prefs.contains(key)
                    && !StringUtils.isEmpty(prefs.getString(key, ""));
            if (isPremigration) {
                return decryptAes(getPrefValue(context, key), BlobEncoder.decode(content_to_decrypt),
                        new String(ZERO_IV));
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * スケジュールパスワードを空にします。
     *
     * @param context Context
     */
    public static void clearSchedulePassword(final Context context) {
        // Writes "" instead of removing the key; getEncryptedPref treats "" as absent and returns
        // "".
        if (!PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_ENCRYPTED_SCHEDULE_PASSWORD", "").commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    /**
     * 指定された文字列を、指定されたパスワードで暗号化した値（バイト列）を返す。
     *
     * @param key 暗号化キー。AES暗号化アルゴリズムが要求する長さに応じて、バイト列の合成または分割を行う。
     * @param value 暗号化される値
     * @param initialVectorString 暗号化に先だって初期ベクトル値。
     * @return byte[] 暗号化された値
     * @throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
     *             InvalidAlgorithmParameterException, IllegalBlockSizeException,
     *             BadPaddingException
     *
     */
    public static byte[] encryptAes(final String key, final String value,
            final String initialVectorString) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // String.getBytes uses the platform charset; on Android that is UTF-8.
        final byte[] key_bytes = key.getBytes();
        // Shaped to 32 bytes, an AES-256 key: a 40-byte key keeps bytes 0-31 and XORs bytes 32-39
        // into positions 0-7.
        final byte[] raw = padOrFoldKey(key_bytes, 256 / 8);

        final byte[] initial_vector_bytes = initialVectorString.getBytes();
        // The IV is shaped to the 16-byte AES block size the same way.
        final byte[] initial_vect = padOrFoldKey(initial_vector_bytes, 128 / 8);
        final IvParameterSpec ivSpec = new IvParameterSpec(initial_vect);

        final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        // Instantiate the cipher
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

        // The value is encoded with the platform charset; decryptAes decodes with it too, so both
        // must run under the same default.
        final byte[] encrypted = cipher.doFinal(value.getBytes());

        return encrypted;
    }

    public static String decryptAes(final String key, final byte[] encrypted,
            final String initialVectorString) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final byte[] key_bytes = key.getBytes();
        // Key and IV are derived exactly as in encryptAes; any difference in key string or IV
        // gives a different key and decryption fails or yields other bytes.
        final byte[] raw = padOrFoldKey(key_bytes, 256 / 8);

        final byte[] initial_vector_bytes = initialVectorString.getBytes();
        final byte[] initial_vect = padOrFoldKey(initial_vector_bytes, 128 / 8);
        final IvParameterSpec ivSpec = new IvParameterSpec(initial_vect);

        final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

        // Input whose length is not a multiple of 16 throws IllegalBlockSizeException; a wrong key
        // usually throws BadPaddingException.
        final byte[] decrypted = cipher.doFinal(encrypted);

        // Decoded with the platform charset, matching encryptAes.
        final String decrypted_string = new String(decrypted);

        return decrypted_string;
    }

    /**
     * 指定されたバイト列を目的の長さに調整する
     *
     * @param original_key_bytes 元のバイト列
     * @param final_length_bytes 必要とするバイト列の長さ
     * @return byte[] 調整されたバイト列
     */
    private static byte[] padOrFoldKey(final byte[] original_key_bytes, final int final_length_bytes) {
        // A new array always starts zero-filled.
        final byte[] raw = new byte[final_length_bytes];
        // Short inputs are copied and the rest stays zero: 10 bytes into 32 leave positions 10-31
        // untouched.
        if (original_key_bytes.length <= final_length_bytes) {
            // padding: 元のバイト列をコピーし、残りは0のまま
            for (int b = 0; b < original_key_bytes.length; b++) {
                raw[b] = original_key_bytes[b];
            }
        } else {
            // foldup: XORしていく
            int b = 0;
            // Long inputs are XORed in cyclically: with 70 bytes into 32, position 0 ends up as
            // byte 0 ^ byte 32 ^ byte 64.
            for (final byte b2 : original_key_bytes) {
                raw[b] = (byte) (b2 ^ raw[b]);
                b++;
                // Wraps the write position back to 0 after the last slot.
                b = b >= raw.length ? 0 : b;
            }
        }
        return raw;
    }

    /**
     * SIMのオペレータ名がdocomoを含むかどうかを返す
     * @return
     */
    public static boolean isDocomoSim(final Context context) {
        final TelephonyManager manager
                = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The operator name is lower-cased with Locale.US and searched for the literal; an
            // empty name, a null manager or any exception in this block gives false.
            final String sim = manager.getSimOperatorName();
            if (!TextUtils.isEmpty(sim)) {
                final String lower = sim.toLowerCase(Locale.US);
                return lower.contains("docomo");
            }
        } catch (Exception e) {
            // 取得できない場合は false
        }
        return false;
    }

    public static String getEncryptedPref(final Context context, final String key) {
        // Despite the variable name, this is the stored per-install key string, which is created
        // and committed here if missing.
        final String androidId = getEncryptionKey(context);

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // An absent or empty value returns "" without decrypting; this matches how
            // putEncryptedPref stores empty values.
            final boolean hasPrefValue = prefs.contains(key) && !StringUtils.isEmpty(prefs.getString(key, ""));
            if (hasPrefValue) {
                return decryptAes(androidId,
                        BlobEncoder.decode(prefs.getString(key, "")),
                        new String(ZERO_IV));
            } else {
                return "";
            }
        } catch (Exception e) {
            // Decode or decrypt failures, such as after the key string has changed, are logged and
            // rethrown as RuntimeException.
            Log.e(TAG, "", e);
            throw new RuntimeException(e);
        }
    }

    public static void putEncryptedPref(final Context context, final String key, final String value) {
        final String androidId = getEncryptionKey(context);
        try {
            // null or empty values are stored as "" rather than encrypted, so they read back as
            // "".
            final String encrypted = StringUtils.isEmpty(value) ? "" : BlobEncoder.encode(encryptAes(androidId, value,
                        new String(ZERO_IV)));
            // commit writes synchronously, so the value is on disk before this method returns.
            if (!PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(key, encrypted).commit()) {
                throw new PreferenceCommitFailedException();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            throw new RuntimeException(e);
        }
    }

    public static String encryptString(final Context context, final String value) {
        // Fetched before the empty check, so even encrypting "" creates the key string if it is
        // missing.
        final String encryptionKey = getEncryptionKey(context);
        try {
            if(StringUtils.isEmpty(value)) {
		        return "";
            }
            // Same key and IV as the preference helpers, so decryptString or getEncryptedPref can
            // read the output.
            return BlobEncoder.encode(encryptAes(encryptionKey, value,
                    new String(ZERO_IV)));
        } catch (final Exception e) {
            Log.e(TAG, "", e);
            throw new RuntimeException(e);
        }
    }

    public static String decryptString(final Context context, final String value) {
        final String encryptionKey = getEncryptionKey(context);
        try {
            // "" and null map to "", mirroring encryptString.
            if(StringUtils.isEmpty(value)) {
                return "";
            }
            return decryptAes(encryptionKey,
                    BlobEncoder.decode(value),
                    new String(ZERO_IV));
        } catch (final Exception e) {
            Log.e(TAG, "", e);
            throw new RuntimeException(e);
        }
    }

    private static void initEncryptionKey(final Context context) {
        // Same construction as initPrefKey, but always stored under PREF_ENCRYPTION_KEY.
        String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        final String uuid = UUID.randomUUID().toString();
        final String kengen = androidId + uuid;

        if (!PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_ENCRYPTION_KEY", kengen).commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    private static String getEncryptionKey(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // ユーザーのエンコードキーが空白や null なら、生成して保存する。
        if (StringUtils.isEmpty(prefs.getString("PREF_ENCRYPTION_KEY", ""))) {
            initEncryptionKey(context);
        }

        // The commit in initEncryptionKey updates the shared in-memory preferences, so this second
        // read sees the new value.
        return prefs.getString("PREF_ENCRYPTION_KEY", "");
    }
    
    /**
     * 通知を表示します。
     *
     * @param context
     * @param notifyId
     * @param contentTitle
     * @param contentText
     * @param pendingIntent
     */
    public static void showDefaultNotification(final Context context, final int notifyId, final String contentTitle,
            final String contentText, final PendingIntent pendingIntent) {

        // ステータスバーにアイコンを表示
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification notification = new android.support.v4.app.NotificationCompat.Builder(context,
                "channel_id_default")
                // ステータスバーアイコン
                .setSmallIcon(R.drawable.ic_stat_icon)
                .setTicker(contentTitle)
                .setContentTitle(context.getResources().getText(R.string.app_name))
                .setContentText(contentText)
                .setAutoCancel(true)
                .setOngoing(false)
                .setWhen(0L)
                // タッチ時呼び出しIntent
                .setContentIntent(pendingIntent)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // ステータスバーに表示
        notificationManager.notify(notifyId, notification);
    }

    public static List<ApplicationInfo> getLauncherApps(final Context context) {
        final List<ApplicationInfo> dataList = new ArrayList<ApplicationInfo>();
        final PackageManager packageManager = context.getPackageManager();
        // ランチャーに表示されるアクティビティの一覧を取得する
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // One entry per launcher activity, so an app with two launcher activities is added twice.
        final List<ResolveInfo> resolveInfoList = packageManager
                .queryIntentActivities(intent, 0);

        if (resolveInfoList != null) {
            for (final ResolveInfo resolveInfo : resolveInfoList) {
                // システムアプリはリストから外す
                if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // .apkが含まれるもののみアプリ一覧へ追加
                    if (resolveInfo.activityInfo.applicationInfo.publicSourceDir.toLowerCase(Locale.US).endsWith(".apk")) {
                        dataList.add(resolveInfo.activityInfo.applicationInfo);
                    }
                }
            }
        }

        return dataList;
    }

    public static File copyToTempDir(final Context context, final File sourceFile,
            final String targetFileName) throws IOException {

        // 戻り値となるFileオブジェクト
        File targetFile = null;

        try {
            // コピー先のFileオブジェクトを作成
            targetFile = new File(BackupUtils.getTempDir(context), targetFileName);

            // 一時ファイルにコピー
            IoUtils.copyFile(sourceFile, targetFile);

            return targetFile;
        } catch (IOException e) {
            // A partly written target is deleted so a failed copy leaves no file behind; the
            // original exception is rethrown.
            if (targetFile.exists()) {
                // 例外発生時は作成したファイルを削除
                targetFile.delete();
            }

            // 呼び出し元に例外を投げる
            throw e;
        }
    }

    public static void resetPrefsOnCloudChange(final Context context) {
        final SharedPreferences sp = ContextUtils.getDefaultPrefs(context);
        // Runs at most once: the flag is set in the same commit as the removals, so either all of
        // them take effect together or none do.
        if (!sp.getBoolean("pref_was_reset_preferences_by_change_cloud_backup", false)) {
            SharedPreferences.Editor editor = sp.edit();
            // Clears the default settings, the schedule password in old and new forms, and each
            // cloud service's tokens, user and last-login entries; PREF_ENCRYPTION_KEY is kept.
            editor.remove("default_settings");
            editor.remove("PREF_ENCRYPTED_SCHEDULE_PASSWORD");
            editor.remove("SCHEDULE_PASSWORD");
            editor.remove("SCHEDULE_PASSWORD_CRYPT_KEY");
            editor.remove("ACCESS_TOKEN_DROPBOX");
            editor.remove("ENCRYPTED_ACCESS_TOKEN_DROPBOX");
            editor.remove("ACCESS_TOKEN_SECRET_DROPBOX");
            editor.remove("ENCRYPTED_ACCESS_TOKEN_SECRET_DROPBOX");
            editor.remove("PREF_USER_DROPBOX");
            editor.remove("PREF_DROPBOX_LAST_LOGIN");
            editor.remove("REFRESH_TOKEN_GOOGLE_DOCS");
            editor.remove("ENCRYPTED_REFRESH_TOKEN_GOOGLE_DOCS");
            editor.remove("PREF_USER_GOOGLE_DOCS");
            editor.remove("PREF_GOOGLE_DOCS_LAST_LOGIN");
            editor.remove("REFRESH_TOKEN_SUGAR_SYNC");
            editor.remove("ENCRYPTED_REFRESH_TOKEN_SUGAR_SYNC");
            editor.remove("PREF_USER_SUGAR_SYNC");
            editor.remove("PREF_SUGAR_SYNC_LAST_LOGIN");
            editor.remove("PREF_DATA_SAVE_BOX_DEVICE_ID");
            editor.remove("PREF_ENCRYPTED_DATA_SAVE_BOX_DEVICE_ID");
            editor.remove("PREF_DATA_SAVE_BOX_LAST_LOGIN");
            editor.putBoolean("pref_was_reset_preferences_by_change_cloud_backup", true);
            if (!editor.commit()) {
                throw new PreferenceCommitFailedException();
            }
        }
    }

    /**
     * バックアップ時の一時ディレクトリを返します。
     * 
     * SDカードパスが設定されていて書き込み可能な場合はその配下を、
     * それ以外の場合はキャッシュディレクトリを使用します。
     * @return
     */
    public static File getTempDir(final Context context) {
        final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
        final String sdcardPath = prefs.getString("sdcard_path", "");
        // No configured card path means the app cache directory.
        if (TextUtils.isEmpty(sdcardPath)) {
            return context.getCacheDir();
        } else {
            final File sdcardFile = new File(sdcardPath);
            // A configured path is used only when it exists and is writable; otherwise the cache
            // directory is used.
            if (sdcardFile.exists() && sdcardFile.canWrite()) {
            	final File file = new File(sdcardPath, "jsbackup/temp");
            	// mkdir creates only the last level, so the folder exists afterwards only if
            	// sdcardPath/jsbackup already exists.
            	if (!file.exists()) file.mkdir();
                return file;
            } else {
                return context.getCacheDir();
            }
        }
    }

    /**
     * Synchronized on the class so two first calls cannot each generate and store a different id.
     */
    public static synchronized String getOrCreateAnalyticsUserId(Context context) {
        String analyticsUserId = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PREF_GOOGLE_ANALYTICS_USER_ID", "");
        // Tests the stored ciphertext string; only an absent or empty entry triggers generation.
        if (StringUtils.isEmpty(analyticsUserId)) {
            final String newUserId = UUID.randomUUID().toString();
            putEncryptedPref(context, "PREF_GOOGLE_ANALYTICS_USER_ID", newUserId);
        }

        // Always returns the decrypted stored value, so a new id is read back through the same
        // path as an existing one.
        return getEncryptedPref(context, "PREF_GOOGLE_ANALYTICS_USER_ID");
    }
 
    public static Integer getBackupLocation(final Context context) {
        final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
        // -1 marks an unset location.
        final int type = prefs.getInt("pref_backup_location", -1);
        // Only 1 and 14 are accepted; -1 or any other stored number gives null.
        switch (type) {
        case 1:
        return type;
        case 14:
            return type;
        default:
            return null;
        }
    }

    public static void setBackupLocation(final Context context, final int type) {
        final SharedPreferences.Editor editor = ContextUtils.getDefaultPrefs(context).edit();
        // Any int is stored unchecked, so values other than 1 or 14 read back as null from
        // getBackupLocation.
        editor.putInt("pref_backup_location", type);
        if (!editor.commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    public static void clearBackupLocation(final Context context) {
        final SharedPreferences.Editor editor = ContextUtils.getDefaultPrefs(context).edit();
        editor.remove("pref_backup_location");
        if (!editor.commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    /**
     * デフォルト設定の設定種別IDを取得します。
     *
     * @return 一度も設定されていない場合は -1
     */
    public static long getDefaultSettingsId(final Context context) {
        final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
        // -1 marks that no default has been chosen; clearDefaultSettings and
        // resetPrefsOnCloudChange bring that state back.
        return prefs.getLong("default_settings", -1);
    }

    public static void setDefaultSettingsId(final Context context, final long settingsId) {
        final SharedPreferences.Editor editor = ContextUtils.getDefaultPrefs(context).edit();
        editor.putLong("default_settings", settingsId);
        if (!editor.commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    public static void clearDefaultSettings(final Context context) {
        final SharedPreferences.Editor editor = ContextUtils.getDefaultPrefs(context).edit();
        editor.remove("default_settings");
        if (!editor.commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    public static Pair<String, String> formatTimeInterval(final Context context, final int intervalSec) {
        String frequency;
        String unit;
        // Integer division truncates: 7200 gives ("2", hour), 5400 gives ("1", hour), 90 gives
        // ("1", minute).
        if (3600 <= intervalSec) {
            frequency = String.valueOf(intervalSec / 3600);
            unit = context.getString(R.string.label_hour);
        } else if (60 <= intervalSec) {
            frequency = String.valueOf(intervalSec / 60);
            unit = context.getString(R.string.label_minute);
        } else {
            // Under 60 seconds, zero and negatives included, it becomes "1" with the minute label
            // followed by the within label.
            frequency = "1";
            unit = context.getString(R.string.label_minute)
                    + context.getString(R.string.label_within);
        }
        return new Pair<String, String>(frequency, unit);
    }

    public static void showNotification(final Context context, final int notificationId, final String contentTitle,
            final String contentText, final PendingIntent pendingIntent) {
        // autoCancel is false, so the notification stays after it is tapped.
        showNotificationWithFlag(context, notificationId, contentTitle, contentText, false, pendingIntent);
    }

    public static void showNotificationWithFlag(final Context context, final int notificationId, final String contentTitle,
                                       final String contentText, final boolean autoCancel, final PendingIntent pendingIntent) {
        final android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context, "channel_id_default");
        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setContentTitle(context.getString(R.string.app_name));

        builder.setTicker(contentTitle);
        builder.setContentText(contentText);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(autoCancel);
        // Timestamped now, unlike showDefaultNotification.
        builder.setWhen(System.currentTimeMillis());

        android.support.v4.app.NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }

    /**
     * LINEのインストール状態を返します。
     * @param context
     * @return
     */
	public static boolean isLineInstalled(final Context context) {
		try {
			// Installed means the package manager knows this package id; NameNotFoundException
			// gives false.
			context.getPackageManager().getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

    /**
     * LINEバックアップファイルの場所を返します。
     * @return
     */
    public static File getLineBackupDir() {
    	// A fixed folder directly under the external storage root.
    	final File dir = new File(Environment.getExternalStorageDirectory(), "LINE_Backup");
    	if (dir.isDirectory()) {
    		return dir;
    	} else if (dir.mkdir()) {    		
    		return dir;
    	} else {
    		return null;
    	}
    }

    /**
     * ライセンス状態を確認します。有効期限がきれている場合に false
     *
     * @param context
     * @return
     */
    public static boolean isLicenseValid(final Context context) {
        // Valid outside license-required countries, and inside them only until the cutoff constant
        // passes.
        return !ContextUtils.isLicenseRequiredCountry(context)
                || (BackupConstants.cutoffMillis2018 > System.currentTimeMillis());
    }

    public static void showLicenseNotification(Context context) {
        // 遷移先Activityを自分のActivityが属するタスクの先頭へ配置
        final Intent intent = new Intent(context, TopActivity.class);
        // CLEAR_TOP reuses an existing TopActivity and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT drops any matching PendingIntent before the new one is created.
        final PendingIntent topPendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // A fixed id, so repeated posts replace the earlier notice; autoCancel removes it when
        // tapped.
        BackupUtils.showNotificationWithFlag(context, 20000009,
                context.getString(R.string.message_re_license_notification),
                context.getString(R.string.message_re_license_notification),
                true,
                topPendingIntent);
    }

    /**
     * 利用規約への同意がない（取り消された）ときに、同意し直すよう促す通知を出します。
     * タップするとトップ画面を開き、そこで同意画面が出ます。
     */
    public static void showReGrantNotification(Context context) {
        final Intent intent = new Intent(context, TopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent topPendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Its own fixed id, so this notice and the license notice can be shown at the same time.
        BackupUtils.showNotificationWithFlag(context, 20000010,
                context.getString(R.string.message_re_grant_notification),
                context.getString(R.string.message_re_grant_notification),
                true,
                topPendingIntent);
    }

    /**
     * JS3 を利用できる状態(端末登録済み)かどうかを返します。
     */
    public static boolean isJs3Enabled(Context context) {
        // A new JS3Model is created on each call, so its result is never cached here.
        return !new JS3Model().isDeviceIdMissing(context);
    }

    public static boolean hasEnoughSpace(final long estimatedBytes, final File targetDir) {
        // 既定値を作る、とりあえず200MB
        long margin = 200L * 1024 * 1024;

        // Creating the directory lets getUsableSpace measure the real volume; File.getUsableSpace
        // returns 0 for a path that does not exist, so a failed mkdirs gives false.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        // Strictly less: a 100 MiB estimate needs more than 300 MiB usable.
        return (estimatedBytes + margin) < targetDir.getUsableSpace();
    }

    /**
     * ライセンスのチェックを無効化するかどうかを返します。
     * 常に false を返します。
     * @param context
     * @return
     */
    public static boolean isLicenseCheckDisabled(final Context context) {
        return false;
    }
}
