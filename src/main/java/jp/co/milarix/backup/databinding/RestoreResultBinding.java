/*
 * Binds the restore result screen to a RestoreResultActivity: the activity's isSuccess() picks the
 * result icon, the message string and which of the detail and failure layouts are shown, and four
 * clickable views call back into the activity. setActivity() sets bit 0x1 and invalidateAll() sets
 * 0x2; executeBindings() recomputes icon, message and visibilities when either bit is set and
 * attaches the click listeners only on 0x2. With no activity the screen takes the failure values.
 * Clicks go through _internalCallbackOnClick(), which reads the activity at click time.
 */
package jp.co.milarix.backup.databinding;

import android.content.res.Resources;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreResultActivity;

public class RestoreResultBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Slots 9 to 12 are found by id and go to layoutSuccess, tableResultDetail, layoutAppInstall and
   * txtErrorMessage; executeBindings() writes nothing to them.
   */
  private static final SparseIntArray sViewsWithIds;
  public final Button buttonClose;
  public final LinearLayout layoutAppInstall;
  public final LinearLayout layoutDetail;
  public final LinearLayout layoutFailure;
  public final LinearLayout layoutSuccess;
  public final TextView textDetail;
  public final TableLayout tableResultDetail;
  public final TextView txtErrorMessage;
  private RestoreResultActivity activity;
  /**
   * Bits that executeBindings() reads: 0x1 activity changed, 0x2 full rebind.
   */
  private long dirtyFlags;
  private final LinearLayout layoutRoot;
  private final ImageView resultIcon;
  private final TextView resultMessage;
  private final Button buttonRetry;
  private final Button buttonFinish;
  private final View.OnClickListener firstClickListener;
  private final View.OnClickListener fourthClickListener;
  private final View.OnClickListener secondClickListener;
  private final View.OnClickListener thirdClickListener;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    RestoreResultBinding.sViewsWithIds.put(R.id.layout_result_detail, 9);
    RestoreResultBinding.sViewsWithIds.put(R.id.table_result_detail, 10);
    RestoreResultBinding.sViewsWithIds.put(R.id.layout_app_install, 11);
    RestoreResultBinding.sViewsWithIds.put(R.id.txt_error_message, 12);
  }

  public RestoreResultBinding(final android.databinding.DataBindingComponent bindingComponent, final View root) {
    super(bindingComponent, root, 0);
    this.dirtyFlags = -1;
    // 13 slots, indices 0 to 12.
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 13, RestoreResultBinding.sIncludes, RestoreResultBinding.sViewsWithIds);
    this.buttonClose = (Button) bindings[6];
    this.buttonClose.setTag((Object) null);
    this.layoutAppInstall = (LinearLayout) bindings[11];
    this.layoutDetail = (LinearLayout) bindings[7];
    this.layoutDetail.setTag((Object) null);
    this.layoutSuccess = (LinearLayout) bindings[9];
    this.layoutFailure = (LinearLayout) bindings[3];
    this.layoutFailure.setTag((Object) null);
    this.layoutRoot = (LinearLayout) bindings[0];
    this.layoutRoot.setTag((Object) null);
    this.resultIcon = (ImageView) bindings[1];
    this.resultIcon.setTag((Object) null);
    this.resultMessage = (TextView) bindings[2];
    this.resultMessage.setTag((Object) null);
    this.buttonRetry = (Button) bindings[5];
    this.buttonRetry.setTag((Object) null);
    this.buttonFinish = (Button) bindings[8];
    this.buttonFinish.setTag((Object) null);
    this.tableResultDetail = (TableLayout) bindings[10];
    this.txtErrorMessage = (TextView) bindings[12];
    this.textDetail = (TextView) bindings[4];
    this.textDetail.setTag((Object) null);
    this.setRootTag(root);
    // The field names do not follow the source ids: first is 1, second 4, third 2 and fourth 3.
    // The id chooses the case in _internalCallbackOnClick().
    this.firstClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    this.secondClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
    this.thirdClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
    this.fourthClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
    this.invalidateAll();
  }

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
   * Bit 0x1 makes executeBindings() recompute icon, message and both layouts from isSuccess().
   */
  public void setActivity(final RestoreResultActivity aActivity) {
    this.activity = aActivity;
    synchronized (this) {
      this.dirtyFlags |= 0x1;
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
    final RestoreResultActivity activity = this.activity;
    // Mask 0x3: the activity changed or a full rebind is pending.
    long activityFlags = dirtyFlags & 3L;
    Drawable drawable = null;
    int layoutDetailVisibility = 0;
    int layoutFailureVisibility = 0;
    String message = null;
    if (activityFlags != 0x0) {
      boolean success;
      if (activity != null) {
        // isSuccess() is read once per pass; if the activity's result changes later, the screen
        // shows it only after another setActivity() or invalidateAll().
        success = activity.isSuccess();
      }
      else {
        success = false;
      }
      if (activityFlags != 0x0) {
        dirtyFlags = success ? dirtyFlags | 0x8 | 0x20 | 0x80 | 0x200 : dirtyFlags | 0x4 | 0x10 | 0x40 | 0x100;
      }
      // Success gives 8 (GONE) for the detail layout, failure gives 0 (VISIBLE).
      layoutDetailVisibility = success ? 8 : 0;
      ImageView iconView;
      int iconId;
      if (success) {
        iconView = this.resultIcon;
        iconId = R.drawable.restore_success_img;
      }
      else {
        iconView = this.resultIcon;
        iconId = R.drawable.restore_failure_img;
      }
      drawable = getDrawableFromResource(iconView, iconId);
      Resources resources;
      int messageId;
      if (success) {
        resources = this.resultMessage.getResources();
        messageId = R.string.message_restore_data_completed_success;
      }
      else {
        resources = this.resultMessage.getResources();
        messageId = R.string.message_restore_data_completed_failure;
      }
      // The string is loaded from the resources of resultMessage's context.
      message = resources.getString(messageId);
      // layoutFailure gets 8 (GONE) when success is false and keeps 0 (VISIBLE) when it is true.
      if (!success) {
        layoutFailureVisibility = 8;
      }
    }
    // The four listeners are attached only on a full rebind; textDetail toggles details,
    // buttonRetry opens the application list, and buttonClose and buttonFinish both close.
    if ((dirtyFlags & 0x2) != 0x0) {
      this.buttonClose.setOnClickListener(this.fourthClickListener);
      this.buttonRetry.setOnClickListener(this.thirdClickListener);
      this.buttonFinish.setOnClickListener(this.secondClickListener);
      this.textDetail.setOnClickListener(this.firstClickListener);
    }
    // All four outputs are written together whenever either bit is set, so icon, message and
    // layouts always come from the same isSuccess() value.
    if ((dirtyFlags & 0x3) != 0x0) {
      this.layoutDetail.setVisibility(layoutDetailVisibility);
      this.layoutFailure.setVisibility(layoutFailureVisibility);
      android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.resultIcon, drawable);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.resultMessage, message);
    }
  }

  @Override
  public final void _internalCallbackOnClick(final int sourceId, final View view) {
    // Ids 3 and 4 both call onCloseClick(); every case skips the call while the activity is null,
    // and other ids are ignored.
    switch (sourceId) {
      case 1: {
        final RestoreResultActivity restoreResultActivity = this.activity;
        if (restoreResultActivity != null) {
          restoreResultActivity.onToggleDetails();
        }
        break;
      }
      case 2: {
        final RestoreResultActivity restoreResultActivity2 = this.activity;
        if (restoreResultActivity2 != null) {
          restoreResultActivity2.onApplicationListClick();
        }
        break;
      }
      case 4: {
        final RestoreResultActivity restoreResultActivity3 = this.activity;
        if (restoreResultActivity3 != null) {
          restoreResultActivity3.onCloseClick();
        }
        break;
      }
      case 3: {
        final RestoreResultActivity restoreResultActivity4 = this.activity;
        if (restoreResultActivity4 != null) {
          restoreResultActivity4.onCloseClick();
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
      setActivity((RestoreResultActivity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
