/*
 * Caches temporary credentials fetched through JS3Model and fetches new ones once they expire. A
 * shared default provider is built lazily by the holder class on the first getInstance call, while
 * create makes a separate provider that fetches by user ID. Each instance has its own model and
 * its own cache. getCredentials parses the JSON in the fetched serviceId into a ServiceDto and
 * reuses it until the expiry passes or clearCredentials is called.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.Context;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.api.product.ServiceDto;
import jp.co.milarix.backup.api.product.ServiceInfoDto;
import jp.co.milarix.backup.ui.activities.js3.JS3Model.FailedToGetTempAuthException.ErrorResponse;
import jp.co.milarix.backup.ui.activities.js3.JS3Model.FailedToGetTempAuthException.Network;
import jp.co.milarix.backup.ui.activities.js3.JS3Model.FailedToGetTempAuthException.Unexpected;

public abstract class TempAuthProvider {

    /**
     * Field initializers run before the constructor body, so model already exists when the
     * constructor passes it the context.
     */
    protected final JS3Model model = new JS3Model();

    private static class ProviderHolder {
        private static final TempAuthProvider instance =
                new DefaultTempAuthProvider(BackupApplication.getInstance());
    }

    private static class DefaultTempAuthProvider extends TempAuthProvider {

        private DefaultTempAuthProvider(Context context) {
            super(context);
        }

        @Override
        protected ServiceInfoDto fetchTempAuth() throws ErrorResponse, Network, Unexpected {
            return model.getTempAuth();
        }

    }

    private static class UserTempAuthProvider extends TempAuthProvider {
        private final String userId;

        private UserTempAuthProvider(Context context, String userId) {
            super(context);
            this.userId = userId;
        }

        @Override
        protected ServiceInfoDto fetchTempAuth() throws ErrorResponse, Network, Unexpected {
            return model.getTempAuthByPassword(userId);
        }

    }

    protected TempAuthProvider(Context context) {
        model.isDeviceIdMissing(context);
    }

    public static TempAuthProvider getInstance() {
        return ProviderHolder.instance;
    }

    public static TempAuthProvider create(Context context, String userId) {
        return new UserTempAuthProvider(context, userId);
    }

    private ServiceDto credentials;
    /**
     * Expiry compared against System.currentTimeMillis, so in epoch milliseconds; null means
     * nothing is cached.
     */
    private Long credentialsExpiry;

    private boolean isCredentialsExpired() {
        // For example, with an expiry of 1000 and the clock at 1001, the cache counts as expired
        // and the next getCredentials fetches again.
        return credentials == null || credentialsExpiry == null
                || credentialsExpiry < System.currentTimeMillis();
    }

    public void clearCredentials() {
        credentials = null;
        credentialsExpiry = null;
    }

    protected abstract ServiceInfoDto fetchTempAuth()
            throws ErrorResponse, Network, Unexpected;

    public ServiceDto getCredentials()
            throws ErrorResponse, Network, Unexpected {

        if (isCredentialsExpired()) {
            ServiceInfoDto tempAuth = fetchTempAuth();

            // The accessKeyId, secretKey and sessionToken entries are copied into title, url and
            // body respectively, and the expiry comes from the same fetch.
            JSONObject accountDto = (JSONObject) JSONValue.parse(tempAuth.serviceId);
            credentials = new ServiceDto();

            credentials.title = (String) accountDto.get("accessKeyId");
            credentials.url = (String) accountDto.get("secretKey");
            credentials.body = (String) accountDto.get("sessionToken");

            credentialsExpiry = tempAuth.expiry;
        }

        return credentials;
    }
}
