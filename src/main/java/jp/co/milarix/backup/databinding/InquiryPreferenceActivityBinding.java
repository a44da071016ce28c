/*
 * Base binding for the inquiry screen layout. It holds the bindable activity and exposes no views.
 * Its static inflate and bind factories create a binding for inquiry_preference_activity through
 * ViewDataBinding. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.preference.InquiryPreferenceActivity;

public abstract class InquiryPreferenceActivityBinding extends ViewDataBinding {
    /**
     * The implementation's setActivity stores this value; it is null until set.
     */
    @Bindable
    protected InquiryPreferenceActivity mActivity;

    protected InquiryPreferenceActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setActivity(InquiryPreferenceActivity Activity);

    public InquiryPreferenceActivity getActivity() {
        return mActivity;
    }

    /**
     * Uses the default component; attachToRoot decides whether the new view joins root.
     */
    public static InquiryPreferenceActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static InquiryPreferenceActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (InquiryPreferenceActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.inquiry_preference_activity, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates detached, with a null root and attachToRoot false.
     */
    public static InquiryPreferenceActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static InquiryPreferenceActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (InquiryPreferenceActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.inquiry_preference_activity, null, false, bindingComponent);
    }
    /**
     * The cast assumes the view was inflated from inquiry_preference_activity.
     */
    public static InquiryPreferenceActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static InquiryPreferenceActivityBinding bind(View view, Object bindingComponent) {
        return (InquiryPreferenceActivityBinding)bind(bindingComponent, view, R.layout.inquiry_preference_activity);
    }
}
