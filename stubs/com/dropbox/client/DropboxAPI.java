/*
 * Stand-in for the first Dropbox Android client (com.dropbox.client.DropboxAPI, API v0), which no
 * registry serves. The outside company's v0 service is gone: sign-in never succeeds
 * (authStatus stays 0), metadata and downloads come back as errors, uploads report failure (1).
 * No screen reaches these calls: DropboDataStore is made by nothing (OnlineDataStoreFactory gives
 * Dropbox's account type 201 no data store, so DropboxAccountActivity refuses every sign-in before
 * any call), and RestoreDetailActivity downloads only with a password that only its own
 * successful download stores (or that screen's sign-in gives).
 */
package com.dropbox.client;

import java.io.File;
import java.io.InputStream;

public class DropboxAPI {

    /** Sign-in status value of a successful authentication. */
    public static final int STATUS_SUCCESS = 1;

    private boolean authenticated;

    public Config getConfig(Config config, boolean useSandbox) {
        return config != null ? config : new Config();
    }

    public Config authenticate(Config config, String username, String password) {
        config.authStatus = 0;
        authenticated = false;
        return config;
    }

    public void deauthenticate() {
        authenticated = false;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public Entry metadata(String root, String path, int fileLimit, String hash, boolean list) {
        return Entry.error(503);
    }

    public Entry createFolder(String root, String path) {
        return Entry.error(503);
    }

    public FileDownload getFileStream(String root, String path, String etag) {
        FileDownload download = new FileDownload();
        download.httpCode = 503;
        return download;
    }

    public int putFile(String root, String path, File file) {
        return 1;
    }

    /** Connection settings and the sign-in status. */
    public static class Config {
        public String consumerKey;
        public String consumerSecret;
        public String server;
        public String contentServer;
        public int port;
        public int authStatus;
    }

    /** A file or folder; path is null for an error reply. */
    public static class Entry {
        public String path;
        public int httpCode = 200;

        static Entry error(int httpCode) {
            Entry entry = new Entry();
            entry.httpCode = httpCode;
            return entry;
        }

        public boolean isError() {
            return httpCode != 200;
        }
    }

    /** A download reply; is is null for an error reply. */
    public static class FileDownload {
        public InputStream is;
        public int httpCode;

        public boolean isError() {
            return is == null;
        }
    }
}
