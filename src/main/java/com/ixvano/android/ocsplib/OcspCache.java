/*
 * Caches OCSP revocation results on disk as one empty file per certificate, whose name carries the
 * key, the status and the validity window, so no file content is ever read or written.
 * buildCacheKey turns a certificate into the key. createCacheFile replaces any files for that key
 * with a new one and then trims the directory. lookup parses the name of the file with the latest
 * end time and returns its status while now is inside its window. All work uses the static
 * cacheDir set by setCacheDir, and every listing, deletion and creation of cache files runs under
 * cacheLock.
 */
package com.ixvano.android.ocsplib;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * OCSPキャッシュ
 * <p>
 * OCSPステータスをキャッシュするためのクラスです。
 * 証明書ごとにキャッシュキーを算出し、ファイルを使ってキャッシュを作成・取得します。
 * キャッシュ作成時、同じキャッシュキーの既存のキャッシュファイルは削除します。
 * </p>
 * 
 * キャッシュファイルのフォーマット：<br>
 * "{@code %cacheKey%_%status%_%validFrom%_%validUntil%.ocsp}"
 * <ul>
 * <li>{@code %cacheKey}：キャッシュキー.</li>
 * <li>{@code %status}：OCSPステータス.</li>
 * <li>{@code %validFrom}：キャッシュの開始日時(epoch millis).</li>
 * <li>{@code %validUntil}：キャッシュの終了日時(epoch millis). 最大で作成時から7日後とする.</li>
 * </ul>
 */
class OcspCache {

    /**
     * キャッシュディレクトリへのファイルハンドル
     */
    private static File cacheDir;

    /**
     * ロック用オブジェクト
     */
    private static final Object cacheLock = new Object();

