/*
 * Binds the main menu screen: a drawer with backup, restore and PC rows, plus an included menu
 * layout that has a binding of its own. setActivity sets bit 0x1. On the next pass,
 * executeBindings() wraps the activity in three reusable listener objects, attaches them to the
 * rows, passes the same activity to the included menu binding and then runs that binding's pass.
 * invalidateAll() and hasPendingBindings() also cover the included binding, so the two stay in
 * step.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;

public class BackupAndRestoreMainMenuActivityBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    static {
        // 9 is the total slot count that is also passed to mapBindings. The include sits inside
        // the view in slot 1, the drawer layout.
        includedLayouts = new ViewDataBinding.IncludedLayouts(9);
        // Slot 6 receives the included menu layout and is cast below to
        // MenuBackupAndRestoreBinding. The index here and the cast there must agree.
        includedLayouts.setIncludes(1, new String[] {"menu_backup_and_restore"}, new int[] {6}, new int[] { jp.co.milarix.backup.R.layout.menu_backup_and_restore});
    }
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        // Slots 7 and 8 are looked up by these ids, and the constructor stores them without
        // clearing their tags, unlike the tagged views.
        viewsWithIds.put(R.id.content, 7);
        viewsWithIds.put(R.id.txt_last_backup_time, 8);
    }
    
    public final android.widget.LinearLayout backupLayout;
    public final android.widget.LinearLayout restoreLayout;
    
    
    public final android.widget.LinearLayout contentLayout;
    public final android.support.v4.widget.DrawerLayout drawerLayout;
    public final android.widget.LinearLayout sideLayout;
    
    private final android.widget.LinearLayout rootLayout;
    
    
    private final jp.co.milarix.backup.databinding.MenuBackupAndRestoreBinding menuBinding;
    private final android.widget.LinearLayout pcLayout;
    public final android.widget.TextView lastBackupTimeText;
    private BackupAndRestoreMainMenuActivity activity;
    /**
     * These three listener objects are created the first time a pass has an activity, and are
     * reused afterwards; only their activity field is replaced.
     */
    private RestoreClickListener restoreClickListener;
    private BackupClickListener backupClickListener;
    private PcClickListener pcClickListener;
    // 0x1: activity changed, 0x2: everything needs rebinding
    private long dirtyFlags = -1L;
    
    public BackupAndRestoreMainMenuActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, includedLayouts, viewsWithIds);
        this.backupLayout = (android.widget.LinearLayout) bindings[3];
        this.backupLayout.setTag(null);
        this.restoreLayout = (android.widget.LinearLayout) bindings[4];
        this.restoreLayout.setTag(null);
        
        this.contentLayout = (android.widget.LinearLayout) bindings[7];
        
        this.drawerLayout = (android.support.v4.widget.DrawerLayout) bindings[1];
        this.drawerLayout.setTag(null);
        this.sideLayout = (android.widget.LinearLayout) bindings[2];
        this.sideLayout.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        
        // setContainedBinding registers the included binding as a child of this one.
        this.menuBinding = (jp.co.milarix.backup.databinding.MenuBackupAndRestoreBinding) bindings[6];
        setContainedBinding(this.menuBinding);
        
        this.pcLayout = (android.widget.LinearLayout) bindings[5];
        this.pcLayout.setTag(null);
        this.lastBackupTimeText = (android.widget.TextView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        // The included menu binding is invalidated too, so a full rebind here redraws it as well.
        menuBinding.invalidateAll();
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts here, even when this binding's own flags are
        // clear.
        if (menuBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    public void setActivity(BackupAndRestoreMainMenuActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BackupClickListener backupContentViewAndroidViewViewOnClickListenerNull = null;
        BackupAndRestoreMainMenuActivity activity = this.activity;
        PcClickListener activityOnClickPcAndroidViewViewOnClickListenerNull = null;
        RestoreClickListener activityOnClickRestoreAndroidViewViewOnClickListenerNull = null;
        
        // With a null activity the three locals stay null, so the next block clears all three
        // click listeners and passes null to the menu binding. Example: after setActivity(null)
        // the flags are 0x1, the rows lose their listeners, and clicks on them do nothing.
        if ((dirtyFlags & 0x3L) != 0 && activity != null) {
            
            if (restoreClickListener == null) {
                restoreClickListener = new RestoreClickListener();
            }
            // setActivity returns the listener itself for a non-null activity, so the same object
            // is reattached with its new target.
            activityOnClickRestoreAndroidViewViewOnClickListenerNull = this.restoreClickListener.setActivity(activity);
            if (backupClickListener == null) {
                backupClickListener = new BackupClickListener();
            }
            backupContentViewAndroidViewViewOnClickListenerNull = this.backupClickListener.setActivity(activity);
            if (pcClickListener == null) {
                pcClickListener = new PcClickListener();
            }
            activityOnClickPcAndroidViewViewOnClickListenerNull = this.pcClickListener.setActivity(activity);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            
            this.backupLayout.setOnClickListener(backupContentViewAndroidViewViewOnClickListenerNull);
            this.restoreLayout.setOnClickListener(activityOnClickRestoreAndroidViewViewOnClickListenerNull);
            this.menuBinding.setActivity(activity);
            this.pcLayout.setOnClickListener(activityOnClickPcAndroidViewViewOnClickListenerNull);
        }
        // This runs on every pass, so the activity pushed into the included binding above is
        // applied in the same pass.
        executeBindingsOn(this.menuBinding);
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    public static class RestoreClickListener implements android.view.View.OnClickListener{
        private BackupAndRestoreMainMenuActivity activity;
        /**
         * Returning null for a null activity lets the caller pass the result straight to
         * setOnClickListener and clear the listener. onClick relies on this, because the listener
         * is attached only while it holds an activity.
         */
        public RestoreClickListener setActivity(BackupAndRestoreMainMenuActivity activity) {
            this.activity = activity;
            return (activity == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.activity.onClickRestore(view);
        }
    }
    public static class BackupClickListener implements android.view.View.OnClickListener{
        private BackupAndRestoreMainMenuActivity activity;
        public BackupClickListener setActivity(BackupAndRestoreMainMenuActivity activity) {
            this.activity = activity;
            return (activity == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.activity.onClickBackup(view);
        }
    }
    public static class PcClickListener implements android.view.View.OnClickListener{
        private BackupAndRestoreMainMenuActivity activity;
        public PcClickListener setActivity(BackupAndRestoreMainMenuActivity activity) {
            this.activity = activity;
            return (activity == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.activity.onClickPc(view);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((BackupAndRestoreMainMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
