/*
 * Handles three intent actions on the service's worker thread: recording device status, recording
 * app usage, and sending stored logs to the index server. onHandleIntent picks a handler by action
 * string. Each handler holds a partial wake lock for its whole run and releases it in a finally
 * block. Target accounts are read from the internal backup database by getTargetAccounts as login
 * ID and password pairs. The two logging handlers fall back to a single null account when none
 * exist, while sending does nothing in that case.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.PriorableIntentService;
import jp.co.milarix.backup.process.indexserver.AuthenticationFailedException;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.NotAuthenticatedException;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.StopWatch;

/**
 * 端末状態をログ保存・転送するサービス
 */
public class DeviceStatusLoggingService extends PriorableIntentService{
    /**
     * Log tag, also reused as the wake lock tag.
     */
    private static final String tag = DeviceStatusLoggingService.class.getSimpleName();
    
    /** アクション・カテゴリのプレフィクス */
    protected static final String PREFIX = DeviceStatusLoggingService.class.getName() + ".";
    
    /** アクション */
    protected static final String ACTION_LOG_STATUS =
        PREFIX + "ACTION_LOG_STATUS";
    /** アクション */
    protected static final String ACTION_LOG_APP_USAGE =
        PREFIX + "ACTION_LOG_APP_USAGE";
    /** アクション */
    protected static final String ACTION_SEND =
        PREFIX + "ACTION_SEND";

    /**
     * カテゴリ：自動処理
     */
    protected static final String CATEGORY_AUTO_PROCESS =
        PREFIX + "CATEGORY_AUTO_PROCESS";
    
    /**
     * コンストラクタ
     */
    public DeviceStatusLoggingService() {
        super(DeviceStatusLoggingService.class.getSimpleName(), 10);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(tag, String.format("service started. %s", intent));
        
        StopWatch sw = StopWatch.start();
        
        // Any exception from a handler is caught and logged so it does not escape onHandleIntent,
        // and the elapsed time is logged whether or not the handler failed.
        try {
            // 動作開始
            String action = intent.getAction();
            // The constant is the receiver of equals, so a null action falls through to the
            // unknown-action branch instead of throwing.
            if (ACTION_LOG_STATUS.equals(action)) {
                // 端末状態ログ保存
                doLogStatus(intent);
            } else if (ACTION_LOG_APP_USAGE.equals(action)) {
                // アプリ使用履歴ログ保存
                doLogAppUsage(intent);
            } else if (ACTION_SEND.equals(action)) {
                // ログ転送
                doSendLog(intent);
            } else {
                // unknown action
                Log.w(tag, String.format("unknown action[%s]. %s", action, intent));
            }
        } catch (Exception e) {
            Log.e(tag, "failed to process logging service.", e);
        } finally {
            // 動作完了
            Log.i(tag, String.format("    service finished in %dmsec.", sw.elapsed()));
        }
    }
    
    /**
     * 端末状態ログ保存。
     */
    protected void doLogStatus(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // The partial wake lock keeps the CPU running while logging happens with the screen off;
        // the finally block releases it even if logging throws.
        wl.acquire();
        
        try {
            DeviceStatusLogger logger = new DeviceStatusLogger(getApplicationContext());
            BackupDbOpenHelper dbOpenHelper = BackupDbOpenHelper.getInstance("internal");
            List<Pair<String, String>> accounts =
                getTargetAccounts(dbOpenHelper.getReadableDatabase());
            // With no account found, one pair with a null login ID is added so a status entry is
            // still written once, not tied to any account.
            if (accounts.isEmpty()) {
                accounts.add(new Pair<String, String>(null, null));
            }
            
            for (Pair<String, String> account : accounts) {
                // The time is read on each iteration, so with two accounts the entries can carry
                // slightly different timestamps.
                logger.logDeviceStatus(account.first, System.currentTimeMillis());
            }
        } finally {
            wl.release();
        }
    }
    
    /**
     * アプリ使用履歴ログ保存
     */
    protected void doLogAppUsage(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wl.acquire();
        
        try {
            DeviceStatusLogger logger = new DeviceStatusLogger(getApplicationContext());
            BackupDbOpenHelper dbOpenHelper = BackupDbOpenHelper.getInstance("internal");
            List<Pair<String, String>> accounts =
                getTargetAccounts(dbOpenHelper.getReadableDatabase());
            // Same fallback as doLogStatus: with no account, log once under a null login ID.
            if (accounts.isEmpty()) {
                accounts.add(new Pair<String, String>(null, null));
            }
            
            for (Pair<String, String> account : accounts) {
                logger.logAppUsage(account.first, System.currentTimeMillis());
            }
        } finally {
            wl.release();
        }
    }
    
    /**
     * ログ転送。
     */
    protected void doSendLog(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wl.acquire();

        try {
            BackupDbOpenHelper dbOpenHelper = BackupDbOpenHelper.getInstance("internal");
            IndexClient indexClient = new IndexClient();
            List<Pair<String, String>> accounts =
                getTargetAccounts(dbOpenHelper.getReadableDatabase());
            
            // The try surrounds the whole loop, so a failure for one account skips all later
            // accounts; the error is only logged, not rethrown.
            try {
                for (Pair<String, String> account : accounts) {
                    // Each account is authenticated with its stored password right before its own
                    // device status is sent.
                    indexClient.authenticate(this, account.first, account.second);
                    indexClient.sendDeviceStatus(this, dbOpenHelper.getWritableDatabase(),
                            account.first);
                }
            } catch (NotAuthenticatedException e) {
                Log.e(tag, "failed to send device status log.", e);
            } catch (AuthenticationFailedException e) {
                Log.e(tag, "failed to send device status log.", e);
            } catch (IOException e) {
                Log.e(tag, "failed to send device status log.", e);
            } catch (ErrorInIndexServerException e) {
                Log.e(tag, "failed to send device status log.", e);
            }
        } finally {
            wl.release();
        }
    }
    
    /**
     * 対象のアカウント情報を取得する
     * @param db DB
     * @return ログインIDをキー、パスワードを値とした対象ログイン情報リスト
     */
    protected List<Pair<String, String>> getTargetAccounts(SQLiteDatabase db) {
        // A new mutable ArrayList is returned, which is why the logging handlers can add their
        // fallback pair to it.
        ArrayList<Pair<String, String>> ret = new ArrayList<Pair<String, String>>();
        
        List<ContentValues> accounts = AppUtil.getIndexAccounts(getApplicationContext(), db);
        for (ContentValues account : accounts) {
            // first holds the login ID and second the password, each read by column name from the
            // account row.
            ret.add(new Pair<String, String>(
                    account.getAsString(AccountsColumns.LOGIN_ID.name),
                    account.getAsString(AccountsColumns.PASSWD.name)));
        }
        
        return ret;
    }

}
