/*
 * Declares the view handles and bindable variables for the backup detail settings layout, along
 * with static factories that inflate or bind that layout. The two TextView buttons, six ImageViews
 * and two text rows are fixed at construction. The activity and the in-memory backup info are held
 * in protected fields, and a subclass must supply their setters. Overloads without a component
 * pass DataBindingUtil.getDefaultComponent, and every path casts the result of a base
 * ViewDataBinding helper to this type.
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
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupDetailSettingActivity;
import jp.co.milarix.backup.util.OnMemoryBackupInfo;

public abstract class BackupDetailSettingActivityBinding extends ViewDataBinding {

	@NonNull
	public final TextView btnCloud;
	@NonNull
	public final TextView btnSd;
	@NonNull
	public final ImageView imgBackupAudio;
	@NonNull
	public final ImageView imgBackupDocument;
	@NonNull
	public final ImageView imgBackupImage;
	@NonNull
	public final ImageView imgBackupStandardApp;
	@NonNull
	public final ImageView imgBackupUserApp;
	@NonNull
	public final ImageView imgBackupVideo;
	@NonNull
	public final TextView txtCompressImageAfterBackup;
	@NonNull
	public final TextView txtSaveLimitOfStandardApp;
	@Bindable
	protected BackupDetailSettingActivity mActivity;
	@Bindable
	protected OnMemoryBackupInfo mOnMemoryBackupInfo;

	/**
	 * Receives views that the subclass has already located and passes _localFieldCount on to
	 * ViewDataBinding unchanged.
	 */
	protected BackupDetailSettingActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
			TextView btnCloud, TextView btnSd, ImageView imgBackupAudio, ImageView imgBackupDocument, ImageView imgBackupImage, ImageView imgBackupStandardApp, ImageView imgBackupUserApp, ImageView imgBackupVideo, TextView txtCompressImageAfterBackup, TextView txtSaveLimitOfStandardApp) {
		super(_bindingComponent, _root, _localFieldCount);
		this.btnCloud = btnCloud;
		this.btnSd = btnSd;
		this.imgBackupAudio = imgBackupAudio;
		this.imgBackupDocument = imgBackupDocument;
		this.imgBackupImage = imgBackupImage;
		this.imgBackupStandardApp = imgBackupStandardApp;
		this.imgBackupUserApp = imgBackupUserApp;
		this.imgBackupVideo = imgBackupVideo;
		this.txtCompressImageAfterBackup = txtCompressImageAfterBackup;
		this.txtSaveLimitOfStandardApp = txtSaveLimitOfStandardApp;
	}

    /**
     * The setters are abstract so the concrete binding can mark its own dirty bits and request a
     * rebind; the getters just return the stored field.
     */
    public abstract void setActivity(@Nullable BackupDetailSettingActivity Activity);
    @Nullable
    public BackupDetailSettingActivity getActivity() {
        return mActivity;
    }
    public abstract void setOnMemoryBackupInfo(@Nullable OnMemoryBackupInfo OnMemoryBackupInfo);
    @Nullable
    public OnMemoryBackupInfo getOnMemoryBackupInfo() {
        return mOnMemoryBackupInfo;
    }

	@NonNull
	public static BackupDetailSettingActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	@Deprecated
	public static BackupDetailSettingActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
		return (BackupDetailSettingActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_detail_setting_activity, root, attachToRoot, component);
	}
	@NonNull
	public static BackupDetailSettingActivityBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	@Deprecated
	public static BackupDetailSettingActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
		return (BackupDetailSettingActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_detail_setting_activity, null, false, component);
	}
	@NonNull
	public static BackupDetailSettingActivityBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	@Deprecated
	public static BackupDetailSettingActivityBinding bind(@NonNull View view, @Nullable Object component) {
		return (BackupDetailSettingActivityBinding)bind(component, view, R.layout.backup_detail_setting_activity);
	}
}
