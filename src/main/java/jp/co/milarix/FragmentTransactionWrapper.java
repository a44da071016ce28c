/*
 * FragmentTransaction that forwards every operation to the transaction it wraps, so a wrapper can
 * be handed out in place of a framework transaction. It keeps no state apart from the delegate.
 * Builder-style methods return whatever the delegate returns, so a chained call continues on the
 * delegate rather than on the wrapper.
 */
package jp.co.milarix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.google.gdata.util.common.base.Preconditions;

public class FragmentTransactionWrapper extends FragmentTransaction{

	private final FragmentTransaction mDelegate;
	
	public FragmentTransactionWrapper(FragmentTransaction base){
		// A null base fails here with a NullPointerException rather than on the first forwarded
		// call.
		mDelegate = Preconditions.checkNotNull(base);
	}
	
	public FragmentTransaction add(Fragment fragment, String tag) {
		return mDelegate.add(fragment, tag);
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		return mDelegate.add(containerViewId, fragment);
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment,
			String tag) {
		return mDelegate.add(containerViewId, fragment, tag);
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		return mDelegate.replace(containerViewId, fragment);
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment,
			String tag) {
		return mDelegate.replace(containerViewId, fragment, tag);
	}

	public FragmentTransaction remove(Fragment fragment) {
		return mDelegate.remove(fragment);
	}

	public FragmentTransaction hide(Fragment fragment) {
		return mDelegate.hide(fragment);
	}

	public FragmentTransaction show(Fragment fragment) {
		return mDelegate.show(fragment);
	}

	public FragmentTransaction detach(Fragment fragment) {
		return mDelegate.detach(fragment);
	}

	public FragmentTransaction attach(Fragment fragment) {
		return mDelegate.attach(fragment);
	}

	public boolean isEmpty() {
		return mDelegate.isEmpty();
	}

	public FragmentTransaction setCustomAnimations(int enter, int exit) {
		return mDelegate.setCustomAnimations(enter, exit);
	}

	public FragmentTransaction setCustomAnimations(int enter, int exit,
			int popEnter, int popExit) {
		return mDelegate.setCustomAnimations(enter, exit, popEnter, popExit);
	}

	public FragmentTransaction setTransition(int transit) {
		return mDelegate.setTransition(transit);
	}

	public FragmentTransaction setTransitionStyle(int styleRes) {
		return mDelegate.setTransitionStyle(styleRes);
	}

	public FragmentTransaction addToBackStack(String name) {
		// The back stack rule lives in the delegate, which throws IllegalStateException once
		// disallowAddToBackStack has been called on it.
		return mDelegate.addToBackStack(name);
	}

	public boolean isAddToBackStackAllowed() {
		return mDelegate.isAddToBackStackAllowed();
	}

	/**
	 * This changes the delegate, so a later addToBackStack fails whether it goes through this
	 * wrapper or straight to the delegate.
	 */
	public FragmentTransaction disallowAddToBackStack() {
		return mDelegate.disallowAddToBackStack();
	}

	public FragmentTransaction setBreadCrumbTitle(int res) {
		return mDelegate.setBreadCrumbTitle(res);
	}

	public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
		return mDelegate.setBreadCrumbTitle(text);
	}

	public FragmentTransaction setBreadCrumbShortTitle(int res) {
		return mDelegate.setBreadCrumbShortTitle(res);
	}

	public FragmentTransaction setBreadCrumbShortTitle(CharSequence text) {
		return mDelegate.setBreadCrumbShortTitle(text);
	}

	public int commit() {
		// Returns the delegate's back stack entry id, or a negative number when the transaction
		// was not added to the back stack.
		return mDelegate.commit();
	}

	public int commitAllowingStateLoss() {
		// Same as commit, but the delegate may run it after state has been saved, so the change
		// can be lost on restore.
		return mDelegate.commitAllowingStateLoss();
	}

	// The support library's later abstract methods, forwarded the same way.

	public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
		return mDelegate.setPrimaryNavigationFragment(fragment);
	}

	public FragmentTransaction addSharedElement(android.view.View sharedElement, String name) {
		return mDelegate.addSharedElement(sharedElement, name);
	}

	public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
		return mDelegate.setReorderingAllowed(reorderingAllowed);
	}

	@Deprecated
	public FragmentTransaction setAllowOptimization(boolean allowOptimization) {
		return mDelegate.setAllowOptimization(allowOptimization);
	}

	public FragmentTransaction runOnCommit(Runnable runnable) {
		// The runnable is handed to the delegate and runs when the delegate's transaction commits.
		return mDelegate.runOnCommit(runnable);
	}

	public void commitNow() {
		// Runs the delegate's transaction synchronously; the support library rejects this for
		// transactions that were added to the back stack.
		mDelegate.commitNow();
	}

	public void commitNowAllowingStateLoss() {
		mDelegate.commitNowAllowingStateLoss();
	}

}
