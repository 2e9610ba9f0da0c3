// Stand-in for com.github.mikephil.charting.data.LineData: the data sets a LineChart shows and their
// joint x/y range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    private List<ILineDataSet> dataSets;
    private float xMin, xMax, yMin, yMax;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /**
     * An index outside the list throws here, whereas MPAndroidChart's LineData returns null for
     * it.
     */
    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void notifyDataChanged() {
        boolean first = true;
        xMin = 0;
        xMax = 0;
        yMin = 0;
        yMax = 0;
        for (ILineDataSet set : dataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            if (first || set.getXMin() < xMin) xMin = set.getXMin();
            if (first || set.getXMax() > xMax) xMax = set.getXMax();
            if (first || set.getYMin() < yMin) yMin = set.getYMin();
            if (first || set.getYMax() > yMax) yMax = set.getYMax();
            first = false;
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
