/*
 * Binds the APK restore result layout to its activity. The constructor maps a root LinearLayout, a
 * Button and the ListView passed up to the base class. It creates one click listener with source
 * id 1 and calls invalidateAll so the next executeBindings attaches it to the Button. A click
 * calls onClickTop on whatever mActivity holds at that moment, so a null activity makes clicks do
 * nothing. mDirtyFlags is read and written only under the object's lock.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class RestoreApkResultActivityBindingImpl extends RestoreApkResultActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

	// Included layouts
	private static final ViewDataBinding.IncludedLayouts sIncludes;

	// View Ids
	private static final SparseIntArray sViewsWithIds;
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// The list view is found by id and placed in slot 2, after the tagged root (slot 0) and
		// Button (slot 1).
		sViewsWithIds.put(jp.co.milarix.backup.R.id.list, 2);
	}

	// views
	private final android.widget.LinearLayout mboundView0;
	private final android.widget.Button mboundView1;
	// listeners
	private final View.OnClickListener mCallback136;

	public RestoreApkResultActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
		// The array has three slots: 0 and 1 are the tagged views, and 2 is the ListView from
		// sViewsWithIds.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3 , sIncludes, sViewsWithIds));
	}
	private RestoreApkResultActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0
			, (android.widget.ListView) bindings[2]
			);

		this.mboundView0 = (android.widget.LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView1 = (android.widget.Button) bindings[1];
		this.mboundView1.setTag(null);
		setRootTag(root);
		// listeners
		mCallback136 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
		// Sets bit 0x2 so the first executeBindings gives the Button its listener. Skipping it
		// would leave the Button inert.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Replaces every bit, including the all-ones start value, with 0x2 alone.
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
		// Only id 2, the activity variable, is accepted. Other ids return false and change
		// nothing.
		if (2 == variableId) {
			setActivity((jp.co.milarix.backup.ui.activities.RestoreApkResultActivity) variable);
		}
		else {
			variableSet = false;
		}
			return variableSet;
	}

	@Override
	public void setActivity(jp.co.milarix.backup.ui.activities.RestoreApkResultActivity Activity) {
		this.mActivity = Activity;
		synchronized(this) {
			// Bit 0x1 makes hasPendingBindings true until the next pass, but executeBindings does
			// no work for it.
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
			// The bits are copied and cleared under the lock, so concurrent setters leave new bits
			// for a later pass.
			mDirtyFlags = 0;
		}
		jp.co.milarix.backup.ui.activities.RestoreApkResultActivity activity = mActivity;
		if ((dirtyFlags & 0x2L) != 0) {

			this.mboundView1.setOnClickListener(mCallback136);
		}
	}
	// callback impls
	@Override
	public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
		// localize variables for thread safety
		// Activity != null
		boolean ActivityJavaLangObjectNull = false;
		// Activity
		jp.co.milarix.backup.ui.activities.RestoreApkResultActivity activity = mActivity;



		// Clicks before setActivity, or after it is set to null, are ignored.
		ActivityJavaLangObjectNull = (activity) != (null);
		if (ActivityJavaLangObjectNull) {



			activity.onClickTop();
		}
	}
	// dirty flag
	private  long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): Activity
		flag 1 (0x2L): null
	flag mapping end*/
}
