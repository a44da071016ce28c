/*
 * Runs one cloud-storage request on its own thread and reports the outcome to a Handler as a
 * single Message. Each public request method stores its arguments in fields and calls begin. begin
 * resolves the server URL, records the handler, the message code and the task, then starts the
 * thread. A Thread can start only once, so each instance serves one request. run dispatches on the
 * task, sends HTTP requests through open, call and check, turns JSON replies into side-1
 * StorageData with toData, and maps each outcome to a result code. Other threads can call cancel
 * and reattach while the request runs.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * クラウドストレージサーバへの要求をバックグラウンドスレッドで実行し、
 * 処理結果をHandlerへ返却するクラスです。
 * 結果のMessageは what=要求ごとの値, arg1=結果コード(Const.RET_*), arg2=要求ID, obj=返却データ です。
 * サーバのアドレスはデフォルトのSharedPreferencesの PrefKeys.PREF_KEY_SERVER_URL から取ります。
 * 保存されていなければマニフェストの meta-data CLOUDSTORAGE_SERVER_URL (設定) の値です。
 */
public class CloudRequest extends Thread {
    /**
     * Internal task codes that run switches on. They are separate from the what value sent to the
     * handler.
     */
    private static final int TASK_SCAN = 1;
    private static final int TASK_DOWNLOAD = 2;
    private static final int TASK_UPLOAD_NEW = 3;
    private static final int TASK_UPLOAD_CHANGE = 4;
    private static final int TASK_SEARCH = 5;
    private static final int TASK_DISCARD = 6;
    private static final int TASK_LIST = 7;
    private static final int TASK_INFO = 8;
    private static final int TASK_CREATE_FOLDER = 9;
    private static final int TASK_MOVE = 10;
    private static final int TASK_RENAME = 11;
    private static final int TASK_COPY = 12;
    private static final int TASK_CAPACITY = 13;
    private static final int TASK_DELETE = 14;

    /**
     * Thirty seconds to connect and sixty seconds for each read, in milliseconds. A timeout is
     * reported as RET_TIMEOUT_ERROR.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;
    /**
     * Size of the copy buffers and of each chunk in streamed uploads.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * begin writes handler, requestId and messageWhat before start, which makes them visible to
     * the thread. After that, only reattach changes them, and it does so under this object's lock.
     */
    private Handler handler;
    private int requestId;
    private int messageWhat;
    private int taskType;
    private String serverUrl;
    private StorageData target;
    /**
     * The second end of two-ended tasks: the upload folder, the move or copy folder, or the remote
     * side of a discard.
     */
    private StorageData destination;
    /**
     * The items handled by info, move, copy and delete.
     */
    private StorageData[] items;
    /**
     * The search keyword, or the new name for folder creation and rename.
     */
    private String text;
    /**
     * List filter: TYPE_LIST_FOLDER keeps only folders. requestScan also stores its type here.
     */
    private int listMode;
    /**
     * Volatile because cancel writes it from another thread while the transfer loops and call read
     * it.
     */
    private volatile boolean cancelled = false;

    // ---- ApIds から使う要求 ----

    /** ダウンロード前のウイルススキャン状態を取得します(what=253)。 */
    public final boolean requestScan(Context context, Handler handler, int requestId, int type, StorageData data) {
        // The item's fid is sent to the scan endpoint, and its side-1 flags are set from the
        // returned status.
        target = data;
        listMode = type;
        return begin(context, handler, requestId, 253, TASK_SCAN);
    }

    /** クラウドのファイルを作業フォルダへダウンロードします(what=202)。 */
    public final boolean requestUpload(Context context, Handler handler, int requestId, StorageData data) {
        // The same item is both the remote file, read by its fid, and the local output opened
        // through ApIds.
        target = data;
        return begin(context, handler, requestId, 202, TASK_DOWNLOAD);
    }

    /** 端末のファイルをクラウドのフォルダへ新規アップロードします(what=203)。 */
    public final boolean requestTransfer(Context context, Handler handler, int requestId, StorageData source,
                                         StorageData destination) {
        // source is read locally, and destination supplies the cloud folder path for the query.
        target = source;
        this.destination = destination;
        return begin(context, handler, requestId, 203, TASK_UPLOAD_NEW);
    }

