/*
 * Binds the restore-method dialog layout to a RestoreMethodSelectDialogActivity, turning clicks on
 * the icon, the two option rows and the two buttons into calls on that activity. The constructor
 * takes eight views from the inflated root, creates five click wrappers and calls invalidateAll(),
 * whose bit makes the first executeBindings() attach all five listeners. Every click goes through
 * _internalCallbackOnClick(), which reads the activity field at that moment and does nothing while
 * it is null, so setActivity() may come before or after the first bind. Once the object is built,
 * dirtyFlags is the only shared state, and the setters and executeBindings() change it under the
 * lock on this.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.RestoreMethodSelectDialogActivity;

public class RestoreMethodSelectDialogBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
  /**
   * No included layouts, so mapBindings() receives null for them.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Views that have an id but no binding expression, keyed by resource id and mapped to their slot
   * in the bindings array; here the two check boxes take slots 6 and 7.
   */
  private static final SparseIntArray sViewsWithIds;
  public final CheckBox checkOriginalDataDelete;
  public final CheckBox checkSyncDataRestore;
  public final LinearLayout layoutOptionOne;
  public final LinearLayout layoutOptionTwo;
  /**
   * Target of every click handler, read at click time; it may be null, and then clicks are
   * ignored.
   */
  private RestoreMethodSelectDialogActivity activity;
  /**
   * Pending-change bits: 0x1 after setActivity() and 0x2 for a full rebind; executeBindings()
   * clears them all at once.
   */
  private long dirtyFlags;
  private final View.OnClickListener clickListener1;
  private final View.OnClickListener clickListener2;
  private final View.OnClickListener clickListener3;
  private final View.OnClickListener clickListener4;
  private final View.OnClickListener clickListener5;
  private final LinearLayout layoutRoot;
  private final ImageView imageView;
  private final Button buttonCancel;
  private final Button buttonOk;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    RestoreMethodSelectDialogBinding.sViewsWithIds.put(R.id.chk_sync_data_restore, 6);
    RestoreMethodSelectDialogBinding.sViewsWithIds.put(R.id.chk_original_data_delete, 7);
  }

  public RestoreMethodSelectDialogBinding(android.databinding.DataBindingComponent bindingComponent, final View root) {
    super(bindingComponent, root, 0);
    // All bits are set here, but invalidateAll() at the end of the constructor replaces this with
    // 0x2.
    this.dirtyFlags = -1;
    // mapBindings() walks the root and fills 8 slots, indices 0 to 7, matching the casts below;
    // tagged views arrive by their tag index, the check boxes by the ids in sViewsWithIds.
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, RestoreMethodSelectDialogBinding.sViewsWithIds);
    // The check boxes are found by id, so unlike the views below their tags are not cleared.
    this.checkOriginalDataDelete = (CheckBox) bindings[7];
    this.checkSyncDataRestore = (CheckBox) bindings[6];
    this.layoutRoot = (LinearLayout) bindings[0];
    this.layoutRoot.setTag((Object) null);
    this.imageView = (ImageView) bindings[1];
    this.imageView.setTag((Object) null);
    this.buttonCancel = (Button) bindings[4];
    this.buttonCancel.setTag((Object) null);
    this.buttonOk = (Button) bindings[5];
    this.buttonOk.setTag((Object) null);
    this.layoutOptionOne = (LinearLayout) bindings[3];
    this.layoutOptionOne.setTag((Object) null);
    this.layoutOptionTwo = (LinearLayout) bindings[2];
    this.layoutOptionTwo.setTag((Object) null);
    // setRootTag() links the root view back to this binding so the binding can be looked up from
    // the view.
    this.setRootTag(root);
    // The source id passed here is the case label in _internalCallbackOnClick(int, View), not the field number. So 1 is
    // the icon, 2 is option two, 3 is option one, 4 is cancel and 5 is OK.
    this.clickListener4 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
    this.clickListener2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
    this.clickListener3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
    this.clickListener1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    this.clickListener5 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
    // Sets bit 0x2 and schedules the first executeBindings(), which is where the listeners get
    // attached.
    this.invalidateAll();
  }

  /**
   * Replaces every pending bit with 0x2, the only bit executeBindings() reads. Any activity bit set before this
   * is discarded without effect.
   */
  public void invalidateAll() {
    synchronized (this) {
      this.dirtyFlags = 2;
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
   * Bit 0x1 triggers no work in executeBindings(). The click handlers read this.activity at click time, so a new
   * activity takes effect without reattaching listeners.
   */
  public void setActivity(final RestoreMethodSelectDialogActivity aActivity) {
    this.activity = aActivity;
    synchronized (this) {
      this.dirtyFlags |= 0x1;
    }
    // 2 is the same id that setVariable() matches for the activity.
    this.notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // The bits are copied and cleared in one locked step, so a setter running after this sets
    // fresh bits and asks for another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    final RestoreMethodSelectDialogActivity activity = this.activity;
    // Bit 0x2 is set by a full rebind; the click listeners are attached only then.
    if ((dirtyFlags & 2) != 0) {
      this.imageView.setOnClickListener(this.clickListener1);
      this.buttonCancel.setOnClickListener(this.clickListener4);
      this.buttonOk.setOnClickListener(this.clickListener5);
      this.layoutOptionOne.setOnClickListener(this.clickListener3);
      this.layoutOptionTwo.setOnClickListener(this.clickListener2);
    }
  }

  @Override
  public final void _internalCallbackOnClick(final int sourceId, final View view) {
    // Each case re-reads this.activity and skips the call when it is null; ids outside 1 to 5 do
    // nothing.
    switch (sourceId) {
      case 1: {
        final RestoreMethodSelectDialogActivity restoreMethodSelectDialogActivity = this.activity;
        if (restoreMethodSelectDialogActivity != null) {
          restoreMethodSelectDialogActivity.openHelp();
        }
        break;
      }
      case 2: {
        final RestoreMethodSelectDialogActivity restoreMethodSelectDialogActivity2 = this.activity;
        if (restoreMethodSelectDialogActivity2 != null) {
          restoreMethodSelectDialogActivity2.toggleOptionA();
        }
        break;
      }
      case 3: {
        final RestoreMethodSelectDialogActivity restoreMethodSelectDialogActivity3 = this.activity;
        if (restoreMethodSelectDialogActivity3 != null) {
          restoreMethodSelectDialogActivity3.toggleOptionB();
        }
        break;
      }
      case 4: {
        final RestoreMethodSelectDialogActivity restoreMethodSelectDialogActivity4 = this.activity;
        if (restoreMethodSelectDialogActivity4 != null) {
          restoreMethodSelectDialogActivity4.onCancel();
        }
        break;
      }
      case 5: {
        final RestoreMethodSelectDialogActivity restoreMethodSelectDialogActivity5 = this.activity;
        if (restoreMethodSelectDialogActivity5 != null) {
          restoreMethodSelectDialogActivity5.onConfirm();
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
    if (2 == variableId) {
      setActivity((RestoreMethodSelectDialogActivity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
