// Stand-in for CameraView 1.6 (com.otaliastudios.cameraview): ready-made SizeSelectors.
package com.otaliastudios.cameraview;

public class SizeSelectors {
    public static SizeSelector maxWidth(final int width) {
        return new SizeSelector() {
            @Override
            public boolean accept(int w, int h) {
                return w <= width;
            }
        };
    }
}
