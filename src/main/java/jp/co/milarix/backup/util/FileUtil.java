/*
 * Static helpers that split a file name into base name and extension and map an extension to a
 * MIME type. Both MIME lookups run getExtension first and pass its result to
 * getMimeTypeFromExtension.
 */
package jp.co.milarix.backup.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtil {

	private FileUtil() {
	}

	/**
	 * Returns true only when the parent directory was missing and mkdirs created it. A null file,
	 * a path with no parent, or a parent that already exists all return false, so false does not
	 * by itself mean failure.
	 */
	public static boolean makeParentDirs(File targetFile) {
		if (targetFile == null) {
			return false;
		}
		File parentFile = targetFile.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			return parentFile.mkdirs();
		}
		return false;
	}

	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		int dotPos = path.lastIndexOf('.');
		int slashPos = path.lastIndexOf('/');
		// A dot that comes before the last slash belongs to a directory name, so "dir.d/file"
		// gives "" while "a/b.TXT" gives "TXT".
		if (dotPos != -1 && slashPos <= dotPos) {
			return path.substring(dotPos + 1);
		}
		return "";
	}

	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	public static String getBaseFileName(File file) {
		String fileName = file.getName();
		int dotPos = fileName.lastIndexOf(".");
		if (dotPos != -1) {
			return fileName.substring(0, dotPos);
		} else {
			return fileName;
		}
	}

	public static String getBaseFileName(String fileName) {
		int dotPos = fileName.lastIndexOf(".");
		if (dotPos != -1) {
			return fileName.substring(0, dotPos);
		} else {
			return fileName;
		}
	}

	public static String getMimeTypeFromFile(File file) {
		return getMimeTypeFromExtension(getExtension(file));
	}

	public static String getMimeTypeFromPath(String path) {
		return getMimeTypeFromExtension(getExtension(path));
	}

	public static String getMimeTypeFromExtension(String extension) {
		// Lowercasing lets "EPUB" match the special case. Every other extension goes to
		// MimeTypeMap, which returns null when it does not know the extension.
		extension = extension.toLowerCase(Locale.US);
		if ("epub".equals(extension)) {
			return "application/epub+zip";
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}
}
