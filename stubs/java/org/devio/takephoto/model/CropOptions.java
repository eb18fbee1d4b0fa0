// Stand-in for TakePhoto 4.1.0 (org.devio.takephoto): size of the cropped output.
package org.devio.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {
    public int outputX;
    public int outputY;

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        /** The stand-in crops in process either way: no system crop activity is called. */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
