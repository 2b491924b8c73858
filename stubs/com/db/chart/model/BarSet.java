/*
 * Stand-in for the chart library's bar set (WilliamChart 1.x, not served here): bars drawn in one
 * colour.
 */
package com.db.chart.model;

import java.util.ArrayList;

public class BarSet {

    private final ArrayList<Bar> entries = new ArrayList<Bar>();
    private int color;

    public void addBar(Bar bar) {
        entries.add(bar);
    }

    public ArrayList<Bar> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
