/*
 * Custom Button that paints itself in onDraw and does not call super.onDraw: a rounded gradient
 * background with a translucent border, then centered multi-line text shrunk to fit, then an
 * optional bitmap on the left. Colors come from a ColorPalette loaded in each constructor.
 * Pressed, focused and enabled state choose among those colors on every draw. Only the
 * two-argument constructor reads the clipCenter, frameEdge and icon XML attributes.
 */
package jp.co.milarix.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.util.DensityScaler;
import jp.co.milarix.theme.ColorPalette;
import jp.co.milarix.theme.PaletteLoader;

public class ButtonView extends Button {
	private DensityScaler scaler;
	private ColorPalette palette;

	/**
	 * True centers the first line's glyphs on the view's middle; false centers the whole block of
	 * lines. The attribute can only set it to true.
	 */
	private boolean clipCenter = true;
	private boolean frameEdge = false;
	/**
	 * Stays null when no icon attribute is given or the asset cannot be read, and drawIcon then
	 * draws nothing.
	 */
	private Bitmap icon = null;

	public ButtonView(Context context) {
		super(context);
		scaler = new DensityScaler(context);
		palette = PaletteLoader.load(getContext());
	}
	
	public ButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaler = new DensityScaler(context);
		palette = PaletteLoader.load(getContext());
		
