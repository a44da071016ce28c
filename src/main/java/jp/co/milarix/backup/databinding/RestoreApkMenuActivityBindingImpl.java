/*
 * Binds the APK restore menu layout to its activity. The constructor maps six views, two of them
 * TextViews found by id through sViewsWithIds, and creates three click listeners with source ids 1
 * to 3. invalidateAll sets bit 0x2, so executeBindings attaches those listeners to two
 * RelativeLayout rows and a Button. Each click returns through _internalCallbackOnClick, whose
 * switch on sourceId picks the activity method. mActivity is read at click time, so a later
 * setActivity takes effect without rebinding. mDirtyFlags is guarded by the object's lock.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class RestoreApkMenuActivityBindingImpl extends RestoreApkMenuActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

	// Included layouts
	private static final ViewDataBinding.IncludedLayouts sIncludes;

	// View Ids
	private static final SparseIntArray sViewsWithIds;
	static {
		sIncludes = null;
		// Views with ids get slots after the tagged views: txt_item_names in slot 4 and
		// txt_advanced_option in slot 5.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_item_names, 4);
		sViewsWithIds.put(jp.co.milarix.backup.R.id.txt_advanced_option, 5);
	}

	// views
	private final android.widget.LinearLayout mboundView0;
	private final android.widget.RelativeLayout mboundView1;
	private final android.widget.RelativeLayout mboundView2;
	private final android.widget.Button mboundView3;
	// listeners
	private final View.OnClickListener mCallback36;
	private final View.OnClickListener mCallback37;
	private final View.OnClickListener mCallback35;

	public RestoreApkMenuActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
		// Six slots in total: 0 is the root LinearLayout, 1 and 2 are the RelativeLayout rows, 3
		// is the Button, and 4 and 5 are the TextViews placed by sViewsWithIds.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6 , sIncludes, sViewsWithIds));
	}
	private RestoreApkMenuActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slot 5 goes to txtAdvancedOption and slot 4 to txtItemNames. This follows the parameter
		// order, which is not the slot order.
		super(bindingComponent, root, 0
			, (android.widget.TextView) bindings[5]
			, (android.widget.TextView) bindings[4]
			);

		this.mboundView0 = (android.widget.LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
		this.mboundView1.setTag(null);
		this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
		this.mboundView2.setTag(null);
		this.mboundView3 = (android.widget.Button) bindings[3];
		this.mboundView3.setTag(null);
		setRootTag(root);
		// listeners
		mCallback36 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
		mCallback37 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
		mCallback35 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Overwrites every bit, including the all-ones start value, so only the
			// listener-attaching work stays pending.
			mDirtyFlags = 0x2L;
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
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		if (2 == variableId) {
			setActivity((jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity) variable);
		}
		else {
			variableSet = false;
		}
			return variableSet;
	}

	@Override
	public void setActivity(jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity Activity) {
		this.mActivity = Activity;
		synchronized(this) {
			// Bit 0x1 keeps hasPendingBindings true until the next pass, though no branch of
			// executeBindings reads it.
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity activity = mActivity;
		// Only invalidateAll sets 0x2, so listeners are attached on the first pass and again after
		// each full invalidation, but not after setActivity alone.
		if ((dirtyFlags & 0x2L) != 0) {

			this.mboundView1.setOnClickListener(mCallback35);
			this.mboundView2.setOnClickListener(mCallback36);
			this.mboundView3.setOnClickListener(mCallback37);
		}
	}
	// callback impls
	@Override
	public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
		// localize variables for thread safety
		switch(sourceId) {
			// Id 2 comes from the second row, mboundView2.
			case 2: {
				// Activity != null
				boolean ActivityJavaLangObjectNull = false;
				// Activity
				jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity activity = mActivity;



				// With no activity set, the click is dropped.
				ActivityJavaLangObjectNull = (activity) != (null);
				if (ActivityJavaLangObjectNull) {



					activity.onClickAdvancedOptionRow();
				}
				break;
			}
			// Id 1 comes from the first row, mboundView1.
			case 1: {
				// Activity != null
				boolean ActivityJavaLangObjectNull = false;
				// Activity
				jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity activity = mActivity;



				ActivityJavaLangObjectNull = (activity) != (null);
				if (ActivityJavaLangObjectNull) {



					activity.onClickRestoreApkRow();
				}
				break;
			}
			// Id 3 comes from the Button, mboundView3. Any other id matches no case and does
			// nothing.
			case 3: {
				// Activity != null
				boolean ActivityJavaLangObjectNull = false;
				// Activity
				jp.co.milarix.backup.ui.activities.RestoreApkMenuActivity activity = mActivity;



				ActivityJavaLangObjectNull = (activity) != (null);
				if (ActivityJavaLangObjectNull) {



					activity.onClickStartRestore();
				}
				break;
			}
		}
	}
	// dirty flag
	private  long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): Activity
		flag 1 (0x2L): null
	flag mapping end*/
}
