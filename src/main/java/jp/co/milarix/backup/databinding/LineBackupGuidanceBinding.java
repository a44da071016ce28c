/*
 * Drives the two buttons of a guidance screen. The constructor maps the root, a left and a right
 * button, and a text found by resource id. It creates listeners with ids 1 and 2, then calls
 * invalidateAll so that executeBindings attaches them to the left and right buttons. Clicks return
 * through _internalCallbackOnClick: id 1 calls openLineApp and id 2 calls finishWithSuccess on the
 * activity stored by setActivity or setVariable with id 2. With no activity stored, a click does
 * nothing.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity;

public class LineBackupGuidanceBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    private final android.widget.LinearLayout rootLayout;
    /**
     * Null until setActivity runs, and read again on every click.
     */
    private LineBackupGuidanceActivity mActivity;
    public final android.widget.TextView clickHereText;
    private final android.widget.Button leftButton;
    private final android.widget.Button rightButton;
    private final android.view.View.OnClickListener firstClickListener;
    private final android.view.View.OnClickListener secondClickListener;
    /**
     * Starts with all bits set, so a pass is pending before invalidateAll narrows the flags to
     * 0x2.
     */
    private long mDirtyFlags = -1;
    
    public LineBackupGuidanceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: root at 0, left button at 1, right button at 2, and the text at 3, which
        // sViewsWithIds maps by resource id.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = ((android.widget.LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.leftButton = ((android.widget.Button) bindings[1]);
        this.leftButton.setTag(null);
        this.rightButton = ((android.widget.Button) bindings[2]);
        this.rightButton.setTag(null);
        // Found by resource id, so unlike the buttons its tag is not cleared. Callers fill it
        // through this public field.
        this.clickHereText = ((android.widget.TextView) bindings[3]);
        setRootTag(root);
        this.firstClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.secondClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Runs last, since the pass it schedules attaches the two listener fields assigned just
        // above.
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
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
    
    /**
     * Sets only 0x1, which executeBindings() never tests. The listeners look up mActivity at click time, so a
     * new activity takes effect without reattaching them.
     */
    public void setActivity(LineBackupGuidanceActivity activity) {
        this.mActivity = activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity activity = mActivity;
        // Only a full invalidation (0x2) attaches the listeners. A pass started by setActivity
        // alone (0x1) skips this block.
        if (((dirtyFlags & 0x2L) != 0)) {
            this.leftButton.setOnClickListener(firstClickListener);
            this.rightButton.setOnClickListener(secondClickListener);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int fieldId, View callbackArg_0) {
        switch(fieldId) {
            case 1: {
                jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.openLineApp();
                }
                break;
            }
            case 2: {
                jp.co.milarix.backup.ui.activities.easy.LineBackupGuidanceActivity mActivity = this.mActivity;
                if (mActivity != null) {
                    mActivity.finishWithSuccess();
                }
                break;
            }
        }
    }
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_click_here, 3);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((LineBackupGuidanceActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
