// Stand-in for com.github.mikephil.charting.formatter.IndexAxisValueFormatter: an axis value is
// rounded to an index into the given labels; outside them the label is empty.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public class IndexAxisValueFormatter {

    private String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return "";
    }
}
