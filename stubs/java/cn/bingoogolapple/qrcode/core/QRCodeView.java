// Stand-in for bga-qrcode-zxing: the scanner view. There is no camera here: starting it and spotting only show the scan frame;
// camera frames (NV21) reach onPreviewFrame from the device; frames and pictures are decoded by the subclass.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public abstract class QRCodeView extends View implements Camera.PreviewCallback {
    public interface Delegate {
        /** result is null when a picture holds no code. */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    private boolean spotting;
    private final Paint paint = new Paint();

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF33B5E5);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
    }

    public void stopCamera() {
        spotting = false;
        invalidate();
    }

    public void startSpot() {
        spotting = true;
        invalidate();
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Decodes the picture off the main thread and hands the text (or null) to the delegate on it. */
    public void decodeQRCode(final Bitmap bitmap) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String result = bitmap == null ? null : processBitmapData(bitmap);
            main.post(() -> {
                if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
            });
        }).start();
    }

    /** While spotting, a code found in the frame goes to the delegate, and spotting stops until startSpot. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!spotting) return;
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String result = processData(data, size.width, size.height);
            if (result == null) return;
            main.post(() -> {
                if (!spotting || mDelegate == null) return;
                spotting = false;
                invalidate();
                mDelegate.onScanQRCodeSuccess(result);
            });
        }).start();
    }

    protected abstract String processBitmapData(Bitmap bitmap);

    protected abstract String processData(byte[] data, int width, int height);

    @Override
    protected void onDraw(Canvas canvas) {
        if (!spotting) return;
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        canvas.drawRect(left, top, left + size, top + size, paint);
    }
}
