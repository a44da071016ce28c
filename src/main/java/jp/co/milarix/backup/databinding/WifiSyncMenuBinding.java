/*
 * Holds the root layout and four views of the Wi-Fi sync menu for callers to fill. The constructor
 * finds the four views by resource id through sViewsWithIds, then calls markAllDirty so one pass
 * is scheduled. Each pass only resets the flags, so all content and clicks are set from outside
 * this class.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

/**
 * Exposes the Wi-Fi sync menu views for the caller to fill. No variable is bound, so executeBindings() only
 * clears the dirty flags.
 */
public class WifiSyncMenuBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    public final android.widget.TextView outlookSyncText;
    public final android.widget.TextView ssidText;
    public final android.widget.TextView syncFolderText;
    public final android.widget.TextView connectingText;
    private final android.widget.LinearLayout rootLayout;
    /**
     * All bits are set at first, so a pass is pending until the first executeBindings.
     */
    private long mDirtyFlags = -1;
    
    public WifiSyncMenuBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: root at 0, then connecting, SSID, sync folder and Outlook sync views at 1 to
        // 4, as put in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.outlookSyncText = ((android.widget.TextView) bindings[4]);
        this.ssidText = ((android.widget.TextView) bindings[2]);
        this.syncFolderText = ((android.widget.TextView) bindings[3]);
        this.connectingText = ((android.widget.TextView) bindings[1]);
        this.rootLayout = ((android.widget.LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        markAllDirty();
    }
    
    /**
     * Assigns 0x1 and schedules a pass; its only visible effect is on hasPendingBindings.
     */
    public void markAllDirty() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
    }
    static {
        // Maps each resource id to a slot index; the casts in the constructor rely on these exact
        // indexes.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_connecting, 1);
        sViewsWithIds.put(R.id.menu_ssid, 2);
        sViewsWithIds.put(R.id.menu_sync_folder, 3);
        sViewsWithIds.put(R.id.menu_outlook_sync, 4);
    }
}
