/*
 * Holds references to a web view and a loading overlay inside a frame container, with no variables
 * to bind. The web view and loading layout are found by resource id, so only the root container is
 * a tagged binding view. executeBindings just clears the dirty flags without touching any view.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import jp.co.milarix.backup.R;

public class WebContentBinding extends ViewDataBinding {
    public final FrameLayout loadingLayout;
    public final WebView webView;
    private final FrameLayout webContainer;
    private long mDirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.web, 1);
        sViewsWithIds.put(R.id.loading, 2);
    }

    public WebContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 is the tagged container, and 1 and 2 are the id-mapped web view and
        // loading layout.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.loadingLayout = ((FrameLayout) bindings[2]);
        this.webContainer = ((FrameLayout) bindings[0]);
        this.webContainer.setTag(null);
        this.webView = ((WebView) bindings[1]);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // A single bit, since there is nothing to track beyond a full invalidate.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // There are no variables, so every id is rejected.
        boolean variableSet = false;
        return variableSet;
    }
}
