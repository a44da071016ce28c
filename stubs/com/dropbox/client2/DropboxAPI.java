/*
 * Stand-in for the Dropbox Core SDK v1 for Android (com.dropbox.client2.DropboxAPI), which no
 * registry serves. The v1 service of the outside company is not reachable from this build: every
 * remote call fails with DropboxIOException, so callers take their own network-error path.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.session.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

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
        throw unreachable();
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        throw unreachable();
    }

    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        throw unreachable();
    }

    public ChunkedUploader getChunkedUploader(InputStream is, long length) {
        return new ChunkedUploader(is, length);
    }

    public Entry createFolder(String path) throws DropboxException {
        throw unreachable();
    }

    public void delete(String path) throws DropboxException {
        throw unreachable();
    }

    private static DropboxIOException unreachable() {
        return new DropboxIOException(new IOException("Dropbox API v1 is not reachable"));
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

    /** The account's display name and quota in bytes. */
    public static class Account {
        public String displayName;
        public long quota;
        public long quotaNormal;
        public long quotaShared;
    }

    /** Uploads a stream in chunks; nothing reaches the service here. */
    public class ChunkedUploader {
        private final InputStream stream;
        private final long length;
        private long offset;

        ChunkedUploader(InputStream stream, long length) {
            this.stream = stream;
            this.length = length;
        }

        public boolean isComplete() {
            return offset == length;
        }

        public void upload() throws DropboxException {
            throw unreachable();
        }

        public Entry finish(String path, String parentRev) throws DropboxException {
            throw unreachable();
        }
    }

    /** A download stream of one file. */
    public static class DropboxInputStream extends java.io.FilterInputStream {
        public DropboxInputStream(InputStream in) {
            super(in);
        }
    }
}
