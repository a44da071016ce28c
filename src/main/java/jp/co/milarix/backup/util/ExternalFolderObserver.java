/*
 * Watches primary external storage through RecursiveDirObserver. At the root, the classifier has
 * no categories, so no root file ever gets a category. Only subdirectories whose absolute path
 * matches a key of observedFolders, ignoring case, pass the filter. For each such folder,
 * createChildObserver builds a plain RecursiveDirObserver that sorts files into that folder's
 * listed categories and descends into visible directories only. Files are sorted by lowercased
 * extension against the extension sets FileObserverService8 gives for each media type.
 */
package jp.co.milarix.backup.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.milarix.backup.service.FileObserverService8;

@TargetApi(Build.VERSION_CODES.FROYO)
public class ExternalFolderObserver extends RecursiveDirObserver {
    /**
     * The leading-dot test runs before isDirectory, so hidden folders such as ".thumbnails" are
     * never entered.
     */
    public static final FileFilter visibleDirectoryFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.getName().startsWith(".")) {
                return false;
            } else {
                return pathname.isDirectory();
            }
        }
    };

    private final Context context;
    private final Map<File, List<Integer>> observedFolders;
    private final FileEventCallback callback;

    public ExternalFolderObserver(Context context, Map<File, List<Integer>> observedFolders, FileEventCallback callback) {
        super(context, Environment.getExternalStorageDirectory(),
                new FileCategoryClassifier(Collections.<Integer>emptyList()),
                new ObservedFolderFilter(observedFolders.keySet()),
                callback);
        this.context = context;
        this.observedFolders = observedFolders;
        this.callback = callback;
    }

    @Override
    protected RecursiveDirObserver createChildObserver(File file) {
        // Paths are compared ignoring case, the same way ObservedFolderFilter compares them, so a
        // folder the filter accepted is found here. Any other file throws.
        for (Map.Entry<File, List<Integer>> entry : observedFolders.entrySet()) {
            if (entry.getKey().getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) {
                return new RecursiveDirObserver(context, file,
                        new FileCategoryClassifier(entry.getValue()),
                        visibleDirectoryFilter,
                        callback);
            }
        }
        throw new IllegalArgumentException(file + " is not observation target");
    }

    public static class FileCategoryClassifier {
        private final List<Integer> categories;

        public FileCategoryClassifier(List<Integer> categories) {
            this. categories = categories;
        }

        /**
         * Returns -1 for hidden names, non-files and unmatched extensions. When categories
         * overlap, the first matching category in list order wins.
         */
        public int classify(File file) {
            if (file.getName().startsWith(".")) {
                return -1;
            }
            if (!file.isFile()) {
                return -1;
            }

            String extension = "";
            // The extension keeps its dot: "IMG_01.JPG" gives ".jpg", and a name without a dot
            // gives "".
            int lastDotPos = file.getName().lastIndexOf('.');
            if (lastDotPos != -1)
                extension = file.getName().substring(lastDotPos);
            extension = extension.toLowerCase(Locale.US);

            for (int category : categories) {
                if (FileObserverService8.getExtensionsForMediaType(category).contains(extension)) {
                    return category;
                }
            }
            return -1;
        }
    }

    private static class ObservedFolderFilter implements FileFilter {
        private final Set<File> folders;

        private ObservedFolderFilter(Set<File> folders) {
            this.folders = folders;
        }

        @Override
        public boolean accept(File pathname) {
            // Plain files are rejected before the folder list is searched.
            if (!pathname.isDirectory()) {
                return false;
            }
            for (File folder : folders) {
                if (folder.getAbsolutePath().equalsIgnoreCase(pathname.getAbsolutePath())) {
                    return true;
                }
            }
            return false;
        }
    }
}
