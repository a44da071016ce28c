/*
 * Chooses a signal strength reader for the running SDK. get loads SignalStrengthGetter4 by name
 * below SDK 7 and SignalStrengthGetter7 otherwise, so neither class is referenced directly here.
 * If loading fails, a NullSignalStrengthGetter is kept instead. Either way the instance receives
 * the TelephonyManager and collector before it is returned, and callers then call start with a
 * callback and later dispose.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import jp.co.milarix.util.Util;

/**
 * 電波強度を取得するためのクラス。
 * SDKバージョンに応じた実装クラスを生成する。
 * 
 *	＜使用方法＞
 *  AbstractSignalStrengthGetter signalStrengthGetter;
 *  signalStrengthGetter = AbstractSignalStrengthGetter.get(context, mCollector);
 *  signalStrengthGetter.start(this);
 *
 */
public abstract class AbstractSignalStrengthGetter  {

	public interface SignalStrengthCallback {
		public void onSignalChanged(Integer strength);
	}
	
	/** 
	 * 電波強度取得によるコールバックの中でコレクターを使う場合に利用する。 
	 */
	protected InformationCollector mCollector;
	
	/** 
	 * コンテキストを使う場合に利用する。 
	 */
	protected TelephonyManager mManager = null;
	
	public void setContext(Context context) {
		
		// Only the TelephonyManager is kept, not the context itself.
		mManager = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
		
	}

	
	/**
	 * 電波強度取得時に使うコレクターを設定する。
	 * 
	 * @param collector
	 */
	public void setCollector(InformationCollector collector) {
		this.mCollector = collector;
	}

	public static AbstractSignalStrengthGetter get(Context context,InformationCollector collector) {

		// Fallback returned when reflective loading throws.
		AbstractSignalStrengthGetter mIntsance = new NullSignalStrengthGetter();
		if (Util.getSDKVersion() < 7) {
			try {
				mIntsance = (AbstractSignalStrengthGetter) Class.forName(
						"jp.co.milarix.backup.SignalStrengthGetter4")
						.newInstance();
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage());
			}
		} else {
			try {
				mIntsance = (AbstractSignalStrengthGetter) Class.forName(
						"jp.co.milarix.backup.SignalStrengthGetter7")
						.newInstance();
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage());
			}
		}
		// Applied to whichever instance was chosen, the fallback included.
		mIntsance.setContext(context);
		mIntsance.setCollector(collector);
		return mIntsance;
	}

	public abstract void start(SignalStrengthCallback callback);

	public abstract void dispose();

}
