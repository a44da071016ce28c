/*
 * Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data.PieData), which no
 * registry serves.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {

    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /**
     * The formatter is only stored, since this stub draws no values.
     */
    public void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }
}
