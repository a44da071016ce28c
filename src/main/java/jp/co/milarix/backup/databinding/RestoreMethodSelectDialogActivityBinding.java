/*
 * Declares the typed handle for the restore_method_select_dialog_activity layout. It exposes two
 * CheckBoxes, the two LinearLayout rows around them, and one bindable variable for the owning
 * dialog activity. A subclass implements setActivity to store the activity and schedule view
 * updates. The inflate overloads create the layout through ViewDataBinding.inflateInternal, and
 * the bind overloads wrap an existing view from it. Each casts to this type, and the overloads
 * without a component use DataBindingUtil.getDefaultComponent().
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.RestoreMethodSelectDialogActivity;

public abstract class RestoreMethodSelectDialogActivityBinding extends android.databinding.ViewDataBinding {

    /**
     * The only bindable variable; getActivity returns the value last given to setActivity, which
     * may be null.
     */
    @Bindable
    protected RestoreMethodSelectDialogActivity mActivity;
    /**
     * All four view fields are final and set once by the constructor, in the order its parameters
     * list them.
     */
    public final CheckBox chkOriginalDataDelete;
    public final CheckBox chkSyncDataRestore;
    public final LinearLayout rowOriginalDataDelete;
    public final LinearLayout rowSyncDataRestore;

    /**
     * The order of the view parameters is fixed, so a subclass must pass the two checkboxes first
     * and the two rows after, matching the field assignments below.
     */
    protected RestoreMethodSelectDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CheckBox chkOriginalDataDelete
        , CheckBox chkSyncDataRestore
        , LinearLayout rowOriginalDataDelete
        , LinearLayout rowSyncDataRestore) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chkOriginalDataDelete = chkOriginalDataDelete;
        this.chkSyncDataRestore = chkSyncDataRestore;
        this.rowOriginalDataDelete = rowOriginalDataDelete;
        this.rowSyncDataRestore = rowSyncDataRestore;
    }
    public abstract void setActivity(RestoreMethodSelectDialogActivity Activity);
    public RestoreMethodSelectDialogActivity getActivity() {
        return mActivity;
    }
    public static RestoreMethodSelectDialogActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreMethodSelectDialogActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // No parent is given, so the caller must attach the returned root itself.
        return (RestoreMethodSelectDialogActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_method_select_dialog_activity, null, false, bindingComponent);
    }
    public static RestoreMethodSelectDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreMethodSelectDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (RestoreMethodSelectDialogActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_method_select_dialog_activity, root, attachToRoot, bindingComponent);
    }
    public static RestoreMethodSelectDialogActivityBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreMethodSelectDialogActivityBinding bind(View view, Object bindingComponent) {
        return (RestoreMethodSelectDialogActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.restore_method_select_dialog_activity);
    }
}
