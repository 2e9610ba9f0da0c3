// Stand-in for com.github.mikephil.charting.charts.LineChart: a View that draws its data sets as
// plain polylines scaled to the axis ranges, with grid lines and the axis labels' formatter text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View implements LineDataProvider {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private LineData data = null;
    private boolean scaleXEnabled = true;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.DKGRAY);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setScaleXEnabled(boolean enabled) {
        // Only stored, because this chart takes no touch input at all, whereas the library chart
        // pinch-zooms along x while this is enabled.
        scaleXEnabled = enabled;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Takes the data's range for the axis ends the code has not set, and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            xAxis.calculate(data.getXMin(), data.getXMax());
            axisLeft.calculate(data.getYMin(), data.getYMax());
            axisRight.calculate(data.getYMin(), data.getYMax());
        }
        invalidate();
    }

    /** No animation here: the chart is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    // the value of label number index, labels spread evenly from the axis minimum to its maximum
    private float labelValue(AxisBase axis, int index) {
        int count = axis.getLabelCount();
        if (count < 2) {
            return axis.getAxisMinimum();
        }
        return axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * index / (count - 1);
    }

    private float range(AxisBase axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return range == 0 ? 1 : range;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the left axis, the grid lines and plain polylines are drawn, and the legend,
        // description, right axis, entry circles, value labels and fill are never drawn, while the
        // library draws the legend, description, right axis and entry circles by default.
        float density = getResources().getDisplayMetrics().density;
        boolean yLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();

        // plot area: room for the y labels on the left and the x labels (one line each) below
        textPaint.setTextSize(axisLeft.getTextSize() * density);
        float left = getPaddingLeft();
        if (yLabels) {
            for (int i = 0; i < axisLeft.getLabelCount(); i++) {
                float w = textPaint.measureText(axisLeft.formatValue(labelValue(axisLeft, i)));
                left = Math.max(left, getPaddingLeft() + w + 4 * density);
            }
        }
        textPaint.setTextSize(xAxis.getTextSize() * density);
        int xLines = 1;
        if (xLabels) {
            for (int i = 0; i < xAxis.getLabelCount(); i++) {
                xLines = Math.max(xLines, xAxis.formatValue(labelValue(xAxis, i)).split("\n", -1).length);
            }
        }
        float lineHeight = textPaint.getFontSpacing();
        float top = getPaddingTop() + lineHeight / 2;
        float right = getWidth() - getPaddingRight() - lineHeight;
        float bottom = getHeight() - getPaddingBottom() - (xLabels ? xLines * lineHeight : lineHeight / 2);
        float xMin = xAxis.getAxisMinimum();
        float yMin = axisLeft.getAxisMinimum();
        float xScale = (right - left) / range(xAxis);
        float yScale = (bottom - top) / range(axisLeft);

        // x grid lines and labels
        gridPaint.setStrokeWidth(density);
        gridPaint.setPathEffect(xAxis.getGridDashPathEffect());
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (xAxis.isEnabled()) {
            for (int i = 0; i < xAxis.getLabelCount(); i++) {
                float value = labelValue(xAxis, i);
                float x = left + (value - xMin) * xScale;
                path.reset();
                path.moveTo(x, top);
                path.lineTo(x, bottom);
                canvas.drawPath(path, gridPaint);
                if (xLabels) {
                    String[] lines = xAxis.formatValue(value).split("\n", -1);
                    for (int l = 0; l < lines.length; l++) {
                        canvas.drawText(lines[l], x, bottom + (l + 1) * lineHeight, textPaint);
                    }
                }
            }
        }

        // y grid lines and labels
        gridPaint.setPathEffect(axisLeft.getGridDashPathEffect());
        textPaint.setTextSize(axisLeft.getTextSize() * density);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        if (axisLeft.isEnabled()) {
            for (int i = 0; i < axisLeft.getLabelCount(); i++) {
                float value = labelValue(axisLeft, i);
                float y = bottom - (value - yMin) * yScale;
                path.reset();
                path.moveTo(left, y);
                path.lineTo(right, y);
                canvas.drawPath(path, gridPaint);
                if (yLabels) {
                    canvas.drawText(axisLeft.formatValue(value), left - 4 * density,
                            y + textPaint.getTextSize() / 3, textPaint);
                }
            }
        }

        // the data: one polyline a data set, clipped to the plot area
        if (data == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = left + (set.getEntryForIndex(i).getX() - xMin) * xScale;
                float y = bottom - (set.getEntryForIndex(i).getY() - yMin) * yScale;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
    }
}
