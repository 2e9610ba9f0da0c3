// Stand-in for com.appyvet.materialrangebar.RangeBar: ticks from tickStart to tickEnd at tickInterval
// (layout attributes), two pins a touch drag moves to the nearest tick, the line between them.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrirex.allinsensorreceiver.R;

import java.util.List;

public class RangeBar extends View {

    private float tickStart;
    private float tickInterval;
    private int tickCount;
    private int leftIndex;
    private int rightIndex;
    private boolean drawTicks = true;
    private int connectingLineColor = Color.DKGRAY;
    private CharSequence[] tickBottomLabels = null;
    private List<Integer> tickColors = null;
    private boolean draggingLeft;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        tickStart = a.getFloat(R.styleable.RangeBar_tickStart, 0f);
        float tickEnd = a.getFloat(R.styleable.RangeBar_tickEnd, 5f);
        tickInterval = a.getFloat(R.styleable.RangeBar_tickInterval, 1f);
        a.recycle();
        tickCount = Math.round((tickEnd - tickStart) / tickInterval) + 1;
        leftIndex = 0;
        rightIndex = tickCount - 1;
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawTicks(boolean drawTicks) {
        this.drawTicks = drawTicks;
        invalidate();
    }

    public void setConnectingLineColor(int color) {
        connectingLineColor = color;
        invalidate();
    }

    /** One label a tick, drawn below it ("\n" starts a new line). */
    public void setTickBottomLabels(CharSequence[] labels) {
        tickBottomLabels = labels;
        requestLayout();
        invalidate();
    }

    /** One colour a tick. */
    public void setTickColors(List<Integer> colors) {
        tickColors = colors;
        invalidate();
    }

    /** Puts each pin on the tick nearest its value (past the ends: the end tick). */
    public void setRangePinsByValue(float leftValue, float rightValue) {
        // Values past either end are clamped to the end ticks here, while the library's RangeBar
        // rejects pin values outside its tick range with an IllegalArgumentException.
        leftIndex = clampIndex(Math.round((leftValue - tickStart) / tickInterval));
        rightIndex = Math.max(leftIndex, clampIndex(Math.round((rightValue - tickStart) / tickInterval)));
        invalidate();
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    private float pinRadius() {
        return 10 * density;
    }

    private float tickX(int index) {
        float start = getPaddingLeft() + pinRadius();
        float end = getWidth() - getPaddingRight() - pinRadius();
        if (tickCount < 2) {
            return start;
        }
        return start + (end - start) * index / (tickCount - 1);
    }

    private int nearestIndex(float x) {
        float step = tickCount < 2 ? 1 : tickX(1) - tickX(0);
        return clampIndex(Math.round((x - tickX(0)) / step));
    }

    private int labelLines() {
        int lines = 0;
        if (tickBottomLabels != null) {
            for (CharSequence label : tickBottomLabels) {
                lines = Math.max(lines, label.toString().split("\n", -1).length);
            }
        }
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + 2 * pinRadius() + labelLines() * paint.getFontSpacing()
                + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + pinRadius();

        // the bar
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, paint);

        // ticks and their labels
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < tickCount; i++) {
            if (drawTicks) {
                paint.setColor(tickColors != null && i < tickColors.size() ? tickColors.get(i) : Color.GRAY);
                canvas.drawCircle(tickX(i), y, 3 * density, paint);
            }
            if (tickBottomLabels != null && i < tickBottomLabels.length) {
                paint.setColor(Color.DKGRAY);
                String[] lines = tickBottomLabels[i].toString().split("\n", -1);
                for (int l = 0; l < lines.length; l++) {
                    // kept inside the view at the first and last ticks
                    float half = paint.measureText(lines[l]) / 2;
                    float x = Math.max(half, Math.min(getWidth() - half, tickX(i)));
                    canvas.drawText(lines[l], x, y + pinRadius() + (l + 1) * paint.getFontSpacing(), paint);
                }
            }
        }

        // the line between the pins, and the pins
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        paint.setColor(connectingLineColor);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(connectingLineColor | 0xFF000000);
        canvas.drawCircle(tickX(leftIndex), y, pinRadius(), paint);
        canvas.drawCircle(tickX(rightIndex), y, pinRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag here only moves the indices and redraws, and no listener is told of it, unlike
        // the library, which reports each index change to its OnRangeBarChangeListener.
        int action = event.getActionMasked();
        float x = event.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            // the nearer pin moves; with both on one tick, the side touched decides
            float toLeft = Math.abs(x - tickX(leftIndex));
            float toRight = Math.abs(x - tickX(rightIndex));
            draggingLeft = toLeft < toRight || (toLeft == toRight && x < tickX(leftIndex));
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = nearestIndex(x);
            if (draggingLeft) {
                leftIndex = Math.min(index, rightIndex);
            } else {
                rightIndex = Math.max(index, leftIndex);
            }
            invalidate();
        }
        return true;
    }
}