		if(attrs != null){
			int count = attrs.getAttributeCount();
			for (int i=0; i < count; i++) {
				String name = attrs.getAttributeName(i);
				if ("textColor".equals(name)) {
				} else if ("textSize".equals(name)) {
				} else if ("clipCenter".equals(name)) {
					if ("true".equals(attrs.getAttributeValue(i))) {
						clipCenter = true;
					}
				} else if ("frameEdge".equals(name)) {
					if ("true".equals(attrs.getAttributeValue(i))) {
						frameEdge = true;
					} else if ("false".equals(attrs.getAttributeValue(i))) {
						frameEdge = false;
					}
				} else if ("icon".equals(name)) {
					try {
						// The attribute value is a file name under the assets icon folder; a read
						// failure is only logged.
						InputStream is = context.getAssets().open("icon/" + attrs.getAttributeValue(i));  
						try {
							icon = BitmapFactory.decodeStream(is);
						} finally {
							// Closed in finally, so the stream is released even if decoding
							// throws.
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public ButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaler = new DensityScaler(context);
		palette = PaletteLoader.load(getContext());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();

		// Layers are painted back to front, so the label covers the background and the icon covers
		// both.
		drawBackground(canvas, palette);
		drawLabel(canvas, palette, width, height);
		drawIcon(canvas, width, height);
	}

	private void drawBackground(Canvas canvas, ColorPalette palette) {
		float startX = scaler.dipToPixel(1f);
		float startY = scaler.dipToPixel(1f);
		// endX and endY are the inset width and height, not end points: a 1dp margin on each side,
		// e.g. a 100px view at 1px per dp gives a rect from 1 to 99.
		float endX = getWidth() - startX * 2;
		float endY = getHeight() - startY * 2;
		float sibousa = scaler.dipToPixel(3f);

		RectF area = new RectF(startX, startY, startX + endX, startY + endY);

		Paint paint = new Paint();
		int baseColor = palette.baseColor;
		// Seven parts base to one part frame in each channel, e.g. red 240 and 0 give 1680/8 =
		// 210.
		int shadeColor = Color.rgb(
				(Color.red(palette.baseColor) * 7 + Color.red(palette.frameColor)) / 8,
				(Color.green(palette.baseColor) * 7 + Color.green(palette.frameColor)) / 8,
				(Color.blue(palette.baseColor) * 7 + Color.blue(palette.frameColor)) / 8);
		// Two parts base to one part pressed, e.g. red 240 and 0 give 480/3 = 160.
		int focusColor =Color.rgb(
				(Color.red(palette.baseColor) * 2 + Color.red(palette.pressedColor)) / 3,
				(Color.green(palette.baseColor) * 2 + Color.green(palette.pressedColor)) / 3,
				(Color.blue(palette.baseColor) * 2 + Color.blue(palette.pressedColor)) / 3);
		
		LinearGradient lg;
		if (isPressed()) {
			shadeColor = palette.pressedColor;
		}

		// At rest the gradient starts from the lighter end: shadeColor leans toward the frame, so
		// it leads when the base is no brighter than the frame.
		if (!isPressed() && !isFocused()) {
			if (isDarker(palette.baseColor, palette.frameColor)) {
				// The gradient spans only the top half of the area, and CLAMP holds the end color
				// below that.
				lg = new LinearGradient(0, 0, 0, endY * 0.5f, new int[] {
						shadeColor, baseColor }, null, Shader.TileMode.CLAMP);
			} else {
				lg = new LinearGradient(0, 0, 0, endY * 0.5f, new int[] {
						baseColor, shadeColor, }, null, Shader.TileMode.CLAMP);
			}
		} else {
			lg = new LinearGradient(0, 0, 0, endY * 0.5f,
					new int[] { baseColor, shadeColor }, null, Shader.TileMode.CLAMP);
		}
		// Only enabled buttons get the gradient; disabled ones fill with the flat shadeColor
		// picked below.
		if(isEnabled()){
			paint.setShader(lg);
		}	

		if (isPressed() || isFocused()) {
			paint.setStrokeWidth(scaler.dipToPixel(2.5f));
		} else {
			paint.setStrokeWidth(scaler.dipToPixel(1.5f));
		}
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		if (isPressed()) {
			paint.setColor(palette.pressedColor);
		} else {
			if (isFocused()) {
				paint.setColor(focusColor);
			} else {
				if(!isEnabled()){
					paint.setColor(shadeColor);
				}else{
					paint.setColor(palette.baseColor);
				}
			}
		}

		canvas.drawRoundRect(area, sibousa, sibousa, paint);

		// border
		paint.setShader(null);
		// The border reuses the paint and stroke width set for the fill, but with the shader
		// cleared. The frame color gets alpha 200 when enabled and 100 when disabled.
		paint.setStyle(Paint.Style.STROKE);
		int fc = palette.frameColor;
		if(isEnabled()){
			paint.setColor(Color.argb(200, Color.red(fc),
					Color.green(fc), Color.blue(fc)));
		}else{
			paint.setColor(Color.argb(100, Color.red(fc),
					Color.green(fc), Color.blue(fc)));		
		}
		canvas.drawRoundRect(area, sibousa, sibousa, paint);

	}

	/**
	 * Compares channel sums: (100,100,100) against (50,50,200) gives 300 - 300 = 0, which counts
	 * as darker.
	 */
	private boolean isDarker(int first, int second) {
		if (Color.red(first) - Color.red(second) + (Color.green(first) - Color.green(second))
				+ (Color.blue(first) - Color.blue(second)) <= 0) {
			return true;
		} else {
			return false;
		}
	}

	private void drawLabel(Canvas canvas, ColorPalette palette, float width,
			float height) {

		Paint paint = new Paint();
		int fc = palette.frameColor;
		int tc = palette.baseColor;
		String[] strings = getText().toString().split("\n");

		paint.setTypeface(getTypeface());
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);

		// shrink the text until the widest line fits in 90% of the width
		float textSize = getTextSize();
		// Each pass cuts the size by 10% until the widest line fits in 90% of the width. E.g.
		// width 100 and a 120px line at size 20 go to 18, then 16.2, then 14.58, which measures
		// about 87.
		while (true) {
			float maxWidth = 0;
			paint.setTextSize(textSize);
			for (String s : strings) {
				float span = paint.measureText(s);

				maxWidth = Math.max(span, maxWidth);
			}

			if (width * 0.9 < maxWidth) {
				// Stops the loop once the text measures 1px or less, since a zero or negative
				// width would never fit.
				if (maxWidth <= 1f) {
					break;
				}
				textSize = textSize * 0.9f;
			} else {
				break;
			}
		}

		FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative and descent positive, so this is the ascent's size less the descent.
		// It is widened by 20% for more than one line.
		float span = Math.abs(fm.ascent + fm.descent);
		if (strings.length > 1) {
			span = span * 1.2f;
		}

		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);

		float y;
		if (clipCenter) {
			// Baseline that centers the first line's glyph box; any later lines run on below it.
			y = height / 2 - (fm.ascent + fm.descent) / 2;
		} else {
			y = height / 2 - span * strings.length / 2;
		}
		for (String s : strings) {
			float x = (width - paint.measureText(s)) / 2;
			// Outline mode strokes the line in the frame color first, then switches the paint to a
			// base-colored fill for the shared drawText below.
			if (frameEdge || isPressed()) {
				paint.setStrokeWidth(5);
				paint.setColor(fc);
				if (!isEnabled()) {
					// Alpha is set after setColor because setColor replaces the alpha too.
					paint.setAlpha(100);
				}
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawText(s, x, y, paint);
				paint.setStrokeWidth(0);

				paint.setColor(tc);
				if (!isEnabled()) {
					paint.setAlpha(100);
				}
				paint.setStyle(Paint.Style.FILL);
			} else {
				if (isFocused()) {
					paint.setStrokeWidth(3);
				} else {
					paint.setStrokeWidth(0);
				}
				paint.setColor(fc);
				if (!isEnabled()) {
					paint.setAlpha(100);
				}
				paint.setStyle(Paint.Style.FILL);
			}
			canvas.drawText(s, x, y, paint);
			// With several lines each step is span times 1.3, so 1.56 times the raw font span.
			y = y + span * 1.3F;
		}
	}

	private void drawIcon(Canvas canvas, float width, float height) {
		if (icon != null) {
			// The icon is scaled to two thirds of the view height with its aspect ratio kept, and
			// placed 12dp from the left and a quarter of the spare height from the top. E.g.
			// height 90 and a 40x30 bitmap give 60 high, 80 wide, and a top offset of 7.5.
			float newHeight = height / 1.5F;
			float topOffset = (height - newHeight) / 4;
			float rate = newHeight / icon.getHeight();
			float newWidth = icon.getWidth() * rate;
			Paint iconPaint = new Paint();
            // icon
			Rect origRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
			RectF drawRect = new RectF(scaler.dipToPixel(12f), topOffset, newWidth + scaler.dipToPixel(12f), newHeight + topOffset);
			canvas.drawBitmap(icon, origRect,  drawRect, iconPaint);
		}
	}
}
