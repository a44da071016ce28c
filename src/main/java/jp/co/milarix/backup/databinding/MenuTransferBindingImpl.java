/*
 * Concrete binding for menu_transfer that finds its views once and afterwards has nothing to
 * update. The public constructor has mapBindings collect 17 views into an array. The private
 * constructor passes the 16 named views to the superclass and keeps the root ScrollView from slot
 * 0. A single dirty flag is set by invalidateAll, cleared by executeBindings and read by
 * hasPendingBindings, each under a lock on this.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

public class MenuTransferBindingImpl extends MenuTransferBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. For example, backup_history_check_ic goes to
     * slot 1, which the private constructor casts to ImageView and passes as backupHistoryCheckIc.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(jp.co.milarix.backup.R.id.backup_history_check_ic, 1);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_account_name, 2);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_capacity, 3);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_remains, 4);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.layout_plan_info, 5);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_contract_plan, 6);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_expiration_date, 7);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.login_charge_account, 8);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.delete_charge_account, 9);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.reissue_charge_account_password, 10);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.update_charge_account_password, 11);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.setting_easy_backup, 12);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.previous_qr, 13);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.transfer_app, 14);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.delete_easy_backup_file, 15);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.backup_history_check, 16);
    }
    /**
     * All bits start set, so the binding reports pending work until the constructor's
     * invalidateAll replaces the value with 0x1.
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.ScrollView mboundView0;

    public MenuTransferBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private MenuTransferBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[11]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // Marks the root so that a later bind on the same view finds this binding instead of
        // creating another.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock; it schedules executeBindings instead of running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Stores nothing and reports every id as handled.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed objects, so change notifications never schedule a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole update, after which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
