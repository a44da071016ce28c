/*
 * Binds one restore-menu row to an OnMemoryRestoreInfo and a RestoreMenuActivity using Android
 * data binding. Setters and change notices on the observed info object set bits in a dirty mask.
 * executeBindings() takes and clears that mask under the object lock, reads only the values whose
 * bits are set, and writes only the views whose masks meet it. The row shows the storage type, up
 * to two cloud accounts plus a count of others, the zip file name and creation time, six category
 * menus drawn enabled or disabled, and a check box. Two click listeners forward taps to the
 * activity by id.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreMenuActivity;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryRestoreInfo;

/**
 * The same object also receives the clicks of both generated listeners through
 * _internalCallbackOnClick, so it owns both the view state and the click routing.
 */
public class RestoreMenuItemBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = null;
	/**
	 * Pending-change bits: 0x1 to 0x1000 come from setters and field notices, and 0x2000 from the
	 * initial bind. executeBindings() reads and zeroes this word. The -1 start value is replaced
	 * in the constructor by clearDirtyFlags().
	 */
	private long mDirtyFlags = -1;
	public final CheckBox checkBox;
	private final LinearLayout mboundView0;
	private final TextView storageTypeValue;
	private final TextView imageMenu;
	private final TextView videoMenu;
	private final TextView audioMenu;
	private final TextView documentMenu;
	private final TextView quatefenMenu;
	private final Button actionButton;

	private final ImageView actionIcon;

	private final LinearLayout cloudLayout;
	private final TextView primaryCloudValue;
	private final TextView secondaryCloudValue;
	private final TextView otherCloudCountValue;
	private final TextView filenameValue;
	private final TextView creationTimeValue;
	private final TextView standardAppMenu;

	/**
	 * Listener with id 2. It is attached to actionButton, so a tap on the button runs case 2 and
	 * calls checkAndStartRestore().
	 */
	private final android.view.View.OnClickListener actionIcon1;
	/**
	 * Listener with id 1. It is attached to actionIcon, so a tap on the icon runs case 1 and calls
	 * loadCloudInfos().
	 */
	private final android.view.View.OnClickListener actionButton2;

  /**
   * Read only at click time, so a new activity takes effect on the next tap without any view being
   * redrawn.
   */
  private RestoreMenuActivity activity;
  /**
   * Second dirty word. No setter or notice sets it; executeBindings() only copies and zeroes it,
   * then adds derived bits to its local copy.
   */
  private long mDirtyFlags1 = -1;
  /**
   * Observed through registration slot 0, so every change notice it fires arrives in
   * onRestoreInfoChanged.
   */
  private OnMemoryRestoreInfo restoreInfo;
  
  /**
   * The 1 passed to super reserves one observable slot, the one setRestoreInfo registers. The root
   * must hold the 17 views that mapBindings resolves.
   */
  public RestoreMenuItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 1);
    // Indices 0 to 16 fix which layout view lands in which field. A layout edit that reorders the
    // bound views must be matched here, or the casts below fail or bind the wrong view.
    final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
    this.checkBox = (android.widget.CheckBox) bindings[15];
    this.checkBox.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.storageTypeValue = (android.widget.TextView) bindings[1];
    this.storageTypeValue.setTag(null);
    this.imageMenu = (android.widget.TextView) bindings[10];
    this.imageMenu.setTag(null);
    this.videoMenu = (android.widget.TextView) bindings[11];
    this.videoMenu.setTag(null);
    this.audioMenu = (android.widget.TextView) bindings[12];
    this.audioMenu.setTag(null);
    this.documentMenu = (android.widget.TextView) bindings[13];
    this.documentMenu.setTag(null);
    this.quatefenMenu = (android.widget.TextView) bindings[14];
    this.quatefenMenu.setTag(null);
    this.actionButton = (android.widget.Button) bindings[16];
    this.actionButton.setTag(null);
    this.actionIcon = (android.widget.ImageView) bindings[2];
    this.actionIcon.setTag(null);
    this.cloudLayout = (android.widget.LinearLayout) bindings[3];
    this.cloudLayout.setTag(null);
    this.primaryCloudValue = (android.widget.TextView) bindings[4];
    this.primaryCloudValue.setTag(null);
    this.secondaryCloudValue = (android.widget.TextView) bindings[5];
    this.secondaryCloudValue.setTag(null);
    this.otherCloudCountValue = (android.widget.TextView) bindings[6];
    this.otherCloudCountValue.setTag(null);
    this.filenameValue = (android.widget.TextView) bindings[7];
    this.filenameValue.setTag(null);
    this.creationTimeValue = (android.widget.TextView) bindings[8];
    this.creationTimeValue.setTag(null);
    this.standardAppMenu = (android.widget.TextView) bindings[9];
    this.standardAppMenu.setTag(null);
    // Marks the root view with this binding so the library can find the binding again from the
    // view.
    setRootTag(root);
    // Ids 1 and 2 must stay in step with the cases in _internalCallbackOnClick(int, View).
    this.actionIcon1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
    this.actionButton2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    // Runs last, so the first pass finds both listeners already built and the initial-bind bit
    // set.
    clearDirtyFlags();
  }
  public void clearDirtyFlags() {
    synchronized(this) {
        // 0x2000 is the initial-bind bit. Every view mask in executeBindings() includes it, so the next pass
        // writes every view, and it is the only bit that attaches the click listeners.
        mDirtyFlags = 0x2000L;
        mDirtyFlags1 = 0x0L;
    }
    // Schedules a later executeBindings() pass instead of running it inside this call.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags == 0 && mDirtyFlags1 == 0) {
            return false;
        }
        return true;
    }
  }

  /**
   * Sets the click target. Bit 0x2 lies outside the 0x3ffd mask and every view mask, so the rebind
   * it requests writes no view.
   */
  public void setActivity(RestoreMenuActivity activity) {
    this.activity = activity;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  /**
   * Replaces the row's data. A null info is allowed: every value then falls back to 0, false or
   * null in executeBindings(), and each menu state of 0 is drawn enabled.
   */
  public void setRestoreInfo(OnMemoryRestoreInfo restoreInfo) {
  	// The 0 matches case 0 in onFieldChange(int, Object, int), which routes this object's change notices to
  	// onRestoreInfoChanged.
  	updateRegistration(0, restoreInfo);
    this.restoreInfo = restoreInfo;
    synchronized(this) {
        // Bit 0x1 is in every view mask, so a new info object redraws the whole row.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(62);
    super.requestRebind();
  }
  public OnMemoryRestoreInfo getRestoreInfo() {
  	return restoreInfo;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onRestoreInfoChanged((OnMemoryRestoreInfo) object, fieldId);
    }
    return false;
  }
  /**
   * Each field id marks one bit, and executeBindings() tests that bit in the mask of the views that read it.
   * Field id 0 marks 0x1, which every mask includes, so it redraws the whole row. Unknown ids mark
   * nothing and return false.
   */
  private boolean onRestoreInfoChanged(OnMemoryRestoreInfo RestoreInfo, int fieldId) {
    if (fieldId == 0) {
    	synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    } 
    else if (fieldId == 81) {
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    } 
    else if (fieldId == 20) {
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        return true;
    } 
    else if (fieldId == 76) {
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        return true;
    } 
    else if (fieldId == 26) {
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        return true;
    } 
    else if (fieldId == 80) {
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        return true;
    } 
    else if (fieldId == 79) {
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        return true;
    } 
    else if (fieldId == 45) {
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        return true;
    } 
    else if (fieldId == 91) {
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        return true;
    } 
    else if (fieldId == 6) {
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        return true;
    } 
    else if (fieldId == 25) {
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        return true;
    } 
    else if (fieldId == 89) {
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        return true;
    } 
    // An unknown field id leaves the dirty mask unchanged, so that notice schedules no redraw.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    long dirtyFlags1;
    // Both words are copied and zeroed together under the lock. A change that arrives during this
    // pass therefore sets fresh bits and is drawn by the next pass instead of being lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
        dirtyFlags1 = mDirtyFlags1;
        mDirtyFlags1 = 0;
    }
    RestoreMenuActivity activity = this.activity;
    OnMemoryRestoreInfo restoreInfo = this.restoreInfo;
    // Mask 0x2005 (initial bind, new info, mode notice) decides whether the auto backup schedule
    // is queried; otherwise noSchedule stays false.
    long scheduleDirty = dirtyFlags & 0x2005L;
    int mode = 0;
    boolean noSchedule;
    if (scheduleDirty != 0) {
        // Queried only when a view that depends on the schedule is being redrawn. A schedule
        // change on its own is not shown until one of those bits is set.
        noSchedule = !jp.co.milarix.backup.util.AutoBackupScheduleUtil.hasSchedule();
        if (scheduleDirty != 0) {
            if (noSchedule) {
                // 0x200 in the local second word is what later lets showCheckBox become true;
                // 0x100 records the other branch.
                dirtyFlags1 |= 0x200L;
            } else {
                dirtyFlags1 |= 0x100L;
            }
        }
    } else {
        noSchedule = false;
    }
    List<CloudInfo> clouds;
    String otherCloudCountText;
    int state5;
    int state4;
    int state6;
    int state3;
    int state2;
    int state1;
    boolean hasZipFilePair;
    boolean hasSecondCloud;
    boolean state2IsZero;
    boolean hasFirstCloud;
    boolean state1IsZero;
    boolean state6IsZero;
    boolean state3IsZero;
    boolean state5IsZero;
    boolean state4IsZero;
    int cloudLayoutVisibility;
    int actionIconVisibility;
    int primaryCloudVisibility;
    int secondaryCloudVisibility;
    int otherCloudCountVisibility;
    String storageTypeText;
    Drawable storageTypeDrawable;
    // 0x3ffd is every input bit except 0x2, so an activity-only change skips all reads and leaves
    // every value at its default.
    if ((dirtyFlags & 0x3ffdL) != 0) {
      // hasZipFilePair is read once for both file lines. The bits it adds decide whether the
      // creation time and the zip file name are fetched further down.
      if ((dirtyFlags & 0x2071L) != 0) {
        if (restoreInfo != null) {
            hasZipFilePair = restoreInfo.hasZipFilePair();
        } else {
            hasZipFilePair = false;
        }
        if ((dirtyFlags & 0x2051L) != 0) {
            dirtyFlags |= hasZipFilePair ? 0x800000000000L : 0x400000000000L;
        }
        if ((dirtyFlags & 0x2031L) != 0) {
            dirtyFlags |= hasZipFilePair ? 0x800000000000000L : 0x400000000000000L;
        }
      } else {
        hasZipFilePair = false;
      }
      // Each menu repeats this pattern: read its state (0 for a null info), note whether it is
      // zero, and add a bit that is set only for a non-zero state. The later state == 2 test
      // requires that bit.
      long imageDirty = dirtyFlags & 0x2101L;
      if (imageDirty != 0) {
        if (restoreInfo != null) {
            state2 = restoreInfo.getState2();
        } else {
            state2 = 0;
        }
        state2IsZero = state2 == 0;
        if (imageDirty != 0) {
            dirtyFlags |= state2IsZero ? 0x80000000000000L : 0x40000000000000L;
        }
      } else {
        state2 = 0;
        state2IsZero = false;
      }
      long cloudsDirty = dirtyFlags & 0x2009L;
      // A null list counts as empty. The visibility bits derived here gate the reading of the
      // first and second CloudInfo further down.
      if (cloudsDirty != 0) {
        if (restoreInfo != null) {
            clouds = restoreInfo.getClouds();
        } else {
            clouds = null;
        }
        int cloudsCount;
        if (clouds != null) {
            cloudsCount = clouds.size();
        } else {
            cloudsCount = 0;
        }
        hasFirstCloud = cloudsCount > 0;
        // With 3 clouds this is 1, and the count view is shown. With 4 it is 2. With 0, 1 or 2
        // clouds it is -2, -1 or 0, but hasThirdCloud is then false and the count view is GONE.
        int otherCloudsCount = cloudsCount - 2;
        hasSecondCloud = 1 < cloudsCount;
        boolean hasThirdCloud = 2 < cloudsCount;
        if (cloudsDirty != 0) {
            if (hasFirstCloud) {
                dirtyFlags = dirtyFlags | 0x80000000L | 0x20000000000000L;
            } else {
                dirtyFlags = dirtyFlags | 0x40000000L | 0x10000000000000L;
            }
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            if (hasSecondCloud) {
                dirtyFlags = dirtyFlags | 0x8000L | 0x8000000000L;
            } else {
                dirtyFlags = dirtyFlags | 0x4000L | 0x4000000000L;
            }
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            dirtyFlags1 |= hasThirdCloud ? 0x800L : 0x400L;
        }
        primaryCloudVisibility = hasFirstCloud ? View.VISIBLE : View.GONE;
        // The resource is formatted with the count even when the view will be hidden, so the text
        // is always refreshed together with its visibility.
        otherCloudCountText = this.otherCloudCountValue.getResources().getString(R.string.label_other_cloud_count, Integer.valueOf(otherCloudsCount));
        secondaryCloudVisibility = hasSecondCloud ? View.VISIBLE : View.GONE;
        otherCloudCountVisibility = hasThirdCloud ? View.VISIBLE : View.GONE;
      } else {
        primaryCloudVisibility = 0;
        secondaryCloudVisibility = 0;
        otherCloudCountVisibility = 0;
        hasSecondCloud = false;
        hasFirstCloud = false;
        otherCloudCountText = null;
        clouds = null;
      }
      long standardAppDirty = dirtyFlags & 0x2081L;
      if (standardAppDirty != 0) {
        if (restoreInfo != null) {
            state1 = restoreInfo.getState1();
        } else {
            state1 = 0;
        }
        state1IsZero = state1 == 0;
        if (standardAppDirty != 0) {
            dirtyFlags |= state1IsZero ? 0x8000000000000000L : 0x4000000000000000L;
        }
      } else {
        state1 = 0;
        state1IsZero = false;
      }
      long quatefenDirty = dirtyFlags & 0x3001L;
      if (quatefenDirty != 0) {
        if (restoreInfo != null) {
            state6 = restoreInfo.getState6();
        } else {
            state6 = 0;
        }
        state6IsZero = state6 == 0;
        if (quatefenDirty != 0) {
            dirtyFlags |= state6IsZero ? 0x200000L : 0x100000L;
        }
      } else {
        state6 = 0;
        state6IsZero = false;
      }
      long videoDirty = dirtyFlags & 0x2201L;
      if (videoDirty != 0) {
        if (restoreInfo != null) {
            state3 = restoreInfo.getState3();
        } else {
            state3 = 0;
        }
        state3IsZero = state3 == 0;
        if (videoDirty != 0) {
            dirtyFlags |= state3IsZero ? 0x80000000000L : 0x40000000000L;
        }
      } else {
        state3 = 0;
        state3IsZero = false;
      }
      // mode falls back to 0 for a null info. MultiCloudUtil2.isCloudMode(mode) alone chooses
      // between the cloud look and the local look of the row.
      long modeDirty = dirtyFlags & 0x2005L;
      if (modeDirty != 0) {
        if (restoreInfo != null) {
            mode = restoreInfo.getMode();
        }
        boolean isCloud = MultiCloudUtil2.isCloudMode(mode);
        if (modeDirty != 0) {
            if (isCloud) {
                dirtyFlags = dirtyFlags | 0x800000L | 0x20000000L;
                dirtyFlags1 = dirtyFlags1 | 0x2L | 0x20L;
            } else {
                dirtyFlags = dirtyFlags | 0x400000L | 0x10000000L;
                dirtyFlags1 = dirtyFlags1 | 0x1L | 0x10L;
            }
        }
        // INVISIBLE keeps the icon's space in a local row, while the cloud block collapses with
        // GONE.
        actionIconVisibility = isCloud ? View.VISIBLE : View.INVISIBLE;
        storageTypeDrawable = getDrawableFromResource(this.storageTypeValue, isCloud ? R.drawable.restore_location_cloud : R.drawable.restore_location_sd);
        if (isCloud) {
            storageTypeText = this.storageTypeValue.getResources().getString(R.string.label_storage_group_type_cloud);
        } else {
            storageTypeText = this.storageTypeValue.getResources().getString(R.string.label_storage_group_type_local);
        }
        cloudLayoutVisibility = isCloud ? View.VISIBLE : View.GONE;
      } else {
        storageTypeText = null;
        storageTypeDrawable = null;
        actionIconVisibility = 0;
        cloudLayoutVisibility = 0;
        mode = 0;
      }
      long documentDirty = dirtyFlags & 0x2801L;
      if (documentDirty != 0) {
        if (restoreInfo != null) {
            state5 = restoreInfo.getState5();
        } else {
            state5 = 0;
        }
        state5IsZero = state5 == 0;
        if (documentDirty != 0) {
            dirtyFlags |= state5IsZero ? 0x20000L : 0x10000L;
        }
      } else {
        state5 = 0;
        state5IsZero = false;
      }
      // The audio menu adds its bits to the local second word (0x8 or 0x4) instead of the first;
      // audioEnabled below tests 0x4 there.
      long audioDirty = dirtyFlags & 0x2401L;
      if (audioDirty != 0) {
        if (restoreInfo != null) {
            state4 = restoreInfo.getState4();
        } else {
            state4 = 0;
        }
        state4IsZero = state4 == 0;
        if (audioDirty != 0) {
            dirtyFlags1 |= state4IsZero ? 0x8L : 0x4L;
        }
      } else {
        state4 = 0;
        state4IsZero = false;
      }
    } else {
      // Only 0x2 can be dirty here, so every value keeps its default and no view mask below is
      // met.
      clouds = null;
      storageTypeDrawable = null;
      storageTypeText = null;
      otherCloudCountText = null;
      state5 = 0;
      state4 = 0;
      state6 = 0;
      state3 = 0;
      state2 = 0;
      state1 = 0;
      hasZipFilePair = false;
      hasSecondCloud = false;
      mode = 0;
      state2IsZero = false;
      hasFirstCloud = false;
      state1IsZero = false;
      state6IsZero = false;
      state3IsZero = false;
      state5IsZero = false;
      state4IsZero = false;
      cloudLayoutVisibility = 0;
      actionIconVisibility = 0;
      primaryCloudVisibility = 0;
      secondaryCloudVisibility = 0;
      otherCloudCountVisibility = 0;
    }
    // a menu is shown as enabled when its state is 0 or 2
    boolean documentEnabled = (dirtyFlags & 0x10000L) != 0 && state5 == 2;
    String secondaryCloudText;
    // Reached only when the list has at least two entries. The text is the cloud name from
    // MultiCloudUtil2 (third argument true), a colon, then the account name, or an empty string
    // when the account is null.
    if ((dirtyFlags & 0x8000000000L) != 0) {
        CloudInfo secondCloud;
        if (clouds != null) {
            secondCloud = getFromList(clouds, 1);
        } else {
            secondCloud = null;
        }
        String secondCloudAccount;
        String secondCloudType;
        if (secondCloud != null) {
            secondCloudAccount = secondCloud.getAccountName();
            secondCloudType = secondCloud.getCloudType();
        } else {
            secondCloudAccount = null;
            secondCloudType = null;
        }
        String secondCloudAccountText = jp.co.milarix.util.StringUtil.nullToEmpty(secondCloudAccount);
        String secondCloudLabel = MultiCloudUtil2.getCloudName(getRoot().getContext(), secondCloudType, true) + ":";
        secondaryCloudText = secondCloudLabel + secondCloudAccountText;
    } else {
        secondaryCloudText = null;
    }
    boolean audioEnabled = (dirtyFlags1 & 0x4L) != 0 && state4 == 2;
    boolean quatefenEnabled = (dirtyFlags & 0x100000L) != 0 && state6 == 2;
    // True only when the local 0x200 bit (no schedule found) is present and mode equals 14; the
    // check box block later forces it false whenever a schedule exists.
    boolean showCheckBox = (dirtyFlags1 & 0x200L) != 0 && mode == 14;
    String primaryCloudText;
    // This bit is set only when the list is non-empty, so index 0 is requested only from a list
    // that has it.
    if ((dirtyFlags & 0x20000000000000L) != 0) {
        CloudInfo firstCloud;
        if (clouds != null) {
            firstCloud = getFromList(clouds, 0);
        } else {
            firstCloud = null;
        }
        String firstCloudKind;
        String firstCloudAccount;
        if (firstCloud != null) {
            firstCloudAccount = firstCloud.getAccountName();
            firstCloudKind = firstCloud.getCloudType();
        } else {
            firstCloudKind = null;
            firstCloudAccount = null;
        }
        String firstCloudAccountText = jp.co.milarix.util.StringUtil.nullToEmpty(firstCloudAccount);
        String firstCloudLabel = MultiCloudUtil2.getCloudName(getRoot().getContext(), firstCloudKind, true) + ":";
        primaryCloudText = firstCloudLabel + firstCloudAccountText;
    } else {
        primaryCloudText = null;
    }
    boolean standardAppEnabled = (dirtyFlags & 0x4000000000000000L) != 0 && state1 == 2;
    boolean videoEnabled = (dirtyFlags & 0x40000000000L) != 0 && state3 == 2;
    // Formatted only when hasZipFilePair was true; otherwise it stays null, and the creation time
    // line shows an empty value after its label.
    String creationTimeString = (dirtyFlags & 0x800000000000L) != 0
            ? jp.co.milarix.common.DateFormats.format2("yyyy/MM/dd HH:mm", restoreInfo != null ? restoreInfo.getFileCreationTime() : 0L)
            : null;
    String zipFileName;
    // Fetched under the same rule, through the bit that is set only when the zip pair exists.
    if ((dirtyFlags & 0x800000000000000L) != 0 && restoreInfo != null) {
        zipFileName = restoreInfo.getZipFileName();
    } else {
        zipFileName = null;
    }
    boolean imageEnabled = (dirtyFlags & 0x40000000000000L) != 0 && state2 == 2;
    long documentDirty = dirtyFlags & 0x2801L;
    Drawable documentDrawable;
    int documentMenuTextColor;
    // Example: state5 of 1 gives the text_dark_disabled colour and the off icon. state5 of 0 or 2
    // gives restore_text_color and the blue on icon. The other five menus follow the same rule
    // with their own state.
    if (documentDirty != 0) {
        if (state5IsZero) {
            documentEnabled = true;
        }
        if (documentDirty != 0) {
            if (documentEnabled) {
                dirtyFlags = dirtyFlags | 0x8000000L | 0x800000000L;
            } else {
                dirtyFlags = dirtyFlags | 0x4000000L | 0x400000000L;
            }
        }
        documentMenuTextColor = getColorFromResource(this.documentMenu, documentEnabled ? R.color.restore_text_color : R.color.text_dark_disabled);
        if (documentEnabled) {
            documentDrawable = getDrawableFromResource(this.documentMenu, R.drawable.ic_document_on_blue);
        } else {
            documentDrawable = getDrawableFromResource(this.documentMenu, R.drawable.ic_backup_menu_document_off);
        }
    } else {
        documentDrawable = null;
        documentMenuTextColor = 0;
    }
    long quatefenDirty = dirtyFlags & 0x3001L;
    Drawable quatefenDrawable;
    int quatefenMenuTextColor;
    if (quatefenDirty != 0) {
        if (state6IsZero) {
            quatefenEnabled = true;
        }
        if (quatefenDirty != 0) {
            if (quatefenEnabled) {
                dirtyFlags = dirtyFlags | 0x2000000L | 0x20000000000L;
            } else {
                dirtyFlags = dirtyFlags | 0x1000000L | 0x10000000000L;
            }
        }
        if (quatefenEnabled) {
            quatefenDrawable = getDrawableFromResource(this.quatefenMenu, R.drawable.ic_quatefen_on_blue);
        } else {
            quatefenDrawable = getDrawableFromResource(this.quatefenMenu, R.drawable.ic_backup_menu_quatefen_off);
        }
        quatefenMenuTextColor = getColorFromResource(this.quatefenMenu, quatefenEnabled ? R.color.restore_text_color : R.color.text_dark_disabled);
    } else {
        quatefenDrawable = null;
        quatefenMenuTextColor = 0;
    }
    // A missing first or second cloud gets an empty string instead of the null left above, so its
    // view's text is overwritten. When the clouds mask is not met, both texts stay null and are
    // not written.
    if ((dirtyFlags & 0x2009L) != 0) {
        if (!hasSecondCloud) {
            secondaryCloudText = "";
        }
        if (!hasFirstCloud) {
            primaryCloudText = "";
        }
    } else {
        primaryCloudText = null;
        secondaryCloudText = null;
    }
    long videoDirty = dirtyFlags & 0x2201L;
    Drawable videoDrawable;
    int videoMenuTextColor;
    if (videoDirty != 0) {
        if (state3IsZero) {
            videoEnabled = true;
        }
        if (videoDirty != 0) {
            if (videoEnabled) {
                dirtyFlags = dirtyFlags | 0x200000000000L | 0x8000000000000L;
            } else {
                dirtyFlags = dirtyFlags | 0x100000000000L | 0x4000000000000L;
            }
        }
        if (videoEnabled) {
            videoMenuTextColor = getColorFromResource(this.videoMenu, R.color.restore_text_color);
        } else {
            videoMenuTextColor = getColorFromResource(this.videoMenu, R.color.text_dark_disabled);
        }
        videoDrawable = getDrawableFromResource(this.videoMenu, videoEnabled ? R.drawable.ic_video_on_blue : R.drawable.ic_backup_menu_video_off);
    } else {
        videoDrawable = null;
        videoMenuTextColor = 0;
    }
    String creationTimeText;
    if ((dirtyFlags & 0x2051L) != 0) {
        // Without a zip pair the label keeps its colon and shows nothing after it, for example
        // label + ":" + "".
        String creationTimeValueText = !hasZipFilePair ? "" : creationTimeString;
        creationTimeText = this.creationTimeValue.getResources().getString(R.string.label_file_creation_time_v8) + ":" + creationTimeValueText;
    } else {
        creationTimeText = null;
    }
    long imageDirty = dirtyFlags & 0x2101L;
    Drawable imageDrawable;
    int imageMenuTextColor;
    if (imageDirty != 0) {
        if (state2IsZero) {
            imageEnabled = true;
        }
        if (imageDirty != 0) {
            dirtyFlags |= imageEnabled ? 0x2000000000L : 0x1000000000L;
        }
        imageDrawable = getDrawableFromResource(this.imageMenu, imageEnabled ? R.drawable.ic_image_on_blue : R.drawable.ic_backup_menu_image_off);
        imageMenuTextColor = getColorFromResource(this.imageMenu, imageEnabled ? R.color.restore_text_color : R.color.text_dark_disabled);
    } else {
        imageDrawable = null;
        imageMenuTextColor = 0;
    }
    String fileNameText;
    if ((dirtyFlags & 0x2031L) != 0) {
        // The file name line follows the same rule: the zip file name appears after the colon only
        // when the pair exists.
        String fileNameValueText = hasZipFilePair ? zipFileName : "";
        fileNameText = this.filenameValue.getResources().getString(R.string.label_filename) + ":" + fileNameValueText;
    } else {
        fileNameText = null;
    }
    long standardAppDirty = dirtyFlags & 0x2081L;
    int standardAppMenuTextColor;
    Drawable standardAppDrawable;
    if (standardAppDirty != 0) {
        if (state1IsZero) {
            standardAppEnabled = true;
        }
        if (standardAppDirty != 0) {
            dirtyFlags = standardAppEnabled ? dirtyFlags | 0x200000000L | 0x200000000000000L : dirtyFlags | 0x100000000L | 0x100000000000000L;
        }
        standardAppMenuTextColor = getColorFromResource(this.standardAppMenu, standardAppEnabled ? R.color.restore_text_color : R.color.text_dark_disabled);
        standardAppDrawable = getDrawableFromResource(this.standardAppMenu, standardAppEnabled ? R.drawable.ic_standard_app_on_blue : R.drawable.ic_backup_menu_standard_app_off);
    } else {
        standardAppDrawable = null;
        standardAppMenuTextColor = 0;
    }
    long audioDirty = dirtyFlags & 0x2401L;
    Drawable audioDrawable;
    int audioMenuTextColor;
    if (audioDirty != 0) {
        if (state4IsZero) {
            audioEnabled = true;
        }
        if (audioDirty != 0) {
            dirtyFlags = audioEnabled ? dirtyFlags | 0x2000000000000L | 0x2000000000000000L : dirtyFlags | 0x1000000000000L | 0x1000000000000000L;
        }
        audioMenuTextColor = getColorFromResource(this.audioMenu, audioEnabled ? R.color.restore_text_color : R.color.text_dark_disabled);
        audioDrawable = getDrawableFromResource(this.audioMenu, audioEnabled ? R.drawable.ic_audio_on_blue : R.drawable.ic_backup_menu_audio_off);
    } else {
        audioDrawable = null;
        audioMenuTextColor = 0;
    }
    // Shares mask 0x2005 with the schedule query, so noSchedule is freshly read whenever this
    // block runs.
    long checkBoxDirty = dirtyFlags & 0x2005L;
    int checkBoxVisibility;
    if (checkBoxDirty != 0) {
        // the check box is shown only for mode 14 without an auto backup schedule
        if (!noSchedule) {
            showCheckBox = false;
        }
        if (checkBoxDirty != 0) {
            dirtyFlags |= showCheckBox ? 0x80000L : 0x40000L;
        }
        checkBoxVisibility = showCheckBox ? View.VISIBLE : View.GONE;
    } else {
        checkBoxVisibility = 0;
    }
    // Writes start here. Each block updates only the views whose mask meets the dirty bits, and
    // leaves the others as last drawn.
    if((dirtyFlags & 0x2005L) != 0) {
        this.checkBox.setVisibility(checkBoxVisibility);
        android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.storageTypeValue, storageTypeDrawable);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.storageTypeValue, storageTypeText);
        this.actionIcon.setVisibility(actionIconVisibility);
        this.cloudLayout.setVisibility(cloudLayoutVisibility);
    }
    if((dirtyFlags & 0x2101L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.imageMenu, imageDrawable);
        this.imageMenu.setTextColor(imageMenuTextColor);
    }
    if((dirtyFlags & 0x2201L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.videoMenu, videoDrawable);
        this.videoMenu.setTextColor(videoMenuTextColor);
    }
    if((dirtyFlags & 0x2401L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.audioMenu, audioDrawable);
        this.audioMenu.setTextColor(audioMenuTextColor);
    }
    if((dirtyFlags & 0x2801L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.documentMenu, documentDrawable);
        this.documentMenu.setTextColor(documentMenuTextColor);
    }
    if((dirtyFlags & 0x3001L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.quatefenMenu, quatefenDrawable);
        this.quatefenMenu.setTextColor(quatefenMenuTextColor);
    }
    // The button gets the id 2 listener and the icon the id 1 listener, matching the cases in
    // _internalCallbackOnClick.
    if((dirtyFlags & 0x2000L) != 0) {
        this.actionButton.setOnClickListener(this.actionIcon1);
        this.actionIcon.setOnClickListener(this.actionButton2);
    }
    // Text and visibility of each cloud view are written together, so a shrinking list hides the
    // lines it no longer fills.
    if((dirtyFlags & 0x2009L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setText(this.primaryCloudValue, primaryCloudText);
        this.primaryCloudValue.setVisibility(primaryCloudVisibility);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.secondaryCloudValue, secondaryCloudText);
        this.secondaryCloudValue.setVisibility(secondaryCloudVisibility);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.otherCloudCountValue, otherCloudCountText);
        this.otherCloudCountValue.setVisibility(otherCloudCountVisibility);
    }
    if((dirtyFlags & 0x2031L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setText(this.filenameValue, fileNameText);
    }
    if((dirtyFlags & 0x2051L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setText(this.creationTimeValue, creationTimeText);
    }
    // The standard app menu is written last but uses the same enabled rule as the other menus:
    // state 0 or 2.
    if((dirtyFlags & 0x2081L) != 0) {
        android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.standardAppMenu, standardAppDrawable);
        this.standardAppMenu.setTextColor(standardAppMenuTextColor);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(int id, View view) {
    switch(id) {
      case 1: {
        RestoreMenuActivity activity = this.activity;
        // A tap that arrives before setActivity has run finds null and is ignored.
        if(activity != null) {
          activity.loadCloudInfos();
        }
        break;
      }
      case 2: {
        RestoreMenuActivity activity = this.activity;
        if(activity != null) {
          activity.checkAndStartRestore();
        }
        break;
      }
    }
  }
}
