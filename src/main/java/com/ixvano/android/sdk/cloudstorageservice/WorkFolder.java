/*
 * Resolves a storage root, builds fixed sub-paths for the app's data and work folders on it, and
 * keeps a hash-stamped file that tells whether the storage area changed since it was stamped.
 * checkStorageStatus is the entry point: it fixes appDirName from the package name and caches the
 * resolved root in currentStoragePath, and until appDirName is set every path getter returns
 * EMPTY. createStorageDiscrimination hashes a device identifier with a fresh time and random
 * value, writes the hash into the work folder and saves the two numbers to SharedPreferences. A
 * later checkStorageStatus reads those numbers back, recomputes the hash and compares it with the
 * file.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

/**
 * All state is static and shared by every caller in the process: appDirName is written once, while
 * currentStoragePath is rewritten on each checkStorageStatus call and read by every MODE_DEFAULT
 * lookup.
 */
public class WorkFolder {


    /**
     * 外部Storageパス解決時のパターン：デフォルト（キャッシュされた領域パスを利用）
     */
    private static final int MODE_DEFAULT = 0;

    /**
     * 外部Storageパス解決時のパターン：内部Storageパスを取得
     */
    private static final int MODE_INTERNAL = 1;

    /**
     * 外部Storageパス解決時のパターン：外部Storageパスを取得
     */
    private static final int MODE_EXTERNAL = 2;

    /**
     * 外部Storageパス解決時のパターン：領域判別のため
     */
    private static final int MODE_CHECK = 3;

    /**
     * 正常終了
     */
    public static final int RETURN_OK = 0;

    /**
     * エラー終了
     */
    public static final int RETURN_NG = -1;

    /**
     * 対象ストレージが存在しない場合
     */
    public static final int RETURN_NONE_STORAGE = 1;

    /**
     * 対象ストレージが変化した場合
     */
    public static final int RETURN_CHANGED_STORAGE = 2;

    /**
     * 対象ストレージが変化していない場合
     */
    public static final int RETURN_NOT_CHANGE_STORAGE = 3;

    /**
     * ヘッダー長さ
     */
    private static final int HEADER_LENGTH = 64;

    /**
     * アプリ固有領域ルートフォルダのフォルダ名
     */
    private static final String appRootDir = new String(XorOffsetDecoder.decode("", 142))+File.separator+new String(XorStringDecoder.decode(6, ""));

    /**
     * 各種領域（データ、ワーク）のルートフォルダのフォルダ名
     */
    private static String appDirName;

    /**
     * データフォルダのフォルダ名
     */
    private static final String dataDirName = new String(XorOffsetDecoder.decode("", 105));

    /**
     * ワークフォルダのフォルダ名
     */
    private static final String workDirName = new String(XorOffsetDecoder.decode("", 126));

    /**
     * メタフォルダのメタファイル名
     */
    private static final String metaFileName = XorStringDecoder.decode(1677, "");

    /**
     * ダウンロードフォルダのフォルダ名
     */
    private static final String downloadDirName = new String(XorOffsetDecoder.decode("", 80));

    /**
     * アップロードフォルダのフォルダ名
     */
    private static final String uploadDirName = new String(XorStringDecoder.decode(1375, ""));

    /**
     * Infoファイルの名前
     */
    private static final String infoFileName = new String(XorOffsetDecoder.decode("", 6));

    /**
     * 一時フォルダのフォルダ名
     */
    private static final String tempDirName = new String(XorStringDecoder.decode(20, ""));

    /**
     * アップロード一時管理ファイルのファイル名
     */
    private static final String uploadListFileName = new String(XorStringDecoder.decode(95, ""));

    /**
     * 空文字列
     */
    private static final String EMPTY = new String("");

    /**
     * アップロードキューの保存ファイル名
     */
    public static final String UPLOAD_QUEUE_FILE_NAME = "upload_queue.dat";

