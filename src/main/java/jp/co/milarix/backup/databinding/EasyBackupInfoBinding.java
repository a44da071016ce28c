/*
 * Holds the views of the easy backup information screen for callers to read and fill. The
 * constructor finds the root scroll view plus seventeen views by resource id through the static
 * sViewsWithIds table and stores each in a field. It then calls markAllDirty so that one rebind
 * pass is scheduled. Every pass only clears the flags, so all text, icons and click handling are
 * set from outside this class.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

/**
 * Exposes the easy backup account and plan views for the caller to fill. No variable is bound, so
 * executeBindings() only clears the dirty bits, and hasPendingBindings() then reports false until markAllDirty runs again.
 */
public class EasyBackupInfoBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    public final android.widget.TextView backupHistoryCheckText;
    public final android.widget.TextView deleteChargeAccountText;
    public final android.widget.TextView deleteEasyBackupFileText;
    public final android.widget.LinearLayout planInfoLayout;
    public final android.widget.TextView loginChargeAccountText;
    public final android.widget.TextView previousQrText;
    public final android.widget.TextView purchaseEasyBackupText;
    public final android.widget.TextView reissuePasswordText;
    public final android.widget.TextView settingEasyBackupText;
    public final android.widget.TextView transferAppText;
    private final android.widget.ScrollView scrollRoot;
    public final android.widget.TextView accountNameText;
    public final android.widget.TextView capacityText;
    public final android.widget.TextView contractPlanText;
    public final android.widget.TextView expirationDateText;
    public final android.widget.TextView remainsText;
    public final android.widget.ImageView backupHistoryCheckIcon;
    public final android.widget.TextView updatePasswordText;
    /**
     * Every bit is set at first, so hasPendingBindings is true until the first pass. Afterwards
     * only bit 0x1 is ever set.
     */
    private long mDirtyFlags = -1L;
    
    public EasyBackupInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eighteen slots: the root at index 0, plus one per entry in sViewsWithIds. Each cast
        // index must equal the index put in that table. For example, R.id.txt_capacity is put at 3
        // and bindings[3] becomes capacityText. A mismatch would store the wrong view or fail the
        // cast.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.backupHistoryCheckText = ((android.widget.TextView) bindings[17]);
        this.deleteChargeAccountText = ((android.widget.TextView) bindings[9]);
        this.deleteEasyBackupFileText = ((android.widget.TextView) bindings[16]);
        this.planInfoLayout = ((android.widget.LinearLayout) bindings[5]);
        this.loginChargeAccountText = ((android.widget.TextView) bindings[8]);
        this.previousQrText = ((android.widget.TextView) bindings[14]);
        this.purchaseEasyBackupText = ((android.widget.TextView) bindings[12]);
        this.reissuePasswordText = ((android.widget.TextView) bindings[10]);
        this.settingEasyBackupText = ((android.widget.TextView) bindings[13]);
        this.transferAppText = ((android.widget.TextView) bindings[15]);
        this.scrollRoot = ((android.widget.ScrollView) bindings[0]);
        // Only the root has its tag cleared here; the other views are mapped by their resource id.
        this.scrollRoot.setTag(null);
        this.accountNameText = ((android.widget.TextView) bindings[2]);
        this.capacityText = ((android.widget.TextView) bindings[3]);
        this.contractPlanText = ((android.widget.TextView) bindings[6]);
        this.expirationDateText = ((android.widget.TextView) bindings[7]);
        this.remainsText = ((android.widget.TextView) bindings[4]);
        this.backupHistoryCheckIcon = ((android.widget.ImageView) bindings[1]);
        this.updatePasswordText = ((android.widget.TextView) bindings[11]);
        setRootTag(root);
        markAllDirty();
    }
    
    /**
     * Assigns 0x1 and schedules a pass. Its only visible effect is that hasPendingBindings returns
     * true until that pass runs.
     */
    public void markAllDirty() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    
    @Override
    public void invalidateAll() {
        markAllDirty();
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    @Override
    protected void executeBindings() {
        // Reads and resets under the same lock that markAllDirty takes. A concurrent markAllDirty
        // therefore either lands before the reset or leaves 0x1 set for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    static {
        // Maps each resource id to its slot in the constructor's bindings array. Slots 1 to 17 are
        // each used once, and slot 0 is kept for the root.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.backup_history_check_ic, 1);
        sViewsWithIds.put(R.id.txt_account_name, 2);
        sViewsWithIds.put(R.id.txt_capacity, 3);
        sViewsWithIds.put(R.id.txt_remains, 4);
        sViewsWithIds.put(R.id.layout_plan_info, 5);
        sViewsWithIds.put(R.id.txt_contract_plan, 6);
        sViewsWithIds.put(R.id.txt_expiration_date, 7);
        sViewsWithIds.put(R.id.login_charge_account, 8);
        sViewsWithIds.put(R.id.delete_charge_account, 9);
        sViewsWithIds.put(R.id.reissue_charge_account_password, 10);
        sViewsWithIds.put(R.id.update_charge_account_password, 11);
        sViewsWithIds.put(R.id.purchase_easy_backup, 12);
        sViewsWithIds.put(R.id.setting_easy_backup, 13);
        sViewsWithIds.put(R.id.previous_qr, 14);
        sViewsWithIds.put(R.id.transfer_app, 15);
        sViewsWithIds.put(R.id.delete_easy_backup_file, 16);
        sViewsWithIds.put(R.id.backup_history_check, 17);
    }
}
