/*
 * Pairs a RadioType with a cell id, built by one newInstance overload per platform cell type. Each
 * overload throws UnknownIdException on the platform's unknown-id value, -1 for the CellLocation
 * types and Integer.MAX_VALUE for the CellInfo types, and the collectors catch it to drop that
 * cell. Equality and hashing use both fields, so a set keeps one entry per type and id.
 */
package jp.co.quatefen.dprofiler.location.cell;

import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import jp.co.quatefen.dprofiler.util.Checkers;

/**
 * セル情報
 */
public class CellInfo{

	private final RadioType radioType;
    private final Integer cellId;

    public CellInfo(RadioType radioType, int cellId){
    	this.radioType = radioType;
    	this.cellId = Integer.valueOf(cellId);
    }

    public RadioType getRadioType() {
		return radioType;
	}
    public Integer getCellId() {
		return cellId;
	}

    @Override
	public boolean equals(Object other) {
    	if(!(other instanceof CellInfo)){
    		return false;
    	}
		// Checkers.equals treats two nulls as equal and otherwise calls equals, so the Integer ids
		// are compared by value.
		return Checkers.equals(this.radioType,((CellInfo)other).radioType) &&
				Checkers.equals(this.cellId,((CellInfo)other).cellId);
	}
    @Override
    public String toString() {
    	// Example: GSM_API17 with id 255 prints as "GSM_API17@@@ff"; the enum name is used, not
    	// its value string.
    	return this.radioType.toString() + "@@@" + Integer.toHexString(this.cellId);
    }
    @Override
	public int hashCode() {
		// Hashing the text keeps hashCode consistent with equals, since the same type and id
		// always give the same string.
		return toString().hashCode();
	}

	public static CellInfo newInstance(GsmCellLocation cell) throws UnknownIdException {
    	int id = cell.getCid();
    	if(id==-1){
    		throw new UnknownIdException();
    	}
    	return new CellInfo(RadioType.GSM_API1,id);
    }

    public static CellInfo newInstance(CdmaCellLocation cell) throws UnknownIdException {
    	int id = cell.getBaseStationId();
    	if(id==-1){
    		throw new UnknownIdException();
    	}
    	return new CellInfo(RadioType.CDMA_API5,id);
    }

    public static CellInfo newInstance(CellInfoCdma cell) throws UnknownIdException {
    	int id = cell.getCellIdentity().getBasestationId();
    	if(id==Integer.MAX_VALUE){
    		throw new UnknownIdException();
    	}
    	return new CellInfo(RadioType.CDMA_API17,id);
    }

    public static CellInfo newInstance(CellInfoGsm cell) throws UnknownIdException {
    	int id = cell.getCellIdentity().getCid();
    	if(id==Integer.MAX_VALUE){
    		throw new UnknownIdException();
    	}
    	return new CellInfo(RadioType.GSM_API17,id);
    }

    public static CellInfo newInstance(CellInfoLte cell) throws UnknownIdException {
    	int id = cell.getCellIdentity().getCi();
    	if(id==Integer.MAX_VALUE){
    		throw new UnknownIdException();
    	}
    	return new CellInfo(RadioType.LTE_API17,id);
    }

    public static CellInfo newInstance(CellInfoWcdma cell) throws UnknownIdException {
    	int id = cell.getCellIdentity().getCid();
    	if(id==Integer.MAX_VALUE){
    		throw new UnknownIdException();
    	}
    	return new CellInfo(RadioType.WCDMA_API18,id);
    }

}
