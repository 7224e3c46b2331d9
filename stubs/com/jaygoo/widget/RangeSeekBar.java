package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range seek bar replacement (not served by any registry): a track with a left and a right thumb
 * between min and max, kept at least minInterval apart; dragging a thumb or setProgress tells the
 * listener.
 */
public class RangeSeekBar extends View {
    private final SeekBar left = new SeekBar(this);
    private final SeekBar right = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 100;
    private float minInterval = 0;
    private OnRangeChangedListener listener;
    private SeekBar dragging;

    /**
     * Ignores the rsb_ layout attributes in attrs, unlike the jaygoo class, which reads its range
     * and look from them; here the range stays 0 to 100 until setRange is called.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        right.value = max;
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public SeekBar getLeftSeekBar() {
        return left;
    }

    public SeekBar getRightSeekBar() {
        return right;
    }

    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        setProgress(left.value, right.value);
    }

    /** Puts the thumbs at these values (kept in range and minInterval apart) and tells the listener. */
    public void setProgress(float leftValue, float rightValue) {
        move(leftValue, rightValue, false);
    }

    private void move(float leftValue, float rightValue, boolean fromUser) {
        left.value = Math.max(min, Math.min(leftValue, max - minInterval));
        right.value = Math.min(max, Math.max(rightValue, left.value + minInterval));
        if (listener != null) listener.onRangeChanged(this, left.value, right.value, fromUser);
        invalidate();
    }

    private float toX(float value) {
        float pad = getHeight() / 2f;
        return max <= min ? pad : pad + (getWidth() - 2 * pad) * (value - min) / (max - min);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pad = getHeight() / 2f;
        float value = min + (max - min) * (event.getX() - pad) / Math.max(1, getWidth() - 2 * pad);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(event.getX() - toX(left.value)) <= Math.abs(event.getX() - toX(right.value)) ? left : right;
                if (listener != null) listener.onStartTrackingTouch(this, dragging == left);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (dragging == left) move(value, right.value, true);
                else if (dragging == right) move(left.value, Math.max(value, left.value + minInterval), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null && dragging != null) listener.onStopTrackingTouch(this, dragging == left);
                dragging = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(y / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(min), y, toX(max), y, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawLine(toX(left.value), y, toX(right.value), y, paint);
        for (SeekBar bar : new SeekBar[]{left, right}) {
            canvas.drawCircle(toX(bar.value), y, y / 2, paint);
            if (bar.indicatorText != null) canvas.drawText(bar.indicatorText, toX(bar.value) - y, paint.getTextSize(), paint);
        }
    }
}
