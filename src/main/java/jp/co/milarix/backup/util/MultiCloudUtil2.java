/*
 * Builds a CloudApi client for a cached external service, and keeps the local storage-priority
 * table and the box preferences in step with the server's credential list. fetchAuthPreferences is
 * the central path: it queries the server with the stored device credential, or with the device
 * model when none is stored, loads the returned credentials into ExternalServiceCache, and then
 * syncServices rewrites the priority table and clears the box device and account IDs when no
 * credential matches them. refreshAccessToken uses fetchAuthPreferences to find a refresh URL,
 * while logout and LogoutTask clear the same preferences, table and cache. Failures are mapped
 * into nested exception families with Network, Unexpected and ErrorResponse subclasses, and the
 * background tasks report integer result codes.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.cloudmanagement.model.Credential;
import jp.co.milarix.backup.api.cloudmanagement.model.Credentials;
import jp.co.milarix.backup.api.cloudmanagement.model.ExternalService;
import jp.co.milarix.backup.api.cloudmanagement.response.GetOtherDeviceIdResponse;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceCredentialEntry;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceCredentialsEntry;
import jp.co.milarix.backup.api.cloudmanagement.response.ServiceInfo;
import jp.co.milarix.backup.api.dropbox.results.AccountResult;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudAuth;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudServerClient;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.cloudapi.datasavebox.DBoxClientApi;
import jp.co.milarix.backup.cloudapi.dropbox.DropboxCloudApi2;
import jp.co.milarix.backup.cloudapi.google.GoogleCloudApi;
import jp.co.milarix.backup.cloudapi.sugarsync.SugarSyncCloudApi;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dbox.DBoxAuthClient;
import jp.co.milarix.backup.dbox.DBoxClientException;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.ObjectUtils;
import jp.co.milarix.common.StringUtils;

/**
 * マルチクラウド関連のユーティリティ
 */
public class MultiCloudUtil2 {
  
  /**
   * Wraps whatever createCloudApi caught while building the box client and requesting its token,
   * so callers handle one checked type.
   */
  public static class FailedToCreateDBoxClientException extends Exception {
    
    public FailedToCreateDBoxClientException(Throwable t) {
      super(t);
    }
  }
  
  /**
   * Base of the failures fetchAuthPreferences declares; its constructors are private, so only the
   * nested subclasses are created, and only from inside the enclosing class.
   */
  public static class FailedToGetAuthPrefsException extends Exception {
    private FailedToGetAuthPrefsException() {
      super();
    }
    
    private FailedToGetAuthPrefsException(Throwable throwable) {
      super(throwable);
    }
    
    /**
     * Keeps the original NetworkIOException in a field so FailedToRefreshTokenException.Network
     * can copy it out when it re-wraps this exception.
     */
    public static class Network extends FailedToGetAuthPrefsException {
      private final NetworkIOException cause;
      
      private Network(NetworkIOException cause) {
        super(cause);
        this.cause = cause;
      }
    }
    
    /**
     * The public cause field is read by FailedToRefreshTokenException.Unexpected when it re-wraps
     * this exception.
     */
    public static class Unexpected extends FailedToGetAuthPrefsException {
      public final UnexpectedException cause;
      
      private Unexpected(UnexpectedException cause) {
        super(cause);
        this.cause = cause;
      }
    }
    
    /**
     * Carries the HTTP code the server answered with; fetchAuthPreferences raises it for 400, and
     * for 401 after logging out locally.
     */
    public static class ErrorResponse extends FailedToGetAuthPrefsException {
      public final int statusCode;
      
      private ErrorResponse(int statusCode) {
        super();
        this.statusCode = statusCode;
      }
      
      /**
       * @return the statusCode
       */
      public int getStatusCode() {
        return statusCode;
      }
    }
  }
  
  /**
   * Failures of authorize, which treats any answer other than 302 as an error; ErrorResponse
   * stores that code but offers no getter.
   */
  public static class  FailedToAuthException extends Exception {
    private FailedToAuthException() {
      super();
    }
    
    private FailedToAuthException(Throwable t) {
      super(t);
    }
    
    public static class Network extends FailedToAuthException {
      private Network(NetworkIOException cause) {
        super(cause);
      }
    }
    
