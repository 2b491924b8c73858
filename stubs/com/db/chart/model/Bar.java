/*
 * Stand-in for the chart library's bar entry (WilliamChart 1.x, not served here): a label and a
 * value.
 */
package com.db.chart.model;

public class Bar {

    private final String label;
    private final float value;

    public Bar(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }
}
