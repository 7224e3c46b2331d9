/*
 * Keeps the picture and its stickers in the picture's own pixel space and maps that space into the
 * view through toView, which fit() rebuilds on every draw and touch. Stickers live in two parallel
 * lists, stickers and places, where index i of one matches index i of the other; later stickers
 * are drawn on top and hit first. Touches are mapped back into picture pixels to find and move a
 * place.
 */
package com.cytavan.video.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cytavan.video.edit.App;
import com.cytavan.video.edit.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture being edited (fitted to the view) with its stickers, pictures and texts, which
 * are dragged with a finger until they are locked; save() writes the picture with its stickers.
 */
public class BeautifyImageView extends View {
    private Bitmap image;
    private final List<Bitmap> stickers = new ArrayList<>();
    /** Where each sticker sits, in the picture's pixels. */
    private final List<RectF> places = new ArrayList<>();
    private final Matrix toView = new Matrix();
    private final Paint frame = new Paint();
    private boolean paint, crop, locked;
    /**
     * Points at a RectF inside places, so offsetting it moves that sticker directly.
     */
    private RectF dragged;
    private float lastX, lastY;

    public BeautifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.GRAY);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    /** Paint mode: while on, stickers stay where they are. */
    public void isPaint(boolean on) {
        paint = on;
    }

    /** Crop mode: while on, stickers stay where they are. */
    public void isCrop(boolean on) {
        crop = on;
    }

    /** Locked stickers lose their frames and no longer move. */
    public void stickerLocked(boolean lock) {
        locked = lock;
        invalidate();
    }

    public void addSticker(int resId) {
        // Picture stickers are scaled to a quarter of the picture's shorter side. A resource that
        // fails to decode gives null, and then add does nothing.
        add(BitmapFactory.decodeResource(getResources(), resId), 4);
    }

    public void addTextSticker(String text, int color) {
        if (image == null) return;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        // Text height follows the picture: an 800-pixel shorter side gives 100-pixel text.
        p.setTextSize(Math.min(image.getWidth(), image.getHeight()) / 8f);
        Paint.FontMetrics fm = p.getFontMetrics();
        // fm.top is negative, so bottom - top is the full line height; the width gets one spare
        // pixel after rounding up.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(p.measureText(text)) + 1, (int) Math.ceil(fm.bottom - fm.top), Bitmap.Config.ARGB_8888);
        // The baseline sits at -fm.top so that the tallest glyphs start at the bitmap's top edge.
        new Canvas(bitmap).drawText(text, 0, -fm.top, p);
        add(bitmap, 1);
    }

    /** Puts the sticker in the middle of the picture; a picture sticker is shown 1/shrink of the picture's shorter side wide. */
    private void add(Bitmap bitmap, int shrink) {
        if (image == null || bitmap == null) return;
        // Example: a 1200x800 picture and a 300-pixel-wide sticker with shrink 4 give 800 / 4 /
        // 300 = 0.667, so the sticker is drawn 200 pixels wide.
        float scale = shrink == 1 ? 1 : Math.min(image.getWidth(), image.getHeight()) / (float) shrink / bitmap.getWidth();
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        // Centring: with w 200 and h 150 on a 1200x800 picture, left is 500 and top is 325.
        float left = (image.getWidth() - w) / 2, top = (image.getHeight() - h) / 2;
        stickers.add(bitmap);
        places.add(new RectF(left, top, left + w, top + h));
        invalidate();
    }

    /** Writes the picture with its stickers as a PNG in the app's Pictures folder; its path, or null. */
    public String save() {
        if (image == null) return null;
        // The output has the picture's size, not the view's, so the saved file keeps full
        // resolution.
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(out), false);
        String path = App.getContext().getPicturesPath() + "/" + FileUtils.createFileName() + ".png";
        try (FileOutputStream stream = new FileOutputStream(path)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void drawPicture(Canvas canvas, boolean frames) {
        canvas.drawBitmap(image, 0, 0, null);
        for (int i = 0; i < stickers.size(); i++) {
            canvas.drawBitmap(stickers.get(i), null, places.get(i), null);
            if (frames) canvas.drawRect(places.get(i), frame);
        }
    }

    /** Fits the picture into the view, centred; returns the scale. */
    private float fit() {
        // Example: a 1080x1920 view and a 1200x800 picture give min(0.9, 2.4) = 0.9, so the
        // picture shows at 1080x720, offset by (0, 600).
        float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) return;
        // The canvas is scaled, so the stroke is divided by the scale to stay 2 view pixels wide.
        frame.setStrokeWidth(2 / fit());
        canvas.save();
        canvas.concat(toView);
        drawPicture(canvas, !locked);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means the view gets no more of that gesture.
        if (image == null || locked || paint || crop) return false;
        float[] point = {event.getX(), event.getY()};
        Matrix toImage = new Matrix();
        fit();
        toView.invert(toImage);
        toImage.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // the topmost sticker under the finger
                for (int i = places.size() - 1; i >= 0 && dragged == null; i--) {
                    if (places.get(i).contains(point[0], point[1])) dragged = places.get(i);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.offset(point[0] - lastX, point[1] - lastY);
                    invalidate();
                }
                break;
            default:
                // Up, cancel and any second finger end the drag.
                dragged = null;
        }
        // Stored on every event, including the down, so the first move measures from the touch
        // point.
        lastX = point[0];
        lastY = point[1];
        // True only while a sticker is held. A down that misses every sticker lets the touch go to
        // other views.
        return dragged != null;
    }
}
