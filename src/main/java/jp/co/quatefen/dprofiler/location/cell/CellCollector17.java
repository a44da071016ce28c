/*
 * Builds the set of visible cells from getAllCellInfo, turning each CDMA, GSM or LTE entry into a
 * CellInfo and dropping entries of another type or with no id. When the platform returns no list,
 * it falls back to the inherited getCellLocation path, which yields at most one cell. Subclasses
 * add entry types by overriding parceCellInfo.
 */
package jp.co.quatefen.dprofiler.location.cell;

import android.content.Context;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 位置情報収集器（API17向け）
 */
public class CellCollector17 extends CellCollector5 implements CellCollector {

	private static final String TAG = "dprofiler - cc17";

	@Override
	public Set<CellInfo> getCells(Context context,
			TelephonyManager manager) {

		Set<CellInfo> ret = new HashSet<CellInfo>();

		/*
		 * 全てのセル情報を問い合わせ。
		 */
		List<android.telephony.CellInfo> tmp = manager.getAllCellInfo();
		// Only null triggers the fallback; an empty list gives an empty set.
		if(tmp==null){
			/*
			 * 取得できない場合は親クラスの問い合わせに切り替え
			 */
			ret = super.getCells(context, manager);
		}else{
			Iterator<android.telephony.CellInfo> it = tmp.iterator();
			while(it.hasNext()){
				android.telephony.CellInfo info = it.next();
				CellInfo ci = parceCellInfo(info);
				// Entries with the same radio type and id collapse into one through
				// CellInfo.equals and hashCode.
				if(ci!=null){
					ret.add(ci);
				}
			}
		}

		return ret;
	}

	protected CellInfo parceCellInfo(android.telephony.CellInfo info) {
		try {
			CellInfo ret;
			if(info instanceof CellInfoCdma){
				ret = CellInfo.newInstance((CellInfoCdma)info);
				Log.v(TAG, "cell : " + ret);
			}else
			if(info instanceof CellInfoGsm){
				ret = CellInfo.newInstance((CellInfoGsm)info);
				Log.v(TAG, "cell : " + ret);
			}else
			if(info instanceof CellInfoLte){
				ret = CellInfo.newInstance((CellInfoLte)info);
				Log.v(TAG, "cell : " + ret);
			}else{
				Log.v(TAG, "cell : unknown [" + info + "]");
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
}
