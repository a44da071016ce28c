package com.quatefen.dprofiler.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import standin.http.LoopbackHttpServer;

/**
 * Stand-in for the dprofiler server (profiling and personalized ads, an ad service): hands out a
 * user id at /getUserID, answers /setting with the settings it was given, and takes the posts of
 * the SDK (/sendData, /deviceToken, /notifyResult, /deviceAttributes), keeping what it received.
 * The app's settings name it at http://127.0.0.1:47345 (dprofiler_server_sdk_url, and the config the
 * quatefen SDK starts the profiler with): start it at that port.
 */
public final class ProfilerServerStandIn extends LoopbackHttpServer {

    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private JSONObject settings = new JSONObject();

    /** Sets the settings served at /setting. */
    public synchronized void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    /** The requests received at a path, in order. */
    public List<Request> received(String path) {
        List<Request> result = new ArrayList<Request>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.equals(path)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    @Override
    protected synchronized Response handle(Request request) throws IOException {
        received.add(request);
        try {
            if (request.path.equals("/getUserID")) {
                JSONObject body = new JSONObject();
                body.put("user_id", UUID.randomUUID().toString());
                return Response.text(200, "application/json", body.toString());
            } else if (request.path.equals("/setting") || request.path.startsWith("/setting/")) {
                return Response.text(200, "application/json", settings.toString());
            } else if (request.path.equals("/sendData") || request.path.equals("/deviceToken")
                    || request.path.equals("/notifyResult") || request.path.equals("/deviceAttributes")) {
                new JSONObject(request.bodyText());
                return Response.text(200, "application/json", "{}");
            }
        } catch (JSONException e) {
            return Response.text(400, "text/plain", e.getMessage());
        }
        return Response.text(404, "text/plain", "not found");
    }
}
