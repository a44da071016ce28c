package jp.co.quatefen.dprofiler.location.cell;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Set;

/**
 * セル位置情報取得ロジック
 */
public interface CellCollector {

	/**
	 * 位置を取得します。
	 * @param context {@link Context}
	 * @param manager {@link TelephonyManager}
	 * @return セル位置情報
	 */
	Set<CellInfo> getCells(Context context, TelephonyManager manager);

	/**
	 * SIMが見つかるかどうか
	 * @param context {@link Context}
	 * @param manager {@link TelephonyManager}
	 */
	boolean isSimAvailable(Context context, TelephonyManager manager);

}
