/*
 * Binds a table detail layout to a BrowseTableFragment and forwards item clicks on its column list
 * to that fragment. The constructor creates one item-click callback, which is attached to the list
 * on the full-rebind pass (bit 0x2). setPresenter only stores the fragment and marks bit 0x1,
 * which changes no view. On a click the callback reads the current presenter and, if one is set,
 * passes it the clicked position.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.tables.BrowseTableFragment;

public class TableDetailBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnItemClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViews = new SparseIntArray();

    static {
        // These views sit at slots 2 and 3 by id and are never written here.
        sViews.put(R.id.txt_table_name, 2);
        sViews.put(R.id.lay_column_name, 3);
    }

    public final LinearLayout layoutColumns;
    public final ListView listColumns;
    public final TextView txtTableName;
    private BrowseTableFragment presenter;
    private long dirtyFlags = -1L;
    private final LinearLayout layoutRoot;
    private final AdapterView.OnItemClickListener itemClickListener;

    public TableDetailBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 4, sIncludes, sViews);
        this.layoutColumns = (LinearLayout) bindings[3];
        this.listColumns = (ListView) bindings[1];
        this.listColumns.setTag(null);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.txtTableName = (TextView) bindings[2];
        setRootTag(view);
        // Created once and reused for every attach; _internalCallbackOnItemClick does not check
        // its source id 1.
        this.itemClickListener = new jp.co.milarix.backup.generated.callback.OnItemClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the only bit executeBindings tests.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setPresenter(BrowseTableFragment presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // Bit 0x1 matches no mask, so a new presenter needs no view update; clicks read the
            // field directly.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BrowseTableFragment presenter = this.presenter;
        if ((dirtyFlags & 0x2L) != 0) {
            this.listColumns.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnItemClick(int callbackArg_0, AdapterView callbackArg_1, View callbackArg_2, int callbackArg_3, long callbackArg_4) {
        BrowseTableFragment presenter = this.presenter;
        boolean presenterJavaLangObjectNull = presenter != null;
        if (presenterJavaLangObjectNull) {
            // callbackArg_3 is the position argument of
            // AdapterView.OnItemClickListener.onItemClick; for example, tapping the third row
            // passes 2.
            presenter.showRowDetails((callbackArg_3));
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 27, the presenter, is accepted; any other id returns false.
        if (27 == variableId) {
            setPresenter((BrowseTableFragment) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
