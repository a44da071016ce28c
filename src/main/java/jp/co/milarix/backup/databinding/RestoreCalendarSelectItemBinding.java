/*
 * Holds view references for one calendar row of the restore data selection list and binds no
 * values to them. The name, the account name and the check image are found by id and exposed as
 * public fields, so whoever inflates this binding fills them directly. executeBindings only clears
 * the dirty bits.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public class RestoreCalendarSelectItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // All three child views are looked up by id at indices 1 to 3; only the root at index 0 is
        // reached through a binding tag.
        sViewsWithIds.put(R.id.txt_name, 1);
        sViewsWithIds.put(R.id.txt_account_name, 2);
        sViewsWithIds.put(R.id.img_check, 3);
    }
    // views
    public final ImageView checkImage;
    private final LinearLayout rootLayout;
    public final TextView accountNameView;
    public final TextView nameView;

    public RestoreCalendarSelectItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // No observable slots, and no variables are defined.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.checkImage = (ImageView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.accountNameView = (TextView) bindings[2];
        this.nameView = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // A rebind here only resets the flag, since there are no expressions to evaluate.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the bits is all a pass does; hasPendingBindings then returns false until
        // invalidateAll runs again.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): invalidate all
    flag mapping end*/
    public static RestoreCalendarSelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static RestoreCalendarSelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil
            .<RestoreCalendarSelectItemBinding>inflate(inflater, jp.co.milarix.backup.R.layout.item_restore_galapagos_data_select_calendar, root, attachToRoot, bindingComponent);
    }
    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is refused with false, whatever object is passed.
        boolean variableSet = false;
        return variableSet;
    }
}
