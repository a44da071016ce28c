package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.milarix.backup.ui.activities.RestoreApplicationResultActivity;

/**
 * Clicks come back through a(int, View) with the id given to each callback; this layout uses only
 * id 1.
 */
public class RestoreApplicationResultBinding extends ViewDataBinding implements android.databinding.b.a.c.a_2 {
    private static final ViewDataBinding.b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final Button button;
    private RestoreApplicationResultActivity activity;
    /**
     * Starts with every bit set, and the constructor narrows it to 2. Bit 1 marks a new activity
     * and bit 2 a full rebind.
     */
    private long dirtyFlags = -1;
    private final View.OnClickListener callback1;
    private final LinearLayout rootLayout;

    public RestoreApplicationResultBinding(android.databinding.e bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = ViewDataBinding.a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.button = (Button) bindings[1];
        this.button.setTag(null);
        a(root);
        this.callback1 = new android.databinding.b.a.c(this, 1);
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        f();
    }

    @Override
    public boolean d() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setActivity(RestoreApplicationResultActivity activity) {
        this.activity = activity;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        a(2);
        super.f();
    }

    @Override
    protected void c() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        RestoreApplicationResultActivity activity = this.activity;
        // Only a full rebind attaches the listener. The click reads the activity when it happens,
        // so setActivity never needs to reattach it.
        if ((2 & dirtyFlags) != 0) {
            this.button.setOnClickListener(this.callback1);
        }
    }

    @Override
    public final void a(int sourceId, View callbackArg_0) {
        RestoreApplicationResultActivity activity = this.activity;
        // A click before setActivity, or after the activity is set to null, does nothing.
        if ((activity != null ? 1 : 0) != 0) {
            activity.onDoneClicked();
        }
    }

    @Override
    protected boolean a(int localFieldId, Object object, int fieldId) {
        // The constructor declares no observed fields, so no change is ever reported.
        return false;
    }
}
