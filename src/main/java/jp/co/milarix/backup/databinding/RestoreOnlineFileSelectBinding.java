/*
 * Binds the online-file selection screen: a list of OnlineStorageFileInfo entries shown through
 * the activity's FileListAdapter, and two buttons that call back into a
 * RestoreOnlineFileSelectActivity. setFiles() and setActivity() store their value, set a dirty bit
 * and request a rebind. executeBindings() then takes the bits, builds a new adapter when the list
 * changed or a full rebind is pending, and attaches the button listeners only on a full rebind.
 * Button clicks go through _internalCallbackOnClick(), which reads the activity at click time and
 * ignores clicks while it is null.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity;
import jp.co.milarix.backup.util.OnlineStorageFileInfo;

public class RestoreOnlineFileSelectBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
  /**
   * No included layouts and no id-only views, so mapBindings() finds all four views by their
   * binding tags.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  public final ListView listView;
  private RestoreOnlineFileSelectActivity activity;
  private ArrayList<OnlineStorageFileInfo> files;
  /**
   * Bits: 0x1 files changed, 0x2 activity changed, 0x4 full rebind; 0x8 and 0x10 are only set
   * inside executeBindings().
   */
  private long dirtyFlags;
  private final LinearLayout layoutContainer;
  private final Button buttonFirst;
  private final Button buttonSecond;
  private final View.OnClickListener firstClickListener;
  private final View.OnClickListener secondClickListener;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public RestoreOnlineFileSelectBinding(final android.databinding.DataBindingComponent bindingComponent, final View root) {
    super(bindingComponent, root, 0);
    // Overwritten with 0x4 by invalidateAll() at the end of the constructor.
    this.dirtyFlags = -1;
    // Four slots: 0 is the container, 1 the list, 2 and 3 the buttons.
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, RestoreOnlineFileSelectBinding.sIncludes, RestoreOnlineFileSelectBinding.sViewsWithIds);
    this.listView = (ListView) bindings[1];
    this.listView.setTag((Object) null);
    this.layoutContainer = (LinearLayout) bindings[0];
    this.layoutContainer.setTag((Object) null);
    this.buttonFirst = (Button) bindings[2];
    this.buttonFirst.setTag((Object) null);
    this.buttonSecond = (Button) bindings[3];
    this.buttonSecond.setTag((Object) null);
    this.setRootTag(root);
    // Source id 1 reloads the file list and id 2 closes the activity; see
    // _internalCallbackOnClick().
    this.firstClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    this.secondClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
    this.invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
      // 0x4 attaches the listeners and, because it is in mask 0x5, also rebuilds the adapter from
      // whatever list is stored.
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
   * Bit 0x1 makes executeBindings() rebuild the adapter from this list. A null list leaves the list view without
   * an adapter.
   */
  public void setFiles(final ArrayList<OnlineStorageFileInfo> aFiles) {
    this.files = aFiles;
    synchronized (this) {
      this.dirtyFlags |= 0x1;
    }
    // 63 is the id setVariable() matches for the file list.
    this.notifyPropertyChanged(63);
    super.requestRebind();
  }

  public ArrayList<OnlineStorageFileInfo> getFiles() {
    return this.files;
  }

  /**
   * Bit 0x2 is not checked in executeBindings(). The click handlers read this.activity when clicked.
   */
  public void setActivity(final RestoreOnlineFileSelectActivity aActivity) {
    this.activity = aActivity;
    synchronized (this) {
      this.dirtyFlags |= 0x2;
    }
    this.notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    final ArrayList<OnlineStorageFileInfo> files = this.files;
    final RestoreOnlineFileSelectActivity activity = this.activity;
    RestoreOnlineFileSelectActivity.FileListAdapter adapter2;
    // Mask 0x5 means files changed or full rebind. Example: setFiles(list) after the first pass
    // leaves 0x1, so a new adapter is made from list; setFiles(null) also passes the mask, but no
    // adapter is made and setAdapter(null) empties the view.
    if ((dirtyFlags & 0x5) != 0x0) {
      boolean variableIsNull = files == null;
      // Bit 0x10 marks a missing file list, bit 0x8 a present one.
      if ((dirtyFlags & 0x5) != 0x0) {
        if (variableIsNull) {
          dirtyFlags |= 16;
        }
        else {
          dirtyFlags |= 8;
        }
      }
      RestoreOnlineFileSelectActivity.FileListAdapter adapter;
      if ((dirtyFlags & 0x8) != 0x0) {
        // A new adapter is created on every pass that gets here with a non-null list, even if the
        // same list was set again.
        adapter = RestoreOnlineFileSelectActivity.FileListAdapter.create(this.getRoot().getContext(), files);
      }
      else {
        adapter = null;
      }
      // A null list forces value to 0, so adapter2 stays null; otherwise it takes the adapter
      // built above.
      long value = dirtyFlags & 5L;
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
    // setAdapter() runs on any pass with 0x1 or 0x4, and that includes passing null.
    if ((dirtyFlags & 0x5) != 0x0) {
      this.listView.setAdapter(adapter2);
    }
    if ((dirtyFlags & 0x4) != 0x0) {
      this.buttonFirst.setOnClickListener(this.firstClickListener);
      this.buttonSecond.setOnClickListener(this.secondClickListener);
    }
  }

  @Override
  public final void _internalCallbackOnClick(final int sourceId, final View view) {
    // Each case re-reads this.activity at click time; ids other than 1 and 2 are ignored.
    switch (sourceId) {
      case 1: {
        final RestoreOnlineFileSelectActivity restoreOnlineFileSelectActivity = this.activity;
        if (restoreOnlineFileSelectActivity != null) {
          restoreOnlineFileSelectActivity.reloadFileList();
        }
        break;
      }
      case 2: {
        final RestoreOnlineFileSelectActivity restoreOnlineFileSelectActivity2 = this.activity;
        if (restoreOnlineFileSelectActivity2 != null) {
          restoreOnlineFileSelectActivity2.closeActivity();
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (63 == variableId) {
      setFiles((ArrayList<OnlineStorageFileInfo>) variable);
    }
    else if (2 == variableId) {
      setActivity((RestoreOnlineFileSelectActivity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
