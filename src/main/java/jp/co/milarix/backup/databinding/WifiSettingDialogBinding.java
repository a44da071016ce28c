/*
 * Binds a settings dialog of six option rows, each a container layout with a check box, plus two
 * buttons. Eight numbered click listeners are attached to the containers and buttons on the first
 * full rebind. Each click calls one activity method on the activity set at that moment: set or
 * clear Wi-Fi only, charging only, roaming allowed, or saveAndClose and cancel15 for the buttons.
 * The check boxes are found by id and never written here. setActivity only sets bit 0x1, which
 * executeBindings() does not test.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.WifiSettingDialogActivity;

public class WifiSettingDialogBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Slots 9 to 14 hold the six check boxes, found by these ids. They keep their tags, and this
     * binding applies no value to them.
     */
    private static final android.util.SparseIntArray viewsWithIds = new android.util.SparseIntArray();
    static {
        viewsWithIds.put(R.id.chk_enable_upload_only_wifi, 9);
        viewsWithIds.put(R.id.chk_enable_upload_even_if_is_not_wifi, 10);
        viewsWithIds.put(R.id.chk_enable_upload_only_charging, 11);
        viewsWithIds.put(R.id.chk_enable_upload_even_if_is_not_charging, 12);
        viewsWithIds.put(R.id.chk_enable_upload_also_roaming, 13);
        viewsWithIds.put(R.id.chk_enable_upload_only_not_roaming, 14);
    }
    
    public final android.widget.CheckBox alsoRoamingCheck;
    public final android.widget.CheckBox evenIfNotChargingCheck;
    public final android.widget.CheckBox evenIfNotWifiCheck;
    public final android.widget.CheckBox onlyChargingCheck;
    public final android.widget.CheckBox onlyNotRoamingCheck;
    public final android.widget.CheckBox onlyWifiCheck;
    
    private final android.widget.LinearLayout rootLayout;
    
    private final android.widget.Button buttonFirst;
    private final android.widget.Button buttonSecond;
    /**
     * The six containers are the click targets. Their slots 1 to 6 follow the order Wi-Fi only,
     * even if not Wi-Fi, charging only, even if not charging, also roaming, and not roaming.
     */
    public final android.widget.LinearLayout alsoRoamingLayout;
    public final android.widget.LinearLayout evenIfNotChargingLayout;
    public final android.widget.LinearLayout evenIfNotWifiLayout;
    public final android.widget.LinearLayout onlyChargingLayout;
    public final android.widget.LinearLayout onlyNotRoamingLayout;
    public final android.widget.LinearLayout onlyWifiLayout;
    /**
     * This field is read at click time by _internalCallbackOnClick, not during executeBindings().
     */
    private WifiSettingDialogActivity activity;
    // 0x1: activity changed, 0x2: everything needs rebinding
    private long dirtyFlags = -1L;
    private final android.view.View.OnClickListener onlyWifiListener;
    private final android.view.View.OnClickListener evenIfNotWifiListener;
    private final android.view.View.OnClickListener alsoRoamingListener;
    private final android.view.View.OnClickListener onlyNotRoamingListener;
    private final android.view.View.OnClickListener onlyChargingListener;
    private final android.view.View.OnClickListener firstButtonListener;
    private final android.view.View.OnClickListener evenIfNotChargingListener;
    private final android.view.View.OnClickListener secondButtonListener;
    
    public WifiSettingDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root, 1 to 6 are the row containers, 7 and 8 the buttons, and 9 to 14 the
        // check boxes found by id. Each listener number below equals the slot of the view it is
        // attached to; for example, alsoRoamingLayout sits in slot 5 and gets listener 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, includedLayouts, viewsWithIds);
        // The check boxes come from the id lookup and keep their tags; only the tagged views below
        // have their tags cleared.
        this.alsoRoamingCheck = (android.widget.CheckBox) bindings[13];
        this.evenIfNotChargingCheck = (android.widget.CheckBox) bindings[12];
        this.evenIfNotWifiCheck = (android.widget.CheckBox) bindings[10];
        this.onlyChargingCheck = (android.widget.CheckBox) bindings[11];
        this.onlyNotRoamingCheck = (android.widget.CheckBox) bindings[14];
        this.onlyWifiCheck = (android.widget.CheckBox) bindings[9];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.buttonFirst = (android.widget.Button) bindings[7];
        this.buttonFirst.setTag(null);
        this.buttonSecond = (android.widget.Button) bindings[8];
        this.buttonSecond.setTag(null);
        this.alsoRoamingLayout = (android.widget.LinearLayout) bindings[5];
        this.alsoRoamingLayout.setTag(null);
        this.evenIfNotChargingLayout = (android.widget.LinearLayout) bindings[4];
        this.evenIfNotChargingLayout.setTag(null);
        this.evenIfNotWifiLayout = (android.widget.LinearLayout) bindings[2];
        this.evenIfNotWifiLayout.setTag(null);
        this.onlyChargingLayout = (android.widget.LinearLayout) bindings[3];
        this.onlyChargingLayout.setTag(null);
        this.onlyNotRoamingLayout = (android.widget.LinearLayout) bindings[6];
        this.onlyNotRoamingLayout.setTag(null);
        this.onlyWifiLayout = (android.widget.LinearLayout) bindings[1];
        this.onlyWifiLayout.setTag(null);
        setRootTag(root);
        // Each number is the case in _internalCallbackOnClick(int, View) that the listener reaches; for example, 5 calls
        // onClickAlsoRoaming. Only the number picks the action, not the field name.
        this.onlyWifiListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.evenIfNotWifiListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.alsoRoamingListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        this.onlyNotRoamingListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        this.onlyChargingListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        this.firstButtonListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        this.evenIfNotChargingListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        this.secondButtonListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
        // Replaces the initial -1 (every bit set) with just 0x2, so the first pass in executeBindings() attaches
        // all listeners.
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
            // Assigned rather than ORed, so a pending 0x1 is dropped. Nothing is lost, because 0x2
            // alone drives everything executeBindings() does.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    
    /**
     * Reports pending work while any flag bit is set. It reads under the same lock the setters and
     * executeBindings() use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * This sets bit 0x1 and announces id 2, but executeBindings() tests only 0x2, so no view
     * changes. The callback picks up the new activity on the next click.
     */
    public void setActivity(WifiSettingDialogActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    
    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a setter running during this pass
        // sets a fresh bit for a later pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        WifiSettingDialogActivity activity = this.activity;
        // Every listener is attached under this one bit. They are set after the constructor's
        // invalidateAll() and stay in place through later passes that carry only 0x1.
        if ((dirtyFlags & 0x2L) != 0) {
            
            this.buttonFirst.setOnClickListener(this.firstButtonListener);
            this.buttonSecond.setOnClickListener(this.secondButtonListener);
            this.alsoRoamingLayout.setOnClickListener(this.alsoRoamingListener);
            this.evenIfNotChargingLayout.setOnClickListener(this.evenIfNotChargingListener);
            this.evenIfNotWifiLayout.setOnClickListener(this.evenIfNotWifiListener);
            this.onlyChargingLayout.setOnClickListener(this.onlyChargingListener);
            this.onlyNotRoamingLayout.setOnClickListener(this.onlyNotRoamingListener);
            this.onlyWifiLayout.setOnClickListener(this.onlyWifiListener);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // The cases come in pairs per row: 1 and 2 call setWifiOnly and clearWifiOnly, 3 and 4
        // setChargingOnly and clearChargingOnly, 5 and 6 setRoamingAllowed and
        // clearRoamingAllowed. 7 and 8 are the two buttons. Each case checks for an activity
        // first, so a click before setActivity, or after setActivity(null), does nothing, and any
        // other id is ignored.
        switch(sourceId) {
            case 1: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                WifiSettingDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.setWifiOnly();
                }
                break;
            }
            case 2: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                WifiSettingDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.clearWifiOnly();
                }
                break;
            }
            case 3: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                WifiSettingDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.setChargingOnly();
                }
                break;
            }
            case 4: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                WifiSettingDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.clearChargingOnly();
                }
                break;
            }
            case 5: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                WifiSettingDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.setRoamingAllowed();
                }
                break;
            }
            case 6: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                WifiSettingDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.clearRoamingAllowed();
                }
                break;
            }
            case 7: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                WifiSettingDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.saveAndClose();
                }
                break;
            }
            case 8: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                WifiSettingDialogActivity activity = this.activity;
                
                
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    
                    
                    activity.cancel15();
                }
                break;
            }
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so false reports no change.
        return false;
    }
    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((WifiSettingDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
