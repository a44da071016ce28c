/*
 * Base binding for notice_purchase_information that exposes the layout's WebView and holds the
 * bound activity. It also supplies static factories that inflate that layout or attach to an
 * existing view tree from it. The subclass's setActivity writes mActivity and getActivity reads it
 * back. Factories without a component argument forward to DataBindingUtil's default component.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.webkit.WebView;

import jp.co.milarix.backup.ui.activities.NoticePurchaseInformationActivity;

public abstract class NoticePurchaseInformationBinding extends ViewDataBinding {
    /**
     * Written through setActivity so the change is flagged and a rebind is scheduled; assigning
     * the field directly skips both.
     */
    @Bindable
    protected NoticePurchaseInformationActivity mActivity;

    public final WebView webNotice;

    protected NoticePurchaseInformationBinding(Object _bindingComponent, View _root, int _localFieldCount, WebView webNotice) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webNotice = webNotice;
    }
    /**
     * May be given null; clicks are then ignored rather than forwarded.
     */
    public abstract void setActivity(NoticePurchaseInformationActivity activity);
    public NoticePurchaseInformationActivity getActivity() {
        return mActivity;
    }
    public static NoticePurchaseInformationBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static NoticePurchaseInformationBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, java.lang.Object component) {
        return android.databinding.ViewDataBinding.<NoticePurchaseInformationBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.notice_purchase_information, root, attachToRoot, component);
    }
    public static NoticePurchaseInformationBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static NoticePurchaseInformationBinding inflate(android.view.LayoutInflater inflater, java.lang.Object component) {
        // A null parent with attachToRoot false returns the inflated root detached.
        return android.databinding.ViewDataBinding.<NoticePurchaseInformationBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.notice_purchase_information, null, false, component);
    }
    public static NoticePurchaseInformationBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static NoticePurchaseInformationBinding bind(android.view.View view, java.lang.Object component) {
        // The cast holds because the layout id passed here selects this binding type.
        return (NoticePurchaseInformationBinding)bind(component, view, jp.co.milarix.backup.R.layout.notice_purchase_information);
    }
}
