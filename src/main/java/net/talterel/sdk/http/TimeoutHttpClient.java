/*
 * Apache HTTP client preset with the SDK user agent and one timeout, given in seconds, that
 * applies both to connecting and to waiting for data.
 */
package net.talterel.sdk.http;

import net.talterel.sdk.AdFetcher;
import net.talterel.sdk.util.DeviceHelper;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

public class TimeoutHttpClient extends DefaultHttpClient implements AdFetcher {

    public TimeoutHttpClient() {
        this(10);
    }

    public TimeoutHttpClient(int timeoutSeconds) {
        super();

        getParams().setParameter(CoreProtocolPNames.USER_AGENT, DeviceHelper.getUserAgent());

        // Seconds become milliseconds, so 30 gives 30000 for each timeout; HttpClient reads 0 as
        // no timeout.
        HttpConnectionParams.setConnectionTimeout(
                getParams(), timeoutSeconds * 1000);

        HttpConnectionParams.setSoTimeout(
                getParams(), timeoutSeconds * 1000);
    }
}
