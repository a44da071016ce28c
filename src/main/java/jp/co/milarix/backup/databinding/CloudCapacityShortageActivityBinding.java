/*
 * Gives typed access to the detail container, the details toggle and the web view of the
 * cloud_capacity_shortage_activity layout, plus one bindable activity variable. Instances come
 * from the static inflate or bind factories, and the caller then passes the activity to
 * setActivity. The subclass stores it in mActivity, where getActivity and the click handling read
 * it. Overloads without a component argument forward DataBindingUtil's default component to their
 * deprecated counterparts.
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
import jp.co.milarix.backup.ui.activities.CloudCapacityShortageActivity;

public abstract class CloudCapacityShortageActivityBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout layoutDetail;
    /**
     * Declared as a TextView, yet the subclass attaches a click listener to it, so it behaves as a
     * button.
     */
    @NonNull
    public final android.widget.TextView btnDetails;
    @NonNull
    public final android.webkit.WebView webView;
    /**
     * Null until setActivity runs; getActivity returns whatever was stored, including null.
     */
    @Bindable
    protected CloudCapacityShortageActivity mActivity;

    protected CloudCapacityShortageActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
        android.widget.LinearLayout layoutDetail,
        android.widget.TextView btnDetails,
        android.webkit.WebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutDetail = layoutDetail;
        this.btnDetails = btnDetails;
        this.webView = webView;
    }
    public abstract void setActivity(@Nullable CloudCapacityShortageActivity Activity);
    @Nullable
    public CloudCapacityShortageActivity getActivity() {
        return mActivity;
    }

    /**
     * With attachToRoot true the inflated layout is added to root; with false, root only supplies
     * layout parameters.
     */
    @NonNull
    public static CloudCapacityShortageActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CloudCapacityShortageActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CloudCapacityShortageActivityBinding>inflateInternal(inflater, R.layout.cloud_capacity_shortage_activity, root, attachToRoot, component);
    }
    @NonNull
    public static CloudCapacityShortageActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CloudCapacityShortageActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<CloudCapacityShortageActivityBinding>inflateInternal(inflater, R.layout.cloud_capacity_shortage_activity, null, false, component);
    }
    /**
     * Meant for a view already inflated from this layout, returning its binding rather than
     * inflating anew.
     */
    public static CloudCapacityShortageActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CloudCapacityShortageActivityBinding bind(@NonNull View view, @Nullable Object component) {
        return (CloudCapacityShortageActivityBinding)bind(component, view, R.layout.cloud_capacity_shortage_activity);
    }
}
