// Stand-in for CameraView 1.6 (com.otaliastudios.cameraview): flash mode.
package com.otaliastudios.cameraview;

public enum Flash {
    OFF, TORCH
}
