/*
 * Stand-in for com.dropbox.client2.session.AccessTokenPair of the Dropbox Core SDK v1 (not served).
 */
package com.dropbox.client2.session;

public final class AccessTokenPair extends TokenPair {
    public AccessTokenPair(String key, String secret) {
        super(key, secret);
    }
}
