/*
 * Declares the typed binding for the consent preference layout,
 * R.layout.consent_preference_activity. It exposes the check box chkApply and keeps the bindable
 * activity reference. The static factories inflate or bind through ViewDataBinding with that
 * layout id, using the default DataBindingComponent unless one is supplied. The subclass passes
 * the mapped check box into the constructor and implements setActivity.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.preference.ConsentPreferenceActivity;

public abstract class ConsentPreferenceActivityBinding extends ViewDataBinding {
    /**
     * Public and final: it is assigned once in the constructor, so callers read or change the
     * check box through this reference for the binding's lifetime.
     */
    public final CheckBox chkApply;
    @Bindable
    protected ConsentPreferenceActivity mActivity;

    protected ConsentPreferenceActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CheckBox chkApply) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chkApply = chkApply;
    }
    public abstract void setActivity(ConsentPreferenceActivity activity);
    public ConsentPreferenceActivity getActivity() {
        return mActivity;
    }
    /**
     * Uses the default component. The view joins root only when attachToRoot is true.
     */
    public static ConsentPreferenceActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConsentPreferenceActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ConsentPreferenceActivityBinding)inflateInternal(inflater, R.layout.consent_preference_activity, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates without a parent, so container layout parameters are not applied.
     */
    public static ConsentPreferenceActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConsentPreferenceActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (ConsentPreferenceActivityBinding)inflateInternal(inflater, R.layout.consent_preference_activity, null, false, bindingComponent);
    }
    /**
     * Binds a view already inflated from this layout; the layout id picks the binding class to
     * construct.
     */
    public static ConsentPreferenceActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConsentPreferenceActivityBinding bind(View view, Object bindingComponent) {
        return (ConsentPreferenceActivityBinding)bind(bindingComponent, view, R.layout.consent_preference_activity);
    }
}
