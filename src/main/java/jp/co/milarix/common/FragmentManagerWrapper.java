package jp.co.milarix.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.m;

public class FragmentManagerWrapper extends m {
	
	private final m mDelegate;
	
	public FragmentManagerWrapper(m fragmentManager) {
		mDelegate = ObjectUtils.requireNonNull(fragmentManager);
	}

	@Override
	public m a(Fragment fragment, String tag) {
		return mDelegate.a(fragment, tag);
	}

	@Override
	public m a(int containerViewId, Fragment fragment) {
		return mDelegate.a(containerViewId, fragment);
	}

	@Override
	public m b(int containerViewId, Fragment fragment) {
		return mDelegate.b(containerViewId, fragment);
	}

	@Override
	public m a(Fragment fragment) {
		return mDelegate.a(fragment);
	}

	@Override
	public m a(String name) {
		return mDelegate.a(name);
	}

	@Override
	public int c() {
		return mDelegate.c();
	}

	@Override
	public int d() {
		return mDelegate.d();
	}

	@Override
	public void e() {
		mDelegate.e();
	}
}