    public static class ErrorResponse extends FailedToAuthException {
      private final int statusCode;
      
      private ErrorResponse(int statusCode) {
        super();
        this.statusCode = statusCode;
      }
    }
    
    public static class Unexpected extends FailedToAuthException {
      private Unexpected(UnexpectedException cause) {
        super(cause);
      }
    }
  }
  
  /**
   * Failures of refreshAccessToken. Each subclass has two constructors: one for a direct failure
   * of the refresh call, and one that re-wraps the matching FailedToGetAuthPrefsException and
   * copies its cause or status code, so callers see the same fields either way.
   */
  public static class  FailedToRefreshTokenException extends Exception {
    private FailedToRefreshTokenException() {
      super();
    }
    
    private FailedToRefreshTokenException(Throwable t) {
      super(t);
    }
    
    public static class Network extends FailedToRefreshTokenException {
      public final NetworkIOException cause;
      
      private Network(NetworkIOException cause) {
        super(cause);
        this.cause = cause;
      }
      
      private Network(FailedToGetAuthPrefsException.Network cause) {
        super(cause);
        // Here the wrapper's getCause() is the auth-prefs exception, so the underlying
        // NetworkIOException is taken from that exception's field instead.
        this.cause = cause.cause;
      }
    }
    
    public static class ErrorResponse extends FailedToRefreshTokenException {
      public final int statusCode;
      
      private ErrorResponse(int statusCode) {
        super();
        this.statusCode = statusCode;
      }
      
      private ErrorResponse(FailedToGetAuthPrefsException.ErrorResponse cause) {
        super(cause);
        this.statusCode = cause.getStatusCode();
      }
    }
    
    public static class Unexpected extends FailedToRefreshTokenException {
      public final UnexpectedException cause;
      
      private Unexpected(UnexpectedException cause) {
        super(cause);
        this.cause = cause;
      }
      
      private Unexpected(FailedToGetAuthPrefsException.Unexpected cause) {
        super(cause);
        this.cause = cause.cause;
      }
    }
  }
  
  /**
   * ログアウト処理を行うタスク。
   */
  public static abstract class LogoutTask extends AsyncTask<Void, Void, Integer> {
  
    /**
     * The database is used both for the priority table and for resetting the auto-backup schedule.
     */
    private final Context context;
    private final SQLiteDatabase database;
    
    protected LogoutTask(Context context, SQLiteDatabase database) {
      super();
      this.context = context;
      this.database = database;
    }
    
    /**
     * Returns 1 when the steps run through, including when no credential is stored or the delete
     * answers neither 200 nor 204. It returns 2 when removing the box token fails, and 3 or 4 for
     * a network or unexpected failure of the account delete. The box token step runs first, so a
     * failure there returns before the server account is touched.
     */
    @Override
    protected Integer doInBackground(Void... params) {
      
      // 端末IDを持つDBOXアカウントを削除する
      DBoxAuthClient authClient = new DBoxAuthClient(context);
      String deviceId = BackupUtils.getBoxDeviceId(context);
      // Only a box credential whose account name equals this device's stored box device ID is
      // removed; other credentials are left alone, and a null map skips this step.
      Map<String, CredentialInfo> credentialInfo = JsCloudClient.getExtCredentials();
      if (credentialInfo != null) {
        for (CredentialInfo cred : credentialInfo.values()) {
          if ("com.databox".equals(cred.serviceType)) {
            if (StringUtils.isEqual(cred.accountName, deviceId)) {
              try {
                authClient.deleteAccessToken(cred.accountName);
                BackupUtils.clearBoxAccountId(context);
                BackupUtils.clearBoxDeviceId(context);
              } catch (IOException e) {
                // Returning here ends the loop, and the box IDs are cleared only after
                // deleteAccessToken succeeded.
                return 2;
              }
            }
          }
        }
      }
      
      // ログアウト処理
      JsCloudAuth.Credential credential = loadCredential(context);
      if (credential != null) {
        JsCloudClient client = new JsCloudClient(context);
        try {
          // Local state is cleared only when the server confirms the delete with 200 or 204. Any
          // other code leaves the preferences, the table and the schedule as they were, yet the
          // task still returns 1.
          int statusCode = client.accountDelete(credential.deviceId, credential.token).getCode();
          if (statusCode == 200 || statusCode == 204) {
            BackupCloudStoragePriorityDao.deleteAll(database);
            clearCredentialPrefs(context);
            BackupUtils.clearDefaultSettings(context);
            BackupUtils.clearBackupLocation(context);
            
            // The schedule is reset after the settings are cleared, using the schedule ID looked
            // up in the same database.
            long scheduleId = AutoBackupScheduleUtil
                .findScheduleId(database);
            AutoBackupScheduleUtil.resetSchedule(context, database, scheduleId);
          }
        } catch (NetworkIOException e) {
          return 3;
        } catch (UnexpectedException e) {
          return 4;
        }
      }
      return 1;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
      // AsyncTask calls onPostExecute on the main thread, so subclasses receive the result code in
      // onResult there.
      onResult(result);
    }
    
