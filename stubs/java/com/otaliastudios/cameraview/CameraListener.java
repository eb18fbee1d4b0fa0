// Stand-in for CameraView 1.6 (com.otaliastudios.cameraview): callbacks from CameraView, on the main thread.
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(byte[] jpeg) {
    }

    /** Device rotation: 0, 90, 180 or 270. */
    public void onOrientationChanged(int orientation) {
    }
}
