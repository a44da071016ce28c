/*
 * Base binding for the browse-preferences layout. It exposes the layout's two ListViews as public
 * final fields and provides static inflate and bind factories for
 * R.layout.browse_preferences_activity. It declares no variables, so a holder uses it only to
 * reach the views.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;

public abstract class BrowsePreferencesActivityBinding extends ViewDataBinding {

// views
    public final android.widget.ListView listDefaultSharedPreferences;
    public final android.widget.ListView listJs3;

    /**
     * Both lists are assigned once here and never replaced.
     */
    protected BrowsePreferencesActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ListView listDefaultSharedPreferences
        , android.widget.ListView listJs3
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listDefaultSharedPreferences = listDefaultSharedPreferences;
        this.listJs3 = listJs3;
    }

    /**
     * Delegates with DataBindingUtil's default component.
     */
    public static BrowsePreferencesActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BrowsePreferencesActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object component) {
        return (BrowsePreferencesActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.browse_preferences_activity, root, attachToRoot, component);
    }
    public static BrowsePreferencesActivityBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BrowsePreferencesActivityBinding inflate(android.view.LayoutInflater inflater, Object component) {
        // Not attached to any parent, so the caller must place the returned root view.
        return (BrowsePreferencesActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.browse_preferences_activity, null, false, component);
    }
    public static BrowsePreferencesActivityBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BrowsePreferencesActivityBinding bind(View view, Object component) {
        return (BrowsePreferencesActivityBinding)bind(component, view, R.layout.browse_preferences_activity);
    }
}
