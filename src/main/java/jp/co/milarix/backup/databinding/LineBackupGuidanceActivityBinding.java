/*
 * Binds the line_backup_guidance_activity layout to a LineBackupGuidanceActivity. It exposes the
 * txtClickHere view from that layout and holds the activity as a bindable variable. Every static
 * inflate and bind overload ends in ViewDataBinding's inflateInternal or bind with that one layout
 * resource and casts the result to this type. The overloads that take no component pass
 * DataBindingUtil's default component. The concrete subclass implements setActivity and forwards
 * button clicks to the stored activity.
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
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity;

public abstract class LineBackupGuidanceActivityBinding extends ViewDataBinding {
    @NonNull
    public final TextView txtClickHere;

    /**
     * Marked Bindable so observers can be told through notifyPropertyChanged when the subclass
     * replaces it. It stays null until setActivity is called.
     */
    @Bindable
    protected LineBackupGuidanceActivity mActivity;

    protected LineBackupGuidanceActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView txtClickHere
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.txtClickHere = txtClickHere;
    }
    /**
     * The implementation stores the activity and schedules a rebind. Passing null leaves the
     * button listeners attached but makes each click do nothing.
     */
    public abstract void setActivity(@Nullable LineBackupGuidanceActivity activity);

    @Nullable
    public LineBackupGuidanceActivity getActivity() {
        return mActivity;
    }

    @NonNull
    public static LineBackupGuidanceActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LineBackupGuidanceActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only because inflateInternal chooses the binding class by layout id, so
        // the resource named here must stay line_backup_guidance_activity.
        return (LineBackupGuidanceActivityBinding)inflateInternal(inflater, R.layout.line_backup_guidance_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LineBackupGuidanceActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LineBackupGuidanceActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent with attach set to false gives a detached root, so no parent layout params
        // are applied.
        return (LineBackupGuidanceActivityBinding)inflateInternal(inflater, R.layout.line_backup_guidance_activity, null, false, bindingComponent);
    }
    @NonNull
    public static LineBackupGuidanceActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LineBackupGuidanceActivityBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps a view already inflated from this layout instead of inflating a new one. The cast
        // holds only for such a view.
        return (LineBackupGuidanceActivityBinding)bind(bindingComponent, view, R.layout.line_backup_guidance_activity);
    }
}
