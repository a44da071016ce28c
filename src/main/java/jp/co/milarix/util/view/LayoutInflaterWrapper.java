/*
 * A LayoutInflater that delegates inflation, factory and filter calls to the inflater it wraps,
 * then runs each inflated view tree through a ViewTracer.ApplyStyleHandler built from the
 * DrawStyle current for the context. cloneInContext wraps the clone again with the same flags, so
 * inflaters derived from it also style their views. setStyles changes the flags for later
 * inflations only.
 */
package jp.co.milarix.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * スタイルを適用することができるLayoutInflaterです。
 * 
 * @see LayoutInflater
 */
public class LayoutInflaterWrapper extends LayoutInflater {
	private LayoutInflater mTarget;
	private DrawStyle mStyle;
	private ViewTracer.ApplyStyleHandler mStyleHandler;

	public LayoutInflaterWrapper(LayoutInflater orig, Context newContext,
			boolean applyTextColor, boolean applyTypeFace) {
		// The LayoutInflater copy constructor calls setFilter while mTarget is still null, which
		// setFilter handles.
		super(orig, newContext);
		mTarget = orig;
		// The style is read once here, so a later style change reaches only views inflated by a
		// newly built wrapper.
		mStyle = DrawStyleUtil.getCurrentStyle(newContext);

		ViewTracer vt = new ViewTracer();
		mStyleHandler = vt.new ApplyStyleHandler(mStyle, applyTextColor,
				applyTypeFace);
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		LayoutInflater inflater = mTarget.cloneInContext(newContext);
		return new LayoutInflaterWrapper(inflater, newContext,
				mStyleHandler.applyTextColor, mStyleHandler.applyTypeface);
	}

	@Override
	public Context getContext() {
		return mTarget.getContext();
	}

	@Override
	public void setFactory(Factory factory) {
		mTarget.setFactory(factory);
	}

	@Override
	public Filter getFilter() {
		return mTarget.getFilter();
	}

	@Override
	public void setFilter(Filter filter) {
		// LayoutInflater's copy constructor sets the filter before mTarget is assigned.
		if (mTarget == null) {
			super.setFilter(filter);
			return;
		}
		mTarget.setFilter(filter);
	}

	@Override
	public View inflate(int resource, ViewGroup root) {
		View v = mTarget.inflate(resource, root);
		// When root is non-null and the view is attached, inflate returns root, so the whole root
		// subtree is styled again, not only the new views.
		mStyleHandler.trace(v, root);
		return v;
	}

	@Override
	public View inflate(XmlPullParser parser, ViewGroup root) {
		View v = mTarget.inflate(parser, root);
		mStyleHandler.trace(v, root);
		return v;
	}

	@Override
	public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
		View v = mTarget.inflate(resource, root, attachToRoot);
		mStyleHandler.trace(v, root);
		return v;
	}

	@Override
	public View inflate(XmlPullParser resource, ViewGroup root,
			boolean attachToRoot) {
		View v = mTarget.inflate(resource, root, attachToRoot);
		mStyleHandler.trace(v, root);
		return v;
	}

	@Override
	protected View onCreateView(String name, AttributeSet attrs)
			throws ClassNotFoundException {
		// Tag names without a package are resolved under "android.view." through the wrapped
		// inflater.
		return mTarget.createView(name, "android.view.", attrs);
	}

	public void setStyles(boolean applyTextColor, boolean applyTypeface) {
		// The handler reads these flags on every onView call, so the new values apply from the
		// next inflation on.
		mStyleHandler.applyTextColor = applyTextColor;
		mStyleHandler.applyTypeface = applyTypeface;
	}

}
