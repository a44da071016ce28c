/*
 * Base activity that drops the title bar and loads the current draw style at creation. It applies
 * that style to each content view that is set, inflating layouts through a wrapped inflater, and
 * then calls the onStyleChanged hook. It also offers shortcuts for starting activities by class
 * and for setting the header title.
 */
package jp.co.milarix;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;
import jp.co.milarix.util.view.LayoutInflaterWrapper;
import jp.co.milarix.util.view.ViewTracer;

public abstract class AbstractActivity extends Activity{
	protected static final int SERVICE_STATE_START			= 0x1;
	protected static final int SERVICE_STATE_FINISH			= 0x2;

	protected DrawStyle mStyle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Loaded before super.onCreate, so mStyle is ready for any setContentView a subclass calls
		// after it.
		mStyle = loadCurrentDrawStyle();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		// A new wrapper is made on each call, and setContentView(int) inflates through it.
		return new LayoutInflaterWrapper(super.getLayoutInflater(), this, true, true);
	}

	protected DrawStyle loadCurrentDrawStyle() {
		return DrawStyleUtil.getCurrentStyle(this);
	}
	
	@Override
	public void setContentView(int layoutResID) {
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
		// Styled before attaching here, whereas the two-argument overload styles after attaching.
		applyStyle(view, null);
		super.setContentView(view);
		// The title is copied into the header only after the view is attached, because
		// setHeaderTitle looks the header up in the current content.
		CharSequence title = getTitle();
		if (title != null) {
			setHeaderTitle(title.toString());
		}
	}
	
	protected void applyStyle(View v, ViewGroup parent) {
		if (parent == null) {
			// A null parent marks the root of the styled tree, and only the root gets the style's
			// background colour.
			v.setBackgroundColor(mStyle.backgroundColor);
		}
		new ViewTracer().new ApplyStyleHandler(mStyle,true,true).trace(v, parent);
		onStyleChanged(mStyle);
	}
	
	protected void onStyleChanged(DrawStyle style){
	}
	
	protected void startActivity(Class<? extends Activity> cls){
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}	
	
	protected void startActivityForResult(Class<? extends Activity> cls, int requestCode){
		Intent intent = new Intent(this, cls);
		startActivityForResult(intent,requestCode);
	}

	protected void setHeaderTitle(String title){
		// Returns without effect when the current content has no txtHeaderTitle view.
		TextView txt = (TextView)findViewById(R.id.txtHeaderTitle);
		if(txt != null){
			txt.setText(title);
		}
	}

	protected void onReceiveService(Intent intent, Class<? extends Service> service, int state){
	}

	protected String getPreference(Context context, int keyResID){
		// the index server's addresses, read as IndexClient reads them (unset: under indexsv_root)
		return jp.co.milarix.backup.process.indexserver.IndexClient.getPreference(context, keyResID);
	}
	
}
