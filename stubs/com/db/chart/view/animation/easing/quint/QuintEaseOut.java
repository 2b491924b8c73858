/*
 * Stand-in for the chart library's quintic ease-out (WilliamChart 1.x, not served here); the
 * stand-in chart does not animate.
 */
package com.db.chart.view.animation.easing.quint;

public class QuintEaseOut {
}