    protected abstract void onResult(Integer result);
    
  }
  
  /**
   * Deletes the server account for the given credential in the background. It returns 1 whatever
   * status the server answers, and 2, after recording the exception, on a network or unexpected
   * error; it clears no local state.
   */
  public static class AccountDeleteTask extends AsyncTask<Void, Void, Integer> {
  
    protected final Context context;
    
    private final JsCloudAuth.Credential credential;
    
    protected AccountDeleteTask(Context context, JsCloudAuth.Credential credential) {
      super();
      this.context = context;
      this.credential = credential;
    }
    
    protected Integer deleteAccount(Void... params) {
      JsCloudClient client = new JsCloudClient(context);
      try {
        client.accountDelete(credential.deviceId, credential.token);
        return 1;
      } catch (NetworkIOException | UnexpectedException e) {
        CrashReporter.recordException(e);
        return 2;
      }
    }

    @Override
    protected Integer doInBackground(Void... params) {
      return deleteAccount(params);
    }
    
  }
  
  /**
   * Asks the server for another device ID and token tied to the given credential, and returns them
   * in a Pair whose first element is a result code.
   */
  public static class DeviceIdTask extends AsyncTask<Void, Void, Pair<Integer, JsCloudAuth.Credential>> {
    
    protected final Context context;
    
    protected final JsCloudAuth.Credential credential;
    
    /**
     * コンストラクター
     * 
     * @param context コンテキスト
     * @param credential 認証情報
     */
    protected DeviceIdTask(Context context, JsCloudAuth.Credential credential) {
      this.context = context;
      this.credential = credential;
    }
    
    @Override
    protected Pair<Integer, JsCloudAuth.Credential> doInBackground(Void... params) {
      return fetchOtherDeviceId(params);
    }
    
    /**
     * 同一端末モデルの端末IDと端末トークンを取得する。
     */
    protected Pair<Integer, JsCloudAuth.Credential> fetchOtherDeviceId(Void... params) {
      JsCloudClient client = new JsCloudClient(context);
      try {
        GetOtherDeviceIdResponse response = client.getOtherDeviceId(credential.deviceId, credential.token);
        int statusCode = response.getStatusCode();
        switch (statusCode) {
        case 200:
          // This local shadows the credential field; the field's device ID and token served only
          // as the request's identity.
          JsCloudAuth.Credential credential = new JsCloudAuth.Credential(response.getDeviceId(), response.getToken());
          return new Pair<Integer, JsCloudAuth.Credential>(1, credential);
        case 204:
        case 404:
          return new Pair<Integer, JsCloudAuth.Credential>(2, null);
        default:
          throw new IllegalStateException("statusCode=" + statusCode);
        }
      } catch (NetworkIOException | UnexpectedException e) {
        CrashReporter.recordException(e);
        Log.e("MultiCloudUtil2", "failed to get device id of same model.", e);
        return new Pair<Integer, JsCloudAuth.Credential>(3 , null);
      }
    }
  }
  
  /**
   * Fetched once when the class loads; syncServices and logout take their writable database from
   * it, while the tasks and hasDBoxAccount receive a database from their callers.
   */
  private static InternalBackupDatabase dbHelper = BackupDbOpenHelper.getDatabase(false);
  
