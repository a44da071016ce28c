package net.talterel.sdk.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.LoopbackHttpServer;

/**
 * Stand-in for the talterel ad server (an ad service): serves the ad list it was given at
 * /ad/p/txt, takes impression beacons at /imp and conversions at /ad/p/cv, and keeps what it
 * received. It listens at the port of the app's setting ADC_SERVER_URL (manifest meta-data), the
 * address TalterelClient.init gives the SDK.
 */
public final class AdServerStandIn extends LoopbackHttpServer {

    private final JSONArray ads = new JSONArray();
    private final List<Request> impressions = Collections.synchronizedList(new ArrayList<Request>());
    private final List<Request> conversions = Collections.synchronizedList(new ArrayList<Request>());
    private final List<Request> listRequests = Collections.synchronizedList(new ArrayList<Request>());

    /** Starts listening at the port of the app's meta-data ADC_SERVER_URL. */
    public void start(android.content.Context context) throws IOException {
        try {
            String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData.getString("ADC_SERVER_URL");
            start(java.net.URI.create(url).getPort());
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    /** Adds an ad to the list served. Its beacon_url is set to this server's /imp. */
    public synchronized void addAd(JSONObject ad) throws JSONException {
        ad.put("beacon_url", getUrl() + "/imp?a=" + ad.getString("article_id"));
        ads.put(ad);
    }

    public List<Request> getImpressions() {
        return impressions;
    }

    public List<Request> getConversions() {
        return conversions;
    }

    public List<Request> getListRequests() {
        return listRequests;
    }

    @Override
    protected synchronized Response handle(Request request) throws IOException {
        if ("/ad/p/txt".equals(request.path)) {
            listRequests.add(request);
            try {
                JSONObject root = new JSONObject();
                JSONObject config = new JSONObject();
                config.put("ad_reload", 0);
                config.put("rate", 100);
                root.put("config", config);
                // Only the first page carries the ads.
                root.put("ads", "1".equals(request.query.get("_page")) ? ads : new JSONArray());
                return Response.text(200, "application/json", root.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if ("/imp".equals(request.path)) {
            impressions.add(request);
            return Response.text(200, "text/plain", "");
        } else if ("/ad/p/cv".equals(request.path)) {
            conversions.add(request);
            return Response.text(200, "text/plain", "STATUS: 1\nPOINT: 0\n");
        }
        return Response.text(404, "text/plain", "not found");
    }
}
