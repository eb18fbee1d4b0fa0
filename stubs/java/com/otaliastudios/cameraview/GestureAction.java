// Stand-in for CameraView 1.6 (com.otaliastudios.cameraview): what a gesture does.
package com.otaliastudios.cameraview;

public enum GestureAction {
    FOCUS
}
