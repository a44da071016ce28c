/*
 * Walks a view tree depth-first and calls a handler on each view before its children, passing the
 * view's parent. mDepth counts how far the walk has descended, so a handler can read it through
 * getDepth during the call. ApplyStyleHandler is an inner handler bound to one ViewTracer; it uses
 * the walk to set typefaces, backgrounds, drawables and text colours from a DrawStyle.
 */
package jp.co.milarix.util.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.style.DrawStyle;

/**
 * ViewTracer
 */
public class ViewTracer {

	public interface ViewHandler {

		public void onView(ViewTracer trace, View v, ViewGroup parent);

	}

	private int mDepth;

	/**
	 * 現在のトレース中の階層を取得します
	 */
	public int getDepth() {
		return mDepth;
	}

	/**
	 * Viewの再帰をトレースします
	 * 
	 * @param layout View, layout
	 * @param handler 各View毎のハンドラ
	 */
	public void trace(View layout, ViewHandler handler) {
		// The depth is reset only here, so walks started through ApplyStyleHandler.trace keep
		// whatever depth was left before.
		mDepth = 0;
		traceInner(null, layout, handler);
	}

	/**
	 * 再帰をトレースします
	 * 
	 * @param layout View, layout
	 * @param handler 各View毎のハンドラ
	 */
	private void traceInner(ViewGroup parent, View layout, ViewHandler handler) {
		// 自身のViewに対して
		handler.onView(this, layout, parent);

		// 子ViewGroupの場合、下位を調べる
		if (layout instanceof ViewGroup) {
			// Children see a depth one greater than their parent, so the root is at 0 and its
			// children at 1. The finally block restores the depth even if a handler throws.
			mDepth++;
			try {
				final ViewGroup v = (ViewGroup) layout;
				for (int i = 0, sz = v.getChildCount(); i < sz; i++) {
					View view = v.getChildAt(i);
					traceInner(v, view, handler);
				}
			} finally {
				mDepth--;
			}
		}
	}

	/**
	 * スタイルを設定するためのハンドラ
	 */
	public class ApplyStyleHandler implements ViewHandler {
		private static final String TAG = "ApplyStyleHandler";
		private DrawStyle mStyle;
		public boolean applyTextColor = false;
		public boolean applyTypeface = true;

		public ApplyStyleHandler(DrawStyle style, boolean applyTextColor,
				boolean applyFontface) {
			mStyle = style;
			this.applyTextColor = applyTextColor;
			this.applyTypeface = applyFontface;
		}

		@Override
		public void onView(ViewTracer trace, View v, ViewGroup parent) {
			// すべてのViewに対し、Typefaceを適用
			if (applyTypeface) {
				// CheckBox, RadioButton and Button all extend TextView, so every text-bearing view
				// gets typefaceGeneral.
				if (v instanceof TextView)
					((TextView) v).setTypeface(mStyle.typefaceGeneral);
				else if (v instanceof CheckBox)
					((CheckBox) v).setTypeface(mStyle.typefaceGeneral);
				else if (v instanceof RadioButton)
					((RadioButton) v).setTypeface(mStyle.typefaceGeneral);
				else if (v instanceof Button)
					((Button) v).setTypeface(mStyle.typefaceGeneral);
			}

			// Viewに対して、スタイルを適用
			if (v instanceof Button && !(v instanceof RadioButton)
					&& !(v instanceof CheckBox)) {
				Button b = (Button) v;
				b.setBackgroundResource(R.drawable.button_ex);
				b.setTextColor(0xFF444444);
			} else if (v instanceof RadioButton) {
				RadioButton b = (RadioButton) v;
				b.setButtonDrawable(R.drawable.btn_radio);
				if (applyTextColor)
					b.setTextColor(mStyle.textColor);
			} else if (v instanceof CheckBox) {
				CheckBox b = (CheckBox) v;
				b.setButtonDrawable(R.drawable.btn_check);
				if (applyTextColor)
					b.setTextColor(mStyle.textColor);
			} else if (v instanceof Spinner) {
				((Spinner) v).setBackgroundResource(R.drawable.btn_dropdown);
			}
			// EditTextにはスタイルを適用しない
			else if (v instanceof EditText) {
			} else if (v instanceof ListView) {
				ListView list = ((ListView) v);
				// スクロールキャッシュを無効にする
				 list.setScrollingCacheEnabled(false);
			} else if (v instanceof TextView) {
				if (applyTextColor) {
					TextView t = (TextView) v;
					t.setTextColor(mStyle.textColor);
				}
			}
			// The header checks run after the type-based styling, so the header title colour
			// overrides any textColor set above.
			if (v.getId() == R.id.layHeader) {
				v.setBackgroundColor(mStyle.titleHeaderBackColor);
			}
			if (v.getId() == R.id.txtHeaderTitle) {
				((TextView) v).setTextColor(mStyle.titleHeaderTextColor);
			}
		}

		public void trace(View v, ViewGroup parent) {
			// The walk starts at v with the given parent and reuses the enclosing tracer's current
			// depth.
			traceInner(parent, v, this);
		}

	}
}
