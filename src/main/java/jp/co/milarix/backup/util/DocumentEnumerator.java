/*
 * Abstract base for finding the documents to back up. create picks a subclass by API level and
 * loads it by reflection, by simple name, from this class's own package. The chosen class
 * therefore needs a public no-argument constructor, and create returns null if loading fails.
 * Static helpers decide by extension whether a path counts as a document, and they derive titles
 * and MIME types. getTargetMimeTypes turns the extension list into MIME types the first time it is
 * called. Subclasses supply the queries that return counts, cursors and DocumentInfo lists.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import jp.co.milarix.common.ContextUtils;

public abstract class DocumentEnumerator {
    /**
     * Filled on the first getTargetMimeTypes call, with entries in the same order as EXTENSIONS.
     */
    static String MIME_TYPES[];
    /**
     * Written without a leading dot because isDocument compares them as plain suffixes.
     */
    final static String[] EXTENSIONS = {
        "htm",
        "html",
        "xml",
        "doc",
        "docx",
        "ppt",
        "pptx",
        "xls",
        "xlsx",
        "pdf",
        "epub",
        "txt",
    };

    public static DocumentEnumerator create() {
        DocumentEnumerator enumerator = null;

        // The media store's file table comes with API 11; below it the file system is walked.
        if (11 <= Build.VERSION.SDK_INT) {
            enumerator = newImpl("DocumentEnumerator11");
        } else if (8 <= Build.VERSION.SDK_INT) {
            enumerator = newImpl("DocumentEnumerator8");
        } else {
            enumerator = newImpl("NullDocumentEnumerator");
        }

        return enumerator;
    }

    /**
     * Any exception during loading is caught and turned into null: a missing class, no public
     * no-argument constructor, or a class that is not a DocumentEnumerator. Callers of create must
     * handle null.
     */
    static DocumentEnumerator newImpl(String className) {
        DocumentEnumerator enumerator = null;
        String pkg = getMyPackage();
        String cls = pkg + "." + className;

        try {
            enumerator = (DocumentEnumerator) Class.forName(cls).getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            enumerator = null;
        }

        return enumerator;
    }

    static String getMyPackage() {
        return ContextUtils.getPackageName(DocumentEnumerator.class);
    }

    public abstract void writeDocumentData(Context mContext, String where);

    protected String[] getTargetMimeTypes() {
        // Built once and then reused. Each extension is mapped by FileUtils in list order.
        if (MIME_TYPES == null) {
            String mimeTypes[] = new String[EXTENSIONS.length];
            for (int i = 0; i < EXTENSIONS.length; i++) {
                mimeTypes[i] = FileUtils.getMimeTypeFromExtension(EXTENSIONS[i]);
            }
            MIME_TYPES = mimeTypes;
        }

        return MIME_TYPES;
    }

    /**
     * ファイルのタイトル<br/>
     * /storage/emulated/0/Download/tmp.xlsx を tmp と表記します。<br/>
     * /storage/emulated/0/Download/abc/tmp.xlsx を tmp と表記します。<br/>
     *
     * @param file ファイルパス
     * @return タイトル
     */
    public static String getTitle(File file) {
        // Strips only the last extension: "a.tar.gz" gives "a.tar" and ".nomedia" gives "". A name
        // without a dot is returned whole.
        String title = "";
        String fileName = file.getName();
        int extIndex = fileName.lastIndexOf(".");
        title = extIndex < 0 ? fileName : fileName.substring(0, extIndex);

        return title;
    }

    /**
     * ファイルのMIME TYPEを取得<br/>
     *
     * @param filePath ファイルパス
     * @return MIME TYPE
     */
    public static String getMimeType(String filePath) {
        String mimeType = "";
        // The path is made into a file URL because MimeTypeMap reads the extension from a URL. The
        // extension it returns is then mapped by FileUtils.
        String uri = "file://" + filePath;
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        mimeType = FileUtils.getMimeTypeFromExtension(extension);

        return mimeType;
    }

    /**
     * バックアップドキュメントかどうかの判定
     *
     * @param filePath ファイルパス
     */
    public static boolean isDocument(String filePath) {
        // The match is case-insensitive and checks only the suffix, without a dot. "Report.PDF"
        // matches "pdf", and a name with no dot, such as "notestxt", also matches "txt".
        String lowerFilePath = filePath.toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            if (lowerFilePath.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public abstract BackupSizeCalculator.CountAndSize getDocumentCountAndSize(
            Context context, String selection);

    public abstract Cursor getDocumentsFull(
            Context context, String selection, String selectionArgs[]);
    public abstract Cursor getDocumentsFull(
            Context context, String selection, Collection<String> selectionArgs);

    public abstract Cursor extractDocumentContent(
            Context mContext, String selection, String[] targetColumns);

    public abstract ArrayList<DocumentInfo> createDocumentInfoList(Context mContext, int pageSize);
}
