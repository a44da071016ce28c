/*
 * Reads the single serving cell from getCellLocation and turns a CDMA or GSM location into a
 * CellInfo, so the result holds one cell or is empty. It also decides SIM availability, which the
 * newer collectors inherit unchanged.
 */
package jp.co.quatefen.dprofiler.location.cell;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 位置情報収集器（レガシィ向け）
 */
public class CellCollector5 implements CellCollector {

	private static final String TAG = "dprofiler - cc5";

	@Override
	public Set<CellInfo> getCells(Context context, TelephonyManager manager) {
		Set<CellInfo> ret = new HashSet<CellInfo>();
		CellInfo cell = parceCellInfo(manager.getCellLocation());
		if(cell!=null){
			ret.add(cell);
		}
		return ret;
	}

	/**
	 * This overload takes a CellLocation and is separate from the android.telephony.CellInfo
	 * overload that subclasses override; a null location fails both instanceof checks and returns
	 * null.
	 */
	protected final CellInfo parceCellInfo(CellLocation location) {
		try {
			CellInfo ret;
			if(location instanceof CdmaCellLocation){
				ret = CellInfo.newInstance((CdmaCellLocation)location);
				Log.v(TAG, "cell : " + ret);
			}else if(location instanceof GsmCellLocation){
				ret = CellInfo.newInstance((GsmCellLocation)location);
				Log.v(TAG, "cell : " + ret);
			}else{
				Log.v(TAG, "cell : unknown : " + location);
				return null;
			}
			return ret;

		} catch (UnknownIdException e) {
			/*
			 * IDが取れなかった場合は無視
			 */
			return null;
		}
	}

	@Override
	public boolean isSimAvailable(Context context, TelephonyManager manager) {
		// Only SIM_STATE_READY counts as available; absent, locked or unknown states all return
		// false.
		return (manager.getSimState() == TelephonyManager.SIM_STATE_READY);
	}
}
