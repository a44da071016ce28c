/*
 * Holds the views of the item_delete_apk row layout without binding any data to them. The
 * constructor finds the views, and callers fill the public fields themselves. No variables are
 * accepted and executeBindings only clears the dirty flags, so a rebind never changes a view.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.widget.BackupIconView;

public class ItemDeleteApkBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array mapBindings returns. Slot 0 is left for the root
     * layout, which is absent from this table.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_out_white, 1);
        sViewsWithIds.put(R.id.ll_in_silver, 2);
        sViewsWithIds.put(R.id.ll_in_white, 3);
        sViewsWithIds.put(R.id.biv_icon, 4);
        sViewsWithIds.put(R.id.txt_title, 5);
        sViewsWithIds.put(R.id.txt_info, 6);
        sViewsWithIds.put(R.id.chk_item, 7);
    }
    private final LinearLayout rootLayout;
    public final BackupIconView iconView;
    public final CheckBox checkBox;
    public final LinearLayout silverLayout;
    public final LinearLayout whiteLayout;
    public final LinearLayout outerWhiteLayout;
    public final TextView infoView;
    public final TextView titleView;
    private long mDirtyFlags = -1L;

    public ItemDeleteApkBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observable slots, since no data object is ever registered; this is why
        // onFieldChange returns false.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.iconView = (BackupIconView) bindings[4];
        this.checkBox = (CheckBox) bindings[7];
        this.silverLayout = (LinearLayout) bindings[2];
        this.whiteLayout = (LinearLayout) bindings[3];
        this.outerWhiteLayout = (LinearLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root's tag is cleared; the other views are located through the id table.
        this.rootLayout.setTag(null);
        this.infoView = (TextView) bindings[6];
        this.titleView = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the single full-rebind bit. Because executeBindings writes nothing, this only
            // keeps hasPendingBindings true until the next pass.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ItemDeleteApkBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ItemDeleteApkBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ItemDeleteApkBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_delete_apk, root, attachToRoot, bindingComponent);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        return variableSet;
    }
}
