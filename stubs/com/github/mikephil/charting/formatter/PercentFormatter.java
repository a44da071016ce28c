/*
 * Stand-in for MPAndroidChart's PercentFormatter
 * (com.github.mikephil.charting.formatter.PercentFormatter), which no registry serves.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    /** The value with one decimal and a percent sign, e.g. 12.5 gives "12.5 %". */
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
