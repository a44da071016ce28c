/*
 * A Button that paints itself: onDraw skips super.onDraw and draws a rounded background and then a
 * centered, possibly multi-line label. Colors come from the DrawStyle current when the view is
 * built, and dp sizes go through DpConverter. The pressed, focused and enabled states choose the
 * gradient, fill color, stroke width and alpha. Only the two-argument constructor reads the
 * clipCenter and frameEdge attributes; the others keep clipCenter true and frameEdge false.
 */
package jp.co.milarix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleManager;
import jp.co.milarix.common.DpConverter;

public class ButtonView extends Button {
	private DpConverter scaler;
	private DrawStyle palette;
	private boolean clipCenter = true;
	private boolean frameEdge = false;
	
	
	public ButtonView(Context context) {
		super(context);
		
		scaler = new DpConverter(context);
		palette = DrawStyleManager.getCurrent(getContext());
	}

	public ButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		scaler = new DpConverter(context);
		palette = DrawStyleManager.getCurrent(getContext());
		
		// Attributes are matched by their bare name only; any value other than exactly "true" or
		// "false" leaves the default in place.
		if(attrs!=null){
			for(int i=0;i<attrs.getAttributeCount();i++){
				String name = attrs.getAttributeName(i);
				if("textColor".equals(name) || "textSize".equals(name)){
					// textColor / textSize はここでは扱わない
				}else if("clipCenter".equals(name)){
					if("true".equals(attrs.getAttributeValue(i)))
						this.clipCenter = true;
					else if("false".equals(attrs.getAttributeValue(i)))
						this.clipCenter = false;
				}else if("frameEdge".equals(name)){
					if("true".equals(attrs.getAttributeValue(i)))
						this.frameEdge = true;
					else if("false".equals(attrs.getAttributeValue(i)))
						this.frameEdge = false;
				}
			}
		}
	}

	public ButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		scaler = new DpConverter(context);
		palette = DrawStyleManager.getCurrent(getContext());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();

		
		drawBackground(canvas, palette);
		drawLabel(canvas, palette, width, height);
	}
	
	

	/**
	 * Insets the rectangle by 1dp on each side and rounds its corners with a 3dp radius.
	 */
	private void drawBackground(Canvas canvas, DrawStyle colors) {
		float left = scaler.toPixels(1);
		float top = scaler.toPixels(1);
		float width = getWidth() - left*2; 
		float height = getHeight() - top*2; 
		float r = scaler.toPixels(3); 
		RectF rect = new RectF(left, top, left + width, top + height);

		Paint paint = new Paint();
		int color1 = colors.surfaceColor; 
		// color3 mixes 7/8 surface with 1/8 shadow per channel, e.g. reds 200 and 40 give
		// (1400+40)/8 = 180; colorf mixes 2/3 surface with 1/3 highlight.
		int color3 = Color.rgb(
				(Color.red(colors.surfaceColor) * 7 + Color.red(colors.shadowColor)) / 8,
				(Color.green(colors.surfaceColor) * 7 + Color.green(colors.shadowColor)) / 8,
				(Color.blue(colors.surfaceColor) * 7 + Color.blue(colors.shadowColor)) / 8);
		int colorf = Color.rgb(
				(Color.red(colors.surfaceColor) * 2 + Color.red(colors.highlightColor)) / 3,
				(Color.green(colors.surfaceColor) * 2 + Color.green(colors.highlightColor)) / 3,
				(Color.blue(colors.surfaceColor) * 2 + Color.blue(colors.highlightColor)) / 3);
		int color2 = isPressed() ? colors.highlightColor : color3;
		Shader shader;
		// When idle, the gradient direction depends on whether the surface is darker than the
		// shadow; it spans the top half, and CLAMP holds the end color below that.
		if(!isPressed() && !isFocused()){
			if(this.isDarker(colors.surfaceColor, colors.shadowColor)){
				shader = new LinearGradient(0, 0, 0, height * 0.5f, new int[] {
						color2, color1 }, null, Shader.TileMode.CLAMP);
			}else{
				shader = new LinearGradient(0, 0, 0, height * 0.5f, new int[] {
						color1, color2 }, null, Shader.TileMode.CLAMP);
			}
		}else{
			shader = new LinearGradient(0, 0, 0, height * 0.5f, new int[] {
					color1, color2 }, null, Shader.TileMode.CLAMP);
		}
			
		// A disabled button gets no shader, so its fill is the plain color2 picked below.
		if (isEnabled()) {
			paint.setShader(shader); 
		}

		// 枠線
		if(isPressed() || isFocused()){
			paint.setStrokeWidth(scaler.toPixels(2.5f)); 
		}else{
			paint.setStrokeWidth(scaler.toPixels(1.5f)); 
		}
		paint.setAntiAlias(true);
		
		// 枠＆背景 fill
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// While a shader is set it supplies the fill colors, so this choice shows mainly on
		// disabled buttons.
		if(isPressed()){
			paint.setColor(colors.highlightColor);
		}else if(isFocused()){
			paint.setColor(colorf);
		}else if(!isEnabled()){
			paint.setColor(color2);
		}else{
			paint.setColor(color1);
		}
		canvas.drawRoundRect(rect, r, r, paint);
		// The shader is removed so the outline below is drawn in the plain shadow color.
		paint.setShader(null);

		// 影 
		paint.setStyle(Paint.Style.STROKE);
		int color = colors.shadowColor;
		if (isEnabled()) {
			// The shadow outline has alpha 200 when enabled and 100 when disabled.
			paint.setColor(Color.argb(200, Color.red(color), Color.green(color), Color.blue(color))); 
		} else {
			paint.setColor(Color.argb(100, Color.red(color), Color.green(color), Color.blue(color)));
		}
		canvas.drawRoundRect(rect, r, r, paint);
	}
	
	/**
	 * 色の明暗を比較
	 * @param color1
	 * @param color2
	 * @return color1 <= color2
	 */
	private boolean isDarker(int color1, int color2){
		// Sums the per-channel differences, e.g. (10,10,10) against (20,0,5) gives -10+10+5 = 5,
		// so the result is false.
		int rgb = 0;
		rgb += Color.red(color1) - Color.red(color2);
		rgb += Color.green(color1) - Color.green(color2);
		rgb += Color.blue(color1) - Color.blue(color2);
		return rgb <= 0;
	}

	/**
	 * Returns the widest line in pixels at the paint's current size, or 0 when lines is empty.
	 */
	private float getDispLineMaxWidth(String[] lines,Paint paint){
		float retmax = 0;
		float max = 0;
		for(String line:lines){
			max = paint.measureText(line);
			retmax=Math.max(max, retmax);
		}
		return retmax;
	}

	/**
	 * Shrinks the text size until the lines fit, then draws each line centered horizontally,
	 * stepping the baseline down.
	 */
	private void drawLabel(Canvas canvas, DrawStyle colors, float width, float height) {

		Paint paint = new Paint();

		int color3 = colors.shadowColor;
		int color2 = colors.surfaceColor;

		Typeface typeface = getTypeface();
		CharSequence insensitiveText = getText();
		float textSize = getTextSize();
		float maxLineWidth;
		String[] texts = insensitiveText.toString().split("\n");

		paint.setTypeface(typeface);

		// 枠線　アンチエイリアス
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5); 
		paint.setStyle(Paint.Style.STROKE);

		// 文字サイズ
		while (true) {
			// Each pass shrinks the size by 10% until the widest line fits in 90% of the width,
			// e.g. a 300px line in a 300px button (limit 270) moves 40 to 36; the check
			// maxLineWidth > 1 ends the loop for empty text.
			paint.setTextSize(textSize);
			//一番長い行の幅を取得する
			maxLineWidth = getDispLineMaxWidth(texts,paint);
			if ((width * 0.9) < maxLineWidth && maxLineWidth > 1) {
				textSize *= 0.9f;
			} else {
				break;
			}
		}

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// ascent is negative, so this is the gap between ascent and descent. Multi-line text
		// scales it by 1.2 and the baseline then steps by 1.3 times that, which is 1.56 times the
		// font height.
		float textHeight = Math.abs(fontMetrics.ascent + fontMetrics.descent);
		//複数行の場合は行間を広げる
		if(texts.length > 1){
			textHeight *= 1.2f;
		}

		paint.setStrokeWidth(0); 
		paint.setStyle(Paint.Style.FILL);

		float top;
		// clipCenter puts the first baseline at the vertical center; otherwise the whole block is
		// centered by raising it half of the (n-1) line steps.
		if(this.clipCenter){
			//1行目のベースラインをボタンの高さの中央に合わせる
			top = (height/2) - (fontMetrics.ascent + fontMetrics.descent) / 2;
		}else{
			//全体の高さからセンタリングする
			top = (height/2) - (textHeight * 1.3f * (texts.length - 1) / 2) - (fontMetrics.ascent + fontMetrics.descent) / 2;
		}

		for(String str:texts){
			// Each line is centered on its own measured width.
			float start = (width - paint.measureText(str)) / 2;
			//フチ無しの場合はそのまま		
			if(!this.frameEdge && !isPressed()){
				//フォーカス中の場合で但しフチ無しの場合
				if(isFocused()){
					paint.setStrokeWidth(3);
				}else{
					paint.setStrokeWidth(0);	
				}
				// Plain branch: only the shadow color is filled; the stroke width set above has no
				// effect in FILL style.
				paint.setColor(color3);
				if (!isEnabled()){
					paint.setAlpha(100);
				}
				paint.setStyle(Paint.Style.FILL);	
				canvas.drawText(str, start, top, paint);
			}else{
				//フチ有りの場合は縁取りする
				paint.setStrokeWidth(5);		
				// Outlined branch, taken when frameEdge is set or while pressed: a 5px
				// shadow-colored stroke, then the surface-colored fill on top.
				paint.setColor(color3);
				if (!isEnabled()){
					paint.setAlpha(100);
				}
				paint.setStyle(Paint.Style.STROKE);			
				canvas.drawText(str, start, top, paint);

				paint.setStrokeWidth(0);			
				paint.setColor(color2);
				// setColor also resets the alpha, so the disabled dimming is applied again after
				// each color change.
				if (!isEnabled()){
					paint.setAlpha(100);
				}
				paint.setStyle(Paint.Style.FILL);	
				canvas.drawText(str, start, top, paint);
			}
			// Moves the baseline down by one line step.
			top=top+(textHeight*1.3f);
		}
	}
}
