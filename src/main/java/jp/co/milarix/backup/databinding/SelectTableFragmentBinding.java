package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;

/**
 * Binding for the select_table_fragment layout. It holds the fragment and table name list
 * variables plus the list and radio views; a subclass supplies the setters.
 */
public abstract class SelectTableFragmentBinding extends ViewDataBinding {
    /** Variables **/
    @Bindable
    protected jp.co.milarix.backup.ui.fragments.SelectTableFragment mFragment;

    @Bindable
    protected java.util.ArrayList<java.lang.String> mTableNameList;

    /** Views **/
    public final android.widget.ListView list;

    public final android.widget.RadioButton radioBackupData;

    public final android.widget.RadioGroup radioGroup;

    public final android.widget.RadioButton radioInternal;

    public final android.widget.RadioButton radioInternalJs3;

    /**
     * The views are passed in already resolved, so the subclass decides which bindings slot each
     * one comes from.
     */
    protected SelectTableFragmentBinding(java.lang.Object bindingComponent, View root,
        int localFieldCount, android.widget.ListView list, android.widget.RadioButton radioBackupData,
        android.widget.RadioGroup radioGroup, android.widget.RadioButton radioInternal,
        android.widget.RadioButton radioInternalJs3) {
        super(bindingComponent, root, localFieldCount);
        this.list = list;
        this.radioBackupData = radioBackupData;
        this.radioGroup = radioGroup;
        this.radioInternal = radioInternal;
        this.radioInternalJs3 = radioInternalJs3;
    }

    /** Variables **/
	public jp.co.milarix.backup.ui.fragments.SelectTableFragment getFragment() {
		return mFragment;
	}

	/**
	 * Implementations must store the value and schedule a rebind; the getter only returns the
	 * field.
	 */
	public abstract void setFragment(jp.co.milarix.backup.ui.fragments.SelectTableFragment Fragment);

	public java.util.ArrayList<java.lang.String> getTableNameList() {
		return mTableNameList;
	}

	/**
	 * A null list is allowed and leaves the list without an adapter in the implementation shown.
	 */
	public abstract void setTableNameList(java.util.ArrayList<java.lang.String> TableNameList);


    /** Binding Methods **/
    public static SelectTableFragmentBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component when none is given.
        return inflate(inflater, root, attachToRoot,
            android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method will take the given {@link LayoutInflater} and inflate this layout
     * {@code attachToRoot} specifies whether the {@link LayoutInflater} should attach to
     * the root or not.  The {@code DataBindingComponent} is used to initialize the binding
     * objects used in the bindings for the layout.
     * This method returns the {@link ViewDataBinding viewDataBinding}.
     */
    @Deprecated
    public static SelectTableFragmentBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, java.lang.Object bindingComponent) {
        return (SelectTableFragmentBinding) ViewDataBinding.inflateInternal(inflater,
            R.layout.select_table_fragment, root, attachToRoot, bindingComponent);
    }

    public static SelectTableFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method will take the given {@link LayoutInflater} and inflate this layout
     * without attaching it to the screen. The {@code DataBindingComponent} is used to
     * initialize the binding objects used in the bindings for the layout.
     * This method returns the {@link ViewDataBinding viewDataBinding}.
     */
    @Deprecated
    public static SelectTableFragmentBinding inflate(LayoutInflater inflater,
        java.lang.Object bindingComponent) {
        // A null parent with attachToRoot false means the root gets no layout params from a
        // parent.
        return (SelectTableFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.select_table_fragment, null, false, bindingComponent);
    }

    public static SelectTableFragmentBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SelectTableFragmentBinding bind(android.view.View view,
        java.lang.Object bindingComponent) {
        // The view must be the root of a select_table_fragment layout for the cast to hold.
        return (SelectTableFragmentBinding) bind(bindingComponent, view, R.layout.select_table_fragment);
    }
}
