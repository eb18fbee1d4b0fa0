// Stand-in for CameraView 1.6 (com.otaliastudios.cameraview): which picture sizes are acceptable.
package com.otaliastudios.cameraview;

public interface SizeSelector {
    boolean accept(int width, int height);
}
