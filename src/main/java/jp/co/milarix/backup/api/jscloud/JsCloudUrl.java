/*
 * Builds request URLs for the JS-Cloud server on top of the Google HTTP client's GenericUrl. Each
 * static factory starts from a fresh instance parsed from the jscloud_root string resource and
 * appends a fixed three-segment path under certify, data or view. The public @Key fields are the
 * query parameters: after a factory returns, the caller sets the ones an endpoint needs.
 * GenericUrl then writes the non-null ones into the query string when the URL is built.
 */
package jp.co.milarix.backup.api.jscloud;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

import jp.co.milarix.backup.R;

/**
 * JSCloudのURL生成クラス
 */
public class JsCloudUrl extends GenericUrl {

    /**
     * Creates an empty URL with no scheme, host or path.
     */
    public JsCloudUrl() {
    }

    /**
     * Parses an already encoded URL string into its parts; root uses this to read the server base.
     */
    public JsCloudUrl(String encodedUrl) {
        super(encodedUrl);
    }

    /** サーバーのベースURL */
    private static JsCloudUrl root(Context context) {
        // The base is read on every call, so no two factories share an object: setting parameters
        // on one result never affects another.
        String jscloudRoot = context.getString(R.string.jscloud_root);
        return new JsCloudUrl(jscloudRoot);
    }

    /** 認証情報 */
    public static JsCloudUrl authPrefs(Context context) {
        // Yields <root>/api/certify/authPrefs/: appendPath puts a slash before each segment, and
        // the trailing slash in the last segment stays in the path.
        return root(context).appendPath("api", "certify", "authPrefs/");
    }

    /** 認証の作成 */
    public static JsCloudUrl createAuth(Context context) {
        return root(context).appendPath("api", "certify", "createAuth/");
    }

    /** アップロード */
    public static JsCloudUrl metaUpload(Context context) {
        return root(context).appendPath("api", "data", "metaUpload/");
    }

    /** サービス削除 */
    public static JsCloudUrl serviceDelete(Context context) {
        return root(context).appendPath("api", "certify", "serviceDelete/");
    }

    /** アカウント削除 */
    public static JsCloudUrl accountDelete(Context context) {
        return root(context).appendPath("api", "certify", "accountDelete/");
    }

    /** メディア削除 */
    public static JsCloudUrl mediaDelete(Context context) {
        return root(context).appendPath("api", "data", "mediaDelete/");
    }

    /** JSBV タスク作成 */
    public static JsCloudUrl createTaskJsbv(Context context) {
        return root(context).appendPath("api", "view", "createTaskJsbv/");
    }

    /** アップロードしたファイルのメタ情報一覧の取得 */
    public static JsCloudUrl metaList(Context context) {
        return root(context).appendPath("api", "data", "metaList/");
    }

    /** SDカード情報を取得 */
    public static JsCloudUrl sdcardInfo(Context context) {
        return root(context).appendPath("api", "data", "sdcardInfo/");
    }

    /** アカウント情報取得 */
    public static JsCloudUrl jsbvAccount(Context context) {
        // The method name and the last segment differ: this builds <root>/api/view/accountInfo/.
        return root(context).appendPath("api", "view", "accountInfo/");
    }

    /** バックアップデータ一覧の画面 (月、サービス、端末ごと) */
    public static JsCloudUrl backupMetaList(Context context) {
        return root(context).appendPath("api", "view", "backupMetaList/");
    }

    /** 一つの月、サービス、アカウントのバックアップデータ一覧の画面 */
    public static JsCloudUrl backupMetaDetailList(Context context) {
        return root(context).appendPath("api", "view", "backupMetaDetailList/");
    }

    /** 一つのバックアップデータのメタ情報 */
    public static JsCloudUrl backupMetaDetail(Context context) {
        return root(context).appendPath("api", "view", "backupMetaDetail/");
    }

    /** サムネイルのない画像と動画のメタ情報一覧 */
    public static JsCloudUrl checkThumbnails(Context context) {
        return root(context).appendPath("api", "view", "checkThumbnails/");
    }

    /** サムネイルの登録 */
    public static JsCloudUrl createThumbnails(Context context) {
        return root(context).appendPath("api", "view", "createThumbnails/");
    }

    /** 他デバイスID取得 */
    public static JsCloudUrl otherDeviceId(Context context) {
        return root(context).appendPath("api", "certify", "otherDeviceId/");
    }

    /** 指定したパスを追加 */
    private JsCloudUrl appendPath(String... paths) {
        // appendRawPath adds the text without percent-encoding, so each segment must already be a
        // valid path fragment. Returning this lets the factories chain directly off root.
        for (String path : paths) appendRawPath("/" + path);
        return this;
    }

    // ここからはパラメータ

    /** ユーザーコード */
    @Key
    public String userCode;

    /** サービスID */
    @Key
    public Long serviceId;

    /** デバイス種別 */
    @Key
    public String deviceType;

    /** デバイス名 */
    @Key
    public String deviceName;

    /** 他サービスID */
    @Key
    public Long exServiceId;

    /** メタファイルID */
    @Key
    public Long metaFileId;

    /** 取得結果の種別 */
    @Key
    public Integer resultType;

    /** ロケール */
    @Key
    public String locale;

    /** アプリバージョン */
    @Key
    public String appVersion;

    /**
     * Boxed like the other parameters so it can stay null and be left out of the query; the
     * REFRESH_FLG constants in JsCloudServerClient are the int values 0 and 1.
     */
    @Key
    public Integer refreshFlg;

    /** タイムゾーン */
    @Key
    public String timezone;

    /** 一覧のまとめ方 (1: 月, 2: サービス, 3: 端末) */
    @Key public Integer view;

    /** 一覧の絞り込み (1: バックアップ済みのみ) */
    @Key public Integer filter;

    /** 並び順 (1: 新しい順, 2: 古い順) */
    @Key public Integer sort;

    /** 年月 */
    @Key public String date;

    /** アカウントID */
    @Key public Long accountId;

    /** ファイル種別 (種別の値の和) */
    @Key public Integer fileType;

    /** ビューワ実行フラグ */
    @Key public Integer viewExeFlag;

    /** ビューワインストールフラグ */
    @Key public Integer installFlag;
}
