/*
 * Calls a server API over HttpURLConnection, mostly POSTing JSON bodies and parsing JSON
 * responses. Each call picks an ApiEndpoint, whose normalized path goes through buildUrl and
 * RequestUrl to become a Uri on the configured base URL with an sdkVersion query parameter; the
 * connection then gets the stored timeouts. The upload methods, getUserId and getSetting each
 * require status 200 themselves, while the sensepf methods go through execute, which returns the
 * status in a one-element array so each caller can map codes to ServerSdkException. Methods
 * without a throws clause pass checked exceptions out unchanged through sneakyThrow. The instance
 * holds only final configuration, so calls don't depend on one another's order.
 */
package com.quatefen.dprofiler.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quatefen.dprofiler.DprofilerConsts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServerSDKのAPIをコールするクライアント
 *
 */
public final class ServerSdkClient {

    /**
     * Root URL that every endpoint path is appended to; it is checked for null or empty only when
     * buildUrl runs, not here in the constructor.
     */
    private final String baseUrl;
    /**
     * Both timeouts are in milliseconds and are applied to every connection; HttpURLConnection
     * treats 0 as waiting without limit.
     */
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * Its name is passed to the InputStreamReader in the line-by-line readers of getUserId and
     * getSetting.
     */
    protected static final Charset utf8Charset = Charset.forName("utf-8");

