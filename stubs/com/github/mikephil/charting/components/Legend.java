// Stand-in for com.github.mikephil.charting.components.Legend: the chart legend's settings (this
// stand-in draws no legend).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