    /**
     * ストレージのルート名
     */
    public static final String storageRootName = new String(XorOffsetDecoder.decode("", 5));

    /**
     * ストレージに生成する判別ファイル名
     */
    private static final String discriminationFileName = new String(XorStringDecoder.decode(77, ""));

    /**
     * 外部ストレージ指定の環境変数名
     */
    private static final String storageEnvVarName = new String(XorOffsetDecoder.decode("", 11));

    /**
     * 本アプリにおける判別用ファイルHash値生成用ソルト値
     */
    private static final String hashSalt = new String (XorOffsetDecoder.decode("", 5));

    /**
     * 領域判別マーカファイル名
     */
    private static final String discriminationMarkerName = new String (XorOffsetDecoder.decode("", 1925));

    /**
     * 判別用の乱数生成器
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * キャッシュされた領域パス
     */
    private static String currentStoragePath = null;


    /**
     * 引数で指定された領域パスを返却する。<br>
     * 利用可能な領域がない場合は「EMPTY」を返却する。
     *
     * @param mode 取得領域指定
     * @return 利用可能な領域パス
     */
    private static String resolveStoragePath(int mode) {
        // Picks a root from the environment variable named by storageEnvVarName and from
        // Environment.getExternalStorageDirectory(). Each branch that finds nothing falls through
        // to the EMPTY return at the end, and an InternalException leaves with null instead.
        try {
            // 既出領域の場合はキャッシュされた領域値を返却する
            if (mode == MODE_DEFAULT && currentStoragePath != null) {
                // Only MODE_DEFAULT reads the cache; MODE_INTERNAL and MODE_EXTERNAL always
                // resolve afresh. A cached EMPTY is returned as well, since only null skips the
                // cache.
                return currentStoragePath;
            }

            // 領域引数の「MODE_CHECK」は領域確認用なので、キャッシュを使わずに「MODE_DEFAULT」と同じ扱い
            if (mode == MODE_CHECK) {
                // MODE_CHECK has already passed the cache test above, so from here on it resolves
                // exactly like MODE_DEFAULT; checkStorageStatus uses it to refresh the cache.
                mode = MODE_DEFAULT;
            }

            // 外部ストレージ指定の環境変数
            String storagePath = System.getenv(storageEnvVarName);

            // 外部領域パス取得（実機でnullになる可能性あり）
            File f = Environment.getExternalStorageDirectory();
            // With no external directory object, no branch runs and every mode gets EMPTY.
            if(f != null) {
                // 環境変数の値から領域パス構成
                if(storagePath != null && !storagePath.equals(EMPTY)) {
                    // 環境変数で指定したパスが外部ストレージパスの取得結果と一致する場合の処理
                    if(storagePath.equals(f.getPath())) {
                        // デフォルトまたは外部領域希望であるか
                        switch (mode) {
                            // MODE_INTERNAL has no case here, so when the variable names the
                            // external directory itself, an internal lookup yields EMPTY.
                            case MODE_DEFAULT:
                            case MODE_EXTERNAL:
                                // マウント状態を確認
                                if(Environment.getExternalStorageState().equals(XorStringDecoder.decode(125, ""))) {
                                    // 外部領域を返却
                                    return f.getPath();
                                }
                                // If the state check fails, control leaves the switch and reaches
                                // the EMPTY return.
                                break;
                        }
                    }
                    // 環境変数指定の外部領域と外部ストレージパスの取得で得られる領域値が一致しない場合
                    else {
                        // Here the variable names a root other than the external directory.
                        switch (mode) {
                            case MODE_DEFAULT:
                            case MODE_EXTERNAL:
                                // 環境変数の領域にアプリ用フォルダが存在するか、生成できればその領域を返却する
                                if (appDirName != null) {
                                    // Attempted only once appDirName is set; before
                                    // checkStorageStatus has run, this lookup goes straight to the
                                    // fallback below.
                                    File tempFile = new File(storagePath, appDirName);
                                    if (tempFile.exists()) {
                                        return storagePath;
                                    }
                                    // Resolving a path can therefore create the app folder tree
                                    // under the variable's root as a side effect; if mkdirs fails,
                                    // the fallback below is tried.
                                    if (tempFile.mkdirs()) {
                                        return storagePath;
                                    }
                                }
                                // デフォルトの場合のみ外部ストレージパスを返却する
                                if (mode == MODE_DEFAULT && Environment.getExternalStorageState().equals(XorStringDecoder.decode(6, ""))) {
                                    // 外部領域を返却
                                    return f.getPath();
                                }
                                // MODE_EXTERNAL ends here with EMPTY when the variable's root
                                // cannot hold the app folder, because only MODE_DEFAULT falls back
                                // to the external directory.
                                break;
                            // In this branch an internal lookup returns the external directory
                            // path, subject to the same state check.
                            case MODE_INTERNAL:
                                // マウント状態を確認
                                if (Environment.getExternalStorageState().equals(XorOffsetDecoder.decode("", 6))) {
                                    // 外部領域を返却
                                    return f.getPath();
                                }
                                break;
                        }
                    }
                }
                else {
                    // With the variable unset or empty, MODE_EXTERNAL has no case and yields
                    // EMPTY. MODE_INTERNAL and MODE_DEFAULT both get the external directory when
                    // its state matches.
                    switch (mode) {
                        case MODE_INTERNAL:
                        case MODE_DEFAULT:
                            // マウント状態を確認
                            if(Environment.getExternalStorageState().equals(XorStringDecoder.decode(2107, ""))) {
                                // 外部領域を返却
                                return f.getPath();
                            }
                            break;
                    }
                }
            }
        }catch (InternalException ex) {
            // An InternalException yields null rather than EMPTY.
            return null;
        }

        // 内外領域こだわらず該当するものがない場合は空を返却する
        return EMPTY;
    }

