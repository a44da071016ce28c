/*
 * Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting.data.PieEntry), which no
 * registry serves: one slice value with optional attached data.
 */
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float value;
    private final Object data;

    public PieEntry(float value, Object data) {
        this.value = value;
        this.data = data;
    }

    public float getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }
}
