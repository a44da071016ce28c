/*
 * Binds the interval-time setting dialog: eight clickable views forward clicks to an
 * IntervalTimeSettingDialogActivity, and a detail layout is shown or hidden according to the
 * showAdvanced variable. Ten views (indexes 0 to 9) come from binding tags and have their tags
 * cleared, and nine more (10 to 18) are located through the id map and exposed as public fields.
 * Setters raise dirty bits (0x1 activity, 0x2 showAdvanced, 0x4 full rebind) and request a pass.
 * executeBindings() attaches listeners only under 0x4 and sets visibility under 0x2 or 0x4, while
 * clicks are dispatched by listener id and ignored when no activity is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.IntervalTimeSettingDialogActivity;

public class IntervalTimeSettingDialogBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
  private static final IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // These views have ids but no binding expression; the map places them in slots 10 to 18 for
    // mapBindings().
    viewsWithIds.put(R.id.chk_daily, 10);
    viewsWithIds.put(R.id.txt_label_weekly, 11);
    viewsWithIds.put(R.id.chk_weekly, 12);
    viewsWithIds.put(R.id.txt_label_monthly, 13);
    viewsWithIds.put(R.id.chk_monthly, 14);
    viewsWithIds.put(R.id.row_time_of_day, 15);
    viewsWithIds.put(R.id.chk_auto_upload, 16);
    viewsWithIds.put(R.id.row_auto_upload_target, 17);
    viewsWithIds.put(R.id.txt_auto_upload_target, 18);
  }
  // views
  private final LinearLayout headerRow;
  private final LinearLayout intervalRow;
  private final Button okButton;
  private final Button cancelButton;
  /**
   * Public fields let other code reach views directly, including the nine id-mapped views that
   * this class never touches after capture.
   */
  public final LinearLayout autoUploadRow;
  public final LinearLayout autoUploadTargetRow;
  public final ImageView autoUploadImage;
  public final android.widget.CheckBox dailyCheckBox;
  public final android.widget.TextView monthlyLabel;
  public final android.widget.CheckBox monthlyCheckBox;
  public final android.widget.TextView weeklyLabel;
  public final android.widget.CheckBox weeklyCheckBox;
  public final LinearLayout dailyRow;
  public final LinearLayout monthlyRow;
  public final LinearLayout weeklyRow;
  public final LinearLayout timeOfDayRow;
  public final LinearLayout detailLayout;
  public final EditText inputEdit;
  public final TextView autoUploadTargetText;
  // variables
  private Boolean showAdvanced;
  private IntervalTimeSettingDialogActivity activity;
  // 0x1: activity changed, 0x2: showAdvanced changed, 0x4: everything needs rebinding
  private long mDirtyFlags = -1L;
  // listeners
  private final android.view.View.OnClickListener callback5;
  private final android.view.View.OnClickListener callback6;
  private final android.view.View.OnClickListener callback3;
  private final android.view.View.OnClickListener callback4;
  private final android.view.View.OnClickListener callback1;
  private final android.view.View.OnClickListener callback2;
  private final android.view.View.OnClickListener callback7;
  private final android.view.View.OnClickListener callback8;

  public IntervalTimeSettingDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Nineteen slots: 0 headerRow, 1 to 3 the daily, weekly and monthly rows, 4 inputEdit, 5
    // detailLayout, 6 autoUploadRow, 7 intervalRow, 8 and 9 the OK and cancel buttons, 10 to 18
    // the id-mapped views.
    final Object[] bindings = mapBindings(bindingComponent, root, 19, includes, viewsWithIds);
    // Slot 16 is cast to ImageView, so the view the layout places there must be an ImageView or
    // construction throws ClassCastException.
    this.autoUploadImage = (android.widget.ImageView) bindings[16];
    this.dailyCheckBox = (android.widget.CheckBox) bindings[10];
    this.monthlyCheckBox = (android.widget.CheckBox) bindings[14];
    this.weeklyCheckBox = (android.widget.CheckBox) bindings[12];
    this.inputEdit = (android.widget.EditText) bindings[4];
    this.inputEdit.setTag(null);
    this.detailLayout = (android.widget.LinearLayout) bindings[5];
    this.detailLayout.setTag(null);
    this.headerRow = (android.widget.LinearLayout) bindings[0];
    this.headerRow.setTag(null);
    this.intervalRow = (android.widget.LinearLayout) bindings[7];
    this.intervalRow.setTag(null);
    this.okButton = (android.widget.Button) bindings[8];
    this.okButton.setTag(null);
    this.cancelButton = (android.widget.Button) bindings[9];
    this.cancelButton.setTag(null);
    this.autoUploadRow = (android.widget.LinearLayout) bindings[6];
    this.autoUploadRow.setTag(null);
    this.autoUploadTargetRow = (android.widget.LinearLayout) bindings[17];
    this.dailyRow = (android.widget.LinearLayout) bindings[1];
    this.dailyRow.setTag(null);
    this.monthlyRow = (android.widget.LinearLayout) bindings[3];
    this.monthlyRow.setTag(null);
    this.timeOfDayRow = (android.widget.LinearLayout) bindings[15];
    this.weeklyRow = (android.widget.LinearLayout) bindings[2];
    this.weeklyRow.setTag(null);
    this.autoUploadTargetText = (android.widget.TextView) bindings[18];
    this.monthlyLabel = (android.widget.TextView) bindings[13];
    this.weeklyLabel = (android.widget.TextView) bindings[11];
    setRootTag(root);
    // listeners
    this.callback5 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
    this.callback6 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
    this.callback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
    this.callback4 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
    this.callback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    this.callback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
    this.callback7 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
    this.callback8 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is also part of the 0x6 mask, so a full rebind both reattaches the listeners and
        // recomputes visibility.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Also true when only bit 0x1 is pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Sets bit 0x1, which no branch of executeBindings() tests. Listeners read this.activity when clicked.
   */
  public void setActivity(IntervalTimeSettingDialogActivity activity) {
    this.activity = activity;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  /**
   * Accepts null: a null value hides the detail layout on the next pass, while any non-null value,
   * TRUE or FALSE, shows it.
   */
  public void setShowAdvanced(Boolean showAdvanced) {
    this.showAdvanced = showAdvanced;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    // Id 7 matches the showAdvanced branch of setVariable().
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Read and clear at once: a setter running mid-pass raises a new bit and schedules another
        // pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    IntervalTimeSettingDialogActivity activity = this.activity;
    Boolean showAdvanced = this.showAdvanced;
    // Starts at 0, which equals View.VISIBLE, but it is applied only when the 0x6 block below has
    // assigned it.
    int showAdvancedViewGONEViewVISIBLE = 0;

    // Worked case: setShowAdvanced(Boolean.FALSE) sets 0x2, the non-null test is true and the
    // result is View.VISIBLE; setShowAdvanced(null) gives View.GONE.
    if ((dirtyFlags & 0x6L) != 0) {
        // showAdvanced != null
        boolean showAdvancedJavaLangObjectNull = (showAdvanced) != (null);
        if((dirtyFlags & 0x6L) != 0) {
            if(showAdvancedJavaLangObjectNull) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }

        // showAdvanced != null ? View.VISIBLE : View.GONE
        showAdvancedViewGONEViewVISIBLE = (showAdvancedJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE);
    }
    // Only a full rebind attaches listeners: inputEdit gets 4 (openTimePicker), intervalRow 6
    // (openUploadTargetPicker), okButton 7 (confirm), cancelButton 8 (cancel), autoUploadRow 5
    // (toggleAutoUpload), dailyRow 1 (selectDailyFrequency), monthlyRow 3 (openMonthDayPicker) and
    // weeklyRow 2 (openDaysOfWeekPicker).
    if ((dirtyFlags & 0x4L) != 0) {
        this.inputEdit.setOnClickListener(callback4);
        this.intervalRow.setOnClickListener(callback6);
        this.okButton.setOnClickListener(callback7);
        this.cancelButton.setOnClickListener(callback8);
        this.autoUploadRow.setOnClickListener(callback5);
        this.dailyRow.setOnClickListener(callback1);
        this.monthlyRow.setOnClickListener(callback3);
        this.weeklyRow.setOnClickListener(callback2);
    }
    if ((dirtyFlags & 0x6L) != 0) {
        // Only the detail layout's visibility is set here; no other view's visibility is changed
        // by this class.
        this.detailLayout.setVisibility((showAdvancedViewGONEViewVISIBLE));
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // Case order does not matter, and an id outside 1 to 8 does nothing.
    switch(sourceId) {
      case 5: {
        // activity
        IntervalTimeSettingDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        // Every case repeats this null check, so clicks that arrive before setActivity() are
        // dropped.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.toggleAutoUpload();
        }
        break;
      }
      case 6: {
        // activity
        IntervalTimeSettingDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.openUploadTargetPicker();
        }
        break;
      }
      case 3: {
        // activity
        IntervalTimeSettingDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.openMonthDayPicker();
        }
        break;
      }
      case 4: {
        // activity
        IntervalTimeSettingDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.openTimePicker();
        }
        break;
      }
      case 1: {
        // activity
        IntervalTimeSettingDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.selectDailyFrequency();
        }
        break;
      }
      case 7: {
        // activity
        IntervalTimeSettingDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.confirm();
        }
        break;
      }
      case 8: {
        // activity
        IntervalTimeSettingDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.cancel();
        }
        break;
      }
      case 2: {
        // activity
        IntervalTimeSettingDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.openDaysOfWeekPicker();
        }
        break;
      }
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields are registered, so this never triggers a rebind.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Routes id 2 to setActivity and id 7 to setShowAdvanced; a null for id 7 stays null rather
    // than being unboxed, so it is valid and hides the detail layout.
    if (2 == variableId) {
      setActivity((IntervalTimeSettingDialogActivity) variable);
    }
    else if (7 == variableId) {
      setShowAdvanced((Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
