/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components.Description),
 * which no registry serves: the text drawn in a corner of a chart.
 */
package com.github.mikephil.charting.components;

public class Description {

    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
