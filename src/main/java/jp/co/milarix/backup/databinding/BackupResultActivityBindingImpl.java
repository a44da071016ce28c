/*
 * Connects the backup result screen to a BackupResultActivity and a fromNotification flag. Five
 * views forward clicks to activity methods, an email button is shown only when MailUtil reports a
 * sendable mail intent for the activity, and the bottom button is labeled either close or back to
 * top. Neither variable is observed, so views update only through the setters, which set bits in
 * mDirtyFlags and request a rebind. executeBindings then applies only what those bits select, and
 * the full-rebind bit 0x4 is part of every mask.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.util.MailUtil;

public class BackupResultActivityBindingImpl extends BackupResultActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Nine views without expressions are mapped to slots 6 to 14. Slots 0 to 5 hold the root
        // and the views that carry listeners, text or visibility.
        sViewsWithIds.put(R.id.img_result, 6);
        sViewsWithIds.put(R.id.txt_title, 7);
        sViewsWithIds.put(R.id.txt_result_message, 8);
        sViewsWithIds.put(R.id.txt_setting_data_saver, 9);
        sViewsWithIds.put(R.id.layout_success, 10);
        sViewsWithIds.put(R.id.layout_result_detail, 11);
        sViewsWithIds.put(R.id.table_result_detail, 12);
        sViewsWithIds.put(R.id.txt_backup_result, 13);
        sViewsWithIds.put(R.id.layout_google_drive, 14);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView2;
    private final android.widget.Button mboundView5;
    // listeners
    private final View.OnClickListener mCallback156;
    private final View.OnClickListener mCallback154;
    private final View.OnClickListener mCallback152;
    private final View.OnClickListener mCallback155;
    private final View.OnClickListener mCallback153;

    /**
     * Bits 0x1 and 0x2 mark fromNotification and the activity, and 0x4 marks a full rebind. The
     * bits from 0x8 to 0x40 are set only on executeBindings' local copy.
     */
    private long mDirtyFlags = -1L;

    public BackupResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private BackupResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no objects are observed, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TableLayout) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            );
        this.btnClickHereInstructions.setTag(null);
        this.btnRetry.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        this.txtResultDetail.setTag(null);
        setRootTag(root);
        // listeners
        mCallback156 = new OnClickListener(this, 5);
        mCallback154 = new OnClickListener(this, 3);
        mCallback152 = new OnClickListener(this, 1);
        mCallback155 = new OnClickListener(this, 4);
        mCallback153 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (28 == variableId) {
            // The value is cast to Boolean and then unboxed for the setter, so a null value throws
            // NullPointerException.
            setFromNotification((java.lang.Boolean) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupResultActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFromNotification(boolean FromNotification) {
        // A primitive field, so it reads false until this setter is called.
        this.mFromNotification = FromNotification;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.BackupResultActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean fromNotification = mFromNotification;
        jp.co.milarix.backup.ui.activities.BackupResultActivity activity = mActivity;
        java.lang.String fromNotificationButtonCloseButtonBackToTop = null;
        int sendableMailIntentViewVISIBLEViewGONE = 0;
        boolean sendableMailIntent = false;

        // Runs when fromNotification changes or on a full rebind. For example, true picks
        // R.string.button_close and false picks R.string.button_back_to_top, both resolved through
        // mboundView5's resources.
        if ((dirtyFlags & 0x5L) != 0) {
            if((dirtyFlags & 0x5L) != 0) {
                if(fromNotification) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read fromNotification ? @string/button_close : @string/button_back_to_top
                fromNotificationButtonCloseButtonBackToTop = ((fromNotification) ? (mboundView5.getResources().getString(R.string.button_close)) : (mboundView5.getResources().getString(R.string.button_back_to_top)));
        }
        if ((dirtyFlags & 0x6L) != 0) {


                // read MailUtil.isSendableMailIntent(activity)
                sendableMailIntent = MailUtil.isSendableMailIntent(activity);
            if((dirtyFlags & 0x6L) != 0) {
                if(sendableMailIntent) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read MailUtil.isSendableMailIntent(activity) ? View.VISIBLE : View.GONE
                sendableMailIntentViewVISIBLEViewGONE = ((sendableMailIntent) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The listener objects are fixed at construction, so they are attached only on a full
            // rebind.
            this.btnClickHereInstructions.setOnClickListener(mCallback155);
            this.btnRetry.setOnClickListener(mCallback154);
            this.mboundView2.setOnClickListener(mCallback153);
            this.mboundView5.setOnClickListener(mCallback156);
            this.txtResultDetail.setOnClickListener(mCallback152);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.mboundView2.setVisibility(sendableMailIntentViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView5, fromNotificationButtonCloseButtonBackToTop);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.activities.BackupResultActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickDetail();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.activities.BackupResultActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickEmail();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.activities.BackupResultActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickRetry();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.activities.BackupResultActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickHereInstructions();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.activities.BackupResultActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickTop();
                }
                break;
            }
        }
    }
}
