/*
 * Adds WCDMA entries from getAllCellInfo, tagged WCDMA_API18, to what CellInfoScanner keeps. Every
 * other entry goes through the parent's mapping unchanged.
 */
package com.quatefen.dprofiler.location.cell;

import android.annotation.TargetApi;
import android.telephony.CellInfo;
import android.telephony.CellInfoWcdma;

@TargetApi(18)
public final class WcdmaCellInfoScanner extends CellInfoScanner implements CellSource
{
    @Override
    protected final CellId fromCellInfo(CellInfo cellInfo)
    {
        CellId cell = null;
        try
        {
            // Follows the same unknown-id rule as the parent: Integer.MAX_VALUE becomes null via
            // InvalidCellException. The parent catches its own throws, so this catch only sees the
            // throw from this branch.
            if (cellInfo instanceof CellInfoWcdma)
            {
                CellInfoWcdma loc = (CellInfoWcdma) cellInfo;
                int cellId = loc.getCellIdentity().getCid();
                if (cellId != Integer.MAX_VALUE)
                {
                    cell = new CellId(CellType.WCDMA_API18, cellId);
                    new StringBuilder("cell : ").append(cell);
                }
                else
                {
                    throw new InvalidCellException();
                }
            }
            else
            {
                cell = super.fromCellInfo(cellInfo);
            }
        }
        catch (InvalidCellException e)
        {
            cell = null;
        }
        return cell;
    }
}
