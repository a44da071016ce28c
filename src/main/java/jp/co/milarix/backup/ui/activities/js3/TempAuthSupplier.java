/*
 * Supplies temporary S3 credentials and caches them for each instance. getTempAuthTokenValue calls
 * the subclass's getImpl only when nothing is cached or the cached expiry has passed. It parses
 * the returned JSON token text into an S3TokenDto and keeps the expiry. The charge-account
 * supplier is one shared instance created lazily, while each QR hash gets a new instance with its
 * own cache.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.Context;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.api.js3.dto.S3TokenDto;
import jp.co.milarix.backup.api.js3.dto.TempAuthDto;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 一時的なアクセストークンを取得するクラス。
 */
public abstract class TempAuthSupplier {

    /**
     * モデル。
     */
    protected final JS3Model js3Model = new JS3Model();

    /**
     * アクセストークンの一時利用の有効期限。
     */
    private Long expired;

    /**
     * 取得したアクセストークン。
     */
    private S3TokenDto s3Token;

    /**
     * コンストラクタ。
     * @param context コンテキスト。
     */
    protected TempAuthSupplier(Context context) {
        // The boolean result of this check is discarded.
        js3Model.isDeviceIdMissing(context);
    }

    /**
     * 会員証から一時トークンを取得するインスタンスを取得する。
     * @return TempAuthSupplier。
     */
    public static TempAuthSupplier getByChargeAccountInstance() {
        // Holder is initialized on the first call, so one charge-account instance is created
        // lazily and its cached token is shared by every caller.
        return Holder.INSTANCE;
    }

    /**
     * QRから一時トークンを取得するインスタンスを作成する。
     * @param context コンテキスト。
     * @param hash ハッシュ。
     * @return TempAuthSupplier。
     */
    public static TempAuthSupplier newByChargeQrInstance(Context context, String hash) {
        // A new instance is created on every call, so cached credentials are never shared between
        // QR hashes.
        return new ByChargeQr(context, hash);
    }

    /**
     * アクセストークンを有効期間中でも無効にする。
     */
    public void invalidateTemporarySecurityCredential() {
        // Clearing both fields makes the next getTempAuthTokenValue call fetch again.
        s3Token = null;
        expired = null;
    }

    /**
     * 取得が必要かどうかを判定する。
     * @return 取得が必要な場合true。
     */
    private boolean isNeedGet() {
        // Fetches when either field is null or the expiry in epoch milliseconds is earlier than
        // now. For example, expired = now - 1 returns true, while expired = now still counts as
        // valid.
        return !(s3Token != null && expired != null && expired >= System.currentTimeMillis());
    }

    /**
     * アクセストークンのトークンの中身を取得する。
     * @return アクセストークンのトークン。
     * @throws FailedToGetTempAuthException.ErrorResponse
     * @throws FailedToGetTempAuthException.Network
     * @throws FailedToGetTempAuthException.Unexpected
     */
    public S3TokenDto getTempAuthTokenValue()
            throws JS3Model.FailedToGetTempAuthException.ErrorResponse,
            JS3Model.FailedToGetTempAuthException.Network,
            JS3Model.FailedToGetTempAuthException.Unexpected {
        if (isNeedGet()) {
            TempAuthDto dto = getImpl();
            // tokenValue must be JSON text for an object. Otherwise the cast fails, and missing
            // keys leave the matching fields null.
            JSONObject o = (JSONObject) JSONValue.parse(dto.tokenValue);
            S3TokenDto s = new S3TokenDto();
            s.accessKeyId = (String) o.get("accessKeyId");
            s.secretKey = (String) o.get("secretKey");
            s.sessionToken = (String) o.get("sessionToken");
            this.s3Token = s;
            // The cache changes only after getImpl and parsing succeed, so an exception keeps the
            // previous values.
            this.expired = dto.expired;
        }
        return s3Token;
    }

    /**
     * 実装メソッド。
     * @return アクセストークンのDto。
     * @throws FailedToGetTempAuthException.ErrorResponse
     * @throws FailedToGetTempAuthException.Network
     * @throws FailedToGetTempAuthException.Unexpected
     */
    protected abstract TempAuthDto getImpl()
            throws JS3Model.FailedToGetTempAuthException.ErrorResponse,
            JS3Model.FailedToGetTempAuthException.Network,
            JS3Model.FailedToGetTempAuthException.Unexpected;

    /**
     * QRから一時トークンを取得するクラス。
     */
    private static class ByChargeQr extends TempAuthSupplier {

        /**
         * プライベートコンストラクタ
         * @param context コンテキスト。
         * @param hash ハッシュ。
         */
        private ByChargeQr(Context context, String hash) {
            super(context);
            this.hash = hash;
        }

        /**
         * ハッシュ。
         */
        private final String hash;

        @Override
        protected TempAuthDto getImpl() throws JS3Model.FailedToGetTempAuthException.ErrorResponse,
                JS3Model.FailedToGetTempAuthException.Network,
                JS3Model.FailedToGetTempAuthException.Unexpected {
            // The hash stored at construction is sent on every fetch.
            return js3Model.getTemporarySecurityCredentialByChargeQR(hash);
        }
    }

    /**
     * 会員証から一時トークンを取得するクラス。
     */
    private static class ByChargeAccount extends TempAuthSupplier {

        /**
         * プライベートコンストラクタ。
         * @param context コンテキスト。
         */
        private ByChargeAccount(Context context) {
            super(context);
        }

        @Override
        protected TempAuthDto getImpl() throws JS3Model.FailedToGetTempAuthException.ErrorResponse,
                JS3Model.FailedToGetTempAuthException.Network,
                JS3Model.FailedToGetTempAuthException.Unexpected {
            return js3Model.getTemporarySecurityCredentialByChargeAccount();
        }
    }

    /**
     * ホルダー
     */
    private static class Holder {
        /**
         * The application instance serves as the context because no caller context is available
         * when the holder is initialized.
         */
        private static final TempAuthSupplier INSTANCE = new ByChargeAccount(BackupApplication.getInstance());
    }

}
