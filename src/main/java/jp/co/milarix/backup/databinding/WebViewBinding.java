/*
 * Binds a layout that holds a WebView and a loading frame and has no variables or bound
 * expressions. The constructor finds the root by binding tag and finds the web view and the
 * loading frame by id. The web view and loading frame are public fields, while the root container
 * stays private. Binding passes only clear the dirty bits, so the visible views are driven only
 * through those two public fields.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import jp.co.milarix.backup.R;

public class WebViewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    
    static {
        viewsWithIds = new SparseIntArray();
        // The web view is at index 1 and the loading frame at index 2; index 0 is the root, found
        // by its tag.
        viewsWithIds.put(R.id.web, 1);
        viewsWithIds.put(R.id.loading, 2);
    }
    
    public final FrameLayout loadingView;
    private final FrameLayout container;
    /**
     * Starts at -1 and is narrowed to 1 by invalidateAll, so hasPendingBindings stays true until
     * the first pass.
     */
    private long dirtyFlags = -1L;
    public final WebView web;
    
    public WebViewBinding(final DataBindingComponent bindingComponent, final View __root) {
        super(bindingComponent, __root, 0);
        final Object[] bindings = mapBindings(bindingComponent, __root, 3, WebViewBinding.includes, WebViewBinding.viewsWithIds);
        this.loadingView = (FrameLayout)bindings[2];
        this.container = (FrameLayout)bindings[0];
        this.container.setTag((Object)null);
        this.web = (WebView)bindings[1];
        this.setRootTag(__root);
        this.invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }
    
    @Override
    protected void executeBindings() {
        // Only clears the bits; nothing is bound, so no view is touched.
        synchronized (this) {
            final long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object obj, final int fieldId) {
        // No observable fields are registered, so no field change ever needs a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables, so every id is refused.
        boolean variableSet = false;
        return variableSet;
    }
}
