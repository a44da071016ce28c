/*
 * Base type for the backup result screen binding. It holds the layout's views as public final
 * fields and two bindable variables, fromNotification and the BackupResultActivity, whose setters
 * a subclass must implement. The static inflate and bind methods create an instance for
 * R.layout.backup_result_activity, and the overloads without a component use DataBindingUtil's
 * default component. Callers reach the views through these fields instead of looking them up.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupResultActivity;

public abstract class BackupResultActivityBinding extends ViewDataBinding {

    /**
     * Protected so the subclass setters can write it directly. The getter below reads it back
     * without marking anything dirty.
     */
    @Bindable
    protected boolean mFromNotification;
    @Bindable
    protected BackupResultActivity mActivity;
// views
    public final android.widget.Button btnClickHereInstructions;
    public final android.widget.Button btnRetry;
    public final android.widget.ImageView imgResult;
    public final android.widget.LinearLayout layoutGoogleDrive;
    public final android.widget.LinearLayout layoutResultDetail;
    public final android.widget.LinearLayout layoutSuccess;
    public final android.widget.TableLayout tableResultDetail;
    public final android.widget.TextView txtBackupResult;
    public final android.widget.TextView txtResultDetail;
    public final android.widget.TextView txtResultMessage;
    public final android.widget.TextView txtSettingDataSaver;
    public final android.widget.TextView txtTitle;

    /**
     * _localFieldCount is the number of observable objects the subclass will register. The views
     * are assigned here once and never replaced.
     */
    protected BackupResultActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnClickHereInstructions
        , android.widget.Button btnRetry
        , android.widget.ImageView imgResult
        , android.widget.LinearLayout layoutGoogleDrive
        , android.widget.LinearLayout layoutResultDetail
        , android.widget.LinearLayout layoutSuccess
        , android.widget.TableLayout tableResultDetail
        , android.widget.TextView txtBackupResult
        , android.widget.TextView txtResultDetail
        , android.widget.TextView txtResultMessage
        , android.widget.TextView txtSettingDataSaver
        , android.widget.TextView txtTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnClickHereInstructions = btnClickHereInstructions;
        this.btnRetry = btnRetry;
        this.imgResult = imgResult;
        this.layoutGoogleDrive = layoutGoogleDrive;
        this.layoutResultDetail = layoutResultDetail;
        this.layoutSuccess = layoutSuccess;
        this.tableResultDetail = tableResultDetail;
        this.txtBackupResult = txtBackupResult;
        this.txtResultDetail = txtResultDetail;
        this.txtResultMessage = txtResultMessage;
        this.txtSettingDataSaver = txtSettingDataSaver;
        this.txtTitle = txtTitle;
    }
    /**
     * Abstract so the implementation can mark its dirty bits and request a rebind along with
     * storing the value.
     */
    public abstract void setFromNotification(boolean fromNotification);
    public boolean getFromNotification() {
        return mFromNotification;
    }
    public abstract void setActivity(jp.co.milarix.backup.ui.activities.BackupResultActivity Activity);
    public BackupResultActivity getActivity() {
        return mActivity;
    }

    /**
     * root and attachToRoot follow LayoutInflater's rules: the root supplies layout parameters and
     * is the parent only when attachToRoot is true.
     */
    public static BackupResultActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BackupResultActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object component) {
        return (BackupResultActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.backup_result_activity, root, attachToRoot, component);
    }
    public static BackupResultActivityBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BackupResultActivityBinding inflate(android.view.LayoutInflater inflater, Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy itself.
        return (BackupResultActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.backup_result_activity, null, false, component);
    }
    public static BackupResultActivityBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BackupResultActivityBinding bind(View view, Object component) {
        // Wraps a view that is already inflated from this layout instead of inflating a new one.
        return (BackupResultActivityBinding)bind(component, view, R.layout.backup_result_activity);
    }
}
