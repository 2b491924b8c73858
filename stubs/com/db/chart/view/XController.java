/*
 * Stand-in for the chart library's X axis settings (WilliamChart 1.x, not served here).
 */
package com.db.chart.view;

public class XController {

    public enum LabelPosition {
        NONE, OUTSIDE
    }
}
