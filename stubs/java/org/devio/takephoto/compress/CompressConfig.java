// Stand-in for TakePhoto 4.1.0 (org.devio.takephoto): limits for CompressImageUtil.
package org.devio.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {
    /** Longest side in pixels after compression. */
    public int maxPixel = 1200;
    /** Largest file size in bytes. */
    public int maxSize = 100 * 1024;
    /** Keep the original file and write the compressed copy beside it. */
    public boolean enableReserveRaw = true;

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder enableReserveRaw(boolean enableReserveRaw) {
            config.enableReserveRaw = enableReserveRaw;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
