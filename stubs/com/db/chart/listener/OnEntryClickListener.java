/*
 * Stand-in for the chart library's entry click listener (WilliamChart 1.x, not served here).
 */
package com.db.chart.listener;

import android.graphics.Rect;

public interface OnEntryClickListener {

    void onClick(int setIndex, int entryIndex, Rect rect);
}
