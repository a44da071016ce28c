/*
 * Stand-in for com.dropbox.client2.session.AppKeyPair of the Dropbox Core SDK v1 (not served).
 */
package com.dropbox.client2.session;

public final class AppKeyPair extends TokenPair {
    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
