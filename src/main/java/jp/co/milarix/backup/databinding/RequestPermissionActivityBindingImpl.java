/*
 * Connects the permission-request layout to its activity. The constructor maps a root LinearLayout
 * and one Button. It creates one click listener with source id 1 and calls invalidateAll, so the
 * first executeBindings attaches that listener. A click reaches _internalCallbackOnClick, which
 * reads mActivity at that moment and calls onCloseButtonClick. Because of that, setActivity can
 * swap the activity without reattaching anything. mDirtyFlags is the shared pending-work state,
 * and it is touched only under the object's lock.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class RequestPermissionActivityBindingImpl extends RequestPermissionActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

	// Included layouts
	private static final ViewDataBinding.IncludedLayouts sIncludes;

	// View Ids
	private static final SparseIntArray sViewsWithIds;
	static {
		sIncludes = null;
		sViewsWithIds = null;
	}

	// views
	private final android.widget.LinearLayout mboundView0;
	private final android.widget.Button mboundView1;
	// listeners
	private final View.OnClickListener mCallback211;

	public RequestPermissionActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
		// mapBindings fills a two-slot array: slot 0 is the LinearLayout and slot 1 the Button. No
		// view is looked up by id, because sViewsWithIds is null.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2 , sIncludes, sViewsWithIds));
	}
	private RequestPermissionActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0);

		this.mboundView0 = (android.widget.LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView1 = (android.widget.Button) bindings[1];
		this.mboundView1.setTag(null);
		setRootTag(root);
		// listeners
		mCallback211 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
		// Without this call, dirty bit 0x2 would never be set, and the Button would never get its
		// click listener.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Overwrites every bit, including the all-ones start value of mDirtyFlags, with 0x2.
			// That is the only bit executeBindings acts on.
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
		// Id 2 is the activity variable. Any other id changes nothing and returns false, and a
		// value of another type fails the cast.
		if (2 == variableId) {
			setActivity((jp.co.milarix.backup.ui.activities.RequestPermissionActivity) variable);
		}
		else {
			variableSet = false;
		}
			return variableSet;
	}

	@Override
	public void setActivity(jp.co.milarix.backup.ui.activities.RequestPermissionActivity Activity) {
		this.mActivity = Activity;
		synchronized(this) {
			// Bit 0x1 keeps hasPendingBindings true until the next executeBindings, but no branch
			// there depends on it.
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
			// The bits are copied and cleared under the lock, so a change made while binding runs
			// sets fresh bits for the next pass instead of being lost.
			mDirtyFlags = 0;
		}
		jp.co.milarix.backup.ui.activities.RequestPermissionActivity activity = mActivity;
		if ((dirtyFlags & 0x2L) != 0) {

			this.mboundView1.setOnClickListener(mCallback211);
		}
	}
	// callback impls
	@Override
	public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
		// localize variables for thread safety
		// Activity != null
		boolean ActivityJavaLangObjectNull = false;
		// Activity
		jp.co.milarix.backup.ui.activities.RequestPermissionActivity activity = mActivity;



		// A click before setActivity, or after setActivity(null), does nothing.
		ActivityJavaLangObjectNull = (activity) != (null);
		if (ActivityJavaLangObjectNull) {



			activity.onCloseButtonClick();
		}
	}
	// dirty flag
	private  long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): Activity
		flag 1 (0x2L): null
	flag mapping end*/
}
