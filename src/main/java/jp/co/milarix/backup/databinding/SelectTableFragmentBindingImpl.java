/*
 * Binds the table selection screen to a SelectTableFragment and a list of table names. The
 * ListView gets an adapter built from the names, and radio group changes and item clicks are
 * forwarded to the fragment. setFragment and setTableNameList set bits in mDirtyFlags and request
 * a rebind. executeBindings takes and clears those bits under the lock and rebuilds only what they
 * touch. The callbacks read mFragment when an event fires and do nothing while it is null.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class SelectTableFragmentBindingImpl extends SelectTableFragmentBinding implements jp.co.milarix.backup.generated.callback.OnCheckedChangeListener1.Listener, jp.co.milarix.backup.generated.callback.OnItemClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Radio buttons that have ids but no expressions go into slots 3 to 5 of the 6-slot
        // bindings array.
        sViewsWithIds.put(R.id.radio_internal, 3);
        sViewsWithIds.put(R.id.radio_internal_js3, 4);
        sViewsWithIds.put(R.id.radio_backup_data, 5);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.widget.RadioGroup.OnCheckedChangeListener mCallback236;
    /**
     * The checked-change listener carries id 1 and the item-click listener id 2; the callbacks
     * here do not look at the id.
     */
    private final android.widget.AdapterView.OnItemClickListener mCallback237;

    public SelectTableFragmentBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SelectTableFragmentBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[2]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioGroup) bindings[1]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[4]
            );
        this.list.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.radioGroup.setTag(null);
        setRootTag(root);
        // listeners
        mCallback236 = new jp.co.milarix.backup.generated.callback.OnCheckedChangeListener1(this, 1);
        mCallback237 = new jp.co.milarix.backup.generated.callback.OnItemClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the full-rebind bit; it replaces the all-ones start value, and both
                // the 0x4 and 0x6 masks in executeBindings match it.
                mDirtyFlags = 0x4L;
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
        // Id 27 sets the fragment and 83 the table name list; any other id is ignored and returns
        // false, and a value that is not an ArrayList throws ClassCastException at the cast.
        if (27 == variableId) {
            setFragment((jp.co.milarix.backup.ui.fragments.SelectTableFragment) variable);
        }
        else if (83 == variableId) {
            setTableNameList((java.util.ArrayList<java.lang.String>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(jp.co.milarix.backup.ui.fragments.SelectTableFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x1 records a fragment change; neither executeBindings mask includes it, because
            // the callbacks read mFragment when they fire.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    @Override
    public void setTableNameList(java.util.ArrayList<java.lang.String> TableNameList) {
        this.mTableNameList = TableNameList;
        synchronized(this) {
            // Bit 0x2 records a list change; it falls inside the 0x6 mask, so the adapter is
            // rebuilt.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(83);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.fragments.SelectTableFragment fragment = mFragment;
        java.util.ArrayList<java.lang.String> tableNameList = mTableNameList;
        boolean tableNameListJavaLangObjectNull = false;
        jp.co.milarix.backup.ui.fragments.SelectTableFragment.TableNameListAdapter tableNameListAdapter = null;

        // Runs when the list changed (0x2) or on a full rebind (0x4); for example setTableNameList
        // alone leaves 0x2, and 0x2 & 0x6 = 0x2, so a new adapter is made.
        if ((dirtyFlags & 0x6L) != 0) {



                // read table_name_list == null
                tableNameListJavaLangObjectNull = (tableNameList) == (null);
            if((dirtyFlags & 0x6L) != 0) {
                if(tableNameListJavaLangObjectNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // no adapter when there is no table name list
                tableNameListAdapter = (tableNameListJavaLangObjectNull) ? (null) : (jp.co.milarix.backup.ui.fragments.SelectTableFragment.TableNameListAdapter.newInstance(getRoot().getContext(), tableNameList));
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Listeners are attached only on a full rebind; the InverseBindingListener is null, so
            // checked changes are not written back into any variable.
            this.list.setOnItemClickListener(mCallback237);
            android.databinding.adapters.RadioGroupBindingAdapter.setListeners(this.radioGroup, mCallback236, (android.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // A null list sets a null adapter and empties the ListView; otherwise each such pass
            // creates a new TableNameListAdapter using the root view's context.
            this.list.setAdapter(tableNameListAdapter);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnCheckedChanged1(int sourceId , android.widget.RadioGroup callbackArg_0, int callbackArg_1) {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;
        // fragment
        jp.co.milarix.backup.ui.fragments.SelectTableFragment fragment = mFragment;



        // fragment != null
        fragmentJavaLangObjectNull = (fragment) != (null);
        // fragment.onCheckedChanged(checkedId)
        if (fragmentJavaLangObjectNull) {
            // callbackArg_1 is the id of the checked radio button and is passed on unchanged.
            fragment.onCheckedChanged(callbackArg_1);
        }
    }
    @Override
    public final void _internalCallbackOnItemClick(int sourceId , android.widget.AdapterView callbackArg_0, android.view.View callbackArg_1, int callbackArg_2, long callbackArg_3) {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;
        // fragment
        jp.co.milarix.backup.ui.fragments.SelectTableFragment fragment = mFragment;



        // fragment != null
        fragmentJavaLangObjectNull = (fragment) != (null);
        // fragment.onItemClick(position)
        if (fragmentJavaLangObjectNull) {
            // callbackArg_2 is the clicked row position; the row view and row id are not passed
            // on.
            fragment.onItemClick(callbackArg_2);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so field changes never mark this binding dirty.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
