/*
 * Runs feature-phone data detection on the IntentService worker thread and records the outcome in
 * a stored detection state. The state is set to 3 before detection, then to 2 when the detector
 * yields a non-empty label or to 1 when the label is empty or null. If creating the detector
 * throws SQLiteException, a failure notification is shown and the method returns with the state
 * left at 3 and no broadcast. Otherwise the end is announced by broadcasting
 * ACTION_FOMA_DATA_DETECT_END.
 */
package jp.co.milarix.backup.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Pair;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.foma.FomaDataDetector;
import jp.co.milarix.backup.ui.activities.CommonNotificationSelectionActivity;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.StorageUtil;

/**
 * ガラケーデータを検出します。<br>
 * 処理が終わるとブロードキャストを送信します。
 */
public class FomaDataDetectIntentService extends IntentService {

  public FomaDataDetectIntentService(String name) {
    super(name);
  }

  /**
   * The platform needs this no-argument constructor to create the service, and the name passed up
   * labels the worker thread.
   */
  public FomaDataDetectIntentService() {
    super("FomaDataDetectIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Context appContext = getApplicationContext();
    AppUtil.setFomaDetectState(getApplicationContext(), 3);
    FomaDataDetector fomaDetector = null;
    try {
      fomaDetector = new FomaDataDetector(appContext);
    } catch (SQLiteException e) {
      StorageUtil.showNotification(getApplicationContext(), 20000003, 
    		getString(R.string.message_foma_detection_failure), 
    		  getString(R.string.message_foma_detection_failure),
    		  CommonNotificationSelectionActivity.class, 1);
      return;
    }
    // The ThreadLocal is handed to generateDetectionLabel and read back on this same thread as the
    // pair's second element, and get() gives null if nothing was set.
    ThreadLocal<Boolean> threadLocal = new ThreadLocal<Boolean>();
    Pair<String, Boolean> result = new Pair<String, Boolean>(fomaDetector.generateDetectionLabel(true, threadLocal), threadLocal.get());
    // TextUtils.isEmpty treats both null and "" as empty, so either one leads to state 1.
    if (!TextUtils.isEmpty(result.first)) {
      AppUtil.setFomaDetectState(getApplicationContext(), 2);
    } else {
      AppUtil.setFomaDetectState(getApplicationContext(), 1);
    }
    sendBroadcast(new Intent("jp.co.milarix.backup.ACTION_FOMA_DATA_DETECT_END"));
  }

}
