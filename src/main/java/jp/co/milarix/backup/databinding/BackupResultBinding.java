/*
 * Binds the backup result screen to a BackupResultActivity and a success flag, and routes clicks
 * on five views to activity methods. The activity decides whether the settings button is shown, by
 * asking ShareHelper whether a mail app exists. The flag picks the bottom button's label. The
 * setters mark bits 0x1 and 0x2 and invalidateAll marks 0x4. executeBindings copies and clears the
 * bits, then updates only the views those bits cover, and _internalCallbackOnClick maps each
 * callback number to one activity call.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupResultActivity;
import jp.co.milarix.backup.util.ShareHelper;

public class BackupResultBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViews = new SparseIntArray();

    static {
        // These nine views are placed by id at slots 6 to 14 and are never written by
        // executeBindings.
        sViews.put(R.id.img_result, 6);
        sViews.put(R.id.txt_title, 7);
        sViews.put(R.id.txt_result_message, 8);
        sViews.put(R.id.txt_setting_data_saver, 9);
        sViews.put(R.id.layout_success, 10);
        sViews.put(R.id.layout_result_detail, 11);
        sViews.put(R.id.table_result_detail, 12);
        sViews.put(R.id.txt_backup_result, 13);
        sViews.put(R.id.layout_google_drive, 14);
    }

    public final Button btnClose;
    public final Button btnBackToTop;
    public final ImageView imgResult;
    public final LinearLayout layoutGoogleDrive;
    public final LinearLayout layoutDetail;
    public final LinearLayout layoutSuccess;
    public final TableLayout tableResultDetail;
    public final TextView txtBackupResult;
    public final TextView txtTitle;
    public final TextView txtResultMessage;
    public final TextView txtSettingDataSaver;
    public final TextView txtBottomLabel;
    private BackupResultActivity activity;
    private boolean successState;
    /**
     * Bits: 0x1 is the activity, 0x2 the success flag and 0x4 a full rebind. Bits 0x8 to 0x40 are
     * set only inside executeBindings.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout layoutRoot;
    private final Button btnSettings;
    private final Button btnBottomAction;
    private final android.view.View.OnClickListener clickListenerTop;
    private final android.view.View.OnClickListener clickListenerClose;
    private final android.view.View.OnClickListener clickListenerSettings;
    private final android.view.View.OnClickListener clickListenerBackTop;
    private final android.view.View.OnClickListener clickListenerDefault;

    public BackupResultBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // Fifteen slots: 0 is the root, 1 to 5 are the title and four buttons, and 6 to 14 come
        // from sViews.
        final Object[] bindings = mapBindings(bindingComponent, view, 15, sIncludes, sViews);
        this.btnClose = (Button) bindings[4];
        this.btnClose.setTag(null);
        this.btnBackToTop = (Button) bindings[3];
        this.btnBackToTop.setTag(null);
        this.imgResult = (ImageView) bindings[6];
        this.layoutGoogleDrive = (LinearLayout) bindings[14];
        this.layoutDetail = (LinearLayout) bindings[11];
        this.layoutSuccess = (LinearLayout) bindings[10];
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.btnSettings = (Button) bindings[2];
        this.btnSettings.setTag(null);
        this.btnBottomAction = (Button) bindings[5];
        this.btnBottomAction.setTag(null);
        this.tableResultDetail = (TableLayout) bindings[12];
        this.txtBackupResult = (TextView) bindings[13];
        this.txtTitle = (TextView) bindings[1];
        this.txtTitle.setTag(null);
        this.txtResultMessage = (TextView) bindings[8];
        this.txtSettingDataSaver = (TextView) bindings[9];
        this.txtBottomLabel = (TextView) bindings[7];
        setRootTag(view);
        // The number given to each callback is the case that _internalCallbackOnClick runs for it;
        // which view receives it is decided in executeBindings.
        this.clickListenerTop = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.clickListenerClose = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        this.clickListenerSettings = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.clickListenerBackTop = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        this.clickListenerDefault = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x4 is tested alone for the listeners and as part of masks 0x5 and 0x6, so it
            // refreshes everything.
            dirtyFlags = 0x4L;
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

    /**
     * Bit 0x1 re-evaluates the settings button's visibility through mask 0x5.
     */
    public void setActivity(BackupResultActivity activity) {
        this.activity = activity;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Bit 0x2 relabels the bottom button through mask 0x6.
     */
    public void setSuccess(boolean success) {
        this.successState = success;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int settingsVisibleGone = 0;
        java.lang.String btnBottomActionSuccessResourceStringButtonCloseBtnBottomActionBackResourceStringButtonBackToTop = null;
        BackupResultActivity activity = this.activity;
        boolean stateSuccess = successState;

        // Runs on an activity change or a full rebind. The mail-app lookup repeats on each such
        // pass, so setting the activity again repeats it too.
        if ((dirtyFlags & 0x5L) != 0) {
            // The activity may still be null on the first pass; then no mail app is looked up.
            boolean activityHasMailAppActivity = activity != null && ShareHelper.hasMailApp(activity);
            if ((dirtyFlags & 0x5L) != 0) {
                if (activityHasMailAppActivity) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }

            // A mail app makes the settings button VISIBLE; without one it is GONE and takes no
            // space.
            if (activityHasMailAppActivity) {
                settingsVisibleGone = View.VISIBLE;
            } else {
                settingsVisibleGone = View.GONE;
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            if ((dirtyFlags & 0x6L) != 0) {
                if (stateSuccess) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }

            // Example: success true labels the bottom button with button_close, and false with
            // button_back_to_top. The string is read from the button's own resources.
            if (stateSuccess) {
                android.content.res.Resources btnBottomActionSuccessResourceStringButtonCloseResources = btnBottomAction.getResources();
                btnBottomActionSuccessResourceStringButtonCloseBtnBottomActionBackResourceStringButtonBackToTop = btnBottomActionSuccessResourceStringButtonCloseResources.getString(R.string.button_close);
            } else {
                android.content.res.Resources btnBottomActionSuccessResourceStringButtonCloseBtnBottomActionBackResourceStringButtonBackToTopResources = btnBottomAction.getResources();
                btnBottomActionSuccessResourceStringButtonCloseBtnBottomActionBackResourceStringButtonBackToTop = btnBottomActionSuccessResourceStringButtonCloseBtnBottomActionBackResourceStringButtonBackToTopResources.getString(R.string.button_back_to_top);
            }
        }
        // click listeners are attached only on a full rebind
        if ((dirtyFlags & 0x4L) != 0) {
            // Mapping: close button gets callback 4, back-to-top 3, settings 2, bottom action 5
            // and the title 1.
            this.btnClose.setOnClickListener(clickListenerDefault);
            this.btnBackToTop.setOnClickListener(clickListenerBackTop);
            this.btnSettings.setOnClickListener(clickListenerSettings);
            this.btnBottomAction.setOnClickListener(clickListenerClose);
            this.txtTitle.setOnClickListener(clickListenerTop);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Visibility is set after the listener in the same pass, so a hidden settings button
            // keeps its listener for when it is shown again.
            this.btnSettings.setVisibility(settingsVisibleGone);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.btnBottomAction, btnBottomActionSuccessResourceStringButtonCloseBtnBottomActionBackResourceStringButtonBackToTop);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Each case rereads the activity, so a click with no activity set does nothing. Id 1
        // toggles details, 2 shares account names, 3 retries, 4 opens capacity info and 5 closes.
        switch (sourceId) {
            case 1: {
                BackupResultActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.toggleDetails();
                }
                break;
            }
            case 2: {
                BackupResultActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.shareAccountNames();
                }
                break;
            }
            case 3: {
                BackupResultActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.retryBackup();
                }
                break;
            }
            case 4: {
                BackupResultActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.openCapacityInfo();
                }
                break;
            }
            case 5: {
                BackupResultActivity activity = this.activity;
                boolean activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {
                    activity.close();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((BackupResultActivity) variable);
        }
        else if (28 == variableId) {
            // Unboxing a null here throws NullPointerException, and a value that is not a Boolean
            // throws ClassCastException.
            setSuccess((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
