/*
 * Answers a directory-listing request with an encrypted list of sub-directories of a requested
 * root, or of the first filesystem root when none is given. A listing can be one level deep or
 * recursive; listDirs calls itself for each child and nests the results in each entry's children.
 * Only directories are listed. Each level is sorted by absolute path, and a root that does not
 * exist is answered with NOT_FOUND.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.structs.DirectoryMetadata;
import jp.co.milarix.backup.pc.structs.ListDirParam;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

public class ListDirHandler extends DroidCommandHandler<ListDirParam> {

    /**
     * Keeps plain files out of every listing; only entries for which isDirectory() is true are
     * returned.
     */
    private static final FileFilter DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };
    /**
     * Orders entries by plain String comparison of absolute paths, which is case-sensitive: "/a/B"
     * sorts before "/a/a".
     */
    private static final Comparator<DirectoryMetadata> NAME_COMPARATOR
            = new Comparator<DirectoryMetadata>() {
        @Override
        public int compare(DirectoryMetadata d1, DirectoryMetadata d2) {
            return d1.path.compareTo(d2.path);
        }
    };

    public ListDirHandler(Context context) {
        super(context);
    }

    @Override
    protected void doHandle(ListDirParam requestHeader,
            JHPReadableBody requestBody, ResponseSender responseSender) throws IOException {
        File root;
        // An empty or null root falls back to the first entry of File.listRoots(), canonicalised
        // like an explicit root.
        if (TextUtils.isEmpty(requestHeader.root)) {
            root = File.listRoots()[0].getCanonicalFile();
        } else {
            root = new File(requestHeader.root).getCanonicalFile();
        }
        // A root that exists but is a plain file passes this check and yields an empty list,
        // because listFiles returns null for it.
        if (!root.exists()) {
            responseSender.send(ResponseStatus.NOT_FOUND);
            return;
        }

        List<DirectoryMetadata> dirs = listDirs(root, requestHeader.recursive);

        responseSender.send(new ResponseHeader(ResponseStatus.OK),
                ChannelBody.ofEncrypted(dirs, mContext));
    }

    private List<DirectoryMetadata> listDirs(File dir, boolean recursive)
            throws IOException {
        List<DirectoryMetadata> result = new ArrayList<DirectoryMetadata>();
        // listFiles returns null when dir is not a readable directory; that case becomes an empty
        // list rather than an error.
        File[] files = dir.listFiles(DIR_FILTER);
        if (files == null) {
            return result;
        }
        for (File child : files) {
            // The canonical-path filter applies only in recursive mode, so a one-level listing
            // still includes linked directories.
            if (recursive) {
                // /mnt/sdcard/external_sd -> /storage/sdcard1 のような場合を弾く
                if (!child.getCanonicalPath().equals(child.getAbsolutePath())) {
                    continue;
                }
            }
            // Each entry records its absolute (not canonical) path and whether it is writable;
            // children stays unset unless recursive is true.
            DirectoryMetadata metadata = new DirectoryMetadata();
            metadata.exists = true;
            metadata.path = child.getAbsolutePath();
            metadata.writable = child.canWrite();
            if (recursive) {
                metadata.children = listDirs(child, recursive);
            }
            result.add(metadata);
        }
        // Sorting is applied at every level of the recursion, so nested children lists are ordered
        // too.
        Collections.sort(result, NAME_COMPARATOR);
        return result;
    }

    @Override
    public Class<ListDirParam> getRequestHeaderClass() {
        return ListDirParam.class;
    }

    @Override
    public String command() {
        return "ListDir";
    }

    @Override
    protected boolean continueRunning() {
        return false;
    }

}
