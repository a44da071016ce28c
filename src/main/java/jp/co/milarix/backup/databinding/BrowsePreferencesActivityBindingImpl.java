/*
 * Concrete binding for the browse-preferences layout that only locates views. The root
 * LinearLayout sits in slot 0 and the two lists in slots 1 and 2. With no variables or
 * expressions, executeBindings only clears the dirty flag.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;

public class BrowsePreferencesActivityBindingImpl extends BrowsePreferencesActivityBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps both list ids to their slots so that mapBindings, given 3 slots, can fill indices 1
        // and 2.
        sViewsWithIds.put(R.id.list_default_shared_preferences, 1);
        sViewsWithIds.put(R.id.list_js3, 2);
    }
    // views
    private final android.widget.LinearLayout mboundView0;

    private long mDirtyFlags = -1L;

    public BrowsePreferencesActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BrowsePreferencesActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0, because nothing in this layout is observed.
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[1]
            , (android.widget.ListView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit. hasPendingBindings reports it until executeBindings clears
                // it.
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
