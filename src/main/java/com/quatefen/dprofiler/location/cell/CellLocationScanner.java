/*
 * Reads the single serving cell from the older getCellLocation API and returns it as a set of at
 * most one CellId. It also reports whether the SIM is ready. CellInfoScanner extends this class
 * and calls getCells here as its fallback when the newer API yields nothing.
 */
package com.quatefen.dprofiler.location.cell;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.HashSet;
import java.util.Set;

@TargetApi(5)
public class CellLocationScanner implements CellSource
{
    @Override
    public Set<CellId> getCells(final Context context, final TelephonyManager telephonyManager)
    {
        final Set<CellId> result = new HashSet<>();
        // getCellLocation may return null or an unrecognised subclass. fromCellLocation maps both
        // to null, which leaves the set empty.
        CellId cell = fromCellLocation(telephonyManager.getCellLocation());
        if (cell != null)
        {
            result.add(cell);
        }
        return result;
    }

    /**
     * SIMの状態が準備完了か評価
     *
     * @param telephonyManager 電話サービス
     */
    public final boolean isSimReady(TelephonyManager telephonyManager)
    {
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * In this API, -1 marks an unknown id, unlike the Integer.MAX_VALUE used by the newer API.
     * Such an id is rejected through InvalidCellException and comes back as null. CDMA cells are
     * keyed by base station id and GSM cells by cell id.
     */
    private static CellId fromCellLocation(CellLocation cellLocation) {
        CellId cell = null;
        try {
            if (cellLocation instanceof CdmaCellLocation)
            {
                CdmaCellLocation loc = (CdmaCellLocation) cellLocation;
                int cellId = loc.getBaseStationId();
                if (cellId != -1)
                {
                    cell = new CellId(CellType.CDMA_API5, cellId);
                    new StringBuilder("cell : ").append(cell);
                }
                else
                {
                    throw new InvalidCellException();
                }
            }
            else if (cellLocation instanceof GsmCellLocation)
            {
                GsmCellLocation loc = (GsmCellLocation) cellLocation;
                int cellId = loc.getCid();
                if (cellId != -1)
                {
                    cell = new CellId(CellType.GSM_API1, cellId);
                    new StringBuilder("cell : ").append(cell);
                }
                else
                {
                    throw new InvalidCellException();
                }
            }
            else
            {
                new StringBuilder("cell : unknown : ").append(cellLocation);
            }
        }
        catch (InvalidCellException e)
        {
            cell = null;
        }
        return cell;
    }
}
