/*
 * Concrete binding for browse_table_fragment. The constructor collects four views from the
 * inflated layout, creates a list item callback and marks everything dirty, after which
 * executeBindings attaches that callback to the list. A click travels from the list through the
 * callback with source id 1 into _internalCallbackOnItemClick, which passes only the item position
 * to the fragment's onItemClick. Bit 0x1 of mDirtyFlags records a fragment change and bit 0x2 the
 * full rebind, and only 0x2 leads to a view update.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.fragments.BrowseTableFragment;

public class BrowseTableFragmentBindingImpl extends BrowseTableFragmentBinding implements jp.co.milarix.backup.generated.callback.OnItemClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 2 and 3 are found by id, while slots 0 and 1, the root and the list, come from
        // binding tags, which is why only those two get their tags cleared below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_table_name, 2);
        sViewsWithIds.put(R.id.lay_column_name, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.widget.AdapterView.OnItemClickListener mCallback46;

    public BrowseTableFragmentBindingImpl(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BrowseTableFragmentBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ListView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.list.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Associates the root with this binding so the library can hand back this instance for
        // that view later.
        setRootTag(root);
        // listeners
        mCallback46 = new jp.co.milarix.backup.generated.callback.OnItemClickListener(this, 1);
        // Replaces the all-ones initial flags with 0x2, so the first pass installs the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (27 == variableId) {
            setFragment((BrowseTableFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable BrowseTableFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers learn of the change, but no view is rebound: the callback reads mFragment at
        // click time, so a new fragment takes effect on the next click.
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and resetting under the lock means a setter running during this pass sets
        // fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.fragments.BrowseTableFragment fragment = mFragment;
        if ((dirtyFlags & 0x2L) != 0) {
            this.list.setOnItemClickListener(mCallback46);
        }
    }
    @Override
    public final void _internalCallbackOnItemClick(int sourceId , android.widget.AdapterView callbackArg_0, android.view.View callbackArg_1, int callbackArg_2, long callbackArg_3) {
        // callbackArg_2 is the clicked position; when no fragment is set, the click is dropped
        // silently.
        jp.co.milarix.backup.ui.fragments.BrowseTableFragment fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {
            fragment.onItemClick(callbackArg_2);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): null
    flag mapping end*/
}
