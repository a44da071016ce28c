/*
 * Binds the restore source screen: a radio group whose checked id goes to a SelectTableFragment
 * handler, and a list of names shown through the fragment's TableNameAdapter whose item clicks
 * report their position to the same handler. setHandler() and setItems() store their values and
 * set bits 0x1 and 0x2. executeBindings() rebuilds the adapter when the items changed or a full
 * rebind (0x4) is pending, and attaches both listeners only on a full rebind. The callbacks read
 * the handler when the event arrives and drop events while it is null.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.tables.SelectTableFragment;

public class RestoreSourceSelectBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnCheckedChangeListener1.Listener, jp.co.milarix.backup.generated.callback.OnItemClickListener.Listener {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Slots 3 to 5 are the three radio buttons, found by id; executeBindings() writes nothing to
   * them, and their selection reaches the handler through the group's listener.
   */
  private static final SparseIntArray sViewsWithIds;
  public final ListView listView;
  public final RadioButton radioBackupData;
  public final RadioGroup radioGroup;
  public final RadioButton radioInternal;
  public final RadioButton radioInternalJs3;
  private SelectTableFragment handler;
  private ArrayList<String> items;
  /**
   * Bits: 0x1 handler, 0x2 items, 0x4 full rebind; 0x8 and 0x10 are only set inside
   * executeBindings().
   */
  private long dirtyFlags;
  private final RadioGroup.OnCheckedChangeListener checkedChangeListener;
  private final AdapterView.OnItemClickListener itemClickListener;
  private final LinearLayout rootLayout;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    RestoreSourceSelectBinding.sViewsWithIds.put(R.id.radio_internal, 3);
    RestoreSourceSelectBinding.sViewsWithIds.put(R.id.radio_internal_js3, 4);
    RestoreSourceSelectBinding.sViewsWithIds.put(R.id.radio_backup_data, 5);
  }

  public RestoreSourceSelectBinding(final android.databinding.DataBindingComponent bindingComponent, final View root) {
    super(bindingComponent, root, 0);
    this.dirtyFlags = -1;
    // Six slots, indices 0 to 5.
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, RestoreSourceSelectBinding.sIncludes, RestoreSourceSelectBinding.sViewsWithIds);
    this.listView = (ListView) bindings[2];
    this.listView.setTag((Object) null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag((Object) null);
    this.radioBackupData = (RadioButton) bindings[5];
    this.radioGroup = (RadioGroup) bindings[1];
    this.radioGroup.setTag((Object) null);
    this.radioInternal = (RadioButton) bindings[3];
    this.radioInternalJs3 = (RadioButton) bindings[4];
    this.setRootTag(root);
    // The two wrappers take this as their listener with ids 1 and 2; the callbacks below ignore
    // the id because each listener type has only one source.
    this.checkedChangeListener = new jp.co.milarix.backup.generated.callback.OnCheckedChangeListener1(this, 1);
    this.itemClickListener = new jp.co.milarix.backup.generated.callback.OnItemClickListener(this, 2);
    this.invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
      // 0x4 attaches both listeners and, because it is in mask 0x6, also sets an adapter from
      // whatever items are stored.
      this.dirtyFlags = 4;
    }
    this.requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  protected boolean onFieldChange(final int fieldIndex, final Object variable, final int fieldId) {
    return false;
  }

  /**
   * Bit 0x1 is not checked in executeBindings(). The callbacks read this.handler when an event arrives.
   */
  public void setHandler(final SelectTableFragment aHandler) {
    this.handler = aHandler;
    synchronized (this) {
      this.dirtyFlags |= 0x1;
    }
    // 27 is the id setVariable() matches for the handler.
    this.notifyPropertyChanged(27);
    super.requestRebind();
  }

  /**
   * Bit 0x2 makes executeBindings() rebuild the adapter. A null list leaves the list view without an adapter.
   */
  public void setItems(final ArrayList<String> aItems) {
    this.items = aItems;
    synchronized (this) {
      this.dirtyFlags |= 0x2;
    }
    // 83 is the id setVariable() matches for the item list.
    this.notifyPropertyChanged(83);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    final SelectTableFragment handler = this.handler;
    final ArrayList<String> items = this.items;
    SelectTableFragment.TableNameAdapter adapter2;
    // Mask 0x6 means items changed or full rebind. Example: setItems(names) leaves 0x2, so a new
    // adapter for names is set; setItems(null) leads to setAdapter(null) and an empty list view.
    if ((dirtyFlags & 0x6) != 0x0) {
      boolean variableIsNull = items == null;
      // Bit 0x10 marks a missing item list, bit 0x8 a present one.
      if ((dirtyFlags & 0x6) != 0x0) {
        if (variableIsNull) {
          dirtyFlags |= 16;
        }
        else {
          dirtyFlags |= 8;
        }
      }
      SelectTableFragment.TableNameAdapter adapter;
      if ((dirtyFlags & 0x8) != 0x0) {
        adapter = SelectTableFragment.TableNameAdapter.create(this.getRoot().getContext(), items);
      }
      else {
        adapter = null;
      }
      // A null list forces value to 0, so adapter2 stays null.
      long value = dirtyFlags & 6L;
      if (variableIsNull) {
        value = 0;
      }
      if (value != 0) {
        adapter2 = adapter;
      }
      else {
        adapter2 = null;
      }
    }
    else {
      adapter2 = null;
    }
    if ((dirtyFlags & 0x6) != 0x0) {
      this.listView.setAdapter(adapter2);
    }
    if ((dirtyFlags & 0x4) != 0x0) {
      this.listView.setOnItemClickListener(this.itemClickListener);
      // setListeners() installs the checked-change listener; the null InverseBindingListener means
      // the checked id is not bound back into a variable.
      android.databinding.adapters.RadioGroupBindingAdapter.setListeners(this.radioGroup, this.checkedChangeListener, (android.databinding.InverseBindingListener) null);
    }
  }

  @Override
  public final void _internalCallbackOnCheckedChanged1(final int sourceId, final RadioGroup group, final int checkedId) {
    final SelectTableFragment handler = this.handler;
    if (handler != null) {
      // checkedId is the id of the newly checked button, or -1 when the group's selection is
      // cleared.
      handler.onDatabaseChanged(checkedId);
    }
  }

  @Override
  public final void _internalCallbackOnItemClick(final int sourceId, final AdapterView parent, final View view, final int position, final long id) {
    final SelectTableFragment handler = this.handler;
    if (handler != null) {
      // Only the position is passed on; the parent, the row view and the row id are dropped.
      handler.onItemClick(position);
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (27 == variableId) {
      setHandler((SelectTableFragment) variable);
    }
    else if (83 == variableId) {
      setItems((ArrayList<String>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
