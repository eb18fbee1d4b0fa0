// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): shows an image with a crop
// window the finger can move or resize by its edges, rotates it, and saves the window's pixels.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends View {
    private static final int MAX_SIDE = 2048;
    private Uri imageUri;
    /** The loaded image (down-sampled by sampleSize), turned by degrees. */
    private Bitmap bitmap;
    private int sampleSize = 1;
    private int degrees;
    /** Crop window in bitmap pixels. */
    private final RectF window = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Not View.post: a view posted to while it is being attached may hold the task until its next layout. */
    private final Handler main = new Handler(Looper.getMainLooper());
    private int dragEdges;
    private float lastX, lastY;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * Decodes on a plain thread and ignores EXIF orientation, so the image shows as stored and the
     * rotation starts at 0; the library turns the image by its EXIF angle when it loads.
     */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Exception error = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                try {
                    opts.inJustDecodeBounds = true;
                    decode(uri, opts);
                    if (opts.outWidth <= 0) throw new IllegalArgumentException("Failed to decode image: " + uri);
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = 1;
                    while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) opts.inSampleSize *= 2;
                    loaded = decode(uri, opts);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap b = loaded;
                final Exception err = error;
                final int sample = opts.inSampleSize;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        imageUri = uri;
                        if (b != null) {
                            bitmap = b;
                            sampleSize = sample;
                            degrees = 0;
                            window.set(b.getWidth() * 0.1f, b.getHeight() * 0.1f, b.getWidth() * 0.9f, b.getHeight() * 0.9f);
                            invalidate();
                        }
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, err);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws Exception {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /** Crops the window's pixels and writes them as JPEG to the uri, then tells the listener. */
    public void saveCroppedImageAsync(final Uri saveUri) {
        // On a failed save this stub only writes a log line and gives a result whose uri is null;
        // the library passes the exception to the listener in the result.
        if (bitmap == null) return;
        Rect r = new Rect();
        window.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri saved = null;
                try {
                    // a file uri is written directly: Robolectric on Java 17 cannot close a resolver's descriptor stream
                    OutputStream out = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath())
                            : getContext().getContentResolver().openOutputStream(saveUri);
                    try {
                        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    saved = saveUri;
                } catch (Exception e) {
                    Log.w("CropImageView", "Failed to save cropped image", e);
                }
                final CropResult result = new CropResult(saved);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    /** Turns the image and its crop window clockwise by the given degrees. */
    public void rotateImage(int deg) {
        if (bitmap == null) return;
        deg = (deg % 360 + 360) % 360;
        Matrix m = new Matrix();
        m.setRotate(deg);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(bounds);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        m.postTranslate(-bounds.left, -bounds.top);
        m.mapRect(window);
        window.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        degrees = (degrees + deg) % 360;
        invalidate();
    }

    public int getRotatedDegrees() {
        return degrees;
    }

    public void setRotatedDegrees(int degrees) {
        if (degrees != this.degrees) rotateImage(degrees - this.degrees);
    }

    /** The crop window in the turned image's full-size pixels. */
    public Rect getCropRect() {
        // Here the rect is in the turned bitmap's axes, so after a quarter turn its width and
        // height swap; the library gives the window on the source image, undoing the rotation.
        if (bitmap == null) return null;
        return new Rect(Math.round(window.left * sampleSize), Math.round(window.top * sampleSize),
                Math.round(window.right * sampleSize), Math.round(window.bottom * sampleSize));
    }

    public void setCropRect(Rect rect) {
        if (bitmap == null) return;
        window.set(rect.left / (float) sampleSize, rect.top / (float) sampleSize,
                rect.right / (float) sampleSize, rect.bottom / (float) sampleSize);
        window.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** Corners of getCropRect(), clockwise from the top left, as x,y pairs. */
    public float[] getCropPoints() {
        Rect r = getCropRect();
        if (r == null) return null;
        return new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    public Rect getWholeImageRect() {
        // Width and height swap after a quarter turn here, because the bitmap itself is rotated;
        // in the library this rect stays that of the loaded image.
        if (bitmap == null) return null;
        return new Rect(0, 0, bitmap.getWidth() * sampleSize, bitmap.getHeight() * sampleSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float s = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        canvas.drawBitmap(bitmap, matrix, null);
        RectF r = new RectF();
        matrix.mapRect(r, window);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), r.top, paint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null) return false;
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {e.getX(), e.getY()};
        inverse.mapPoints(p);
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = inverse.mapRadius(24 * getResources().getDisplayMetrics().density);
                boolean inY = p[1] > window.top - slop && p[1] < window.bottom + slop;
                boolean inX = p[0] > window.left - slop && p[0] < window.right + slop;
                dragEdges = (inY && Math.abs(p[0] - window.left) < slop ? 1 : 0)
                        | (inY && Math.abs(p[0] - window.right) < slop ? 2 : 0)
                        | (inX && Math.abs(p[1] - window.top) < slop ? 4 : 0)
                        | (inX && Math.abs(p[1] - window.bottom) < slop ? 8 : 0);
                if (dragEdges == 0 && window.contains(p[0], p[1])) dragEdges = 15;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = p[0] - lastX, dy = p[1] - lastY, min = Math.min(bw, bh) / 10;
                if (dragEdges == 15) {
                    window.offset(Math.max(-window.left, Math.min(dx, bw - window.right)),
                            Math.max(-window.top, Math.min(dy, bh - window.bottom)));
                } else {
                    if ((dragEdges & 1) != 0) window.left = Math.max(0, Math.min(window.left + dx, window.right - min));
                    if ((dragEdges & 2) != 0) window.right = Math.min(bw, Math.max(window.right + dx, window.left + min));
                    if ((dragEdges & 4) != 0) window.top = Math.max(0, Math.min(window.top + dy, window.bottom - min));
                    if ((dragEdges & 8) != 0) window.bottom = Math.min(bh, Math.max(window.bottom + dy, window.top + min));
                }
                invalidate();
                break;
        }
        lastX = p[0];
        lastY = p[1];
        return dragEdges != 0;
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        /** Where the cropped image was saved; null when saving failed. */
        public Uri getUri() {
            return uri;
        }
    }
}
