/*
 * Holds the root layout and three settings rows for callers to use. The constructor finds the rows
 * by resource id through sViewsWithIds, then calls markAllDirty so one pass is scheduled. The pass
 * only clears the flags, so row text and click handling come from outside this class.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

/**
 * Holds the settings rows for the caller. Nothing is bound, so executeBindings() only resets the dirty bits.
 */
public class SettingsPreferenceBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView detailText;
    public final android.widget.TextView helpText;
    public final android.widget.TextView inquiryText;
    private long mDirtyFlags = -1L;
    
    public SettingsPreferenceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: root at 0 and the rows at 1 to 3, matching the indexes in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.detailText = ((android.widget.TextView) bindings[1]);
        this.helpText = ((android.widget.TextView) bindings[2]);
        this.inquiryText = ((android.widget.TextView) bindings[3]);
        this.rootLayout = ((android.widget.LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        markAllDirty();
    }
    
    /**
     * Assigns 0x1 and requests a pass; hasPendingBindings stays true until that pass runs.
     */
    public void markAllDirty() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    
    @Override
    public void invalidateAll() {
        markAllDirty();
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    @Override
    protected void executeBindings() {
        // Takes the snapshot under the lock that markAllDirty uses, so a concurrent call is not
        // lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    static {
        // Maps each resource id to a slot index. These indexes must match the casts in the
        // constructor.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.detail_preference, 1);
        sViewsWithIds.put(R.id.help_preference, 2);
        sViewsWithIds.put(R.id.inquiry_preference, 3);
    }
}
