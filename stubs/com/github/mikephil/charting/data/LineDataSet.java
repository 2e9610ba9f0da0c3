// Stand-in for com.github.mikephil.charting.data.LineDataSet: the points of one line with its label
// and style; min/max are worked out again on notifyDataSetChanged.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    private List<Entry> values;
    private String label;

    /**
     * Dark grey here, while the library's default line colour is light blue, rgb(140, 234, 255).
     */
    private int color = Color.DKGRAY;
    private float lineWidth = 1f;
    private int circleColor = Color.DKGRAY;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private boolean drawCircles = true;
    private boolean drawIcons = true;
    private float valueTextSize = 10f;
    private boolean drawValues = true;
    private DashPathEffect highlightDashPathEffect = null;
    private boolean drawFilled = false;
    private IFillFormatter fillFormatter = null;

    private float xMin, xMax, yMin, yMax;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
        notifyDataSetChanged();
    }

    public void setValues(List<Entry> values) {
        // Min and max are not worked out again here, unlike the library, whose setValues calls
        // notifyDataSetChanged.
        this.values = values;
    }

    public void notifyDataSetChanged() {
        xMin = 0;
        xMax = 0;
        yMin = 0;
        yMax = 0;
        for (int i = 0; i < values.size(); i++) {
            Entry e = values.get(i);
            if (i == 0 || e.getX() < xMin) xMin = e.getX();
            if (i == 0 || e.getX() > xMax) xMax = e.getX();
            if (i == 0 || e.getY() < yMin) yMin = e.getY();
            if (i == 0 || e.getY() > yMax) yMax = e.getY();
        }
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Circle, value, icon, highlight and fill settings are only stored, and LineChart here draws
     * none of them.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        highlightDashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setFillFormatter(IFillFormatter fillFormatter) {
        this.fillFormatter = fillFormatter;
    }
}
