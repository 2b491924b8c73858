/*
 * Stand-in for the chart library's Y axis settings (WilliamChart 1.x, not served here).
 */
package com.db.chart.view;

public class YController {

    public enum LabelPosition {
        NONE, OUTSIDE
    }
}
