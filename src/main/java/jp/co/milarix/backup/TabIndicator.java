/*
 * Builds the views used as tab indicators. create returns an inflated label whose background is a
 * state list of two TabDrawables, one for the selected state and one default. createTabButtonView
 * instead hosts an invisible TabButtonView and paints it through TabButtonDrawable backgrounds, so
 * the button is seen only through its container's background.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;
import jp.co.milarix.widget.ButtonView;

/**
 * タブ用のViewを提供します。
 */
public class TabIndicator {

	public static View create(final Context context, final LayoutInflater inflater, String text) {
		return createTabDrawableView(context, inflater, text);
	}
	
	static View createTabDrawableView(final Context context, final LayoutInflater inflater, String text) {
		View v = inflater.inflate(R.layout.tab_indicator, null);

		DrawStyle style = DrawStyleUtil.getCurrentStyle(context);

		TextView label = (TextView) v.findViewById(R.id.tvLabel);
		label.setText(text);
		label.setTextColor(style.textColor);
		
		StateListDrawable d = new StateListDrawable();
		float density = context.getResources().getDisplayMetrics().density;
		// StateListDrawable uses the first entry whose states match, so the empty default set must
		// be added after the selected entry, or it would match every state.
		d.addState(new int[]{android.R.attr.state_selected}, new TabDrawable(style.highlightColor, style.borderColor, density));
		d.addState(new int[]{}, new TabDrawable(style.surfaceColor, style.borderColor, density));
		v.setBackgroundDrawable(d);

		return v;
	}

	static View createTabButtonView(final Context context, final LayoutInflater inflater, String text) {
		LinearLayout v = new LinearLayout(context);

		TabButtonView button = new TabButtonView(context);
		button.setText(text);

		StateListDrawable d = new StateListDrawable();
		d.addState(new int[]{android.R.attr.state_selected}, new TabButtonDrawable(button, true));
		d.addState(new int[]{}, new TabButtonDrawable(button, false));
		v.setBackgroundDrawable(d);
		
		// The button is 50 dp high, converted to pixels with the display density.
		v.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(50*context.getResources().getDisplayMetrics().density)));
		
		button.setVisibility(View.INVISIBLE);
		
		return v;
	}
	
	public static class TabButtonDrawable extends Drawable {
		TabButtonView mButton;
		boolean mPressFlag;

		TabButtonDrawable(TabButtonView button, boolean press) {
			mButton = button;
			mPressFlag = press;
		}

		/**
		 * Both drawables share one button, so the pressed flag is set right before each draw; the
		 * selected background draws it pressed.
		 */
		@Override
		public void draw(Canvas canvas) {
			mButton.setPressed(mPressFlag);
			mButton.drawInner(canvas);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

	}
	
	public static class TabButtonView extends ButtonView {

		public TabButtonView(Context context) {
			super(context);
		}
		
		/**
		 * Exposes onDraw so the background drawable can paint the button onto its own canvas.
		 */
		public void drawInner(Canvas canvas) {
			onDraw(canvas);
		}

	}
}
