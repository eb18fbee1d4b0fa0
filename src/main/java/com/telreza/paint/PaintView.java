/*
 * Three matrices work together. user collects pinch and drag; updateMatrix rebuilds matrix as the
 * fit-to-view followed by user and keeps inverse in step. onDraw renders the picture and strokes
 * through matrix, and paint maps touches through inverse into picture pixels. Touch goes to
 * painting when paint is enabled and to gestures otherwise, so with both flags set gestures never
 * run.
 */
package com.telreza.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture fitted in the view and lets the user draw freehand strokes over it (when paint
 * is enabled) or move and pinch-zoom it (when gestures are enabled). Strokes are kept in picture
 * pixels, so they stay in place when the picture is replaced by a filtered copy of the same size.
 */
public class PaintView extends View {

    /**
     * Each stroke keeps its own Paint, so later color or width changes leave earlier strokes
     * unchanged.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private Bitmap bitmap;
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * The stroke receiving moves. It is null between touches, so a MOVE without a DOWN adds
     * nothing.
     */
    private Stroke drawing;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * Zoom and pan in view pixels, applied after the fit. setBitmap does not reset it, so a new
     * picture keeps the current zoom.
     */
    private final Matrix user = new Matrix();
    private final ScaleGestureDetector scaler;
    private int color = Color.WHITE;
    private float strokeWidth = 10;
    private boolean paintEnable, gestureEnable;
    /**
     * Previous touch point, used to turn each drag event into a delta.
     */
    private float lastX, lastY;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Scaling around the fingers' focus keeps the point under them still. Factors
                // compound per event: two events of 1.1 give 1.21.
                user.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateMatrix();
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Width of new strokes in view pixels. */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setPaintEnable(boolean enable) {
        paintEnable = enable;
    }

    public void setGestureEnable(boolean enable) {
        gestureEnable = enable;
    }

    /** Removes the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /**
     * @param withStrokes true for a new bitmap of the picture with the strokes drawn in, false for
     *                    the picture as set
     */
    public Bitmap getBitmap(boolean withStrokes) {
        if (!withStrokes || bitmap == null) return bitmap;
        // A mutable ARGB_8888 copy keeps the shown picture untouched. Strokes are drawn without
        // the matrix because they are already in picture pixels.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(out);
        for (Stroke s : strokes) c.drawPath(s.path, s.paint);
        return out;
    }

    /** Fits the picture in the view (centred), then applies the user's move and zoom. */
    private void updateMatrix() {
        matrix.reset();
        // With no picture or before layout (width 0) the matrix stays identity. onSizeChanged runs
        // this again once the size is known.
        if (bitmap != null && getWidth() > 0) {
            // CENTER fit: a 2000x1000 picture in a 1000x800 view scales by 0.5 to 1000x500 and
            // shifts 150 px down.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // postConcat applies the user's move and zoom in view coordinates, after the fit.
            matrix.postConcat(user);
        }
        matrix.invert(inverse);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.save();
        // Picture and strokes share picture coordinates, so one concat places both on screen.
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (Stroke s : strokes) canvas.drawPath(s.path, s.paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false lets the touch pass on when there is nothing to handle.
        if (bitmap == null || (!paintEnable && !gestureEnable)) return false;
        if (paintEnable) return paint(e);
        scaler.onTouchEvent(e);
        // DOWN and multi-finger events reset the anchor, so the drag does not jump when a finger
        // lifts after a pinch.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getPointerCount() > 1) {
            lastX = e.getX();
            lastY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !scaler.isInProgress()) {
            user.postTranslate(e.getX() - lastX, e.getY() - lastY);
            lastX = e.getX();
            lastY = e.getY();
            updateMatrix();
        }
        return true;
    }

    private boolean paint(MotionEvent e) {
        // The touch point is mapped from view pixels into picture pixels.
        float[] p = {e.getX(), e.getY()};
        inverse.mapPoints(p);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawing = new Stroke();
                drawing.paint.setStyle(Paint.Style.STROKE);
                drawing.paint.setStrokeCap(Paint.Cap.ROUND);
                drawing.paint.setStrokeJoin(Paint.Join.ROUND);
                drawing.paint.setColor(color);
                // Converts the view-pixel width to picture pixels: with a fit scale of 0.5, width
                // 10 becomes 20, so the stroke shows 10 px wide at the current zoom.
                drawing.paint.setStrokeWidth(inverse.mapRadius(strokeWidth));
                drawing.path.moveTo(p[0], p[1]);
                // Added on DOWN, so the stroke shows at once and undo can remove it.
                strokes.add(drawing);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing != null) drawing.path.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = null;
                break;
        }
        // Redraws on every event, including actions the switch ignores.
        invalidate();
        return true;
    }
}
