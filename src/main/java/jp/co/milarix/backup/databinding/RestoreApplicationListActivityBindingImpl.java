/*
 * Binds the application restore list layout to its activity. The constructor maps five views and
 * creates three click listeners with source ids 1 to 3. invalidateAll sets bit 0x2, so
 * executeBindings attaches those listeners to a LinearLayout row, the select-all CheckBox and a
 * Button. Each click returns to _internalCallbackOnClick, which switches on sourceId and calls the
 * matching method on mActivity as it is at click time. A new activity therefore needs no
 * rebinding. mDirtyFlags is guarded by the object's lock.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class RestoreApplicationListActivityBindingImpl extends RestoreApplicationListActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

	// Included layouts
	private static final ViewDataBinding.IncludedLayouts sIncludes;

	// View Ids
	private static final SparseIntArray sViewsWithIds;
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// list_app is found by id and placed in slot 4, after the four tagged views in slots 0 to
		// 3.
		sViewsWithIds.put(jp.co.milarix.backup.R.id.list_app, 4);
	}

	// views
	private final android.widget.LinearLayout mboundView0;
	private final android.widget.LinearLayout mboundView1;
	private final android.widget.Button mboundView3;
	// listeners
	private final View.OnClickListener mCallback102;
	private final View.OnClickListener mCallback100;
	private final View.OnClickListener mCallback101;

	public RestoreApplicationListActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
		// Five slots: 0 is the root, 1 the LinearLayout row, 2 the CheckBox, 3 the Button, and 4
		// the ListView.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 5 , sIncludes, sViewsWithIds));
	}
	private RestoreApplicationListActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The CheckBox from slot 2 and the ListView from slot 4 are handed to the base class,
		// which stores them in its public fields.
		super(bindingComponent, root, 0
			, (android.widget.CheckBox) bindings[2]
			, (android.widget.ListView) bindings[4]
			);
		// The CheckBox is reached through the base-class field, which is assigned only once super
		// has returned.
		this.chkSelectApkAll.setTag(null);
		this.mboundView0 = (android.widget.LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView1 = (android.widget.LinearLayout) bindings[1];
		this.mboundView1.setTag(null);
		this.mboundView3 = (android.widget.Button) bindings[3];
		this.mboundView3.setTag(null);
		setRootTag(root);
		// listeners
		mCallback102 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
		mCallback100 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
		mCallback101 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Overwrites every bit, including the all-ones start value, so only the
			// listener-attaching branch is pending.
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
			setActivity((jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity) variable);
		}
		else {
			variableSet = false;
		}
			return variableSet;
	}

	@Override
	public void setActivity(jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity Activity) {
		this.mActivity = Activity;
		synchronized(this) {
			// Bit 0x1 keeps hasPendingBindings true until the next pass, but executeBindings does
			// no work for it.
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity activity = mActivity;
		// Only invalidateAll sets 0x2, so setActivity alone never reattaches listeners.
		if ((dirtyFlags & 0x2L) != 0) {

			this.chkSelectApkAll.setOnClickListener(mCallback101);
			this.mboundView1.setOnClickListener(mCallback100);
			this.mboundView3.setOnClickListener(mCallback102);
		}
	}
	// callback impls
	@Override
	public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
		// localize variables for thread safety
		switch(sourceId) {
			// Id 2 comes from the CheckBox.
			case 2: {
				// Activity != null
				boolean ActivityJavaLangObjectNull = false;
				// Activity
				jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity activity = mActivity;



				ActivityJavaLangObjectNull = (activity) != (null);
				// A null activity drops the click.
				if (ActivityJavaLangObjectNull) {



					activity.onClickSelectAllChk();
				}
				break;
			}
			// Id 1 comes from the LinearLayout row, mboundView1.
			case 1: {
				// Activity != null
				boolean ActivityJavaLangObjectNull = false;
				// Activity
				jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity activity = mActivity;



				ActivityJavaLangObjectNull = (activity) != (null);
				if (ActivityJavaLangObjectNull) {



					activity.onClickSelectAllRow();
				}
				break;
			}
			// Id 3 comes from the Button, mboundView3. Ids outside 1 to 3 match no case and do
			// nothing.
			case 3: {
				// Activity != null
				boolean ActivityJavaLangObjectNull = false;
				// Activity
				jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity activity = mActivity;



				ActivityJavaLangObjectNull = (activity) != (null);
				if (ActivityJavaLangObjectNull) {



					activity.onClickOk();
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
