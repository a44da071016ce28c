package jp.co.milarix.backup.databinding;

import android.view.View;

/**
 * Ties the auto backup prompt dialog to EncourageAutoBackupDialogActivity.
 */
public class EncourageAutoBackupDialogBinding extends android.databinding.ViewDataBinding  implements android.databinding.b.a.c.a_2 {

    private static final android.databinding.ViewDataBinding.b includes = null;
    /**
     * No extra id map is needed: three slots, root 0, ok 1, cancel 2.
     */
    private static final android.util.SparseIntArray viewIds = null;
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.Button okButton;
    private final android.widget.Button cancelButton;
    // variables
    private jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity activity;
    // listeners
    private final android.view.View.OnClickListener okClickListener;
    private final android.view.View.OnClickListener cancelClickListener;
    // dirty flags
    private long dirtyFlags = -1L;

    public EncourageAutoBackupDialogBinding(android.databinding.e bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 3, includes, viewIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.okButton = (android.widget.Button) bindings[1];
        this.okButton.setTag(null);
        this.cancelButton = (android.widget.Button) bindings[2];
        this.cancelButton.setTag(null);
        a(root);
        // listeners
        okClickListener = new android.databinding.b.a.c(this, 1);
        cancelClickListener = new android.databinding.b.a.c(this, 2);
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized(this) {
            // 0x2 is the full-rebind bit, which attaches both listeners on the first pass.
            dirtyFlags = 0x2L;
        }
        f();
    }

    @Override
    public boolean d() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false; 
    }

    /**
     * c() does not test bit 0x1. The handlers read activity when a click happens.
     */
    public void setActivity(jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        a(2);
        super.f();
    }

    @Override
    protected boolean a(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void c() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // variables
        jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity activity = this.activity;
        if ((dirtyFlags & 0x2L) != 0) {
            this.okButton.setOnClickListener(okClickListener);
            this.cancelButton.setOnClickListener(cancelClickListener);
        }
    }

    @Override
    public final void a(int sourceId, android.view.View view) {
        boolean activityBoolean0 = false;
        boolean activityBoolean1 = false;
        jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity activity = this.activity;

        switch(sourceId) {
            case 1: {
                // While activity is null, the click is ignored.
                activityBoolean0 = (activity) != (null);
                if (activityBoolean0) {
                    activity.onAutoBackupClick();
                }
                break;
            }
            case 2: {
                activityBoolean1 = (activity) != (null);
                if (activityBoolean1) {
                    activity.onCancelClick();
                }
                break;
            }
        }
    }
}
