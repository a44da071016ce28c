/*
 * Base binding for the import guidance layout. It exposes the txtClickHere TextView and holds the
 * bindable activity. Its static inflate and bind factories turn import_line_guidance_activity into
 * a concrete binding through ViewDataBinding. Each overload without a component argument delegates
 * to the one that takes DataBindingUtil.getDefaultComponent().
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity;

public abstract class ImportLineGuidanceActivityBinding extends ViewDataBinding {
    public final android.widget.TextView txtClickHere;
    /**
     * The implementation's setActivity stores this value; getActivity returns it unchanged, and it
     * is null until set.
     */
    @Bindable
    protected ImportLineGuidanceActivity mActivity;

    protected ImportLineGuidanceActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView txtClickHere) {
        super(_bindingComponent, _root, _localFieldCount);
        this.txtClickHere = txtClickHere;
    }
    public abstract void setActivity(ImportLineGuidanceActivity Activity);

    public ImportLineGuidanceActivity getActivity() {
        return mActivity;
    }

    /**
     * Inflates with the default component; attachToRoot decides whether the inflated view is added
     * to root.
     */
    public static ImportLineGuidanceActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ImportLineGuidanceActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ImportLineGuidanceActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.import_line_guidance_activity, root, attachToRoot, bindingComponent);
    }
    /**
     * Without a parent the layout is inflated detached, passing a null root and attachToRoot
     * false.
     */
    public static ImportLineGuidanceActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ImportLineGuidanceActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (ImportLineGuidanceActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.import_line_guidance_activity, null, false, bindingComponent);
    }
    /**
     * Attaches a binding to a view that is already inflated; the cast assumes the view came from
     * import_line_guidance_activity.
     */
    public static ImportLineGuidanceActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ImportLineGuidanceActivityBinding bind(View view, Object bindingComponent) {
        return (ImportLineGuidanceActivityBinding)bind(bindingComponent, view, R.layout.import_line_guidance_activity);
    }
}
