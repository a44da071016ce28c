/*
 * Binds one row of the backup-deletion list. The constructor finds the row's five views by id,
 * passes them to the superclass, and clears the root's tag. The binding accepts one variable, a
 * DeleteBackupDataActivity. executeBindings writes nothing to any view; it only clears the dirty
 * flags, so a binding pass never changes what the row shows.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.DeleteBackupDataActivity;

public class ItemDeleteBackupDataBindingImpl extends ItemDeleteBackupDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to its slot in the array that mapBindings fills. Slot 0 is the root layout,
        // so the ids take slots 1 to 5, and the array size passed below is 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_file_creation_time, 1);
        sViewsWithIds.put(R.id.txt_contents, 2);
        sViewsWithIds.put(R.id.txt_save_location, 3);
        sViewsWithIds.put(R.id.txt_file, 4);
        sViewsWithIds.put(R.id.img_check, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemDeleteBackupDataBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemDeleteBackupDataBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because this binding observes no object. The views are passed
        // in the order the superclass constructor expects, not in slot order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);

        // Marks the binding dirty so that the first pass runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the bit that the flag mapping labels null is set; it stands for a full
                // rebind.
                mDirtyFlags = 0x2L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is accepted. Any other id returns false, which tells the caller the
        // variable does not belong to this layout.
        if (2 == variableId) {
            setActivity((DeleteBackupDataActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable DeleteBackupDataActivity Activity) {
        // Only stores the activity. It sets no dirty flag and requests no rebind.
        this.mActivity = Activity;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears it.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
