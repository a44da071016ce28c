/*
 * Dialog that loads the current draw style in onCreate and, for each content view set, colours the
 * root background, styles the whole tree and then calls the onStyleChanged hook.
 */
package jp.co.milarix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;
import jp.co.milarix.util.view.LayoutInflaterWrapper;
import jp.co.milarix.util.view.ViewTracer;

public class AbstractDialog extends Dialog {
	
	protected DrawStyle	mStyle;
	
	public AbstractDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView is only usable after this runs, because applyStyle dereferences mStyle.
		mStyle = loadCurrentDrawStyle();
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public LayoutInflater getLayoutInflater() {
		return new LayoutInflaterWrapper(super.getLayoutInflater(), getContext(), true, true);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no root, then routed through setContentView(View) so that the result is
		// styled.
		View view = getLayoutInflater().inflate(layoutResID, null);
		setContentView(view);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		applyStyle(view, null);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		applyStyle(view, null);
	}
	
	protected DrawStyle loadCurrentDrawStyle() {
		return DrawStyleUtil.getCurrentStyle(getContext());
	}
	
	protected void applyStyle(View v, ViewGroup parent) {
		if (parent == null) {
        	// A null parent marks the root, which alone gets the background colour.
        	v.setBackgroundColor(mStyle.backgroundColor);
        }
        new ViewTracer().new ApplyStyleHandler(mStyle,true,true).trace(v, parent);
        onStyleChanged(mStyle);
	}
	
	protected void onStyleChanged(DrawStyle style) {
		
	}

}
