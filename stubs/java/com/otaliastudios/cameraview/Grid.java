// Stand-in for CameraView 1.6 (com.otaliastudios.cameraview): guide lines drawn over the preview.
package com.otaliastudios.cameraview;

public enum Grid {
    OFF, DRAW_PHI
}
