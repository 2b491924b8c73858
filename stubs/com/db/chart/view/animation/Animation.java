/*
 * Stand-in for the chart library's entry animation (WilliamChart 1.x, not served here): the
 * stand-in chart shows its bars without animating, so the settings are only chained.
 */
package com.db.chart.view.animation;

import com.db.chart.view.animation.easing.quint.QuintEaseOut;

public class Animation {

    public Animation setEasing(QuintEaseOut easing) {
        return this;
    }

    public Animation setOverlap(float overlap, int[] order) {
        return this;
    }

    public Animation setAlpha(int alpha) {
        return this;
    }
}
