/*
 * Holds references to a pie chart and three text views of a capacity layout, and binds no
 * variables or listeners. Every view except the root is found by resource id and exposed as a
 * public field. executeBindings only clears the dirty flag and sets nothing on these views.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class CapacityChartBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slots 1 to 4 are the chart, account, capacity and remains views; slot 0 is the root
        // layout.
        sViewsWithIds.put(R.id.chart_area, 1);
        sViewsWithIds.put(R.id.account, 2);
        sViewsWithIds.put(R.id.capacity, 3);
        sViewsWithIds.put(R.id.remains, 4);
    }
    // views
    public final com.github.mikephil.charting.charts.PieChart chart;
    public final android.widget.TextView accountText;
    public final android.widget.TextView capacityText;
    public final android.widget.TextView remainsText;
    private final android.widget.LinearLayout mboundView0;

    public CapacityChartBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.accountText = (android.widget.TextView) bindings[2];
        this.capacityText = (android.widget.TextView) bindings[3];
        this.chart = (com.github.mikephil.charting.charts.PieChart) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Only the root's tag is cleared; the four views found by id keep their tags.
        this.mboundView0.setTag(null);
        this.remainsText = (android.widget.TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Nothing else happens in a pass, so hasPendingBindings returns false after the first
            // one.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): invalidateAll
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected, and false is returned.
        boolean variableSet = false;
        return variableSet;
    }
}
