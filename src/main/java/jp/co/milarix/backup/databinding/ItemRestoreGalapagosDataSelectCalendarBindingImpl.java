/*
 * Concrete binding for the calendar row that only locates views. It finds txt_name,
 * txt_account_name and img_check by id in slots 1 to 3, with the root LinearLayout in slot 0. It
 * holds no variables and no binding expressions, so executeBindings just clears the dirty flags.
 * Callers fill the rows through the public fields of the superclass.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public class ItemRestoreGalapagosDataSelectCalendarBindingImpl extends ItemRestoreGalapagosDataSelectCalendarBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_name, 1);
        sViewsWithIds.put(R.id.txt_account_name, 2);
        sViewsWithIds.put(R.id.img_check, 3);
    }

    // views
    private final LinearLayout mboundView0;

    public ItemRestoreGalapagosDataSelectCalendarBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots, indices 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemRestoreGalapagosDataSelectCalendarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map to the superclass arguments in reverse: slot 3 is the image, slot 2 the
        // account name and slot 1 the name.
        super(bindingComponent, root, 0
            , (ImageView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // There is nothing to recompute, so this bit only makes hasPendingBindings return
                // true until the next pass.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing under the lock makes hasPendingBindings return false once the pass has run.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
