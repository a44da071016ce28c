/*
 * Binds a login dialog of two text fields and two buttons. The fields are found by id and never
 * written by this binding. The Cancel and OK buttons go through numbered listeners to
 * onCancelClicked and onSyncClicked on whichever activity is set at click time. setActivity sets
 * bit 0x1 and requests a rebind, but executeBindings() acts only on the full-rebind bit 0x2, so
 * the listeners are attached once and never replaced.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.SugarSyncAuthActivity;

public class SugarSyncAuthBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Slots 3 and 4 are found by these ids, and the two EditText fields are stored without
     * clearing their tags.
     */
    private static final android.util.SparseIntArray viewsWithIds = new android.util.SparseIntArray();
    static {
        viewsWithIds.put(R.id.edt_login_id, 3);
        viewsWithIds.put(R.id.edt_password, 4);
    }
    
    public final android.widget.EditText loginIdField;
    public final android.widget.EditText passwordField;
    
    private final android.widget.LinearLayout rootLayout;
    
    private final android.widget.Button cancelButton;
    private final android.widget.Button okButton;
    private SugarSyncAuthActivity activity;
    // 0x1: activity changed, 0x2: everything needs rebinding
    private long dirtyFlags = -1L;
    private final android.view.View.OnClickListener cancelListener;
    private final android.view.View.OnClickListener okListener;
    
    public SugarSyncAuthBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root, slots 1 and 2 are the buttons found by tag, and slots 3 and 4 are
        // the fields found by id; 5 is the array size.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds);
        this.loginIdField = (android.widget.EditText) bindings[3];
        this.passwordField = (android.widget.EditText) bindings[4];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cancelButton = (android.widget.Button) bindings[1];
        this.cancelButton.setTag(null);
        this.okButton = (android.widget.Button) bindings[2];
        this.okButton.setTag(null);
        setRootTag(root);
        // 1 reaches onCancelClicked and 2 reaches onSyncClicked in _internalCallbackOnClick. Keep these numbers
        // matched to the cases.
        this.cancelListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.okListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
            // The flags are assigned, so a pending 0x1 is dropped. Nothing is lost, because
            // executeBindings() tests only 0x2.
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
    public void setActivity(SugarSyncAuthActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 2 is the id that setVariable routes to this setter.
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
        SugarSyncAuthActivity activity = this.activity;
        // Listeners are attached only on a full rebind. A later setActivity takes effect at the
        // next click, because the callback reads the field at that moment.
        if ((dirtyFlags & 0x2L) != 0) {
            
            this.cancelButton.setOnClickListener(this.cancelListener);
            this.okButton.setOnClickListener(this.okListener);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // Case 1 comes from Cancel and case 2 from OK. With no activity set the click is ignored,
        // and so is any other id.
        switch(sourceId) {
            case 1: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                SugarSyncAuthActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.onCancelClicked();
                }
                break;
            }
            case 2: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                SugarSyncAuthActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.onSyncClicked();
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
            setActivity((SugarSyncAuthActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
