/*
 * Adds WCDMA entries to the per-entry conversion that CellCollector17.getCells calls; every other
 * type goes to the parent, which handles CDMA, GSM and LTE or returns null.
 */
package jp.co.quatefen.dprofiler.location.cell;

import android.telephony.CellInfoWcdma;
import android.util.Log;

/**
 * 位置情報収集器（API18向け）
 */
public class CellCollector18 extends CellCollector17 implements CellCollector {

	private static final String TAG = "dprofiler - cc18";

	@Override
	protected CellInfo parceCellInfo(android.telephony.CellInfo info) {
		try {
			CellInfo ret;
			if(info instanceof CellInfoWcdma){
				ret = CellInfo.newInstance((CellInfoWcdma)info);
				Log.v(TAG, "cell : " + ret);
			}else{
				ret = super.parceCellInfo(info);
			}
			return ret;

		} catch (UnknownIdException e) {
			/*
			 * IDが取れなかった場合は無視
			 */
			return null;
		}
	}
}
