/*
 * Draws a ring-shaped progress indicator: a light gray full circle as the track, with a blue arc
 * on top that starts at 12 o'clock and sweeps progress/max of 360 degrees. Each setter stores its
 * value and calls invalidate, so onDraw repaints with the new state. Both paints share one stroke
 * width, converted from dp when the view is constructed. onMeasure asks for a fixed diameter under
 * wrap_content, and onDraw fits the largest centered circle into the padded area.
 */
package jp.co.milarix.backup.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 円形のプログレスバーです。<br />
 * 12 時の位置から時計回りに、進捗の割合だけ円弧を描きます。
 */
public class CircleProgressBar extends View {

	/** 円弧の太さ（dp） */
	private static final float STROKE_WIDTH_DP = 8f;

	/** wrap_content のときの円の直径（dp） */
	private static final float DIAMETER_DP = 120f;

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int max = 100;
	private int progress = 0;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke width in pixels is 8 dp times the density, e.g. 16 px at density 2.0. Both paints
		// use it, so the arc lies exactly over the track.
		float strokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(Color.LTGRAY);
		foregroundPaint.setStyle(Paint.Style.STROKE);
		foregroundPaint.setStrokeWidth(strokeWidth);
		foregroundPaint.setColor(Color.BLUE);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	/**
	 * 進捗を設定します。0 から max の範囲に収めます。
	 */
	public void setProgress(int progress) {
		// With max 100, setProgress(150) stores 100 and setProgress(-5) stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setForegroundColor(int color) {
		foregroundPaint.setColor(color);
		invalidate();
	}

	/**
	 * wrap_content では直径 {@link #DIAMETER_DP} の大きさになります（親が許す範囲で）。
	 * これがないと、残りの高さをすべて取り、後に続く表示が画面の外に出ます。
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2.0 the wanted diameter is 240 px before padding. resolveSize uses it under
		// wrap_content, caps it by an AT_MOST limit, and gives way to the parent's size under
		// EXACTLY.
		int diameter = Math.round(DIAMETER_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(
				resolveSize(diameter + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(diameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by half the stroke width because a stroke is centered on its path.
		// Without the inset, the outer half of the ring would be clipped at the view's edge.
		float inset = foregroundPaint.getStrokeWidth() / 2;
		// 幅と高さの短い方を直径にして、中央に円を描きます。
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		float left = getPaddingLeft() + (width - size) / 2;
		float top = getPaddingTop() + (height - size) / 2;
		oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
		canvas.drawArc(oval, 0, 360, false, backgroundPaint);
		if (max > 0) {
			// drawArc measures angles clockwise from 3 o'clock, so -90 starts at 12 o'clock.
			// Progress 25 of max 100 sweeps 90 degrees, a quarter ring. The arc is skipped when
			// max is not positive, so a max of 0 never becomes the divisor.
			canvas.drawArc(oval, -90, 360f * progress / max, false, foregroundPaint);
		}
	}
}
