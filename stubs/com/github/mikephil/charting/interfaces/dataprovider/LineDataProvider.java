// Stand-in for com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider: the chart a
// fill formatter is handed; nothing is read from it here.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