  /**
   * クラウドIDからクラウドAPIインスタンスを生成する。
   * 
   * @param mContext
   * @param cloudId
   * @return 生成されたクラウドAPIインスタンス
   */
  public static CloudApi createCloudApi(Context mContext, long cloudId) throws FailedToCreateDBoxClientException {
    // Returns null when the ID is not in ExternalServiceCache. For the three token-based types,
    // the cached access token is set on the new client unchecked, and an unknown service type
    // throws IllegalStateException.
    ExternalService eService = ExternalServiceCache.getService(cloudId);
    if (eService == null) {
      return null;
    }
    CloudApi cloudApi;
    String serviceType = eService.getServiceType();
    switch (eService.getServiceType()) {
    case "com.google.drive":
      cloudApi = new GoogleCloudApi(mContext, cloudId);
      ((GoogleCloudApi)cloudApi).setToken(eService.getCredential().getAccessToken());
      break;
    case "com.sugarsync":
      cloudApi = new SugarSyncCloudApi(mContext, cloudId);
      ((SugarSyncCloudApi)cloudApi).setToken(eService.getCredential().getAccessToken());
      break;
    case "com.dropbox":
      cloudApi = new DropboxCloudApi2(mContext, cloudId);
      ((DropboxCloudApi2)cloudApi).setToken(eService.getCredential().getAccessToken());
      break;
    case "com.databox":
      //DBoxの場合は端末IDが一致し、アカウントIDがあるときのみAPI生成
      String cDeviceId = eService.getServiceAccount();
      String cDeviceIdBackup = BackupUtils.getBoxDeviceId(mContext);
      if (!StringUtils.isEqual(cDeviceId, cDeviceIdBackup)) {
        return null;
      }
      String accountId = BackupUtils.getBoxAccountId(mContext);
      if (TextUtils.isEmpty(accountId)) {
        return null;
      }
      try {
        cloudApi = new DBoxClientApi(mContext);
        // Unlike the other types, the box token comes from the box client rather than from the
        // cached credential, and any failure in getting it is rethrown as
        // FailedToCreateDBoxClientException.
        String token = ((DBoxClientApi)cloudApi).requestingAccessToken();
        ((DBoxClientApi)cloudApi).setToken(token);
      } catch (CloudException | DBoxAuthClient.HttpException | DBoxClientException | IOException e) {
        throw new FailedToCreateDBoxClientException(e);
      }
      break;
    default:
      throw new IllegalStateException("serviceType=" + serviceType);
    }
    return cloudApi;
  }
  

  /**
   * @param context
   * @return 0:使用可能, 1:DBox複数アカウント, 2:DBox端末ID異, 3:DBoxアカウントID空
   */
  public static int getDBoxSyncStatus(Context context){
    // A second box credential takes precedence over a device-ID mismatch, and a mismatch takes
    // precedence over a missing account ID. For example, with two box entries where the first has
    // a foreign device ID, the loop sets mismatchedDeviceId, then breaks on the second entry, and
    // 1 is returned. With no box entry at all, the result is 0.
    boolean multiAccount = false;
    boolean mismatchedDeviceId = false;
    boolean noDeviceId = false;
    int dboxCount = 0;
    for (ExternalService s : ExternalServiceCache.getAll()) {
      if ("com.databox".equals(s.getServiceType())) {
        dboxCount++;
        // The stored device ID is read again for each box entry, and the account-ID check runs
        // only when the device IDs match.
        if(!StringUtils.isEqual(s.getServiceAccount(), BackupUtils.getBoxDeviceId(context))){
          mismatchedDeviceId = true;
        }else if(StringUtils.isEmpty(BackupUtils.getBoxAccountId(context))){
          //この端末で登録されていない場合
          noDeviceId = true;
        }
        // Counting stops at the second box entry, so later entries are not examined.
        if(1 < dboxCount){
          multiAccount = true;
          break;
        }
      }
    }
    if(multiAccount){
      return 1;
    }else if(mismatchedDeviceId){
      return 2;
    }else if(noDeviceId){
      return 3;
    }else{
      return 0;
    }
  }
  
