/*
 * Paints a tab background as a rectangle filled with a vertical gradient and outlined on three
 * sides, leaving the top edge open. The gradient shader depends on the drawable's height, so both
 * setBounds overloads rebuild it after the bounds change. draw then uses drawLineUnder. The
 * constructor keeps a fill color and a line color, and derives a darker line color by scaling the
 * line color's HSV value to 70 percent.
 */
package jp.co.milarix.backup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** タブのボタンを描画するDrawable */
public class TabDrawable extends Drawable {

	private int STROKE_WIDTH = 4;
	private int TAB_MARGIN = 10;

	private int mBackColor;
	private int mLineColor;
	private int mDarkLineColor;

	private Paint fillPaint = new Paint();
	private Paint linePaint = new Paint();

	private float mDensity;

	public TabDrawable(final int back, final int line, final float density) {
		mDensity = density;
		fillPaint.setStyle(Paint.Style.FILL);
		mBackColor = back;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(STROKE_WIDTH);
		linePaint.setColor(line);

		mLineColor = line;
		float[] hsv = new float[3];
		Color.colorToHSV(line, hsv);
		hsv[2] *= 0.7;
		mDarkLineColor = Color.HSVToColor(hsv);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		onChangeBounds();
	}

	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		onChangeBounds();
	}

	/**
	 * The gradient runs from the fill color at half height to a 70 percent darker fill at the
	 * bottom; CLAMP keeps the top half solid fill color.
	 */
	private void onChangeBounds() {
		Rect r = getBounds();
		float[] hsv = new float[3];
		Color.colorToHSV(mBackColor, hsv);
		hsv[2] *= 0.7f;
		fillPaint
				.setShader(new LinearGradient(0, r.height()/2, 0, r.height(),
						mBackColor, Color.HSVToColor(hsv),
						Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		drawLineUnder(canvas);
	}
	
	void drawLineUnder(Canvas canvas) {
		Rect r = new Rect(getBounds());
		// The horizontal inset is TAB_MARGIN in dp rounded to pixels; for example, at density 2.0,
		// 10 × 2.0 + 0.5 gives 20 px. The vertical inset of half the stroke keeps the 4 px line
		// from being clipped at the bottom edge.
		r.inset((int)(TAB_MARGIN*mDensity+0.5f), STROKE_WIDTH/2);

		canvas.drawRect(r, fillPaint);
		canvas.drawLine(r.left, r.top, r.left, r.bottom, linePaint);
		canvas.drawLine(r.left, r.bottom, r.right, r.bottom, linePaint);
		canvas.drawLine(r.right, r.bottom, r.right, r.top, linePaint);
	}

	void drawLineFlat(Canvas canvas) {
		canvas.drawRect(getBounds(), fillPaint);
		
		Rect stroke = new Rect(getBounds());
		stroke.inset(0, STROKE_WIDTH/2);
		canvas.drawRect(stroke, linePaint);
	}

	/**
	 * Draws the top and left edges in the line color and the bottom and right edges in the darker
	 * color, and leaves linePaint set to the darker color afterwards.
	 */
	void drawLine(Canvas canvas) {
		canvas.drawRect(getBounds(), fillPaint);
		
		Rect r = new Rect(getBounds());
		r.inset(STROKE_WIDTH/2, STROKE_WIDTH/2);
		
		linePaint.setColor(mLineColor);
		canvas.drawLine(r.right, r.top, r.left, r.top, linePaint);
		canvas.drawLine(r.left, r.top, r.left, r.bottom, linePaint);
		linePaint.setColor(mDarkLineColor);
		canvas.drawLine(r.left, r.bottom, r.right, r.bottom, linePaint);
		canvas.drawLine(r.right, r.bottom, r.right, r.top, linePaint);		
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
