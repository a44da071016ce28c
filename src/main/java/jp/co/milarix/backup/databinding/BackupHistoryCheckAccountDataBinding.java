/*
 * Declares the binding type for the account data layout, which shows an account name, its
 * capacity, the remaining space and a PieChart from the MPAndroidChart library. The layout has no
 * bindable variables, so callers fill the views directly through the public fields. The inflate
 * and bind overloads without a component use DataBindingUtil's default component, and each casts
 * the base helper's result to this type.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import jp.co.milarix.backup.R;

public abstract class BackupHistoryCheckAccountDataBinding extends ViewDataBinding {

	@NonNull
	public final TextView account;
	@NonNull
	public final TextView capacity;
	@NonNull
	public final PieChart chartArea;
	@NonNull
	public final TextView remains;

	/**
	 * Stores the four views that the subclass has located; the subclass decides which binding slot
	 * each one comes from.
	 */
	protected BackupHistoryCheckAccountDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
			TextView account, TextView capacity, PieChart chartArea, TextView remains) {
		super(_bindingComponent, _root, _localFieldCount);
		this.account = account;
		this.capacity = capacity;
		this.chartArea = chartArea;
		this.remains = remains;
	}

	@NonNull
	public static BackupHistoryCheckAccountDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	@Deprecated
	public static BackupHistoryCheckAccountDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
		return (BackupHistoryCheckAccountDataBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_history_check_account_data, root, attachToRoot, component);
	}
	@NonNull
	public static BackupHistoryCheckAccountDataBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	@Deprecated
	public static BackupHistoryCheckAccountDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
		return (BackupHistoryCheckAccountDataBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_history_check_account_data, null, false, component);
	}
	@NonNull
	public static BackupHistoryCheckAccountDataBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	@Deprecated
	public static BackupHistoryCheckAccountDataBinding bind(@NonNull View view, @Nullable Object component) {
		return (BackupHistoryCheckAccountDataBinding)bind(component, view, R.layout.backup_history_check_account_data);
	}
}
