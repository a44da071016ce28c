/*
 * Declares the binding type for the file-name input dialog layout: the EditText where the name is
 * typed, the root LinearLayout, and the activity variable. The inflate overloads create the
 * layout, and bind wraps one that already exists. Overloads without a component use
 * DataBindingUtil's default component. setActivity is left to the concrete binding, which also
 * records the change for rebinding.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.BackupFileNameInputDialogActivity;

public abstract class BackupFileNameInputDialogActivityBinding extends ViewDataBinding {

	@NonNull
	public final EditText editFilename;
	@NonNull
	public final LinearLayout layout;
	@Bindable
	protected BackupFileNameInputDialogActivity mActivity;

	/**
	 * editFilename and layout are located by the subclass and stored here so callers can reach
	 * them directly.
	 */
	protected BackupFileNameInputDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
			EditText editFilename, LinearLayout layout) {
		super(_bindingComponent, _root, _localFieldCount);
		this.editFilename = editFilename;
		this.layout = layout;
	}


    public abstract void setActivity(@Nullable BackupFileNameInputDialogActivity Activity);
    @Nullable
    public BackupFileNameInputDialogActivity getActivity() {
        return mActivity;
    }

	@NonNull
	public static BackupFileNameInputDialogActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	@Deprecated
	public static BackupFileNameInputDialogActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
		return (BackupFileNameInputDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_file_name_input_dialog_activity, root, attachToRoot, component);
	}
	@NonNull
	public static BackupFileNameInputDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	@Deprecated
	public static BackupFileNameInputDialogActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
		return (BackupFileNameInputDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_file_name_input_dialog_activity, null, false, component);
	}
	@NonNull
	public static BackupFileNameInputDialogActivityBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	@Deprecated
	public static BackupFileNameInputDialogActivityBinding bind(@NonNull View view, @Nullable Object component) {
		return (BackupFileNameInputDialogActivityBinding)bind(component, view, R.layout.backup_file_name_input_dialog_activity);
	}
}
