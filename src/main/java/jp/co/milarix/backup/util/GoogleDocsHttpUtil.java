/*
 * Talks to the Google Docs GData feeds over HTTP with an OAuth access token: it uploads backup
 * files through a resumable upload session, finds or creates folders, and lists, checks, deletes
 * and downloads documents. An upload takes two calls in order: createSession stores the session
 * URL in uploadLocation, then uploadFile sends the file in 1 MiB ranges and copies the created
 * entry's id, leaf link and resource id into public fields. Queries open a connection, issue the
 * request through the inherited helpers, follow up to ten 302 redirects by hand, and pull values
 * out of the Atom XML by clipping the text between start and end markers. Every method replaces
 * the shared conn field, so calls on one instance must not overlap, and a 401 reaches callers as
 * GoogleDocsAuthException.
 */
package jp.co.milarix.backup.util;

import android.util.Log;

import com.google.gdata.util.common.base.PercentEscaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds on the conn, timeout, useCookie and cookie fields and the request helpers (doGet, doPut,
 * getResponseCode, getResultData, getClipString, close) that come from HttpUtil.
 */
public class GoogleDocsHttpUtil extends HttpUtil {
    private static final String TAG = "GoogleDocsHttpUtil";
    /**
     * The folder id is appended with no separator, so folId must already be a path fragment, such
     * as the "folder…/contents" value returned by checkExistFolder or createFolder.
     */
    public static final String UPLOAD_URL_BASE = "https://docs.google.com/feeds/upload/create-session/default/private/full/";
    /**
     * Sent as "Authorization: OAuth <token>". Most openers skip the header when this is null, but
     * openConnection always adds it.
     */
    public String mAccessToken = null;
    /**
     * Session URL taken from the Location header of a successful createSession. It is reset by
     * clear(), and uploadFile returns false while it is null.
     */
    private String uploadLocation;
    /**
     * Set by uploadFile to the entry id URL with its fixed prefix removed, so
     * ".../feeds/id/file%3Aabc" becomes "abc".
     */
    public String docId;
    public String docIdUrl;
    /**
     * First href in the upload response that contains the docs leaf address; cleared with the
     * other session fields.
     */
    public String docLeafUrl;
    /**
     * The only constructor sets this to true.
     */
    public final boolean useAuthToken;
    /**
     * Set by uploadFile only for names ending in "_app_data.zip" (this field) or "_media.zip" (the
     * next). clear() does not reset either, so each keeps its last value across uploads.
     */
    public String docDownUrlApp;
    public String docDownUrlMedia;

    /**
     * Volatile so a cancel set from another thread through setDownloadCancel is seen by the
     * download loop, which checks it after each read.
     */
    private volatile boolean mDownloadCancel;

    public GoogleDocsHttpUtil(String accessToken) {
        super();
        useAuthToken = true;
        mAccessToken = accessToken;
    }

    /**
     * Run at the start of each session, so values from an earlier upload are never reported for
     * the new one.
     */
    private void clear() {
        uploadLocation = null;
        docId = null;
        docIdUrl = null;
        docLeafUrl = null;
    }

    /**
     * Plain GET with automatic redirects off and fixed 10-second timeouts instead of the inherited
     * timeout. The query methods also use it to follow a 302 Location, and that redirected request
     * carries neither the GData-Version nor the Cookie header.
     */
    @Override
    public HttpURLConnection openConnection(String url) throws IOException {
        URL u = new URL(url);
        conn = (HttpURLConnection) u.openConnection();
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setInstanceFollowRedirects(false);

        conn.setRequestProperty("Authorization", "OAuth " + mAccessToken);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setDoOutput(false);
        return conn;
    }

