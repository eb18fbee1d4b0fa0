// Stand-in for CameraView 1.6 (com.otaliastudios.cameraview): which lens.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
