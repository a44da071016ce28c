/*
 * Re-authenticates with the index server on an AsyncTask, using the login ID and password of the
 * first stored index account. It then reports one of three outcomes on the UI thread to subclass
 * callbacks. onPreAuthentication runs before the background work, and onPostAuthentication runs
 * before the outcome callback. Success calls onReAuthenticationCompleted, and an
 * AuthenticationFailedException calls onNeedToUpdateAccount. Any other exception, or having no
 * accounts, calls onFailedToAccessServer.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import java.util.List;

import jp.co.milarix.backup.process.indexserver.AuthenticationFailedException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.security.AccountsColumns;

/**
 * 再認証を行うクラス
 *
 */
public abstract class IndexReAuthenticator extends ContextWrapper {
    
    private class ReAuthTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Written in the background and read in onPostExecute. It stays null when there were no
         * accounts, so onFailedToAccessServer can then receive null.
         */
        private Exception mOccured;
        @Override
        protected void onPreExecute() {
            onPreAuthentication();
        };
        @Override
        protected Boolean doInBackground(Void... params) {
            List<ContentValues> accounts = AppUtil.getIndexAccounts(IndexReAuthenticator.this);
            // With no accounts the method falls through to null, which is reported as a server
            // access failure.
            if (!accounts.isEmpty()) {
                try {
                    mClient.authenticate(IndexReAuthenticator.this, 
                        accounts.get(0).getAsString(AccountsColumns.LOGIN_ID.name),
                        accounts.get(0).getAsString(AccountsColumns.PASSWD.name));
                    return true;
                } catch (AuthenticationFailedException e) {
                    mOccured = e;
                    return false;
                } catch (Exception e) {
                    mOccured = e;
                }
            }
            // Null is the third outcome, separate from the false returned for rejected
            // credentials.
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            onPostAuthentication();
            if (result == null) {
                onFailedToAccessServer(mOccured);
            } else if (result) {
                onReAuthenticationCompleted();
            } else {
                onNeedToUpdateAccount();
            }
        }
    }

    /**
     * One client per instance, shared by every re-authentication task and visible to subclasses.
     */
    protected final IndexClient mClient = new IndexClient();
    
    protected IndexReAuthenticator(Context context) {
        super(context);
    }
    
    /**
     * Each call starts a new task. Under AsyncTask rules, execute must be called on the UI thread.
     */
    public void reAuthenticate() {
        new ReAuthTask().execute((Void)null);
    }
    
    /**
     * 再認証開始前の処理
     */
    protected void onPreAuthentication() {
    }

    /**
     * 再認証終了後の処理
     */
    protected void onPostAuthentication() {
    }
    
    /**
     * 再認証完了後の処理
     */
    protected abstract void onReAuthenticationCompleted();

    /**
     * 認証失敗時の処理
     */
    protected abstract void onNeedToUpdateAccount();

    /**
     * 通信エラー時の処理
     */
    protected abstract void onFailedToAccessServer(Exception occured);
}
