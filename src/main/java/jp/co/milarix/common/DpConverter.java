package jp.co.milarix.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts dimensions in a given unit to pixels.
 */
public class DpConverter {
    /**
     * The scale is never changed from 1, so it does not affect the result at present.
     */
    private float scale = 1;
    private int unit;
    private DisplayMetrics metrics;

    /**
     * @param unit
     *            unit such as TypedValue#COMPLEX_UNIT_DIP
     * @param metrics
     */
    public DpConverter(int unit, DisplayMetrics metrics) {
        this.unit = unit;
        this.metrics = metrics;
        this.scale = 1;
    }

    /**
     * Converter for dip values.
     *
     * @param context
     */
    public DpConverter(Context context) {
        this(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDisplayMetrics());
    }

    /**
     * @param dipOrdp
     *             Dip or Dp
     * @return pixels
     */
    public float toPixels(float dipOrdp) {
        // For dip, applyDimension multiplies by the display density. For example, 16 dp at density
        // 2.0 gives 32 px. The result is not rounded.
        return TypedValue.applyDimension(
            this.unit, dipOrdp, this.metrics)
            * this.scale;
    }
}
