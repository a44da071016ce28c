/*
 * Wraps message dispatch so that every message is recorded and any Throwable from handling it is
 * sent as a JSON crash report over HTTP instead of propagating. dispatchMessage appends a
 * DispatchRecord to a history capped at 100 entries, then hands the message to the base Handler.
 * On failure it gathers device and version fields, builds the report with buildReport on a
 * separate thread, and blocks until that thread ends. The report text joins the stack trace with
 * the recorded dispatch history. Callers set the public client field, and each record snapshots
 * that client's connected flag.
 */
package com.quatefen.dprofiler.location;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportingHandler extends Handler {
    private static final String TAG = "b";

    /**
     * Read at each dispatch to capture whether the Google API client was connected at that moment.
     * A null client is recorded as not connected.
     */
    public GoogleApiClient client;
    /**
     * Oldest record first. It is filled on the handler thread and read by buildReport on the
     * report thread while the handler thread waits in join, so the two never touch it at once.
     */
    private final List<DispatchRecord> dispatches;

    public CrashReportingHandler() {
        this.dispatches = new ArrayList<>();
    }

    public CrashReportingHandler(Looper looper) {
        super(looper);
        this.dispatches = new ArrayList<>();
    }

    @Override
    public void dispatchMessage(final Message msg) {
        try {
            dispatches.add(new DispatchRecord(client, msg, System.currentTimeMillis()));
            // The record is added before dispatching, so the failing message is always the last
            // line of the report. The 101st add evicts index 0, so the list keeps the latest 100
            // records.
            if (dispatches.size() > 100) {
                dispatches.remove(0);
            }
            super.dispatchMessage(msg);
        } catch (final Throwable e) {
            final long tm = System.currentTimeMillis();
            final Map<String, Object> osInfo = new LinkedHashMap<>();
            osInfo.put("device", "Android");
            osInfo.put("os_ver", Build.VERSION.RELEASE);
            osInfo.put("app_ver", "1.2.5");
            osInfo.put("timestamp", tm);
            // Network I/O runs on its own thread because this handler may run on the main looper,
            // where Android rejects network calls. join still blocks the handler thread, but the 1
            // s connect and 2 s read timeouts bound that wait.
            final Thread thread = new Thread() {
                public final void run() {
                    JSONObject loc = null;
                    try {
                        loc = buildReport(e, osInfo);
                        JSONObject j2 = new JSONObject();
                        j2.put("log", loc);
                        URL url = URI.create("https://crashlog-api.example/prod/crashlog/save").toURL();
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        try {
                            connection.setRequestMethod("POST");
                            connection.setConnectTimeout(1000);
                            connection.setReadTimeout(2000);
                            connection.setRequestProperty("Content-Type", "application/json");
                            connection.setDoOutput(true);
                            // The body must be written and closed before getResponseCode, which
                            // sends the request and reads the reply.
                            final OutputStream os = connection.getOutputStream();
                            os.write(j2.toString().getBytes("UTF-8"));
                            os.close();
                            connection.connect();

                            int code = connection.getResponseCode();
                            // Only 200 counts as delivered. Any other status becomes an
                            // IOException, which the surrounding catch discards along with every
                            // other failure.
                            if (code == HttpURLConnection.HTTP_OK) {
                                return;
                            }

                            String msg = connection.getResponseMessage();
                            throw new IOException("failed to send exception: StatusCode=" + code + " - " + msg);
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Throwable t) {
                        // ignore
                    }

                }
            };
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e2) {
                // ignore
            }
        }
    }

    /**
     * Builds the report object. device, os_ver and app_ver are copied from osInfo, message holds
     * the stack trace followed by one line per recorded dispatch, and timestamp is added last.
     * osInfo must hold timestamp as a Long, or the cast throws.
     */
    final JSONObject buildReport(Throwable th, Map<String, Object> osInfo) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("device", osInfo.get("device"));
        json.put("os_ver", osInfo.get("os_ver"));
        json.put("app_ver", osInfo.get("app_ver"));
        ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
        try {
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(bytesStream, "UTF-8"), true);
            try {
                writer.println(">>> Stack trace >>>");
                th.printStackTrace(writer);
                writer.println();
                writer.println(">>> Dispatches >>>");
                for (DispatchRecord d: this.dispatches)
                {
                    // Each line shows the dispatch time as ISO date and time with milliseconds,
                    // the connected flag, and the callback's toString. Messages that carry no
                    // Runnable print null.
                    writer.println(String.format(Locale.US, "\ttime=%1$tFT%1$tT.%1$tL, GApi connected=%2$b, callback=%3$s", d.timestamp, d.connected, d.callback == null ? null : d.callback.toString()));
                }
            } finally {
                // Closing the writer flushes its UTF-8 encoder into bytesStream, so bytesStream
                // holds the full text only after this.
                writer.close();
            }
        } finally {
            bytesStream.close();
        }

        json.put("message", bytesStream.toString("UTF-8"));
        json.put("timestamp", ((Long) osInfo.get("timestamp")).longValue());
        return json;
    }

    /**
     * Snapshot of one dispatched message. callback is the message's Runnable and is null for
     * messages sent without one.
     */
    private static final class DispatchRecord {
        final boolean connected;
        final Runnable callback;
        final long timestamp;

        public DispatchRecord(GoogleApiClient client, Message msg, long timestamp) {
            this.connected = client != null && client.isConnected();
            this.callback = msg.getCallback();
            this.timestamp = timestamp;
        }
    }
}
