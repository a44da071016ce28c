/*
 * Wraps Crittercism crash and handled-exception reporting behind one lazily created, process-wide
 * instance. The first init creates the instance and initializes the library once; later calls log
 * a warning and return false. logHandledException forwards a throwable only after a successful
 * init and while the handled-exception flag is on, and setUseHandledExceptions changes that flag.
 * Both static helpers do nothing until init has been called.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.crittercism.app.Crittercism;

import org.json.JSONException;
import org.json.JSONObject;

public class CrittercismHelper extends ContextWrapper {

	private static final String TAG = CrittercismHelper.class.getSimpleName();
	/**
	 * Created by the first init call and never replaced, so later contexts do not change its base
	 * context.
	 */
	private static CrittercismHelper mInstance;
	
	private Context mContext = null;
	/**
	 * Set only after Crittercism.init returns normally; it both blocks a second initialization and
	 * gates logging.
	 */
	private boolean mInitResult = false;
	private boolean mUseHandledExceptions = false;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	private CrittercismHelper(Context context) {
		// The base is always the application context, whatever kind of context the caller passes.
		super(context.getApplicationContext());
	}

	/**
	 * Crittercismを初期化する
	 * @param context コンテキスト
	 * @param crittercismAppId CrittercismのアプリケーションID
	 * @param useCrashReports crashレポートを使うかどうか
	 * @param containLogCat LogCatを含むかどうか
	 * @param useHandledExceptions 例外を使うかどうか
	 * @return true:制御クリティカル設定成功, false;制御クリティカル設定失敗
	 */
	public synchronized static boolean init(Context context, String crittercismAppId,
			boolean useCrashReports, boolean containLogCat, boolean useHandledExceptions) {

		if (mInstance == null) {
			mInstance = new CrittercismHelper(context);
		}

		// The caller's context is passed on again and is the one given to Crittercism.init.
		return mInstance.localInit(context, crittercismAppId, useCrashReports, containLogCat, useHandledExceptions);
	}

	/**
	 * 例外を使うかどうかを設定する
	 * @param useHandledExceptions 例外を使うかどうか
	 */
	public static void setUseHandledExceptions(boolean useHandledExceptions) {
		// インスタンスチェック
		if (mInstance != null) {
			mInstance.mUseHandledExceptions = useHandledExceptions;
		}
	}

	/**
	 * 例外のログ出力
	 * @param throwable 例外オブジェクト
	 */
	public static void logHandledException(Throwable throwable) {
		// インスタンスチェック
		if (mInstance != null) {
			mInstance.localLogHandledException(throwable);
		}
	}

	/**
	 * Crittercismを初期化する
	 * @param context コンテキスト
	 * @param crittercismAppId CrittercismのアプリケーションID
	 * @param useCrashReports crashレポートを使うかどうか
	 * @param containLogCat LogCatを含むかどうか
	 * @param useHandledExceptions 例外を使うかどうか
	 * @return true:制御クリティカル設定成功, false;制御クリティカル設定失敗
	 */
	private boolean localInit(Context context, String crittercismAppId,
			boolean useCrashReports, boolean containLogCat, boolean useHandledExceptions) {
		
		// 初期化の重複チェック
		if (mInitResult) {
			Log.w(TAG, "Initialization is overlap.");
			return false;
		}

		// メンバ変数を設定する
		mContext = context.getApplicationContext();
		mUseHandledExceptions = useHandledExceptions;

		// 例外を処理前のdefaultExceptionHandlerを保存
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// If Crittercism.init throws, mInitResult stays false and the exception propagates after
		// the finally block has run.
		try {
			// 例外送信の設定
			JSONObject crittercismConfig = new JSONObject();
			try {
				crittercismConfig.put("includeVersionCode", true);
				crittercismConfig.put("shouldCollectLogcat", containLogCat);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
	
			// Crittercismの初期化を行う
			Crittercism.init(context, crittercismAppId, crittercismConfig);
			mInitResult = true;
		} finally {
			try {
				// 各種例外のレポート機能を外す場合、自身にに設定されたDefaultUncaughtExceptionHandlerを外す。
				if (useCrashReports == false) {
					// 例外を処理前のdefaultExceptionHandlerを取得
					Thread.UncaughtExceptionHandler tempHandler = Thread.getDefaultUncaughtExceptionHandler();
					// Restores the handler captured before init only when the library replaced it,
					// so uncaught exceptions bypass crash reporting when useCrashReports is false.
					if (tempHandler != defaultHandler) {
						Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return mInitResult;
	}

	/**
	 * 例外のログ出力
	 * @param throwable 例外オブジェクト
	 */
	private void localLogHandledException(Throwable throwable) {
		
		// 初期化していない場合は、ログ出力しない
		if (!mInitResult) {
			Log.d(TAG, "Uninitialized Crittercism.");
			return;
		}
		
		// 禁止されている場合は、ログ出力しない
		if (!mUseHandledExceptions) {
			Log.d(TAG, "Unused HandledException logs.");
			return;
		}

		// 例外のログ出力を行う
		Crittercism.logHandledException(throwable);
	}
}
