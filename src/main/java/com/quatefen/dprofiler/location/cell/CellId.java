/*
 * Value key for one cell: a CellType plus a numeric id, equal when both match, with a hash taken
 * from the text form.
 */
package com.quatefen.dprofiler.location.cell;

import com.quatefen.dprofiler.util.EqualityUtils;

public final class CellId
{
    public final CellType type;
    public final Integer cellId;

    public CellId(final CellType type, final int cellId)
    {
        this.type = type;
        this.cellId = cellId;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof CellId)) return false;
        final CellId that = (CellId) obj;
        return EqualityUtils.areEqual(type, that.type) &&
                EqualityUtils.areEqual(cellId, that.cellId);
    }
    
    @Override
    public final String toString()
    {
        // Type name, three at-signs, then the id in lowercase hex: LTE_API17 with id 255 gives
        // LTE_API17@@@ff. hashCode relies on this text, so equal objects hash alike.
        return type.toString() + "@@@" + Integer.toHexString(cellId);
    }
    
    @Override
    public final int hashCode()
    {
        return toString().hashCode();
    }
}
