package jp.co.milarix.backup.ui.activities.custom;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.security.AccountsColumns;

/**
 * Deletes the history that the index account keeps on the history server (the index server):
 * signs in with the stored account, as {@code IndexReAuthenticator} does, then asks the server to
 * delete it ({@link IndexClient#deleteHistory}). The confirmation screen hears the outcome.
 */
class DeleteHistoryHelper extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = DeleteHistoryHelper.class.getSimpleName();

    private final CsConfirmDeleteHistoryActivity activity;

    DeleteHistoryHelper(CsConfirmDeleteHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<ContentValues> accounts = AppUtil.getIndexAccounts(activity);
        if (accounts.isEmpty()) {
            return false;
        }
        String loginId = accounts.get(0).getAsString(AccountsColumns.LOGIN_ID.name);
        IndexClient client = new IndexClient();
        try {
            client.authenticate(activity, loginId,
                    accounts.get(0).getAsString(AccountsColumns.PASSWD.name));
            client.deleteHistory(activity, loginId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "failed to delete the history on the index server.", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        activity.onDeleted(deleted);
    }
}
