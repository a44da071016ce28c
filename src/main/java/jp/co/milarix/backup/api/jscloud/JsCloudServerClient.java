/*
 * Declares the contract for calling the JS-Cloud server: account deletion, authentication,
 * credential and meta list retrieval, uploads, file and service deletion, and the JSBV account and
 * task calls, together with the int and String codes those calls exchange. Each group of constants
 * is paired with an empty annotation kept only in source, so the annotations mark intended values
 * in signatures but perform no check at compile time or run time. Most methods declare
 * NetworkIOException and UnexpectedException or IOException, so callers must handle network
 * failure. metaUpload, tokenRefresh and the two-argument getMetaList declare no checked exception
 * at all.
 */
package jp.co.milarix.backup.api.jscloud;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import jp.co.milarix.backup.api.cloudmanagement.response.GetOtherDeviceIdResponse;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceCode;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceCredentialEntry;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceCredentialsEntry;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceInfo;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceMetaEntry;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;

/**
 * JS-Cloudサーバとの連携インタフェース。
 */
public interface JsCloudServerClient {

    /**
     * Values for the int refreshFlg argument of getMetaList: 0 asks for a refresh, 1 says none is
     * needed.
     */
    public static final int REFRESH_FLG_EXECUTION = 0;
    public static final int REFRESH_FLG_UNNECESSARY = 1;

    /** リフレッシュフラグ */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshFlg {
    }
    
    /**
     * Device type codes are held as Strings, the same type as the deviceType query field in
     * JsCloudUrl.
     */
    public static final String DEVICE_TYPE_ANDROID = "1";
    public static final String DEVICE_TYPE_IPHONE = "2";

    /** デバイス種別 */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }
    
    /**
     * Delete flag values: 0 for a live record, 1 for a deleted one.
     */
    public static final int DELETE_FLAG_NOT_DELETE   = 0;
    public static final int DELETE_FLAG_DELETED      = 1;
    
    /**
     * Recognition and geo settings share one shape: 0 is off and 1 is on.
     */
    public static final int RECOGNITION_SETTING_OFF = 0;
    public static final int RECOGNITION_SETTING_ON  = 1;
    
    public static final int GEO_SETTING_OFF = 0;
    public static final int GEO_SETTING_ON  = 1;
    
    /**
     * Three distinct acquisition codes from 0 to 2, where 0 is the yes case.
     */
    public static final int ACQUISITION_YES = 0;
    public static final int ACQUISITION_EXIF_NOT = 1;
    public static final int ACQUISITION_GEO_NOT = 2;

    /** ビューワ実行フラグ */
    public static final int JSBV_EXE_FLAG_ENABLED = 0;
    /**
     * Here enabled is 0 and disabled is 1, while in the install flag below 1 means installed, so
     * mixing up the two groups inverts their meaning.
     */
    public static final int JSBV_EXE_FLAG_DISABLED = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewExeFlag {
    }

    /** ビューワインストールフラグ */
    public static final int JSBV_INSTALL_FLAG_NOT_INSTALLED = 0;
    public static final int JSBV_INSTALL_FLAG_INSTALLED = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface JsbvInstallFlag {
    }

    /**
     * アカウント削除
     *
     * @param userCode ユーザーコード
     * @param locale ロケール
     */
    ServiceCode accountDelete(String userCode, String locale) throws NetworkIOException, UnexpectedException;

    /**
     * 認証情報
     * @param userCode
     */
    ServiceInfo auth(String userCode) throws NetworkIOException, UnexpectedException;

    /**
     * 認証情報の取得
     */
    ServiceCredentialsEntry getAuthPrefs(int deviceType, String userCode, String code,
                                                String locale, String version, String timezone)
            throws NetworkIOException, UnexpectedException;

    /**
     * アップロードしたファイルのメタ情報取得
     */
    ServiceMetaEntry getMetaList(String userCode, String fromId, Long fileType, int refreshFlg)
            throws NetworkIOException, UnexpectedException;

    /**
     * SDカード情報を取得
     *
     * @param userCode ユーザーコード
     */
    String getSdCardInfo(String userCode) throws IOException;

    /**
     * アプリのアカウント削除
     */
    boolean accountDelete() throws IOException;

    /**
     * 他のデバイスID取得
     *
     * @param userCode ユーザーコード
     * @param deviceName デバイス名
     */
    GetOtherDeviceIdResponse getOtherDeviceId(String userCode, String deviceName) throws NetworkIOException, UnexpectedException;

    /**
     * データアップロード
     */
    void metaUpload(InputStream inputData, String key, int fileType);

    /**
     * ファイル削除
     *
     * @param id 削除するファイルID
     */
    boolean mediaDelete(long id) throws IOException;

    /**
     * 認証の作成
     */
    Map<String, String> createAuth(String userCode, String gcalServiceId, String locale) throws IOException;

    /**
     * JSBV タスクの作成
     */
    boolean createTaskJsbv() throws IOException;

    /**
     * Unlike most methods here it declares no checked exception, so a caller gets no compile-time
     * prompt to handle a failed refresh.
     */
    ServiceCredentialEntry tokenRefresh(String refreshToken);

    /**
     * サービス削除
     */
    boolean serviceDelete(Long serviceType) throws IOException;

    /**
     * JSBV アカウント情報の取得
     */
    JsbvAccount getJsbvAccount(String locale, String timezone, int installFlag) throws IOException;

    /**
     * Overloads getMetaList with boxed arguments and a MetaData result; it is told apart from the
     * four-argument form only by its parameter list, and it declares no checked exception.
     */
    MetaData getMetaList(Long resultType, Integer fileType);
}
