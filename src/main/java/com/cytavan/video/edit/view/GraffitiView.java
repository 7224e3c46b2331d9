/*
 * Records finger strokes as Path objects and repaints all of them on every frame. onTouchEvent
 * starts a new path on a first-finger down, extends the newest path on each move and up, then
 * invalidates; onDraw replays the whole list with one red, round-capped stroke paint. getPathSum
 * exposes the stroke count.
 */
package com.cytavan.video.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer to draw on with a finger: each stroke is kept as a path and drawn in red.
 */
public class GraffitiView extends View {
    private final List<Path> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Six density-independent pixels, so on a screen with density 3.0 the line is 18 px wide.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /** How many strokes have been drawn. */
    public int getPathSum() {
        return paths.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                paths.add(path);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The emptiness check covers a move or up that arrives with no prior down. Points
                // are joined by straight segments, one for each event.
                if (!paths.isEmpty()) paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as a second finger going down, return false without a
                // repaint and leave the event to other handlers.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Path path : paths) canvas.drawPath(path, paint);
    }
}