    /** ダウンロード済みファイルの変更をクラウドの同じファイルへアップロードします(what=204)。 */
    public final boolean requestRemove(Context context, Handler handler, int requestId, StorageData source) {
        // One object names both the local content and the cloud fid it replaces.
        target = source;
        return begin(context, handler, requestId, 204, TASK_UPLOAD_CHANGE);
    }

    /** フォルダ配下をファイル名で検索します(what=211)。 */
    public final boolean requestSearch(Context context, Handler handler, int requestId, String keyword, StorageData folder) {
        text = keyword;
        target = folder;
        return begin(context, handler, requestId, 211, TASK_SEARCH);
    }

    /** 中断中のアップロードを取り消します(what=2001)。サーバは一括受信のため破棄する途中データはありません。 */
    public final boolean requestSave(Context context, Handler handler, int requestId, StorageData local,
                                     StorageData remote, int type) {
        // This task makes no network call: run returns target with RET_OK.
        target = local;
        destination = remote;
        return begin(context, handler, requestId, 2001, TASK_DISCARD);
    }

    /** 実行中の転送の結果を、指定した要求へ返すように付け替えます(what=2000)。 */
    public final boolean reattach(Context context, Handler handler, int requestId, CloudRequest running) {
        // Returns false without changing anything when either argument is missing.
        if (handler == null || running == null) {
            Logger.error(XorOffsetDecoder.decode("", 7));
            return false;
        }
        // Locking on running takes the same monitor as its synchronized sendResult, so a result
        // goes wholly to the old handler or wholly to the new one.
        synchronized (running) {
            // A request that has finished or never started can't be retargeted, and false says so.
            if (!running.isAlive()) {
                return false;
            }
            running.handler = handler;
            running.requestId = requestId;
            // From here on, the running request's result carries what 2000 and the new request ID,
            // whatever its task.
            running.messageWhat = 2000;
        }
        return true;
    }

    /** フォルダの子の一覧を取得します(whatは呼び出し元が指定)。 */
    public final boolean requestResume(Context context, Handler handler, int requestId, int mode, StorageData folder,
                                       int start, int history, int what) {
        // Lists the folder's side-1 path; mode decides whether files are dropped.
        target = folder;
        listMode = mode;
        return begin(context, handler, requestId, what, TASK_LIST);
    }

    /** 指定ファイル群の最新情報を取得します(what=201)。 */
    public final boolean requestDeleteAll(Context context, Handler handler, int requestId, StorageData[] datas) {
        // Per-item failures are recorded on each item rather than failing the request; see info.
        items = datas;
        return begin(context, handler, requestId, 201, TASK_INFO);
    }

    // ---- ServiceInterface から使う要求 ----

    public final boolean createFolder(Context context, Handler handler, int requestId, StorageData parent, String name) {
        target = parent;
        text = name;
        return begin(context, handler, requestId, Const.MSG_CLOUD_CREATE_FOLDER, TASK_CREATE_FOLDER);
    }

    public final boolean move(Context context, Handler handler, int requestId, StorageData[] datas, StorageData folder) {
        // On success the same objects come back, refreshed with their new locations.
        items = datas;
        destination = folder;
        return begin(context, handler, requestId, Const.MSG_CLOUD_MOVE, TASK_MOVE);
    }

    public final boolean change(Context context, Handler handler, int requestId, StorageData data, String name) {
        target = data;
        text = name;
        return begin(context, handler, requestId, Const.MSG_CLOUD_CHANGE_NAME, TASK_RENAME);
    }

    public final boolean copy(Context context, Handler handler, int requestId, StorageData[] datas, StorageData folder) {
        // Copies come back as new StorageData objects, and the originals keep their own info.
        items = datas;
        destination = folder;
        return begin(context, handler, requestId, Const.MSG_CLOUD_COPY, TASK_COPY);
    }

    public final boolean getCapacity(Context context, Handler handler, int requestId) {
        // The result obj is a long array holding the total first, then the used amount.
        return begin(context, handler, requestId, Const.MSG_CLOUD_GET_CAPACITY, TASK_CAPACITY);
    }

