/*
 * Caches temporary storage credentials fetched from the JSBP server through JSBPModel, in a single
 * instance shared by the whole process. getCredentials reuses the cached S3TokenDto until its
 * expiry time has passed. It then requests a new token and reads the three credential values out
 * of the token's JSON text. refresh clears both fields, so the next getCredentials call fetches
 * again. Both methods are synchronized, so concurrent callers wait for one fetch instead of
 * starting several.
 */
package jp.co.milarix.backup.api.jsbp;

import android.content.Context;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.api.js3.dto.S3TokenDto;
import jp.co.milarix.backup.api.js3.dto.TempAuthDto;

/**
 * JSBPサーバから一時的なアクセストークンを取得し、有効期限まで保持するクラス。
 */
public class TempAuthSource {

    /**
     * Holder-class idiom: the instance is built on the first getInstance call, with the
     * application context.
     */
    private static class Holder {
        private static final TempAuthSource INSTANCE = new TempAuthSource(BackupApplication.getInstance());
    }

    private final JSBPModel model = new JSBPModel();

    /**
     * アクセストークンの一時利用の有効期限。
     */
    private Long expired;

    /**
     * 取得したアクセストークン。
     */
    private S3TokenDto credentials;

    private TempAuthSource(Context context) {
        model.setContext(context);
    }

    public static TempAuthSource getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * アクセストークンを有効期間中でも無効にする。
     */
    public synchronized void refresh() {
        credentials = null;
        expired = null;
    }

    /**
     * アクセストークンを返す。無いか期限切れなら取得し直す。
     */
    public synchronized S3TokenDto getCredentials()
            throws JSBPModel.FailedToGetTempAuthException.ErrorResponse,
            JSBPModel.FailedToGetTempAuthException.Network,
            JSBPModel.FailedToGetTempAuthException.Unexpected {
        // The expiry is compared directly against System.currentTimeMillis(). With expired = 1000
        // and a clock of 1001, a new token is fetched.
        if (credentials == null || expired == null || expired < System.currentTimeMillis()) {
            TempAuthDto dto = model.requestTempAuth();
            // tokenValue is a JSON object holding the three credential values.
            JSONObject o = (JSONObject) JSONValue.parse(dto.tokenValue);
            S3TokenDto s = new S3TokenDto();
            s.accessKeyId = (String) o.get("accessKeyId");
            s.secretKey = (String) o.get("secretKey");
            s.sessionToken = (String) o.get("sessionToken");
            // credentials and expired are assigned only after the request and parse succeed, so a
            // request that throws leaves the previous state unchanged.
            credentials = s;
            expired = dto.expired;
        }
        return credentials;
    }
}
