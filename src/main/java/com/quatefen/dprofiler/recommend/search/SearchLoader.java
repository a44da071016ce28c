/*
 * Runs one recommendation search on an AsyncTask and reports the outcome through SearchCallback on
 * the UI thread. The request is a GET built from the advertising ID, the user ID read from the
 * service, the location when it is positive and a space type; Gson parses the JSON reply. The
 * constructor starts the task at once. Each item's icon is downloaded on the background thread
 * before the result is returned. The task field is nulled when the task finishes. cancelRequest
 * reports failure -1 right away and clears the task's fields, which makes a request in progress
 * stop early.
 */
package com.quatefen.dprofiler.recommend.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.dprofiler.R;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.location.cell.GeoFix;
import com.quatefen.dprofiler.recommend.AdvertisingIdUtil;
import com.quatefen.dprofiler.recommend.gbl.RecommendLinearLayout;
import com.quatefen.dprofiler.recommend.models.neo.EventNeo;
import com.quatefen.dprofiler.recommend.models.neo.SearchEventResponseNeo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class SearchLoader {

    /**
     * Public so the owner can cancel the task. It is null again after onPostExecute.
     */
    public SearchTask task;

    public static final class SearchParams {
        public int type;
    }

    public interface SearchCallback {
        public void onSuccess(SearchResult result);
        public void onFailure(int errno, String message);
    }

    /**
     * onPostExecute judges a result by its response items, not by the success flag.
     */
    public static final class SearchResult {
        public boolean success;
        public int errorCode;
        public String errorMessage;
        public SearchEventResponseNeo response;

        public SearchResult(final SearchEventResponseNeo value) {
            this.response = value;
            this.success = false;
            this.errorCode = 0;
            this.errorMessage = null;
        }

        public SearchResult(final boolean success, final int errno, final String message) {
            this.response = null;
            this.success = success;
            this.errorCode = errno;
            this.errorMessage = message;
        }
    }

    public SearchLoader(final Context context, final IDprofilerService service, final SearchParams params, final SearchCallback callback) {
        this.task = new SearchTask(context, service, params, callback);
        // From API 11 the thread-pool executor is used, so several loaders run in parallel instead
        // of one after another.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Recommend Info取得非同期タスク
     */
    public final class SearchTask extends AsyncTask<Void, Void, SearchResult> {

        private String baseUrl;
        private Context context;
        private SearchParams params;
        private SearchCallback callback;
        private final IDprofilerService service;

        private String advertisingId;

        /**
         * 検索タスクコンストラクタ
         * @param context コンテキスト
         * @param service サービス
         * @param params 検索パラメータ
         * @param callback コールバック
         */
        public SearchTask(final Context context, final IDprofilerService service, final SearchParams params, final SearchCallback callback){
            this.context = context;
            this.service = service;
            this.callback = callback;
            this.params = params;
            this.baseUrl = SdkSettings.getServerSdkSearchUrl(context);
        }

        /**
         * cancel(false) does not interrupt doInBackground. The failure callback runs right away on
         * the caller's thread. Once cancelled, AsyncTask skips onPostExecute, so the callback is
         * not called a second time.
         */
        public final void cancelRequest(){
            super.cancel(false);
            callback.onFailure(-1, null);
            clearFields();
        }

        private void clearFields() {
            context = null;
            callback = null;
            params = null;
            baseUrl = null;
            advertisingId = null;
        }

        @Override
        protected final SearchResult doInBackground(Void... param) {
            try {
                return fetchResult();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected final void onPostExecute(SearchResult value){
            // Results are delivered only while the outer task field is still set; the task field
            // is cleared after every run.
            if (SearchLoader.this.task != null) {
                // A non-empty item list goes to onSuccess. An error result passes its own code to
                // onFailure, and a null result (any exception) is reported as -9999.
                if (value != null && value.response != null && value.response.items != null && value.response.items.size() > 0) {
                    callback.onSuccess(value);
                } else if (value != null) {
                    callback.onFailure(value.errorCode, value.errorMessage);
                } else {
                    callback.onFailure(-9999, "result is null.");
                }
            }
            clearFields();

            SearchLoader.this.task = null;
        }

        private SearchResult fetchResult() {
            // Each missing input returns code -1 with a message, and that result ends up in
            // onFailure.
            if (baseUrl == null || baseUrl.isEmpty()) {
                return new SearchResult(true, -1, "url failed. url:" + baseUrl);
            }

            String adId = AdvertisingIdUtil.getGoogleAdvertisingId(context);
            if (adId == null) {
                return new SearchResult(true, -1, "cant get AdvertisingID");
            }
            this.advertisingId = adId;

            String userId;
            try {
                userId = service != null ? service.getUserId() : null;
            } catch (Exception ex) {
                userId = null;
            }
            if (userId == null || userId.isEmpty()) {
                return new SearchResult(true, -1, "cant get UserID");
            }

            String latLong;
            GeoFix location = SdkSettings.getLatestLocation(context);
            // The location is sent only when both values are positive, longitude first; for
            // example a latitude of -33 leaves latlon out.
            if (location != null && location.longitude > 0 && location.latitude > 0) {
                latLong = String.valueOf(location.longitude) + "," + String.valueOf(location.latitude);
            } else {
                latLong = null;
            }

            // The space value is "top" for HEIGHT_STYLE_SMALL and "plist" for every other style.
            String searchType = "plist";
            if (params.type == RecommendLinearLayout.HEIGHT_STYLE_SMALL) {
                searchType = "top";
            }

            HttpURLConnection connection = null;
            try{
                Map<String, String> params = new HashMap<String, String>();
                params.put("advertisingId", adId);
                params.put("userId", userId);
                if (latLong != null && latLong.isEmpty() == false) {
                    params.put("latlon", latLong);
                }

                params.put("space", searchType);

                // For an http base URL the body is read into a string and passed to logLongString
                // before parsing; otherwise Gson reads the stream directly.
                boolean isDebug = baseUrl.startsWith("http:");

                String apiPath = context.getString(R.string.dprofiler_search_api_path);
                // The base URL plus the path is normalised through URI, then the query from
                // UrlQueryBuilder is appended. HashMap gives the parameters no fixed order.
                URL url = new URL(new URI(this.baseUrl + apiPath).toASCIIString() + UrlQueryBuilder.buildQuery(params.entrySet()));

                // HttpURLConnectionインスタンス取得
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(SdkSettings.getServerSdkConnectTimeout(context));
                connection.setReadTimeout(SdkSettings.getServerSdkReadTimeout(context));
                connection.setRequestProperty("Content-Type", "application/json");
                //接続確立
                connection.connect();
                //サーバーからのレスポンス取得

                if (context == null) {
                    return new SearchResult(true, -1, null);
                }
                // Forces the response to be read; the values are discarded. For an error status
                // getInputStream throws, which the catch below turns into "parse failed".
                connection.getResponseCode();
                connection.getResponseMessage();

                if (context == null) {
                    return new SearchResult(true, -1, null);
                }

                // Only fields marked with @Expose in the response model are filled.
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create();

                SearchEventResponseNeo response = null;
                try {
                    if (isDebug) {
                        InputStream is = connection.getInputStream();
                        String readStr = readStream(is);
                        logLongString(readStr);
                        response = gson.fromJson(readStr, SearchEventResponseNeo.class);
                    } else {
                        response = gson.fromJson(new InputStreamReader(connection.getInputStream()), SearchEventResponseNeo.class);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    response = null;
                }

                if (response == null) {
                    return new SearchResult(false, -9999, "parse failed.");
                } else {
                    if (response.error != null) {
                        int errorCode = 0;
                        if (response.error.code != null && response.error.code.isEmpty() == false) {
                            // A non-numeric code throws here. The outer catch then makes the
                            // result null, so the caller sees -9999.
                            errorCode = Integer.valueOf(response.error.code);
                        }
                        String errorMessage = null;
                        if (response.error.message != null && response.error.message.isEmpty() == false) {
                            errorMessage = response.error.message;
                        }
                        return new SearchResult(false, errorCode, errorMessage);
                    } else {
                        if (response.items == null || response.items.size() <= 0) {
                            return new SearchResult(false, -9998, "item size is zero.");
                        } else {
                            // Icons download one at a time on this background thread, so each one
                            // adds to the search's delay.
                            for (EventNeo event : response.items) {
                                if (event.iconUrl != null && event.iconUrl.isEmpty() == false) {
                                    event.drawable_samune = loadDrawable(event.iconUrl);
                                }
                                event.generateContentLogData();
                            }
                            return new SearchResult(response);
                        }
                    }
                }
            } catch(Exception ex){
                ex.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        /**
         * InputStreamを読み出してStringにして返す。
         * @param is InputStream
         * @return InputStreamを読み出した文字列
         */
        private String readStream(InputStream is){
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String str = "";
            try {
                while((str = br.readLine()) != null){
                    sb.append(str);
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }

            String result = sb.toString();

            try { br.close(); } catch(Exception ex){ ex.printStackTrace(); }

            if (result.isEmpty()) {
                result = null;
            }
            return result;
        }

        /**
         * Splits the message into 100-character pieces. A length of 250 gives pieces 0–100,
         * 100–200 and 200–250, and a length of 200 gives a last piece that is empty.
         */
        private void logLongString(String message) {
            int maxLogSize = 100;
            for(int i = 0; i <= message.length() / maxLogSize; i++) {
                int start = i * maxLogSize;
                int end = (i+1) * maxLogSize;
                end = end > message.length() ? message.length() : end;
                new StringBuilder("[log]").append(message.substring(start, end));
            }
        }

        /**
         * Returns null when the URL is malformed or the download fails; the item then keeps no
         * drawable.
         */
        private Drawable loadDrawable(String urlStr) {
            Drawable dr = null;
            try {
                URL url = new URL(urlStr);
                InputStream istream = url.openStream();
                dr = Drawable.createFromStream(istream, "webimg");
                istream.close();
            } catch(MalformedURLException e) {
                e.printStackTrace();
            }catch(IOException e) {
                e.printStackTrace();
            }
            return dr;
        }
    }
}
