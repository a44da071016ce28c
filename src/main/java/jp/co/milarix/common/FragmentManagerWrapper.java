/*
 * Forwards every overridden FragmentTransaction operation straight to a wrapped transaction
 * without changing arguments or results. Builder-style calls return the delegate's own return
 * value rather than this wrapper. Calls chained after the first therefore go to the delegate
 * directly.
 */
package jp.co.milarix.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class FragmentManagerWrapper extends FragmentTransaction {
	
	/**
	 * The wrapped transaction; queued operations, back-stack name, animations and flags all live
	 * there, not in this object.
	 */
	private final FragmentTransaction mDelegate;
	
	public FragmentManagerWrapper(FragmentTransaction fragmentManager) {
		// A null transaction fails here with NullPointerException rather than on first use.
		mDelegate = ObjectUtils.requireNonNull(fragmentManager);
	}

	@Override
	public FragmentTransaction add(Fragment fragment, String tag) {
		// Returns the delegate, not this wrapper, so wrapper.add(f, t).commit() commits on the
		// delegate directly.
		return mDelegate.add(fragment, tag);
	}

	@Override
	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		return mDelegate.add(containerViewId, fragment);
	}

	@Override
	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		return mDelegate.replace(containerViewId, fragment);
	}

	@Override
	public FragmentTransaction remove(Fragment fragment) {
		return mDelegate.remove(fragment);
	}

	@Override
	public FragmentTransaction addToBackStack(String name) {
		return mDelegate.addToBackStack(name);
	}

	/**
	 * The result is the delegate's back-stack entry id, or a negative number when no back-stack
	 * name was added.
	 */
	@Override
	public int commit() {
		return mDelegate.commit();
	}

	@Override
	public int commitAllowingStateLoss() {
		return mDelegate.commitAllowingStateLoss();
	}

	/**
	 * Executes synchronously on the delegate instead of being scheduled.
	 */
	@Override
	public void commitNow() {
		mDelegate.commitNow();
	}
	@Override
	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		return mDelegate.add(containerViewId, fragment, tag);
	}

	@Override
	public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
		return mDelegate.replace(containerViewId, fragment, tag);
	}

	@Override
	public FragmentTransaction hide(Fragment fragment) {
		return mDelegate.hide(fragment);
	}

	@Override
	public FragmentTransaction show(Fragment fragment) {
		return mDelegate.show(fragment);
	}

	@Override
	public FragmentTransaction detach(Fragment fragment) {
		return mDelegate.detach(fragment);
	}

	@Override
	public FragmentTransaction attach(Fragment fragment) {
		return mDelegate.attach(fragment);
	}

	@Override
	public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
		return mDelegate.setPrimaryNavigationFragment(fragment);
	}

	/**
	 * Reports whether the delegate has any queued operations.
	 */
	@Override
	public boolean isEmpty() {
		return mDelegate.isEmpty();
	}

	@Override
	public FragmentTransaction setCustomAnimations(int enter, int exit) {
		return mDelegate.setCustomAnimations(enter, exit);
	}

	@Override
	public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
		return mDelegate.setCustomAnimations(enter, exit, popEnter, popExit);
	}

	@Override
	public FragmentTransaction addSharedElement(View sharedElement, String name) {
		return mDelegate.addSharedElement(sharedElement, name);
	}

	@Override
	public FragmentTransaction setTransition(int transit) {
		return mDelegate.setTransition(transit);
	}

	@Override
	public FragmentTransaction setTransitionStyle(int styleRes) {
		return mDelegate.setTransitionStyle(styleRes);
	}

	/**
	 * Both back-stack permission methods read and change the delegate's flag, so the wrapper holds
	 * no copy to keep in sync.
	 */
	@Override
	public boolean isAddToBackStackAllowed() {
		return mDelegate.isAddToBackStackAllowed();
	}

	@Override
	public FragmentTransaction disallowAddToBackStack() {
		return mDelegate.disallowAddToBackStack();
	}

	@Override
	public FragmentTransaction setBreadCrumbTitle(int res) {
		return mDelegate.setBreadCrumbTitle(res);
	}

	@Override
	public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
		return mDelegate.setBreadCrumbTitle(text);
	}

	@Override
	public FragmentTransaction setBreadCrumbShortTitle(int res) {
		return mDelegate.setBreadCrumbShortTitle(res);
	}

	@Override
	public FragmentTransaction setBreadCrumbShortTitle(CharSequence text) {
		return mDelegate.setBreadCrumbShortTitle(text);
	}

	@Override
	public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
		return mDelegate.setReorderingAllowed(reorderingAllowed);
	}

	/**
	 * Kept deprecated to match the overridden method; the call is forwarded like the others.
	 */
	@Override
	@Deprecated
	public FragmentTransaction setAllowOptimization(boolean allowOptimization) {
		return mDelegate.setAllowOptimization(allowOptimization);
	}

	/**
	 * The runnable is registered on the delegate and so runs when the delegate's transaction is
	 * committed.
	 */
	@Override
	public FragmentTransaction runOnCommit(Runnable runnable) {
		return mDelegate.runOnCommit(runnable);
	}

	@Override
	public void commitNowAllowingStateLoss() {
		mDelegate.commitNowAllowingStateLoss();
	}
}