    /**
     * Must run before the other path methods, because it sets appDirName on the first call and
     * refreshes the cached root. It returns RETURN_NONE_STORAGE when no work path can be built. It
     * returns RETURN_CHANGED_STORAGE when the discrimination file is missing, unreadable or holds
     * a different hash. It returns RETURN_NOT_CHANGE_STORAGE only when the file's first
     * HEADER_LENGTH bytes equal the recomputed hash.
     */
    public static int checkStorageStatus(Context context) {

        // アプリのパッケージ名
        String domainName;
        // appDirName is fixed by the first context seen; later calls keep it even when given
        // another context.
        if(appDirName == null) {
            domainName = context.getPackageName();
            if(domainName == null) {
                return RETURN_NONE_STORAGE;
            }
            // Example: package name p gives appRootDir + separator + p, which every path getter
            // then places directly under the storage root.
            appDirName = appRootDir + File.separator + domainName;
        }

        // 領域取得
        currentStoragePath = resolveStoragePath(MODE_CHECK);
        // MODE_CHECK bypasses the old cache. The fresh result becomes the new cache, EMPTY or null
        // included, and getWorkPath then reads it back.
        String workPath = getWorkPath();
        if (workPath.equals(EMPTY)) {
            return RETURN_NONE_STORAGE;
        }

        // 判別ファイルパスを作成しオブジェクト生成
        File discriminationFile = new File(workPath + File.separator + discriminationFileName);

        // 判別ファイルが存在しない場合は領域変更と判定
        if (!discriminationFile.exists()) {
            // Without the file there is nothing to compare against; createStorageDiscrimination is
            // what writes it.
            return RETURN_CHANGED_STORAGE;
        }

        FileInputStream fis = null;

        // ReturnValue（初期値は領域変更と判定する）
        int result = RETURN_CHANGED_STORAGE;

        // Every failure inside this block is only logged and leaves result at
        // RETURN_CHANGED_STORAGE.
        try {

            // デフォルトのSharedPreferencesオブジェクトの取得
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            // 判別用ファイルに保存する情報（領域特定情報）を取得（値がない場合は初期値で一致しないことを期待して処理を進める）
            long createTime = sp.getLong(PrefKeys.PREF_KEY_CREATE_TIME, 0);
            // Both values default to 0 when createStorageDiscrimination has never committed them.
            long randamValue = sp.getLong(PrefKeys.PREF_KEY_RANDAM_VALUE, 0);

            // If no TelephonyManager or device identifier is available, this is null, so the
            // equals test below fails and the area counts as changed. The buffer is turned into a
            // String with the platform default charset before comparing.
            String hash = computeDeviceHash(context, createTime, randamValue);

            // Fileオブジェクトを生成してFileInputStreamオブジェクトを取得
            fis = new FileInputStream(discriminationFile);

            // 読み込み情報を格納する領域の作成
            byte[] buf = new byte[HEADER_LENGTH];

            // 読み込み
            int length = fis.read(buf);

            // 指定したLengthと読み込めたLengthが異なる場合は例外をthrowする
            if (length != HEADER_LENGTH) {
                // A single read call must fill the whole buffer, so a shorter file lands in the
                // IOException handler and the area counts as changed. Bytes beyond HEADER_LENGTH
                // are never read.
                throw new IOException(XorOffsetDecoder.decode("", 405));
            }

            // 読み込んだbyte配列をStringに変換して先ほど生成したHash値と比較する
            if (new String(buf).equals(hash)) {
                // 一致した場合は同領域と判定する
                result = RETURN_NOT_CHANGE_STORAGE;
            }

        } catch (FileNotFoundException e) {
            Logger.error(XorOffsetDecoder.decode("", 6), e);
        } catch (IOException e) {
            Logger.error(XorOffsetDecoder.decode("", 6), e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(XorStringDecoder.decode(81, ""), e);
        } finally {
            // Closing here covers both the success path and the exception paths; a close failure
            // is only logged and leaves result unchanged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.error("", e);
                }
            }
        }

