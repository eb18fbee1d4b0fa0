// Stand-in for CameraView 1.6 (com.otaliastudios.cameraview): there is no camera device behind it.
// The view draws its grid, follows the lifecycle owner, asks for the CAMERA permission on start, and
// a capture delivers a JPEG of a plain grey picture of the view's size (halved until the picture
// size selector accepts it) to the listeners.
package com.otaliastudios.cameraview;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaActionSound;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint();
    private final OrientationEventListener orientationListener;
    private Grid grid = Grid.OFF;
    private Facing facing = Facing.BACK;
    private SizeSelector pictureSize;
    private boolean playSounds = true;
    private boolean started;
    private int orientation;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        paint.setColor(0x88FFFFFF);
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int angle) {
                if (angle == ORIENTATION_UNKNOWN) return;
                int o = (angle + 45) / 90 % 4 * 90;
                if (o == orientation) return;
                orientation = o;
                for (CameraListener l : new ArrayList<>(listeners)) l.onOrientationChanged(o);
            }
        };
    }

    /** Starts on resume, stops on pause and is destroyed with the owner. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) start();
                else if (event == Lifecycle.Event.ON_PAUSE) stop();
                else if (event == Lifecycle.Event.ON_DESTROY) destroy();
            }
        });
    }

    public void start() {
        if (started) return;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (getContext() instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CAMERA}, 16);
            }
            return;
        }
        started = true;
        orientationListener.enable();
    }

    public void stop() {
        started = false;
        orientationListener.disable();
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setGrid(Grid grid) {
        this.grid = grid;
        invalidate();
    }

    public void setPlaySounds(boolean playSounds) {
        this.playSounds = playSounds;
    }

    /** There is no lamp to light. */
    public void setFlash(Flash flash) {
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        // Only the value is stored and no other lens is opened, unlike CameraView, which switches
        // to the camera facing the other way.
        this.facing = facing;
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSize = selector;
    }

    /** There is no lens to focus or gesture to add. */
    public void mapGesture(Gesture gesture, GestureAction action) {
    }

    /** Ignored while stopped, like a closed camera. */
    public void capturePicture() {
        if (!started) return;
        int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        while (pictureSize != null && !pictureSize.accept(w, h) && w > 1) {
            w = Math.max(1, w / 2);
            h = Math.max(1, h / 2);
        }
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        picture.recycle();
        if (playSounds) new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
        final byte[] jpeg = out.toByteArray();
        post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener l : new ArrayList<>(listeners)) l.onPictureTaken(jpeg);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the golden-ratio grid is drawn here; DRAW_3X3 and DRAW_4X4 draw nothing, unlike
        // CameraView, which draws those grids too.
        if (grid != Grid.DRAW_PHI) return;
        int w = getWidth(), h = getHeight();
        for (float f : new float[]{0.382f, 0.618f}) {
            canvas.drawLine(w * f, 0, w * f, h, paint);
            canvas.drawLine(0, h * f, w, h * f, paint);
        }
    }
}
