/*
 * Stand-in for com.dropbox.client2.android.AndroidAuthSession of the Dropbox Core SDK v1 (not
 * served). startAuthentication opens the SDK's sign-in screen AuthActivity, which sends the phone's
 * browser to the service's sign-in page; once the page has sent the browser back to the app with a
 * token pair, authenticationSuccessful is true and finishAuthentication keeps that pair (the
 * session is then linked) and gives the account's uid. A session made with a pair is linked;
 * unlink forgets the pair.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

    private final AppKeyPair appKeyPair;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        this.appKeyPair = appKeyPair;
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        this.appKeyPair = appKeyPair;
        this.accessTokenPair = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        Intent intent = AuthActivity.makeIntent(context, appKeyPair.key);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        Uri result = AuthActivity.result;
        return result != null && result.getQueryParameter("oauth_token") != null
                && result.getQueryParameter("oauth_token_secret") != null && result.getQueryParameter("uid") != null;
    }

    public String finishAuthentication() throws IllegalStateException {
        if (!authenticationSuccessful()) {
            throw new IllegalStateException("Not authenticated");
        }
        Uri result = AuthActivity.result;
        accessTokenPair = new AccessTokenPair(result.getQueryParameter("oauth_token"), result.getQueryParameter("oauth_token_secret"));
        return result.getQueryParameter("uid");
    }

    @Override
    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    @Override
    public void unlink() {
        accessTokenPair = null;
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null;
    }
}