    public final boolean delete(Context context, Handler handler, int requestId, StorageData[] datas) {
        // Items are deleted one by one in array order; the first failure stops the rest.
        items = datas;
        return begin(context, handler, requestId, Const.MSG_CLOUD_DELETE, TASK_DELETE);
    }

    /** 要求を中止します。中止した要求は RET_CANCEL で終わります。 */
    public final void cancel() {
        // The flag is checked for each chunk and before each call. Any I/O failure that happens
        // once the flag is set is reported as RET_CANCEL.
        cancelled = true;
        interrupt();
    }

    private boolean begin(Context context, Handler handler, int requestId, int what, int type) {
        // A missing handler or context is the only case that returns false, and nothing has
        // started then.
        if (handler == null || context == null) {
            Logger.error(XorStringDecoder.decode(12, ""));
            return false;
        }
        // A saved preference wins; the manifest meta-data is read only when none is saved.
        serverUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(PrefKeys.PREF_KEY_SERVER_URL, null);
        if (serverUrl == null) {
            try {
                android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        android.content.pm.PackageManager.GET_META_DATA).metaData;
                // A missing bundle or key leaves the URL null. begin accepts that, and run then
                // reports RET_CONNECT_ERROR.
                serverUrl = meta == null ? null : meta.getString("CLOUDSTORAGE_SERVER_URL");
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                serverUrl = null;
            }
        }
        this.handler = handler;
        this.requestId = requestId;
        this.messageWhat = what;
        this.taskType = type;
        // Thread.start throws IllegalThreadStateException on a second call, so a second request on
        // one instance fails instead of queuing.
        start();
        return true;
    }

    @Override
    public void run() {
        int result;
        Object obj = null;
        try {
            // Checked on the worker thread, so a missing URL reaches the handler as a result code
            // instead of a false return.
            if (serverUrl == null || serverUrl.length() == 0) {
                throw new CodeException(Const.RET_CONNECT_ERROR);
            }
            switch (taskType) {
                case TASK_SCAN:
                    obj = scan();
                    break;
                case TASK_DOWNLOAD:
                    obj = download();
                    break;
                case TASK_UPLOAD_NEW:
                case TASK_UPLOAD_CHANGE:
                    obj = upload();
                    break;
                case TASK_SEARCH:
                    // Search results take the folder's owner code through toDataArray.
                    obj = toDataArray(call("GET", "/search?path=" + enc(cloudPath(target)) + "&q=" + enc(text), null), target);
                    break;
                case TASK_DISCARD:
                    obj = target;
                    break;
                case TASK_LIST:
                    obj = list();
                    break;
                case TASK_INFO:
                    // Info builds its overall result from the per-item codes and sends it itself.
                    // Returning here skips the shared send below.
                    sendInfoResult(info());
                    return;
                case TASK_CREATE_FOLDER:
                    obj = toData(new JSONObject(call("POST", "/folder?path=" + enc(cloudPath(target)) + "&name=" + enc(text), null)), target);
                    break;
                case TASK_MOVE:
                case TASK_COPY:
                    obj = moveOrCopy();
                    break;
                case TASK_RENAME:
                    obj = toData(new JSONObject(call("POST", "/rename?fid=" + enc(target.getFid(1)) + "&name=" + enc(text), null)), target);
                    break;
                case TASK_CAPACITY:
                    JSONObject capacity = new JSONObject(call("GET", "/capacity", null));
                    // The reply must hold both total and used; if either is missing, the
                    // JSONException becomes RET_SERVER_ERROR.
                    obj = new long[] { capacity.getLong("total"), capacity.getLong("used") };
                    break;
                case TASK_DELETE:
                    for (StorageData data : items) {
                        call("POST", "/delete?fid=" + enc(data.getFid(1)), null);
                    }
                    obj = items;
                    break;
                default:
                    // An unknown task code reaches the handler as RET_PARAM_ERROR.
                    throw new CodeException(Const.RET_PARAM_ERROR);
            }
            result = Const.RET_OK;
        } catch (CodeException e) {
            result = e.code;
            // Transfer-type tasks hand target back on failure so the caller can tell which item
            // failed. Other tasks return obj as far as it was set, usually null.
            if (taskType == TASK_UPLOAD_NEW || taskType == TASK_UPLOAD_CHANGE || taskType == TASK_DOWNLOAD
                    || taskType == TASK_SCAN || taskType == TASK_DISCARD) {
                obj = target;
            }
        } catch (SocketTimeoutException e) {
            result = Const.RET_TIMEOUT_ERROR;
            obj = target;
        } catch (InterruptedIOException e) {
            // Any other interrupted I/O is taken as the effect of cancel interrupting the thread.
            result = Const.RET_CANCEL;
            obj = target;
        } catch (IOException e) {
            Logger.error("", e);
            // A plain I/O error counts as a cancel when the flag is set, and as a connection error
            // otherwise.
            result = cancelled ? Const.RET_CANCEL : Const.RET_CONNECT_ERROR;
            obj = target;
        } catch (JSONException e) {
            Logger.error("", e);
            // An unparseable or incomplete reply, such as one without fid or path, becomes a
            // server error with no data object.
            result = Const.RET_SERVER_ERROR;
        } catch (RuntimeException e) {
            Logger.error("", e);
            // Any runtime failure, including the IllegalStateException from sha, ends as RET_NG,
            // so the handler still gets a message.
            result = Const.RET_NG;
        }
        // This is the single send for every path except TASK_INFO's return, which sends its own
        // message instead.
        sendResult(result, obj);
    }

    private void sendInfoResult(StorageData[] infos) {
        // Any item that the server reported as not found turns the overall result into
        // RET_OPERATION_ERROR; other per-item codes leave RET_OK. Example: three items where the
        // second got a 404 give RET_OPERATION_ERROR, with all three in obj.
        int result = Const.RET_OK;
        for (StorageData data : infos) {
            if (data.getControlType(1) == Const.RET_NOT_FOUND) {
                result = Const.RET_OPERATION_ERROR;
            }
        }
        sendResult(result, infos);
    }

    /**
     * Synchronized so that reattach can't swap the handler, what or ID while the message is built.
     */
    private synchronized void sendResult(int result, Object obj) {
        Message message = new Message();
        message.what = messageWhat;
        message.arg1 = result;
        message.arg2 = requestId;
        message.obj = obj;
        handler.sendMessage(message);
    }

    private StorageData scan() throws IOException, JSONException, CodeException {
        JSONObject status = new JSONObject(call("GET", "/scan?fid=" + enc(target.getFid(1)), null));
        target.setFlags(1, StorageUtils.convertScanStatusCodeType(status.getString("status")));
        return target;
    }

    private StorageData download() throws IOException, CodeException {
        HttpURLConnection connection = open("GET", "/content?fid=" + enc(target.getFid(1)));
        try {
            // The status is checked before ApIds opens the local output, so an HTTP error never
            // opens it.
            check(connection);
            OutputStream out = ApIds.openOutputStream(target);
            if (out == null) {
                throw new CodeException(Const.RET_WRITE_ERROR);
            }
            MessageDigest digest = sha();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Cancel is checked after each read, so at most one buffer is read but not
                    // written before stopping.
                    if (cancelled) {
                        throw new CodeException(Const.RET_CANCEL);
                    }
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // A null or empty side-1 hash skips the check. On a mismatch, RET_HASH_ERROR comes
            // after the data has already been written.
            String hash = target.getHash(1);
            if (hash != null && hash.length() > 0 && !hash.equals(HashEncoder.toHex(digest.digest()))) {
                throw new CodeException(Const.RET_HASH_ERROR);
            }
            return target;
        } finally {
            connection.disconnect();
        }
    }

    private StorageData upload() throws IOException, JSONException, CodeException {
        InputStream in = ApIds.openInputStream(target);
        if (in == null) {
            throw new CodeException(Const.RET_READ_ERROR);
        }
        String path;
        // A new upload posts into the destination folder under the side-4 file name; a change puts
        // new content on the existing fid.
        if (taskType == TASK_UPLOAD_NEW) {
            path = "/upload?path=" + enc(cloudPath(destination)) + "&name=" + enc(target.getFileName(4));
        } else {
            path = "/content?fid=" + enc(target.getFid(1));
        }
        HttpURLConnection connection = open(taskType == TASK_UPLOAD_NEW ? "POST" : "PUT", path);
        try {
            connection.setDoOutput(true);
            // Chunked streaming sends the body as it is read, so the file is not buffered in
            // memory and its length need not be known.
            connection.setChunkedStreamingMode(BUFFER_SIZE);
            OutputStream out = connection.getOutputStream();
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled) {
                        throw new CodeException(Const.RET_CANCEL);
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            // The server status is read only after the whole body is sent, and the JSON reply
            // refreshes target's side-1 info.
            check(connection);
            return toData(new JSONObject(readText(connection)), target);
        } finally {
            connection.disconnect();
            in.close();
        }
    }

    private StorageData[] list() throws IOException, JSONException, CodeException {
        StorageData[] children = toDataArray(call("GET", "/list?path=" + enc(cloudPath(target)), null), target);
        // Outside folder mode, files and folders are returned together unfiltered.
        if (listMode != Const.TYPE_LIST_FOLDER) {
            return children;
        }
        ArrayList<StorageData> folders = new ArrayList<StorageData>();
        for (StorageData child : children) {
            if (child.isFolder(1)) {
                folders.add(child);
            }
        }
        return folders.toArray(new StorageData[folders.size()]);
    }

    private StorageData[] info() throws IOException, JSONException {
        for (StorageData data : items) {
            try {
                // Each item is refreshed in place. A server error code is stored on that item and
                // the loop goes on, while an I/O or JSON error aborts the whole request.
                toData(new JSONObject(call("GET", "/info?fid=" + enc(data.getFid(1)), null)), data);
                // Zero marks a successful refresh.
                data.setControlType(1, 0);
            } catch (CodeException e) {
                data.setControlType(1, e.code);
            }
        }
        return items;
    }

    private StorageData[] moveOrCopy() throws IOException, JSONException, CodeException {
        StorageData[] results = new StorageData[items.length];
        String operation = taskType == TASK_MOVE ? "/move" : "/copy";
        for (int i = 0; i < items.length; i++) {
            String json = call("POST", operation + "?fid=" + enc(items[i].getFid(1)) + "&path=" + enc(cloudPath(destination)), null);
            // A move refreshes the existing object. A copy fills a new one, so the source item
            // keeps its own info. The first failure stops the remaining items.
            results[i] = toData(new JSONObject(json), taskType == TASK_MOVE ? items[i] : new StorageData());
        }
        return results;
    }

    // ---- HTTP ----

    private HttpURLConnection open(String method, String path) throws IOException {
        // Each call opens a fresh connection; none is reused between steps or items.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        // Every request carries ApIds.endpoint as a bearer token and ApIds.apiKey in X-Api-Key.
        connection.setRequestProperty("Authorization", "Bearer " + ApIds.endpoint);
        connection.setRequestProperty("X-Api-Key", ApIds.apiKey);
        if (ApIds.userAgent != null) {
            // Sent as company/version (uniqueId), and only when userAgent is set.
            connection.setRequestProperty("User-Agent", ApIds.userAgent.companyName + "/"
                    + ApIds.userAgent.applicationVersion + " (" + ApIds.userAgent.uniqueId + ")");
        }
        return connection;
    }

    private String call(String method, String path, byte[] body) throws IOException, CodeException {
        // Checking here lets multi-call tasks such as delete or move stop between items after a
        // cancel.
        if (cancelled) {
            throw new CodeException(Const.RET_CANCEL);
        }
        HttpURLConnection connection = open(method, path);
        try {
            // A POST always sends a body, an empty one when none is given.
            if (body != null || "POST".equals(method)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body == null ? new byte[0] : body);
                out.close();
            }
            // The status is checked before reading, so error replies never reach the JSON parser.
            check(connection);
            return readText(connection);
        } finally {
            connection.disconnect();
        }
    }

    /** HTTPの状態コードを結果コードに変えます。2xx以外は CodeException になります。 */
    private static void check(HttpURLConnection connection) throws IOException, CodeException {
        int status = connection.getResponseCode();
        // Any 2xx counts as success, for example 201 or 204.
        if (status >= 200 && status < 300) {
            return;
        }
        switch (status) {
            case 400: throw new CodeException(Const.RET_BAD_REQUEST);
            case 401: throw new CodeException(Const.RET_ACCESSTOKEN_EXPIRATION);
            case 403: throw new CodeException(Const.RET_API_SCOPE_FORBIDDEN);
            case 404: throw new CodeException(Const.RET_NOT_FOUND);
            case 406: throw new CodeException(Const.RET_NOT_ACCEPTABLE);
            case 409: throw new CodeException(Const.RET_STATUS_ERROR);
            case 411: throw new CodeException(Const.RET_SIZE_ERROR);
            case 413: throw new CodeException(Const.RET_SERVER_FULL);
            case 414: throw new CodeException(Const.RET_URI_TOO_LONG);
            case 416: throw new CodeException(Const.RET_FIND_RANGE_NOT_SATISFIABLE);
            case 423: throw new CodeException(Const.RET_DUPLICATE);
            case 503: throw new CodeException(Const.RET_SERVICE_UNAVAILABLE);
            // Codes not listed, such as 500 or 502, all become RET_SERVER_ERROR.
            default: throw new CodeException(Const.RET_SERVER_ERROR);
        }
    }

    private static String readText(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The text is decoded only after all bytes are in, so a multi-byte character split
            // across reads stays intact.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static String enc(String value) throws UnsupportedEncodingException {
        // Null becomes an empty parameter. URLEncoder form-encodes, so "a b/c" becomes "a+b%2Fc".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static MessageDigest sha() {
        try {
            // A missing algorithm becomes an unchecked exception, which run reports as RET_NG.
            return MessageDigest.getInstance(HashEncoder.HASH_TYPE_SHA);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cloudPath(StorageData data) {
        // Null data, data without side-1 info, or a null path all fall back to the cloud top path.
        if (data == null || !data.isDataInfo(1) || data.getPath(1) == null) {
            return Const.CLOUD_TOP_PATH;
        }
        return data.getPath(1);
    }

    // ---- JSON <-> StorageData ----

    private static StorageData[] toDataArray(String json, StorageData parent) throws JSONException {
        JSONArray array = new JSONArray(json);
        StorageData[] datas = new StorageData[array.length()];
        for (int i = 0; i < datas.length; i++) {
            // toData runs first and may set the root owner code. When the parent has side-1 info,
            // its code then replaces that.
            datas[i] = toData(array.getJSONObject(i), new StorageData());
            if (parent != null && parent.isDataInfo(1)) {
                datas[i].setOwnerApCode(1, parent.getOwnerApCode(1));
            }
        }
        return datas;
    }

    /** サーバが返したファイル情報をクラウド側(1)の情報として設定します。 */
    private static StorageData toData(JSONObject json, StorageData data) throws JSONException {
        // Side 1 is allocated before it is filled. fid and path are required and throw
        // JSONException when missing; the other fields default to null, false or 0.
        data.allocate(1);
        data.setFid(1, json.getString("fid"));
        data.setParentFid(1, json.optString("parent", null));
        data.setPath(1, json.getString("path"));
        data.setFolder(1, json.optBoolean("folder", false));
        data.setFileSize(1, json.optLong("size", 0));
        data.setLastModified(1, json.optLong("modified", 0));
        data.setHash(1, json.optString("hash", null));
        data.setMode(1, json.optInt("mode", 0));
        // An owner that is already set, such as on a moved item, is kept; only an empty owner gets
        // the root code.
        if (data.getOwnerApCode(1) == null) {
            data.setOwnerApCode(1, ApIds.ROOT_AP_CODE);
        }
        return data;
    }

    /** 結果コード付きの失敗 */
    private static final class CodeException extends Exception {
        private static final long serialVersionUID = 1L;
        /**
         * The Const.RET_* code that run passes to the handler as arg1; it is also used as the
         * exception message.
         */
        final int code;

        CodeException(int code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }
}
