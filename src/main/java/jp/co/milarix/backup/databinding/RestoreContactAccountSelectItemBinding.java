/*
 * Holds view references for one contact-account row of the restore data selection list: an
 * authenticator icon and label, the account name and a check image. The four views are found by id
 * and exposed as public fields for the code that inflates this binding to fill, since no values
 * are bound here. executeBindings only clears the dirty bits, and setVariable accepts nothing.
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

public class RestoreContactAccountSelectItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The four child views are looked up by id at indices 1 to 4; index 0 is the root, reached
        // through its binding tag.
        sViewsWithIds.put(R.id.img_authenticator_icon, 1);
        sViewsWithIds.put(R.id.txt_authenticator_label, 2);
        sViewsWithIds.put(R.id.txt_account_name, 3);
        sViewsWithIds.put(R.id.img_check, 4);
    }
    // views
    public final ImageView authenticatorIcon;
    public final ImageView checkImage;
    private final LinearLayout rootLayout;
    public final TextView accountNameView;
    public final TextView authenticatorLabel;

    public RestoreContactAccountSelectItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // No observable slots: no object is listened to.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.authenticatorIcon = (ImageView) bindings[1];
        this.checkImage = (ImageView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root has its tag cleared; the four views found by id are left as they are.
        this.rootLayout.setTag(null);
        this.accountNameView = (TextView) bindings[3];
        this.authenticatorLabel = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // A single bit covers invalidate-all because there are no other inputs to track.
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
        // With no expressions, a pass only takes and zeroes the bits, which ends the pending state
        // reported by hasPendingBindings.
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
    public static RestoreContactAccountSelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static RestoreContactAccountSelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil
            .<RestoreContactAccountSelectItemBinding>inflate(inflater, jp.co.milarix.backup.R.layout.item_restore_galapagos_data_select_contact_account, root, attachToRoot, bindingComponent);
    }
    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is handled, so every call returns false and the object is ignored.
        boolean variableSet = false;
        return variableSet;
    }
}
