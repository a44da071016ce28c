/*
 * Concrete binding for the contact-account row. It maps the authenticator icon, label, account
 * name and check image by id into slots 1 to 4, with the root LinearLayout in slot 0. It keeps no
 * variables, so binding passes only reset the dirty flags, and the views are filled by whoever
 * holds the public fields.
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

public class ItemRestoreGalapagosDataSelectContactAccountBindingImpl extends ItemRestoreGalapagosDataSelectContactAccountBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_authenticator_icon, 1);
        sViewsWithIds.put(R.id.txt_authenticator_label, 2);
        sViewsWithIds.put(R.id.txt_account_name, 3);
        sViewsWithIds.put(R.id.img_check, 4);
    }

    // views
    private final LinearLayout mboundView0;

    public ItemRestoreGalapagosDataSelectContactAccountBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots, one per id listed above plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ItemRestoreGalapagosDataSelectContactAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The icon comes from slot 1, the check from slot 4, the account name from slot 3 and the
        // label from slot 2, matching the id table.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough, because executeBindings recomputes nothing.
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
        // Only the flag reset happens here, so any view content set through the public fields
        // stays untouched by a rebind.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
