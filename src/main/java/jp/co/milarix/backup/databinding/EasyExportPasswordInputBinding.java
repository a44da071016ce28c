/*
 * Declares the typed binding for the easy_export_password_input layout. It exposes the password
 * field, its visibility checkbox and the start button as public fields, and holds two bindable
 * variables: the ExportPasswordInputActivity and an uploadHdImage flag. All inflate overloads
 * reduce to the four-argument form, which passes the layout id to ViewDataBinding.inflateInternal;
 * the bind overloads attach to a view already inflated from that layout.
 * DataBindingUtil.getDefaultComponent() is used when no component is given. Both setters are
 * abstract so the implementation can mark its own dirty bits and request a rebind.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity;

public abstract class EasyExportPasswordInputBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox chkInputVisible;
    @NonNull
    public final EditText editPassword;
    @NonNull
    public final Button startEasyBackup;
    @Bindable
    protected ExportPasswordInputActivity mActivity;
    @Bindable
    protected boolean mUploadHdImage;

    protected EasyExportPasswordInputBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CheckBox chkInputVisible
        , EditText editPassword
        , Button startEasyBackup
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chkInputVisible = chkInputVisible;
        this.editPassword = editPassword;
        this.startEasyBackup = startEasyBackup;
    }

    public abstract void setActivity(@Nullable ExportPasswordInputActivity activity);

    @Nullable
    public ExportPasswordInputActivity getActivity() {
        return mActivity;
    }

    public abstract void setUploadHdImage(boolean uploadHdImage);

    public boolean getUploadHdImage() {
        return mUploadHdImage;
    }

    @NonNull
    public static EasyExportPasswordInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static EasyExportPasswordInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attachToRoot false returns the layout detached from any hierarchy.
        return inflate(inflater, null, false, component);
    }

    @NonNull
    public static EasyExportPasswordInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static EasyExportPasswordInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (EasyExportPasswordInputBinding) ViewDataBinding.inflateInternal(inflater, R.layout.easy_export_password_input, root, attachToRoot, component);
    }

    @NonNull
    public static EasyExportPasswordInputBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static EasyExportPasswordInputBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id lets the library create the binding for this layout before the result is
        // cast.
        return (EasyExportPasswordInputBinding)bind(component, view, R.layout.easy_export_password_input);
    }
}