    /**
     * OCSPファイルのフィルタ
     */
    private static final FilenameFilter ocspFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Only names ending in ".ocsp" count as cache files when trimming, so other files in
            // the directory are never counted or deleted by trimCacheFiles.
            return filename.endsWith(".ocsp");
        }
    };

    /**
     * キャッシュディレクトリを設定します。
     * 
     * @param directory
     *            キャッシュディレクトリ
     */
    static void setCacheDir(File directory) {
        // The directory is stored in a static field, so every caller in the process shares it; it
        // is not checked here, and isAvailable reports whether it is set and exists.
        cacheDir = directory;
    }

    /**
     * 使用可能か判定します。
     * 
     * @return true:使用可, false:使用不可
     */
    static boolean isAvailable() {
        // Reports false both before setCacheDir is called and when the directory no longer exists.
        if (cacheDir == null || !cacheDir.exists()) {
            return false;
        }
        return true;
    }

    /**
     * キャッシュキーを生成します。
     * 発行者(DN)をSHA-256でハッシュ化したものと、証明書シリアル番号(16進)を"_"で連結して返します。
     * 
     * @param cert
     *            証明書
     * @return 失敗したときは{@code null}
     */
    static String buildCacheKey(X509Certificate cert) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest is hex-encoded below, so the key part contains no "_" or "." whatever the
            // issuer name holds, which keeps file names splittable by CacheFileInfo.
            digest.update(cert.getIssuerX500Principal().getName().getBytes("UTF-8"));
            String issuerDn = com.ixvano.android.ocsplib.bouncycastle.util.encoders.Hex.encode(digest.digest());
            // BigInteger.toString(16) gives lowercase hex without leading zeros; for example,
            // serial 4096 becomes "1000".
            String serial = cert.getSerialNumber().toString(16);
            OcspLog.debug("CacheKey : " + issuerDn + "_" + serial);
            // The key has the form digest_serial with one "_", so a full cache file name splits
            // into six parts; on failure null is returned, and createCacheFile then skips caching.
            return issuerDn + "_" + serial;
        } catch (NoSuchAlgorithmException e) {
            OcspLog.debug("Internal error : SHA-256 algorithm not found. " + e.getMessage());
            return null;
        } catch (UnsupportedEncodingException e) {
            OcspLog.debug("Internal error : Failed  to UTF-8 encoded. " + e.getMessage());
            return null;
        }
    }

    /**
     * キャッシュを検索します。
     * <p>
     * 有効期間内のキャッシュがあればステータスを返します。
     * 期限切れのキャッシュは削除します。
     * </p>
     * <p>
     * 複数のキャッシュファイルが存在する場合は、一番有効期限が長いキャッシュを残して他のものは全て削除します。
     * </p>
     *
     * @param cacheKey
     *            検索するキャッシュキー
     * @return OCSPステータス. 取得できないときは2が返ります。
     */
    static int lookup(String cacheKey) {

        synchronized (cacheLock) {

            // Get cache file, which is valid now.
            File cacheFile = findCacheFile(cacheKey);
            if (cacheFile != null) {
                OcspLog.debug("Cache found. " + cacheFile.getName());
            } else {
                OcspLog.debug("No cache found.");
                return 2;
            }

            // Parsing relies on the name having the exact shape written by createCacheFile.
            CacheFileInfo cacheInfo = new CacheFileInfo(cacheFile.getName());

            long now = System.currentTimeMillis();
            // Both bounds are exclusive, so a file whose start or end equals now counts as expired
            // and is deleted.
            if (now <= cacheInfo.getValidFrom() || now >= cacheInfo.getValidUntil()) {
                // Expired cache
                OcspLog.debug("Cache is expired. (delete) " + cacheFile.getName());
                cacheFile.delete();

                return 2;
            }

            // Touching the file marks it as recently used, so trimCacheFiles, which keeps the most
            // recently modified files, keeps entries that are still being hit.
            cacheFile.setLastModified(now);

            OcspLog.debug("Cache is valid. status : " + cacheInfo.getStatus());
            return cacheInfo.getStatus();
        }
    }

    /**
     * キャッシュファイルを生成します。
     * <p>
     * パラメータは証明書から取り出してください。
     * </p>
     * 
     * @param cacheKey
     *            キャッシュキー
     * @param status
     *            OCSP Status
     * @param thisUpdate
     *            Certificate info "thisUpdate"
     * @param nextUpdate
     *            Certificate info "nextUpdate"
     */
    static void createCacheFile(String cacheKey, int status, Date thisUpdate, Date nextUpdate) {

        // A null key comes from a failed buildCacheKey; nothing is cached in that case.
        if (cacheKey == null) {
            OcspLog.debug("Cachekey is null. No cache file created.");
            return;
        }

        long now = System.currentTimeMillis();
        // A response is cached only while now lies within thisUpdate and nextUpdate; the null
        // guard on nextUpdate keeps this comparison from failing before the separate null case
        // below.
        if (now < thisUpdate.getTime() || (nextUpdate != null && now > nextUpdate.getTime())) {
            OcspLog.debug("Current time is out of range of validation period. No cache file created.");
            return;
        }

        // Without nextUpdate there is no end time for the file name, so such responses are never
        // cached.
        if (nextUpdate == null) {
            OcspLog.debug("nextUpdate not set. No cache file created.");
            return;
        }

        // 86400 seconds times 7 times 1000 is 604,800,000 ms, so the stored end time is capped at
        // seven days from now.
        long maxLife = now + (long) 86400 * 7 * 1000; /* 7 days lifetime max */

        StringBuilder filename = new StringBuilder();
        filename.append(cacheKey);
        filename.append("_");
        filename.append(String.valueOf(status));
        filename.append("_");
        filename.append(String.valueOf(thisUpdate.getTime()));
        filename.append("_");
        // The smaller of the cap and nextUpdate is used: with nextUpdate ten days ahead the file
        // ends at now plus seven days, and with nextUpdate three days ahead it ends at nextUpdate.
        if (maxLife < nextUpdate.getTime()) {
            filename.append(String.valueOf(maxLife));
        } else {
            filename.append(String.valueOf(nextUpdate.getTime()));
        }
        filename.append(".ocsp");

        OcspLog.debug("Cache file name : " + filename.toString());

        // Deleting, creating and trimming share one lock with lookup, so a concurrent lookup sees
        // either the old file or the new one, never the gap between them.
        synchronized (cacheLock) {

            // Delete previous cache files.
            deleteCacheFiles(cacheKey);

            // Create cache file
            try {
                // The file stays empty, because all data is in its name; a null cacheDir surfaces
                // as the NullPointerException caught below.
                File created = new File(cacheDir.getPath() + "/" + filename);
                created.createNewFile();
                OcspLog.debug("Cache file created. " + filename);
            } catch (IOException | NullPointerException e) {
                OcspLog.debug("Failed to create cache file. " + e.getMessage());
            }

            // Trim cache files over threshold.
            trimCacheFiles();
        }
    }

    /**
     * キャッシュファイルを検索し、存在していなければ{@code null}を返します。
     * 複数存在する場合は、一番有効期限が長いもの残して、他の古いものを削除します。
     * 
     * @param cacheKey
     *            キャッシュキー
     * @return キャッシュファイル
     */
    private static File findCacheFile(String cacheKey) {

        // listFiles returns null when the directory is missing or unreadable, which differs from
        // an empty array meaning no entry for this key.
        File[] files = listCacheFiles(cacheKey);

        if (files == null) {
            OcspLog.debug("Failed to get cache file. Please initialize library again.");
            return null;
        }

        switch (files.length) {
        case 0:
            // File does not exist
            return null;
        case 1:
            // Only 1 file exists
            return files[0];
        default:
            OcspLog.debug("Deprecate cache files found.");
            // Find latest cache
            List<File> fileList = Arrays.asList(files);
            // ExpiryComparator puts the latest end time first, so index 0 is kept and every later
            // file is deleted; end times 500, 900 and 700 sort to 900, 700, 500 and two files are
            // removed. The kept file may still be expired, which lookup checks.
            Collections.sort(fileList, new ExpiryComparator());
            for (int i = 1; i < fileList.size(); i++) {
                // Delete old cache files
                OcspLog.debug("Delete old cache. " + fileList.get(i).getName());
                fileList.get(i).delete();
            }
            return fileList.get(0);
        }
    }

    /**
     * キャッシュキーに紐付く、キャッシュファイルを削除します。
     * 
     * @param cacheKey
     *            キャッシュキー
     */
    private static void deleteCacheFiles(String cacheKey) {
        // Every file for the key is removed, whatever its status or window, so a new response
        // always replaces the old one.
        File[] files = listCacheFiles(cacheKey);

        if (files == null) {
            return;
        }

        for (File file : files) {
            OcspLog.debug("Delete cache file. " + file.getName());
            file.delete();
        }
    }

    /**
     * キャッシュファイル数が閾値を超えていたら、更新日の古いものから削除します。
     */
    private static void trimCacheFiles() {

        // Counts all ".ocsp" files in the directory, across all keys.
        File[] files = cacheDir.listFiles(ocspFileFilter);

        if (files == null) {
            return;
        }

        // Trimming starts only above 100 files and then cuts down to 50; with 101 files, the 51
        // least recently modified are deleted.
        if (files.length > 100) {

            OcspLog.debug("The number of cache files exceeded a threshold.");

            List<File> fileList = Arrays.asList(files);
            // Sorted with the newest modification first, so indexes from 50 on are the oldest
            // files.
            Collections.sort(fileList, new LastModifiedComparator());

            // Delete old cache files
            for (int i = 50; i < fileList.size(); i++) {
                OcspLog.debug("Delete cache file. " + fileList.get(i).getName());
                fileList.get(i).delete();
            }
        }
    }

    /**
     * キャッシュキーに紐付くファイルを列挙します。
     * 
     * @param cacheKey
     *            キャッシュキー
     * @return キャッシュキーに一致するファイルリスト、または、ファイルリストを取得できなかった時は{@code null}
     */
    private static File[] listCacheFiles(final String cacheKey) {
        // キャッシュキーがマッチしたファイルをすべて列挙する
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Matching the key plus "_" keeps one serial from matching a longer one with the
                // same start: key "h_1a" matches "h_1a_0_…" but not "h_1ab_0_…".
                return filename.startsWith(cacheKey + "_");
            }
        };

        return cacheDir.listFiles(filter);
    }

    /**
     * ファイル名からキャッシュ情報を抜き出すクラス
     */
    private static class CacheFileInfo {
        private final int status;
        private final long validFrom;
        private final long validUntil;

        /**
         * コンストラクタ
         * 
         * @param filename
         *            キャッシュファイル名
         */
        public CacheFileInfo(String filename) {
            // Splitting on "." and "_" gives digest, serial, status, validFrom, validUntil and
            // "ocsp" at indexes 0 to 5; this works because none of these parts contains either
            // character.
            String[] result = filename.split("[\\._]");
            status = Integer.parseInt(result[2]);
            validFrom = Long.parseLong(result[3]);
            validUntil = Long.parseLong(result[4]);
        }

        public int getStatus() {
            return status;
        }

        public long getValidFrom() {
            return validFrom;
        }

        public long getValidUntil() {
            return validUntil;
        }
    }

    /**
     * 有効期限が遠い順にソートするコンパレータ
     */
    private static class ExpiryComparator implements Serializable, Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            File file1 = (File) o1;
            File file2 = (File) o2;
            return compareByExpiry(file1, file2);
        }

        public int compareByExpiry(File file1, File file2) {
            if (file1 == null || file2 == null) {
                return 0;
            }
            CacheFileInfo file1Info = new CacheFileInfo(file1.getName());
            CacheFileInfo file2Info = new CacheFileInfo(file2.getName());

            // Subtracting file1 from file2 sorts the later end time first, and signum reduces the
            // long difference to -1, 0 or 1, so the int cast cannot flip the sign.
            return (int) Math.signum(file2Info.getValidUntil() - file1Info.getValidUntil());
        }

    }

    /**
     * 更新日が現在に近い順にソートするコンパレータ
     */
    private static class LastModifiedComparator implements Serializable, Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            File file1 = (File) o1;
            File file2 = (File) o2;
            return compareByModified(file1, file2);
        }

        public int compareByModified(File file1, File file2) {
            if (file1 == null || file2 == null) {
                return 0;
            }
            // The same reversed difference puts the most recently modified file first, which is
            // the order trimCacheFiles relies on.
            long diff = file2.lastModified() - file1.lastModified();

            return (int) Math.signum(diff);
        }

    }
}