  /**
   * overwriteCache true sends method 0, and false sends 1. With no stored credential, the device
   * is identified by platform "1" and Build.MODEL; otherwise, by the stored device ID and token.
   * On 200 the credentials are loaded and synced before the preferences are returned. A 400 throws
   * ErrorResponse, a 401 first logs out locally and then throws, and any other code throws
   * IllegalStateException.
   */
  public static List<AuthPreference> fetchAuthPreferences(Context context, boolean overwriteCache)
      throws FailedToGetAuthPrefsException.Network, FailedToGetAuthPrefsException.Unexpected,
      FailedToGetAuthPrefsException.ErrorResponse {
    ServiceCredentialsEntry result = null;
    // 認証前か確認
    try {
      JsCloudServerClient client = new JsCloudClient(context);
      
      JsCloudAuth.Credential credential = loadCredential(context);
      int method = (overwriteCache ? 0 : 1);
      if (credential == null) {
        // 現在の認証状態に関する情報を取得する。認証前のみセットする
        String platform = "1";
        String model = Build.MODEL;
        result = client.getAuthPrefs(method, null, platform, model, null,
            null);
      } else {
        // 認証状態の取得を行う。端末IDと、token をセットする
        result = client.getAuthPrefs(method, null, null, null, credential.deviceId,
            credential.token);
      }
    } catch (NetworkIOException e) {
      throw new FailedToGetAuthPrefsException.Network(e);
    } catch (UnexpectedException e) {
      throw new FailedToGetAuthPrefsException.Unexpected(e);
    }
    switch (result.getCode()) {
    case 200:
      // OK
      ExternalServiceCache.load(result.getCredentials());
      syncServices(context, result.getCredentials());
      break;
    case 400:
      throw new FailedToGetAuthPrefsException.ErrorResponse(400);
    case 401:
      logout(context);
      throw new FailedToGetAuthPrefsException.ErrorResponse(401);
    default:
      throw new IllegalStateException("statusCode=" + result.getCode());
    }
    return result.getPreferences();
  }
  
  /**
   * Rebuilds the priority list. Stored rows whose service ID is still in creds keep their order,
   * and IDs new in creds are appended in the set's iteration order. For example, rows [A,B,C] and
   * creds {C,A,D} give [A,C,D]. Null creds gives an empty list, so every row is deleted and both
   * box IDs are cleared.
   */
  private static void syncServices(Context context, Credentials creds) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    
    // account is the only non-final field because missing names are filled in after the list is
    // built.
    class ServiceRow {
      private final long serviceId;
      private final String serviceType;
      private String account;
      
      ServiceRow(long serviceId, String serviceType, String account) {
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        this.account = account;
      }
    }
    List<ServiceRow> storageusage = new ArrayList<ServiceRow>();
    List<BackupCloudStoragePriorityDto> dbRows = BackupCloudStoragePriorityDao.queryOrderByPriority(db);
    if (creds != null) {
      for (BackupCloudStoragePriorityDto row : dbRows) {
        long serviceId = row.serviceId;
        if (creds.serviceIdSet().contains(serviceId)) {
          String serviceType = row.serviceType;
          String account = row.accountName;
          storageusage.add(new ServiceRow(serviceId, serviceType, account));
        }
      }
      for (long serviceId : creds.serviceIdSet()) {
        boolean found = false;
        for (ServiceRow row : storageusage) {
          if (row.serviceId == serviceId) {
            found = true;
            break;
          }
        }
        if (!found) {
          ExternalService eService = creds.getExternalServiceById(serviceId);
          // A new service starts with no account, and its type is taken from the credential rather
          // than the table.
          storageusage.add(new ServiceRow(serviceId, eService.getServiceType(), null));
        }
      }
    }
    
    for (ServiceRow serviceRow : storageusage) {
      // Names are looked up only when empty and never for the box type, so box rows keep a null
      // account and stored names are not refreshed. For the Dropbox type, each lookup calls
      // accountInfo.
      if (TextUtils.isEmpty(serviceRow.account) 
          && !"com.databox".equals(serviceRow.serviceType)) {
        serviceRow.account = getAccountName(context, serviceRow.serviceId);
      }
    }
    
