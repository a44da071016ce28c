/*
 * Binds a dialog layout of four option rows (each a container, a check box and an icon) and two
 * buttons to four nullable Boolean values and an activity. Each setter stores its value, sets one
 * bit in dirtyFlags and requests a rebind. Later, executeBindings() takes and clears the flags
 * under the lock and updates only the rows whose own bit, or the 0x20 full-rebind bit, is set.
 * Clicks pass through six numbered listeners into _internalCallbackOnClick, which reads the
 * current activity at click time and does nothing while it is null. setVariable reaches the same
 * setters by numeric id.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.ui.dialog.AutoUploadTargetSelectionDialogActivity;

public class AutoUploadTargetSelectionBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    
    /**
     * Both lookup tables are null, so mapBindings fills all 15 slots from tagged views alone.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final android.util.SparseIntArray viewsWithIds = null;
    
    /**
     * In each row the container layout and the icon share one visibility, and the check box shows
     * the value; only the container gets a click listener.
     */
    public final android.widget.CheckBox alsoRoamingCheck;
    public final android.widget.CheckBox onlyNotRoamingCheck;
    public final android.widget.CheckBox onlyChargingCheck;
    public final android.widget.CheckBox onlyWifiCheck;
    public final android.widget.ImageView alsoRoamingIcon;
    public final android.widget.ImageView onlyNotRoamingIcon;
    public final android.widget.ImageView onlyChargingIcon;
    public final android.widget.ImageView onlyWifiIcon;
    
    private final android.widget.LinearLayout rootLayout;
    
    private final android.widget.Button buttonFirst;
    private final android.widget.Button buttonSecond;
    public final android.widget.LinearLayout alsoRoamingLayout;
    public final android.widget.LinearLayout onlyNotRoamingLayout;
    public final android.widget.LinearLayout onlyChargingLayout;
    public final android.widget.LinearLayout onlyWifiLayout;
    /**
     * These four values are tri-state. Null hides the row, and true or false shows it with the
     * check box set to match.
     */
    private Boolean onlyWifiValue;
    private Boolean onlyChargingValue;
    private Boolean alsoRoamingValue;
    private AutoUploadTargetSelectionDialogActivity activity;
    private Boolean onlyNotRoamingValue;
    // one bit per bound value (0x1 .. 0x10), 0x20: everything needs rebinding
    private long dirtyFlags = -1L;
    /**
     * Each listener is built once with a fixed number and attached only on a full rebind.
     * Replacing the activity therefore needs no reattaching, because the callback reads
     * this.activity on every click.
     */
    private final android.view.View.OnClickListener alsoRoamingListener;
    private final android.view.View.OnClickListener onlyNotRoamingListener;
    private final android.view.View.OnClickListener onlyWifiListener;
    private final android.view.View.OnClickListener firstButtonListener;
    private final android.view.View.OnClickListener onlyChargingListener;
    private final android.view.View.OnClickListener secondButtonListener;
    
    public AutoUploadTargetSelectionBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root. Each row then takes three consecutive slots (layout, check box,
        // icon) in the order charging, also roaming, Wi-Fi, not roaming, and slots 13 and 14 are
        // the two buttons.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, includedLayouts, viewsWithIds);
        this.alsoRoamingCheck = (android.widget.CheckBox) bindings[5];
        this.alsoRoamingCheck.setTag(null);
        this.onlyNotRoamingCheck = (android.widget.CheckBox) bindings[11];
        this.onlyNotRoamingCheck.setTag(null);
        this.onlyChargingCheck = (android.widget.CheckBox) bindings[2];
        this.onlyChargingCheck.setTag(null);
        this.onlyWifiCheck = (android.widget.CheckBox) bindings[8];
        this.onlyWifiCheck.setTag(null);
        this.alsoRoamingIcon = (android.widget.ImageView) bindings[6];
        this.alsoRoamingIcon.setTag(null);
        this.onlyNotRoamingIcon = (android.widget.ImageView) bindings[12];
        this.onlyNotRoamingIcon.setTag(null);
        this.onlyChargingIcon = (android.widget.ImageView) bindings[3];
        this.onlyChargingIcon.setTag(null);
        this.onlyWifiIcon = (android.widget.ImageView) bindings[9];
        this.onlyWifiIcon.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.buttonFirst = (android.widget.Button) bindings[13];
        this.buttonFirst.setTag(null);
        this.buttonSecond = (android.widget.Button) bindings[14];
        this.buttonSecond.setTag(null);
        this.alsoRoamingLayout = (android.widget.LinearLayout) bindings[4];
        this.alsoRoamingLayout.setTag(null);
        this.onlyNotRoamingLayout = (android.widget.LinearLayout) bindings[10];
        this.onlyNotRoamingLayout.setTag(null);
        this.onlyChargingLayout = (android.widget.LinearLayout) bindings[1];
        this.onlyChargingLayout.setTag(null);
        this.onlyWifiLayout = (android.widget.LinearLayout) bindings[7];
        this.onlyWifiLayout.setTag(null);
        setRootTag(root);
        // The numbers map to cases in _internalCallbackOnClick(int, View): 1 charging, 2 also roaming, 3 Wi-Fi, 4 not
        // roaming, 5 first button, 6 second button. They don't follow slot order, so check the
        // switch when adding one.
        this.alsoRoamingListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.onlyNotRoamingListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        this.onlyWifiListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        this.firstButtonListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        this.onlyChargingListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.secondButtonListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        // This call comes last because the rebind it requests reads the views and listeners
        // assigned above.
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
            // The flags are assigned, not ORed, so pending setter bits are dropped. Nothing is
            // lost, because 0x20 appears in every mask that executeBindings() tests.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This returns true while any bit is set, including 0x8 from setActivity, even though
            // that bit leads to no view work.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x1. executeBindings() refreshes the Wi-Fi row when 0x1 or 0x20 is set. Passing null hides the row.
     */
    public void setOnlyWifiValue(Boolean onlyWifi) {
        // The field is written before the bit is set under the lock, so a pass that later takes
        // the lock and sees 0x1 also sees this value.
        this.onlyWifiValue = onlyWifi;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 12 is the id that setVariable routes to this setter. notifyPropertyChanged informs
        // property listeners, while requestRebind schedules executeBindings().
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    /**
     * Bit 0x2, tested in executeBindings() through mask 0x22. Null hides the charging row.
     */
    public void setOnlyChargingValue(Boolean onlyCharging) {
        this.onlyChargingValue = onlyCharging;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    /**
     * Bit 0x4, tested in executeBindings() through mask 0x24. Null hides the also-roaming row.
     */
    public void setAlsoRoamingValue(Boolean alsoRoaming) {
        this.alsoRoamingValue = alsoRoaming;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    /**
     * Bit 0x8 is in no mask in executeBindings(), so a new activity changes no view. The listeners read
     * this.activity on each click.
     */
    public void setActivity(AutoUploadTargetSelectionDialogActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Bit 0x10, tested in executeBindings() through mask 0x30. Null hides the not-roaming row.
     */
    public void setOnlyNotRoamingValue(Boolean onlyNotRoaming) {
        this.onlyNotRoamingValue = onlyNotRoaming;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    
    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, and the pass works on the copy. A
        // setter that runs during this pass sets a fresh bit and gets a later pass of its own
        // instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Each field is read once into a local, so a row is bound from a single read even if a
        // setter runs meanwhile.
        Boolean onlyWifi = this.onlyWifiValue;
        Boolean onlyCharging = this.onlyChargingValue;
        Boolean alsoRoaming = this.alsoRoamingValue;
        AutoUploadTargetSelectionDialogActivity activity = this.activity;
        Boolean onlyNotRoaming = this.onlyNotRoamingValue;
        // These defaults are used only for rows whose mask is clear, and the blocks below do not
        // touch those rows.
        boolean onlyWifiJavaLangObjectNull = false;
        boolean onlyChargingJavaLangObjectNull = false;
        boolean alsoRoamingJavaLangObjectNull = false;
        boolean onlyNotRoamingJavaLangObjectNull = false;
        int onlyWifiVisibility = 0;
        int onlyChargingVisibility = 0;
        int alsoRoamingVisibility = 0;
        int onlyNotRoamingVisibility = 0;
        
        // a row whose value is not set is hidden
        if ((dirtyFlags & 0x21L) != 0) {
            onlyWifiJavaLangObjectNull = (onlyWifi) == (null);
            if (onlyWifiJavaLangObjectNull) {
                dirtyFlags |= 0x20000L;
                dirtyFlags |= 0x80000L;
            }
            else {
                dirtyFlags |= 0x10000L;
                dirtyFlags |= 0x40000L;
            }
            onlyWifiVisibility = onlyWifiJavaLangObjectNull ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x22L) != 0) {
            onlyChargingJavaLangObjectNull = (onlyCharging) == (null);
            if (onlyChargingJavaLangObjectNull) {
                dirtyFlags |= 0x200L;
                dirtyFlags |= 0x800L;
            }
            else {
                dirtyFlags |= 0x100L;
                dirtyFlags |= 0x400L;
            }
            onlyChargingVisibility = onlyChargingJavaLangObjectNull ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x24L) != 0) {
            alsoRoamingJavaLangObjectNull = (alsoRoaming) == (null);
            if (alsoRoamingJavaLangObjectNull) {
                dirtyFlags |= 0x80L;
                dirtyFlags |= 0x200000L;
            }
            else {
                dirtyFlags |= 0x40L;
                dirtyFlags |= 0x100000L;
            }
            alsoRoamingVisibility = alsoRoamingJavaLangObjectNull ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x30L) != 0) {
            onlyNotRoamingJavaLangObjectNull = (onlyNotRoaming) == (null);
            if (onlyNotRoamingJavaLangObjectNull) {
                dirtyFlags |= 0x2000L;
                dirtyFlags |= 0x8000L;
            }
            else {
                dirtyFlags |= 0x1000L;
                dirtyFlags |= 0x4000L;
            }
            onlyNotRoamingVisibility = onlyNotRoamingJavaLangObjectNull ? View.GONE : View.VISIBLE;
        }
        // Unboxing is guarded by the same mask and by the null check, so a null value never
        // reaches booleanValue(), and a hidden row gets its check box cleared. Example:
        // onlyNotRoaming = TRUE with 0x10 set gives VISIBLE and a checked box; setting it to null
        // afterwards gives GONE and an unchecked box.
        boolean alsoRoamingUnboxed = ((dirtyFlags & 0x24L) != 0 && !alsoRoamingJavaLangObjectNull) ? alsoRoaming.booleanValue() : false;
        boolean onlyChargingUnboxed = ((dirtyFlags & 0x22L) != 0 && !onlyChargingJavaLangObjectNull) ? onlyCharging.booleanValue() : false;
        boolean onlyNotRoamingUnboxed = ((dirtyFlags & 0x30L) != 0 && !onlyNotRoamingJavaLangObjectNull) ? onlyNotRoaming.booleanValue() : false;
        boolean onlyWifiUnboxed = ((dirtyFlags & 0x21L) != 0 && !onlyWifiJavaLangObjectNull) ? onlyWifi.booleanValue() : false;
        // A row is written only when its own bit or 0x20 is set. For example, after
        // setAlsoRoamingValue alone the flags are 0x4, so only this block runs and the other three
        // rows keep their current state.
        if ((dirtyFlags & 0x24L) != 0) {
            
            // The library adapter calls setChecked only when the state differs, so rebinding an
            // unchanged value does not fire the check box's change listeners.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.alsoRoamingCheck, alsoRoamingUnboxed);
            this.alsoRoamingIcon.setVisibility(alsoRoamingVisibility);
            this.alsoRoamingLayout.setVisibility(alsoRoamingVisibility);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.onlyNotRoamingCheck, onlyNotRoamingUnboxed);
            this.onlyNotRoamingIcon.setVisibility(onlyNotRoamingVisibility);
            this.onlyNotRoamingLayout.setVisibility(onlyNotRoamingVisibility);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.onlyChargingCheck, onlyChargingUnboxed);
            this.onlyChargingIcon.setVisibility(onlyChargingVisibility);
            this.onlyChargingLayout.setVisibility(onlyChargingVisibility);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.onlyWifiCheck, onlyWifiUnboxed);
            this.onlyWifiIcon.setVisibility(onlyWifiVisibility);
            this.onlyWifiLayout.setVisibility(onlyWifiVisibility);
        }
        // Only a full rebind attaches the listeners. The constructor's invalidateAll() sets that
        // bit, so the listeners are in place after the first pass and are never detached here.
        if ((dirtyFlags & 0x20L) != 0) {
            
            this.buttonFirst.setOnClickListener(this.firstButtonListener);
            this.buttonSecond.setOnClickListener(this.secondButtonListener);
            this.alsoRoamingLayout.setOnClickListener(this.alsoRoamingListener);
            this.onlyNotRoamingLayout.setOnClickListener(this.onlyNotRoamingListener);
            this.onlyChargingLayout.setOnClickListener(this.onlyChargingListener);
            this.onlyWifiLayout.setOnClickListener(this.onlyWifiListener);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // Cases map as follows: 1 (charging row) calls toggleImage, 2 (also-roaming row)
        // toggleAudio, 3 (Wi-Fi row) toggleVideo, 4 (not-roaming row) toggleDocument, 5 confirm
        // and 6 cancel; any other id does nothing. A click does not update a check box itself, and
        // a row changes only when its setter is called again.
        switch(sourceId) {
            case 1: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                AutoUploadTargetSelectionDialogActivity activity = this.activity;
                
                
                // This is true when an activity is set. A click that arrives before setActivity,
                // or after setActivity(null), is ignored.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.toggleImage();
                }
                break;
            }
            case 2: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                AutoUploadTargetSelectionDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.toggleAudio();
                }
                break;
            }
            case 3: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                AutoUploadTargetSelectionDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.toggleVideo();
                }
                break;
            }
            case 4: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                AutoUploadTargetSelectionDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.toggleDocument();
                }
                break;
            }
            case 5: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                AutoUploadTargetSelectionDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.confirm();
                }
                break;
            }
            case 6: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                AutoUploadTargetSelectionDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.cancel();
                }
                break;
            }
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound here, so there is nothing to react to, and false reports
        // no change.
        return false;
    }
    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (12 == variableId) {
            setOnlyWifiValue((Boolean) variable);
        }
        else if (11 == variableId) {
            setOnlyChargingValue((Boolean) variable);
        }
        else if (8 == variableId) {
            setAlsoRoamingValue((Boolean) variable);
        }
        else if (2 == variableId) {
            setActivity((AutoUploadTargetSelectionDialogActivity) variable);
        }
        else if (10 == variableId) {
            setOnlyNotRoamingValue((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
