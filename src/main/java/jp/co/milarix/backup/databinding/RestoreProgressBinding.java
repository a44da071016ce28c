/*
 * Binds the restore progress screen to a BindingAccountForm model, a cloud-or-local flag and a
 * RestoreProgressActivity that receives the cancel click. The model is registered as observable
 * field 0, so each property change it reports arrives in onChangeProgress(), which turns the
 * property id into one dirty bit; setAccountForm(), setCloudMode() and setActivity() set their own
 * bits. executeBindings() takes all bits at once and rewrites a view only when its mask matches;
 * each mask is that property's bit plus 0x1 for a new model and 0x400 for a full rebind. The icon
 * depends only on cloudMode, and the cancel listener is attached only on a full rebind.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model2.BindingAccountForm;
import jp.co.milarix.backup.ui.activities.RestoreProgressActivity;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;

public class RestoreProgressBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Slots 11 to 13 are found by id and go to summaryText, labelPercent and labelTimeLeft;
   * executeBindings() writes no values to them.
   */
  private static final SparseIntArray sViewsWithIds;
  public final Button cancelButton;
  public final LinearLayout detailLayout;
  public final ImageView iconImage;
  public final TextView labelPercent;
  public final TextView labelTimeLeft;
  public final TextView percentText;
  public final CircleProgressBar progressBar;
  public final TextView remainingText;
  public final TextView sizeText;
  public final TextView speedText;
  public final TextView statusText;
  public final TextView summaryText;
  public final TextView titleText;
  private RestoreProgressActivity activity;
  private boolean cloudMode;
  /**
   * Bits: 0x1 new model or model property id 0, 0x2 activity, 0x4 cloudMode, 0x8 to 0x200 single
   * model properties, 0x400 full rebind.
   */
  private long dirtyFlags;
  private BindingAccountForm progress;
  private final View.OnClickListener clickListener;
  private final LinearLayout rootLayout;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    RestoreProgressBinding.sViewsWithIds.put(R.id.txt_progress_title, 11);
    RestoreProgressBinding.sViewsWithIds.put(R.id.label_percent, 12);
    RestoreProgressBinding.sViewsWithIds.put(R.id.label_time_left, 13);
  }

  public RestoreProgressBinding(android.databinding.DataBindingComponent bindingComponent, final View root) {
    // One observable field slot, filled by updateRegistration(0, ...) in setAccountForm().
    super(bindingComponent, root, 1);
    this.dirtyFlags = -1;
    // 14 slots, indices 0 to 13; the views listed in sViewsWithIds are found by id and keep their
    // tags.
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 14, RestoreProgressBinding.sIncludes, RestoreProgressBinding.sViewsWithIds);
    this.cancelButton = (Button) bindings[10];
    this.cancelButton.setTag((Object) null);
    this.titleText = (TextView) bindings[5];
    this.titleText.setTag((Object) null);
    this.percentText = (TextView) bindings[4];
    this.percentText.setTag((Object) null);
    this.labelPercent = (TextView) bindings[12];
    this.labelTimeLeft = (TextView) bindings[13];
    this.detailLayout = (LinearLayout) bindings[7];
    this.detailLayout.setTag((Object) null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag((Object) null);
    this.speedText = (TextView) bindings[3];
    this.speedText.setTag((Object) null);
    this.progressBar = (CircleProgressBar) bindings[1];
    this.progressBar.setTag((Object) null);
    this.iconImage = (ImageView) bindings[2];
    this.iconImage.setTag((Object) null);
    this.statusText = (TextView) bindings[8];
    this.statusText.setTag((Object) null);
    this.summaryText = (TextView) bindings[11];
    this.sizeText = (TextView) bindings[6];
    this.sizeText.setTag((Object) null);
    this.remainingText = (TextView) bindings[9];
    this.remainingText.setTag((Object) null);
    this.setRootTag(root);
    // The only click wrapper, with source id 1; _internalCallbackOnClick() does not look at the
    // id.
    this.clickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    this.invalidateAll();
  }

  /**
   * Bit 0x400 appears in every mask in executeBindings(), so this one bit rewrites every bound view and attaches
   * the cancel listener.
   */
  public void invalidateAll() {
    synchronized (this) {
      this.dirtyFlags = 1024;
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
    // Only field 0, the progress model, is observed; any other index reports no change.
    switch (fieldIndex) {
      default: {
        return false;
      }
      case 0: {
        return this.onChangeProgress((BindingAccountForm) variable, fieldId);
      }
    }
  }

  // Maps a changed property id of the progress model to its dirty bit.
  private boolean onChangeProgress(final BindingAccountForm value, final int fieldId) {
    // Returning true tells the base class a rebind is needed; unknown property ids return false
    // and leave the views as they are.
    switch (fieldId) {
      default: {
        return false;
      }
      case 0: {
        synchronized (this) {
          this.dirtyFlags |= 0x1;
          return true;
        }
      }
      // Example: id 66 sets 0x8, which only mask 0x409 in executeBindings() contains, so only
      // speedText and the progress bar are rewritten.
      case 66: {
        synchronized (this) {
          this.dirtyFlags |= 0x8;
          return true;
        }
      }
      case 26: {
        synchronized (this) {
          this.dirtyFlags |= 0x10;
          return true;
        }
      }
      case 67: {
        synchronized (this) {
          this.dirtyFlags |= 0x20;
          return true;
        }
      }
      case 70: {
        synchronized (this) {
          this.dirtyFlags |= 0x40;
          return true;
        }
      }
      // 0x80 is only in mask 0x481, so id 92 changes nothing but the detail layout's visibility.
      case 92: {
        synchronized (this) {
          this.dirtyFlags |= 0x80;
          return true;
        }
      }
      case 84: {
        synchronized (this) {
          this.dirtyFlags |= 0x100;
          return true;
        }
      }
      case 85: {
        synchronized (this) {
          this.dirtyFlags |= 0x200;
          return true;
        }
      }
    }
  }

  /**
   * Bit 0x2 is in no mask in executeBindings(). The cancel handler reads this.activity at click time.
   */
  public void setActivity(final RestoreProgressActivity aActivity) {
    this.activity = aActivity;
    synchronized (this) {
      this.dirtyFlags |= 0x2;
    }
    this.notifyPropertyChanged(2);
    super.requestRebind();
  }

  public void setAccountForm(final BindingAccountForm aProgress) {
    // updateRegistration() stops listening to the previous model and starts listening to the new
    // one under field index 0; passing null just stops listening.
    this.updateRegistration(0, aProgress);
    this.progress = aProgress;
    synchronized (this) {
      this.dirtyFlags |= 0x1;
    }
    // 46 is the id setVariable() matches for this model.
    this.notifyPropertyChanged(46);
    super.requestRebind();
  }

  public BindingAccountForm getProgress() {
    return this.progress;
  }

  public void setCloudMode(final boolean aCloudMode) {
    // Bit 0x4 is only in mask 0x404, so switching the mode swaps just the icon; 47 is the id
    // setVariable() matches for it.
    this.cloudMode = aCloudMode;
    synchronized (this) {
      this.dirtyFlags |= 0x4;
    }
    this.notifyPropertyChanged(47);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    final RestoreProgressActivity activity = this.activity;
    final BindingAccountForm progress = this.progress;
    final boolean cloudMode = this.cloudMode;
    // Stays 0 when the model is null, so a matching pass then shows "0" in speedText and an empty
    // progress bar.
    int percent = 0;
    Drawable drawable = null;
    int detailVisibility;
    String percentString;
    String speedString;
    String titleString;
    String statusString;
    String sizeString;
    String remainingString;
    // Bit 0x400 requests a full rebind, bit 0x1 a new progress model, bits 0x8 to 0x200 its properties.
    if ((dirtyFlags & 0x7F9) != 0x0) {
      // Each value is fetched only when its own mask matched and the model is not null; otherwise
      // it stays null and null is passed to setText() below.
      percentString = (dirtyFlags & 0x411L) != 0x0 && progress != null ? progress.getName() : null;
      remainingString = (dirtyFlags & 0x601L) != 0x0 && progress != null ? progress.getRegion() : null;
      long detailFlags = dirtyFlags & 0x481L;
      if (detailFlags != 0x0) {
        boolean detailVisible;
        if (progress != null) {
          detailVisible = progress.isActive();
        }
        else {
          detailVisible = false;
        }
        if (detailFlags != 0x0) {
          dirtyFlags = detailVisible ? dirtyFlags | 0x1000 : dirtyFlags | 0x800;
        }
        // isActive() false, or no model, gives 4 (INVISIBLE), which keeps the layout's space; true
        // gives 0 (VISIBLE).
        if (!detailVisible) {
          detailVisibility = 4;
        }
        else {
          detailVisibility = 0;
        }
      }
      else {
        detailVisibility = 0;
      }
      statusString = (dirtyFlags & 0x501L) != 0x0 && progress != null ? progress.getToken() : null;
      if ((dirtyFlags & 0x409L) != 0x0) {
        if (progress != null) {
          // getSortOrder() feeds both speedText, as a decimal string, and the progress bar; for
          // example 42 is written as "42" and as progress 42.
          percent = progress.getSortOrder();
        }
        speedString = String.valueOf(percent);
      }
      else {
        speedString = null;
      }
      titleString = (dirtyFlags & 0x421L) != 0x0 && progress != null ? progress.getEmail() : null;
      if ((dirtyFlags & 0x441L) != 0x0 && progress != null) {
        sizeString = progress.getAvatarUrl();
      }
      else {
        sizeString = null;
      }
    }
    else {
      // Reached only when no bit of 0x7F9 is set; every text and visibility mask below is
      // contained in 0x7F9, so these defaults are never written to a view.
      detailVisibility = 0;
      percent = 0;
      percentString = null;
      speedString = null;
      titleString = null;
      statusString = null;
      sizeString = null;
      remainingString = null;
    }
    // Mask 0x404: cloudMode changed or full rebind.
    long iconFlags = dirtyFlags & 0x404L;
    if (iconFlags != 0x0) {
      if (iconFlags != 0x0) {
        dirtyFlags = cloudMode ? dirtyFlags | 0x4000 : dirtyFlags | 0x2000;
      }
      ImageView iconView;
      int iconId;
      // cloudMode true picks the cloud icon and false the SD icon, both loaded through the icon
      // view's context by getDrawableFromResource().
      if (cloudMode) {
        iconView = this.iconImage;
        iconId = R.drawable.ic_restore_progress_cloud;
      }
      else {
        iconView = this.iconImage;
        iconId = R.drawable.ic_restore_progress_sd;
      }
      drawable = getDrawableFromResource(iconView, iconId);
    }
    // The cancel listener is set only on a full rebind, since its wrapper never changes.
    if ((dirtyFlags & 0x400L) != 0x0) {
      this.cancelButton.setOnClickListener(this.clickListener);
    }
    if ((dirtyFlags & 0x421L) != 0x0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleString);
    }
    if ((dirtyFlags & 0x411L) != 0x0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.percentText, percentString);
    }
    if ((dirtyFlags & 0x481L) != 0x0) {
      this.detailLayout.setVisibility(detailVisibility);
    }
    if ((dirtyFlags & 0x409L) != 0x0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.speedText, speedString);
      this.progressBar.setProgress(percent);
    }
    if ((dirtyFlags & 0x404L) != 0x0) {
      android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconImage, drawable);
    }
    if ((dirtyFlags & 0x501L) != 0x0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, statusString);
    }
    if ((dirtyFlags & 0x441L) != 0x0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.sizeText, sizeString);
    }
    if ((dirtyFlags & 0x601L) != 0x0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.remainingText, remainingString);
    }
  }

  @Override
  public final void _internalCallbackOnClick(final int sourceId, final View view) {
    // Any source id leads to cancelRestore(); nothing happens while the activity is null.
    final RestoreProgressActivity activity = this.activity;
    if (activity != null) {
      activity.cancelRestore();
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (2 == variableId) {
      setActivity((RestoreProgressActivity) variable);
    }
    else if (46 == variableId) {
      setAccountForm((BindingAccountForm) variable);
    }
    else if (47 == variableId) {
      setCloudMode((Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
