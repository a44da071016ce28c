/*
 * Exposes the views of the menu_transfer layout as typed, final fields and offers static factories
 * that either inflate that layout or attach to a view tree already inflated from it. Overloads
 * without a component argument forward to the ones that take DataBindingUtil's default component,
 * which then pass the layout id to ViewDataBinding.inflateInternal or bind. The concrete subclass
 * hands each located view to the protected constructor, so every field is assigned exactly once.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class MenuTransferBinding extends ViewDataBinding {
    /**
     * Each view reference is set once by the constructor and cannot be reassigned, so callers can
     * use the views directly without findViewById lookups.
     */
    public final TextView backupHistoryCheck;
    public final ImageView backupHistoryCheckIc;
    public final TextView deleteChargeAccount;
    public final TextView deleteEasyBackupFile;
    public final LinearLayout layoutPlanInfo;
    public final TextView loginChargeAccount;
    public final TextView previousQr;
    public final TextView reissueChargeAccountPassword;
    public final TextView settingEasyBackup;
    public final TextView transferApp;
    public final TextView txtAccountName;
    public final TextView txtCapacity;
    public final TextView txtContractPlan;
    public final TextView txtExpirationDate;
    public final TextView txtRemains;
    public final TextView updateChargeAccountPassword;
    /**
     * The subclass must pass views in this exact parameter order. Most of them are TextViews, so a
     * swapped argument would still compile and would attach a field to the wrong view.
     * _localFieldCount goes to ViewDataBinding as the number of observed objects.
     */
    protected MenuTransferBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView backupHistoryCheck, ImageView backupHistoryCheckIc, TextView deleteChargeAccount, TextView deleteEasyBackupFile, LinearLayout layoutPlanInfo, TextView loginChargeAccount, TextView previousQr, TextView reissueChargeAccountPassword, TextView settingEasyBackup, TextView transferApp, TextView txtAccountName, TextView txtCapacity, TextView txtContractPlan, TextView txtExpirationDate, TextView txtRemains, TextView updateChargeAccountPassword) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backupHistoryCheck = backupHistoryCheck;
        this.backupHistoryCheckIc = backupHistoryCheckIc;
        this.deleteChargeAccount = deleteChargeAccount;
        this.deleteEasyBackupFile = deleteEasyBackupFile;
        this.layoutPlanInfo = layoutPlanInfo;
        this.loginChargeAccount = loginChargeAccount;
        this.previousQr = previousQr;
        this.reissueChargeAccountPassword = reissueChargeAccountPassword;
        this.settingEasyBackup = settingEasyBackup;
        this.transferApp = transferApp;
        this.txtAccountName = txtAccountName;
        this.txtCapacity = txtCapacity;
        this.txtContractPlan = txtContractPlan;
        this.txtExpirationDate = txtExpirationDate;
        this.txtRemains = txtRemains;
        this.updateChargeAccountPassword = updateChargeAccountPassword;
    }
    /**
     * attachToRoot follows LayoutInflater rules: true adds the inflated tree to root, and false
     * uses root only for layout parameters.
     */
    public static MenuTransferBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MenuTransferBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, java.lang.Object component) {
        return android.databinding.ViewDataBinding.<MenuTransferBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.menu_transfer, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and without attaching, so the returned root carries no layout
     * parameters from a parent.
     */
    public static MenuTransferBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MenuTransferBinding inflate(android.view.LayoutInflater inflater, java.lang.Object component) {
        return android.databinding.ViewDataBinding.<MenuTransferBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.menu_transfer, null, false, component);
    }
    public static MenuTransferBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MenuTransferBinding bind(android.view.View view, java.lang.Object component) {
        // The cast holds because the layout id given here selects this binding type.
        return (MenuTransferBinding)bind(component, view, jp.co.milarix.backup.R.layout.menu_transfer);
    }
}
