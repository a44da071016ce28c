/*
 * Represents one backed-up APK as ten string fields and manages the per-package "metadata.csv"
 * catalog kept beside the APK files. An instance can be built from an installed application, from
 * a nine-column CSV row plus its folder, or from an APK file name when a folder has no usable
 * catalog. The static loaders walk backup folders and read each folder's catalog, keeping only
 * rows whose APK file still exists, or they fall back to parsing file names. They return lists
 * sorted newest version first by versionComparator. The writers rewrite a whole catalog from such
 * a list, and the object can also travel in a Parcel or through Java serialization.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.milarix.backup.util.BackupFolderFinder;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.StorageUtil;

import lib.text.csv.io.TableReader;
import lib.text.csv.io.TableWriter;

public class ApkMetadata implements Parcelable, Serializable {

    public String applicationName;
    public String packageName;
    public String versionCode;
    public String versionName; // NOTE:versionNameにnullが格納されることがある。
    /**
     * Backup time: epoch milliseconds as text when built from an installed app, but formatted
     * "yyyy/MM/dd HH:mm:ss" text when built by scanApkFiles, which getDateText cannot parse and
     * shows as its placeholder.
     */
    public String timestamp;
    /**
     * APK length in bytes as text; "0" when package info could not be read.
     */
    public String fileSize;
    public String installTimeStamp;// APKのインストール日時
    /**
     * Build.MODEL of the device that made the backup.
     */
    public String modelNumber;
    /**
     * Value from BackupUtils.getOrCreateUuid on the backing-up device.
     */
    public String uuid;
    /**
     * Not one of the nine CSV columns, so readers fill it from the folder that holds the catalog.
     */
    public String directory; // APKを保存するディレクトリのパス。

    /**
     * Reads fields through the private Parcel constructor, which must take them in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<ApkMetadata> CREATOR = new Creator<ApkMetadata>() {
        public ApkMetadata[] createArray(int size) {
            return new ApkMetadata[size];
        }

        public ApkMetadata create(Parcel source) {
            return new ApkMetadata(source);
        }

        @Override
        public ApkMetadata createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public ApkMetadata[] newArray(int size) {
            return createArray(size);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the private Parcel constructor exactly; adding a field means
     * changing both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applicationName);
        dest.writeString(packageName);
        dest.writeString(versionCode);
        dest.writeString(versionName);
        dest.writeString(timestamp);
        dest.writeString(fileSize);
        dest.writeString(installTimeStamp);
        dest.writeString(modelNumber);
        dest.writeString(uuid);
        dest.writeString(directory);
    }

    /**
     * Compares only six identity fields, so timestamp, fileSize, installTimeStamp and modelNumber
     * never affect equality; removeMetadata relies on this to match catalog rows.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ApkMetadata another = (ApkMetadata) obj;

        String lhs[] = { applicationName, packageName, versionCode, versionName, uuid, directory };
        String rhs[] = { another.applicationName, another.packageName, another.versionCode,
                another.versionName, another.uuid, another.directory };
        boolean equals = true;

        for (int i = 0; equals && i < lhs.length; i++) {
            // null and "" count as the same empty value: null vs "" stays equal, while "1" vs ""
            // is unequal.
            if (TextUtils.isEmpty(lhs[i]) != TextUtils.isEmpty(rhs[i])) {
                equals = false;
            } else if (!TextUtils.isEmpty(lhs[i]) && !TextUtils.isEmpty(rhs[i])) {
                equals = lhs[i].equals(rhs[i]);
            }
        }

        return equals;
    }

    private ApkMetadata(Parcel in) {
        applicationName = in.readString();
        packageName = in.readString();
        versionCode = in.readString();
        versionName = in.readString();
        timestamp = in.readString();
        fileSize = in.readString();
        installTimeStamp = in.readString();
        modelNumber = in.readString();
        uuid = in.readString();
        directory = in.readString();
    }

    /**
     * The array must have nine entries in toStringArray order, otherwise setFields throws
     * IndexOutOfBoundsException, which readMetadataFile catches to discard the whole catalog.
     */
    public ApkMetadata(String[] metadata, String directory) {
        if (metadata.length != 9) {
            throw new IndexOutOfBoundsException("ApkMetadata constructor");
        }
        setFields(metadata);
        this.directory = directory;
    }

    /**
     * The nine CSV columns; directory is left out because a row's folder is implied by where the
     * catalog lives.
     */
    public String[] toStringArray() {
        return new String[] { applicationName, packageName, versionCode, versionName, timestamp,
                fileSize, installTimeStamp, modelNumber, uuid };
    }

    /**
     * Every field except directory holds its own name as placeholder text; scanApkFiles then
     * overwrites the package, application name, version and timestamp, and the other fields keep
     * the placeholder.
     */
    public ApkMetadata() {
        applicationName = "applicationName";
        packageName = "packageName";
        versionCode = "versionCode";
        versionName = "versionName";
        timestamp = "timestamp";
        fileSize = "fileSize";
        installTimeStamp = "installTimeStamp";
        modelNumber = "modelNumber";
        uuid = "uuid";
    }

    /**
     * Describes the installed app at backup time; when its PackageInfo cannot be read, versions
     * become "unknown", size "0" and install time the current time.
     */
    public ApkMetadata(Context context, ApplicationInfo appInfo) {
        PackageInfo info = getPackageInfo(context, appInfo);
        File apkFile = new File(appInfo.publicSourceDir);
        // getPackageInfoに失敗した場合の代替
        if (info != null) {
            // versionName can be null here and then shows up as "null" in file names.
            setFields(new String[] { context.getPackageManager().getApplicationLabel(appInfo)
                    .toString(), info.packageName, String.valueOf(info.versionCode),
                    info.versionName, String.valueOf(System.currentTimeMillis()),
                    String.valueOf(apkFile.length()), getFirstInstallTime(context, appInfo, apkFile),
                    Build.MODEL, BackupUtils.getOrCreateUuid(context), });
        } else {
            setFields(new String[] { appInfo.packageName, appInfo.packageName, "unknown", "unknown",
                    String.valueOf(System.currentTimeMillis()), String.valueOf(0),
                    String.valueOf(System.currentTimeMillis()), Build.MODEL,
                    BackupUtils.getOrCreateUuid(context), });

        }
        // Gives directory = <storage root>/<BACKUP_APK_PATH>/<packageName>; if no storage is found
        // it stays null and getApkPath, getPngPath and getMetadataFile all return null.
        File dir = getBackupDirectory();
        if (dir != null) {
            directory = dir.getPath() + File.separator
                    + BackupUtils.BACKUP_APK_PATH + File.separator + packageName;
        }
    }

    /**
     * Returns the four-letter text "null", not a Java null, when the package lookup fails.
     */
    private String getFirstInstallTime(Context context, ApplicationInfo appInfo, File apkFile) {
        String result = "null";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appInfo.packageName,
                    0);
            if (packageInfo != null) {
                result = String.valueOf(packageInfo.firstInstallTime);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Any failure to parse timestamp as milliseconds, including null or formatted text, yields
     * "----/--/--".
     */
    public String getDateText() {
        String date = "----/--/--";
        try {
            date = new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.parseLong(timestamp)));
        } catch (Exception e) {
            /* 何もしない。 */
        }
        return date;
    }

    /**
     * Slashes become underscores so versionName cannot add path levels: "com.a", "12", "1.0/b"
     * gives "com.a-12-1.0_b.apk"; readMetadataFile checks for a file with this exact name.
     */
    public String getApkFileName() {
        String filepath = packageName + "-" + versionCode + "-" + versionName + ".apk";
        filepath = filepath.replace("/", "_");
        return filepath;
    }

    /**
     * Same naming as the APK file, with a .png extension.
     */
    public String getPngFileName() {
        String filepath = packageName + "-" + versionCode + "-" + versionName + ".png";
        filepath = filepath.replace("/", "_");
        return filepath;
    }

    public String getPngPath() {
        if (directory != null) {
            return directory + File.separator + getPngFileName();
        }
        return null;
    }
    
    /**
     * The result of the delete is ignored.
     */
    public void deleteThumbnail() {
    	String path = getPngPath();
    	if (path != null) {
    		new File(path).delete();
    	}
    }
    
    public String getApkPath() {
        if (directory != null) {
            return directory + File.separator + getApkFileName();
        }
        return null;
    }

    private static PackageInfo getPackageInfo(Context context, ApplicationInfo appInfo) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(appInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        return info;
    }

    private void setFields(String[] set) {
        if (set.length != 9) {
            throw new IndexOutOfBoundsException("setMetadata");
        }
        applicationName = set[0];
        packageName = set[1];
        versionCode = set[2];
        versionName = set[3];
        timestamp = set[4];
        fileSize = set[5];
        installTimeStamp = set[6];
        modelNumber = set[7];
        uuid = set[8];
    }

    /**
     * Reads only the folders under the SD card or primary storage root, keyed by folder name; a
     * folder with neither a usable catalog nor a matching APK file is left out of the map.
     */
    public static Map<String, List<ApkMetadata>> loadAllMetadata() {

        Map<String, List<ApkMetadata>> metadata = new HashMap<String, List<ApkMetadata>>();

        File directory = getBackupDirectory();
        if (directory == null) {
            return metadata;
        }
        directory = new File(directory, BackupUtils.BACKUP_APK_PATH);
        File[] nameDirectory = directory.listFiles();
        if (nameDirectory == null) {
            return metadata;
        }

        for (File namedir : nameDirectory) {

            File csv = new File(namedir, "metadata.csv");
            List<ApkMetadata> list = readMetadataFile(csv);
            if (list != null) {
                metadata.put(namedir.getName(), list);
                // A usable catalog takes precedence over scanning file names.
                continue;
            }
            list = scanApkFiles(namedir);

            if (list != null) {
                metadata.put(namedir.getName(), list);
            }
        }

        return metadata;
    }

    /**
     * Reads the catalog stored in the folder named by meta.directory.
     */
    public static List<ApkMetadata> loadMetadataFor(ApkMetadata meta) {
        return readMetadataFile(meta.getMetadataFile());
    }

    /**
     * Returns false when directory is null or the file could not be deleted.
     */
    public boolean deleteApk() {
        boolean result = false;
        String path = getApkPath();
        if (path == null) {
            return result;
        }
        File apk = new File(path);
        result = apk.delete();
        return result;
    }

    /**
     * Prefers the SD card, falls back to primary storage, and returns null if neither is
     * available.
     */
    public static File getBackupDirectory() {
        File directory = SdCardStorage.getSdCardDir();
        if (directory == null) {
            // SDカードとして認識されなかった場合のバックアップ処理。
            directory = SdCardStorage.getPrimaryStorageDir();
            if (directory == null) {
                return null;
            }
        }
        return directory;
    }

    /**
     * Returns null when the file cannot be read, when any row has the wrong column count, or when
     * no row's APK file exists, so callers treat null as "no usable catalog".
     */
    private static List<ApkMetadata> readMetadataFile(File csv) {
        List<ApkMetadata> list = null;

        TableReader reader = null;
        FileInputStream istream = null;
        try {
            istream = new FileInputStream(csv);
            reader = CsvBackupUtils.createCsvReader(istream);

            String[] metaline;
            list = new ArrayList<ApkMetadata>();
            while ((metaline = reader.readRow()) != null) {
                ApkMetadata metadata = new ApkMetadata(metaline, csv.getParent());

                // Rows whose APK is gone are dropped; because addMetadata and removeMetadata
                // rewrite the catalog from this list, those rows also vanish from the file on the
                // next write.
                File apk = new File(csv.getParentFile(), metadata.getApkFileName());
                if (apk.exists()) {
                    list.add(metadata);
                }
            }
            if (list.size() == 0) {
                list = null;
            } else {
                Collections.sort(list, versionComparator);
            }
        } catch (IOException e) {
            list = null;
        } catch (IndexOutOfBoundsException e) {
            list = null;
        } finally {
            // The reader is closed before the underlying stream it wraps.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }

    /**
     * Appends the row without checking for duplicates, so adding the same version twice stores two
     * rows; the new row is kept whether or not its APK exists yet, but later reads drop it if the
     * APK is missing.
     */
    public static boolean addMetadata(ApkMetadata metadata, Context context,
            ApplicationInfo appinfo) {

        File csv = metadata.getMetadataFile();
        if (csv == null) {
            return false;
        }

        List<ApkMetadata> list = readMetadataFile(csv);
        if (list != null) {
            list.add(metadata);
        } else {
            list = new ArrayList<ApkMetadata>();
            list.add(metadata);
        }
        Collections.sort(list, versionComparator);
        return writeMetadataFile(csv, list);
    }

    /**
     * Removes every row equal to metadata; returns false when no catalog is readable, and deletes
     * the catalog file once no rows remain.
     */
    public static boolean removeMetadata(ApkMetadata metadata) {
        File metafile = metadata.getMetadataFile();
        if (metafile == null) {
            return false;
        }
        List<ApkMetadata> readed = readMetadataFile(metafile);
        if (readed == null)
            return false;

        for (int i = 0; i < readed.size(); i++) {
            if (metadata.equals(readed.get(i))) {
                readed.remove(i);
                // Steps back so the element shifted into slot i is also checked: with [A, A, B]
                // and A matching, both A rows go and [B] remains.
                i--;
            }
        }
        if (readed.size() > 0) {
            Collections.sort(readed, versionComparator);
            return writeMetadataFile(metafile, readed);
        }

        metafile.delete();
        // Succeeds only if the file is really gone afterwards.
        return !metafile.exists();
    }

    /**
     * Overwrites the catalog with this single row, discarding any rows already in it.
     */
    public static boolean saveMetadata(ApkMetadata metadata) {
        List<ApkMetadata> list = new ArrayList<ApkMetadata>();
        list.add(metadata);
        return writeMetadataFile(metadata.getMetadataFile(), list);
    }

    private File getDirectory() {
        if (directory == null)
            return null;
        return new File(directory);
    }

    private File getMetadataFile() {
        File directory = getDirectory();
        if (directory == null) {
            return null;
        }
        return new File(directory, "metadata.csv");
    }

    /**
     * Truncates and rewrites the whole file; on IOException it returns false and the file may hold
     * only part of the rows.
     */
    private static boolean writeMetadataFile(File file, List<ApkMetadata> list) {
        boolean result = true;

        FileOutputStream out = null;
        TableWriter writer = null;

        try {
            out = new FileOutputStream(file);
            writer = CsvBackupUtils.createCsvWriter(out);
            for (ApkMetadata metadata : list) {
                writer.writeRow(metadata.toStringArray());
            }
        } catch (IOException e1) {
            result = false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Fallback when a folder has no usable catalog: builds entries from names of the form
     * package-versionCode-versionName.apk.
     */
    private static List<ApkMetadata> scanApkFiles(File namedir) {
        File[] files = namedir.listFiles();
        if (files == null) {
            return null;
        }

        // The first group is greedy, so "com.a-12-1.0.apk" splits into "com.a", "12", "1.0", but
        // "com.a-12-1.0-b.apk" splits into "com.a-12", "1.0", "b" and is then rejected by the
        // package check.
        Pattern pattern = Pattern.compile("^(.+)-(.+)-(.+)\\.apk");

        List<ApkMetadata> list = new ArrayList<ApkMetadata>();
        for (File file : files) {
            Matcher matcher = pattern.matcher(file.getName());
            if (!matcher.find()) {
                continue;
            }

            ApkMetadata metadata = new ApkMetadata();
            fillFromFileName(metadata, file, matcher);

            // packageName was just set from the parent folder name, so this check and the next
            // both compare group 1 with that folder name.
            if (!matcher.group(1).equals(metadata.packageName)) {
                continue;
            }
            if (!matcher.group(1).equals(file.getParentFile().getName())) {
                continue;
            }
            metadata.directory = namedir.getPath();
            list.add(metadata);
        }
        // Returns null rather than an empty list, matching readMetadataFile.
        Collections.sort(list, versionComparator);
        return list.size() == 0 ? null : list;
    }

    private static void fillFromFileName(ApkMetadata metadata, File file, Matcher matcher) {
        // Both names come from the folder, because the file name holds no application label.
        metadata.packageName = metadata.applicationName = file.getParentFile().getName();
        metadata.versionCode = matcher.group(2);
        metadata.versionName = matcher.group(3);
        metadata.timestamp = formatLastModified(file);
    }

    private static String formatLastModified(File file) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(file.lastModified()));
    }

    /**
     * Sorts newest first by numeric versionCode; if either side is not an integer it falls back to
     * reverse string order, so "10" comes before "9" numerically, but "unknown" sorts before "10".
     */
    private static final Comparator<ApkMetadata> versionComparator = new Comparator<ApkMetadata>() {
        public int compare(ApkMetadata lhs, ApkMetadata rhs) {
            try {
                Integer lhsc = Integer.parseInt(lhs.versionCode);
                return Integer.valueOf(Integer.parseInt(rhs.versionCode)).compareTo(lhsc);
            } catch (Exception e) {
                return rhs.versionCode.compareTo(lhs.versionCode);
            }
        };
    };

    /**
     * 外部接続デバイスのバックアップを読むかどうかを決めるフラグ。
     * trueのときは内部のみ。
     */
    public static Map<String, List<ApkMetadata>> loadMetadataMap(Context context, boolean isLocalMode) {
        List<File> dirs = null;

        // Keyed by folder name; lists from several backup roots with the same folder name are
        // merged and re-sorted.
        Map<String, List<ApkMetadata>> metadata = new HashMap<String, List<ApkMetadata>>();

        // 外部接続デバイスを除去するためのリスト
        Map<String, String> cleaner = new HashMap<String, String>();

        // Only on KitKat and later in local mode are other storage roots filtered; otherwise every
        // folder the finder returns is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isLocalMode) {
            // kitkat以降で外部を読み込まないときのみここへ
            File root = Environment.getExternalStorageDirectory();
            File[] results = StorageUtil.getExternalFilesDirs(context);
            for (File file : results) {
                if (file == null)
                    continue;
                // 末尾が/Android/data/パッケージ名/files  (getExternalFilesDirがこの形のパスを返すため)
                File directory = file.getParentFile();// パッケージ名のディレクトリ
                // Climbs from .../Android/data/<package> to the storage root:
                // "/storage/card/Android/data/pkg/files" gives directory
                // "/storage/card/Android/data/pkg" and prohibit "/storage/card".
                File prohibit = directory.getParentFile().getParentFile().getParentFile();
                // The primary external storage root is never filtered; each other root maps to
                // this app's own folder on it.
                if (!root.equals(prohibit)) {
                    cleaner.put(prohibit.getPath(), directory.getPath());
                }
            }

        }

        dirs = BackupFolderFinder.getInstance().findBackupDirs(context);

        for (File namedir : dirs) {

            boolean escape = false;
            if (!cleaner.isEmpty()) {
                for (Map.Entry<String, String> entry : cleaner.entrySet()) {
                    // Skips folders under a non-primary root unless they lie inside this app's own
                    // folder there: "/storage/card/backup/x" is skipped,
                    // "/storage/card/Android/data/pkg/x" is kept.
                    if (namedir.getAbsolutePath().startsWith(entry.getKey())
                            && !namedir.getAbsolutePath().startsWith(entry.getValue())) {
                        escape = true;
                        break;
                    }
                }
            }

            if (escape)
                continue;

            File csv = new File(namedir, "metadata.csv");
            List<ApkMetadata> list = readMetadataFile(csv);
            if (list == null) {
                // As in loadAllMetadata, the file-name scan is used only when no usable catalog
                // exists.
                list = scanApkFiles(namedir);
            }
            if (list != null) {
                if (metadata.containsKey(namedir.getName())) {
                    metadata.get(namedir.getName()).addAll(list);
                    Collections.sort(metadata.get(namedir.getName()), versionComparator);
                } else {
                    metadata.put(namedir.getName(), list);
                }
            }
        }

        return metadata;
    }
}
