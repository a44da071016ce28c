/*
 * Stand-in for the Dropbox Core SDK v1 for Android (com.dropbox.client2.DropboxAPI), which no
 * registry serves; the outside company's v1 service is gone. The members the app calls hand on to
 * the served Dropbox v2 SDK (DbxClientV2 with the session's access token, at the v2 service's own
 * hosts, which the test JVM's hosts file points at the Dropbox stand-in): accountInfo (the display
 * name), metadata (a file's or folder's entry, with list the folder's contents, at most fileLimit;
 * hash and rev, which the callers leave null, are not used) and getFileStream. A failure that the
 * service answers is a DropboxServerException with an HTTP status as v1 gave it (401 for a token it
 * does not know or an unlinked session, 404 for a path it has not), one of the network a
 * DropboxIOException.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.Session;
import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends Session> {

    protected final SESS_T session;

    public DropboxAPI(SESS_T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null.");
        }
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public Account accountInfo() throws DropboxException {
        try {
            Account account = new Account();
            account.displayName = client().users().getCurrentAccount().getName().getDisplayName();
            return account;
        } catch (DbxException e) {
            throw failure(e);
        }
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        try {
            // v1 took a folder's trailing slash, v2 refuses it; v2 names the root "" and gives
            // no entry of it
            String at = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            Entry entry = at.isEmpty() ? new Entry() : entry(client().files().getMetadata(at));
            if (at.isEmpty()) {
                entry.path = "/";
                entry.isDir = true;
            }
            if (entry.isDir && list) {
                entry.contents = new ArrayList<Entry>();
                ListFolderResult result = client().files().listFolder(at);
                while (true) {
                    for (Metadata m : result.getEntries()) {
                        entry.contents.add(entry(m));
                    }
                    if (!result.getHasMore()) {
                        break;
                    }
                    result = client().files().listFolderContinue(result.getCursor());
                }
                if (entry.contents.size() > fileLimit) {
                    throw new DropboxServerException(406, "Too many entries in " + path);
                }
            }
            return entry;
        } catch (DbxException e) {
            throw failure(e);
        }
    }

    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        try {
            return new DropboxInputStream(client().files().download(path).getInputStream());
        } catch (DbxException e) {
            throw failure(e);
        }
    }

    private DbxClientV2 client() throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxServerException(401, "The session is not linked");
        }
        return new DbxClientV2(DbxRequestConfig.newBuilder("jsbackup-v1").build(), session.getAccessTokenPair().key);
    }

    private static DropboxException failure(DbxException e) {
        if (e instanceof NetworkIOException) {
            return new DropboxIOException(((NetworkIOException) e).getCause());
        }
        return new DropboxServerException(e instanceof InvalidAccessTokenException ? 401
                : e instanceof DbxApiException ? 404 : 500, e.getMessage());
    }

    private static Entry entry(Metadata m) {
        Entry entry = new Entry();
        entry.path = m.getPathDisplay();
        entry.isDir = m instanceof FolderMetadata;
        if (m instanceof FileMetadata) {
            // v1's date form: "Sat, 21 Aug 2010 22:31:20 +0000"
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            entry.modified = format.format(((FileMetadata) m).getServerModified());
            entry.bytes = ((FileMetadata) m).getSize();
        }
        return entry;
    }

    /** A file or folder as the v1 metadata call describes it. */
    public static class Entry {
        public long bytes;
        public String modified;
        public boolean isDir;
        public String path;
        public List<Entry> contents;

        public String fileName() {
            int ind = path.lastIndexOf('/');
            return path.substring(ind + 1);
        }
    }

    /** The account's display name. */
    public static class Account {
        public String displayName;
    }

    /** A download stream of one file. */
    public static class DropboxInputStream extends java.io.FilterInputStream {
        public DropboxInputStream(InputStream in) {
            super(in);
        }
    }
}
