/*
 * Collects the ids of all cells reported by getAllCellInfo, keeping CDMA, GSM and LTE entries that
 * have a valid id. When that list is null, it falls back to the parent's single serving cell from
 * getCellLocation. getCells calls fromCellInfo for each entry, so subclasses can add cell kinds by
 * overriding that method.
 */
package com.quatefen.dprofiler.location.cell;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(17)
public class CellInfoScanner extends CellLocationScanner implements CellSource
{
    @Override
    public final Set<CellId> getCells(Context context, TelephonyManager telephonyManager)
    {
        // A HashSet drops duplicate entries, since CellId equality compares both type and id.
        final Set<CellId> result = new HashSet<>();
        final List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
        // Only null triggers the fallback. An empty list yields an empty set.
        if (cellInfoList == null)
        {
            // セル情報が取得できない場合は旧APIで取得
            return super.getCells(context, telephonyManager);
        }
        for (CellInfo cellInfo : cellInfoList)
        {
            CellId cell = fromCellInfo(cellInfo);
            if (cell != null)
            {
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * Maps one entry to a CellId tagged with its API17 type. It returns null for an unrecognised
     * kind or for an unavailable id. Integer.MAX_VALUE is what these identity getters report when
     * the id is unknown. The branches throw InvalidCellException for it, and the catch turns that
     * into null, so getCells skips the entry.
     */
    protected CellId fromCellInfo(CellInfo cellInfo)
    {
        CellId cell = null;
        try
        {
            if (cellInfo instanceof CellInfoCdma)
            {
                CellInfoCdma loc = (CellInfoCdma) cellInfo;
                int cellId = loc.getCellIdentity().getBasestationId();
                if (cellId != Integer.MAX_VALUE)
                {
                    cell = new CellId(CellType.CDMA_API17, cellId);
                    new StringBuilder("cell : ").append(cell);
                }
                else
                {
                    throw new InvalidCellException();
                }
            }
            else if (cellInfo instanceof CellInfoGsm)
            {
                CellInfoGsm loc = (CellInfoGsm) cellInfo;
                int cellId = loc.getCellIdentity().getCid();
                if (cellId != Integer.MAX_VALUE)
                {
                    cell = new CellId(CellType.GSM_API17, cellId);
                    new StringBuilder("cell : ").append(cell);
                }
                else
                {
                    throw new InvalidCellException();
                }
            }
            else if (cellInfo instanceof CellInfoLte)
            {
                CellInfoLte loc = (CellInfoLte) cellInfo;
                int cellId = loc.getCellIdentity().getCi();
                if (cellId != Integer.MAX_VALUE)
                {
                    cell = new CellId(CellType.LTE_API17, cellId);
                    new StringBuilder("cell : ").append(cell);
                }
                else
                {
                    throw new InvalidCellException();
                }
            }
            else
            {
                new StringBuilder("cell : unknown [").append(cellInfo).append("]");
            }
        }
        catch (InvalidCellException e)
        {
            cell = null;
        }
        return cell;
    }
}