    public ServerSdkClient(Context context, String serverApiUrl, int connectTimeout, int readTimeout) {
        this.baseUrl = serverApiUrl;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Pairs an HTTP method with a path; the "<app_id>" segment of POST_SETTING_WITH_APPID is a
     * placeholder that getSetting replaces, and toUri refuses any path that still holds one.
     */
    protected enum ApiEndpoint {

        POST_SETTING("POST", "/setting"),
        POST_SETTING_WITH_APPID("POST", "/setting/<app_id>"),
        POST_USER_ID("POST", "/getUserID"),
        POST_DATA("POST", "/sendData"),
        POST_PUSH_TOKEN("POST", "/deviceToken"),
        POST_PUSH_RESULT("POST", "/notifyResult"),
        POST_DEVICE_ATTRIBUTES("POST", "/deviceAttributes"),
        POST_SENSEPF_TOKEN("POST", "/sensepf/token"),
        POST_SENSEPF_HOME_OFFICE("POST", "/sensepf/homeOffices"),
        POST_SENSEPF_LIFE_SPHERES("POST", "/sensepf/lifeSpheres"),
        POST_SENSEPF_VISIT_TREND("POST", "/sensepf/visitTrend"),
        POST_SENSEPF_STAY_POINTS("POST", "/sensepf/stayPoints"),
        POST_SENSEPF_GET_TRANSP("POST", "/sensepf/transp"),
        POST_SENSEPF_VISITED_POIS("POST", "/sensepf/visitedPois"),
        POST_SENSEPF_GET_USED_STATION("POST", "/sensepf/usedStation"),
        POST_SENSEPF_GET_USUAL_USED_TRAIN("POST", "/sensepf/usualUsedTrain"),
        ;

        public final String method;
        public final String pathPattern;

        /**
         * Normalizes the path so every pathPattern starts with exactly one slash, e.g.
         * "/setting/<app_id>" becomes "setting/<app_id>", splits into ["setting", "<app_id>"], and
         * joins back to "/setting/<app_id>".
         */
        ApiEndpoint(String method, String pattern) {
            this.method = method;
            // 先頭のスラッシュを除去し、区切り直して連結する
            String path = pattern.startsWith("/") ? pattern.substring(1) : pattern;
            this.pathPattern = PathJoiner.join("", path.split("/"));
        }
    }

    /**
     * Rejects a null or empty base URL before any connection is opened; the returned RequestUrl
     * already carries the sdkVersion query parameter.
     */
    private RequestUrl buildUrl(String serverApiUrl, ApiEndpoint endpoint) {
        if (TextUtils.isEmpty(serverApiUrl)) {
            throw new IllegalArgumentException("Require ServerSDK url.");
        }
        return new RequestUrl(serverApiUrl, endpoint.pathPattern).withSdkVersion();
    }

    /**
     * Holds one request's path and query parameters until toUri turns them into a Uri on top of
     * baseUrl.
     */
    protected final class RequestUrl {
        private final String baseUrl;
        private final String pathTemplate;
        /**
         * Left non-final and package-visible so getSetting can swap a placeholder for a real
         * value; pathTemplate keeps the unchanged pattern.
         */
        String path;
        /**
         * A HashMap, so query parameter order in the built Uri is not defined; only withSdkVersion
         * adds entries here.
         */
        private Map<String, String> queryParams = new HashMap<>();

        protected RequestUrl(String baseUrl, String path) {
            this.baseUrl = baseUrl;
            this.pathTemplate = path;
            this.path = pathTemplate;
        }

        /**
         * Builds the Uri by appending each path segment after any path already in the base URL,
         * then the query parameters; Uri.Builder encodes each segment and parameter.
         */
        public final Uri toUri() {
            Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
            // Detects a placeholder still left in the path; for "/setting/<app_id>" the replaceAll
            // captures "<app_id>" and the exception message names it.
            if (path.matches("^[^<]*<[^>]+>.*$")) {
                String pathParam = path.replaceAll("^[^<]*(<[^>]+>).*$", "$1");
                throw new IllegalStateException("Require path parameter: " + pathParam);
            }
            // The path begins with "/", so split yields an empty first element, which is also
            // passed to appendPath.
            for (String part : Arrays.asList(path.split("/"))) {
                uriBuilder.appendPath(part);
            }
            if (queryParams.size() > 0) {
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            return uriBuilder.build();
        }

        /**
         * Puts the SDK version under a single map key and returns this for chaining; calling it
         * again overwrites the same entry rather than adding a second one.
         */
        public final RequestUrl withSdkVersion() {
            queryParams.put("sdkVersion", DprofilerConsts.SDK_VERSION);
            return this;
        }
    }

    /**
     * Joins path pieces with single slashes, e.g. join("a/", "/b", "c") trims base to "a", strips
     * "/b" to "b", and yields "a/b/c".
     */
    protected static final class PathJoiner {

        /**
         * Only one trailing slash is removed from base, but every leading slash of each part is
         * stripped; an empty part still adds a bare "/".
         */
        public static String join(String base, String... parts) {
            String path = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
            StringBuilder sb = new StringBuilder(path);
            for (String part : parts) {
                part = part.replaceAll("^\\/+", "");
                sb.append('/').append(part);
            }
            return sb.toString();
        }
    }

    /**
     * ServerSDKからユーザのIDを取得
     *
     * @param params リクエストパラメータ
     * @return ユーザID
     */
    public final JSONObject getUserId(JSONObject params) throws IOException, JSONException {

        // Unlike the sensepf calls, this one builds the connection inline and treats any status
        // other than 200 as a failure.
        ApiEndpoint endpoint = ApiEndpoint.POST_USER_ID;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream is = null;
        try {
            URL url = new URL(buildUrl(baseUrl, endpoint).toUri().toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod(endpoint.method);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            outputStream = connection.getOutputStream();
            // print writes String.valueOf(params), i.e. the JSON text or "null"; closing the
            // PrintStream flushes and closes the connection's output stream so the body is
            // complete before the status is read.
            PrintStream ps = new PrintStream(outputStream);
            ps.print(params);
            ps.close();

            // Only 200 passes; a 201 or 204 throws just like a 4xx or 5xx, carrying the server's
            // code and message.
            if (connection.getResponseCode() != 200) {
                throw new ServerSdkException(connection.getResponseCode(), connection.getResponseMessage());
            }
            is = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, utf8Charset.name()));
            StringBuilder sb = new StringBuilder();
            // Reads line by line and drops line breaks, which does not change a JSON document; a
            // body that is not a JSON object makes the JSONObject constructor throw JSONException.
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                } else {
                    break;
                }
            }
            return new JSONObject(sb.toString());
        } finally {
            // Closing the output stream again is harmless after the PrintStream already closed it;
            // the input stream is closed only if it was opened.
            if (outputStream != null) {
                outputStream.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * サーバAPIプロジェクトの設定を取得する
     *
     * @param appId AppID
     * @return 設定情報
     */
    public final JSONObject getSetting(String appId) {
        // The outer catch forwards every Throwable through sneakyThrow, so MalformedURLException,
        // IOException and JSONException reach the caller without this method declaring them.
        try {
            JSONObject response;
            InputStream is = null;
            ApiEndpoint endpoint;
            // A null or empty appId selects the path without a placeholder; any other value
            // selects the "<app_id>" path.
            if (TextUtils.isEmpty(appId)) {
                endpoint = ApiEndpoint.POST_SETTING;
            } else {
                endpoint = ApiEndpoint.POST_SETTING_WITH_APPID;
            }
            try {
                RequestUrl requestUrl = buildUrl(baseUrl, endpoint);
                if (endpoint == ApiEndpoint.POST_SETTING_WITH_APPID) {
                    String paramName = "app_id";
                    // Guards against the endpoint pattern losing its placeholder, failing with a
                    // clear message instead of sending a request to the wrong path.
                    if (!requestUrl.path.contains("<" + paramName + ">")) {
                        throw new IllegalArgumentException("Path parameter not found: " + paramName);
                    }
                    // The appId is inserted raw, e.g. "abc" gives "/setting/abc"; a "/" inside
                    // appId would turn into extra segments when toUri splits the path.
                    requestUrl.path = requestUrl.path.replace("<" + paramName + ">", appId);
                }
                URL url = new URL(requestUrl.toUri().toString());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(readTimeout);
                connection.setConnectTimeout(connectTimeout);
                connection.setRequestMethod(endpoint.method);
                // No request body is written and no Content-Type is set; getResponseCode sends the
                // request and waits for the reply.
                connection.setDoInput(true);
                // As in getUserId, any status other than 200 is reported as ServerSdkException
                // with the server's code and message.
                if (connection.getResponseCode() != 200) {
                    throw new ServerSdkException(connection.getResponseCode(), connection.getResponseMessage());
                }
                is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, utf8Charset.name()));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    } else {
                        break;
                    }
                }
                response = new JSONObject(sb.toString());
            } finally {
                if (is != null) {
                    is.close();
                }
            }
            return response;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * ServerSDKにデータを送信する
     *
     * @param params 送信データ
     */
    public final void postData(JSONObject params) {
        // Fire-and-forget upload: the response body is never read, and only a non-200 status is
        // turned into an exception.
        try {
            ApiEndpoint endpoint = ApiEndpoint.POST_DATA;
            HttpURLConnection connection = null;
            OutputStream outputStream = null;
            try {
                URL url = new URL(buildUrl(baseUrl, endpoint).toUri().toString());
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(readTimeout);
                connection.setConnectTimeout(connectTimeout);
                connection.setRequestMethod(endpoint.method);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                outputStream = connection.getOutputStream();
                PrintStream ps = new PrintStream(outputStream);
                // The body is the params JSON text; the PrintStream close must come before
                // getResponseCode so the upload is finished before the reply is awaited.
                ps.print(params);
                ps.close();

                if (connection.getResponseCode() != 200) {
                    throw new ServerSdkException(connection.getResponseCode(), connection.getResponseMessage());
                }

            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * ServerSDKにアトリビュートを送信する
     *
     */
    public final void postAttributes(JSONObject params) {
        // Same flow as postData against the device attributes endpoint; the response body is
        // ignored and any status other than 200 throws.
        try {
            ApiEndpoint endpoint = ApiEndpoint.POST_DEVICE_ATTRIBUTES;
            HttpURLConnection connection = null;
            OutputStream outputStream = null;
            try {
                URL url = new URL(buildUrl(baseUrl, endpoint).toUri().toString());
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(readTimeout);
                connection.setConnectTimeout(connectTimeout);
                connection.setRequestMethod(endpoint.method);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                outputStream = connection.getOutputStream();
                PrintStream ps = new PrintStream(outputStream);
                ps.print(params);
                ps.close();

                if (connection.getResponseCode() != 200) {
                    throw new ServerSdkException(connection.getResponseCode(), connection.getResponseMessage());
                }

            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Sensepf認証
     *
     * @param clientModuleUserId クライアントモジュールユーザID
     * @param deviceToken デバイストークン
     *
     * @return Sensepfアクセストークン
     */
    public final String getSensepfToken(String clientModuleUserId, String deviceToken) throws IOException, JSONException {
        // Exchanges a user ID and device token for an access token that the other sensepf calls
        // send in their bodies.
        ApiEndpoint endpoint = ApiEndpoint.POST_SENSEPF_TOKEN;
        JSONObject request = new JSONObject();
        request.put("user", clientModuleUserId);
        request.put("device_token", deviceToken);
        // One-element array used as an out parameter, since execute returns only the JSON; it
        // stays 0 if the call fails before a status arrives.
        int[] statusCode = {0};
        JSONObject response = execute(endpoint, request, statusCode);
        // execute parses the body only for 2xx and returns an empty object otherwise, so only the
        // 200 branch reads real response data.
        switch (statusCode[0]) {
            case 200:
                // optString with a null default returns null when "access_token" is absent, which
                // is reported as an invalid response that includes the whole body.
                String accessToken = response.optString("access_token", null);
                if (accessToken == null) {
                    throw new ServerSdkException(statusCode[0], "failed to authorize, invalid response: " + response.toString());
                }
                return accessToken;
            case 400:
            case 401:
                throw new ServerSdkException(statusCode[0], "failed to authorize to sensepf");
            case 500:
                throw new ServerSdkException(statusCode[0], "failed to authorize to sensepf");
            // Any status not listed lands here, including other 2xx codes, e.g. a 201 whose body
            // was parsed still throws "unknown status".
            default:
                throw new ServerSdkException(statusCode[0], "failed to authorize, unknown status");
        }
    }

    /**
     * ホーム/オフィス(拠点)
     *
     * @param user 利用者
     * @param accessToken アクセストークン
     *
     * @return 拠点データ
     */
    public final JSONObject getSensepfHomeOffice(String user, String accessToken) throws IOException, JSONException {
        // Sends user and access token and, on 200, returns the parsed body unchanged; 400 and 401
        // share the "invalid access token" message.
        ApiEndpoint endpoint = ApiEndpoint.POST_SENSEPF_HOME_OFFICE;
        JSONObject request = new JSONObject();
        request.put("user", user);
        request.put("access_token", accessToken);
        int[] statusCode = {0};
        JSONObject response = execute(endpoint, request, statusCode);
        switch (statusCode[0]) {
            case 200:
                return response;
            case 400:
            case 401:
                throw new ServerSdkException(statusCode[0], "invalid access token");
            case 500:
                throw new ServerSdkException(statusCode[0], "internal server error");
            default:
                throw new ServerSdkException(statusCode[0], "unknown status code");
        }
    }

    /**
     * ライフスフィア(生活圏)
     *
     * @param user 利用者
     * @param accessToken アクセストークン
     *
     * @return 生活圏データ
     */
    public final JSONObject getSensepfLifeSpheres(String user, String accessToken) throws IOException, JSONException {
        // Same request shape and status mapping as getSensepfHomeOffice, only the endpoint
        // differs.
        ApiEndpoint endpoint = ApiEndpoint.POST_SENSEPF_LIFE_SPHERES;
        JSONObject request = new JSONObject();
        request.put("user", user);
        request.put("access_token", accessToken);
        int[] statusCode = {0};
        JSONObject response = execute(endpoint, request, statusCode);
        switch (statusCode[0]) {
            case 200:
                return response;
            case 400:
            case 401:
                throw new ServerSdkException(statusCode[0], "invalid access token");
            case 500:
                throw new ServerSdkException(statusCode[0], "internal server error");
            default:
                throw new ServerSdkException(statusCode[0], "unknown status code");
        }
    }

    /**
     * 訪問傾向
     *
     * @param user 利用者
     * @param accessToken アクセストークン
     *
     * @return 訪問傾向データ
     */
    public final JSONObject getSensepfVisitTrend(String user, String accessToken) throws IOException, JSONException {
        // Same request shape and status mapping as getSensepfHomeOffice, against the visit trend
        // endpoint.
        ApiEndpoint endpoint = ApiEndpoint.POST_SENSEPF_VISIT_TREND;
        JSONObject request = new JSONObject();
        request.put("user", user);
        request.put("access_token", accessToken);
        int[] statusCode = {0};
        JSONObject response = execute(endpoint, request, statusCode);
        switch (statusCode[0]) {
            case 200:
                return response;
            case 400:
            case 401:
                throw new ServerSdkException(statusCode[0], "invalid access token");
            case 500:
                throw new ServerSdkException(statusCode[0], "internal server error");
            default:
                throw new ServerSdkException(statusCode[0], "unknown status code");
        }
    }

    /**
     * アクセストークンから該当ユーザーの滞在ポイント情報を取得します。
     *
     * @param user 利用者
     * @param accessToken アクセストークン
     *
     * @param startTime データを取得する範囲の開始時刻(ミリ秒)
     * @param endTime データを取得する範囲の終了時刻(ミリ秒)
     *
     * @return 滞在ポイントデータ
     */
    public final JSONObject getSensepfStayPoints(String user, String accessToken, Long startTime, Long endTime) throws IOException, JSONException {
        // Both bounds are optional boxed values; without them the request carries only user and
        // access token.
        ApiEndpoint endpoint = ApiEndpoint.POST_SENSEPF_STAY_POINTS;
        JSONObject request = new JSONObject();
        request.put("user", user);
        request.put("access_token", accessToken);
        // The range is sent only when both ends are given; if only one is non-null, neither is
        // added.
        if (startTime != null && endTime != null) {
            // One calendar is reused for both bounds; formatDate resets its time on each call, so
            // the second result does not depend on the first.
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
            request.put("startTime", formatDate(startTime, calendar));
            request.put("endTime", formatDate(endTime, calendar));
        }
        int[] statusCode = {0};
        JSONObject response = execute(endpoint, request, statusCode);
        switch (statusCode[0]) {
            case 200:
                return response;
            case 400:
            case 401:
                throw new ServerSdkException(statusCode[0], "invalid access token");
            case 500:
                throw new ServerSdkException(statusCode[0], "internal server error");
            default:
                throw new ServerSdkException(statusCode[0], "unknown status code");
        }
    }

    /**
     * アクセストークンから該当ユーザーの交通機関情報を取得します。
     *
     * @param user 利用者
     * @param accessToken アクセストークン
     *
     * @param startTime データを取得する範囲の開始時刻(ミリ秒)
     * @param endTime データを取得する範囲の終了時刻(ミリ秒)
     *
     * @return 交通機関データ
     */
    public final JSONObject getSensepfTransp(String user, String accessToken, long startTime, long endTime) throws IOException, JSONException {
        // Unlike the stay point and POI calls, the bounds are primitive longs, so startTime and
        // endTime are always sent.
        ApiEndpoint endpoint = ApiEndpoint.POST_SENSEPF_GET_TRANSP;
        JSONObject request = new JSONObject();
        request.put("user", user);
        request.put("access_token", accessToken);
        // Times are rendered as wall-clock values in Asia/Tokyo regardless of the device's own
        // time zone.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
        request.put("startTime", formatDate(startTime, calendar));
        request.put("endTime", formatDate(endTime, calendar));
        int[] statusCode = {0};
        JSONObject response = execute(endpoint, request, statusCode);
        switch (statusCode[0]) {
            case 200:
                return response;
            case 400:
            case 401:
                throw new ServerSdkException(statusCode[0], "invalid access token");
            case 500:
                throw new ServerSdkException(statusCode[0], "internal server error");
            default:
                throw new ServerSdkException(statusCode[0], "unknown status code");
        }
    }

    /**
     * アクセストークンから該当ユーザーの訪問POI履歴を取得します。
     *
     * @param user 利用者
     * @param accessToken アクセストークン
     *
     * @param startTime データを取得する範囲の開始時刻(ミリ秒)
     * @param endTime データを取得する範囲の終了時刻(ミリ秒)
     *
     * @return 訪問POIデータ
     */
    public final JSONObject getSensepfVisitedPois(String user, String accessToken, Long startTime, Long endTime) throws IOException, JSONException {
        // Same optional-range handling as getSensepfStayPoints: the range is added only when both
        // bounds are non-null.
        ApiEndpoint endpoint = ApiEndpoint.POST_SENSEPF_VISITED_POIS;
        JSONObject request = new JSONObject();
        request.put("user", user);
        request.put("access_token", accessToken);
        if (startTime != null && endTime != null) {
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
            request.put("startTime", formatDate(startTime, calendar));
            request.put("endTime", formatDate(endTime, calendar));
        }
        int[] statusCode = {0};
        JSONObject response = execute(endpoint, request, statusCode);
        switch (statusCode[0]) {
            case 200:
                return response;
            case 400:
            case 401:
                throw new ServerSdkException(statusCode[0], "invalid access token");
            case 500:
                throw new ServerSdkException(statusCode[0], "internal server error");
            default:
                throw new ServerSdkException(statusCode[0], "unknown status code");
        }
    }
    // 日付フォーマット
    private static String formatDate(long time, Calendar calendar) {
        // Mutates the calendar passed in, so callers should not share one calendar across threads.
        calendar.setTimeInMillis(time);
        // MONTH is zero-based, hence the +1; e.g. time 0 in Asia/Tokyo (UTC+9) gives "1970-01-01
        // 09:00:00", and Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%1$04d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        );
    }

    /**
     * アクセストークンから該当ユーザーが使用駅で利用した駅を取得します。
     *
     * @param user 利用者
     * @param accessToken アクセストークン
     *
     * @param userRouteId デバイスがマッチングした経路候補のID
     *
     * @return 使用駅データ
     */
    public final JSONObject getSensepfUsedStation(String user, String accessToken, int userRouteId) throws IOException, JSONException {
        // Adds a numeric route ID to the usual user and access token body; status mapping matches
        // the other sensepf calls.
        ApiEndpoint endpoint = ApiEndpoint.POST_SENSEPF_GET_USED_STATION;
        JSONObject request = new JSONObject();
        request.put("user", user);
        request.put("access_token", accessToken);
        // Stored as a JSON number, not as a string.
        request.put("userRouteId", userRouteId);
        int[] statusCode = {0};
        JSONObject response = execute(endpoint, request, statusCode);
        switch (statusCode[0]) {
            case 200:
                return response;
            case 400:
            case 401:
                throw new ServerSdkException(statusCode[0], "invalid access token");
            case 500:
                throw new ServerSdkException(statusCode[0], "internal server error");
            default:
                throw new ServerSdkException(statusCode[0], "unknown status code");
        }
    }

    /**
     * アクセストークンから該当ユーザーが利用乗車率が高い電車を取得します。
     *
     * @param user 利用者
     * @param accessToken アクセストークン
     *
     * @param lon 開始地点経度
     * @param lat 開始地点緯度
     *
     * @param pastDaysOfRoute 過去の何日間にデバイスが経路検索したかの条件
     * @param passRouteValue デバイスが候補経路を通過しているかの条件
     *
     * @return 乗車率が高い電車データ
     */
    public final JSONObject getSensepfUsualUsedTrain(String user, String accessToken, double lon, double lat,
            int pastDaysOfRoute, double passRouteValue) throws IOException, JSONException {
        ApiEndpoint endpoint = ApiEndpoint.POST_SENSEPF_GET_USUAL_USED_TRAIN;
        JSONObject request = new JSONObject();
        // This endpoint receives the user under the "userId" key, whereas the other sensepf
        // requests use "user".
        request.put("userId", user);
        request.put("access_token", accessToken);
        // Coordinates and the two filter values go in as JSON numbers; key order in the JSONObject
        // does not matter to the request.
        request.put("lat", lat);
        request.put("lon", lon);
        request.put("pastDaysOfRoute", pastDaysOfRoute);
        request.put("passRouteValue", passRouteValue);
        int[] statusCode = {0};
        JSONObject response = execute(endpoint, request, statusCode);
        switch (statusCode[0]) {
            case 200:
                return response;
            case 400:
            case 401:
                throw new ServerSdkException(statusCode[0], "invalid access token");
            case 500:
                throw new ServerSdkException(statusCode[0], "internal server error");
            default:
                throw new ServerSdkException(statusCode[0], "unknown status code");
        }
    }

    /**
     * ServerSDKにプッシュトークンを送信する
     *
     * @param params トークン情報
     */
    public final void postPushToken(JSONObject params) throws IOException {

        // Declares IOException instead of using sneakyThrow; a non-200 status still throws
        // ServerSdkException with the server's message.
        ApiEndpoint endpoint = ApiEndpoint.POST_PUSH_TOKEN;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(buildUrl(baseUrl, endpoint).toUri().toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod(endpoint.method);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            PrintStream ps = new PrintStream(outputStream);
            ps.print(params);
            ps.close();
            if (connection.getResponseCode() != 200) {
                throw new ServerSdkException(connection.getResponseCode(), connection.getResponseMessage());
            }
        } catch (IOException ex) {
            // Rethrows unchanged, so the finally block alone provides the cleanup.
            throw ex;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }


    /**
     * ServerSDKにプッシュ通知結果を送信する
     *
     * @param params 通知結果情報
     */
    public final void postNotifyResult(JSONObject params) throws IOException {

        // Same flow as postPushToken against the notify result endpoint; the response body is
        // never read.
        ApiEndpoint endpoint = ApiEndpoint.POST_PUSH_RESULT;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(buildUrl(baseUrl, endpoint).toUri().toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod(endpoint.method);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            PrintStream ps = new PrintStream(outputStream);
            ps.print(params);
            ps.close();
            if (connection.getResponseCode() != 200) {
                throw new ServerSdkException(connection.getResponseCode(), connection.getResponseMessage());
            }
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    // 共通実行メソッド
    private JSONObject execute(ApiEndpoint endpoint, JSONObject request, int[] statusCode) throws IOException, JSONException {
        // Shared POST-and-parse path for the sensepf calls: it reports the status through
        // statusCode and leaves deciding success to the caller.
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream responseStream = null;
        try {
            // buildUrl has already added sdkVersion, so this second call just overwrites the same
            // map entry and the URL still has one sdkVersion parameter.
            URL url = new URL(buildUrl(baseUrl, endpoint).withSdkVersion().toUri().toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod(endpoint.method);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            outputStream = connection.getOutputStream();
            PrintStream ps = new PrintStream(outputStream);
            ps.print(request.toString());
            ps.close();
            // Recorded before the 2xx check so callers see the real code even when execute returns
            // an empty object.
            statusCode[0] = connection.getResponseCode();
            // Any 2xx body is parsed; a 2xx with an empty body makes the JSONObject constructor
            // throw JSONException.
            if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
                responseStream = connection.getInputStream();
                return new JSONObject(readStream(responseStream));
            }
            // For statuses outside 2xx the body is not read, and an empty object is returned so
            // the callers' switch still runs.
            return new JSONObject();
        } catch (IOException|JSONException ex) {
            throw ex;
        } finally {
            // Closes the output stream again after the PrintStream, then the response stream,
            // which is opened only on 2xx.
            if (outputStream != null) {
                outputStream.close();
            }
            if (responseStream != null) {
                responseStream.close();
            }
        }
    }

    // ストリームを文字列として読み込む
    private static String readStream(InputStream stream) throws IOException {

        // Decodes with the platform default charset, since no charset is passed to the reader.
        Reader reader = new InputStreamReader(stream);
        StringBuilder builder = new StringBuilder();
        int len = 0;
        char[] buf = new char[256];
        // read returns -1 at end of stream, which ends the loop; each chunk of up to 256 chars is
        // appended using the count actually read.
        while ((len = reader.read(buf)) >= 0) {
            builder.append(buf, 0, len);
        }
        return builder.toString();
    }

    // 検査例外を宣言せずに再送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as is; callers write "throw
        // sneakyThrow(e)" so the compiler sees the method end there.
        throw (T) thrown;
    }
}
