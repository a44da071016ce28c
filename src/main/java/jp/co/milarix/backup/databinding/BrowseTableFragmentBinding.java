/*
 * Gives typed access to three views of the browse_table_fragment layout and to one bindable
 * fragment variable, and provides static factories that either inflate that layout or attach to a
 * view already inflated from it. Callers get an instance through inflate or bind, then call
 * setFragment. The subclass stores the value in mFragment, which getFragment returns. Every
 * factory without a component argument hands DataBindingUtil's default component to its deprecated
 * twin, so both paths reach the same library call with the same layout id.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.fragments.BrowseTableFragment;

public abstract class BrowseTableFragmentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout layColumnName;
    @NonNull
    public final android.widget.ListView list;
    @NonNull
    public final android.widget.TextView txtTableName;
    /**
     * Null until setFragment stores a value; getFragment returns it exactly as stored, null
     * included.
     */
    @Bindable
    protected BrowseTableFragment mFragment;

    /**
     * The view references are final and fixed here, while _localFieldCount goes straight to the
     * library; BrowseTableFragmentBindingImpl passes 0 because it observes no fields.
     */
    protected BrowseTableFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        android.widget.LinearLayout layColumnName,
        android.widget.ListView list,
        android.widget.TextView txtTableName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layColumnName = layColumnName;
        this.list = list;
        this.txtTableName = txtTableName;
    }
    public abstract void setFragment(@Nullable BrowseTableFragment Fragment);
    @Nullable
    public BrowseTableFragment getFragment() {
        return mFragment;
    }

    @NonNull
    public static BrowseTableFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BrowseTableFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<BrowseTableFragmentBinding>inflateInternal(inflater, R.layout.browse_table_fragment, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and without attaching, so the caller must add the returned root view
     * to a container.
     */
    @NonNull
    public static BrowseTableFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BrowseTableFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<BrowseTableFragmentBinding>inflateInternal(inflater, R.layout.browse_table_fragment, null, false, component);
    }
    public static BrowseTableFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BrowseTableFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        return (BrowseTableFragmentBinding)bind(component, view, R.layout.browse_table_fragment);
    }
}
