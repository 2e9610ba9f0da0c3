// Stand-in for com.github.mikephil.charting.components.YAxis: a y axis of the chart (the data is
// drawn against the left one).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean drawTopYLabelEntry = true;

    public void setDrawTopYLabelEntry(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }
}
