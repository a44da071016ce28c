package jp.co.milarix.backup.api.jsbp;

import android.content.Context;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.api.auth.model.TempAuth;

/**
 * Fetches the temporary storage credentials from the JSBP server and keeps them until refresh is
 * called.
 */
public class TempAuthSource {

    /**
     * The shared instance is created on the first getInstance call.
     */
    private static class SourceHolder {
        private static final TempAuthSource instance =
                new TempAuthSource(BackupApplication.getInstance());
    }

    private final JSBPModel model = new JSBPModel();

    private TempAuth credentials;

    private TempAuthSource(Context context) {
        model.setContext(context);
    }

    public static TempAuthSource getInstance() {
        return SourceHolder.instance;
    }

    /**
     * Fetches only when nothing is kept, and otherwise returns the kept credentials.
     */
    public synchronized TempAuth getCredentials()
            throws JSBPModel.FailedToGetTempAuthException.ErrorResponse,
            JSBPModel.FailedToGetTempAuthException.Network,
            JSBPModel.FailedToGetTempAuthException.Unexpected {
        if (credentials == null) {
            credentials = model.requestTempAuth();
        }
        return credentials;
    }

    /**
     * Drops the kept credentials, so the next getCredentials fetches new ones.
     */
    public synchronized void refresh() {
        credentials = null;
    }
}
