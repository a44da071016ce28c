/*
 * Wires the backup-and-restore main menu layout to its activity. The constructor maps the view
 * tree into nine slots, passes six of them to the superclass, keeps the root, the included menu
 * binding and one row as fields, then marks everything dirty. setActivity stores the activity,
 * sets bit 0x1 of mDirtyFlags and asks for a rebind. executeBindings later copies and clears the
 * flags under the lock; when either bit is set it points the backup, restore and PC listeners at
 * the activity and hands the activity to the included menu binding. That included binding is
 * invalidated, checked for pending work, given the lifecycle owner and executed together with this
 * one.
 */
package jp.co.milarix.backup.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;

public class BackupAndRestoreMainMenuActivityBindingImpl extends BackupAndRestoreMainMenuActivityBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // The table covers nine view slots. Slot 1, the drawer, holds one include, the
        // menu_backup_and_restore layout, and that include's binding is placed in slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, 
            new String[] {"menu_backup_and_restore"},
            new int[] {6},
            new int[] {R.layout.menu_backup_and_restore});
        // These views are found by id rather than by binding tag: the content container goes to
        // slot 7 and the last-backup-time text goes to slot 8, and both slots are then passed to
        // the superclass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content, 7);
        sViewsWithIds.put(R.id.txt_last_backup_time, 8);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Binding of the included menu layout. It receives the same activity in executeBindings and
     * must stay in step with this binding's invalidation and execution.
     */
    private final jp.co.milarix.backup.databinding.MenuBackupAndRestoreBinding mboundView1;
    /**
     * Row in slot 5 whose clicks are routed to the activity's onClickPc.
     */
    private final android.widget.LinearLayout mboundView5;
    // variables
    private OnClickListenerImpl mActivityOnClickPcAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mActivityOnClickRestoreAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mActivityOnClickBackupAndroidViewViewOnClickListener;

    public BackupAndRestoreMainMenuActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root and fills a nine-element array indexed by the slot numbers
        // used in the constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private BackupAndRestoreMainMenuActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order must match the superclass constructor: slots 3, 4, 7, 1, 2 and 8 in that
        // order, of which 3, 4, 1 and 2 become btnBackup, btnRestore, drawerLayout and leftDraw.
        // The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.support.v4.widget.DrawerLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[8]
            );
        this.btnBackup.setTag(null);
        this.btnRestore.setTag(null);
        this.drawerLayout.setTag(null);
        this.leftDraw.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (jp.co.milarix.backup.databinding.MenuBackupAndRestoreBinding) bindings[6];
        // Registering the include as a child binding lets the framework track and run it alongside
        // this one.
        setContainedBinding(this.mboundView1);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // Marks the whole layout dirty, so the first pass assigns listeners even if setActivity is
        // never called. With no activity, those listeners are null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones start value with the catch-all bit 0x2. executeBindings
                // tests the mask 0x3, so either this bit or the activity bit refreshes all three
                // listeners.
                mDirtyFlags = 0x2L;
        }
        // The included binding has its own dirty state, so it must be invalidated separately or it
        // would keep stale values.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work still pending in the included menu binding counts as pending for this binding too.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is the activity. Any other id returns false, telling the caller the
        // variable does not belong to this layout. A value of the wrong type fails the cast with
        // ClassCastException.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings uses to read and clear the
            // flags, so it is either seen in the current pass or kept for the next one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields nothing is observed, so every change notification is reported as
        // not handled.
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear in one locked step. A setActivity that arrives while bindings run
            // sets the bit again and triggers a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A single local copy means the whole pass uses one activity even if mActivity changes
        // meanwhile.
        jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity activity = mActivity;
        android.view.View.OnClickListener activityOnClickPcAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener activityOnClickRestoreAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener activityOnClickBackupAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null activity all three locals stay null. The views below then get null
                // listeners, so clicks do nothing, and the menu binding receives null.
                if (activity != null) {
                    // read activity::onClickPc
                    OnClickListenerImpl oldActivityOnClickPcAndroidViewViewOnClickListener = mActivityOnClickPcAndroidViewViewOnClickListener;
                    if (oldActivityOnClickPcAndroidViewViewOnClickListener == null) {
                        oldActivityOnClickPcAndroidViewViewOnClickListener = new OnClickListenerImpl();
                        mActivityOnClickPcAndroidViewViewOnClickListener = oldActivityOnClickPcAndroidViewViewOnClickListener;
                    }
                    // setValue returns the wrapper itself because the activity here is non-null,
                    // so the same object is installed again on later passes.
                    activityOnClickPcAndroidViewViewOnClickListener = oldActivityOnClickPcAndroidViewViewOnClickListener.setValue(activity);
                    // read activity::onClickRestore
                    OnClickListenerImpl1 oldActivityOnClickRestoreAndroidViewViewOnClickListener = mActivityOnClickRestoreAndroidViewViewOnClickListener;
                    if (oldActivityOnClickRestoreAndroidViewViewOnClickListener == null) {
                        oldActivityOnClickRestoreAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                        mActivityOnClickRestoreAndroidViewViewOnClickListener = oldActivityOnClickRestoreAndroidViewViewOnClickListener;
                    }
                    activityOnClickRestoreAndroidViewViewOnClickListener = oldActivityOnClickRestoreAndroidViewViewOnClickListener.setValue(activity);
                    // read activity::onClickBackup
                    OnClickListenerImpl2 oldActivityOnClickBackupAndroidViewViewOnClickListener = mActivityOnClickBackupAndroidViewViewOnClickListener;
                    if (oldActivityOnClickBackupAndroidViewViewOnClickListener == null) {
                        oldActivityOnClickBackupAndroidViewViewOnClickListener = new OnClickListenerImpl2();
                        mActivityOnClickBackupAndroidViewViewOnClickListener = oldActivityOnClickBackupAndroidViewViewOnClickListener;
                    }
                    activityOnClickBackupAndroidViewViewOnClickListener = oldActivityOnClickBackupAndroidViewViewOnClickListener.setValue(activity);
                }
        }
        // Same 0x3 mask as above: an activity change (0x1) and a full invalidation (0x2) both
        // reapply the listeners and the menu binding's activity.
        if ((dirtyFlags & 0x3L) != 0) {

            this.btnBackup.setOnClickListener(activityOnClickBackupAndroidViewViewOnClickListener);
            this.btnRestore.setOnClickListener(activityOnClickRestoreAndroidViewViewOnClickListener);
            this.mboundView1.setActivity(activity);
            this.mboundView5.setOnClickListener(activityOnClickPcAndroidViewViewOnClickListener);
        }
        // Runs the included binding's pending work right after its activity has been set, so the
        // include is updated in the same pass.
        executeBindingsOn(mboundView1);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Activity that receives the PC row's clicks; it is replaced on each bind that has a
         * non-null activity.
         */
        private jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity value;
        /**
         * Returning null for a null activity lets the caller clear the view's listener instead of
         * installing a wrapper with no target.
         */
        public OnClickListenerImpl setValue(jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view on to the activity's onClickPc.
            this.value.onClickPc(arg0); 
        }
    }
    /**
     * Same wrapper pattern as above, but it forwards clicks on btnRestore to the activity's
     * onClickRestore.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity value;
        public OnClickListenerImpl1 setValue(jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickRestore(arg0); 
        }
    }
    /**
     * Same wrapper pattern as above, but it forwards clicks on btnBackup to the activity's
     * onClickBackup.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity value;
        public OnClickListenerImpl2 setValue(jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickBackup(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
