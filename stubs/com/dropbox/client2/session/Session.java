/*
 * Stand-in for com.dropbox.client2.session.Session of the Dropbox Core SDK v1 (not served).
 */
package com.dropbox.client2.session;

public interface Session {

    enum AccessType {
        DROPBOX, APP_FOLDER
    }

    AccessTokenPair getAccessTokenPair();

    void unlink();

    boolean isLinked();
}
