// Stand-in for com.github.mikephil.charting.components.Description: the chart description's
// setting (this stand-in draws no description).
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