        return result;
    }

    /**
     * Stamps the current work area. It needs appDirName from checkStorageStatus; without it
     * getWorkPath is EMPTY and RETURN_NONE_STORAGE comes back. It returns RETURN_OK after the hash
     * file and both preferences are written, and RETURN_NG on an I/O or hashing failure.
     */
    public static int createStorageDiscrimination(Context context) {

        // ワークパスの取得
        String workPath = getWorkPath();

        if (workPath.equals(EMPTY)) {
            return RETURN_NONE_STORAGE;
        }

        // ワークパスディレクトリのオブジェクトを生成
        File workDir = new File(workPath);

        // ディレクトリの存在チェック
        if (!workDir.exists()) {
            // 存在しない場合はディレクトリを生成する
            if (!workDir.mkdirs()) {
                // 生成に失敗した場合は1を返却して処理を終了させる
                return RETURN_NONE_STORAGE;
            }
        }

        // 領域判別マーカファイル
        File discriminationMarker = new File(workDir.getParent() + File.separator + discriminationMarkerName);
        // The marker goes in the work folder's parent, that is root/appDirName, which is the same
        // file createDiscriminationMarker builds. createNewFile returning false because the marker
        // already exists is ignored.
        try {
            discriminationMarker.createNewFile();
        } catch (IOException e) {
            Logger.error(XorStringDecoder.decode(11, ""), e);
            return RETURN_NG;
        }

        // 判別用ファイルの作成
        FileOutputStream fos = null;
        try {
            // Milliseconds since the epoch; together with the random value, each stamp gets a
            // different hash input from the last.
            long createTime = new Date().getTime();
            long randamValue = random.nextLong();
            // A null hash means no device identifier. The method then stops before the hash file
            // is opened, leaving the previous stamp and preferences in place, although the marker
            // has already been created.
            String hash = computeDeviceHash(context, createTime, randamValue);

            // Hash値の生成に失敗した場合は-1を返却して処理を異常終了させる
            if (hash == null) {
                return RETURN_NG;
            }

            // 判別用ファイルのオブジェクトを生成
            fos = new FileOutputStream(workPath + File.separator + discriminationFileName);

            // 判別用ファイルに生成したHash値を書き込んで保存
            fos.write(hash.getBytes());

            // デフォルトのSharedPreferencesオブジェクトの取得
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Preferences are touched only after the hash bytes were written without an exception,
            // so a failed write keeps the old numbers.
            SharedPreferences.Editor editor = sp.edit();

            // 判別ファイルへの書き込み後、SharedPreferencesにも情報を保存する
            editor.putLong(PrefKeys.PREF_KEY_CREATE_TIME, createTime);
            editor.putLong(PrefKeys.PREF_KEY_RANDAM_VALUE, randamValue);
            // commit() writes synchronously, so a checkStorageStatus made right after this sees
            // the new time and random value.
            editor.commit();

        } catch (FileNotFoundException e) {
            Logger.error(XorStringDecoder.decode(1505, ""), e);
            return RETURN_NG;
        } catch (IOException e) {
            Logger.error(XorStringDecoder.decode(3, ""), e);
            return RETURN_NG;
        } catch (NoSuchAlgorithmException e) {
            Logger.error(XorOffsetDecoder.decode("", 109), e);
            return RETURN_NG;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.error("", e);
                    // Returning from finally replaces any earlier result, so a close failure turns
                    // even a finished stamp into RETURN_NG.
                    return RETURN_NG;
                }
            }
        }

        return RETURN_OK;
    }

    /**
     * データフォルダのパスを取得する。
     *
     * @return データフォルダのパス
     */
    public static String getDataPath() {

        // The result is root/appDirName/dataDirName. It is EMPTY when the root is EMPTY or when
        // checkStorageStatus has not yet set appDirName.
        try {
            // 領域取得
            String storagePath = resolveStoragePath(MODE_DEFAULT);

            if (storagePath.equals(EMPTY) || appDirName == null) {
                return EMPTY;
            }

            // パス作成
            return storagePath + File.separator + appDirName + File.separator + dataDirName;
        }catch (InternalException ex) {
            return null;
        }
    }

    /**
     * 情報ファイルのパスを取得する
     * @return 情報ファイルのパス
     */
    public static String getInfoFilePath() {

        // 領域取得
        String storagePath = resolveStoragePath(MODE_DEFAULT);

        // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は空を返す
        if (storagePath.equals(EMPTY) || appDirName == null) {
            // The info file lives in the work folder rather than the data folder.
            return EMPTY;
        }

        // パス作成
        return storagePath + File.separator + appDirName + File.separator + workDirName + File.separator + infoFileName;
    }

    /**
     * サムネイルを保存するフォルダのパスを取得する。
     *
     * @return サムネイル用フォルダのパス
     */
    public static String getThumbnailPath() {

        // Thumbnails sit under dataDirName beside downloads and uploads, each in its own
        // subfolder, with tempDirName used here.
        try {
            // 領域取得
            String storagePath = resolveStoragePath(MODE_DEFAULT);

            // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は空を返す
            if (storagePath.equals(EMPTY) || appDirName == null) {
                return EMPTY;
            }

            // パス作成
            return storagePath + File.separator + appDirName + File.separator + dataDirName + File.separator + tempDirName;
        }catch (InternalException ex) {
            return null;
        }
    }

    /**
     * ダウンロードファイルを保存するフォルダのパスを取得する。
     *
     * @return ダウンロード用フォルダ
     */
    public static String getDownloadPath() {
        // 領域取得
        String storagePath = resolveStoragePath(MODE_DEFAULT);

        // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は空を返す
        if (storagePath.equals(EMPTY) || appDirName == null) {
            // Same EMPTY rule as the other getters; otherwise the result is
            // root/appDirName/dataDirName/downloadDirName.
            return EMPTY;
        }

        // パス作成
        return storagePath + File.separator + appDirName + File.separator + dataDirName + File.separator + downloadDirName;
    }

    /**
     * 外部ストレージパスのトップディレクトリを返却する<br>
     *
     * @return 外部ストレージパス（取得できない場合は空文字列を返す）
     */
    public static String getExternalStoragePath() {
        // Not cached: each call re-resolves, and with the environment variable unset it returns
        // EMPTY.
        return resolveStoragePath(MODE_EXTERNAL);
    }

    /**
     * 内部ストレージパス（フォルダ）のトップディレクトリを返却する<br>
     *
     * @return 内部ストレージパス（取得できない場合は空文字列を返す）
     */
    public static String getInternalStoragePath() {
        // Not cached either; as resolveStoragePath shows, it can still return the external
        // directory path.
        return resolveStoragePath(MODE_INTERNAL);
    }

    /**
     * 指定されたディレクトリ内の項目数を返却する
     * @param path ディレクトリのパス
     * @return 項目数（取得できない場合は-1）
     */
    public static int getListSize(String path) {

        // Returns -1 for null, a missing path, a plain file or a failed listing, so 0 means an
        // existing empty directory. The count covers files and subfolders alike and is not
        // recursive.
        if (path == null) {
            return -1;
        }

        File dir = new File(path);

        if (!dir.exists() || !dir.isDirectory()) {
            return -1;
        }

        String[] fileList = dir.list();

        if (fileList == null) {
            return -1;
        }

        return fileList.length;
    }

    /**
     * メタ情報ファイルのパスを取得する。
     *
     * @return メタ情報ファイル
     */
    public static String getMetaPath() {
        // The meta file sits directly in the data folder rather than in a subfolder.
        try {
            // 領域取得
            String storagePath = resolveStoragePath(MODE_DEFAULT);

            // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は空を返す
            if (storagePath.equals(EMPTY) || appDirName == null) {
                return EMPTY;
            }

            // パス作成
            return storagePath + File.separator + appDirName + File.separator + dataDirName + File.separator + metaFileName;
        }catch (InternalException ex) {
            return null;
        }
    }

    /**
     * アップロード一時管理ファイルのパスを取得する。<br>
     *
     * @return アップロード一時管理ファイル
     */
    public static String getUploadListPath() {
        // The upload list file is kept in the work folder, next to the discrimination file.
        try {
            // 領域取得
            String storagePath = resolveStoragePath(MODE_DEFAULT);

            // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は空を返す
            if (storagePath.equals(EMPTY) || appDirName == null) {
                return EMPTY;
            }

            // パス作成
            return storagePath + File.separator + appDirName + File.separator + workDirName + File.separator + uploadListFileName;
        }catch (InternalException ex) {
            return null;
        }
    }

    /**
     * アップロードフォルダのパスを取得する。
     *
     * @return アップロード用フォルダ
     */
    public static String getUploadPath() {
        // Upload files get their own subfolder under dataDirName, parallel to downloads.
        try {
            // 領域取得
            String storagePath = resolveStoragePath(MODE_DEFAULT);

            // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は空を返す
            if (storagePath.equals(EMPTY) || appDirName == null) {
                return EMPTY;
            }

            // パス作成
            return storagePath + File.separator + appDirName + File.separator + dataDirName + File.separator + uploadDirName;
        }catch (InternalException ex) {
            return null;
        }
    }

    /**
     * 内部ストレージのデータフォルダのパスを取得する
     *
     * @return 内部ストレージデータパス
     */
    public static String getInternalDataPath() {
        // Uses MODE_INTERNAL, so it bypasses the cached root and can differ from getDataPath.
        try {
            // 領域取得
            String storagePath = resolveStoragePath(MODE_INTERNAL);

            // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は空を返す
            if (storagePath.equals(EMPTY) || appDirName == null) {
                return EMPTY;
            }

            // パス作成
            return storagePath + File.separator + appDirName + File.separator + dataDirName;
        }catch (InternalException ex) {
            return null;
        }


    }

    /**
     * 内部ストレージのワークフォルダパスを取得する
     *
     * @return 内部ストレージワークパス
     */
    public static String getInternalWorkPath() {
        // Like getInternalDataPath, this resolves without the cache and can differ from
        // getWorkPath.
        try {
            // 領域取得
            String storagePath = resolveStoragePath(MODE_INTERNAL);

            // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は空を返す
            if (storagePath.equals(EMPTY) || appDirName == null) {
                return EMPTY;
            }

            // パス作成
            return storagePath + File.separator + appDirName + File.separator + workDirName;
        }catch (InternalException ex) {
            return null;
        }

    }

    /**
     * 領域判別マーカファイルを作成する
     */
    public static void createDiscriminationMarker() {

        // 領域取得
        String storagePath = resolveStoragePath(MODE_DEFAULT);

        // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は抜ける
        if (storagePath.equals(EMPTY) || appDirName == null) {
            return;
        }

        // パス作成
        File marker = new File(storagePath + File.separator + appDirName + File.separator + discriminationMarkerName);

        try {
            // createNewFile makes no parent folders, so when root/appDirName does not exist yet it
            // throws, and the failure is only logged. An existing marker is left untouched.
            marker.createNewFile();
        }catch (IOException e) {
            Logger.error(XorStringDecoder.decode(4, ""), e);
        }
    }

    /**
     * ワークフォルダのパスを取得する。
     *
     * @return ワークフォルダパス
     */
    public static String getWorkPath() {

        // 領域取得
        String storagePath = resolveStoragePath(MODE_DEFAULT);

        // 領域が取得できない、またはアプリ用フォルダ名が未設定の場合は空を返す
        if (storagePath.equals(EMPTY) || appDirName == null) {
            // checkStorageStatus and createStorageDiscrimination both rely on this EMPTY as their
            // signal for no usable storage.
            return EMPTY;
        }

        // パス作成
        return storagePath + File.separator + appDirName + File.separator + workDirName;
    }

    /**
     * 利用する領域のトップディレクトリを返却する
     *
     * @return 領域パス
     */
    public static String getStoragePath() {
        // Returns the cached root once checkStorageStatus has set it, and resolves afresh while
        // the cache is null.
        return resolveStoragePath(MODE_DEFAULT);
    }

    /**
     * Hash値を算出する
     * @param createTime 作成時間
     * @param randamValue 乱数
     * @return Hash値
     */
    private static String computeDeviceHash(Context context, long createTime, long randamValue) throws NoSuchAlgorithmException {
        // Returns null rather than throwing when no TelephonyManager or identifier is available,
        // and both callers treat null as a failed hash.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(XorOffsetDecoder.decode("", 451));

        if (tm == null) {
            Logger.error(XorOffsetDecoder.decode("", -107));
            return null;
        }

        String deviceId;

        try {
            // API level 26 and later use getImei(); older versions use getDeviceId().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = tm.getImei();
            } else {
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // Android 10 and newer refuse the identifier to a normal app: handled as no identifier below
            deviceId = null;
        }

        if (deviceId == null) {
            Logger.error(XorStringDecoder.decode(-10, ""));
            return null;
        }

        // Parts are joined as decimal text with no separator. For example, identifier X, time 1000
        // and random -5 give X1000-5 followed by hashSalt. checkStorageStatus must pass exactly
        // the stored numbers to rebuild the same string.
        String str = deviceId + createTime + randamValue + hashSalt;

        // Hash算出して返却
        return HashEncoder.encode(str.getBytes(), HashEncoder.HASH_TYPE_SHA);
    }
}
