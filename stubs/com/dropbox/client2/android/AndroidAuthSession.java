/*
 * Stand-in for com.dropbox.client2.android.AndroidAuthSession of the Dropbox Core SDK v1 (not
 * served). Sign-in with the outside company's service is not available: startAuthentication opens
 * nothing and authenticationSuccessful stays false; a session made with a token is linked.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

    private final AppKeyPair appKeyPair;
    private AccessTokenPair accessTokenPair;
    private String oauth2AccessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        this.appKeyPair = appKeyPair;
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        this.appKeyPair = appKeyPair;
        this.accessTokenPair = accessTokenPair;
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, String oauth2AccessToken) {
        this.appKeyPair = appKeyPair;
        this.oauth2AccessToken = oauth2AccessToken;
    }

    public void startAuthentication(Context context) {
    }

    public boolean authenticationSuccessful() {
        return false;
    }

    public String finishAuthentication() throws IllegalStateException {
        throw new IllegalStateException("Not authenticated");
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    @Override
    public void unlink() {
        accessTokenPair = null;
        oauth2AccessToken = null;
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null || oauth2AccessToken != null;
    }
}
