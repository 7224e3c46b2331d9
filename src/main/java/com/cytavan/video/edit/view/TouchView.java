/*
 * Moves itself under the finger by adding each raw-coordinate delta to its translation, then
 * checks its on-screen box against four limits. The limits start at zero and Integer.MAX_VALUE, so
 * until setLimitsX or setLimitsY is called, only a box above or left of the screen origin counts
 * as out. Each move reports to OnLimitsListener first and then to OnTouchListener, and isOutLimits
 * keeps the last result for the up handler to read.
 */
package com.cytavan.video.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view the finger drags around (a sticker or a text tag). While it is dragged it tells whether
 * it lies outside its limits (screen coordinates of its edges), so the screen can drop it there.
 */
public class TouchView extends View {

    public interface OnLimitsListener {
        void OnOutLimits(float x, float y);

        void OnInnerLimits(float x, float y);
    }

    public interface OnTouchListener {
        void onDown(TouchView view, MotionEvent event);

        void onMove(TouchView view, MotionEvent event);

        void onUp(TouchView view, MotionEvent event);
    }

    /**
     * The limits are screen coordinates, because they are compared with getLocationOnScreen and
     * not with the parent's coordinates.
     */
    private int minX, maxX = Integer.MAX_VALUE, minY, maxY = Integer.MAX_VALUE;
    private float lastX, lastY;
    private boolean outLimits;
    private OnLimitsListener limitsListener;
    private OnTouchListener touchListener;

    public TouchView(Context context) {
        super(context);
    }

    public void setLimitsX(int min, int max) {
        minX = min;
        maxX = max;
    }

    public void setLimitsY(int min, int max) {
        minY = min;
        maxY = max;
    }

    public void setOnLimitsListener(OnLimitsListener listener) {
        limitsListener = listener;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    /** True when the view was last dragged past its limits. */
    public boolean isOutLimits() {
        return outLimits;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view itself moves; coordinates relative to
                // the view would shift with every translation.
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (touchListener != null) touchListener.onDown(this, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: a last raw X of 100, a raw X of 130 on this event and a translation of
                // 20 give a translation of 50, and lastX becomes 130 for the next delta.
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                int[] at = new int[2];
                getLocationOnScreen(at);
                // The whole box must fit inside the limits. With minX 0 and maxX 1080, a 200-wide
                // view at x 900 has its right edge at 1100, which is past maxX, so it is out.
                outLimits = at[0] < minX || at[0] + getWidth() > maxX || at[1] < minY || at[1] + getHeight() > maxY;
                if (limitsListener != null) {
                    if (outLimits) limitsListener.OnOutLimits(at[0], at[1]);
                    else limitsListener.OnInnerLimits(at[0], at[1]);
                }
                if (touchListener != null) touchListener.onMove(this, event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) touchListener.onUp(this, event);
                return true;
            default:
                // Returning true for every action keeps this view the target of the whole gesture.
                return true;
        }
    }
}
