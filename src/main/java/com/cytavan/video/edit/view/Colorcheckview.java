/*
 * Draws a filled circle in the colour read from the layout and, while the view is selected, a
 * check mark over it. setcheck drives the selected state and redraws.
 */
package com.cytavan.video.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cytavan.video.edit.R;

/**
 * A round colour swatch (colour from the layout's android:color); a checked one shows a check mark.
 */
public class Colorcheckview extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;

    public Colorcheckview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Colorcheckview);
        // Black when the layout sets no colour.
        color = a.getColor(R.styleable.Colorcheckview_android_color, Color.BLACK);
        a.recycle();
        // Clickable so that taps reach its click listener.
        setClickable(true);
    }

    public int getcolor() {
        return color;
    }

    public void setcheck(boolean check) {
        setSelected(check);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the shorter side, so the circle touches the nearer edges.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(w / 2, h / 2, r, paint);
        if (isSelected()) {
            // the mark in grey on light swatches, in white on the others
            paint.setColor(Color.luminance(color) > 0.6f ? Color.DKGRAY : Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // With a 100x100 view, r is 50: the stroke is 10 wide and runs from (25, 50) down to
            // about (44, 67) and up to (75, 33).
            paint.setStrokeWidth(r / 5);
            Path mark = new Path();
            mark.moveTo(w / 2 - r / 2, h / 2);
            mark.lineTo(w / 2 - r / 8, h / 2 + r / 3);
            mark.lineTo(w / 2 + r / 2, h / 2 - r / 3);
            canvas.drawPath(mark, paint);
        }
    }
}
