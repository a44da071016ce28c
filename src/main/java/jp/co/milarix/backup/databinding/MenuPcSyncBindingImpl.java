/*
 * Concrete binding for the PC sync menu. It looks up four text views by id and hands them to the
 * base class, keeping only the root LinearLayout itself. With no variables and no bound
 * expressions, the dirty-flag cycle only marks that a pass is owed: invalidateAll sets bit 0x1,
 * requestRebind schedules a pass, and executeBindings just clears the flags.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;

public class MenuPcSyncBindingImpl extends MenuPcSyncBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The slots are txt_connecting 1, menu_ssid 2, menu_sync_folder 3 and menu_outlook_sync 4.
        // Slot 0 is the root.
        sViewsWithIds.put(R.id.txt_connecting, 1);
        sViewsWithIds.put(R.id.menu_ssid, 2);
        sViewsWithIds.put(R.id.menu_sync_folder, 3);
        sViewsWithIds.put(R.id.menu_outlook_sync, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public MenuPcSyncBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private MenuPcSyncBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports every id as accepted while storing nothing, because this layout declares no
        // variable.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so clearing the flags is the whole pass.
            // hasPendingBindings then returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