    // The table is rewritten only when the rebuilt list differs from the stored rows in length, or
    // in ID, type or account at any position, so a pure reorder also counts as a change.
    boolean modified = (storageusage.size() != dbRows.size());
    if (!modified) {
      for (int i = 0; i < storageusage.size(); i++) {
        ServiceRow serviceRow = storageusage.get(i);
        BackupCloudStoragePriorityDto row = dbRows.get(i);
        if (serviceRow.serviceId != row.serviceId
            || !ObjectUtils.equal(serviceRow.serviceType, row.serviceType)
            || !ObjectUtils.equal(serviceRow.account, row.accountName)) {
          modified = true;
          break;
        }
      }
    }
    
    if (modified) {
      // The delete and reinsert run in one transaction, and priorities are renumbered from 1 in
      // list order, so gaps in the old priorities disappear.
      db.beginTransaction();
      try {
        BackupCloudStoragePriorityDao.deleteAll(db);
        int priority = 1;
        for(ServiceRow csRow : storageusage){
          BackupCloudStoragePriorityDao.insert(db, csRow.serviceId, priority, csRow.serviceType, csRow.account);
          priority++;
        }
        
        
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
    
    // DBox(データ保管箱)の存在チェック
    boolean existsBox = false;
    // A credential of any type whose account equals the stored box device ID counts as a match;
    // when none matches, or creds is null, both box IDs are cleared.
    if(creds != null){
      for(long serviceId : creds.serviceIdSet()){
        ExternalService eService = creds.getExternalServiceById(serviceId);
        String cDeviceId = eService.getServiceAccount();
        if(StringUtils.isEqual(cDeviceId, BackupUtils.getBoxDeviceId(context))){
          existsBox = true;
          break;
        }
      }
    }    
    if(!existsBox){
      BackupUtils.clearBoxDeviceId(context);
      BackupUtils.clearBoxAccountId(context);
    }
  }
  
  /**
   * Local-only logout, used on a 401. It removes the stored device credential, empties the
   * priority table and the cache, and, when a box device ID is stored, clears both box IDs before
   * deleting that device's box token. A failure of that last call is recorded and ignored, so the
   * IDs stay cleared. No server account delete is sent, and settings and schedule stay untouched.
   */
  private static void logout(Context context) {
    // This runs first, so a failed commit throws before the table or the cache is touched.
    clearCredentialPrefs(context);
    
    BackupCloudStoragePriorityDao.deleteAll(dbHelper.getWritableDatabase());
    ExternalServiceCache.load(null);
    
    String deviceId = BackupUtils.getBoxDeviceId(context);
    if(!TextUtils.isEmpty(deviceId)){
      BackupUtils.clearBoxAccountId(context);
      BackupUtils.clearBoxDeviceId(context);
      try {
        new DBoxAuthClient(context).deleteAccessToken(deviceId);
      } catch (Exception e) {
        CrashReporter.recordException(e);
      }
    }
  }
  
  /**
   * Calls fetchAuthPreferences with overwriteCache false, takes the refresh URL of the preference
   * matching extAccountId, requests a new credential from it, and on 200 caches that credential
   * and returns its access token. A missing or empty URL becomes Unexpected with a state error,
   * 400 and 401 become ErrorResponse, and any other code throws IllegalStateException.
   */
  public static String refreshAccessToken(Context mContext, long extAccountId) throws FailedToRefreshTokenException.ErrorResponse, FailedToRefreshTokenException.Network, FailedToRefreshTokenException.Unexpected {
    String refreshUrl = null;
    try {
      List<AuthPreference> authPreferences = fetchAuthPreferences(mContext, false);
      for (AuthPreference pref : authPreferences) {
        // Preferences without a serviceId are skipped, and the loop continues past a match, so the
        // last matching URL wins.
        if (pref.serviceId != null) {
          if (extAccountId == pref.serviceId.longValue()) {
            refreshUrl = pref.refreshUrl;
          }
        }
      }
    } catch (FailedToGetAuthPrefsException.Network e) {
      throw new FailedToRefreshTokenException.Network(e);
    } catch (FailedToGetAuthPrefsException.Unexpected e) {
      throw new FailedToRefreshTokenException.Unexpected(e);
    } catch (FailedToGetAuthPrefsException.ErrorResponse e) {
      throw new FailedToRefreshTokenException.ErrorResponse(e);
    }
    if (TextUtils.isEmpty(refreshUrl)) {
      throw new FailedToRefreshTokenException.Unexpected(UnexpectedException.stateError());
    }
    
    ServiceCredentialEntry credentialEntry;
    try {
      credentialEntry = new JsCloudClient(mContext).tokenRefresh(refreshUrl);
    } catch (Exception e) {
      // tokenRefresh throws these without declaring them (JsCloudServerClient declares none).
      if (e instanceof NetworkIOException) {
        throw new FailedToRefreshTokenException.Network((NetworkIOException) e);
      } else if (e instanceof UnexpectedException) {
        throw new FailedToRefreshTokenException.Unexpected((UnexpectedException) e);
      }
      // Java allows rethrowing e here because the try block declares no checked exceptions, so
      // anything left, such as a RuntimeException, propagates unchanged.
      throw e;
    }
    
    String token;
    switch (credentialEntry.getCode()) {
    case 200:
      Credential credential = credentialEntry.getCredential();
      // Only this service's credential is updated in the cache; the priority table is not
      // rewritten.
      ExternalServiceCache.updateCredential(extAccountId, credential);
      token = credential.getAccessToken();
      break;
    case 400:
      throw new FailedToRefreshTokenException.ErrorResponse(400);
    case 401:
      throw new FailedToRefreshTokenException.ErrorResponse(401);
    default:
      throw new IllegalStateException("statusCode=" + credentialEntry.getCode());
    }
    return token;
  }
  
  public static JsCloudAuth.Credential loadCredential(Context context) {
    // Both the device ID and the token must be present; if either is missing, null is returned,
    // and callers treat the device as not yet authenticated.
    SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
    String deviceId = prefs.getString("devid", null);
    String token = prefs.getString("token", null);
    if (deviceId == null || token == null) {
      return null;
    }
    return new JsCloudAuth.Credential(deviceId, token);
  }
  
  private static void clearCredentialPrefs(Context context) {
    // commit() writes synchronously and reports the result. A false result throws
    // PreferenceCommitFailedException, which, being thrown undeclared, is unchecked and stops
    // LogoutTask and logout before their later steps.
    boolean success = ContextUtils.getDefaultPrefs(context).edit()
        .remove("devid")
        .remove("token")
        .commit();
    if (!success) {
      throw new PreferenceCommitFailedException();
    }
  }


  /**
   * アカウント名を取得する。
   * @param context
   * @param cloudId
   * @return  アカウント名
   */
  public static String getAccountName(Context context, long cloudId) {
    // Returns "" when the ID is not cached, and null when the Dropbox lookup answers a non-200
    // code or any exception is recorded. Only the Dropbox type makes a request; the other types
    // read the stored service account, and the box type always gives "".
    ExternalService externalService = ExternalServiceCache.getService(cloudId);
    if (externalService == null) {
      return "";
    }
    String accountName = null;
    // accountName取得
    try {
      switch (externalService.getServiceType()) {
      case "com.dropbox":
        DropboxCloudApi2 api = new DropboxCloudApi2(context, cloudId);
        api.setToken(externalService.getCredential().getAccessToken());
        AccountResult accountResult = api.accountInfo();
        if (accountResult.getResultCode() == 200) {
          accountName = accountResult.getPayload().getName().getDisplayName();
        }
        break;
      case "com.google.drive":
        accountName = externalService.getServiceAccount();
        break;
      case "com.sugarsync":
        accountName = externalService.getServiceAccount();
        break;
      case "com.databox":
        accountName = "";
        break;
      default:
        // 未知の場合
        accountName = externalService.getServiceAccount();
        break;
      }
    } catch (Exception e) {
      CrashReporter.recordException(e);
    }    
    return accountName;
  }    
  
  /**
   * クラウドの情報を取得する。
   * @param context
   * @param serviceId
   * @return CloudSpaceInfo
   */
  public static CloudSpaceInfo getCloudSpaceInfo(Context context, long serviceId) {
    // A null result covers an uncached or rejected service as well as each failure of client
    // creation or of getCloudSpaceInfoAndReAuth.
    CloudSpaceInfo spaceInfo = null;
      CloudApi cApi = null;
      try {
        cApi = createCloudApi(context, serviceId);
      } catch (FailedToCreateDBoxClientException e) {
        return null;
      }
      if (cApi == null) {
        return null;
      }
      try {
        spaceInfo = cApi.getCloudSpaceInfoAndReAuth();
      } catch (CloudIOException e1) {
        return null;
      } catch (CloudException e) {
        return null;
      } catch (CloudIllegalStatusCodeException e) {
        return null;
      }

    return spaceInfo;
  }
  
  
  /**
   * クラウドの種類を表すUI向けの文字列表現を返す
   */
  public static String getStorageTypeLabel(Context context, String serviceType, boolean isBoxFormatEnabled) {
    // Maps the four known service types to string resources, with the box label chosen by
    // isBoxFormatEnabled. Any other type throws IllegalArgumentException, and a null type throws
    // NullPointerException from the string switch.
    switch (serviceType) {
      case "com.dropbox":
        return context.getString(R.string.label_storage_type_dropbox);
      
      case "com.sugarsync":
        return context.getString(R.string.label_storage_type_sugarsync);
      
      case "com.databox":
        if (isBoxFormatEnabled) {
          return context.getString(R.string.label_storage_type_data_save_box_jsbackup_format);
        } else {
          return context.getString(R.string.label_dbox_docomo);
        }
      
      case "com.google.drive":
        return context.getString(R.string.label_storage_google);
        
      default:
        throw new IllegalArgumentException("serviceType=" + serviceType);
    }
  }
  
  public static boolean isFailureStatus(int status) {
    // Only 4, 5, 7, 10 and 14 count as failures; every other value returns false.
    switch (status) {
    case 4:
    case 5:
    case 7:
    case 10:
    case 14:
      return true;
    default:
      break;
    }
    return false;
  }
    
  /**
   * Sends the auth token to the server and expects a 302, and only then returns the name and tags
   * as a Pair. A 200 is raised as ErrorResponse like 400 and 404, any other code throws
   * IllegalStateException, and network and unexpected failures are wrapped in the matching
   * FailedToAuthException subclasses.
   */
  public static Pair<String,List<String>> authorize(Context context, String authToken) throws FailedToAuthException.ErrorResponse, FailedToAuthException.Network, FailedToAuthException.Unexpected {
    String name = null;
    List<String> tagList = null;
    JsCloudServerClient client = new JsCloudClient(context);
    ServiceInfo serviceInfo;
    try {
      serviceInfo = client.auth(authToken);
    } catch (NetworkIOException e) {
      throw new FailedToAuthException.Network(e);
    } catch (UnexpectedException e) {
      throw new FailedToAuthException.Unexpected(e);
    }
    switch (serviceInfo.getCode()) {
    case 200:
      throw new FailedToAuthException.ErrorResponse(200);
    case 302:
      name = serviceInfo.getName();
      tagList = serviceInfo.getTags();
      break;
    case 400:
      throw new FailedToAuthException.ErrorResponse(400);
    case 404:
      throw new FailedToAuthException.ErrorResponse(404);
    default:
      throw new IllegalStateException("statusCode=" + serviceInfo.getCode());
    }
    return new Pair<String, List<String>>(name, tagList);
  }
  
  /**
   * DBoxのバックアップ先が設定されているかどうかを確認する。
   * @param database
   * @return true..DBoxが設定されている
   */
  public static boolean hasDBoxAccount(SQLiteDatabase database){
  //DBox(データ保管箱)が1つでも含まれていること
      boolean includesDBox = false;
      // Reads every priority row and stops at the first box-type row, so an empty table gives
      // false.
      List<BackupCloudStoragePriorityDto> extAccounts = BackupCloudStoragePriorityDao
          .queryOrderByPriority(database);
      for (BackupCloudStoragePriorityDto extAccount : extAccounts) {
        if ("com.databox".equals(extAccount.serviceType)) {
          //データ保管箱が含まれていればOK
          includesDBox =  true;
          break;
        }
      }
      return includesDBox;
  }
}
