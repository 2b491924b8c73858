/*
 * Stand-in for the chart library's bar chart (WilliamChart 1.x, not served here): one bar per
 * entry of the set, its height the value over the axis maximum, labels under the bars, tooltips
 * as child views. A touch on a bar goes to the entry listener, any other touch is a plain click.
 * It does not animate.
 */
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.Bar;
import com.db.chart.model.BarSet;
import com.db.chart.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class BarChartView extends RelativeLayout {

    private final List<BarSet> data = new ArrayList<BarSet>();
    private final List<Rect> barRects = new ArrayList<Rect>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnEntryClickListener entryListener;
    private float maxAxisValue = 100;
    private float barSpacing;
    private boolean barBackground;
    private int barBackgroundColor;
    private float roundCorners;
    private float borderSpacing;
    private boolean xAxis = true;
    private boolean yAxis = true;
    private XController.LabelPosition xLabels = XController.LabelPosition.OUTSIDE;

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextSize(Tools.fromDpToPx(12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        entryListener = listener;
    }

    public void reset() {
        data.clear();
        barRects.clear();
    }

    public void addData(BarSet set) {
        data.add(set);
    }

    /**
     * The step is ignored in this stub, unlike the chart library, which uses it to space the
     * values along the Y axis.
     */
    public void setMaxAxisValue(int maxValue, int step) {
        maxAxisValue = maxValue;
    }

    public void setBarSpacing(float spacing) {
        barSpacing = spacing;
    }

    /**
     * Space between the sets of one column; the stand-in draws the first set only.
     */
    public void setSetSpacing(float spacing) {
    }

    public void setBarBackground(boolean show) {
        barBackground = show;
    }

    public void setBarBackgroundColor(int color) {
        barBackgroundColor = color;
    }

    public void setRoundCorners(float radius) {
        roundCorners = radius;
    }

    public BarChartView setBorderSpacing(float spacing) {
        borderSpacing = spacing;
        return this;
    }

    /**
     * The stand-in draws no Y labels.
     */
    public BarChartView setYLabels(YController.LabelPosition position) {
        return this;
    }

    public BarChartView setYAxis(boolean show) {
        yAxis = show;
        return this;
    }

    public BarChartView setXLabels(XController.LabelPosition position) {
        xLabels = position;
        return this;
    }

    public BarChartView setXAxis(boolean show) {
        xAxis = show;
        return this;
    }

    public void animate(Animation animation) {
        show();
    }

    public void show() {
        requestLayout();
        invalidate();
    }

    public void showTooltip(View tooltip) {
        addView(tooltip);
    }

    public void dismissTooltip(View tooltip) {
        removeView(tooltip);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        barRects.clear();
        if (data.isEmpty() || data.get(0).getEntries().isEmpty()) return;

        List<Bar> bars = data.get(0).getEntries();
        float labelHeight = xLabels == XController.LabelPosition.OUTSIDE ? paint.getTextSize() * 1.5f : 0;
        float bottom = getHeight() - borderSpacing - labelHeight;
        float plotHeight = bottom - borderSpacing;
        float column = (getWidth() - 2 * borderSpacing) / bars.size();
        for (int i = 0; i < bars.size(); i++) {
            float left = borderSpacing + i * column + barSpacing / 2;
            float value = Math.min(bars.get(i).getValue(), maxAxisValue);
            barRects.add(new Rect((int) left, (int) (bottom - plotHeight * value / maxAxisValue),
                    (int) (left + column - barSpacing), (int) bottom));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (barRects.isEmpty()) return;
        BarSet set = data.get(0);
        for (int i = 0; i < barRects.size(); i++) {
            Rect rect = barRects.get(i);
            if (barBackground) {
                paint.setColor(barBackgroundColor);
                canvas.drawRoundRect(new RectF(rect.left, borderSpacing, rect.right, rect.bottom), roundCorners, roundCorners, paint);
            }
            paint.setColor(set.getColor());
            canvas.drawRoundRect(new RectF(rect), roundCorners, roundCorners, paint);
            if (xLabels == XController.LabelPosition.OUTSIDE) {
                paint.setColor(0xFF666666);
                canvas.drawText(set.getEntries().get(i).getLabel(), rect.exactCenterX(), rect.bottom + paint.getTextSize() * 1.2f, paint);
            }
        }
        paint.setColor(0xFF999999);
        Rect first = barRects.get(0);
        if (xAxis) canvas.drawLine(borderSpacing, first.bottom, getWidth() - borderSpacing, first.bottom, paint);
        if (yAxis) canvas.drawLine(borderSpacing, borderSpacing, borderSpacing, first.bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && entryListener != null) {
            for (int i = 0; i < barRects.size(); i++) {
                if (barRects.get(i).contains((int) event.getX(), (int) event.getY())) {
                    entryListener.onClick(0, i, new Rect(barRects.get(i)));
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
