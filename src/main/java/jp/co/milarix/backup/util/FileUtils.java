/*
 * Path and name helpers: create a file's parent directory, split names into base and extension,
 * and map an extension to a MIME type through getExtension, whose dot-after-slash rule both
 * getMimeType overloads share.
 */
package jp.co.milarix.backup.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * Returns true only when this call created the missing parent directories; a null file, a path
     * without a parent or a failed mkdirs gives false.
     */
    public static boolean ensureParentDirectory(File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent == null) {
            return false;
        }
        if (!parent.exists()) {
            return parent.mkdirs();
        }
        return false;
    }

    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dotpos = fileName.lastIndexOf('.');
        int slashpos = fileName.lastIndexOf('/');
        // A dot counts only after the last slash, so "dir.v2/file" gives "" while "a/b.tar.gz"
        // gives "gz"; a trailing dot as in "name." leaves an empty rest.
        if (dotpos != -1 && slashpos <= dotpos) {
            dotpos++;
        } else {
            dotpos = -1;
        }
        if (dotpos == -1) {
            return "";
        }
        return fileName.substring(dotpos);
    }

    public static String getExtension(File file) {
        return getExtension(file.getName());
    }

    public static String getBaseName(File file) {
        String fileName = file.getName();
        int dotpos = fileName.lastIndexOf('.');
        if (dotpos == -1) {
            return fileName;
        } else {
            return fileName.substring(0, dotpos);
        }
    }

    public static String stripExtension(String fileName) {
        int dotpos = fileName.lastIndexOf('.');
        if (dotpos == -1) {
            return fileName;
        } else {
            return fileName.substring(0, dotpos);
        }
    }

    public static String getMimeType(File file) {
        return getMimeTypeFromExtension(getExtension(file));
    }

    public static String getMimeType(String fileName) {
        return getMimeTypeFromExtension(getExtension(fileName));
    }

    public static String getMimeTypeFromExtension(String ext) {
        // Locale.US keeps the lowering independent of the device language; epub is answered here
        // before MimeTypeMap is asked.
        ext = ext.toLowerCase(Locale.US);
        if ("epub".equals(ext)) {
            return "application/epub+zip";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
