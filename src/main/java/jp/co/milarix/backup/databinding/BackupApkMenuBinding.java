/*
 * Binds a backup screen with a clickable content area, an action button and a text view found by
 * id. Both click listeners are attached on the first full rebind. Each click reads the current
 * activity and calls openAppSelection or startBackup, and the click is ignored while no activity
 * is set. setActivity only records the activity and sets bit 0x1, which executeBindings() does not
 * test, so changing the activity never touches the views.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupApkMenuActivity;

public class BackupApkMenuBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Slot 3 is found by this id. The constructor stores it without clearing its tag, and nothing
     * in this binding writes to it.
     */
    private static final android.util.SparseIntArray viewsWithIds = new android.util.SparseIntArray();
    static {
        viewsWithIds.put(R.id.txt_item_names, 3);
    }
    
    private final android.widget.LinearLayout rootLayout;
    
    private final android.widget.RelativeLayout contentLayout;
    private final android.widget.Button actionButton;
    public final android.widget.TextView itemNamesText;
    private BackupApkMenuActivity activity;
    // 0x1: activity changed, 0x2: everything needs rebinding
    private long dirtyFlags = -1L;
    private final android.view.View.OnClickListener actionListener;
    private final android.view.View.OnClickListener layoutListener;
    
    public BackupApkMenuBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (android.widget.RelativeLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.actionButton = (android.widget.Button) bindings[2];
        this.actionButton.setTag(null);
        this.itemNamesText = (android.widget.TextView) bindings[3];
        setRootTag(root);
        // 2 reaches startBackup and 1 reaches openAppSelection in _internalCallbackOnClick(int, View). The numbers, not
        // the field names, pick the action.
        this.actionListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.layoutListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
            // The flags are assigned, not ORed, so a pending 0x1 is dropped. Nothing is lost,
            // because executeBindings() tests only 0x2.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public void setActivity(BackupApkMenuActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 2 is the same id that setVariable routes to this setter.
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
        BackupApkMenuActivity activity = this.activity;
        // Only a full rebind attaches the listeners. After setActivity the flags are 0x1 and this
        // pass changes nothing, yet clicks still reach the new activity because the callback reads
        // this.activity.
        if ((dirtyFlags & 0x2L) != 0) {
            
            this.contentLayout.setOnClickListener(this.layoutListener);
            this.actionButton.setOnClickListener(this.actionListener);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // Case 1 comes from the content layout and case 2 from the action button. An unknown id is
        // ignored, and so is any click made while no activity is set.
        switch(sourceId) {
            case 1: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                BackupApkMenuActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.openAppSelection();
                }
                break;
            }
            case 2: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                BackupApkMenuActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.startBackup();
                }
                break;
            }
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so false reports no change.
        return false;
    }
    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((BackupApkMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