    /**
     * Opener for feed requests: GData 3.0, Atom XML content type, automatic redirects on. It sets
     * no request method, leaving that to the doGet or doPut that follows.
     */
    public HttpURLConnection openFolderConnection(String url) throws IOException {
        URL u = new URL(url);
        conn = (HttpURLConnection) u.openConnection();
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestProperty("Content-Type", "application/atom+xml; charset=UTF-8;");
        conn.setRequestProperty("GData-Version", "3.0");
        conn.setInstanceFollowRedirects(true);

        if(mAccessToken != null) conn.setRequestProperty("Authorization", "OAuth " + mAccessToken);
        if(useCookie && cookie != null) conn.setRequestProperty("Cookie", cookie);

        return conn;
    }

    /**
     * Starts a resumable upload: the request body is empty, hence Content-Length 0, while
     * X-Upload-Content-Length announces the real file size. The file name goes in the Slug header,
     * percent-escaped by a PercentEscaper with no extra safe characters and no plus-for-space.
     */
    public HttpURLConnection openCreateSessionConnection(File file, String folId) throws IOException {
        String urlString = UPLOAD_URL_BASE + folId;
        URL url = new URL(urlString);
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);

        // The stream is opened only to read available() as the size and is closed at once.
        FileInputStream fs = new FileInputStream(file);
        int size = fs.available();
        fs.close();

        PercentEscaper escaper = new PercentEscaper("", false);
        String fileName = file.getName();
        String escapedFileName = escaper.escape(fileName);

