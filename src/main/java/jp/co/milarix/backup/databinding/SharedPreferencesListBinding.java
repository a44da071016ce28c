/*
 * Holds the root layout and two list views of a shared-preferences list layout, with no variables
 * and no binding expressions. mapBindings places the lists by id at slots 1 and 2. invalidateAll
 * marks one bit, and executeBindings only clears it, so this binding never changes a view.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.milarix.backup.R;

public class SharedPreferencesListBinding extends ViewDataBinding  {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViews = new SparseIntArray();

    static {
        sViews.put(R.id.list_default_shared_preferences, 1);
        sViews.put(R.id.list_js3, 2);
    }

    public final ListView listSharedPrefs;
    public final ListView listJs3;
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;

    public SharedPreferencesListBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 3, sIncludes, sViews);
        this.listSharedPrefs = (ListView) bindings[1];
        this.listJs3 = (ListView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x1 exists; it keeps hasPendingBindings true until the first pass runs.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Clearing the bits is the whole pass, since no view is bound.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable is declared, so every id is rejected.
        boolean variableSet = false;
        return variableSet;
    }
}