        conn.setRequestProperty("GData-Version", "3.0");
        conn.setRequestProperty("Content-Length", "0");
        conn.setRequestProperty("Slug", escapedFileName);
        conn.setRequestProperty("X-Upload-Content-Type", "application/octet-stream");
        conn.setRequestProperty("X-Upload-Content-Length", String.valueOf(size));
        if(mAccessToken != null) conn.setRequestProperty("Authorization", "OAuth " + mAccessToken);
        return conn;
    }

    /**
     * Whole-file variant. A 500-byte file gets "Content-Range: bytes 0-499/500".
     */
    public HttpURLConnection openUploadConnection(String mupLoc, File saveFile) throws IOException {
        URL url = new URL(mupLoc);
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        long len = saveFile.length();
        conn.setRequestProperty("Content-Length", String.valueOf(len));
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("Content-Range", "bytes 0-" + (len - 1) + "/" + len);
        return conn;
    }

    /**
     * Ranged variant used by uploadFile. With total 2,500,000, start 1,048,576 and len 1,048,576
     * the header reads "bytes 1048576-2097151/2500000".
     */
    public HttpURLConnection openUploadConnection(String mupLoc, File saveFile, long total, long start, int len) throws IOException {
        URL url = new URL(mupLoc);
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestProperty("Content-Length", String.valueOf(len));
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("Content-Range", "bytes " + (start) + "-" + (start + len - 1) + "/" + total);
        return conn;
    }

    //セッション作成
    public boolean createSession(File file, String folId) throws IOException {

        // Clears the fields first, so a failed session leaves uploadLocation null and uploadFile
        // then refuses to run.
        clear();

        openCreateSessionConnection(file, folId);

        // Sends the empty request. Only status 200 counts as a session, and its Location header is
        // where every chunk goes.
        doPut("");
        // ステータスチェック
        int statusCode = getResponseCode();

        if(statusCode != 200){
            close();
            return false;
        }
        uploadLocation = conn.getHeaderField("Location");
        close();
        return true;
    }

    //ファイルアップロード
    public boolean uploadFile(File file, ProgressAction sendProgress) throws IOException{

        // Without a session URL from createSession, returns false without sending anything.
        if (uploadLocation != null) {
            long length = file.length();
            long transmit = 0;
            long transmittPiece;

            //1回に送信するバイト数
            int UPLOAD_LENGTH_PER_TIME = 1048576;

            // Pieces are at most 1,048,576 bytes. A 2,500,000-byte file goes as 1,048,576 bytes at
            // offset 0, 1,048,576 at offset 1,048,576, and the remaining 402,848 at offset
            // 2,097,152.
            int uploadPiece = UPLOAD_LENGTH_PER_TIME;
            while(transmit < length){

                //残っているのが1回の送信サイズ以下の時にはそのサイズにする
                transmittPiece = Math.min((length - transmit), uploadPiece);

                //送信するものがなければ抜ける
                if(transmittPiece <= 0){
                    break;
                }
                // Each chunk needs a fresh connection, so the previous one is closed before conn
                // is replaced.
                close();

                openUploadConnection(uploadLocation, file, length, transmit, (int) transmittPiece);

                //アップロード処理
                doPutFile(file, sendProgress, transmit, (int) transmittPiece);

                //送信済みデータ／バイト数 更新
                transmit += transmittPiece;

                // 308 means the chunk was accepted and more are expected, and 201 means the file
                // is complete. Any other status closes the connection and returns false.
                int rc = conn.getResponseCode();

                if(!(rc == 201 || rc == 308)){
                    close();
                    return false;
                }
                // The body is parsed after every accepted chunk. A field changes only when its
                // marker is found, so the values left are the last ones the responses contained.
                final String result = getResultData();

                try {
                    List<String> idList = getClipString(result, "<id>", "</id>");
                    if (idList.size() > 0) {
                        docIdUrl = idList.get(0);
                        // The id URL keeps its %3A-escaped form, so the prefix is removed as
                        // literal text.
                        docId = docIdUrl.replace("https://docs.google.com/feeds/id/file%3A", "");
                    }

                    List<String> linkList = getClipString(result, "href='", "'");
                    for (String link : linkList) {
                        if (link.indexOf("https://docs.google.com/leaf") >= 0) {
                            docLeafUrl = link;
                            break;
                        }
                    }

                    List<String> resList = getClipString(result, "<gd:resourceId>", "</gd:resourceId>");
                    for (String res : resList) {

                        // Only file resource ids are used. The id after the last colon builds the
                        // download link, so "file:abc" gives "...uc?id=abc&export=download".
                        if (res.indexOf("file:") >= 0){

                            //app_dataの取得
                            if(file.getName().endsWith("_app_data.zip")){
                                docDownUrlApp = "https://docs.google.com/uc?id=" + res.substring(res.lastIndexOf(":") + 1) + "&export=download";
                            }

                            //mediaの取得
                            if(file.getName().endsWith("_media.zip")){
                                docDownUrlMedia = "https://docs.google.com/uc?id=" + res.substring(res.lastIndexOf(":") + 1) + "&export=download";
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure closes the connection and is rethrown unchecked, ending
                    // the upload.
                    e.printStackTrace();
                    close();
                    throw new RuntimeException(e);
                }
            }
            close();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Writes the whole file as the body with method POST, flushing and reporting (sent, 0, total)
     * after every 1 KB block, starting with 0.
     */
    public void doPutFile(File file,ProgressAction sendProgress) throws IOException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        long sum = 0;
        long length = file.length();
        // 進捗報告
        sendProgress.postProgress(0, 0, length);

        byte[] b = new byte[1024];
        FileInputStream fis = new FileInputStream(file);
        try {
            int len;
            while ((len = fis.read(b)) >= 0) {
                os.write(b, 0, len);
                os.flush();
                sum += len;
                // 進捗報告
                sendProgress.postProgress(sum, 0, length);
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes one chunk: skips offset bytes, then writes at most max bytes. Each read is capped at
     * min(1024, max - sum), so the chunk ends exactly at its boundary. For max 402,848 that is 393
     * full blocks (402,432 bytes) and a final read of 416. Progress is reported as the absolute
     * position sum + offset against the file length.
     */
    public void doPutFile(File file, ProgressAction sendProgress, long offset, int max) throws IOException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        long sum = 0;
        long length = file.length();
        // 進捗報告
        sendProgress.postProgress(offset, 0, length);

        byte[] b = new byte[1024];
        FileInputStream fis = new FileInputStream(file);
        // Positions the stream at the chunk start before any byte is written. The loop also stops
        // early if the file ends before max bytes.
        fis.skip(offset);
        try {
            int len;
            while (true) {
                 int ml = (int) Math.min(b.length, (max - sum));
                if ((len = fis.read(b, 0, ml)) < 0) {
                    break;
                }
                os.write(b, 0, len);
                os.flush();
                sum += len;
                // 進捗報告
                sendProgress.postProgress(sum + offset, 0, length);
                if(sum >= max){
                    break;
                }
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Lists the folder feed, including the root, and returns "<folder id segment>/contents" for
     * the first entry whose title equals folNM exactly. It returns null when nothing matches or on
     * any status other than 200 and 401, and 401 throws GoogleDocsAuthException.
     */
    public String checkExistFolder(String folNM) throws Exception {

        // Makes openFolderConnection send the stored cookie.
        useCookie = true;
        String url = "https://docs.google.com/feeds/default/private/full/-/folder?showroot=true";
        openFolderConnection(url);
        doGet();
        int rc = getResponseCode();

        // Caps manual redirects at ten. If the last response is still 302, it falls through to the
        // null branch.
        int redirectCount = 10;
        while( rc == 302 && redirectCount > 0 ){
            url = conn.getHeaderField("Location");
            close();
            openConnection(url);
            doGet();
            rc = getResponseCode();
            redirectCount--;
        }


        if(rc == 200) {

            final String result = getResultData();

            String folName = null;
            String folUrl = null;

            String YG_STR = "<entry ";
            String YE_STR = "</entry>";

            List<String> folNM_list = getClipString(result, YG_STR, YE_STR);

            for (String node : folNM_list) {

                List<String> folNMList_ = getClipString(node, "<title>", "</title>");

                if (folNMList_.size() > 0) {
                    folName = folNMList_.get(0);
                    if (folName.equals(folNM)) {

                        List<String> idList = getClipString(node, "<id>", "</id>");
                        if(idList.size() > 0) {
                            // Splits the id URL on "/" and takes the segment starting with
                            // "folder", so ".../id/folder%3Aabc" yields "folder%3Aabc/contents".
                            for (String e : idList.get(0).split("/")) {
                                if (e.startsWith("folder")) {
                                    folUrl = e + "/contents";
                                    break;
                                }
                            }
                        }
                    }

                }
                // Stops at the first match, so of two folders with the same title the earlier one
                // in the feed wins.
                if (folUrl != null) break;
            }

            close();
            //フォルダURLがなければnullで返される
            return folUrl;
        }else if(rc == 401){
            close();
            throw new GoogleDocsAuthException();
        }else{
            close();
            return null;
        }
    }

    /**
     * Creates a folder by sending an Atom entry with the folder category and the XML-escaped
     * title. On 201 it returns the "folder…/contents" fragment taken from Content-Location, and on
     * anything else it returns null.
     */
    public String createFolder(String folNM) throws Exception {

        useCookie = true;
        String url = "https://docs.google.com/feeds/default/private/full";
        openFolderConnection(url);
        StringBuffer xmlFeed = new StringBuffer();

        xmlFeed.append("<?xml version='1.0' encoding='UTF-8'?>");
        xmlFeed.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
        xmlFeed.append("<category scheme=\"http://schemas.google.com/g/2005#kind\" term=\"http://schemas.google.com/docs/2007#folder\"/>");
        // フォルダ名はXMLとしてエスケープする
        xmlFeed.append("<title>" + folNM.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</title>");
        // The redirect loop sends this same body again to each Location.
        xmlFeed.append("</entry>	");
        doPut(xmlFeed.toString());
        if(useCookie) setCookie();
        int rc = getResponseCode();

        int redirectCount = 10;
        while( rc == 302 && redirectCount > 0 ){
            url = conn.getHeaderField("Location");
            close();
            openConnection(url);
            doPut(xmlFeed.toString());
            if(useCookie) setCookie();
            rc = getResponseCode();
            redirectCount--;
        }


        if(rc == 201) {

            // Takes the last path segment starting with "folder", for example
            // ".../full/folder%3Aabc" gives "folder%3Aabc/contents". It is null if no segment
            // matches.
            String[] folderIdList = conn.getHeaderField("Content-Location").split("/");
            String folUrl = null;
            for (String url_ : folderIdList) {
                if (url_.startsWith("folder")) {
                    folUrl = url_ + "/contents";
                }
            }
            close();
            return folUrl;
        }else{
            close();
            return null;
        }
    }

    /**
     * Reports whether the entry can be fetched: 200 gives true, 401 throws
     * GoogleDocsAuthException, and any other status, such as 404 or a redirect chain over ten,
     * gives false.
     */
    public boolean checkExistFile(String docId) throws Exception {

        useCookie = true;
        String url = "https://docs.google.com/feeds/default/private/full/" + docId;
        openFolderConnection(url);
        doGet();
        int rc = getResponseCode();

        int redirectCount = 10;
        while( rc == 302 && redirectCount > 0 ){
            url = conn.getHeaderField("Location");
            close();
            openConnection(url);
            doGet();
            rc = getResponseCode();
            redirectCount--;
        }


        if (rc == 200) {
            close();
            return true;
        } else if (rc == 401) {
            close();
            throw new GoogleDocsAuthException();
        } else {
            close();
            return false;
        }
    }

    /**
     * Fetches the entry once, with no manual redirect handling, and returns the src of its
     * application/zip content element. It returns null on a non-200 status or when the entry has
     * no zip content.
     */
    public String getDownloadUrlFromId(String docId) throws Exception {

        useCookie = true;
        String url = "https://docs.google.com/feeds/default/private/full/" + docId;
        openFolderConnection(url);
        doGet();
        String urlModify = null;
        if (getResponseCode() == 200) {

            final String result = getResultData();

            final String START_MARKER = "<content type='application/zip' src='";
            final String END_MARKER = "'/>";

            List<String> clippedDataList = getClipString(result, START_MARKER, END_MARKER);

            close();
            if (clippedDataList.size() > 0) {
                //変換をかける。
                urlModify = clippedDataList.get(0).replaceAll("&amp;", "&");
            }
        }else{
            close();
        }

        return urlModify;
    }

    /**
     * Returns one map per entry with the keys title, resId, editLink, etag, published and size, or
     * null on a non-200 status. editLink is null when the entry has no rel='edit' link.
     */
    public List<Map<String, String>> getFileList(String folId) throws Exception {

        useCookie = true;
        String url = "https://docs.google.com/feeds/default/private/full/" + folId;
        openFolderConnection(url);
        doGet();

        // ステータスチェック
        int rc = getResponseCode();

        int redirectCount = 10;
        while (rc == 302 && redirectCount > 0) {
            url = conn.getHeaderField("Location");
            close();
            openConnection(url);
            doGet();
            rc = getResponseCode();
            redirectCount--;
        }


        if(rc == 200) {

            final String result = getResultData();
            String YG_STR = "<entry";
            String YE_STR = "</entry>";

            List<Map<String, String>> fList = new ArrayList<>();

            try {
                List<String> entryList = getClipString(result, YG_STR, YE_STR);
                for (String node : entryList) {
                    try {

                    // get(0) throws when an entry lacks one of these elements. That entry is then
                    // skipped and the rest of the listing is kept.
                    String title = getClipString(node, "<title>", "</title>").get(0);
                    String rid = getClipString(node, "<gd:resourceId>", "</gd:resourceId>").get(0);
                    // The etag sits between escaped quotes, so gd:etag='&quot;ABC&quot;' yields
                    // ABC.
                    String etag = getClipString(node, "gd:etag='&quot;", "&quot;").get(0);
                    String published = getClipString(node, "<published>", "</published>").get(0);
                    String size = getClipString(node, "<docs:size>", "</docs:size>").get(0);

                    String editstr = null;
                    List<String> linkList = getClipString(node, "<link", "/>");
                    for (String link : linkList) {
                        if (link.contains("rel='edit'")) {

                            // Takes the href of the first link carrying rel='edit'.
                            editstr = getClipString(link, "href='", "'").get(0);
                            break;
                        }
                    }

                    Map<String, String> fMap = new HashMap<>();
                    fMap.put("title", title);
                    fMap.put("resId", rid);
                    fMap.put("editLink", editstr);
                    fMap.put("etag", etag);
                    fMap.put("published", published);
                    fMap.put("size", size);

                    fList.add(fMap);
                    } catch (Exception e) {
                        // 要素が欠けているエントリは読み飛ばす
                    }
                }
            } catch (Exception e) {
                close();
                return null;
            }
            close();
            return fList;
        }else{
            close();
            return null;
        }
    }

    /**
     * Deletes through Apache HttpClient with If-Match "*", so the server's current etag is not
     * compared. Colons in the resource id are percent-encoded, so "file:abc" becomes "file%3Aabc".
     * Only status 200 counts as success.
     */
    public boolean deleteFile(String etag, String el, String resId) throws IOException {

        useCookie = true;
        String url = "https://docs.google.com/feeds/default/private/full/" + resId.replaceAll(":", "%3A");
        openConnection(url);
        final HttpClient httpClient = new DefaultHttpClient();
        final HttpDelete httpDelete = new HttpDelete(url);
        httpDelete.addHeader("Content-Type", "application/x-www-form-urlencoded");
        if(mAccessToken != null) httpDelete.addHeader("Authorization", "OAuth " + mAccessToken);
        if(useCookie && cookie != null) httpDelete.addHeader("Cookie", cookie);

        httpDelete.addHeader("If-Match", "*");
        httpDelete.addHeader("GData-Version", "3.0");
        final int deleteSC;
        try {
            HttpResponse response = httpClient.execute(httpDelete);
            deleteSC = response.getStatusLine().getStatusCode();
        } finally {
            // The client is shut down in finally, so it is released even when execute throws.
            httpClient.getConnectionManager().shutdown();
        }
        if (deleteSC != HttpURLConnection.HTTP_OK) return false;

        return true;
    }

    /**
     * Opens a GET on the given URL and streams its body to path through the overload below.
     */
    public boolean downloadFile(String fileUrl, String path, ProgressAction sendProgress) throws IOException {
        useCookie = true;
        String url = fileUrl;
        openConnection(url);

        return downloadFile(path, sendProgress);
    }

    /**
     * Needs conn already opened. A 401 closes it and throws, and any other non-200 status returns
     * false. The body is copied in 10 KB blocks, reporting (bytes so far, 0, 0) because no total
     * is known. On cancel the partial file is deleted, and the method returns true after a cancel
     * as well as after a full download.
     */
    public boolean downloadFile(String path, ProgressAction sendProgress) throws IOException {

        boolean res = false;
        int rc = conn.getResponseCode();

        if (!(rc == 200)) {
            if (rc == 401) {
                close();
                throw new GoogleDocsAuthException();
            }
            close();
            return res;
        }

        InputStream is = conn.getInputStream();
        File saveFile = new File(path);
        FileOutputStream outputStream = new FileOutputStream(saveFile);

        try {
            byte[] b = new byte[10240];
            long sum = 0;

            while (true) {
                int len = is.read(b);
                if (len == -1) break;
                if (mDownloadCancel) {
                    Log.d(TAG, "file download cancel");
                    break;
                }
                outputStream.write(b, 0, len);
                sum += len;
                if (sendProgress != null) {
                    sendProgress.postProgress(sum, 0, 0);
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }

        close();

        if (mDownloadCancel) {
            if (saveFile != null && saveFile.exists()) {
                saveFile.delete();
            }
        }

        return true;
    }

    /**
     * The flag stays set until this is called again with false. While it is set, each later
     * download stops after its first read and deletes its file.
     */
    public void setDownloadCancel(boolean downloadCancel) {
        this.mDownloadCancel = downloadCancel;
    }

    /**
     * Unchecked, so callers are not forced to catch it. As an inner class, each instance belongs
     * to a GoogleDocsHttpUtil.
     */
    public class GoogleDocsAuthException extends RuntimeException {
    }

}
